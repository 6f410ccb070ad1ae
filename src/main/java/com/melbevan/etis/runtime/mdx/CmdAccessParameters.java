package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element CmdAccessParameters, as read from an ECU's MDX description.
 */
public interface CmdAccessParameters extends MdxObject {

    Writeable getWriteable();

    void setWriteable(Writeable writeable);
}

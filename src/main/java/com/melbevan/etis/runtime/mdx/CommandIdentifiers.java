package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element CommandIdentifiers, as read from an ECU's MDX description.
 */
public interface CommandIdentifiers extends MdxObject {

    List<Cmd> getCmd();

    void setCmd(List<Cmd> value);
}

package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element CmdStartParameters, as read from an ECU's MDX description.
 */
public interface CmdStartParameters extends MdxObject {

    CmdRequestParameters getCmdRequestParameters();

    void setCmdRequestParameters(CmdRequestParameters value);

    CmdResponseParameters getCmdResponseParameters();

    void setCmdResponseParameters(CmdResponseParameters value);

    String getId();

    void setId(String value);
}

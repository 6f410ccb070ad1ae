package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element CmdResponseParameters, as read from an ECU's MDX description.
 */
public interface CmdResponseParameters extends MdxObject {

    List<CmdParam> getCmdParam();

    void setCmdParam(List<CmdParam> value);

    String getId();

    void setId(String value);
}

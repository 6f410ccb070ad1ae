package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.CmdParam;
import com.melbevan.etis.runtime.mdx.CmdResponseParameters;

import java.util.List;

public class CmdResponseParametersImpl extends AbstractMdxObject implements CmdResponseParameters {

    private static final long serialVersionUID = -2922291781973569423L;

    /**
     * Null until setCmdParam is called. The getter returns this list itself, not a copy.
     */
    private List<CmdParam> cmdParam;
    private String id;

    public List<CmdParam> getCmdParam() {
        return cmdParam;
    }

    /**
     * Stores the caller's list by reference. The check runs before the write.
     */
    public void setCmdParam(List<CmdParam> value) {
        checkImmutable();
        this.cmdParam = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is {@link String }
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is {@link String }
     */
    public void setId(String value) {
        checkImmutable();
        this.id = value;
    }

}

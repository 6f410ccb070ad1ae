package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.CmdRequestParameters;
import com.melbevan.etis.runtime.mdx.CmdResponseParameters;
import com.melbevan.etis.runtime.mdx.CmdStartParameters;

/**
 * Pairs one request-parameter object with one response-parameter object. Either may be null, since
 * nothing here requires both.
 */
public class CmdStartParametersImpl extends AbstractMdxObject implements CmdStartParameters {

    private static final long serialVersionUID = 2573809571673876037L;

    /**
     * Null until set. Callers must allow for a missing request or response side.
     */
    private CmdRequestParameters cmdRequestParameters;
    private CmdResponseParameters cmdResponseParameters;
    private String id;

    /**
     * Gets the value of the cmdRequestParameters property.
     *
     * @return possible object is {@link CmdRequestParameters }
     */
    public CmdRequestParameters getCmdRequestParameters() {
        return cmdRequestParameters;
    }

    /**
     * Sets the value of the cmdRequestParameters property.
     *
     * @param value allowed object is {@link CmdRequestParameters }
     */
    public void setCmdRequestParameters(CmdRequestParameters value) {
        // checkImmutable runs first, so if it throws, the previously set request parameters
        // remain.
        checkImmutable();
        this.cmdRequestParameters = value;
    }

    /**
     * Gets the value of the cmdResponseParameters property.
     *
     * @return possible object is {@link CmdResponseParameters }
     */
    public CmdResponseParameters getCmdResponseParameters() {
        return cmdResponseParameters;
    }

    /**
     * Sets the value of the cmdResponseParameters property.
     *
     * @param value allowed object is {@link CmdResponseParameters }
     */
    public void setCmdResponseParameters(CmdResponseParameters value) {
        checkImmutable();
        this.cmdResponseParameters = value;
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

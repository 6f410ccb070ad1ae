/*
 * Bean implementation of BcdParameters holding a justification and a one-byte fill value, both
 * guarded by the inherited immutable check.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.etis.runtime.mdx.BcdParameters;
import com.melbevan.etis.runtime.mdx.Justification;

/**
 * Jackson ignores unknown JSON properties during deserialization rather than raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BcdParametersImpl extends AbstractMdxObject implements
        BcdParameters {

    private static final long serialVersionUID = 2801499041552769794L;

    private Justification justification;

    /**
     * A signed Java byte, so values range from -128 to 127, and an unset value reads as 0.
     */
    private byte bcdFillValue;

    public Justification getJustification() {
        return justification;
    }

    public void setJustification(final Justification justification) {
        checkImmutable();
        this.justification = justification;
    }

    public byte getBcdFillValue() {
        return bcdFillValue;
    }

    public void setBcdFillValue(final byte bcdFillValue) {
        checkImmutable();
        this.bcdFillValue = bcdFillValue;
    }
    
}

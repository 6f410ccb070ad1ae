/*
 * Bean implementation of AsciiParameters holding a justification and a fill value, both writable
 * only until the object is made immutable.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.etis.runtime.mdx.AsciiParameters;
import com.melbevan.etis.runtime.mdx.Justification;

/**
 * Jackson skips JSON properties that have no matching property here instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AsciiParametersImpl extends AbstractMdxObject implements
        AsciiParameters {

    private static final long serialVersionUID = -5191616135854202829L;

    private Justification justification;

    /**
     * Stored as a short, so an unset fill value reads as 0.
     */
    private short asciiFillValue;

    public Justification getJustification() {
        return justification;
    }

    public void setJustification(final Justification justification) {
        checkImmutable();
        this.justification = justification;
    }

    public short getAsciiFillValue() {
        return asciiFillValue;
    }

    public void setAsciiFillValue(final short asciiFillValue) {
        checkImmutable();
        this.asciiFillValue = asciiFillValue;
    }

}

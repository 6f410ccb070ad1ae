/*
 * Stores the two ASCII layout settings exactly as given. The setters do no checking, so a fill
 * value or justification outside the forms the interface describes is kept and returned unchanged.
 * Both read as null until set.
 */
package com.melbevan.fdrs.comms.rnd.model.mdl2.pojo;

import com.melbevan.fdrs.comms.rnd.model.mdl2.api.AsciiParameters;

/**
 * Plain implementation of {@link AsciiParameters}.
 */
public class AsciiParametersImpl implements AsciiParameters {

    private String asciiFillValue;
    private String justification;

    @Override
    public String getAsciiFillValue() {
        return asciiFillValue;
    }

    @Override
    public void setAsciiFillValue(final String asciiFillValue) {
        this.asciiFillValue = asciiFillValue;
    }

    @Override
    public String getJustification() {
        return justification;
    }

    @Override
    public void setJustification(final String justification) {
        this.justification = justification;
    }
}

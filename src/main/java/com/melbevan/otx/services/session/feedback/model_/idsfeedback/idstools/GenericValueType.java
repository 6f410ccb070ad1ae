/*
 * Holds a text value, a units string and a whole number, each nullable and set on its own; nothing
 * enforces that only one form is used.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

import java.math.BigInteger;

/**
 * A value in the session feedback: text with its units, or a whole number.
 */
public class GenericValueType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private String str;
    private String units;
    private BigInteger value;

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    /**
     * Exposed as getInt and setInt, though the field is named value and is a BigInteger with no
     * int range limit.
     */
    public BigInteger getInt() {
        return value;
    }

    public void setInt(BigInteger value) {
        this.value = value;
    }
}

/*
 * Pairs a thermistor's number with its reading as a plain bean for serialisation. The number is an
 * arbitrary-size BigInteger and the reading an exact BigDecimal, and either stays null until its
 * setter is called.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * One thermistor reading of a battery module.
 */
public class ThermistorGroupingType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private BigInteger thermistorNumber;
    private BigDecimal thermistorValue;

    public BigInteger getThermistorNumber() {
        return thermistorNumber;
    }

    public void setThermistorNumber(BigInteger thermistorNumber) {
        this.thermistorNumber = thermistorNumber;
    }

    public BigDecimal getThermistorValue() {
        return thermistorValue;
    }

    public void setThermistorValue(BigDecimal thermistorValue) {
        this.thermistorValue = thermistorValue;
    }
}

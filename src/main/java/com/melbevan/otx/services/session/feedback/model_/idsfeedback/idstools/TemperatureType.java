/*
 * Holds a temperature as an exact decimal value with a separate units string, as a
 * JAXB-serialisable bean; both fields start null and are set independently of each other.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import java.math.BigDecimal;

/**
 * A temperature with its units in the session feedback.
 */
public class TemperatureType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private String units;
    /**
     * BigDecimal keeps the reading exact, with no binary floating-point rounding.
     */
    private BigDecimal value;

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }
}

/*
 * Holds one named DID reading as a name, a BigDecimal value and a unit string. The three fields
 * are independent and start null. JVBECMAnalysisType keeps these readings in its
 * moduleAncillaryData list.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

import java.math.BigDecimal;

/**
 * One ancillary DID value read from the battery energy control module.
 */
public class ModuleAncillaryDataType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private String hEVBECMDidName;
    /**
     * BigDecimal keeps the reading's decimal digits exactly, so a value such as 3.70 keeps its
     * scale of 2 rather than being rounded as a double would be.
     */
    private BigDecimal hEVBECMDidValue;
    private String hEVBECMDidUnit;

    public String getHEVBECMDidName() {
        return hEVBECMDidName;
    }

    public void setHEVBECMDidName(String hEVBECMDidName) {
        this.hEVBECMDidName = hEVBECMDidName;
    }

    public BigDecimal getHEVBECMDidValue() {
        return hEVBECMDidValue;
    }

    public void setHEVBECMDidValue(BigDecimal hEVBECMDidValue) {
        this.hEVBECMDidValue = hEVBECMDidValue;
    }

    public String getHEVBECMDidUnit() {
        return hEVBECMDidUnit;
    }

    public void setHEVBECMDidUnit(String hEVBECMDidUnit) {
        this.hEVBECMDidUnit = hEVBECMDidUnit;
    }
}

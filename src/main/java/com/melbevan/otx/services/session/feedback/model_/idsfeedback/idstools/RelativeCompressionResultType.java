/*
 * Holds one relative compression outcome: cylinder data, an average RPM, a cylUnits string, a
 * SuccessType for vcmComError and ToolErrorType statuses for encyc and infoScnSelected. Unlike
 * MisfireResultType it has no capture field and adds cylUnits.
 * ObjectFactory.createRelativeCompression wraps it as the RelativeCompression element, and all
 * fields start null.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

import java.math.BigDecimal;

/**
 * Relative compression result in the session feedback: per-cylinder values in firing order, the
 * mean cranking RPM and the state of the tool's checks.
 */
public class RelativeCompressionResultType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private CylDataType cylData;
    private BigDecimal averageRPM;
    /**
     * Free text with no check against cylData; because the two are set separately, a change of
     * unit has to be made here and in the cylinder values together.
     */
    private String cylUnits;
    private SuccessType vcmComError;
    private ToolErrorType encyc;
    private ToolErrorType infoScnSelected;

    public CylDataType getCylData() {
        return cylData;
    }

    public void setCylData(CylDataType cylData) {
        this.cylData = cylData;
    }

    public BigDecimal getAverageRPM() {
        return averageRPM;
    }

    public void setAverageRPM(BigDecimal averageRPM) {
        this.averageRPM = averageRPM;
    }

    public String getCylUnits() {
        return cylUnits;
    }

    public void setCylUnits(String cylUnits) {
        this.cylUnits = cylUnits;
    }

    public SuccessType getVCMComError() {
        return vcmComError;
    }

    public void setVCMComError(SuccessType vcmComError) {
        this.vcmComError = vcmComError;
    }

    public ToolErrorType getEncyc() {
        return encyc;
    }

    public void setEncyc(ToolErrorType encyc) {
        this.encyc = encyc;
    }

    public ToolErrorType getInfoScnSelected() {
        return infoScnSelected;
    }

    public void setInfoScnSelected(ToolErrorType infoScnSelected) {
        this.infoScnSelected = infoScnSelected;
    }
}

/*
 * Holds one power balance outcome: per-cylinder data, an average RPM, one SuccessType for
 * vcmComError and four ToolErrorType statuses for encyc, infoScnSelected, capture and injBal. Its
 * fields are those of MisfireResultType plus injBal, and ObjectFactory.createPowerBalance wraps it
 * as the PowerBalance element. All fields start null and nothing here cross-checks them; for
 * instance, a failed vcmComError does not clear cylData.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

import java.math.BigDecimal;

/**
 * Power balance result in the session feedback.
 */
public class PowerBalanceResultType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private CylDataType cylData;
    private BigDecimal averageRPM;
    private ToolErrorType encyc;
    private SuccessType vcmComError;
    private ToolErrorType infoScnSelected;
    private ToolErrorType capture;
    /**
     * Of this class's status fields, injBal is the only one MisfireResultType lacks. It is
     * independent of the other statuses and stays null unless setInjBal is called.
     */
    private ToolErrorType injBal;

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

    public ToolErrorType getEncyc() {
        return encyc;
    }

    public void setEncyc(ToolErrorType encyc) {
        this.encyc = encyc;
    }

    public SuccessType getVCMComError() {
        return vcmComError;
    }

    public void setVCMComError(SuccessType vcmComError) {
        this.vcmComError = vcmComError;
    }

    public ToolErrorType getInfoScnSelected() {
        return infoScnSelected;
    }

    public void setInfoScnSelected(ToolErrorType infoScnSelected) {
        this.infoScnSelected = infoScnSelected;
    }

    public ToolErrorType getCapture() {
        return capture;
    }

    public void setCapture(ToolErrorType capture) {
        this.capture = capture;
    }

    public ToolErrorType getInjBal() {
        return injBal;
    }

    public void setInjBal(ToolErrorType injBal) {
        this.injBal = injBal;
    }
}

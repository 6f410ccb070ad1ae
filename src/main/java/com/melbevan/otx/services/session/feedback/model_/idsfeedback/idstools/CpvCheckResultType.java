/*
 * Pairs a pass or fail value of SuccessType with a decimal delta for a single check; both are null
 * until set, and neither is derived from the other.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

import java.math.BigDecimal;

/**
 * One canister purge valve check of the EVAP toolbox in the session feedback.
 */
public class CpvCheckResultType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private SuccessType cpvCheckPassFail;
    private BigDecimal ftpDeltaAtCPVcheck;

    public SuccessType getCpvCheckPassFail() {
        return cpvCheckPassFail;
    }

    public void setCpvCheckPassFail(SuccessType cpvCheckPassFail) {
        this.cpvCheckPassFail = cpvCheckPassFail;
    }

    /**
     * The accessor names, not the field name, give the bean property name, since their
     * capitalisation differs from the field.
     */
    public BigDecimal getFTPdeltaAtCPVcheck() {
        return ftpDeltaAtCPVcheck;
    }

    public void setFTPdeltaAtCPVcheck(BigDecimal ftpDeltaAtCPVcheck) {
        this.ftpDeltaAtCPVcheck = ftpDeltaAtCPVcheck;
    }
}

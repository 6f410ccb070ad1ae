package com.melbevan.otx.services.rest.client.fdsp.fsa.model.rest;

/**
 * A warning the FSA web service gave with its answer.
 */
public class Warning {

    private String warningCode;

    public String getWarningCode() {
        return warningCode;
    }

    public void setWarningCode(String warningCode) {
        this.warningCode = warningCode;
    }
}

/*
 * Mutable bean for the answer on one action: its number, two separate status strings kept as
 * received, and a warning list of its own. Every field stays null until set.
 */
package com.melbevan.otx.services.rest.client.fdsp.fsa.model.rest;

import java.util.List;

/**
 * The FSA web service's answer on one field service action.
 */
public class FsaResponse {

    private String fsaNumber;
    private String status;
    private String fsaStatus;
    private List<Warning> warning;

    public String getFsaNumber() {
        return fsaNumber;
    }

    public void setFsaNumber(String fsaNumber) {
        this.fsaNumber = fsaNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFsaStatus() {
        return fsaStatus;
    }

    public void setFsaStatus(String fsaStatus) {
        this.fsaStatus = fsaStatus;
    }

    public List<Warning> getWarning() {
        return warning;
    }

    public void setWarning(List<Warning> warning) {
        this.warning = warning;
    }
}

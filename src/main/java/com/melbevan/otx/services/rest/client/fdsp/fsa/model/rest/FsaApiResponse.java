/*
 * Mutable bean for the web service's whole answer: one per-action response plus a top-level
 * warning list, kept apart from the warnings inside FsaResponse.
 */
package com.melbevan.otx.services.rest.client.fdsp.fsa.model.rest;

import java.util.List;

/**
 * The FSA web service's answer.
 */
public class FsaApiResponse {

    private FsaResponse fsaResponse;
    private List<Warning> warning;

    public FsaResponse getFsaResponse() {
        return fsaResponse;
    }

    public void setFsaResponse(FsaResponse fsaResponse) {
        this.fsaResponse = fsaResponse;
    }

    public List<Warning> getWarning() {
        return warning;
    }

    public void setWarning(List<Warning> warning) {
        this.warning = warning;
    }
}

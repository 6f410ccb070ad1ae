/*
 * Mutable bean pairing a module acronym with whether its software update is done; the flag is
 * false until set.
 */
package com.melbevan.otx.services.rest.client.fdsp.fsa.model;

/**
 * A vehicle module a field service action concerns.
 */
public class Module {

    private String acronym;
    private boolean swUpdateComplete;

    public String getAcronym() {
        return acronym;
    }

    public void setAcronym(String acronym) {
        this.acronym = acronym;
    }

    public boolean isSwUpdateComplete() {
        return swUpdateComplete;
    }

    public void setSwUpdateComplete(boolean swUpdateComplete) {
        this.swUpdateComplete = swUpdateComplete;
    }
}

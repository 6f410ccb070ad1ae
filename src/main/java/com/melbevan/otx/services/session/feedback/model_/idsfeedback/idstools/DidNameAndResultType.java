package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

/**
 * One DID read or IO control a tool reports to vehicle history: its name, value and result.
 */
public class DidNameAndResultType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private String didName;
    private String didValue;
    private SuccessType result;

    public String getDidName() {
        return didName;
    }

    public void setDidName(String didName) {
        this.didName = didName;
    }

    public String getDidValue() {
        return didValue;
    }

    public void setDidValue(String didValue) {
        this.didValue = didValue;
    }

    public SuccessType getResult() {
        return result;
    }

    public void setResult(SuccessType result) {
        this.result = result;
    }
}

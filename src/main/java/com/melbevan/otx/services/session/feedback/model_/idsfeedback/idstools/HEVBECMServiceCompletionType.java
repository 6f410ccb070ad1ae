/*
 * Wraps a single free-text completion value, null until set; no fixed set of allowed values is
 * enforced here, so callers decide the wording.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

/**
 * How far a battery health service cycle got.
 */
public class HEVBECMServiceCompletionType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    private String serviceCompletion;

    public String getServiceCompletion() {
        return serviceCompletion;
    }

    public void setServiceCompletion(String serviceCompletion) {
        this.serviceCompletion = serviceCompletion;
    }
}

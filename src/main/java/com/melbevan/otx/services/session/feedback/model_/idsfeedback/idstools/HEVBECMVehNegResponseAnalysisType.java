/*
 * Holds one negative response as four strings: the service number, a failure message, the response
 * code and the module address.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

/**
 * A negative response of the battery energy control module to a service.
 */
public class HEVBECMVehNegResponseAnalysisType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    /**
     * Numbers and addresses are kept as text and never parsed, so their format is whatever the
     * caller wrote; every field is null until set.
     */
    private String serviceNumber;
    private String failureMessage;
    private String nRCCode;
    private String moduleAddress;

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public void setFailureMessage(String failureMessage) {
        this.failureMessage = failureMessage;
    }

    /**
     * The accessors are named NRCCode, while the field is nRCCode.
     */
    public String getNRCCode() {
        return nRCCode;
    }

    public void setNRCCode(String nRCCode) {
        this.nRCCode = nRCCode;
    }

    public String getModuleAddress() {
        return moduleAddress;
    }

    public void setModuleAddress(String moduleAddress) {
        this.moduleAddress = moduleAddress;
    }
}

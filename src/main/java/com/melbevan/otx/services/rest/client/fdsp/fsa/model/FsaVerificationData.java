/*
 * Holds the result of checking field service actions on one vehicle: the VIN and action number
 * asked about, a software verification code, the web service's answer, and the per-module software
 * update states. It is a plain mutable bean, and each getter returns the stored reference, so the
 * module list is shared with whoever set it.
 */
package com.melbevan.otx.services.rest.client.fdsp.fsa.model;

import com.melbevan.otx.services.rest.client.fdsp.fsa.model.rest.FsaApiResponse;
import java.util.List;

/**
 * The verification of field service actions on a vehicle.
 */
public class FsaVerificationData {

    private String vin;
    private String fsaNumber;
    private String swVerificationCode;
    private FsaApiResponse fsaApiResponse;
    /**
     * Stays null until set; each Module in it says whether its own software update is complete.
     */
    private List<Module> moduleList;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getFsaNumber() {
        return fsaNumber;
    }

    public void setFsaNumber(String fsaNumber) {
        this.fsaNumber = fsaNumber;
    }

    public String getSwVerificationCode() {
        return swVerificationCode;
    }

    public void setSwVerificationCode(String swVerificationCode) {
        this.swVerificationCode = swVerificationCode;
    }

    public FsaApiResponse getFsaApiResponse() {
        return fsaApiResponse;
    }

    public void setFsaApiResponse(FsaApiResponse fsaApiResponse) {
        this.fsaApiResponse = fsaApiResponse;
    }

    public List<Module> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<Module> moduleList) {
        this.moduleList = moduleList;
    }
}

/*
 * Command that forwards a VIN and a campaign-number string to
 * FdspRestClient.getFsaVerificationData and returns what it gives back.
 */
package com.melbevan.otx.services.rest.client.fdsp.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.rest.client.fdsp.FdspRestClient;
import com.melbevan.otx.services.rest.client.fdsp.fsa.model.FsaVerificationData;

/**
 * Verifies field service actions on a vehicle.
 */
public class GetFsaVerificationData extends AbstractCommand<FdspRestClient, FsaVerificationData, RuntimeException> {

    private final String vin;
    /**
     * A single String, passed as given; any joining of several campaign numbers is left to the
     * caller.
     */
    private final String campaignNumbers;

    public GetFsaVerificationData(String vin, String campaignNumbers) {
        this.vin = vin;
        this.campaignNumbers = campaignNumbers;
    }

    @Override
    public FsaVerificationData execute(FdspRestClient receiver) {
        return receiver.getFsaVerificationData(vin, campaignNumbers);
    }
}

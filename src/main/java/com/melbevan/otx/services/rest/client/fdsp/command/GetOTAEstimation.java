/*
 * Command that returns the receiver's OTAEstimation. A ClientException passes through unwrapped.
 */
package com.melbevan.otx.services.rest.client.fdsp.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.rest.client.fdsp.FdspRestClient;
import com.melbevan.otx.services.rest.client.fdsp.ota.model.OTAEstimation;
import com.melbevan.otx.services.soap.client.exception.ClientException;

/**
 * Gets the over-the-air update estimate of the current vehicle.
 */
public class GetOTAEstimation extends AbstractCommand<FdspRestClient, OTAEstimation, ClientException> {

    /**
     * The command holds no fields, so each run makes the same call.
     */
    @Override
    public OTAEstimation execute(FdspRestClient receiver) throws ClientException {
        return receiver.getOTAEstimation();
    }
}

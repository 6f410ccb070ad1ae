/*
 * Command that returns the receiver's SoftwareUpdateData. It has no fields, and a ClientException
 * passes through unwrapped.
 */
package com.melbevan.otx.services.rest.client.fdsp.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.rest.client.fdsp.FdspRestClient;
import com.melbevan.otx.services.rest.client.fdsp.ota.model.SoftwareUpdateData;
import com.melbevan.otx.services.soap.client.exception.ClientException;

/**
 * Gets the modules of the current vehicle with a software update.
 */
public class GetSoftwareUpdateData extends AbstractCommand<FdspRestClient, SoftwareUpdateData, ClientException> {

    @Override
    public SoftwareUpdateData execute(FdspRestClient receiver) throws ClientException {
        return receiver.getSoftwareUpdateData();
    }
}

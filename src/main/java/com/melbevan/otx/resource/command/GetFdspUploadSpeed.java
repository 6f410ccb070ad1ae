package com.melbevan.otx.resource.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.resource.ResourceDeliveryService;

/**
 * Measures the upload speed to the dealer back end, in Mbit/s.
 */
public class GetFdspUploadSpeed extends AbstractCommand<ResourceDeliveryService, String, RuntimeException> {

    @Override
    public String execute(ResourceDeliveryService receiver) throws RuntimeException {
        return receiver.getFdspUploadSpeed();
    }
}

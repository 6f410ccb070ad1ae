package com.melbevan.otx.resource.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.resource.ResourceDeliveryService;

/**
 * Whether the dealer back end speed can be measured.
 */
public class IsFdspSpeedTestAvailable extends AbstractCommand<ResourceDeliveryService, Boolean, RuntimeException> {

    @Override
    public Boolean execute(ResourceDeliveryService receiver) throws RuntimeException {
        return receiver.isFdspSpeedTestAvailable();
    }
}

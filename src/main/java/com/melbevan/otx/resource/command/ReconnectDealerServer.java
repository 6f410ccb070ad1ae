package com.melbevan.otx.resource.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.resource.ResourceDeliveryService;

/**
 * Looks for the dealer servers again and connects to them.
 */
public class ReconnectDealerServer extends AbstractCommand<ResourceDeliveryService, Void, RuntimeException> {

    @Override
    public Void execute(ResourceDeliveryService receiver) throws RuntimeException {
        receiver.reconnectDealerServer();
        return null;
    }
}

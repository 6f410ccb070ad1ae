/*
 * Command carrying an on/off flag fixed at construction; executing it passes the flag to the
 * resource delivery service and returns null as its Void result.
 */
package com.melbevan.otx.resource.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.resource.ResourceDeliveryService;

/**
 * Turns the download manager on or off.
 */
public class EnableDownloadManager extends AbstractCommand<ResourceDeliveryService, Void, RuntimeException> {

    private final boolean enabled;

    public EnableDownloadManager(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Void execute(ResourceDeliveryService receiver) throws RuntimeException {
        receiver.enableDownloadManager(enabled);
        return null;
    }
}

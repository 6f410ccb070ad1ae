/*
 * Parameterless command that runs the dealer-server download speed test on the resource delivery
 * service and returns its per-server result lines unchanged.
 */
package com.melbevan.otx.resource.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.resource.ResourceDeliveryService;

/**
 * Measures the download speed of each dealer server.
 */
public class RunDownloadSpeedTest extends AbstractCommand<ResourceDeliveryService, String[], RuntimeException> {

    @Override
    public String[] execute(ResourceDeliveryService receiver) throws RuntimeException {
        return receiver.runDownloadSpeedTest();
    }
}

/*
 * Command carrying a list of vehicle software keys, kept by reference, which it passes unchanged
 * to the resource delivery service's cache deletion, returning null since it has no result.
 */
package com.melbevan.otx.resource.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.resource.ResourceDeliveryService;
import com.melbevan.otx.resource.data.VehicleSoftwareResourceKey;
import java.util.List;

/**
 * Deletes vehicle software from the resource cache.
 */
public class DeleteResourcesFromCache extends AbstractCommand<ResourceDeliveryService, Void, RuntimeException> {

    private final List<VehicleSoftwareResourceKey> keys;

    public DeleteResourcesFromCache(List<VehicleSoftwareResourceKey> keys) {
        this.keys = keys;
    }

    @Override
    public Void execute(ResourceDeliveryService receiver) throws RuntimeException {
        receiver.deleteResourcesFromCache(keys);
        return null;
    }
}

/*
 * Command carrying a list of configuration ids, fixed at construction, to
 * VehicleService.deleteLiveDisplayConfigurations when executed.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;

import java.util.List;

/**
 * Deletes the stored live display configurations with the given ids.
 */
public class DeleteLiveDisplayConfiguration extends AbstractCommand<VehicleService, Void, RuntimeException> {

    /**
     * Stored by reference, so changes to the caller's list before execute runs change which ids
     * are deleted.
     */
    private final List<String> ids;

    public DeleteLiveDisplayConfiguration(List<String> ids) {
        this.ids = ids;
    }

    @Override
    public Void execute(VehicleService receiver) {
        receiver.deleteLiveDisplayConfigurations(ids);
        // Null fills the Void result.
        return null;
    }
}

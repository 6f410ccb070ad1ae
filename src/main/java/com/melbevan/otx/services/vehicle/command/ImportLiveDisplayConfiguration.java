package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;

import java.net.URI;
import java.util.List;

/**
 * Stores the live display configurations of an exported file; gives the ids they are stored
 * under.
 */
public class ImportLiveDisplayConfiguration
        extends AbstractCommand<VehicleService, List<String>, VehicleServiceException> {

    private final URI source;

    public ImportLiveDisplayConfiguration(URI source) {
        this.source = source;
    }

    @Override
    public List<String> execute(VehicleService receiver) throws VehicleServiceException {
        return receiver.importLiveDisplayConfigurations(source);
    }
}

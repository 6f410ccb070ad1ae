/*
 * Command that hands a CfrId and a configuration stream to the VehicleService for storage and
 * returns nothing; storage failures arrive as VehicleServiceException.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.CfrId;

import java.io.InputStream;

/**
 * Stores the recorder configuration (cfr_data) in a CFR folder.
 */
public class SaveCfrConfiguration extends AbstractCommand<VehicleService, Void, VehicleServiceException> {

    private final CfrId cfrId;
    /**
     * Held by reference until execute runs; this command neither reads nor closes the stream.
     */
    private final InputStream configuration;

    public SaveCfrConfiguration(CfrId cfrId, InputStream configuration) {
        this.cfrId = cfrId;
        this.configuration = configuration;
    }

    @Override
    public Void execute(VehicleService receiver) throws VehicleServiceException {
        receiver.saveCfrConfiguration(cfrId, configuration);
        return null;
    }
}

/*
 * Command that forwards a CfrId and a RecordingMetadata object to the VehicleService to be saved,
 * returning null as its Void result once the receiver returns without a VehicleServiceException.
 */
package com.melbevan.otx.services.vehicle.command;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.CfrId;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

/**
 * Stores the metadata of the recordings a CFR setup will make as the vehicle's CFR recording metadata.
 */
public class SaveCfrRecordingMetadata extends AbstractCommand<VehicleService, Void, VehicleServiceException> {

    /**
     * Both fields are stored as given and passed in constructor order; running the command again
     * saves the same metadata again.
     */
    private final CfrId cfrId;
    private final RecordingMetadata metadata;

    public SaveCfrRecordingMetadata(CfrId cfrId, RecordingMetadata metadata) {
        this.cfrId = cfrId;
        this.metadata = metadata;
    }

    @Override
    public Void execute(VehicleService receiver) throws VehicleServiceException {
        receiver.saveCfrRecordingMetadata(cfrId, metadata);
        return null;
    }
}

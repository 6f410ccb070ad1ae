package com.melbevan.dsp.domain.vehicle.services;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;

import java.util.List;

/**
 * The DID/PID reads the self test makes through its DTC service.
 */
public interface SelftestService {

    void readPIDByIdentifier(ReadMultiplePIDsInput input) throws VehicleCommsException;

    List<DSPReadPIDData> getReadPIDData();
}

package com.melbevan.dsp.domain.vehicle.services;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput.PIDRequest;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * DIDs to write with service 0x2E, one entry per module and identifier.
 */
public class WriteMultiplePIDsInput {

    private final List<WritePIDInput> requests = new ArrayList<>();

    public void addWritePIDInputData(VehicleNetwork network, SpecificationCategory specification, int moduleAddr,
            int pidAddress, ByteCollection data) {
        requests.add(new WritePIDInput(network, specification, moduleAddr, pidAddress, data));
    }

    public List<PIDRequest> getRequests() {
        return new ArrayList<PIDRequest>(requests);
    }

    /** The pending writes themselves, whose values may still be changed. */
    public List<WritePIDInput> getAllModuleData() {
        return requests;
    }
}

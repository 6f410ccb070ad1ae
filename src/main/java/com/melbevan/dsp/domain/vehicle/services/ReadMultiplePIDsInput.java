package com.melbevan.dsp.domain.vehicle.services;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * DIDs (service 0x22) or, for OBD, PIDs (service 0x01) to read, one entry per module and
 * identifier.
 */
public class ReadMultiplePIDsInput {

    private final boolean obd;

    private final List<PIDRequest> requests = new ArrayList<>();

    /**
     * @param obd true to read OBD PIDs with service 0x01, false to read DIDs with service 0x22
     */
    public ReadMultiplePIDsInput(boolean obd) {
        this.obd = obd;
    }

    public void addReadPIDInputData(VehicleNetwork network, SpecificationCategory specification, int moduleAddr,
            int pidAddress) {
        requests.add(new PIDRequest(network, specification, moduleAddr, pidAddress, null));
    }

    public boolean isObd() {
        return obd;
    }

    public List<PIDRequest> getRequests() {
        return requests;
    }

    /** One identifier of one module, with the bytes to write for a write request. */
    public static class PIDRequest {

        private final VehicleNetwork network;

        private final SpecificationCategory specification;

        private final int moduleAddr;

        private final int pidAddress;

        private final byte[] data;

        PIDRequest(VehicleNetwork network, SpecificationCategory specification, int moduleAddr, int pidAddress,
                byte[] data) {
            this.network = network;
            this.specification = specification;
            this.moduleAddr = moduleAddr;
            this.pidAddress = pidAddress;
            this.data = data;
        }

        public VehicleNetwork getNetwork() {
            return network;
        }

        public SpecificationCategory getSpecification() {
            return specification;
        }

        public int getModuleAddr() {
            return moduleAddr;
        }

        public int getPIDAddress() {
            return pidAddress;
        }

        public byte[] getData() {
            return data;
        }
    }
}

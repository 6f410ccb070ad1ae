package com.melbevan.dsp.domain.vehicle.services;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Modules to reach with a functional (broadcast) DTC service: OBD modes 03/04/07/0A or the UDS
 * clear of every module, one entry per module and network.
 */
public class FuncRetrieveDTCInput {

    private final List<Target> targets = new ArrayList<>();

    public void addFuncRetrieveInputData(VehicleNetwork network, SpecificationCategory specification, int moduleAddr) {
        targets.add(new Target(network, specification, moduleAddr));
    }

    public List<Target> getTargets() {
        return targets;
    }

    /** One module of the request. */
    public static class Target {

        private final VehicleNetwork network;

        private final SpecificationCategory specification;

        private final int moduleAddr;

        Target(VehicleNetwork network, SpecificationCategory specification, int moduleAddr) {
            this.network = network;
            this.specification = specification;
            this.moduleAddr = moduleAddr;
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
    }
}

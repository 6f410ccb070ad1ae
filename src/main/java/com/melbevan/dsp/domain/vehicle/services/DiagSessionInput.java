package com.melbevan.dsp.domain.vehicle.services;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;

/**
 * A diagnostic session change (service 0x10) for one module.
 */
public class DiagSessionInput {

    /** The sessions and their sub-function bytes; the suppressed form sets the suppress-response bit. */
    public enum Session {
        DEFAULT_SESSION(0x01),
        EXTENTED_SESSION(0x03),
        EXTENTED_SESSION_SUPPRESSED(0x83);

        private final int subFunction;

        Session(int subFunction) {
            this.subFunction = subFunction;
        }

        public int getSubFunction() {
            return subFunction;
        }
    }

    private final int moduleAddr;

    private final VehicleNetwork network;

    private final Session session;

    public DiagSessionInput(int moduleAddr, VehicleNetwork network, Session session) {
        this.moduleAddr = moduleAddr;
        this.network = network;
        this.session = session;
    }

    public int getModuleAddr() {
        return moduleAddr;
    }

    public VehicleNetwork getNetwork() {
        return network;
    }

    public Session getSession() {
        return session;
    }
}

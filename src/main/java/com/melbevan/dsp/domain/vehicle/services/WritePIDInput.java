/*
 * Holds one pending DID write. The target network, specification, module and identifier go to the
 * PIDRequest base, while the value stays replaceable and is turned into bytes only when getData is
 * called.
 */
package com.melbevan.dsp.domain.vehicle.services;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput.PIDRequest;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

/**
 * One DID write of a {@link WriteMultiplePIDsInput}; its value may be changed until it is sent.
 */
public class WritePIDInput extends PIDRequest {

    private ByteCollection pidValue;

    WritePIDInput(VehicleNetwork network, SpecificationCategory specification, int moduleAddr, int pidAddress,
            ByteCollection pidValue) {
        // The base gets null as its data because getData below reads pidValue instead.
        super(network, specification, moduleAddr, pidAddress, null);
        this.pidValue = pidValue;
    }

    public VehicleNetwork getVehicleNetworkProtocol() {
        return getNetwork();
    }

    public ByteCollection getPidValue() {
        return pidValue;
    }

    public void setPidValue(ByteCollection pidValue) {
        this.pidValue = pidValue;
    }

    @Override
    public byte[] getData() {
        // Converts at each call, so whatever setPidValue stored last is what gets sent.
        return pidValue.toByteArray();
    }
}

package com.melbevan.dsp.domain.vehicle.module;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;

/**
 * A module of the virtual network: its address, network, name and whether it answered the last
 * request the services sent it.
 */
public class BaseModule {

    private final int address;

    private final VehicleNetwork networkProtocol;

    private String name;

    private volatile boolean responding;

    public BaseModule(int address, VehicleNetwork networkProtocol) {
        this.address = address;
        this.networkProtocol = networkProtocol;
    }

    public int getAddress() {
        return address;
    }

    public VehicleNetwork getNetworkProtocol() {
        return networkProtocol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isResponding() {
        return responding;
    }

    public void setResponding(boolean responding) {
        this.responding = responding;
    }

    /** The address in lower-case hex, for example "7e0". */
    public String getAddressAsString() {
        return Integer.toHexString(getAddress());
    }

    private final List<DiagnosticTroubleCode> diagnosticTroubleCodes = new CopyOnWriteArrayList<>();

    private SpecificationCategory spec = SpecificationCategory.GGDS;

    /** The DTCs read last from the module. */
    public List<DiagnosticTroubleCode> getDiagnosticTroubleCodes() {
        return diagnosticTroubleCodes;
    }

    /** The diagnostic specification the module follows; GGDS unless set. */
    public SpecificationCategory getSpec() {
        return spec;
    }

    public void setSpec(SpecificationCategory spec) {
        this.spec = spec;
    }

    private volatile NegativeResponseCode negativeResponseCode;

    /** The negative response code of the module's last answer; null when it answered positively. */
    public NegativeResponseCode getNegativeResponseCode() {
        return negativeResponseCode;
    }

    public void setNegativeResponseCode(NegativeResponseCode negativeResponseCode) {
        this.negativeResponseCode = negativeResponseCode;
    }

    /** Forgets whether the module answered, before it is polled again. */
    public void reset() {
        responding = false;
        negativeResponseCode = null;
    }

    /**
     * Takes an answer from the network: one sent from this module's response id (its address plus
     * 8) marks the module as responding and keeps its negative response code.
     *
     * @return true when the answer came from this module
     */
    public boolean notifyMessageReceived(VehicleMessage message) {
        if (message.getCanId() != address + 8) {
            return false;
        }
        responding = true;
        if (message.isNegativeResponse()) {
            negativeResponseCode = message.getNegativeResponseCode();
        } else {
            negativeResponseCode = null;
        }
        return true;
    }
}

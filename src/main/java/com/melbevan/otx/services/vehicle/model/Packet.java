package com.melbevan.otx.services.vehicle.model;

import java.util.List;

/**
 * A packet of signals one module sends together.
 */
public class Packet {

    private int nodeAddress;

    private List<Signal> signals;

    public Packet() {
    }

    /** A rapid-rate packet of the module: the signals sent together in one periodic frame. */
    public Packet(int nodeAddress, List<Signal> signals) {
        this.nodeAddress = nodeAddress;
        this.signals = signals;
    }

    public int getNodeAddress() {
        return nodeAddress;
    }

    public List<Signal> getSignals() {
        return signals;
    }
}

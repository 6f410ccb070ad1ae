package com.melbevan.fdt.runtime.dataAcquisition.core.packet;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;

import java.util.List;

/**
 * The contents of a packet to define: the portions of source DIDs, in record order.
 */
public interface PacketLayout {

    /**
     * Sets the portions the packet copies, replacing any given before.
     */
    void specifyLayout(List<DidPortion> portions);

    List<DidPortion> getPortions();

    /**
     * Adds the bytes of the signal's DID record that hold the signal.
     */
    void addSignal(CommsSignal signal);

    /** @return the signals added, in order */
    List<CommsSignal> getSignals();
}

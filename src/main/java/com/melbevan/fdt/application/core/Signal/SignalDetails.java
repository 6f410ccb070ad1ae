package com.melbevan.fdt.application.core.Signal;

import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.List;

/**
 * A signal as rapid-rate packaging sees it: its first byte in the DID, its size in bytes, where
 * it lands in its packet, and the other signals that share its bytes.
 */
public class SignalDetails {

    private Signal signal;
    private final int signalPosition;
    private int signalSize;
    private int signalPacketPosition;
    private boolean packetStatus;
    private final List<Signal> sameByteSignals = new ArrayList<>();

    public SignalDetails(final Signal signal) {
        this.signal = signal;
        final int low = Math.min(signal.getLsb(), signal.getMsb());
        final int high = Math.max(signal.getLsb(), signal.getMsb());
        this.signalPosition = low / 8;
        this.signalSize = high / 8 - low / 8 + 1;
    }

    public Signal getSignal() {
        return signal;
    }

    public void setSignal(final Signal signal) {
        this.signal = signal;
    }

    /** @return the index of the first DID byte the signal covers */
    public int getSignalPosition() {
        return signalPosition;
    }

    /** @return the number of DID bytes the signal covers */
    public int getSignalSize() {
        return signalSize;
    }

    public void setSignalSize(final int signalSize) {
        this.signalSize = signalSize;
    }

    /** @return the byte offset of the signal in its rapid-rate packet */
    public int getSignalPacketPosition() {
        return signalPacketPosition;
    }

    public void setSignalPacketPosition(final int signalPacketPosition) {
        this.signalPacketPosition = signalPacketPosition;
    }

    /** @return true when the signal takes bytes of its own in a packet */
    public boolean getPacketStatus() {
        return packetStatus;
    }

    public void setPacketStatus(final boolean packetStatus) {
        this.packetStatus = packetStatus;
    }

    /** @return the signals read from the same bytes, sent with this one */
    public List<Signal> getSameByteSignals() {
        return sameByteSignals;
    }
}

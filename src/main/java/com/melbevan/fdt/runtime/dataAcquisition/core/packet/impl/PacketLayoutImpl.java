/*
 * Builds the ordered portions of a packet, either all at once through specifyLayout or one per
 * signal through addSignal. Both write the same portions list, so specifyLayout after addSignal
 * replaces those portions but keeps the signal list. The getters return read-only views that
 * follow later changes.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.packet.impl;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DidPortion;
import com.melbevan.fdt.runtime.dataAcquisition.core.packet.PacketLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The layout of a packet to be defined by a {@link PacketFactoryImpl}.
 */
public class PacketLayoutImpl implements PacketLayout {

    private final List<DidPortion> portions = new ArrayList<>();
    private final List<CommsSignal> signals = new ArrayList<>();

    public PacketLayoutImpl(final PacketFactoryImpl factory) {
        // a layout is only made by the factory that will define it
    }

    @Override
    public void specifyLayout(final List<DidPortion> layout) {
        portions.clear();
        portions.addAll(layout);
    }

    @Override
    public List<DidPortion> getPortions() {
        return Collections.unmodifiableList(portions);
    }

    @Override
    public void addSignal(final CommsSignal signal) {
        // Turns the bit range into whole bytes: a 4-byte DID with bits 8 to 23 gives byte indexes
        // 1 and 2, so the portion gets 4 - 2 = 2 and 2 - 1 + 1 = 2 bytes.
        final long size = signal.getDid().getByteSize();
        final long msbByte = signal.getSubField().getMostSigBit() / 8;
        final long lsbByte = signal.getSubField().getLeastSigBit() / 8;
        portions.add(new DidPortion(signal.getDid(), (int) (size - msbByte), (int) (msbByte - lsbByte + 1)));
        signals.add(signal);
    }

    @Override
    public List<CommsSignal> getSignals() {
        return Collections.unmodifiableList(signals);
    }
}

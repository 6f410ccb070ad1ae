package com.melbevan.fdt.runtime.dataAcquisition.core.packet.impl;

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
}

package com.melbevan.fdt.application.core.rapidrate;

import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.otx.services.vehicle.model.Packet;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Packs a module's selected signals into its rapid-rate (periodic) frames: the largest signals
 * first, each into the first frame with room for it.
 */
public class ModuleFramePackaging {

    protected static final Logger LOG = LoggerFactory.getLogger(ModuleFramePackaging.class);

    private final CommsServicesReadPCM impl;
    private boolean bTooManyFrames;

    public ModuleFramePackaging() {
        this(null);
    }

    public ModuleFramePackaging(final CommsServicesReadPCM impl) {
        this.impl = impl;
    }

    protected CommsServicesReadPCM getImpl() {
        return impl;
    }

    /** @return true when the last packaging needed more frames than the module has */
    public boolean isbTooManyFrames() {
        return bTooManyFrames;
    }

    public void setbTooManyFrames(final boolean bTooManyFrames) {
        this.bTooManyFrames = bTooManyFrames;
    }

    /**
     * Packs the signals into frames of maxPeriodicIdSize bytes and sets each signal's place in
     * its frame.
     *
     * @return the frames, at most maxActivePeriodicIds; when more would be needed none are given
     *         and isbTooManyFrames turns true
     */
    public List<Packet> doModuleFramePackaging(final List<SignalDetails> signals, final long maxPeriodicIdSize,
            final long maxActivePeriodicIds) {
        bTooManyFrames = false;
        final List<SignalDetails> sorted = new ArrayList<>(signals);
        sorted.sort(Comparator.comparingInt(SignalDetails::getSignalSize).reversed());
        final List<List<Signal>> frames = new ArrayList<>();
        final List<Integer> used = new ArrayList<>();
        for (final SignalDetails details : sorted) {
            if (details.getSignalSize() > maxPeriodicIdSize) {
                LOG.info("Signal {} is larger than a frame", details.getSignal().getSignalId());
                bTooManyFrames = true;
                return new ArrayList<>();
            }
            int frame = 0;
            while (frame < frames.size() && used.get(frame) + details.getSignalSize() > maxPeriodicIdSize) {
                frame++;
            }
            if (frame == frames.size()) {
                frames.add(new ArrayList<Signal>());
                used.add(0);
            }
            details.setSignalPacketPosition(used.get(frame));
            used.set(frame, used.get(frame) + details.getSignalSize());
            frames.get(frame).add(details.getSignal());
            frames.get(frame).addAll(details.getSameByteSignals());
        }
        if (frames.size() > maxActivePeriodicIds) {
            bTooManyFrames = true;
            return new ArrayList<>();
        }
        final List<Packet> packets = new ArrayList<>();
        for (final List<Signal> frame : frames) {
            packets.add(new Packet(frame.get(0).getNodeAddress(), frame));
        }
        return packets;
    }
}

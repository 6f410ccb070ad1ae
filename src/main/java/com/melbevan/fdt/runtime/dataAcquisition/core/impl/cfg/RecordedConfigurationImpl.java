/*
 * Rebuilds DIDs and their signals from the signal entries of a stored playback configuration, so
 * that a recording can be read back and decoded without a vehicle. Both getDid and getSignalsFor
 * rescan every entry, matching on node address and DID number. getDid sizes the DID from the
 * highest most-significant bit among the matches, and getSignalsFor wraps each matching bit range
 * in a CommsSignalImpl. load checks the file and hands it to FileRecording together with this
 * configuration. Converters decode with a US-ASCII string codec.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.utils.io.codec.StringCodec;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.RecordedConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsSignalConverterImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CommsSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.DidLookup;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.recording.FileRecording;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.pojo.PlaybackConfiguration;

/**
 * The configuration a recording was made with, read back for playback without a vehicle: its
 * DIDs and signals are known by number and bit range alone.
 */
public class RecordedConfigurationImpl implements RecordedConfiguration, DidLookup {

    /**
     * The only source of signal entries; nothing is cached, so each lookup reads it again.
     */
    private final PlaybackConfiguration playback;

    public RecordedConfigurationImpl(final PlaybackConfiguration playback) {
        this.playback = playback;
    }

    public PlaybackConfiguration getPlaybackConfiguration() {
        return playback;
    }

    /**
     * @return the DID of the module with that number, as the configuration knows it: its size is
     *         the bytes its signals span
     */
    public Did getDid(final long nodeAddress, final int didNumber) {
        final Did did = ProxyMdxObject.createProxy(Did.class);
        did.setNumber(didNumber);
        // This stays 0 when no entry matches, so an unknown DID comes back with a byte size of
        // zero rather than as an error.
        long byteSize = 0;
        for (PlaybackConfiguration.SignalEntry entry : playback.getSignals()) {
            if (entry.getNode() == nodeAddress && entry.getDid() == didNumber) {
                // msb / 8 + 1 counts the bytes up to and including the one holding the most
                // significant bit. For example, msb 15 gives 15 / 8 + 1 = 2 bytes and msb 16 gives
                // 3 bytes. Taking the maximum sizes the DID to its farthest-reaching signal.
                byteSize = Math.max(byteSize, entry.getMsb() / 8 + 1);
            }
        }
        did.setByteSize(byteSize);
        return did;
    }

    /**
     * @return the configuration's signals of the DID of the module
     */
    @Override
    public List<CommsSignal> getSignalsFor(final long requestAddress, final Did did) {
        final List<CommsSignal> signals = new ArrayList<>();
        for (PlaybackConfiguration.SignalEntry entry : playback.getSignals()) {
            // Matching uses only the DID's number, so any Did with the same number gets the same
            // signals whatever its byte size; the list is empty when nothing matches.
            if (entry.getNode() == requestAddress && entry.getDid() == did.getNumber()) {
                // Each signal gets its own SubField, with only its least and most significant bits
                // set.
                final SubField subField = ProxyMdxObject.createProxy(SubField.class);
                subField.setLeastSigBit(entry.getLsb());
                subField.setMostSigBit(entry.getMsb());
                signals.add(new CommsSignalImpl(requestAddress, did, subField));
            }
        }
        return signals;
    }

    @Override
    public Recording load(final File recordingFile) throws IOException {
        // isFile is false both for a missing path and for a directory, so either case fails here
        // before a recording is built.
        if (!recordingFile.isFile()) {
            throw new IOException("No recording " + recordingFile);
        }
        return new FileRecording(recordingFile, this);
    }

    @Override
    public <T> CommsConverter<T> createConverter(final CommsSignal signal, final Class<T> targetType) throws FordEtisRuntimeException {
        // A new converter is built on each call.
        return new CommsSignalConverterImpl<>(signal, targetType, new StringCodec(StandardCharsets.US_ASCII));
    }
}

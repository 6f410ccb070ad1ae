package com.melbevan.fdt.runtime.dataAcquisition.core.config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.UnitConverter;
import javax.measure.quantity.Time;

import com.melbevan.etis.runtime.mdx.TransmissionModeSupported;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.DynamicDid;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsUnitConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.SignalWithUnits;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.RangeCondition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;

/**
 * What a session acquires and how: its signals and packets, triggers, buffering, the periodic
 * rate of each module and where recordings go.
 */
public interface Configuration extends ActiveConfiguration {

    void add(Signal signal);

    /** Adds a packet (dynamic DID) whose layout was given by DID portions. */
    void addAll(long nodeAddress, DynamicDid packet);

    /** Adds a packet (dynamic DID) whose layout was given by signals. */
    void addPacket(long nodeAddress, DynamicDid packet);

    List<Signal> getSignals();

    Trigger createTrigger(Condition condition, boolean armed);

    void removeTrigger(Trigger trigger);

    List<Trigger> getTriggers();

    CommsUnitConverter createConverter(SignalWithUnits signal, UnitConverter unitConverter, Unit<?> target, Unit<?> source);

    List<TransmissionModeSupported> getTransmissionModesSupported(long nodeAddress);

    void setSelectedTransmissionMode(long nodeAddress, TransmissionModeSupported mode);

    TransmissionModeSupported getSelectedTransmissionMode(long nodeAddress);

    VCMMSettings getVCMMSettings();

    /** Sets how long a measurement capture records. */
    void setMeasurementCaptureTime(Quantity<Time> time);

    Quantity<Time> getMeasurementCaptureTime();

    /** The measurement trigger a session started from this configuration arms. */
    void setVCMMTriggerCondition(RangeCondition<?> condition);

    RangeCondition<?> getVCMMTriggerCondition();

    /** Sets how many DIDs one read of the module may ask for. */
    void setMaxDid(long nodeAddress, int maxDid);

    /** @return how many DIDs one read of the module may ask for, or null when not set (one) */
    Integer getMaxDid(long nodeAddress);

    /** @param time how long one read of the signals may take at most: the period of the reads */
    void setBufferTime(com.melbevan.etis.runtime.services.vehicle.comms.core.Time time);

    com.melbevan.etis.runtime.services.vehicle.comms.core.Time getBufferTime();

    void setStreamBufferSize(int size);

    int getStreamBufferSize();

    void setRecordingExtension(String extension);

    String getRecordingExtension();

    void setRecordingDirectory(File directory);

    File getRecordingDirectory();

    /** Writes the configuration so that a recording made with it can be played back. */
    void write(OutputStream out) throws IOException;
}

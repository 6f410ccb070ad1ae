package com.melbevan.otx.services.vehicle.model;

import java.util.Collection;

import com.melbevan.fdt.runtime.dataAcquisition.core.channel.MeasurementType;

/**
 * A signal measured by the measurement module (VCM M) instead of read from a module: the
 * module's signal definition plus the channel and the quantity measured on it.
 */
public class MMSignal extends Signal {

    private int channelNumber;

    private MeasurementType measurementType;

    public MMSignal(Signal signal) {
        super(signal);
    }

    /** A copy of the measured signal, on the given module with the given parameters. */
    public MMSignal(Signal signal, Module module, Collection<Parameter> parameters) {
        super(signal, module, parameters);
        if (signal instanceof MMSignal) {
            this.channelNumber = ((MMSignal) signal).channelNumber;
            this.measurementType = ((MMSignal) signal).measurementType;
        }
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public MeasurementType getMeasurementType() {
        return measurementType;
    }

    public void setMeasurementType(MeasurementType measurementType) {
        this.measurementType = measurementType;
    }

    @Override
    public boolean isVcmm() {
        return true;
    }
}

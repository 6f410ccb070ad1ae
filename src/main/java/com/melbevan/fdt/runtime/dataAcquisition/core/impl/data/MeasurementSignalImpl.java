package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data;

import javax.measure.Unit;

import com.melbevan.fdt.runtime.dataAcquisition.core.channel.ChannelConfiguration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.SignalType;

/**
 * A probe signal of a measurement module channel, named by its probe id; its unit follows what the
 * channel measures, in the module's micro units.
 */
public class MeasurementSignalImpl implements MeasurementSignal {

    private final int name;
    private final ChannelConfiguration channelConfig;

    /**
     * @param name the probe's number in the master list, its probe id
     */
    public MeasurementSignalImpl(final int name, final ChannelConfiguration channelConfig) {
        this.name = name;
        this.channelConfig = channelConfig;
    }

    public int getName() {
        return name;
    }

    @Override
    public SignalType getType() {
        return SignalType.MEASUREMENT;
    }

    @Override
    public int getId() {
        return name;
    }

    @Override
    public ChannelConfiguration getChannelConfig() {
        return channelConfig;
    }

    @Override
    public Unit<?> getJavaUnit() {
        return MeasurementSignal.unitOf(channelConfig.getMeasurementType());
    }

    @Override
    public int compareTo(final Signal other) {
        return toString().compareTo(other.toString());
    }

    @Override
    public String toString() {
        return "MeasurementSignal[" + name + "/" + channelConfig.getChannelID() + "]";
    }
}

package com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.MeasurementSignalImpl;

import java.util.Collections;
import java.util.List;

/**
 * One reading of one measurement module channel: the maximum or the minimum of its sampling
 * interval.
 */
public class MeasurementSampleImpl extends BaseDaqEvent implements MeasurementSample {

    private final MeasurementSignalImpl signal;
    private final int rawValue;
    private final boolean minimum;

    public MeasurementSampleImpl(final MeasurementSignalImpl signal, final long timestamp, final int rawValue,
                                 final boolean minimum) {
        super(EventType.MEASUREMENT_SAMPLE, timestamp);
        this.signal = signal;
        this.rawValue = rawValue;
        this.minimum = minimum;
    }

    @Override
    public List<Signal> getSignals() {
        return Collections.<Signal>singletonList(signal);
    }

    /** @return the reading when the signal is this sample's channel, else 0 */
    @Override
    public int getRawValue(final Signal other) {
        return signal.equals(other) ? rawValue : 0;
    }

    /** @return whether the reading is the minimum of its interval rather than the maximum */
    public boolean isMinimum() {
        return minimum;
    }
}

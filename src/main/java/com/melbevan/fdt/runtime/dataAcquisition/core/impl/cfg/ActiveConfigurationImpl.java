package com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CoreImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of a live session, whose measurement module channels a tool can tune.
 */
public class ActiveConfigurationImpl extends ConfigurationImpl {

    public ActiveConfigurationImpl(final CoreImpl core) {
        super(core);
    }

    /** @return the measurement module signals of the session */
    public List<MeasurementSignal> getMeasurementSignalList() {
        final List<MeasurementSignal> measurementSignals = new ArrayList<>();
        for (final Signal signal : getSignals()) {
            if (signal instanceof MeasurementSignal) {
                measurementSignals.add((MeasurementSignal) signal);
            }
        }
        return measurementSignals;
    }
}

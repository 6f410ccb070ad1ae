package com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.CoreImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.SessionImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of a live session, whose measurement module channels a tool can tune. Once the
 * session is allocated, triggers created or removed through the configuration are the session's
 * live triggers.
 */
public class ActiveConfigurationImpl extends ConfigurationImpl {

    private volatile SessionImpl session;

    public ActiveConfigurationImpl(final CoreImpl core) {
        super(core);
    }

    /** The session allocated for this configuration. */
    public void setSession(final SessionImpl session) {
        this.session = session;
    }

    @Override
    public Trigger createTrigger(final Condition condition, final boolean armed) {
        final SessionImpl live = session;
        return live != null ? live.createTrigger(condition, armed) : super.createTrigger(condition, armed);
    }

    @Override
    public void removeTrigger(final Trigger trigger) {
        final SessionImpl live = session;
        if (live != null) {
            live.removeLiveTrigger(trigger);
        } else {
            super.removeTrigger(trigger);
        }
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

package com.melbevan.fdt.comms.fake.connection.helpers;

import com.melbevan.fdt.comms.fake.connection.FakeSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks short-term adjustments among various signals that might apply them,
 * reporting the "last seen value" frozen states present until control is explicitly returned to the ECU.
 *
 */

public class FakeShortTermAdjustments {
    private static final Logger LOG = LoggerFactory.getLogger(FakeShortTermAdjustments.class);

    /**
     * Both tables are static and shared by every controller and session in the process, keyed by
     * DID alone.
     */
    private static final Set<SignalKey> FROZEN_SIGNALS = new HashSet<>();

    private static final Map<SignalKey, Double> SIGNAL_VALUES = new HashMap<>();

    private FakeShortTermAdjustments() {
    }

    /**
     * Support for turbovane.
     *
     * @param signal signal.
     * @param value  value.
     * @return old/new value.
     */
    static double apply(Signal signal, double value) {
        // In turbo-vane mode a stored value wins whether or not the signal is frozen. Otherwise
        // only frozen signals keep their value.
        if (FakeHelper.isTurboVaneApp()) {
            return getFrozenValueOrDefaultTurboVane(signal, value);
        } else {
            return getFrozenValueOrDefault(signal, value);
        }
    }

    /**
     * Returns the latest value to use for a signal, using the last seen value if frozen,
     * or the default if not always.
     *
     * @param signal       the signal of interest.
     * @param defaultValue the value to use if no ShortTermAdjustments are in play.
     * @return the value to use for the signal.
     */
    private static synchronized Double getFrozenValueOrDefault(Signal signal, double defaultValue) {
        Double value = defaultValue; // always default for starters
        SignalKey signalKey = new SignalKey(signal);
        if (FROZEN_SIGNALS.contains(signalKey)) {
            value = getLastSeenValue(signalKey); // but then tare the last value seen
        }

        // Storing every returned value makes it the last seen value. Freezing therefore holds the
        // most recent sample, and a setValue while frozen replaces it.
        SIGNAL_VALUES.put(signalKey, value);
        return value;
    }

    private static synchronized Double getFrozenValueOrDefaultTurboVane(Signal signal, double defaultValue) {
        Double value = defaultValue; // always default for starters
        SignalKey signalKey = new SignalKey(signal);
        // The first sample for a signal stores its default, and every later one returns the stored
        // value until setValue or clearAllAdjustments changes it. For example, a default of 0.0 is
        // stored, then setValue(did, 50) makes later samples 50.0.
        if (SIGNAL_VALUES.containsKey(signalKey)) {
            value = SIGNAL_VALUES.get(signalKey);
        }

        SIGNAL_VALUES.put(signalKey, value);
        return value;
    }

    private static Double getLastSeenValue(SignalKey signalKey) {
        Double value = SIGNAL_VALUES.get(signalKey);
        // A signal frozen before any sample was seen reads as 0.0.
        if (value == null) {
            value = 0.0d;
        }
        return value;
    }

    /**
     * clears all adjustments.
     *
     *
     */
    public static synchronized void clearAllAdjustments() {
        FROZEN_SIGNALS.clear();
        SIGNAL_VALUES.clear();
    }

    /**
     * sets a value for a signal.
     *
     * @param didID Did that holds the value.
     * @param value the value to set.
     */
    public static synchronized void setValue(int didID, double value) {
        // Runs under the class lock held by this method.
        shortTermAdjustment(didID, value);
    }

    /**
     * Registers a signal as being frozen in the "current state," per the API "freezeCurrentState" statement.
     *
     * @param didId the DID to freeze
     */
    public static synchronized void freezeCurrentState(int didId) {
        LOG.info("freezeCurrentState: freezing value for " + didId);
        FROZEN_SIGNALS.add(new SignalKey(didId));
    }

    /**
     * Registers a signal as NOT being frozen in the "current state," per the API "returnControlToECU" statement.
     *
     * @param didId the DID to unfreeze
     */
    public static synchronized void returnControlToECU(int didId) {
        SignalKey key = new SignalKey(didId);
        LOG.info("returnControlToECU: unfreezing value for " + key);
        FROZEN_SIGNALS.remove(key);
    }

    /**
     * Changes the value for a DID as per a shortTermAdjustment.
     *
     * @param didId the DID to freeze
     * @param ourNewValue the new value for the didId.
     */
    public static synchronized void shortTermAdjustment(int didId, double ourNewValue) {
        if (FakeHelper.isTurboVaneApp()) {
            SignalKey key = new SignalKey(didId);
            SIGNAL_VALUES.put(key, ourNewValue);
            LOG.info("value set to " + ourNewValue + " for " + key);
            // the new value is passed on to DID 62577 as well
            key = new SignalKey(62577);
            SIGNAL_VALUES.put(key, ourNewValue);
        } else {
            SignalKey key = new SignalKey(didId);
            SIGNAL_VALUES.put(key, ourNewValue);
            LOG.info("value set to " + ourNewValue + " for " + key);
        }
    }

    /**
     * Key for a signal, identified by its DID.
     *
     */
    private static final class SignalKey {
        private final int didID;

        SignalKey(Signal signal) {
            // Only FakeSignal instances are supported; any other Signal throws ClassCastException.
            this.didID = ((FakeSignal) signal).getDidID();
        }

        SignalKey(int didID) {
            this.didID = didID;
        }

        @Override
        public int hashCode() {
            // Equality and hash depend on didID alone, so a key built from a Signal matches one
            // built from the same int DID. For example, DID 5 hashes to 31 + 5 = 36.
            final int prime = 31;
            int result = 1;
            result = prime * result + didID;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj.getClass() != getClass()) {
                return false;
            }
            SignalKey other = (SignalKey) obj;
            return new EqualsBuilder()
                .append(this.didID, other.didID)
                .isEquals();
        }
    }


}

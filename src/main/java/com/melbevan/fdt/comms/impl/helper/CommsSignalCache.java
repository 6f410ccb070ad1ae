package com.melbevan.fdt.comms.impl.helper;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.runtime.dataAcquisition.core.Core;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Produces exactly one {@link CommsSignal} for a given input {@link Signal}.
 */
class CommsSignalCache {

    /**
     * The map of Signal object to the CommsSignal object that are currently held.
     * Weak keys let an entry go once its Signal is no longer referenced elsewhere.
     */
    private final Map<Signal, CommsSignal> matchingCommsSignals =
            new WeakHashMap<Signal, CommsSignal>();

    /**
     * Retrieves a CommsSignal that is matching the incoming Signal object. If it
     * does not exist, it will be created and cached.
     *
     * @return a logical {@link CommsSignal} object that is associated with this
     * that maps to the correct {@link Signal} object.
     */
    public synchronized CommsSignal getOrCreateAndCache(Signal signal, CoreProvider coreProvider)
            throws FordEtisRuntimeException, ComplexToolException {
        // The lookup and the insert run under the same lock, so concurrent callers with one Signal
        // get the same CommsSignal.
        CommsSignal commsSignal = matchingCommsSignals.get(signal);
        if (commsSignal==null) {
            // The core is only fetched on a cache miss. The signal's node address, name, LSB and
            // MSB define the new CommsSignal.
            commsSignal = coreProvider.getCore().createSignal(
                signal.getNodeAddress(), signal.getName(), signal.getLsb(), signal.getMsb());
            // An entry lasts only while its Signal key is strongly reachable elsewhere. After
            // that, a later call creates a new CommsSignal.
            matchingCommsSignals.put(signal, commsSignal);
        }
        return commsSignal;
    }

    /**
     * Supplies the Core object used to create CommsSignals.
     */
    interface CoreProvider {
        /**
         * If this throws, nothing is cached and the exception reaches the caller.
         */
        Core getCore() throws FordEtisRuntimeException, ComplexToolException;
    }
}

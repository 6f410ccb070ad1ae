/*
 * Holds a copy of the PIDs and returns them, in order, as a KeyedDataResponseImpl's keys.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.iso15031.impl.providers;

import java.util.Arrays;
import java.util.List;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.impl.core.transaction.KeyedDataResponseImpl;

/**
 * The PIDs a response is keyed by.
 */
public class PidKeyProvider implements KeyedDataResponseImpl.KeyProvider<Did> {

    private final Did[] pids;

    public PidKeyProvider(final Did[] pids) {
        // Cloned so later changes to the caller's array do not change the keys.
        this.pids = pids.clone();
    }

    @Override
    public List<Did> getKeys() {
        return Arrays.asList(pids);
    }
}

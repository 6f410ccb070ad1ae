package com.melbevan.fdt.application.core.iocontrol;

import com.melbevan.otx.services.vehicle.model.MDLItem;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the IO control data of the signals a 29-bit vehicle's tool selected, by signal id.
 */
public final class VwIOHelper {

    private static final Map<String, Object> STORED_VALUES = new ConcurrentHashMap<>();

    private VwIOHelper() {
    }

    /** Stores the IO control data of every signal or command among the items. */
    public static void storeDataOfIOtype(final Collection<?> items) {
        STORED_VALUES.clear();
        for (final Object item : items) {
            if (item instanceof MDLItem && ((MDLItem) item).getParameterStringValue("IO_SIZE") != null) {
                STORED_VALUES.put(((MDLItem) item).getSignalId(), new IOTypeSignal((MDLItem) item));
            }
        }
    }

    /** @return the stored IOTypeSignal of each signal id */
    public static Map<String, Object> getStoredValues() {
        return STORED_VALUES;
    }
}

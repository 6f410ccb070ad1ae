package com.melbevan.etis.runtime.apps.otx.utils;

import com.melbevan.etis.vehicle.beans.evis.DTC;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the DTCs the procedures read, so a DTC screen can show them again until they are
 * cleared.
 */
public final class ReadDtcHelper {

    private static final List<DTC> SAVED_DTCS = new ArrayList<>();

    private ReadDtcHelper() {
    }

    public static void saveDtcs(List<DTC> dtcs) {
        synchronized (SAVED_DTCS) {
            SAVED_DTCS.addAll(dtcs);
        }
    }

    /**
     * @return a copy of the saved DTCs, oldest first
     */
    public static List<DTC> getSavedDtcs() {
        synchronized (SAVED_DTCS) {
            return new ArrayList<>(SAVED_DTCS);
        }
    }

    public static void clearReadDtcs() {
        synchronized (SAVED_DTCS) {
            SAVED_DTCS.clear();
        }
    }
}

package com.melbevan.dsp.domain.vehicle.apps.readvin.utils;

/**
 * Holds the VIN a vehicle identification was asked for, beside the VIN read from the vehicle.
 */
public final class SubmitReadVinUtils {

    private static volatile String inputVin;

    private SubmitReadVinUtils() {
    }

    public static void setInputVin(String vin) {
        inputVin = vin;
    }

    public static String getInputVin() {
        return inputVin;
    }
}

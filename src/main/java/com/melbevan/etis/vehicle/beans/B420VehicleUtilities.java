/*
 * Tells whether a vehicle's primary vehicle line feature equals B420, ignoring case. A null
 * vehicle, null features or a null primary feature map gives false rather than throwing.
 */
package com.melbevan.etis.vehicle.beans;

import com.melbevan.etis.vehicle.beans.VehicleFeatures.FeatureKey;

/**
 * Tells B420 vehicles by their vehicle line feature code.
 */
public final class B420VehicleUtilities {

    private static final String B420 = "B420";

    private B420VehicleUtilities() {
    }

    public static boolean isB420(Vehicle vehicle) {
        return vehicle != null && vehicle.getFeatures() != null && vehicle.getFeatures().getPrimaryFeatures() != null
                && B420.equalsIgnoreCase(vehicle.getFeatures().getPrimaryFeatures().get(FeatureKey.VEHICLE_LINE));
    }
}

package com.melbevan.etis.vehicle.manufacturer;

import com.melbevan.etis.vehicle.beans.Vin;

/**
 * The maker of the selected vehicle.
 */
public enum VehicleManufacturer {
    FORD,
    LINCOLN,
    JMC,
    VW;

    /**
     * @param vin the vehicle's VIN, whose first three characters (world manufacturer identifier)
     *            name the maker
     * @param defaultToFord whether a VIN of no known maker counts as FORD
     * @return the maker, or null when the VIN names none and defaultToFord is false
     */
    public static VehicleManufacturer fromVin(final Vin vin, final boolean defaultToFord) {
        final String wmi = vin == null || vin.getVin() == null || vin.getVin().length() < 3 ? ""
                : vin.getVin().substring(0, 3).toUpperCase();
        if (wmi.startsWith("WV") || wmi.endsWith("VW")) {
            return VW;
        }
        if (wmi.startsWith("LE")) {
            return JMC;
        }
        if (wmi.matches("[1-5]L[NM]")) {
            return LINCOLN;
        }
        if (wmi.matches("[1-6]F.|[1-4]ME|WF0|MAJ|MNB|NM0|SFA|PE1|PR8|VS6|LVS")) {
            return FORD;
        }
        return defaultToFord ? FORD : null;
    }
}

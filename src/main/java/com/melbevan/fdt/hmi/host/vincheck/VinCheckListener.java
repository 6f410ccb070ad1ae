package com.melbevan.fdt.hmi.host.vincheck;

/**
 * Listener for event when check VIN completes.
 */
public interface VinCheckListener {

    /**
     * On vin check complete.
     * @param vinCheckEvent the vin check event
     * @param selectedVin the new vin
     */
    void onVinCheckComplete(VinCheckEvent vinCheckEvent, String selectedVin);


    /**
     * Identify the vehicle.
     * @param vinCheckEvent the vin check event
     * @param currentVin the current vin
     */
    void idVehicle(VinCheckEvent vinCheckEvent, String currentVin);
}

package com.melbevan.fdt.hmi.core.application;

/**
 * Footer Bar Controls
 * - Update Vehicle info (VIN or Model Year Series)
 */
public interface HmiApplicationHostFooter {

    /**
     * Update vehicle in Footer Bar
     * 
     * @param vehicleInfo - vehicle value updated
     * @param vehicleInfoTooltip - vehicle box tooltip
     */
    void updateVehicle(String vehicleInfo, String vehicleInfoTooltip);

}

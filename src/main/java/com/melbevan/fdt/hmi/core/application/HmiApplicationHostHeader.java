package com.melbevan.fdt.hmi.core.application;

/**
 * Header Bar Controls
 * - Update User logged
 * - Set Print SWT Screen Flag
 * - Refresh Vehicle Screen
 * - Refresh Last Vehicle Table
 * - Set Enabled Connectivity Mode Toggle
 */
public interface HmiApplicationHostHeader {

    /**
     * Update User in Header Bar
     * 
     * @param user - user value updated
     */
    void updateUser(String user);

    /**
     * Print SWT Screen Flag
     * 
     * @param display - True if printing screen. FALSE for normal function
     */
    void printSWTScreen(boolean display);

    /**
     * Refresh Vehicle Screen with Vehicle Info Summary
     */
    void refreshVehicleInfoScreen();

    /**
     * Refresh Last Selected Vehicles Table List with Vins saved
     */
    void refreshLastSelectedVehiclesTableList();

    /**
     * Enable or disable Connectivity Mode Toggle button
     * 
     * @param enable - true to enable the toggle, false to disable it
     */
    void setEnabledConnectivityModeToggle(boolean enable);

}

package com.melbevan.fdt.hmi.core.application;

import java.util.Vector;

import org.eclipse.swt.graphics.Image;

/**
 * The Interface HmiApplicationHostBatteryStatusBar.
 */
public interface HmiApplicationHostBatteryStatusBar {

    /**
     * Load icons battery.
     * 
     * @param biList the bi list
     */
    void loadIconsBattery(Vector<Image> biList);

    /**
     * Update battery status.
     * 
     * @param status the status
     * @param batteryPercentage the battery percentage
     */
    void updateBatteryStatus(BatteryStatus status, int batteryPercentage);

    /**
     * Update battery image.
     */
    void updateBatteryImage();

    /**
     * Gets the battery voltage.
     * 
     * @return the battery voltage
     */
    String getBatteryVoltage();

    /**
     * Makes the VCI Status Icon visible or invisible.
     * 
     * @param visible the visible
     */
    void isVisibleVciIcon(Boolean visible);

    void showBatterySOC();

    /**
     * Passed to updateBatteryStatus together with the percentage. The trailing comma after
     * AVAILABLE is legal Java and adds no constant.
     */
    public enum BatteryStatus {
        UNKNOWN,
        PAUSED,
        AVAILABLE,
    }
}

package com.melbevan.fdt.hmi.core.commands;

/**
 * Provides an interface for controlling VCMII update.
 */
public interface VcmiiUpdateOperation {

    /**
     * Starts VCMII update.
     * @param serialNumber of the VCMII that should be flashed
     */
    void startUpdate(String serialNumber);
    
}

package com.melbevan.fdt.hmi.selftest.commands;

/**
 * The concrete implementation of this interface is provided by
 * Service Gateway library. It contains code to open permanent
 * DTC VH link.
 */

public interface ShowPermanentDTCVHCommandReceiver {

    /**
     * Implemented to open DTC VH link.
     */
    void showPermanentDTCVH();
}

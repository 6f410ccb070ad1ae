package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

/**
 * ResultDataUpdateCommandReceiver interface.
 *
 */
public interface ResultDataUpdateCommandReceiver {

    /**
     * This method gets the Value from Result Collection to display.
     */
    public void updateResultValue();
}

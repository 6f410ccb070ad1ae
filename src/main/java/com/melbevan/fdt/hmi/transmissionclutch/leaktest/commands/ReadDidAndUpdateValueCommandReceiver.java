package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

/**
 * ReadDidAndUpdateValueCommandReceiver interface.
 *
 */
public interface ReadDidAndUpdateValueCommandReceiver {

    /**
     * This method gets the ECUCommands to read the DIDs and set the returned values
     * of each DID read back as appropriate non transient variables.
     */
    public void readDidAndUpdateValues();
}

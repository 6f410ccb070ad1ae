package com.melbevan.fdt.hmi.fuelsystemtest.commands;

/**
 * Receiver for the command that starts the KOER HMI buffer.
 */
public interface FTKoerCommandReceiver {
    /**
     * Starts the KOER HMI data buffer.
     */
	void startKOERHMIBuffer();
}

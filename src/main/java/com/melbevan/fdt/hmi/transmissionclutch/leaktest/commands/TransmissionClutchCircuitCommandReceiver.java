package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

/**
 * Receiver for TransmissionClutchCircuitCommand, which ignores the boolean that hookUpData
 * returns.
 */
public interface TransmissionClutchCircuitCommandReceiver {
    /**
     * This is called to hookup the data signals and set requirement for View model
     * @return boolean specifying whether the value is received or not.
     */
    boolean hookUpData();
}

package com.melbevan.fdt.hmi.complextools.hv.battery.shunt.programming.commands;

/**
 * The SensorCodeCommandReceiver implements the Receiver class of the Command
 * pattern.
 * 
 */
public interface SensorCodeCommandReceiver {

    /**
     * Executes a SensorCodeCommand.
     * 
     * @param shuntCurrentSensorCode
     *            The value to set the sensor code to, serialized as a string.
     */
    public void execute(String shuntCurrentSensorCode);
}

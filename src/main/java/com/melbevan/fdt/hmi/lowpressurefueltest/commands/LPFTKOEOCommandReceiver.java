package com.melbevan.fdt.hmi.lowpressurefueltest.commands;

/**
 * KOEO Test Receiver interface helps to enable pump on/off and start gross leak
 * pressure event
 * 
 */
public interface LPFTKOEOCommandReceiver {

    /**
     * Signals that the pump is switched on.
     * 
     */
    public void pumpOn();

    /**
     * Signals that the pump is switched off.
     * 
     */
    public void pumpOff();

    /**
     * Signals the start of the 10 seconds gross leak pressure measurement.
     * 
     */
    public void start10secGrossLeakPressure();

    /**
     * Signals the start of the 60 seconds gross leak pressure measurement.
     * 
     */
    public void start60secGrossLeakPressure();

    /**
     * Signals that the measurement is complete.
     * 
     */
    public void measurementComplete();

    /**
     * Signals a pump on failure.
     * 
     */
    public void failurePumpOn();

    /**
     * Signals a 60 seconds gross leak failure.
     * 
     */
    public void failure60secGrossLeak();

}

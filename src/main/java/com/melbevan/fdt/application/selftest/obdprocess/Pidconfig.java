package com.melbevan.fdt.application.selftest.obdprocess;

/**
 * Bound from one pidconfig entry of the JSON resource.
 */
public class Pidconfig {
    /**
     * Holds a decimal bit index as text. Integer.parseInt reads it, so non-numeric text throws
     * NumberFormatException.
     */
    private String bits;
    private String signal;
    private String variable;

    /**
     * @return The bits
     */
    public String getBits() {
        return bits;
    }

    /**
     * 
     * @param bits
     *     The bits
     */
    public void setBits(String bits) {
        this.bits = bits;
    }


    /**
     * @return The signal
     */
    public String getSignal() {
        return signal;
    }

    /**
     * 
     * @param signal
     *     The signal
     */
    public void setSignal(String signal) {
        this.signal = signal;
    }

    /**
     * @return The variable
     */
    public String getVariable() {
        return variable;
    }

    /**
     * 
     * @param variable
     *     The variable
     */
    public void setVariable(String variable) {
        this.variable = variable;
    }

}

/*
 * Holds one set of signal readings (rpm, pressure, timestamp, crank status, ect, volume and
 * voltage) as text, one field each, with a getter and setter for every field.
 */
package com.melbevan.fdt.application.highpressurefueltest.comms;

public class SignalValues {
    /**
     * Values stay as the strings they were set with; nothing here parses or checks them.
     */
    private String rpm;
    private String pressure;
    private String timeStamp;
    private String crankStatus;
    private String ect;
    private String volume;
    private String voltage;


    /**
     * Every field starts as null, so each getter returns null until its setter has been called.
     */
    public SignalValues() {
        rpm = null;
        pressure = null;
        timeStamp = null;
        crankStatus = null;
        ect = null;
        volume = null;
        voltage = null;
    }


    public String getRpm() {
        return rpm;
    }


    public void setRpm(String rpm) {
        this.rpm = rpm;
    }


    public String getPressure() {
        return pressure;
    }


    public void setPressure(String pressure) {
        this.pressure = pressure;
    }


    public String getTimeStamp() {
        return timeStamp;
    }


    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }


    public String getCrankStatus() {
        return crankStatus;
    }


    public void setCrankStatus(String crankStatus) {
        this.crankStatus = crankStatus;
    }


    public String getEct() {
        return ect;
    }


    public void setEct(String ect) {
        this.ect = ect;
    }


    public String getVolume() {
        return volume;
    }


    public void setVolume(String volume) {
        this.volume = volume;
    }


    public String getVoltage() {
        return voltage;
    }


    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

}

/*
 * Carries one Mode 6 result as two raw byte arrays for the monitor and test IDs and three strings
 * for the value, minimum and maximum. No parsing or range check is done here, so the limits are
 * kept as text exactly as set.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;

/**
 * One Mode 6 test result in the session feedback: monitor and test ID bytes, value and limits as
 * text with their units.
 */
public class Mode6CANDataType implements JAXBSerialisable {

    private static final long serialVersionUID = 1L;

    /**
     * The array is stored and returned by reference, not copied, so changing it after setMonitorID
     * or getMonitorID changes this object too; testID works the same way.
     */
    private byte[] monitorID;
    private byte[] testID;
    private String paramValue;
    private String paramMin;
    private String paramMax;

    public byte[] getMonitorID() {
        return monitorID;
    }

    public void setMonitorID(byte[] monitorID) {
        this.monitorID = monitorID;
    }

    public byte[] getTestID() {
        return testID;
    }

    public void setTestID(byte[] testID) {
        this.testID = testID;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public String getParamMin() {
        return paramMin;
    }

    public void setParamMin(String paramMin) {
        this.paramMin = paramMin;
    }

    public String getParamMax() {
        return paramMax;
    }

    public void setParamMax(String paramMax) {
        this.paramMax = paramMax;
    }
}

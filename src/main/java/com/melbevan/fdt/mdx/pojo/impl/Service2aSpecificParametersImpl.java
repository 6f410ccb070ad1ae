/*
 * Gathers the settings held under Service2aSpecificParameters: a list of TransmissionModeSupported
 * entries, three long counts, a double rate, a text field, an id and a list of sessions. Each
 * field has a plain getter and a setter that calls the inherited checkImmutable() before writing,
 * so the check always comes before the change. Primitive fields start at 0 or 0.0 and reference
 * fields at null. No setter checks its argument or another field, so fields can be set in any
 * order.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Service2aSpecificParameters;
import com.melbevan.etis.runtime.mdx.Session;
import com.melbevan.etis.runtime.mdx.TransmissionModeSupported;

import java.util.List;

/**
 * Implementation of the interface
 */
public class Service2aSpecificParametersImpl extends AbstractMdxObject implements Service2aSpecificParameters {
    
    private static final long serialVersionUID = -3297112385896243467L;

    /**
     * The setter stores the caller's list itself, so adding a mode to that list later is visible
     * through getTransmissionModeSupported without another setter call.
     */
    private List<TransmissionModeSupported> transmissionModeSupported;
    /**
     * Like maxActivePeriodicIds and numUudtPerScheduleCall, this is a primitive long that reads 0
     * before its setter runs and takes any value, negatives included.
     */
    private long maxElementsInRequest;
    private long maxActivePeriodicIds;
    /**
     * A double, so it can also hold fractions, NaN or infinity; for example,
     * setCallRateOfScheduler(0.5) stores 0.5 exactly, while 0.1 is stored as the nearest binary
     * value.
     */
    private double callRateOfScheduler;
    private long numUudtPerScheduleCall;
    /**
     * Plain text with no format checked here, and null until set.
     */
    private String unavailableFunctionality;
    private String id;
    private List<Session> sessionRefs;
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service2aSpecificParameters#getTransmissionModeSupported()
     */
    public List<TransmissionModeSupported> getTransmissionModeSupported() {
        return transmissionModeSupported;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service2aSpecificParameters#setTransmissionModeSupported(java.util.List)
     */
    public void setTransmissionModeSupported(List<TransmissionModeSupported> transmissionModeSupported) {
        checkImmutable();
        this.transmissionModeSupported = transmissionModeSupported;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service2aSpecificParameters#getMaxElementsInRequest()
     */
    public long getMaxElementsInRequest() {
        return maxElementsInRequest;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service2aSpecificParameters#setMaxElementsInRequest(long)
     */
    public void setMaxElementsInRequest(long maxElementsInRequest) {
        checkImmutable();
        this.maxElementsInRequest = maxElementsInRequest;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.Service2aSpecificParameters#getMaxActivePeriodicIds()
     */
    public long getMaxActivePeriodicIds() {
        return maxActivePeriodicIds;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service2aSpecificParameters#setMaxActivePeriodicIds(long)
     */
    public void setMaxActivePeriodicIds(long maxActivePeriodicIds) {
        checkImmutable();
        this.maxActivePeriodicIds = maxActivePeriodicIds;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service2aSpecificParameters#getCallRateOfScheduler()
     */
    public double getCallRateOfScheduler() {
        return callRateOfScheduler;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service2aSpecificParameters#setCallRateOfScheduler(double)
     */
    public void setCallRateOfScheduler(double callRateOfScheduler) {
        checkImmutable();
        // Stored without rounding or a range check, so the getter returns exactly the double
        // passed in.
        this.callRateOfScheduler = callRateOfScheduler;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service2aSpecificParameters#getNumUudtPerScheduleCall()
     */
    public long getNumUudtPerScheduleCall() {
        return numUudtPerScheduleCall;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service2aSpecificParameters#setNumUudtPerScheduleCall(long)
     */
    public void setNumUudtPerScheduleCall(long numUudtPerScheduleCall) {
        checkImmutable();
        // Overwrites the previous count outright, and nothing here adds to it or compares it with
        // maxElementsInRequest or maxActivePeriodicIds.
        this.numUudtPerScheduleCall = numUudtPerScheduleCall;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service2aSpecificParameters#getUnavailableFunctionality()
     */
    public String getUnavailableFunctionality() {
        return unavailableFunctionality;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service2aSpecificParameters#setUnavailableFunctionality(java.lang.String)
     */
    public void setUnavailableFunctionality(String unavailableFunctionality) {
        checkImmutable();
        this.unavailableFunctionality = unavailableFunctionality;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service2aSpecificParameters#getId()
     */
    public String getId() {
        return id;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service2aSpecificParameters#setId(java.lang.String)
     */
    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service2aSpecificParameters#getSessionRefs()
     */
    public List<Session> getSessionRefs() {
        return sessionRefs;
    }
    
    /**
     * @see com.melbevan.etis.runtime.mdx.Service2aSpecificParameters#setSessionRefs(java.util.List)
     */
    public void setSessionRefs(List<Session> sessionRefs) {
        checkImmutable();
        // As with the other list setters, the reference is kept, not copied, so the caller and
        // this object share one list.
        this.sessionRefs = sessionRefs;
    }
}

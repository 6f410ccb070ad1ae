/*
 * Holds the transmission modes supported, limits on elements per request and on active periodic
 * ids, the scheduler call rate, the NumUudt per schedule call, a text of unavailable
 * functionality, an id and Session references.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Service2aSpecificParameters, as read from an ECU's MDX description.
 */
public interface Service2aSpecificParameters extends MdxObject {

    List<TransmissionModeSupported> getTransmissionModeSupported();

    void setTransmissionModeSupported(List<TransmissionModeSupported> transmissionModeSupported);

    long getMaxElementsInRequest();

    void setMaxElementsInRequest(long maxElementsInRequest);

    long getMaxActivePeriodicIds();

    void setMaxActivePeriodicIds(long maxActivePeriodicIds);

    /**
     * Only this value is a double. Every other numeric value here is a long, so this is the only
     * one that can hold a fraction such as 2.5.
     */
    double getCallRateOfScheduler();

    void setCallRateOfScheduler(double callRateOfScheduler);

    long getNumUudtPerScheduleCall();

    void setNumUudtPerScheduleCall(long numUudtPerScheduleCall);

    String getUnavailableFunctionality();

    void setUnavailableFunctionality(String unavailableFunctionality);

    String getId();

    void setId(String id);

    /**
     * Like every service-specific type, this one keeps its own Session list apart from the owning
     * Service's list.
     */
    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}

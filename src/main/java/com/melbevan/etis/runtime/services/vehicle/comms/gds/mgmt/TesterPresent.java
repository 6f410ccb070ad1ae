/*
 * Declares TesterPresent sent repeatedly from start until stop.
 */
package com.melbevan.etis.runtime.services.vehicle.comms.gds.mgmt;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;

/**
 * GDS TesterPresent (0x3E), sent periodically between start and stop.
 */
public interface TesterPresent extends ActiveService {

    /**
     * Controls whether the ECU is asked to withhold positive answers.
     */
    void setPositiveResponseMessageSuppressed(boolean suppressed);

    /**
     * Period between TesterPresent messages.
     */
    void start(Time period) throws FordEtisRuntimeException;

    void stop() throws FordEtisRuntimeException;
}

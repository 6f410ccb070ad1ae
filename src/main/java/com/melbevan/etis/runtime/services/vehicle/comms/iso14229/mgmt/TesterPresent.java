package com.melbevan.etis.runtime.services.vehicle.comms.iso14229.mgmt;

import com.melbevan.etis.runtime.services.vehicle.comms.core.ActiveService;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;

/**
 * ISO 14229 TesterPresent (0x3E), sent periodically to keep the ECU in its session.
 */
public interface TesterPresent extends ActiveService {

    void start(Time period);

    void stop();
}

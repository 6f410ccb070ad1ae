package com.melbevan.etis.runtime.services.vehicle.comms.core.transaction;

/**
 * One response of an ECU to a diagnostic request.
 */
public interface Response {
}

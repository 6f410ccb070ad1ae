package com.melbevan.etis.runtime.services.vehicle.comms.servicelet.odx;

/**
 * The ODX servicelet of the vehicle comms: the services an ODX description of a module defines.
 */
public class Odx {
}

package com.melbevan.etis.runtime.services.vehicle.comms.core.transaction;

import java.util.HashMap;

/**
 * Named values, such as the timing parameters a channel overrides, by their property names.
 */
public class DataMap extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}

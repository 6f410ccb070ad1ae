package com.melbevan.etis.vehicle.beans.evis;

/**
 * How a module answered a network test request.
 */
public enum ResponseType {
    POSITIVE,
    NEGATIVE,
    NO_RESPONSE
}

package com.melbevan.service.vehicle.flash;

/**
 * A module assembly a flash action concerns.
 */
public interface Assembly {
}

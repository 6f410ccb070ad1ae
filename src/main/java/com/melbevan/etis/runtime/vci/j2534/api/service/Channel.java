package com.melbevan.etis.runtime.vci.j2534.api.service;

/**
 * A J2534 communication channel to the vehicle. Its name is also the logger category under which
 * the vehicle communication lines are logged.
 */
public interface Channel {
}

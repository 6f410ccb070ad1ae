/*
 * Receives the startService call made when the matching command executes.
 */
package com.melbevan.fdt.hmi.host.commands;

public interface NonAppReleaseFocusCommandReceiver {

	void startService();
}

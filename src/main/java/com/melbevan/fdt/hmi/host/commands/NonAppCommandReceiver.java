/*
 * Receives the stop call made when the matching command executes.
 */
package com.melbevan.fdt.hmi.host.commands;

public interface NonAppCommandReceiver {

	void stopServiceReq();
}

/*
 * Implemented by the component that handles the stop request this command sends.
 */
package com.melbevan.fdt.hmi.host.commands;

public interface LPFTHostCommandReceiver {

	void stopServiceReq();
}

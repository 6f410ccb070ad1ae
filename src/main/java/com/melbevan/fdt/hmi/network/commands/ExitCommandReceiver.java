/*
 * Receiver that an ExitCommand calls on execute to leave the network screen.
 */
package com.melbevan.fdt.hmi.network.commands;

public interface ExitCommandReceiver {
	
	public void exitNetwork();

}

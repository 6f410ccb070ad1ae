/*
 * Receiver that a CancelCommand calls on execute to cancel the network test.
 */
package com.melbevan.fdt.hmi.network.commands;

public interface CancelCommandReceiver {

	public void cancelNetworkTest();

}

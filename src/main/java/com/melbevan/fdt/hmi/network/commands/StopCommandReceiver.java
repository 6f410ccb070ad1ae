/*
 * Receiver that a StopCommand calls on execute to stop the network test.
 */
package com.melbevan.fdt.hmi.network.commands;

public interface StopCommandReceiver {

        public void stopNetwork();

}

/*
 * Receiver that a RetestCommand calls on execute to run the network test again.
 */
package com.melbevan.fdt.hmi.network.commands;

public interface RetestCommandReceiver {

        public void retest();

}

/*
 * Supplies description text for a node address and parameter when the matching command executes.
 */
package com.melbevan.fdt.hmi.host.commands;

public interface DtcDescriptionMMLCommandReceiver {

	String dtcDescriptions(String nodeAddress, String parameter);
}

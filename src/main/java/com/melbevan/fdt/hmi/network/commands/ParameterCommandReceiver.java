/*
 * Receiver that a ParameterCommand calls on execute with its stored string and integer.
 */
package com.melbevan.fdt.hmi.network.commands;

public interface ParameterCommandReceiver {
	
	public void parameter(String stringParam, Integer integerParam);

}

package com.melbevan.fdt.hmi.complextools.vct.shudder;

/**
 * Receiver of the start engine command.
 */

public interface VCTShudderEngineCommandReceiver {
	/**
	 * Start the engine
	 */
	void startEngine();
}

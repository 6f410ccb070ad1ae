package com.melbevan.fdt.application.cfr;

/**
 *
 * Strategy for running the CFR application.
 *
 */
public interface ICFRExecStrategy {
	
	/**
	 * Runs the CFR application.
	 */
	void runCfrApp();
		
}

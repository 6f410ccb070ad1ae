/*
 * Runs a CFR upload through one interchangeable strategy.
 */
package com.melbevan.fdt.application.cfr.upload;

public interface ICFRUploadExecStrategy {

	public void runCfrUploadApp(CFR cfr);
	
}

/*
 * Runs the CFR's in-person upload, picked when remote diagnostics is inactive.
 */
package com.melbevan.fdt.application.cfr.upload;

public class InPersonCfrUploadExecUploadStrategy implements
		ICFRUploadExecStrategy {
	public void runCfrUploadApp(CFR cfr)
	{
		cfr.runFordCfrUpload();
	}
}

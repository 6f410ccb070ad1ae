/*
 * Runs the CFR's remote upload, picked when remote diagnostics is active.
 */
package com.melbevan.fdt.application.cfr.upload;

public class RemoteDiagCfrUploadExecStrategy implements
		ICFRUploadExecStrategy {
	public void runCfrUploadApp(CFR cfr)
	{
		cfr.runRemoteCfrUpload();
	}
}

/*
 * Chooses how the CFR upload runs: getStrategy asks RemoteDiagManager whether remote diagnostics
 * is active, stores the matching strategy and returns that answer, while getCFRExecuteStrategy
 * returns null until getStrategy or the setter has run.
 */
package com.melbevan.fdt.application.cfr.upload;

import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;

public class DetermineCFRUploadStrategy {

	private ICFRUploadExecStrategy cfrExecuteStrategy;
	
	public boolean getStrategy()
	{
		boolean isRemoteDiag = false;
		if (RemoteDiagManager.isRemoteDiag()) {
			setCfrExecuteStrategy(new RemoteDiagCfrUploadExecStrategy());
			isRemoteDiag = true;
		} else {
			setCfrExecuteStrategy(new InPersonCfrUploadExecUploadStrategy());
		}
		
		return isRemoteDiag;
	}
	
	public void setCfrExecuteStrategy(ICFRUploadExecStrategy cfrExecuteStrategy) {
		this.cfrExecuteStrategy = cfrExecuteStrategy;
	}

	public ICFRUploadExecStrategy getCFRExecuteStrategy() {
		return this.cfrExecuteStrategy;
	}
}

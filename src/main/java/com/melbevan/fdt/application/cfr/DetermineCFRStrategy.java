/*
 * Picks how CFR runs: getStrategy checks RemoteDiagManager, stores a new RemoteDiagCfrExecStrategy
 * or InPersonCfrExecStrategy, and returns true only for remote diagnosis.
 */
package com.melbevan.fdt.application.cfr;

import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * DetermineCFRStrategy is for App switching.
 *
 */
public class DetermineCFRStrategy extends AbstractCFRExecStrategy {
	
	private static final Logger LOG = LoggerFactory.getLogger(DetermineCFRStrategy.class);
	
	/**
	 * Null until getStrategy or the setter is called; each getStrategy call replaces it with a
	 * fresh strategy, which builds its own CFR.
	 */
	private ICFRExecStrategy cfrExecuteStrategy;
	
	public boolean getStrategy() {
		boolean isRemoteDiag = false;
		if (RemoteDiagManager.isRemoteDiag() ) {
			setCfrExecuteStrategy(new RemoteDiagCfrExecStrategy());
			isRemoteDiag = true;
		} else  {
			setCfrExecuteStrategy(new InPersonCfrExecStrategy());
		}
		return isRemoteDiag;
	}

	public void setCfrExecuteStrategy(ICFRExecStrategy cfrExecuteStrategy) {
		this.cfrExecuteStrategy = cfrExecuteStrategy;
	}

	public ICFRExecStrategy getCFRExecuteStrategy() {
		return cfrExecuteStrategy;
	}


}

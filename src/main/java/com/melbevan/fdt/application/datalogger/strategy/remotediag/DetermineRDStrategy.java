package com.melbevan.fdt.application.datalogger.strategy.remotediag;

import com.melbevan.fdt.application.datalogger.InPersonDLExecStrategy;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This java file is for DataLogger execution strategy based on IN-Person or Remote Diag
 *
 */


public class DetermineRDStrategy extends AbstractDataLoggerExecStrategy {
	/**
	 * Declared but not used in the lines shown.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(DetermineRDStrategy.class);
	/**
	 * Stays null until getStrategy or the setter has been called.
	 */
	private IDataLoggerExecStrategy dataLoggerExecuteStrategy;
	
	/**
	 * To select the run strategy, RD or IP
	 */
	public void getStrategy() {
		// The mode is read each time this is called, so calling it again replaces any strategy set
		// earlier.
		if (RemoteDiagManager.isRemoteDiag()) {
			this.setDataLoggerExecuteStrategy(new RemoteDiagDLExecStrategy());
		} else {
			this.setDataLoggerExecuteStrategy(new InPersonDLExecStrategy());
		
		}
	}

	/**
	 * @param dataLoggerExecuteStrategy - passing DataLoggerExecuteStrategy
	 */
	public void setDataLoggerExecuteStrategy(IDataLoggerExecStrategy dataLoggerExecuteStrategy) {
		this.dataLoggerExecuteStrategy = dataLoggerExecuteStrategy;
	}

	/**
	 * return DataLoggerExecuteStrategy
	 */
	public IDataLoggerExecStrategy getDataLoggerExecuteStrategy() {
		// Returns null if neither getStrategy nor the setter has run yet.
		return dataLoggerExecuteStrategy;
	}
	
}

package com.melbevan.fdt.application.datalogger.strategy.remotediag;

import com.melbevan.fdt.application.datalogger.DataLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This java file is for DataLogger execution strategy based on IN-Person or Remote Diag
 *
 */


public class RemoteDiagDLExecStrategy extends AbstractDataLoggerExecStrategy implements IDataLoggerExecStrategy {
	private static final Logger LOG = LoggerFactory.getLogger(RemoteDiagDLExecStrategy.class);
	
	/**
	 * Remote Diag runDataLoggerApp
	 */
	@Override
	public void runDataLoggerApp(DataLogger dl) {
		// Remote diag delegates entirely to runRDDL; this strategy keeps no state between calls.
		dl.runRDDL();
	}

	
	}

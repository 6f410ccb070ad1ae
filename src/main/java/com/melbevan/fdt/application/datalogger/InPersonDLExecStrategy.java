/*
 * Picks the in-person run path for the data logger: running this strategy calls runFordDL on the
 * DataLogger it is given.
 */
package com.melbevan.fdt.application.datalogger;

import com.melbevan.fdt.application.datalogger.strategy.remotediag.AbstractDataLoggerExecStrategy;
import com.melbevan.fdt.application.datalogger.strategy.remotediag.IDataLoggerExecStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Execute Strategy for DataLogger Application for Ford usecase.
 */
public class InPersonDLExecStrategy extends AbstractDataLoggerExecStrategy implements IDataLoggerExecStrategy {


	private static final Logger LOG = LoggerFactory.getLogger(InPersonDLExecStrategy.class);


	@Override
	public void runDataLoggerApp(DataLogger dl) {
		dl.runFordDL();
		
	}
}

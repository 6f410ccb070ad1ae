package com.melbevan.fdt.application.datalogger.strategy.remotediag;

import com.melbevan.fdt.application.datalogger.DataLogger;

/**
 * This java file is for DataLogger execution strategy based on IN-Person or Remote Diag
 *
 */


public interface IDataLoggerExecStrategy {
		/**
		 * Each implementation decides which run method of the DataLogger is invoked.
		 */
		void runDataLoggerApp(DataLogger dataLogger);
}

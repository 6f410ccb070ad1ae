package com.melbevan.fdt.application.datalogger.strategy.remotediag;

/**
 * This java file is for DataLogger execution strategy based on IN-Person or Remote Diag
 *
 */


public class AbstractDataLoggerExecStrategy{

	}

package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class PrintSelfTestScreenFunctionImpl.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class PrintSelfTestScreenFunctionImpl {

	/** The logger. */
	private final static Logger LOG = LoggerFactory.getLogger(PrintSelfTestScreenFunctionImpl.class);

	private SelfTestHmiApplication selfTestHmiApplication;

	/**
	 * Instantiates a new Print self test screen function implementation.
	 *
	 * @param selfTestHmiApplication
	 *            the self test application
	 */
	public PrintSelfTestScreenFunctionImpl(SelfTestHmiApplication selfTestHmiApplication) {
		this.selfTestHmiApplication = selfTestHmiApplication;
	}

	/**
	 * This function prints the current self test screen.
	 *
	 * @param arguments
	 *            arguments
	 * @return the object
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public Object function(Object[] arguments) {
		LOG.debug("PrintSelfTestScreenFunctionImpl Getting test results.");
		// Delegates printing to the host header. The arguments are ignored and returned unchanged.
		this.selfTestHmiApplication.getHmiApplicationManager().getHmiApplicationHostHeader().printSWTScreen(false);
		return arguments;
	}
}

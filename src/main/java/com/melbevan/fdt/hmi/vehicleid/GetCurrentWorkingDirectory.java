package com.melbevan.fdt.hmi.vehicleid;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class GetCurrentWorkingDirectory - This will be used to get the working
 * directory path
 * 
 *
 */
public class GetCurrentWorkingDirectory extends BrowserFunction {

	/** LOG is a handle to the logging framework. */
	private static final Logger LOG = LoggerFactory.getLogger(GetCurrentWorkingDirectory.class);
	/** JS_FUNCTION_NAME is the name of this function inside java script. */
	private static final String JS_FUNCTION_NAME = "__fdtGetCurrentWorkingDirectory";

	/**
	 * Instantiates a new get current working directory function.
	 *
	 * @param browser the browser
	 */
	public GetCurrentWorkingDirectory(final Browser browser) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
	 */
	@Override
	public Object function(final Object[] arguments) {
		// user.dir is the directory the JVM was started from, which is not necessarily the install
		// directory. The value is returned unchanged.
		return System.getProperty("user.dir");
	}

}

package com.melbevan.fdt.services.vcmii;

/**
 * A class which implements ApiLogger can send output from the API to its users via the log method.
 * 
 *
 */
public interface ApiLogger {
	/**
	 * Log output String s to the user.
	 * 
	 * @param s The string to output
	 */
	public void log(final String s);
}

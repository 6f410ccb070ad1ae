/*
 * Checked exception with only the full four-argument Throwable constructor, so callers choose
 * suppression and stack-trace writability.
 */
package com.melbevan.fdt.application.batthealth.templates;

public class ExceptionResults extends Exception {
	private static final long serialVersionUID = 1L;

	public ExceptionResults(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}

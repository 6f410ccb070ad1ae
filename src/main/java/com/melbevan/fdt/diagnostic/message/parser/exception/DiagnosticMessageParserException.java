/*
 * Checked exception for failures while parsing diagnostic messages, such as a read-DTC response
 * type that convert cannot handle.
 */
package com.melbevan.fdt.diagnostic.message.parser.exception;

public class DiagnosticMessageParserException extends Exception {

	private static final long serialVersionUID = 6193609850883552061L;

	public DiagnosticMessageParserException(String message) {
		super(message);
	}

	public DiagnosticMessageParserException(String message, Throwable cause) {
		super(message, cause);
	}
}

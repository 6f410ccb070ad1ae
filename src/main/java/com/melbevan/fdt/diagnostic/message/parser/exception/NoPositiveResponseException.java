/*
 * Raised when a response matches no positive-response pattern; extending
 * DiagnosticMessageParserException lets callers catch both with one handler.
 */
package com.melbevan.fdt.diagnostic.message.parser.exception;

public class NoPositiveResponseException extends DiagnosticMessageParserException {

	private static final long serialVersionUID = -4192647758386959225L;

	public NoPositiveResponseException(String message) {
		super(message);
	}

	public NoPositiveResponseException(String message, Throwable cause) {
		super(message, cause);
	}
}

package com.melbevan.fdt.hmi.tools.ksm;

/**
 * An exception specifically for errors encountered during data logging.
 */
public class DataLoggerException extends RuntimeException {

	/** Serial version ID */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new DataLoggerException with a message
	 * 
	 * @param message an error message
	 */
	public DataLoggerException(String message) {
		// Unchecked, so callers are not forced to catch or declare it.
		super(message);
	}

	/**
	 * Creates a new DataLoggerException with a root cause
	 * 
	 * @param cause the root cause of the exception
	 */
	public DataLoggerException(Throwable cause) {
		// With no message given, the cause's toString becomes the message.
		super(cause);
	}

	/**
	 * Creates a new DataLoggerException with a message and root cause
	 * 
	 * @param message an error message
	 * @param cause the root cause of the exception
	 */
	public DataLoggerException(String message, Throwable cause) {
		super(message, cause);
	}

}

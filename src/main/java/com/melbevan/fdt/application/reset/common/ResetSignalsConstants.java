package com.melbevan.fdt.application.reset.common;

/**
 * This class is used to hold various constants used accross Reset Application.
 * 
 */
public class ResetSignalsConstants {

	/**
	 * ECT option for Reset Options.
	 */
	public static final int ECT_DID = 0xF405;

	/**
	 * ECT string literal
	 */
	public static final String ECT = "ECT";

	public static final int PCM_NODE_ADDRESS = 0x7E0;

	/**
	 * These are negative sentinels: -2 marks a negative response and -1 marks no response.
	 */
	public static final int NEGATIVERESPONSE = -2;
	public static final int NORESPONSE = -1;
}

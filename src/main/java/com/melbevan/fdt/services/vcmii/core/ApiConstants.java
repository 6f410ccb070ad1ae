package com.melbevan.fdt.services.vcmii.core;

public class ApiConstants {
	/**
	 * All 32 bits set, held in a long so the value stays positive (4294967295) rather than -1.
	 */
	public static final long HANDLE_UNDEF = 0xffffffffL;

	// small, medium, and large buffer constants
	public static final int SMALL_BUFFER_SIZE = 256;
	public static final int MED_BUFFER_SIZE = 1024;
	public static final int LARG_BUFFER_SIZE = 4096;
}

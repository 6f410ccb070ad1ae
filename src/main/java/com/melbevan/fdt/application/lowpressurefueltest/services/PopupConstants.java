package com.melbevan.fdt.application.lowpressurefueltest.services;

/**
 * The Interface PopupConstants
 */
public interface PopupConstants {

	/** The Constant PUMP_ON_FAILURE. */
	static final String PUMP_ON_FAILURE = "FST_POPUP_FUEL_PUMP_ON_FAILURE";

	/** The Constant PUMP_OFF_FAILURE. */
	static final String PUMP_OFF_FAILURE = "FST_POPUP_FUEL_PUMP_OFF_FAILURE";

	/** The Constant TEN_SEC_GROSS_LEAK. */
	static final String TEN_SEC_GROSS_LEAK = "FST_POPUP_10_SEC_GROSS_LEAK";

	/** The Constant SIXTY_SEC_LEAKDOWN_FAILURE. */
	static final String SIXTY_SEC_LEAKDOWN_FAILURE = "FST_POPUP_60_SEC_LEAKDOWN_FAILURE";

	/** The Constant RETEST_POPUP. */
	static final String RETEST_POPUP = "FST_POPUP_RETEST";
}

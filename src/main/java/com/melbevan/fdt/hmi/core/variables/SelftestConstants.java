/*
 * Holds the string keys, labels and status texts used by the self-test screens, plus one byte
 * status mask and one numeric node address. As interface fields, each is implicitly public, static
 * and final. Several strings begin or end with an underscore so they can be joined with other
 * names into composite keys.
 */
package com.melbevan.fdt.hmi.core.variables;

public interface SelftestConstants {
	// Key State
	String SELF_TEST = "SELF_TEST_";
	String KEY_STATE = "_KEY_STATE";
	String KEY_ON = "KEY_ON";
	String ON = "ON";
	String ENGINE_RUNNING = "ENGINE_RUNNING";
	String ENGINE_RUNNING_ABOVE400 = "ENGINE_RUNNING_400";
	String KEY_OFF = "KEY_OFF";
	String OFF = "OFF";

	// Self test types
	String CM_DTCS = "CONT";
	String HISTORICAL = "HISTORICAL";
	String SNAPSHOT_TEST = "Snapshot";
	String MODE0X10 = "Snapshot-First Event";
	String MODE0X11 = "Snapshot-Last Event";
	/**
	 * Same text as CM_DTCS, so a string comparison cannot tell the two apart.
	 */
	String CMDTC_ASYNC = "CONT";
	String KOEO = "KOEO";
	String KOER = "KOER";
	String READY = "READY";
	/**
	 * Written with a lowercase x, so a case-sensitive prefix test against
	 * OD_ROUTINE_STARTS_WITH_0X ("0X") does not match it.
	 */
	String ON_DEMAND = "0x0202";
	String ON_DEMAND_KOER = "0x0282";
	String ON_DEMAND_TEST = "ON_DEMAND";
	String MODE_2 = "MODE2";
	String MODE_7 = "MODE7";
	String MODE_A = "MODEA";
	String MODE07_FREEZEFRAME = "Freeze Frame Data";
	String SELF_TEST_MODULE_ORDERS_ITS_DTCS = "SELF_TEST_MODULE_ORDERS_ITS_DTCS";
	/**
	 * Same text as SELF_TEST_MODULE_ORDERS_ITS_DTCS, so the two keys are interchangeable.
	 */
	String CLEAR_DTC_MODULESTAB_POPUP = "SELF_TEST_MODULE_ORDERS_ITS_DTCS";
	/**
	 * All eight bits are set. Read as a signed Java byte this is -1, so mask it with 0xFF wherever
	 * the unsigned value 255 is needed.
	 */
	byte ALLCMDTC1802STATUSMASKBYTE = (byte) 0xff;

	String CMDTCS_TEST = "CMDTCs";

	String SNAPSHOT_ENABLED = "SNAPSHOT_ENABLED";

	// Popup messages
	String SELF_TEST_POPUP_NEED = "SELF_TEST_POPUP_NEED_";
	/**
	 * Also a prefix of SELF_TEST_POPUP_NEED, so a startsWith check on this value matches both
	 * kinds of key.
	 */
	String SELF_TEST_POPUP_CLEAR = "SELF_TEST_POPUP_";
	String CLEAR_DTC_1ST_POPUP = "ON_1ST_CLEAR_DTCS";
	String CLEAR_DTC_2ND_POPUP = "ON_2ND_CLEAR_DTCS";
	String NOT_RUN = "Not run";
	String CLEAR_DTC_MODULES_TAB = "CLEAR_DTCS_MODULES_TAB";

	// Test descriptions
	String MODE2_TEST_DESC = "Mode 2";
	String HISTORICAL_TEST_DESC = "Historical";
	String CONTINUOUS_TEST_DESC = "Continuous";
	String ONDEMAND_TEST_DESC = "On Demand";
	String GGDS_14229 = "GGDS-14229";
	String GDS_CAN = "GDS-CAN";
	String GGDS = "GGDS";
	String GDS = "GDS";
	String VW_GGDS = "VW_GGDS";
	String VW_GGDS_2 = "VW_GGDS_2";
	String JMC_GGDS = "JMC_GGDS";
	String JMC_GGDS_2 = "JMC_GGDS_2";
	String JMC_GGDS_3 = "JMC_GGDS_3";
	String JMC_GGDS_4 = "JMC_GGDS_4";
	String FORMAT_04 = "FORMAT_04";

	// On Demand Types
	String OD_ROUTINE_STARTS_WITH_0X = "0X";

	String SELFTEST_APPLICATION_TAG = "SelfTestPopUp";
	String SELFTEST_APPLICATION_CLEAR_DTC_TAG = "SelfTestPopUp-ClearDTCs";

	String SELFTEST_APPLICATION_VIEW = "SelfTestApplicationView {}";

	String ABORTED = "Aborted";
	String FAILED = "Failed";
	String COMPLETED = "Completed";
	String RUNNING = "Running";
	String TEST_NOT_STARTED = "Test not started";

	String NO_RESPONSE = "NoResponse";
	String NEG_RESPONSE = "Negative Response";
	String DATA_ISSUE = "Data issue";
	String INVALID = "Invalid";

	String FAIL_CONDITIONS_NOT_CORRECT = "Fail - Conditions Not Correct";

	/**
	 * 0x07DF is 2015 in decimal and fits in an 11-bit CAN identifier.
	 */
	int FUNCTIONAL_NODE_ADDR = 0x07DF;

	String INST_SCREEN = "_INST_SCREEN";

	String OTA_NEGATIVE_RESPONSE = "OTA_NEGATIVE_RESPONSE";

	String OBD_ON_UDS_DTC_FORMAT = "04";

	// Self test key on not ready notification
	String ON_NOT_READY = "ON_NOT_READY";
	String ON_NOT_READY_1ST_POPUP = "KEY_ON_NOT_READY_1ST";
	String ON_NOT_READY_2ND_POPUP = "KEY_ON_NOT_READY_2ND";
	/**
	 * Starts with the SELF_TEST prefix, so a startsWith check on SELF_TEST also matches this key.
	 */
	String SELF_TEST_NEED = "SELF_TEST_NEED_";
}

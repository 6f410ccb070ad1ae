/*
 * Holds string keys, mostly named as system properties, that are shared across the comms package.
 */
package com.melbevan.fdt.comms.impl;

/**
 * Stores constants used throughout the comms services.
 */
public final class Consts {
	public static final String SYSPROP_FAKE_CONNECTION = "fake.connection";

	public static final String SYSPROP_SIGNAL_LIST_LOG = "Signal.list.log";
	public static final String SYSPROP_FILTER_SIGNAL_LIST = "display.only.preselected";
	public static final String LOG_DATA = "log.data";

	/**
	 * The private constructor blocks instantiation, so only the static keys are used.
	 */
	private Consts() {}
}

package com.melbevan.fdt.hmi.fuelsystemtest.commands;

/**
 * Receiver for KOEO stage notifications. Each method marks one step, from pump on through the
 * gross leak holds to completion or a failure.
 */
public interface FTKOEOCommandReceiver {
	/**
	 * Fuel system test prompts the fuel pump motor to run at high pressure to
	 * purge all fuel from the system
	 */
	void pumpOn();

	/**
	 * Fuel pump test pauses on completion of purge.
	 */
	void pumpOff();

	/**
	 * System holds pressure to let pressure settle to 'steady state'.
	 */
	void start10secGrossLeakPressure();

	/**
	 * System holds pressure to detect pipe leaks or system valves (Evap and leak
	 * monitor pipe check valves) for leaks that would equilize system pressure to
	 * atmospheric levels.
	 */
	void start60secGrossLeakPressure();

	/**
	 * Finished monitoring pressure drop looking for leaks.
	 */
	void measurementComplete();

	/**
	 * Fuel pump test is complete and system pressure looks off.
	 */
	void failurePumpOn();
	
	/**
	 * Finished monitoring pressure drop. The system pressure is off.
	 */
	void failure60secGrossLeak();
}

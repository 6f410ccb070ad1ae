package com.melbevan.fdt.application.lowpressurefueltest.select;

/**
 * Contains the signal definition
 *
 */
public class SignalDefinition {

	/** FLP - Fuel (Low Pressure) */
	final static int FLP = 0x0548;

	/** FRP - Fuel (High Pressure) */
	final static int FRP = 0xF423;

	/** The Vehicle EngineSpeed */
	final static int RPM = 0xF40C;

	/** The Host Device Ignition Switch Position */
	final static int IGN_SW = 0xA45F;

	/** The Vehicle Power Supply Voltage */
	final static int VPWR = 0xF442;

	/** The Expected value for the IGN_SW */
	final static int IGN_SW_PASS = 0x01;

	/**
	 * PVI Expected result value for VPWR
	 */
	final static double VPWR_PASS = 11.5;

	/**
	 * Accepted RPM value for ENGINE_RUNNING
	 */
	final static double RPM_PASS = 0.0;

	/** FP- Fuel Pressure */
	final static int FP = 0x0307;

	/**
	 * returns the value of fp signal
	 *
	 * @return the fp
	 */
	public static int getFp() {
		// These getters expose the package-private signal constants outside this package. The pass
		// thresholds IGN_SW_PASS, VPWR_PASS and RPM_PASS have no getters, so only code in this
		// package reads them.
		return FP;
	}

	/**
	 * returns the value of flp signal
	 *
	 * @return the flp
	 */
	public static int getFlp() {
		return FLP;
	}

	/**
	 * returns the value of frp signal
	 *
	 * @return the frp
	 */
	public static int getFrp() {
		return FRP;
	}

	/**
	 * returns the value of rpm signal
	 *
	 * @return the rpm
	 */
	public static int getRpm() {
		return RPM;
	}

	/**
	 * returns the value of ignition signal
	 *
	 * @return the ignition switch
	 */
	public static int getIgnSw() {
		return IGN_SW;
	}

	/**
	 * returns the value of vpwr signal
	 *
	 * @return the vpwr
	 */
	public static int getVpwr() {
		return VPWR;
	}

}

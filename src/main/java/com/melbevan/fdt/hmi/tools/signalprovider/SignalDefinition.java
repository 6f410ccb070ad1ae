/*
 * Holds integer identifiers that SignalProviderImpl pairs with names and bit ranges to request
 * module signals, plus three numeric pass values that have no getters. Each getter simply returns
 * its constant.
 */
package com.melbevan.fdt.hmi.tools.signalprovider;

public class SignalDefinition {
	
	public static final int FLP           = 0x0548;
	public static final int FRP_GAUGE     = 0xf40a;
	public static final int FRP           = 0xf423;
	public static final int RPM           = 0xf40c;
	/**
	 * FRP_PRESS and FRP_TIME share one identifier; SignalProviderImpl tells them apart only by bit
	 * range, 0–15 for pressure and 16–31 for time.
	 */
	public static final int FRP_PRESS     = 0x048e;
	public static final int FRP_TIME      = 0x048e;
	public static final int IGN_SW        = 0xa45f;
	public static final double VPWR_PASS  =  11.5;
	public static final int VPWR          = 0xf442;
	public static final int IGN_SW_PASS   =  1;
	public static final double RPM_PASS   =  0;
	public static final int FP            = 0x0307;
	public static final int INJ4_F        = 0x0309;
	
	public static int getFp() {
		return FP;
	}
	
	public static int getFlp() {
		return FLP;
	}
	
	public static int getFrp() {
		return FRP;
	}
	
	public static int getRpm() {
		return RPM;
	}
	
	public static int getFrpPress() {
		return FRP_PRESS;
	}
	
	public static int getFrpTime() {
		return FRP_TIME;
	}
	
	public static int getIgnSw() {
		return IGN_SW;
	}
	
	public static int getVpwr() {
		return VPWR;
	}
	
	public static int getInj4F() {
		return INJ4_F;
	}
	public static int getFrpGauge() {
		return FRP_GAUGE;
	}

}

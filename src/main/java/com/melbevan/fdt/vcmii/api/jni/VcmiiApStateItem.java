/*
 * Holds one access point state snapshot, written by setData and read through getters.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.ApStateItem;

public class VcmiiApStateItem implements ApStateItem {
	public void setData( long ws, long m, long ap, long nb, long lqr, int nl, int sigl ) {
		// The five long fields keep only their low 32 bits, so -1 becomes 4294967295, while the
		// noise and signal levels stay signed ints.
		wifiState      = ws & 0xFFFFFFFFL;
		mode           = m & 0xFFFFFFFFL;
		apState        = ap & 0xFFFFFFFFL;
		numBars        = nb & 0xFFFFFFFFL;
		linkQualityRaw = lqr & 0xFFFFFFFFL;
		noiseLevel 	   = nl;
		signalLevel    = sigl;
	}

	/**
	 * All fields read zero until setData runs.
	 */
	private long wifiState = 0;
	private long mode = 0; 
	private long apState = 0;
	private long numBars = 0;
	private long linkQualityRaw = 0;
	private int noiseLevel = 0;
	private int signalLevel = 0;

	public long getWifiState() { return wifiState; }
	public long getMode() { return mode; }
	public long getApState() { return apState; }
	public long getNumBars() { return numBars; }
	public long getLinkQualityRaw() { return linkQualityRaw; }
	public int getNoiseLevel() { return noiseLevel; }
	public int getSignalLevel() { return signalLevel; }
}

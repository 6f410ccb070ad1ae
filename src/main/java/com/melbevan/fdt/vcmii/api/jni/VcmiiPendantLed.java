/*
 * Holds LED valid, control and blink frequency values, which setData stores exactly as given with
 * no 32-bit mask.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.PendantLed;

public class VcmiiPendantLed implements PendantLed {
	@Override
	public void setData( long valid, long ctrl, long freq) {
		this.valid = valid;
		this.ctrl  = ctrl;
		this.freq  = freq;
	}

	@Override
	public long getLedValid() { 
		return valid;
	}

	@Override
	public long getLedCtrl() { 
		return ctrl;
	}

	@Override
	public long getLedBlinkFreq() { 
		return freq;
	}

	/**
	 * All three fields read zero until setData runs.
	 */
	private long valid  = 0;
	private long ctrl   = 0;
	private long freq   = 0;
}

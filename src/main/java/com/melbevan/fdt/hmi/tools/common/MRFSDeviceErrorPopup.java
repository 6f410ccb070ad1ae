/*
 * Adapts a CheckFailures instance to the DeviceErrorPopup callback: showPopup returns the state of
 * one named failure check and ignores the busy flag.
 */
package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.fdt.hmi.tools.failurecheck.CheckFailures;
import com.melbevan.fdt.services.deviceselection.vcmm.DeviceErrorPopup;

public class MRFSDeviceErrorPopup implements DeviceErrorPopup {
	private CheckFailures checkFailures;
	
	public MRFSDeviceErrorPopup(CheckFailures checkFailures) {
		this.checkFailures = checkFailures;
	}

	@Override
	public boolean showPopup(boolean isBusy) {
		return checkFailures.getFaliureState("FST_POPUP_VCMM_SUPPORTED_ONLY");
   
	}
	
}

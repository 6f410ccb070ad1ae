package com.melbevan.fdt.hmi.complextools.reset;

import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abort power latch popup implementation that closes the power latch popup
 */
public class PowerLatchAbortPopupFunctionImpl {
	private static final transient Logger LOG = LoggerFactory.getLogger(PowerLatchAbortPopupFunctionImpl.class);
	private static final String JS_FUNCTION_NAME = "__fdtAbortPowerLatch";
	private final ResetHmiApplication resetHmiApplication;
	private Argument argument;

	/**
	 * PowerLatchAbortPopupFunctionImpl constructor
	 * @param resetHmiApplication resetHmiApplication reference object
	 */
	public PowerLatchAbortPopupFunctionImpl(ResetHmiApplication resetHmiApplication) {
		// Only the application is kept; the view is looked up on every call, so a change of view
		// takes effect at once.
		this.resetHmiApplication = resetHmiApplication;
	}

	/**
	 * Aborts the power latch popup if the reset application view is shown
	 * @param argument arguments passed from javascript
	 * @return the given arguments
	 */
	public Object function(Object[] argument) {
		HmiApplicationView hmiApplicationView = resetHmiApplication.getHmiApplicationView();
		// The popup is only aborted while the reset view is the current view; otherwise the call
		// does nothing.
		if (hmiApplicationView instanceof ResetApplicationView) {
			LOG.info("Calling closeResultScreen");	
			((ResetApplicationView) hmiApplicationView).abortPowerLatchPopup();
			
		}
		// The arguments go back to the script unchanged in both cases.
		return argument;
	}
}

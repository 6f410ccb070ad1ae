/*
 * Exposes a global JavaScript function for the test selection. It marks the test function as in
 * use, then branches on the selected value. "line_pressure" calls hookUpData(true). Any other
 * value first releases the tool-selection latch if one is set, then calls hookUpData(false).
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.browserfunctions;

import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractApplicationView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @category Browser Functions
 */

public class SetTestSelectionOption extends BrowserFunction {
	private static final Logger LOG = LoggerFactory.getLogger(SetTestSelectionOption.class);

	private static final String JS_FUNCTION_NAME = "__fdtTestSelectionUpdate";
	private ITransmissionClutchLeakTestAbstractApplicationView hmiApplication;

	/**
	 * Constructor
	 * 
	 * @param browser
	 * @param hmiApplication
	 */
	public SetTestSelectionOption(final Browser browser, final ITransmissionClutchLeakTestAbstractApplicationView hmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		this.hmiApplication = hmiApplication;
	}

	@Override
	public Object function(final Object[] arguments) {
		LOG.info("Attempting to set test selection option");
		hmiApplication.setTestFunction(true);
		// Only the exact string "line_pressure" takes this branch; a null first argument throws
		// NullPointerException here.
		if (arguments[0].equals("line_pressure")) {
			hmiApplication.hookUpData(true);
		} else {
			// The latch is counted down only when one has been set; for a latch created with count
			// 1, this single call reaches zero and releases any thread awaiting it, and further
			// calls do nothing.
			if (hmiApplication.getToolSelectionLatch() != null)
				hmiApplication.getToolSelectionLatch().countDown();
			hmiApplication.hookUpData(false);
		}
		return null;
	}
}

package com.melbevan.fdt.hmi.transmissionclutch.common.browserfunctions;

import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractApplicationView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @category Browser Functions
 */

public class SetTestTypeOption extends BrowserFunction {
	private static final Logger LOG = LoggerFactory.getLogger(SetTestTypeOption.class);

	/**
	 * Exposes a global JavaScript function that, given a non-null test type string, stores it on
	 * the view, calls hookUpData(false), and then runs processSignals in that order. It returns
	 * null to the page.
	 */
	private static final String JS_FUNCTION_NAME = "__fdtTestValueUpdate";
	private ITransmissionClutchLeakTestAbstractApplicationView hmiApplication;

	/**
	 * Constructor
	 * 
	 * @param browser
	 * @param hmiApplication
	 */
	public SetTestTypeOption(final Browser browser, final ITransmissionClutchLeakTestAbstractApplicationView hmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		this.hmiApplication = hmiApplication;
	}

	@Override
	public Object function(final Object[] arguments) {
		// A null first argument skips all three calls and just returns null; an empty argument
		// list still throws on this read.
		if (arguments[0] != null) {
			LOG.info("Attempting to set test type option");
			final String option = (String) arguments[0];
			hmiApplication.setTestTypeOption(option);
			// The option is stored first, so both hookUpData and processSignals run with the new
			// test type.
			hmiApplication.hookUpData(false);		
			hmiApplication.processSignals();

		}
		return null;
	}
}

/*
 * A browser function the page calls to open the scripting testing dialog on the view the data
 * logger application currently holds. It looks up the view on each call, tests for the RD view
 * type first and then the standard one, and always returns an empty string.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TriggerScriptingTesting extends BrowserFunction {
	private static final String JS_FUNCTION_NAME = "__fdtTriggerScriptingTesting";
	private static final transient Logger LOG = LoggerFactory
			.getLogger(TriggerScriptingTesting.class);
	private DataLoggerHmiApplication dataloggerHmiApplication;
	private List<String> selectedModuleAcronyms = new ArrayList<>();

	/**
	 * Constructor for TriggerScriptingTesting.
	 * 
	 * @param browser
	 *            reference of the SWT browser
	 * @param dataloggerHmiApplication
	 *            reference of the HmiApplication
	 */
	public TriggerScriptingTesting(final Browser browser,
			final DataLoggerHmiApplication dataloggerHmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		this.dataloggerHmiApplication = dataloggerHmiApplication;
	}

 @Override
	public Object function(Object[] arguments) {
	 

		// Fetched on each call, so the view current at the time of the call is used.
		HmiApplicationView hmiApplicationView = dataloggerHmiApplication.getHmiApplicationView();

		// If the view is neither type, no dialog opens and the call still returns normally.
		if(hmiApplicationView instanceof DataLoggerRdApplicationView) {			
			((DataLoggerRdApplicationView) hmiApplicationView).triggerScriptingTestingDialog();
		}else if (hmiApplicationView instanceof DataLoggerApplicationView){		
			((DataLoggerApplicationView) hmiApplicationView).triggerScriptingTestingDialog();
		}

		// The arguments are never read, and the page always gets an empty string back.
		return "";

	}

}

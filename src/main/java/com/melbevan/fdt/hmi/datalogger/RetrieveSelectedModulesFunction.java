/*
 * Registers a JavaScript function on the browser under a fixed name. When the page calls it, a
 * background HmiThread asks the current view to retrieve the saved modules, if the view is one of
 * the two datalogger view types. The call returns an empty string at once.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Javascript function that asks the active datalogger view to retrieve the
 * saved module list.
 */
public class RetrieveSelectedModulesFunction extends BrowserFunction {

	private static final String JS_FUNCTION_NAME = "__fdtShowRetrievePopup";
	private static final transient Logger LOG = LoggerFactory.getLogger(RetrieveSelectedModulesFunction.class);
	private DataLoggerHmiApplication dataloggerHmiApplication;
	private List<String> selectedModuleAcronyms = new ArrayList<>();

	public RetrieveSelectedModulesFunction(Browser browser, DataLoggerHmiApplication dataloggerHmiApplication) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		this.dataloggerHmiApplication = dataloggerHmiApplication;
	}

	@Override
	public Object function(Object[] arguments) {
		// Arguments are ignored. Running on a separate thread lets the browser callback return
		// without waiting for the retrieval.
		new HmiThread(new Runnable() {

			@Override
			public void run() {
				HmiApplicationView hmiApplicationView = dataloggerHmiApplication.getHmiApplicationView();
				// For any other view type nothing is retrieved, yet the message below is still
				// logged.
				if (hmiApplicationView instanceof DataLoggerApplicationView) {
					((DataLoggerApplicationView) hmiApplicationView).retrieveModules();
				} else if (hmiApplicationView instanceof DataLoggerRdApplicationView) {
					((DataLoggerRdApplicationView) hmiApplicationView).retrieveModules();
				}
				LOG.info("Getting Datalogger saved module list.");
			}
		}, "RETRIEVE_SELETED_MODULES_FUNCTION").start();
		return "";
	}
}

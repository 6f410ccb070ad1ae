/*
 * Supplies the functions that the data logger info page can call from an SWT Browser.
 * createFunctions builds a selected-signals function and an information function and keeps both in
 * a list, and disposeFunctions later disposes and empties that list. The signal list given to the
 * constructor is passed to the selected-signals function when it is built, and setSelectedSignals
 * passes later lists to it.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataLoggerInfoBrowserFunctions implements CustomBrowserFunctions {

	private final static transient Logger LOG = LoggerFactory.getLogger(DataLoggerInfoBrowserFunctions.class);
	private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
	private DataLoggerHmiApplication dataloggerHmiApplication;
	private List<SelectedSignalData> selectedSignals;
	private GetSelectedSignalsFunction getSelectedSignalsFunction;

	public DataLoggerInfoBrowserFunctions(List<SelectedSignalData> signals) {
		selectedSignals = signals;
	}

	public void setSelectedSignals(List<SelectedSignalData> signals) {
		selectedSignals = signals;
		// getSelectedSignalsFunction is only assigned in createFunctions, so this must be called
		// after createFunctions.
		getSelectedSignalsFunction.setSelectedSignals(signals);
	}

	@Override
	public ArrayList<BrowserFunction> getBrowserFunctions() {
		return browserFunctions;
	}

	@Override
	public boolean createFunctions(Browser browser) {
		boolean success = true;

		// Register with the browser for the below functions.
		getSelectedSignalsFunction = new GetSelectedSignalsFunction(browser, selectedSignals);
		// With &=, success stays false once any add returns false.
		success &= browserFunctions.add(getSelectedSignalsFunction);
		success &= browserFunctions.add(new GetInformationFunction(browser, dataloggerHmiApplication));

		if (!success) {
			LOG.error("Failed to register functions!");
		}

		return success;
	}

	@Override
	public void disposeFunctions() {
		// Release the browser functions.
		for (BrowserFunction browserFunction : browserFunctions) {
			browserFunction.dispose();
		}

		// Clearing after disposal stops getBrowserFunctions from returning disposed functions and
		// lets createFunctions start again from an empty list.
		browserFunctions.clear();
	}

}

/*
 * Owns the browser functions that one web tab of the clutch test view exposes to its page.
 * createFunctions builds three functions bound to a browser and the shared view,
 * getBrowserFunctions exposes the list, and disposeFunctions tears them down. Every function gets
 * the same view reference, so all of them act on the view that created this object.
 */
package com.melbevan.fdt.hmi.allclutch.anomaly.detection.test;

import com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.browserfunctions.CloseAllClutchAnomalyDetectTestApplication;
import com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.browserfunctions.ShowGearSymptomSelection;
import com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.browserfunctions.ShowTestResultScreen;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AllClutchAnomalyDetectTest Browser Functions.
 *
 */
public class AllClutchAnomalyDetectTestBrowserFunction implements CustomBrowserFunctions {
	private static final Logger LOG = LoggerFactory.getLogger(AllClutchAnomalyDetectTestBrowserFunction.class);
	/**
	 * Filled by createFunctions and emptied by disposeFunctions; calling createFunctions twice
	 * without disposing in between adds a second set of three.
	 */
	private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
	private AllClutchAnomalyDetectionTestApplicationView allClutchAnomalyDetectTestApplicationView;

	/**
	 * Constructor for this class
	 *
	 * @param allClutchAnomalyDetectionTestApplicationView
	 */
	public AllClutchAnomalyDetectTestBrowserFunction(AllClutchAnomalyDetectionTestApplicationView allClutchAnomalyDetectionTestApplicationView) {
		this.allClutchAnomalyDetectTestApplicationView = allClutchAnomalyDetectionTestApplicationView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ArrayList<BrowserFunction> getBrowserFunctions() {
		return browserFunctions;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean createFunctions(Browser browser) {
		// Each add result is ANDed in, so one false return makes the whole result false;
		// ArrayList.add returns true, so the result is true unless a constructor throws.
		boolean success = true;
		success &= browserFunctions.add(new ShowTestResultScreen(browser, allClutchAnomalyDetectTestApplicationView));
		success &= browserFunctions.add(new ShowGearSymptomSelection(browser, allClutchAnomalyDetectTestApplicationView));
		success &= browserFunctions.add(new CloseAllClutchAnomalyDetectTestApplication(browser, allClutchAnomalyDetectTestApplicationView));
		return success;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void disposeFunctions() {
		for (BrowserFunction browserFunction : browserFunctions) {
			browserFunction.dispose();
		}
		browserFunctions.clear();
		// The view reference is dropped after the functions are disposed; functions created by
		// this object afterwards would receive a null view.
		allClutchAnomalyDetectTestApplicationView = null;
	}
}

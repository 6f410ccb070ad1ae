package com.melbevan.fdt.hmi.dieselhpft;

import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds and owns the JavaScript functions of the HPFT Diesel page. createFunctions fills the list
 * and disposeFunctions empties it.
 */
public class HpftDieselBrowserFunctions implements CustomBrowserFunctions {
	/**
	 * Class Logger
	 */
	private static final transient Logger LOG = LoggerFactory
			.getLogger(HpftDieselBrowserFunctions.class);

	/**
	 * List of the functions to be registered
	 */
	private ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();

	/**
	 * Instance of the HPFT Diesel HMI web application
	 */
	private HpftDieselHmiWebApplication hpftDieselHmiApplication;

	/**
	 * Instance of the HPFT Diesel HMI web application view
	 */
	private HpftDieselApplicationView hpftDieselApplicationView;

	/**
	 * @param hpftDieselHmiWebApplication
	 *            Instance of the HPFT Diesel HMI web application
	 * @param hpftDieselApplicationView
	 *            Instance of the HPFT Diesel HMI web application view
	 */
	public HpftDieselBrowserFunctions(
			HpftDieselHmiWebApplication hpftDieselHmiWebApplication,
			HpftDieselApplicationView hpftDieselApplicationView) {
		hpftDieselHmiApplication = hpftDieselHmiWebApplication;
		this.hpftDieselApplicationView = hpftDieselApplicationView;
	}

	@Override
	public ArrayList<BrowserFunction> getBrowserFunctions() {
		return browserFunctions;
	}

	/**
	 * Each constructor registers its function in the given browser. If one throws, the exception
	 * leaves this method, and the functions created before it stay in the list.
	 */
	public boolean createFunctions(Browser browser) {
		boolean success = true;

		success &= browserFunctions
				.add(new ExitHPFTDieselFunction(browser, hpftDieselHmiApplication));

		success &= browserFunctions.add(new RetestHpftDieselFunction(browser,
				hpftDieselHmiApplication));
		success &= browserFunctions.add(new PreconditionDataBufferFunction(browser, hpftDieselHmiApplication));
		success &= browserFunctions.add(new TempDataBufferFunction(browser, hpftDieselHmiApplication, hpftDieselApplicationView));
		success &= browserFunctions.add(new RrDataBufferFunction(browser, hpftDieselHmiApplication, hpftDieselApplicationView));

		if (!success) {
			LOG.error("Failed to register functions!");
		}

		return success;
	}

	/**
	 * Disposing unregisters each function from its browser. Clearing afterwards lets
	 * createFunctions run again without keeping disposed entries.
	 */
	public void disposeFunctions() {
		for (BrowserFunction browserFunction : browserFunctions) {
			browserFunction.dispose();
		}

		browserFunctions.clear();
	}

}

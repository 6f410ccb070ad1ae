/*
 * Registers the checksum test callback on an SWT browser and delegates every call to
 * HVHealthUpdateChecksumFunctionImpl, which is built around the application.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth;

import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.impl.HVHealthUpdateChecksumFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HVHealthUpdateChecksumFunction extends BrowserFunction {
	
	/**
	 * Page scripts invoke the checksum test by this exact name.
	 */
	private static final String JS_FUNCTION_NAME = "__fdtHVChecksumTest";

	private static final transient Logger LOG = LoggerFactory.getLogger(HVHealthUpdateChecksumFunction.class);
	
	private HVHealthUpdateChecksumFunctionImpl updateChecksumFunctionImpl;

	/**
	 * Constructor
	 * @param browser
	 */
	public HVHealthUpdateChecksumFunction(Browser browser, HighVoltageBattHealthProgrammingHmiApplication highVoltageBattHealthProgrammingHmiApplication ) {

		super(browser, JS_FUNCTION_NAME);
		// The implementation is created once per registration and reused for every call from the
		// page.
		updateChecksumFunctionImpl = new HVHealthUpdateChecksumFunctionImpl(highVoltageBattHealthProgrammingHmiApplication);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object function(Object[] arguments) {		
		// Arguments pass through untouched, and the implementation's return value becomes the
		// script's result.
		return updateChecksumFunctionImpl.function(arguments);
	}
}

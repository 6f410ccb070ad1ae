/*
 * Exposes to page scripts a JavaScript function that reports whether the FDRS_YME_FEATURE_FLAG
 * system property is enabled.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class GetYmeFeatureFlagFunction extends BrowserFunction {

	private static final SystemPropertyType FDRS_YME_FEATURE_FLAG = SystemPropertyType.FDRS_YME_FEATURE_FLAG;
	private static final Logger LOG = LoggerFactory.getLogger(GetYmeFeatureFlagFunction.class);
	private static final String JS_FUNCTION_NAME = "__getYmeFeatureFlag";

	public GetYmeFeatureFlagFunction(Browser browser) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	@Override
	public Object function(Object[] arguments) {
		// Arguments are ignored; the result is Boolean true only for the value "true" in any case,
		// and false for a missing property or any other value.
		return "true".equalsIgnoreCase(SystemProperties.getProperty(FDRS_YME_FEATURE_FLAG));
	}

}

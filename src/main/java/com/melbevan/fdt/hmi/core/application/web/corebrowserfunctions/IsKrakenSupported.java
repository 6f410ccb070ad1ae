package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.vehicle.VehicleData;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This method shall give whether the kraken for current vehicle is supported or not
 */
public class IsKrakenSupported extends BrowserFunction {

    /** Local Logger instance. */
    private static final Logger LOG = LoggerFactory.getLogger(IsKrakenSupported.class);

    /** The JavaScript function name. */
    private static final String JS_FUNCTION_NAME = "__fdtCoreIsKrakenSupported";

    public IsKrakenSupported(final Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

    }

    @Override
    public Object function(final Object[] arguments) {

        // Answers synchronously. With no current vehicle the page gets false rather than null.
        VehicleData vehicle = GetCurrentVehicle.getCurrentVehicle();
		return (vehicle == null) ? false : vehicle.isKrakenSupported();

    }
}

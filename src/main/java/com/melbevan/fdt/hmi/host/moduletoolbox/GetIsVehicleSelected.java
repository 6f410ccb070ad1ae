package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Returns whether a vehicle is currently selected.
 */
public class GetIsVehicleSelected extends BrowserFunction {

    /** Function name. */
    private static final String JS_FUNCTION_NAME = "__fdtGetIsVehicleSelected";

    /**
     * @param browser the current browser instance
     */
    public GetIsVehicleSelected(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        // True only while a current vehicle exists. Arguments are ignored.
        return GetCurrentVehicle.getCurrentVehicle() != null;
    }
}

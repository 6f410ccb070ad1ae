/*
 * Answers a JavaScript call from an SWT browser page with whether the lightweight network test
 * applies, combining a system property flag with the current vehicle's manufacturer.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class IsLightweightNetworkTestEnabled extends BrowserFunction {
    /**
     * Registered with the browser by the constructor, so page scripts invoke the function under
     * this name.
     */
    private static final String JS_FUNCTION_NAME =  "__fdtIsLightweightNetworkTestEnabled";

    public IsLightweightNetworkTestEnabled(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        // parseBoolean gives false for a missing or non-"true" value, so the test stays off unless
        // the property reads true.
        boolean isLightWeightNetworkTestEnabled = Boolean.parseBoolean(SystemProperties
                .getProperty(SystemPropertyType.NETWORKTEST_LIGHTWEIGHT));

        boolean isSupportedVehicle = false;

        VehicleData vehicleDataInfo = CommandHelper.getCommandInvoker()
                .invoke(new GetVehicleData());

        // Only FORD and LINCOLN count as supported; any other manufacturer leaves the flag false.
        if(vehicleDataInfo.getVehicleManufacturer() == VehicleManufacturer.FORD || vehicleDataInfo.getVehicleManufacturer() == VehicleManufacturer.LINCOLN) {
            isSupportedVehicle = true;
        }

        // only return true if the system property has been activated
        return Boolean.valueOf(isSupportedVehicle && isLightWeightNetworkTestEnabled);
    }
}

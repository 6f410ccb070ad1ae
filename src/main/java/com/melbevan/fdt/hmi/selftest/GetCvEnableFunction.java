/*
 * Gives the page a JavaScript function that returns a Boolean telling it whether the CV feature is
 * enabled. The result is true only when three things hold: the logged-in user's dealer market is
 * US (case-insensitive), the enable.cv.data system property parses as true, and there is either no
 * current vehicle or one made by neither of the two excluded manufacturers.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetUser;
import com.melbevan.otx.services.vehicle.VehicleData;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class GetCvEnableFunction extends
        BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtGetCvEnable";

    private static final Logger LOG = LoggerFactory.getLogger(GetCvEnableFunction.class);

    public GetCvEnableFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {

        ViewUserData userData = CommandUtil.invokeCommand(new GetUser());
        CountryCode countryCode = userData.getDealerMarket();

        // default to disabled
        boolean isEnabled = false;
        // determine whether to enable CV or not based configurable property setting, default to false
        VehicleData vehData = GetCurrentVehicle.getCurrentVehicle();

        // The property is read only for the US market, and any other market leaves the result
        // false. A missing property counts as false, and so does any value other than "true",
        // ignoring case.
        if (countryCode.toString().equalsIgnoreCase("US")) {
            isEnabled = Boolean.parseBoolean(System.getProperty("enable.cv.data", "false"));
        }

        // This check runs last, so it overrides the property: a US market with enable.cv.data=true
        // still yields false for these manufacturers. With no current vehicle the check is
        // skipped.
        if (vehData != null && (vehData.getVehicleManufacturer() == VehicleManufacturer.VW
                || vehData.getVehicleManufacturer() == VehicleManufacturer.JMC)) {
            LOG.debug("Vehicle manufacturer = " + vehData.getVehicleManufacturer() + " Setting cv to disabled.");
            isEnabled = false;
        }
        return isEnabled;
    }
}

/*
 * Exposes a JavaScript function that reports whether the fake-connection system property is set to
 * true; GetLastNetworktestRanTime checks the same flag.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class GetSimulationMode extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtGetSimulationMode";
    /**
     * @param browser
     */
    public GetSimulationMode(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }
    @Override
    public Object function(Object[] arguments){
        // parseBoolean treats a missing value, or any value other than "true" in any letter case,
        // as false.
        return Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION));
    }
}

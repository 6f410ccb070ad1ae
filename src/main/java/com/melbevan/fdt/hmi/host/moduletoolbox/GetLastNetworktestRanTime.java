/*
 * Exposes a JavaScript function that gives the last network test run time, except in
 * fake-connection mode, where it gives null.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.host.networktest.NetworkTest;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class GetLastNetworktestRanTime extends BrowserFunction {

    /** JS Function name. */
    private static final String JS_FUNCTION_NAME = "__fdtGetLastNetworkTestRan";


    /**
     * @param browser browser
     */
    public GetLastNetworktestRanTime(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        Object lastRanTime;
        // Check in properties for FAKE_CONNECTION value
        boolean isFakeConnection =
                Boolean.parseBoolean(SystemProperties.getProperty(
                        SystemPropertyType.FAKE_CONNECTION));
        // Boolean.parseBoolean is true only for the text "true" in any letter case, so a missing
        // or other property value keeps the real lookup. With the flag set, the page gets null
        // instead of a recorded time.
        if (isFakeConnection) {
            lastRanTime = null;
        } else {
            lastRanTime = NetworkTest.getLastNTRunTime();
        }
        return lastRanTime;
    }
}

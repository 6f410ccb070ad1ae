/*
 * Browser function that tells the page whether the network test has run. It returns true at once
 * when the FAKE_CONNECTION system property is true, and otherwise asks
 * NetworkTest.checkNetworkTestRan.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.host.networktest.NetworkTest;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * <b>GetDidNetworkTestRun</b> is a browser function that gets the network test run status
 */
public class GetDidNetworkTestRun extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtGetNetworkTestComplete";

    /** Use super constructor as default */
    public GetDidNetworkTestRun(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }



    @Override
    public Object function(Object[] args) {
        boolean returnValue;
        // Boolean.parseBoolean is true only for "true" in any case, so an unset (null) property or
        // a value such as "yes" falls through to the real network test check.
        if (Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
            returnValue = true;
        } else {
            returnValue = NetworkTest.checkNetworkTestRan();
        }
        return returnValue;
    }
}

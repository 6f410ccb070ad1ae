/*
 * Exposes a JavaScript-callable function to the embedded browser that returns the configured
 * self-test DTC display count as a string.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetSelfTestResultsDtcDisplayCount extends BrowserFunction {
   
    private static final Logger LOG = LoggerFactory.getLogger(GetSelfTestResultsDtcDisplayCount.class);
    
    private static final String JS_FUNCTION_NAME = "__fdtGetSelfTestResultsDtcDisplayCount";
    
    
    public GetSelfTestResultsDtcDisplayCount(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        String dtcCount = SystemProperties.getProperty(SystemPropertyType.DISPLAY_DTC_COUNT);
        // A stored "0" is answered with "100" instead; any other value is passed through
        // unchanged.
        if (dtcCount.equals("0")) {
            return "100"; 
        }
        return dtcCount;   
    }

}

package com.melbevan.fdt.hmi.host.moduletoolbox;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get info if OTX App Info Icon is enabled.
 */
public class GetOtxAppInfoEnabled extends BrowserFunction {

    /** JS Function Name. */
    private static final String JS_FUNCTION_NAME = "__fdtIsOtxAppInfoEnabled";

    /** Instance of logger for this class. */
    private static final Logger LOG = LoggerFactory.getLogger(GetOtxAppInfoEnabled.class);

    /**
     * Constructor.
     * @param browser - Browser instance.
     */
    public GetOtxAppInfoEnabled(Browser browser) {
        super (browser, JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {

        // Reads a JVM system property, unlike the SystemProperties lookups elsewhere. A missing
        // value, or anything other than "true" in any letter case, yields false.
        boolean enableOtxInfoIcon =
            Boolean.parseBoolean(System.getProperty("enable.otx.info.icon", Boolean.FALSE.toString()));

        LOG.debug("Enabling Otx App Info Icon \"{}\": ", enableOtxInfoIcon);

        return enableOtxInfoIcon;
    }
}

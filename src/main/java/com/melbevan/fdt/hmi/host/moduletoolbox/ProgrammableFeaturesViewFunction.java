package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Function that reports whether the Programmable features tab is enabled
 */
public class ProgrammableFeaturesViewFunction extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(ProgrammableFeaturesViewFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtViewProgrammableFeatureTab";

    public ProgrammableFeaturesViewFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    /**
     * Method to get the status of Programmable Features tab
     * @param arguments unused
     * @return Object as true to view the tab
     */
    @Override
    public Object function(Object[] arguments) {
        // parseBoolean is true only for "true" in any letter case. A missing property or any other
        // value gives false and hides the tab.
        String property = SystemProperties.getProperty(SystemPropertyType.ENABLE_PROGRAMMABLE_FEATURES_TAB);
        boolean isProgrammableFeatureToolEnabled = Boolean.parseBoolean(property);
        LOG.info("Is Programmable features enabled: {}", isProgrammableFeatureToolEnabled);
        // The Boolean reaches JavaScript as a plain boolean.
        return isProgrammableFeatureToolEnabled;

    }
}

/*
 * Reports one flag to the page, and to Java code through a static method; the flag is read from a
 * system property.
 */
package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsBrowserBehaviourSuppressedFunction extends BrowserFunction {

    /**
     * The logger.
     */
    private static final transient Logger LOG = LoggerFactory
            .getLogger(IsBrowserBehaviourSuppressedFunction.class);

    /**
     * JavaScript function name.
     */
    private static final String JS_FUNCTION_NAME = "__fdtCoreIsBrowserBehaviourSuppressed";

    /**
     * Read once when the class loads, so later changes to the property are not seen. An unset
     * property means true; any value other than "true" in some letter case means false.
     */
    private static boolean browserBehaviourSuppressed =
            Boolean.parseBoolean(System.getProperty("suppress.browser.behaviour", "true"));

    public IsBrowserBehaviourSuppressedFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(final Object[] arguments) {
        return isBrowserBehaviourSuppressed();
    }

    public static boolean isBrowserBehaviourSuppressed() {
        return browserBehaviourSuppressed;
    }
}

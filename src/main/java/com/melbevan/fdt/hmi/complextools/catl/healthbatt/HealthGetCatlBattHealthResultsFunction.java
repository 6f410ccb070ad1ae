/*
 * Exposes the __fdtGetCatlBattHealthResults JavaScript function in a browser page and hands each
 * call to an implementation object built with the battery health application, whose return value
 * goes back to the page.
 */
package com.melbevan.fdt.hmi.complextools.catl.healthbatt;

import com.melbevan.fdt.hmi.complextools.catl.healthbatt.impl.HealthGetCatlBattHealthResultsFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Description - The custom browser function that executes the implemented function that returns the data.
 */
public class HealthGetCatlBattHealthResultsFunction extends BrowserFunction {
    private HealthGetCatlBattHealthResultsFunctionImpl healthGetCatlBattHealthResultsFunctionImpl;
    private static final String JS_FUNCTION_NAME = "__fdtGetCatlBattHealthResults";


    /**
     * Creates the browser function on the given browser.
     */
    public HealthGetCatlBattHealthResultsFunction(Browser browser,
                                                  CatlBattHealthHmiApplication catlBattHealthHmiApplication) {
        // Installs the function under this exact name; page scripts must call it by that name.
        super(browser, JS_FUNCTION_NAME);
        healthGetCatlBattHealthResultsFunctionImpl = new HealthGetCatlBattHealthResultsFunctionImpl(
                catlBattHealthHmiApplication
        );

    }
    @Override
    public Object function(Object[] arguments) {
        // Arguments pass through unchanged, and the result must be a type SWT can convert back to
        // JavaScript.
        return healthGetCatlBattHealthResultsFunctionImpl.function(arguments);
    }

}

package com.melbevan.fdt.hmi.complextools.jv.bev.batthealth;

import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.impl.HealthGetJVBevBattHealthResultsFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * FDT BrowserFunction class to call the JS function to get result screen.
 */
public class HealthGetJVBevBattHealthResultsFunction extends BrowserFunction {

    /**
     * Instance of HealthGetJVBevBattHealthResultsFunctionImpl.
     */
    private HealthGetJVBevBattHealthResultsFunctionImpl healthGetJVBevBattHealthResultsFunction;
    /**
     * JS function name.
     */
    private static final String JS_FUNCTION_NAME = "__fdtGetJVBevBattHealthResults";

    /**
     * Registers the results function on the given browser.
     *
     * @param browser
     * @param jvBevBattHealthHmiApplication
     */
    public HealthGetJVBevBattHealthResultsFunction(Browser browser,
            JVBevBattHealthHmiApplication jvBevBattHealthHmiApplication) {
        // SWT installs a JavaScript function of this name in the browser. Script calls to it then
        // arrive in function().
        super(browser, JS_FUNCTION_NAME);
        healthGetJVBevBattHealthResultsFunction = new HealthGetJVBevBattHealthResultsFunctionImpl(
                jvBevBattHealthHmiApplication);
    }

    @Override
    public Object function(Object[] arguments) {
        // Whatever the impl returns goes back to the calling script as the JavaScript result.
        return healthGetJVBevBattHealthResultsFunction.function(arguments);
    }

}

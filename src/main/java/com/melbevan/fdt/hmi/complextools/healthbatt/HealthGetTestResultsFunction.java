/*
 * Exposes __fdtGetTestResults to page script. The constructor registers that name on the browser
 * and builds a HealthGetTestResultsFunctionImpl for the given application. Each script call passes
 * its argument array straight to the impl and returns the impl's result to the page.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt;

import com.melbevan.fdt.hmi.complextools.healthbatt.impl.HealthGetTestResultsFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class HealthGetTestResultsFunction extends BrowserFunction {

    private HealthGetTestResultsFunctionImpl getTestResultsFunctionImpl;
    private static final String JS_FUNCTION_NAME = "__fdtGetTestResults";

    public HealthGetTestResultsFunction(Browser browser, HealthHmiApplication healthHmiApplication) {
        
        super(browser, JS_FUNCTION_NAME);
        getTestResultsFunctionImpl = new HealthGetTestResultsFunctionImpl(healthHmiApplication);
    }
    
    @Override
    public Object function (Object[] arguments){
        return getTestResultsFunctionImpl.function(arguments);
    }
}

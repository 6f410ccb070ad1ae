/*
 * Exposes the script name __fdtChecksumTest, which differs from the class name, as a
 * BrowserFunction. The constructor registers it on the browser and builds a
 * HealthUpdateChecksumFunctionImpl for the application. Each script call forwards its argument
 * array to the impl and returns the impl's result to the page.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt;

import com.melbevan.fdt.hmi.complextools.healthbatt.impl.HealthUpdateChecksumFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthUpdateChecksumFunction extends BrowserFunction
{
    private static final String JS_FUNCTION_NAME = "__fdtChecksumTest";
    private static final transient Logger LOG = LoggerFactory.getLogger(HealthUpdateChecksumFunction.class);
    private HealthUpdateChecksumFunctionImpl updateChecksumFunctionImpl;
    
    public HealthUpdateChecksumFunction(Browser browser, HealthHmiApplication healthHmiApplication)
    {
        super(browser, JS_FUNCTION_NAME);
        updateChecksumFunctionImpl = new HealthUpdateChecksumFunctionImpl(healthHmiApplication);
        
    }
    
    @Override
    public Object function (Object[] arguments){
        return updateChecksumFunctionImpl.function(arguments);
                
    }
}

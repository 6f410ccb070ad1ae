/*
 * Exposes a JavaScript function that returns a Boolean flag to the page; the flag can be changed
 * at any time through setIsDataLogger, and the page sees the last value set when it calls.
 */
package com.melbevan.fdt.hmi.datalogger;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class GetIsDataLoggerTitleFunction extends BrowserFunction 
{
    private static final String JS_FUNCTION_NAME = "__fdtIsDataLoggerTitle";
    private boolean isDataLogger;

    public GetIsDataLoggerTitleFunction(Browser browser) 
    {
        super(browser, JS_FUNCTION_NAME);
        // The flag reads true until setIsDataLogger is called.
        isDataLogger = true;
    }

    /**
     * Update the status of isDataLogger to true or false
     * 
     * @param isDataLoggerApp
     */
    public void setIsDataLogger(boolean isDataLoggerApp) 
    {
        this.isDataLogger = isDataLoggerApp;
    }

    @Override
    public Object function(final Object[] arguments) 
    {
        return isDataLogger;
    }
}

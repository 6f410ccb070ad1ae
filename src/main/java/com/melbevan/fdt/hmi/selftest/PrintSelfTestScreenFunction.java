/*
 * Registers a JavaScript print function in an SWT Browser and forwards every call, with its
 * arguments unchanged, to a PrintSelfTestScreenFunctionImpl built from the self-test application.
 * Whatever the delegate returns goes straight back to the page script.
 */
package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.selftestImpl.PrintSelfTestScreenFunctionImpl;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This will create the print selftest screen functionality
 * 
 */
@SuppressFBWarnings( "SIC_INNER_SHOULD_BE_STATIC_ANON" )
public class PrintSelfTestScreenFunction extends BrowserFunction
{
    private static final String JS_FUNCTION_NAME = "__fdtPrintSelfTestScreen";
    private static final Logger LOG = LoggerFactory.getLogger(PrintSelfTestScreenFunction.class);
    /**
     * Created once in the constructor, so every call from this browser shares one delegate
     * instance.
     */
    private final PrintSelfTestScreenFunctionImpl printSelfTestScreenFunctionImpl;

    /**
     * Constructor
     * 
     * @param browser -
     * @param selfTestHmiApplication -
     */
    public PrintSelfTestScreenFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        printSelfTestScreenFunctionImpl = new PrintSelfTestScreenFunctionImpl(selfTestHmiApplication);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Override
    public Object function(Object[] arguments)
    {
        return printSelfTestScreenFunctionImpl.function(arguments);
    }
}

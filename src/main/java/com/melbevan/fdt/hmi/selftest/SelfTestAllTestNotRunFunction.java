/*
 * Registers a JavaScript function in an SWT Browser that reports to page script whether all self
 * tests have been completed. Each call and its arguments go to a SelfTestAllTestNotRunFunctionImpl
 * created in the constructor, and its result is returned unchanged.
 */
package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.selftestImpl.SelfTestAllTestNotRunFunctionImpl;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings( "SIC_INNER_SHOULD_BE_STATIC_ANON" )
public class SelfTestAllTestNotRunFunction extends BrowserFunction
{
    private static final String JS_FUNCTION_NAME = "__fdtSelfTestAllTestNotRun";
    private static final transient Logger LOG = LoggerFactory.getLogger(SelfTestAllTestNotRunFunction.class);
    /**
     * Built once from the self-test application and reused for every call from this browser.
     */
    private final SelfTestAllTestNotRunFunctionImpl selfTestAllTestNotRunFunctionImpl;

    /**
     * This function will return the status if all the tests have been completed or not
     * 
     * @param browser An instance of the SWT browser
     * @param selfTestHmiApplication -
     */
    public SelfTestAllTestNotRunFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

        selfTestAllTestNotRunFunctionImpl = new SelfTestAllTestNotRunFunctionImpl(selfTestHmiApplication);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Override
    public Object function(Object[] arguments)
    {
        // The result is passed back to script as returned, with no conversion here.
        return selfTestAllTestNotRunFunctionImpl.function(arguments);
    }
}

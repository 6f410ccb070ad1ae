package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.selftestImpl.SetHidePassFunctionImpl;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class provides the self test function to enable/disable the DTC SUB-TYPE PASS.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class SetHidePassFunction extends BrowserFunction {

    /**
     * Name the page script calls to show or hide the DTC sub-type PASS.
     */
    private static final String JS_FUNCTION_NAME = "__fdtSetHidePass";
    /**
     * Define a logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(SetHidePassFunction.class);
    private final SetHidePassFunctionImpl setHidePassFunctionImpl;

    /**
     * Constructor of {@link SetHidePassFunction}.
     * 
     * @param browser
     *            the SWT HTML Browser
     * @param selfTestHmiApplication
     *            the selftest host application
     */
    public SetHidePassFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        // All work is delegated to one SetHidePassFunctionImpl, created per function instance with
        // the self test application.
        setHidePassFunctionImpl = new SetHidePassFunctionImpl(selfTestHmiApplication);
    }

    @Override
    @JsonIgnoreProperties(ignoreUnknown = true)
    public Object function(Object[] arguments) {
        // Arguments go through unchanged, and the implementation's result is what the script
        // receives.
        return setHidePassFunctionImpl.function(arguments);
    }
}

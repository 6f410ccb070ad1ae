package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.selftestImpl.SetPermanentDtcsFunctionImpl;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class provides the self test function to set the DTC Types to be displayed in the Stored DTC Data Group section.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class SetPermanentDtcsFunction extends BrowserFunction {

    /**
     * Name the page script calls to choose which DTC types show in the Stored DTC Data Group
     * section.
     */
    private static final String JS_FUNCTION_NAME = "__fdtSetPermanentDtcs";
    /**
     * Define a logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(SetPermanentDtcsFunction.class);
    private final SetPermanentDtcsFunctionImpl setPermanentDtcsFunctionImpl;

    /**
     * Constructor of {@link SetPermanentDtcsFunction}.
     * 
     * @param browser
     *            the SWT HTML Browser
     * @param selfTestHmiApplication
     *            the selftest host application
     */
    public SetPermanentDtcsFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        // All work is delegated to one SetPermanentDtcsFunctionImpl, created per function instance
        // with the self test application.
        setPermanentDtcsFunctionImpl = new SetPermanentDtcsFunctionImpl(selfTestHmiApplication);
    }

    @Override
    @JsonIgnoreProperties(ignoreUnknown = true)
    public Object function(Object[] arguments) {
        // Arguments go through unchanged, and the implementation's result is what the script
        // receives.
        return setPermanentDtcsFunctionImpl.function(arguments);
    }
}

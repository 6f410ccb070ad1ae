package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.selftestImpl.SelftestResultPageShownImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Function class. JavaBrowser function. __fdtSelfTestResultPageShown JS function is implemented via this class.
 */
public class SelftestResultPageShown extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtSelfTestResultPageShown";
    private static final Logger LOG = LoggerFactory.getLogger(SelftestResultPageShown.class);
    private final SelftestResultPageShownImpl selftestResultPageShownImpl;

    /**
     * Default constructor.
     *
     * @param browser             The Browser instance on which the BrowserFunction
     *                            is being created.
     * @param selfTestHmiApplication common information
     */
    public SelftestResultPageShown(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        // The function is registered under __fdtSelfTestResultPageShown before the implementation
        // object exists.
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        // The implementation receives the shared application so it can read and update the
        // self-test session state.
        selftestResultPageShownImpl = new SelftestResultPageShownImpl(selfTestHmiApplication);
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    @JsonIgnoreProperties(ignoreUnknown = true)
    public Object function(Object[] arguments) {
        // All logic is delegated to the implementation: arguments pass through unchanged and its
        // return value goes back to JS.
        return selftestResultPageShownImpl.function(arguments);
    }

}

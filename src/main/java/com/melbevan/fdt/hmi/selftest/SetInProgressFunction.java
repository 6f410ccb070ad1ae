package com.melbevan.fdt.hmi.selftest;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class provides the self test function to set the in-progress state of the selftest application.
 */
public class SetInProgressFunction extends BrowserFunction {

    /**
     * Define a logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(SetInProgressFunction.class);

    /**
     * Name the page script calls to report whether the self test is in progress.
     */
    private static final String JS_FUNCTION_NAME = "__fdtSetInProgress";

    private SelfTestHmiApplication selfTestHmiApplication;

    /**
     * Constructor of {@link SetInProgressFunction}.
     * 
     * @param browser
     *            the SWT HTML Browser
     * @param selfTestHmiApplication
     *            the selftest host application
     */
    public SetInProgressFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.selfTestHmiApplication = selfTestHmiApplication;
    }

    @Override
    public Object function(Object[] arguments) {
        LOG.debug("SetInProgressFunction");
        // A JavaScript boolean arrives as java.lang.Boolean and a JavaScript null as null. Any
        // other type makes this cast throw ClassCastException.
        Boolean inProgress = (Boolean) arguments[0];
        selfTestHmiApplication.setInProgress(inProgress);
        // The script always receives null.
        return null;
    }

}

/*
 * Exposes a JavaScript function to the self-test page in the given browser; each call from the
 * page records a tool action event for the self-test tool, using the first argument as the action
 * type, and returns nothing to the script.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class SelfTestPrintResults.
 */
public class SelfTestPrintResults extends BrowserFunction {
    private static final String JS_FUNCTION_NAME = "__fdtStPrintResults";
    private static final Logger LOG = LoggerFactory.getLogger(SelfTestPrintResults.class);
    private final SelfTestHmiApplication selfTestHmiApplication;

    /**
     * Constructor of SelfTestPrintResults.
     *
     * @param browser             the instance
     * @param selfTestHmiApplication common information
     */
    public SelfTestPrintResults(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        this.selfTestHmiApplication = selfTestHmiApplication;
    }

    /**
     * function Method.
     *
     * @param arguments parameter
     * @return the object
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */

    @Override
    public Object function(Object[] arguments) {
        ToolActionType toolActionType = new ToolActionType();
        toolActionType.setToolName("Selftest");
        // The first argument must be a string: a call with no arguments throws
        // ArrayIndexOutOfBoundsException, and a non-string value throws ClassCastException.
        toolActionType.setActionType((String) arguments[0]);
        ToolActionEventLogger.generateEventForToolAction(toolActionType, "G1823198");
        // The page gets back null, so it uses this call only for its logging side effect.
        return null;
    }
}

/*
 * Exposes __fdtStSortResult to page script so that sort actions on the self-test results are
 * recorded as Selftest tool-action events. Nothing is sorted in Java; the call only records the
 * event.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class SortSelfTestResults extends BrowserFunction {
    private static final String JS_FUNCTION_NAME = "__fdtStSortResult";
    private static final Logger LOG = LoggerFactory.getLogger(SortSelfTestResults.class);
    private final SelfTestHmiApplication selfTestHmiApplication;

    public SortSelfTestResults(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        this.selfTestHmiApplication = selfTestHmiApplication;
    }

    @Override
    public Object function(Object[] arguments) {
        ToolActionType toolActionType = new ToolActionType();
        toolActionType.setToolName("Selftest");
        // The first argument must be a string and becomes the recorded action type, so the page
        // chooses the logged text.
        toolActionType.setActionType((String) arguments[0]);
        ToolActionEventLogger.generateEventForToolAction(toolActionType,"G1823198");
        return null;
    }
}

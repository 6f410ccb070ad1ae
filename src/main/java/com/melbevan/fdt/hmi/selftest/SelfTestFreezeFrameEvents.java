package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class SelfTestFreezeFrameEvents.
 */
public class SelfTestFreezeFrameEvents extends BrowserFunction {
    private static final String JS_FUNCTION_NAME = "__fdtStFFEvents";
    private static final Logger LOG = LoggerFactory.getLogger(SelfTestFreezeFrameEvents.class);

    /**
     * Constructor of SelfTestFreezeFrameEvents.
     *
     * @param browser the instance
     */
    public SelfTestFreezeFrameEvents(Browser browser) {
        // Registers this object in the page as __fdtStFFEvents, so JS calls to that name are
        // routed to function below.
        super(browser, JS_FUNCTION_NAME);
    }

    /**
     * Logs a self-test tool action event with the action type passed from JS.
     *
     * @param arguments parameter
     * @return the object
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(Object[] arguments) {
        ToolActionType toolActionType = new ToolActionType();
        toolActionType.setToolName("Selftest");
        // The first JS argument must be a string (null is allowed); an empty argument array or a
        // non-string value throws before any event is logged.
        toolActionType.setActionType((String) arguments[0]);
        // The same process UID that makeToolsExclusive compares the baton owner against.
        ToolActionEventLogger.generateEventForToolAction(toolActionType, "G1823198");
        return null;
    }
}

/*
 * Exposes __fdtSystemsTabSelected to page script; each call records a Selftest tool-action event
 * with the fixed action type "Systems Tab", ignores any arguments and returns null to the page.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class SystemTabSelectedFunction extends BrowserFunction {

    private static final transient Logger LOG = LoggerFactory.getLogger(SystemTabSelectedFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtSystemsTabSelected";


    public SystemTabSelectedFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        ToolActionType toolActionType = new ToolActionType();
        toolActionType.setToolName("Selftest");
        toolActionType.setActionType("Systems Tab");
        ToolActionEventLogger.generateEventForToolAction(toolActionType,"G1823198");
        return null;
    }
}

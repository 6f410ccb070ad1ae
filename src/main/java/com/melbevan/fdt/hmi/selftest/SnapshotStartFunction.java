/*
 * Exposes __fdtSnapshotStart to page script so that the result screen can start snapshot tests.
 * Each call records a Selftest tool-action event for the button press, logs the start, and then
 * asks the shared view to start the snapshot from the result screen; arguments are ignored and
 * null goes back to the page.
 */
package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class SnapshotStartFunction extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtSnapshotStart";
    private static final transient Logger LOG = LoggerFactory.getLogger(SnapshotStartFunction.class);

    public SnapshotStartFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    @JsonIgnoreProperties(ignoreUnknown = true)
    public Object function(Object[] arguments) {

        ToolActionType toolActionType = new ToolActionType();
        toolActionType.setToolName("Selftest");
        toolActionType.setActionType("User Pressed Get Snapshot");
        // The event is recorded before the snapshot is started, so it is logged even if the start
        // call throws.
        ToolActionEventLogger.generateEventForToolAction(toolActionType,"G1823198");
        LOG.info("Starting Snapshot tests from the Result Screen");
        SelfTestApplicationView.getSingleton().startSnapshotFromResult();
        return null;
    }

}

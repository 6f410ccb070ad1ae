/*
 * Exposes a JavaScript function to the page in an SWT Browser. When page script calls it, it
 * records a tool action event for the pinpoint button and then asks the self-test view singleton
 * to start the pinpoint process. The BrowserFunction superclass registers the function with the
 * browser in the constructor.
 */
package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the PinPoint process
 */
public class PinPointStartFunction extends BrowserFunction
{
    private static final String JS_FUNCTION_NAME = "__fdtPinPointTestsStart";
    private static final transient Logger LOG = LoggerFactory.getLogger(PinPointStartFunction.class);

    /**
     * 
     * @param browser -
     * @param selfTestHmiApplication -
     */
    public PinPointStartFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication)
    {
        // The superclass binds this object to the browser under the JS name, so page script can
        // call it as soon as construction finishes.
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Override
    public Object function(Object[] arguments)
    {
        ToolActionType toolActionType = new ToolActionType();
        toolActionType.setToolName("Selftest");
        toolActionType.setActionType("Get Links to Pinpoint Tests button clicked");
        ToolActionEventLogger.generateEventForToolAction(toolActionType, "G1823198");

        LOG.info("Starting PinPoint tests fron results screen");
        SelfTestApplicationView.getSingleton().startPinpointProcess();

        // No value is handed back to the calling script.
        return null;
    }
}

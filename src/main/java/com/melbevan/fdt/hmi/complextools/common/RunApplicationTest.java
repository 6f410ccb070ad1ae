/*
 * Starts a chosen tool when the page calls the registered browser function. The tool name from the
 * page is handed to the current view, and only an Evap view acts on it. For any other view, the
 * call returns null without effect.
 */
package com.melbevan.fdt.hmi.complextools.common;

import com.melbevan.fdt.hmi.complextools.evap.EvapApplicationView;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser Function which runs the actual application
 *
 */
public class RunApplicationTest extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(RunApplicationTest.class);
    private static final String JS_FUNCTION_NAME = "__fdtRunComplextoolsTest";

    private SwtApplication hmiApplication;

    public RunApplicationTest(Browser browser, SwtApplication hmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        this.hmiApplication = hmiApplication;
    }


    @Override
    public Object function(Object[] arguments) {
        LOG.info("Attempting to close the application");

        HmiApplicationView hmiApplicationView = hmiApplication.getHmiApplicationView();
        if(hmiApplicationView instanceof EvapApplicationView) {
            EvapApplicationView view = (EvapApplicationView) hmiApplicationView;
            // The first argument must be present and be a string. Otherwise this index or cast
            // throws before the run begins.
            String selectedTool = (String)arguments[0];
            
            view.runApplication(selectedTool);
        }

        return null;
    }
}

/*
 * Retests a chosen tool when the page calls the registered browser function. The tool name given
 * by the page is passed to the current view, and only an Evap view acts on it.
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
 * Browser Function which retests the selected tool
 *
*/
public class RetestApplication extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(RetestApplication.class);
    private static final String JS_FUNCTION_NAME = "__fdtRetestComplextools";

    private SwtApplication hmiApplication;

    public RetestApplication(Browser browser, SwtApplication hmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        this.hmiApplication = hmiApplication;
    }


    @Override
    public Object function(Object[] arguments) {
        LOG.info("Attempting to retest the application");

        HmiApplicationView hmiApplicationView = hmiApplication.getHmiApplicationView();
        if(hmiApplicationView instanceof EvapApplicationView) {
            EvapApplicationView view = (EvapApplicationView) hmiApplicationView;
            // Needs at least one argument, and the first must be a string. An empty array or a
            // non-string value throws here, but other view types never read the arguments.
            String selectedTool = (String)arguments[0];
            view.retestApplication(selectedTool);
        }

        return null;
    }
}

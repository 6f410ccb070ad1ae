/*
 * Closes all screens of the current view when the page calls the registered browser function. The
 * view is looked up from the application at call time. Only the two view types checked below are
 * acted on.
 */
package com.melbevan.fdt.hmi.complextools.common;

import com.melbevan.fdt.hmi.complextools.evap.EvapApplicationView;
import com.melbevan.fdt.hmi.complextools.vct.shudder.VCTShudderApplicationView;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser Function which closes all screens of the application
 *
 */
public class CloseApplication extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(CloseApplication.class);
    private static final String JS_FUNCTION_NAME = "__fdtCloseAllScreen";

    private SwtApplication hmiApplication;

    public CloseApplication(Browser browser, SwtApplication hmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        this.hmiApplication = hmiApplication;
    }


    @Override
    public Object function(Object[] arguments) {
        LOG.info("Attempting to close the application");

        HmiApplicationView hmiApplicationView = hmiApplication.getHmiApplicationView();
        if(hmiApplicationView instanceof EvapApplicationView) {
            EvapApplicationView view = (EvapApplicationView) hmiApplicationView;
            view.closeAllScreens();
        } if(hmiApplicationView instanceof VCTShudderApplicationView) {
        	VCTShudderApplicationView view = (VCTShudderApplicationView) hmiApplicationView;
        	view.closeAllScreens();
        }
        
        return null;
    }
}

/*
 * Exposes a JavaScript function to the page in an SWT Browser that, when script calls it, switches
 * the application to the module select screen. Script arguments are ignored, and nothing changes
 * unless the current view is a ProgramParamApplicationView.
 */
package com.melbevan.fdt.hmi.complextools.program.param;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoToModuleSelectScreen extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(GoToModuleSelectScreen.class);
    private static final String JS_FUNCTION_NAME = "__fdtGoToModuleSelectScreen";

    private ProgramParamHmiApplication programParamHmiApplication;

    public GoToModuleSelectScreen(Browser browser, ProgramParamHmiApplication hmiApplication) {
        // Registers the function on the given browser under JS_FUNCTION_NAME, so page script can
        // call it by that name.
        super(browser, JS_FUNCTION_NAME);
        programParamHmiApplication = hmiApplication;
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {
        LOG.info("Go To Module Select Screen Function");
        HmiApplicationView applicationView = programParamHmiApplication.getHmiApplicationView();


        if (applicationView instanceof ProgramParamApplicationView) {
            ProgramParamApplicationView programParamView = (ProgramParamApplicationView) applicationView;

            programParamView.switchToModuleSelectScreen();
        }
        return null;
    }
}

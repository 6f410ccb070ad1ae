/*
 * Lets the page start vehicle programming by mapping its first argument to a ProgrammingMode and
 * invoking StartPrograming. It runs on the calling thread and always returns null.
 */
package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.vehicle.ProgrammingMode;
import com.melbevan.otx.services.vehicle.command.StartPrograming;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts programming in the mode requested by the page.
 */
public class GetStartProgramming extends BrowserFunction {

    /** JavaScript function name. */
    private static final String JS_FUNCTION_NAME = "__fdtCoreGetStartProgramming";

    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(GetStartProgramming.class);

    /**
     * Instantiates a new gets the start programming request.
     * 
     * @param browser
     *            the browser
     */
    public GetStartProgramming(final Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(final Object[] arguments) {
        try {
            // Null arguments do nothing. A null first argument throws, and that or any failure of
            // the command is caught and logged rather than reaching the page.
            if (arguments != null) {
                ProgrammingMode progrMode = null;
                String mode = (String) arguments[0];
                // Case is ignored, so "SoftwareUpdate" selects SOFTWARE_UPDATE; every other value
                // falls through to PROGRAMMABLE_MODULE_INSTALLATION.
                if (mode.equalsIgnoreCase("softwareUpdate")) {
                    progrMode = ProgrammingMode.SOFTWARE_UPDATE;
                } else {
                    progrMode = ProgrammingMode.PROGRAMMABLE_MODULE_INSTALLATION;
                }
                CommandHelper.getCommandInvoker().invoke(new StartPrograming(progrMode));
            }
        } catch (Exception e) {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }
        return null;
    }
}

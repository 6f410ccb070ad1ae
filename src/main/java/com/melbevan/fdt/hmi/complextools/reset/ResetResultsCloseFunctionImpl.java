package com.melbevan.fdt.hmi.complextools.reset;

import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closes the reset result screen when called from javascript.
 */
public class ResetResultsCloseFunctionImpl {

    private static final transient Logger LOG = LoggerFactory.getLogger(ResetResultsCloseFunctionImpl.class);

    private static final String JS_FUNCTION_NAME = "__fdtCloseResultsScreen";

    private final ResetHmiApplication resetHmiApplication;
    private Argument argument;

    /**
     * Creates the implementation for the given application.
     * 
     * @param resetHmiApplication
     *            Reset Hmi application class.
     */
    public ResetResultsCloseFunctionImpl(final ResetHmiApplication resetHmiApplication) {
        this.resetHmiApplication = resetHmiApplication;
    }

    /**
     * Closes the result screen if the current view is the reset application
     * view.
     * 
     * @param argument
     *            argument from javascript
     * @return argument
     */
    public Object function(Object[] argument) {
        LOG.info("inside ResetResultsImpl");

        HmiApplicationView hmiApplicationView = resetHmiApplication.getHmiApplicationView();

        // Any other view type, or a null view, falls through without closing anything; only the
        // entry log line is written.
        if (hmiApplicationView instanceof ResetApplicationView) {
            LOG.info("Calling closeResultScreen");
            ((ResetApplicationView) hmiApplicationView).closeExResultScreen();
        }

        // The arguments go back to the script caller unchanged, whether or not the screen was
        // closed.
        return argument;
    }
}

package com.melbevan.fdt.hmi.datalogger;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class SendVinToJsDL registers the <code>__fdtDataloggerVinDetails</code> as a function name in the java script. This
 * function will be executed by the java script when ever it wants to retrieve the current vin.
 */
public class SendVinToJsDL extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtDataloggerVinDetails";
    private static final Logger LOG = LoggerFactory.getLogger(SendVinToJsDL.class);

    private DataLoggerHmiApplication dataloggerHmiApplication;

    /**
     * 
     * @param browser
     *            reference of the SWT browser
     * @param dataloggerHmiApplication
     *            reference of the HmiApplication
     */
    public SendVinToJsDL(final Browser browser, final DataLoggerHmiApplication dataloggerHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.dataloggerHmiApplication = dataloggerHmiApplication;
    }

    /**
     * This method is invoked from the Java Script and returns the current vin.
     * 
     * @param arguments
     *            parameters passed by JS function.
     * 
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(final Object[] arguments) {
		// The JavaScript caller waits for this value. The arguments are ignored, and any exception
		// from invoke is not caught here, so it reaches the browser call.
		return CommandHelper.getCommandInvoker().invoke(new GetCurrentVin());
    }
}

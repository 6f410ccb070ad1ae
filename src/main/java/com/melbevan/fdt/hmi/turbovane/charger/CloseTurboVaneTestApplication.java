package com.melbevan.fdt.hmi.turbovane.charger;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for closing the turbo vane charger application
 */
public class CloseTurboVaneTestApplication extends BrowserFunction
{

    private static final Logger LOG =
            LoggerFactory.getLogger(CloseTurboVaneTestApplication
                    .class);
    /**
     * The page script calls this global name, so renaming it breaks the page's close action.
     */
    private static final String JS_FUNCTION_NAME = "__fdtTurboVaneScreen";
    private  TurboVaneChargerMeasurementApplicationView hmiApplication;


    /**
     * Application command  handler constructor.
     *
     * @param browser
     */
    public CloseTurboVaneTestApplication(final Browser browser, final
    TurboVaneChargerMeasurementApplicationView hmiApplication)
    {
        super(browser, JS_FUNCTION_NAME);
        this.hmiApplication = hmiApplication;

    }

    /**
     * This method will be called from javascript inside the application.
     *
     * @param arguments Javascript supplied arguments
     *
     * @return null
     *
     */
    @Override
    public Object function(final Object[] arguments)
    {
        LOG.info("Attempting to close the application");

        // JavaScript must pass a Boolean first argument; no argument or another type makes this
        // line throw instead of closing.
        hmiApplication.closeAllScreens((Boolean)arguments[0]);

        // SWT hands null back to the page, so the page gets no result.
        return null;
    }
}

package com.melbevan.fdt.hmi.turbovane.charger;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for continuing the turbo charger variable vane KOEO process.
 */
public class PerformTurboChargerVariableVane extends BrowserFunction
{

    private static final Logger LOG =
            LoggerFactory.getLogger(PerformTurboChargerVariableVane
                    .class);
    /**
     * The page script calls this global name, so it must match the page exactly.
     */
    private static final String JS_FUNCTION_NAME = "__fdtPerformTurboChargerVariableVane";
    private TurboVaneChargerMeasurementApplicationView turboVaneChargerMeasurementApplicationView;

    /**
     * Application command  handler constructor.
     *
     * @param browser
     */
    public PerformTurboChargerVariableVane(final Browser browser, final
    TurboVaneChargerMeasurementApplicationView turboVaneChargerMeasurementApplicationView)
    {
        // Creating the function installs it in the browser; the page can call it from then on.
        super(browser, JS_FUNCTION_NAME);
        this.turboVaneChargerMeasurementApplicationView = turboVaneChargerMeasurementApplicationView;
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
        LOG.info("Continue the Turbo Charger Variable Vane Next process");

        // The first JavaScript argument must be a Boolean; no argument or another type makes this
        // line throw before the view is called.
        turboVaneChargerMeasurementApplicationView.performTurboVaneKOEOProcess((Boolean)arguments[0]);

        return null;
    }
}

/*
 * Exposes a JavaScript function that ends a run for the tool named by the page. It captures the
 * screen to vehicle history, stops the simulation, then removes the exclusive state, and returns
 * nothing.
 */
package com.melbevan.fdt.hmi.complextools.evap;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Function to stop EVAP Simulation.
 */
public class StopEvapSimulationFunction extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(StopEvapSimulationFunction.class);

    private static final String JS_FUNCTION_NAME = "__fdtStopEvapSimulation";
    private EvapApplicationView evapApplicationView;

    /**
     * Registers the JavaScript name in the given browser and keeps the view for use by later
     * calls.
     */
    public StopEvapSimulationFunction(Browser browser, EvapApplicationView evapApplicationView) {
        super(browser, JS_FUNCTION_NAME);
        this.evapApplicationView = evapApplicationView;
    }

    @Override
    public Object function(Object[] arguments) {
        // arguments[0] must be a string; otherwise this throws before any of the three view calls
        // run.
        String selectedTool = (String) arguments[0];
        // The capture is taken before the simulation is stopped, and the three view calls always
        // run in this order.
        evapApplicationView.screenCaptureToVehicleHistory();
        evapApplicationView.stopSimulation(selectedTool);
        evapApplicationView.removeExclusive();
        return null;
    }
}

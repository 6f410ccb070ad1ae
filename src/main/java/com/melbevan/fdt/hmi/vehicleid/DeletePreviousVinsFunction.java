/*
 * Backs the JavaScript function __fdtDeletePreviousVins. The page passes a JSON array of VIN
 * strings, which Jackson parses and hands to the view's deletePreviousVins.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeletePreviousVinsFunction extends BrowserFunction {

    /** Logger. */
    private static final transient Logger LOG = LoggerFactory.getLogger(DeletePreviousVinsFunction.class);

    /**
     * Name of the JavaScript function.
     */
    private static final String JS_FUNCTION_NAME = "__fdtDeletePreviousVins";

    private VehicleIdTabbedApplicationView applicationView;


    /**
     * Javascript function class constructor.
     * @param browser the browser
     * @param applicationView the Vehicle ID application view
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public DeletePreviousVinsFunction(final Browser browser, VehicleIdTabbedApplicationView applicationView) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.applicationView = applicationView;
    }


    @Override
    public Object function(Object[] arguments) {
        LOG.debug("Attempting to delete vins...");
        final HmiApplicationView hmiApplicationView = applicationView;

        List<String> vinsTobeDeleted;
        try {
            // arguments[0] must be a String holding a JSON array, such as ["VIN1","VIN2"]; text
            // that is not valid JSON throws IOException, and nothing is deleted.
            vinsTobeDeleted = new ObjectMapper().readValue((String) arguments[0], new TypeReference<List<String>>() {});
            ((VehicleIdTabbedApplicationView) hmiApplicationView).deletePreviousVins(vinsTobeDeleted);
        } catch (IOException e1) {
            LOG.error("Failed to read a TypeReference", e1);
        }


        // Returns the given arguments array to the script, whether or not the delete ran.
        return arguments;
    }
}

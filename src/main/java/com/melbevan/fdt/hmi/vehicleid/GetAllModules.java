/*
 * Exposes a JavaScript function that returns every module of the current virtual network as a JSON
 * object mapping each upper-cased module address to its module name. It takes no arguments and
 * rebuilds the map on each call.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.map.HashedMap;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class GetAllModules.
 */
public class GetAllModules extends BrowserFunction {
    /**
     * LOG is a handle to the logging framework.
     */
    private static final Logger LOG = LoggerFactory.getLogger(GetAllModules.class);
    /**
     * JS_FUNCTION_NAME is the name of this function inside java script.
     */
    private static final String JS_FUNCTION_NAME = "__fdtGetAllModules";

    /**
     * Instantiates a new function that gets all modules in the vehicle.
     *
     * @param browser
     *            the browser
     */
    public GetAllModules(final Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(final Object[] arguments) {
        LOG.info("get all modules from virtual network method");
        String finalJson = null;
        final ObjectMapper mapper = new ObjectMapper();
        final List<BaseModule> modulesList = VirtualNetwork.getInstance().getModules();
        Map<String, String> map = new HashedMap();
        for(BaseModule modules: modulesList) {
            // Upper-casing uses the English locale so the key does not depend on the default
            // locale; if two modules share an address, the later one in the list replaces the
            // earlier name.
            map.put(modules.getAddressAsString().toUpperCase(Locale.ENGLISH), modules.getName());
        }
        try {
            // Produces text like {"1A":"name"}; entry order follows the hashed map, not the module
            // list.
            finalJson = mapper.writeValueAsString(map);
         } catch (JsonProcessingException exception) {
            // On failure finalJson stays null, and that null is what the page receives.
            LOG.error("error getting modules from virtual network:{}", exception);
        }

        return finalJson;
    }

}

/*
 * Gives the browser page a JavaScript function that returns the current list of selected signals
 * as pretty-printed JSON. The owner passes the list in at construction and can swap it later with
 * setSelectedSignals. Each call serialises whichever list is held at that moment.
 */
package com.melbevan.fdt.hmi.datalogger;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetSelectedSignalsFunction extends BrowserFunction
{
    private static final transient Logger LOG = LoggerFactory
            .getLogger(GetSelectedSignalsFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtDataloggerInfoGetSelectedSignals";
    
    /**
     * The list is held by reference, so changes the owner makes to it appear in the next call
     * without calling the setter.
     */
    private List<SelectedSignalData> selectedSignals;

    /**
     * Constructor
     * 
     * @param browser
     * @param selectedSignals
     */
    public GetSelectedSignalsFunction(final Browser browser, List<SelectedSignalData> selectedSignals)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.selectedSignals = selectedSignals;
    }
    
    public void setSelectedSignals(List<SelectedSignalData> selectedSignals)
    {
        this.selectedSignals = selectedSignals;
    }

    @Override
    public Object function(final Object[] arguments)
    {
        LOG.info("Getting Selected Signals.");
       
        // It stays null if writing fails, so the page then receives null rather than a string.
        String jsonString = null;
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
               
        try
        {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            // Jackson writes a null list as the JSON literal null.
            mapper.writeValue(jg, selectedSignals);
            jsonString = sw.toString();
            LOG.info(jsonString);

        }
        catch(IOException e)
        {
            LOG.error("Failed to get selected signals", e);
        }
        return jsonString; 
    }
}

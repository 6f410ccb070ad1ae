package com.melbevan.fdt.hmi.otx;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.etis.runtime.apps.otx.utils.ReadDtcHelper;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.fdt.hmi.core.application.web.JsonReturnFunction;

import java.io.StringWriter;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JavaScript Helper function to return a list of Read in DTCs.  This function runs
 * in its own thread and uses a callback function to return data.
 */
public class GetSavedDtcsFunction extends JsonReturnFunction {

    /**
     * The name of the log.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(GetSavedDtcsFunction.class);

    /**
     * The JavaScript function name implemented by this browser function.
     */
    private static final String JS_FUNCTION_NAME = "__fdtGetSavedDtcsHelper";

    /**
     * The asynchronous callback function name for this JS function.
     */
    private static final String JS_FUNCTION_CALLBACK_NAME = "__fdtGetSavedDtcsHelperCallback";

    /**
     * Construct the function.
     *
     * @param browser
     *            the SWT browser instance
     */
    public GetSavedDtcsFunction(final Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

    }

    @Override
    public Object function(final Object[] arguments) {
        // Runs through the base class in its own thread, and the result reaches the page through
        // the callback named here.
        return processFunctionInThread(arguments, JS_FUNCTION_CALLBACK_NAME);
    }

    @Override
    public String getResultData(final Object[] arguments) throws Exception {
        String jsonString = "";

        ObjectMapper mapper = new ObjectMapper();
        // Order matters: first switch off all auto-detection (getters, setters, creators), then
        // allow fields of any visibility. Reversed, ALL would switch fields off again. DTC is
        // written from its fields, with field names as keys, and getters are ignored.
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

        JsonFactory jf = new JsonFactory();
        StringWriter sw = new StringWriter();
        JsonGenerator jg = jf.createGenerator(sw);
        jg.useDefaultPrettyPrinter();

        // A null list is written as JSON null, and an empty one as an empty array.
        List<DTC> dtcs = ReadDtcHelper.getSavedDtcs();
        mapper.writeValue(jg, dtcs);
        jsonString = sw.toString();
        LOG.info(jsonString);

        return jsonString;
    }

}

/*
 * Exposes a JavaScript function that supplies every translated message as one JSON string, handing
 * the call to JsonReturnFunction's threaded processing with a named script callback. getResultData
 * provides the JSON, which getMessagesJson builds once per instance from Translator and then
 * reuses.
 */
package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.application.web.JsonReturnFunction;
import com.melbevan.fdt.hmi.core.translation.Translator;

import java.io.StringWriter;

import org.eclipse.swt.browser.Browser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser Function to return Translated String data asynchronously
 */
public class WebTranslationFunction extends JsonReturnFunction
{
    private static final transient Logger LOG = LoggerFactory.getLogger(WebTranslationFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtWebTranslations";
    private static final String JS_CALLBACK_FUNCTION_NAME = "__fdtWebTranslationsCallback";

    // Translations are loaded once and cached.
    private String cachedWebTranslatedMessagesJson = null; 

    /**
     * Constructor to register the JS function
     * @param browser The application Browser
     */
    public WebTranslationFunction(Browser browser)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] functionArgs)
    {
        // The callback name is passed along so the JSON can be delivered to that script function.
        return processFunctionInThread(functionArgs, JS_CALLBACK_FUNCTION_NAME);
    }
    
    @Override
    public String getResultData(Object[] functionArgs) throws Exception
    {
        // The arguments are ignored; every call yields the same cached JSON.
        return getMessagesJson();
    }    

    /**
     * Synchronized so concurrent first calls build the cache only once. If serialisation throws,
     * the cache stays null and the next call tries again.
     */
    private synchronized String getMessagesJson() throws Exception
    {
        if (cachedWebTranslatedMessagesJson == null)
        {
            ObjectMapper objectMapper  = new ObjectMapper();
            JsonFactory jsonFactory = new JsonFactory();
            StringWriter jsonStr = new StringWriter();
            JsonGenerator jsonGen = jsonFactory.createGenerator(jsonStr);
            jsonGen.useDefaultPrettyPrinter();
            // Serialised a single time, so later changes to the messages are not seen by this
            // instance.
            objectMapper.writeValue(jsonGen, Translator.getMessages());
            cachedWebTranslatedMessagesJson = jsonStr.toString();
        }
        return cachedWebTranslatedMessagesJson;
    }
}

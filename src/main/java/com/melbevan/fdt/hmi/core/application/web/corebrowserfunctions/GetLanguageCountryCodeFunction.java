/*
 * Answers the page with the current language and country code as a JSON object built from
 * LanguageSettings. Threading and callback delivery are left to the inherited JsonReturnFunction
 * through processFunctionInThread. getResultData reads both codes from Translator, and
 * getErrorResponse supplies a fixed en/US object as the fallback.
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
 * The browser function for {@code getLanguageCountryCode} -- returns the current language and country code as JSON.
 *
 */
public class GetLanguageCountryCodeFunction extends JsonReturnFunction {

	/**
	 * Fallback codes, used only by getErrorResponse.
	 */
	private static final String US = "US";
	private static final String EN = "en";
    /**
     * The Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(GetLanguageCountryCodeFunction.class);

    /**
     * JavaScript function name.
     */
    private static final String JS_FUNCTION_NAME = "__fdtGetLanguageCountryCode";

    /**
     * JavaScript function callback.
     */
    private static final String JS_FUNCTION_CALLBACK_NAME = "__fdtGetLanguageCountryCodeCallback";


    /**
     * Constructs the browser function.
     *
     * @param browser
     *            the browser
     */
    public GetLanguageCountryCodeFunction(final Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(final Object[] arguments) {
        // Hands the arguments and the callback name to the base class; whatever it returns goes
        // straight back to the calling script.
        return processFunctionInThread(arguments, JS_FUNCTION_CALLBACK_NAME);
    }

    /**
     * Builds a new mapper and pretty-printing generator on each call. The JSON field names come
     * from how Jackson serializes LanguageSettings. The result is also logged at info level.
     */
    @Override
    public String getResultData(final Object[] arguments) throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        StringWriter jsonWriter = new StringWriter();
        JsonGenerator jsonGenerator = jf.createGenerator(jsonWriter);
        jsonGenerator.useDefaultPrettyPrinter();
        objectMapper.writeValue(jsonGenerator, new LanguageSettings(getLangCode(), getCntryCode()));
        String retList = jsonWriter.toString();
        LOG.info("GetLanguageCountryCodeFunction getResultData Method : {} ", retList);
        return retList;
    }

    /**
     * Same serialization as getResultData but with the fixed codes, so it does not depend on
     * Translator succeeding.
     */
    @Override
    public String getErrorResponse() throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        StringWriter jsonWriter = new StringWriter();
        JsonGenerator jsonGenerator = jf.createGenerator(jsonWriter);
        jsonGenerator.useDefaultPrettyPrinter();
        objectMapper.writeValue(jsonGenerator, new LanguageSettings(EN, US));
        String retList = jsonWriter.toString();
        LOG.info("GetLanguageCountryCodeFunction getErrorResponse Method : {} ", retList);
        return retList;
    }

    /**
     * The language uses its toString form, whereas the country below uses its two-character code.
     */
    private String getLangCode() {
		return Translator.getLanguageCode().toString();
	}

    private String getCntryCode() {
		return Translator.getCountryCode().getTwoCharacterCode();
	}
}

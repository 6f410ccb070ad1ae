package com.melbevan.fdt.hmi.otx;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.application.web.JsonReturnFunction;

import java.io.StringWriter;

import org.eclipse.swt.browser.Browser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A JavaScript function to return language settings to the OTX application.
 */
public class GetLanguageSettingsFunction extends JsonReturnFunction {

    /**
     * Constant representation of U.S. Country code
     */
    private static final String US = "US";

    /**
     * Constant representation of the default language code.
     */
    private static final String EN = "en";

    /**
     * The name of the log.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(GetLanguageSettingsFunction.class);

    /**
     * The JavaScript function name implemented by this browser function.
     */
    private static final String JS_FUNCTION_NAME = "__fdtOtxGetLanguageSettings";

    /**
     * The asynchronous callback function name for this JS function.
     */
    private static final String JS_FUNCTION_CALLBACK_NAME = "__fdtOtxGetLanguageSettingsCallback";

    /**
     * Accessor to the HMI web application
     */
    private final OtxHmiWebApplication otxHmiWebApplication;

    /**
     * Construct the function.
     *
     * @param browser
     *            the SWT browser instance
     * @param otxHmiWebApplication
     *            the OTX HMI web application
     */
    public GetLanguageSettingsFunction(final Browser browser, final OtxHmiWebApplication otxHmiWebApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        this.otxHmiWebApplication = otxHmiWebApplication;
    }

    @Override
    public Object function(final Object[] arguments) {
        // Hands the call to the base class with the callback name. getResultData supplies the
        // JSON, and getErrorResponse supplies the fallback.
        return processFunctionInThread(arguments, JS_FUNCTION_CALLBACK_NAME);
    }

    @Override
    public String getResultData(final Object[] arguments) throws Exception {

        // The default mapper writes LanguageSettings through its public getters, so the keys are
        // "langCodeString" and "countryCodeString". Renaming those getters changes the JSON the
        // page receives.
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        StringWriter sw = new StringWriter();
        JsonGenerator jg = jf.createGenerator(sw);
        // Output is indented over several lines, not compact.
        jg.useDefaultPrettyPrinter();

        LanguageSettings languageSettings = new LanguageSettings(otxHmiWebApplication.getLangCode(),
                otxHmiWebApplication.getCntryCode());

        // The StringWriter holds the full text only once the generator has flushed, so read it
        // after writeValue.
        mapper.writeValue(jg, languageSettings);
        String jsonString = sw.toString();
        LOG.info(jsonString);

        return jsonString;
    }

    @Override
    public String getErrorResponse() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        StringWriter sw = new StringWriter();
        JsonGenerator jg = jf.createGenerator(sw);
        jg.useDefaultPrettyPrinter();

        // The fallback always carries the EN and US constants instead of the application's codes,
        // in the same shape as the normal result.
        LanguageSettings languageSettings = new LanguageSettings(EN, US);

        mapper.writeValue(jg, languageSettings);
        String jsonString = sw.toString();

        return jsonString;
    }

}

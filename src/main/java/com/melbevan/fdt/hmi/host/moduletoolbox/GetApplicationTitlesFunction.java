/*
 * Browser function that returns an id-and-title pair for every toolbox tool as a pretty-printed
 * JSON array. It collects one pair per tool from ToolboxUtils.getTools into a set and serializes
 * it with Jackson. It returns null if serialization fails.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>GetApplicationTitlesFunction</b> is a browser function that returns all application titles
 */
public class GetApplicationTitlesFunction extends BrowserFunction {

    private static final Logger LOG = LoggerFactory.getLogger(GetApplicationTitlesFunction.class);

    private static final String JS_FUNCTION_NAME = "__fdtGetApplicationTitles";

    /**
     * Application Id and Title pair
     */
    static class ApplicationIdAndTitlePair {
        /**
         * Jackson finds these through the public getters, so each element appears as {"id": ...,
         * "title": ...}.
         */
        private String id;
        private String title;

        public ApplicationIdAndTitlePair(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public String getId() {
            return this.id;
        }

        public String getTitle() {
            return this.title;
        }
    }

    public GetApplicationTitlesFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] args) {
        // The pair class does not override equals or hashCode, so every tool adds its own entry
        // even if its values repeat. The HashSet's iteration order makes the array order
        // unspecified.
        Set<ApplicationIdAndTitlePair> appTitles = new HashSet<ApplicationIdAndTitlePair>();
        LOG.debug("GetApplicationTitlesFunction called!");
        for (Tool tool : ToolboxUtils.getTools()) {
            appTitles.add(new ApplicationIdAndTitlePair(tool.getId(), tool.getTitle()));
        }

        return toJsonFormat(appTitles);
    }

    /**
     * On an IOException the error is logged and null is returned to the page instead of a JSON
     * string.
     */
    private String toJsonFormat(Object appTitles) {
        String jsonValue = null;

        try {
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jsonFactory = new JsonFactory();

            StringWriter resultsWriter = new StringWriter();
            JsonGenerator generator = jsonFactory.createGenerator(resultsWriter);
            generator.useDefaultPrettyPrinter();

            mapper.writeValue(generator, appTitles);
            jsonValue = resultsWriter.toString();
        } catch (IOException e) {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }
        LOG.trace(jsonValue);
        return jsonValue;
    }

}

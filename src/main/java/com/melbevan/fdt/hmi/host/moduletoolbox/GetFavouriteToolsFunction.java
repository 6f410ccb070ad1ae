/*
 * Exposes a JavaScript function that returns the user's favourite tools as a pretty-printed JSON
 * array. Each call fetches the user preferences through the shared command invoker and copies
 * every favourite's tool id and rank into a map. It then serializes the list with Jackson into a
 * string buffer and stores the text in an instance field, which is what the page receives. A
 * preference lookup failure surfaces as an ApplicationServiceException, while a serialization
 * failure is only logged.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.application.ApplicationServiceException;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.config.FavoriteTool;
import com.melbevan.otx.services.user.config.ToolboxPreferences;
import com.melbevan.otx.services.user.config.UserPreferences;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *         Function for fetching favourite tools of user.
 */
public class GetFavouriteToolsFunction extends BrowserFunction {

    /**
     * JavaScript function name.
     */
    private static final String JS_FUNCTION_NAME = "__fdtGetFavouriteTools";

    /**
     * Logger for this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(GetFavouriteToolsFunction.class);

    /**
     * Store of favourite tools.
     */
    private String favoriteToolsList = "";

    /**
     * Constructor for favourite tool.
     * @param browser - Passed browser instance.
     */
    public GetFavouriteToolsFunction(Browser browser) {
        // Registers the function in the given browser under the name __fdtGetFavouriteTools, so
        // page scripts can call it by that name.
        super(browser, JS_FUNCTION_NAME);

    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
     */
    @Override
    public Object function(Object[] arguments) {

        ObjectMapper mapper = new ObjectMapper();
        JsonFactory factory = new JsonFactory();

        try {
            StringWriter writer = new StringWriter();
            JsonGenerator generator = factory.createGenerator(writer);
            generator.useDefaultPrettyPrinter();

            UserPreferences preferences = CommandHelper
                    .getCommandInvoker()
                    .invoke(new GetUserPreferences());
            ToolboxPreferences toolboxPreferences = preferences.getToolboxPreferences();

            // When there are no toolbox preferences or no favourites list, nothing is written and
            // the field keeps its last value: an empty string before any successful call, or the
            // JSON from an earlier call after one.
            if (toolboxPreferences != null && toolboxPreferences.getFavoriteTools() != null) {
                List<FavoriteTool> tools = toolboxPreferences.getFavoriteTools();
                List<Map<String, Object>> favList  = new ArrayList<Map<String, Object>>();
                for (FavoriteTool tool : tools) {
                    // Each favourite becomes an object with toolId and rank keys; a HashMap gives
                    // no key order, so the page must read the fields by name.
                    Map<String, Object> favData = new HashMap<String, Object>();
                    favData.put("toolId", tool.getToolId());
                    favData.put("rank", tool.getRank());
                    favList.add(favData);
                }
                mapper.writeValue(generator, favList);
                favoriteToolsList = writer.toString();
            }
        } catch (UserServiceException e) {
            // A preference lookup failure is rethrown wrapped, so the caller sees an exception
            // rather than the cached list.
            throw new ApplicationServiceException("Failed to retrieve user favorite applications.", e);
        } catch (IOException e) {
            LOG.error(JS_FUNCTION_NAME + " failed", e);
        }
        return favoriteToolsList;
    }
}

/*
 * Exposes a JavaScript function that takes a process uid as its first argument, finds the matching
 * tool, asks the application service for that tool's application info and returns it as
 * pretty-printed JSON. The lookup runs before the try block, so failures there propagate to the
 * caller. Only serialization errors are caught, and they turn the result into null.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.application.command.GetApplicationInfo;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationInfo;

import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Returns Otx application info.
 */
public class GetOtxApplicationInfo extends BrowserFunction  {

    /**
     * Instance of logger for this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(GetOtxApplicationInfo.class);

    /**
     * JS Function Name
     */
    private static final String JS_FUNCTION_NAME = "__fdtGetOtxAppInfoPopup";

    /**
     * Constructor. Let's browser function register itself.
     * @param browser Browser at stake.
     */
    public GetOtxApplicationInfo(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] args) {
        // The first argument must be a String process uid, and a tool must exist for it, since
        // getApp is called on the result directly.
        Application application = ToolboxUtils.getToolfromProcUid((String) args[0]).getApp();
        ApplicationInfo applicationInfo = CommandHelper.getCommandInvoker().invoke(
            new GetApplicationInfo(application));

        // Stays null unless serialization completes.
        String json = null;
        LOG.debug("Getting status of tool. " + application);
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory factory = new JsonFactory();

        try {
            StringWriter writer = new StringWriter();
            JsonGenerator generator = factory.createGenerator(writer);
            generator.useDefaultPrettyPrinter();

            mapper.writeValue(generator, applicationInfo);
            json = writer.toString();
            LOG.debug(json);

        } catch (JsonGenerationException e) {
            // JsonGenerationException and JsonMappingException are both IOException subtypes, so
            // all three handlers log the same way and leave json null.
            LOG.error("Failed", e);

        } catch (JsonMappingException e) {
            LOG.error("Failed", e);

        } catch (IOException e) {
            LOG.error("Failed", e);
        }

        // Logs the final value at info level; it is null when serialization failed.
        LOG.info("Getting status of info. " + json);

        return json;
    }
}

/*
 * Returns the current user's account to the calling script as pretty-printed JSON. The account is
 * fetched through the GetUser command and serialized by Jackson on the calling thread, with no
 * background work or callback.
 */
package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetUser;

import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The function to return the account of the current user as JSON.
 */
public class GetWDCAccount extends BrowserFunction {
    /**
     * JavaScript function name.
     */
    private static final String JS_FUNCTION_NAME = "__fdtCoreGetWDCAccount";

    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(GetWDCAccount.class);

    public GetWDCAccount(final Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(final Object[] arguments) {
        // Stays null, and so reaches the script as null, when writing the JSON throws IOException.
        String wdcAccount = null;
        try {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            ObjectMapper objectMapper = new ObjectMapper();
            JsonFactory jf = new JsonFactory();
            StringWriter jsonWriter = new StringWriter();
            JsonGenerator jsonGenerator = jf.createGenerator(jsonWriter);
            jsonGenerator.useDefaultPrettyPrinter();
            ViewUserData viewUserData = commandInvoker.invoke(new GetUser());
            // Only the account value of the user data is serialized, not the whole ViewUserData,
            // so the script sees just that one value's JSON form.
            objectMapper.writeValue(jsonGenerator, viewUserData.getAccount());
            wdcAccount = jsonWriter.toString();
        } catch (IOException e) {
            LOG.info("{} failed", JS_FUNCTION_NAME, e);
        }

        return wdcAccount;
    }
}

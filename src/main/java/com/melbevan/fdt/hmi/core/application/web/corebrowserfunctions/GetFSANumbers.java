/*
 * Exposes a page-callable function that fetches campaign numbers through the shared command
 * invoker and returns them to JavaScript as a pretty-printed JSON array string. The call runs
 * synchronously and ignores any arguments passed by the page.
 */
package com.melbevan.fdt.hmi.core.application.web.corebrowserfunctions;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.rest.client.fdsp.command.GetCampaignNumbers;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetFSANumbers extends BrowserFunction{
    private static final String JS_FUNCTION_NAME = "__fdtCoreGetFSANumbers";
    private static final Logger LOG = LoggerFactory.getLogger(GetFSANumbers.class);

    public GetFSANumbers(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.",
                JS_FUNCTION_NAME);
    }
    
    @Override
    public Object function(Object[] arguments)
    {
        // Stays null unless serialization completes, so the page receives null when an IOException
        // is caught; other exception types propagate out of function.
        String campaignNumbersAsJsonString = null;
        try{
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            
            ObjectMapper fsaMapper = new ObjectMapper();
            JsonFactory factory = new JsonFactory();
            StringWriter writer = new StringWriter();
            JsonGenerator generator = factory.createGenerator(writer);
            generator.useDefaultPrettyPrinter();
            
            List<String> campaignNumbers =
                    commandInvoker.invoke(new GetCampaignNumbers());

            // Writing through the generator applies the pretty printer set above, so a list of two
            // numbers becomes a JSON array spread over several indented lines rather than one
            // compact line.
            fsaMapper.writeValue(generator, campaignNumbers);

            campaignNumbersAsJsonString = writer.toString();
        }catch(IOException e){
            LOG.info("{} failed", JS_FUNCTION_NAME, e);
        }
        return campaignNumbersAsJsonString;
    }//function
    
}

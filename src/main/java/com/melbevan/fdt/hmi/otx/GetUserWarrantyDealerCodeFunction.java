/*
 * Registers the browser function "__fdtGetUserWarrantyDealerCode". When page script calls it, it
 * runs the GetUserWarrantyDealerCodes command within that call and returns the resulting string
 * list to the script as pretty-printed JSON text.
 */
package com.melbevan.fdt.hmi.otx;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.user.command.GetUserWarrantyDealerCodes;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GetUserWarrantyDealerCodes Function class
 *
 */
public class GetUserWarrantyDealerCodeFunction extends BrowserFunction {

	/**
     * The name of the log.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(GetUserWarrantyDealerCodeFunction.class);

    /** The name of this first-class function within the revealed $fdt() */
    private static final String JS_FUNCTION_NAME = "__fdtGetUserWarrantyDealerCode";
	
	public GetUserWarrantyDealerCodeFunction(Browser browser, OtxHmiWebApplication otxHmiWebApplication) {
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

	}

	@Override
	public Object function(Object[] arguments) {
		// Stays null if serialization throws, so the script receives null rather than an empty
		// array.
		String jsonString = null;
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        
        // Only IOException from building the generator or writing JSON is caught and logged; a
        // runtime exception thrown by the command invocation passes out of this method.
        try {
            StringWriter sw = new StringWriter();
            JsonGenerator jg = jf.createGenerator(sw);
            jg.useDefaultPrettyPrinter();
            
            List<String> userWDC = CommandHelper.getCommandInvoker().invoke(new GetUserWarrantyDealerCodes());
            // A list such as ["A1", "B2"] becomes an indented, multi-line JSON array; a null list
            // writes the literal null.
            mapper.writeValue(jg, userWDC);
            jsonString = sw.toString();
            LOG.trace(jsonString);
        } catch (IOException e) {
            LOG.error("{} failed", JS_FUNCTION_NAME, e);
        }
        return jsonString;
	}

}

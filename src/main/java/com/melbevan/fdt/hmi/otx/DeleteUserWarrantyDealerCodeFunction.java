/*
 * Exposes a JavaScript function in an SWT browser that takes a JSON array of warranty dealer codes
 * and invokes a command to delete them. The work runs synchronously inside function, JSON read
 * failures are only logged, and the script receives null either way.
 */
package com.melbevan.fdt.hmi.otx;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.user.command.DeleteWarrantyDealerCodes;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteUserWarrantyDealerCodeFunction extends BrowserFunction {
	
	 private static final transient Logger LOG = LoggerFactory.getLogger(DeleteUserWarrantyDealerCodeFunction.class);
	
	 private static final String JS_FUNCTION_NAME = "__fdtDeleteUserWarrantyDealerCode";
	 
	 public DeleteUserWarrantyDealerCodeFunction(Browser browser, OtxHmiWebApplication otxHmiWebApplication) {
		 super(browser, JS_FUNCTION_NAME);
		 
		 LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		 
	 }


	@Override
	 public Object function(Object[] arguments) {

		 // The first argument must be a string holding a JSON array; for example ["A1","B2"]
		 // becomes the list [A1, B2].
		 String jsonString = (String) arguments[0];
		 
		 ObjectMapper mapper = new ObjectMapper();
		 
		 try {
			 
			 String[] wdcList = mapper.readValue(jsonString, String[].class);
			 List<String> wdc =	Arrays.asList(wdcList);
			 
			 LOG.trace(jsonString);
			 
			 CommandHelper.getCommandInvoker().invoke(new DeleteWarrantyDealerCodes(wdc));
			 
		 } catch (IOException e) {
			 // Only IOException from the JSON read is caught here, and the script is not told that
			 // the call failed.
			 LOG.error("{} failed", JS_FUNCTION_NAME, e);

			 
		 }
		 
		 return null;
	 }
}

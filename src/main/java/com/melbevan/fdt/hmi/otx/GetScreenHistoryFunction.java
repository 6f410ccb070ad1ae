package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.core.application.web.BrowserHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.ui.command.GetScreenHistory;

import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser function for retrieving the most recent screens via {@code GetScreenHistory}.
 *
 */
public class GetScreenHistoryFunction extends BrowserFunction {

	/**
     * The name of the log.
     */
    private static final Logger LOG = LoggerFactory.getLogger(GetScreenHistoryFunction.class);

	/** The name of this first-class function within the revealed $fdt() */
    private static final String JS_FUNCTION_NAME = "__fdtOtxGetScreenHistory";
	
	public GetScreenHistoryFunction(Browser browser) {
		super(browser, JS_FUNCTION_NAME);
		 LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	@Override
	public Object function(final Object[] arguments) {
		// Runs on the calling thread and returns the JSON directly, unlike the callback-based
		// functions. Arguments are ignored.
		List<String> screenHtmlList = CommandHelper.getCommandInvoker().invoke(new GetScreenHistory());
		
		// The function name is passed along with the list, and the formatted string is handed back
		// to the page as the return value.
		String jsonString = BrowserHelper.toJsonFormat(screenHtmlList, JS_FUNCTION_NAME);
		LOG.debug(jsonString);

		return jsonString;
	}

}

package com.melbevan.fdt.hmi.otx;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.web.command.GetSvgContent;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser Function for retrieving SVG images.
 */
public class TransformSvgFunction extends BrowserFunction {
	private static final Logger LOG = LoggerFactory.getLogger(TransformSvgFunction.class);

	/**
	 * The JavaScript calls this function to replace the SVG logo src string in the HTML with an actual SVG image
	 * string.
	 */
	private static final String JS_FUNCTION_NAME = "__fdtOtxTransformSvg";

	/**
	 * Initializes the function.
	 *
	 * @param browser
	 *        the Eclipse browser to which this function gets added
	 */
	@SuppressWarnings("checkstyle:unusedparams")
	public TransformSvgFunction(Browser browser, OtxHmiWebApplication otxHmiWebApplication) {
		// The page script has to call exactly this name. Renaming JS_FUNCTION_NAME breaks every
		// JavaScript caller.
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	/**
	 * Called from JavaScript with the SVG uri as first argument.
	 *
	 * @param arguments
	 *        argument(s) from the JavaScript function call
	 *
	 * @return the new html string with the SVG image, if any
	 */
	@Override
	public Object function(Object[] arguments) {
		// Only the first argument is read, and it must be a JavaScript string or the cast fails.
		// Any further arguments are ignored.
		final String uri = (String) arguments[0];

		// Delegate the chore of handling the svg retrieval to the domain command
		String htmlcontent = CommandHelper.getCommandInvoker()
				.invoke(new GetSvgContent(uri));
		// The command result goes back to JavaScript unchanged. The page receives whatever string
		// GetSvgContent produced for this uri.
		return htmlcontent;
	}
}

package com.melbevan.fdt.hmi.host.moduletoolbox;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * This BrowserFunction will be called by the toolbox Javascript in order to set the favourite status of a tool.
 */
public class ToggleFavouriteToolFunction extends BrowserFunction
{
	private static final String JS_FUNCTION_NAME = "__fdtToggleFavouriteTool";

	/**
	 * Construct an instance of {@link ToggleFavouriteToolFunction}
	 *
	 * @param inBrowser a toolbox Browser instance
	 */
	public ToggleFavouriteToolFunction(final Browser inBrowser)
	{
		super(inBrowser, JS_FUNCTION_NAME);
	}

	@Override
	public Object function(Object[] arguments)
	{
		// Expects a String id and a Boolean state; fewer than two arguments throws
		// ArrayIndexOutOfBoundsException.
		ToolboxUtils.toogleFavouriteState((String) arguments[0], (Boolean) arguments[1]);
		return "";
	}
}

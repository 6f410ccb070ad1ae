/*
 * Registers a browser JavaScript function that forwards a category and rank to
 * ToolboxUtils.moveFavouriteToolRankDown and returns an empty string.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class MoveFavouriteToolRankDown extends BrowserFunction {

	private static final String JS_FUNCTION_NAME = "__fdtMoveFavouriteToolRankDown";

	public MoveFavouriteToolRankDown(Browser moduleToolboxBrowser) {

		super(moduleToolboxBrowser, JS_FUNCTION_NAME);
	}

	@Override
	public Object function(Object[] arguments) {

		Double rank = (Double) arguments[1];
		String category = (String) arguments[0];
		// The script's number arrives as a Double; it is truncated and then one is added, so 2.0
		// becomes 3.
		int oldRank = rank.intValue() + 1;
		ToolboxUtils.moveFavouriteToolRankDown(category, oldRank);

		return "";
	}
}

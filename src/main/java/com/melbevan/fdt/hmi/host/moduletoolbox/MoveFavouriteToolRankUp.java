/*
 * Registers a browser JavaScript function that forwards a category and rank to
 * ToolboxUtils.moveFavouriteToolRankUp and returns an empty string.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class MoveFavouriteToolRankUp extends BrowserFunction {

	private static final String JS_FUNCTION_NAME = "__fdtMoveFavouriteToolRankUp";

	public MoveFavouriteToolRankUp(Browser moduleToolboxBrowser) {

		super(moduleToolboxBrowser, JS_FUNCTION_NAME);
	}

	@Override
	public Object function(Object[] arguments) {

		Double rank = (Double) arguments[1];
		String category = (String) arguments[0];
		// The script's number arrives as a Double; it is truncated and then one is added, so 0.0
		// becomes 1.
		int oldRank = rank.intValue() + 1;
		ToolboxUtils.moveFavouriteToolRankUp(category, oldRank);

		return "";
	}
}

package com.melbevan.fdt.hmi.host.moduletoolbox;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * This BrowserFunction will be called by the toolbox Javascript in order to save the user's checkbox preference
 * for the Self Test Module Select View.
 */
public class SelfTestModuleSelectViewFunction extends BrowserFunction
{
	private static final String JS_FUNCTION_NAME = "__fdtSaveSelfTestModuleSelectView";

	/**
	 * Construct an instance of SelfTestModuleSelectViewFunction
	 *
	 * @param inBrowser a toolbox Browser instance
	 */
	public SelfTestModuleSelectViewFunction(final Browser inBrowser)
	{
		super(inBrowser, JS_FUNCTION_NAME);
	}

	@Override
	public Object function(Object[] arguments)
	{
		// The first argument must be a Boolean; a missing argument throws before anything is
		// saved.
		ToolboxUtils.setSelfTestModuleSelectView((Boolean)arguments[0]);
		// The JS side gets an empty string whether or not the save took effect.
		return "";
	}

}

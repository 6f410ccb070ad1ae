/*
 * Gives the self-test page the current connectivity mode as a string. On each call it runs a
 * GetConnectivityMode command through the shared command invoker.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.GetConnectivityMode;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetConnectivityModeSelftest extends BrowserFunction
{
	private static final Logger LOG = LoggerFactory.getLogger(GetConnectivityModeSelftest.class);
	private static final String JS_FUNCTION_NAME = "__fdtGetConnectivityModeSelftest";

	public GetConnectivityModeSelftest(Browser browser)
	{
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	@Override
	public Object function(Object[] arguments)
	{
		ConnectivityMode connectivityMode = CommandHelper.getCommandInvoker().invoke(new GetConnectivityMode());
		// String.valueOf turns a null mode into the text "null" instead of returning null to the
		// page.
		return String.valueOf(connectivityMode);
	}
}

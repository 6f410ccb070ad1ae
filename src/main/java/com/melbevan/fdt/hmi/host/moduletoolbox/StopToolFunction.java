package com.melbevan.fdt.hmi.host.moduletoolbox;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Function to allow a user to stop a running tool from the toolbox
 * 
 */
public class StopToolFunction extends BrowserFunction
{
	private static final Logger LOG = LoggerFactory.getLogger(StopToolFunction.class);
	private static final String JS_FUNCTION_NAME = "__fdtStopTool";

	/**
	 * Constructor for the stop tool function operation
	 * 
	 * @param browser
	 */
	public StopToolFunction(final Browser browser)
	{
		super(browser, JS_FUNCTION_NAME);
	}

	@Override
	public Object function(Object[] arguments)
	{
		LOG.info("Attempting to stop tool");

		// stopTool receives the lookup result as is, including null when the procUid matches no
		// tool.
		Tool tool = ToolboxUtils.getToolfromProcUid((String)(arguments[0]));

		// The stop result is returned directly to the Javascript caller.
		return ToolboxManagerSingleton.getInstance().stopTool(tool);
	}

}

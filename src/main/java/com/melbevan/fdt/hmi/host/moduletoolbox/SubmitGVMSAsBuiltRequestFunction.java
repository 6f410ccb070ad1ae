package com.melbevan.fdt.hmi.host.moduletoolbox;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This BrowserFunction is used to submit GVMS as built request. When called from the js layer it shows the GVMS
 * popup to the user.
 */
public class SubmitGVMSAsBuiltRequestFunction extends BrowserFunction
{
	private final static transient Logger LOG = LoggerFactory.getLogger(SubmitGVMSAsBuiltRequestFunction.class);
	private static final String JS_FUNCTION_NAME = "__fdtCoreShowGVMSPopup";

	/**
	 * Construct an instance of SubmitGVMSAsBuiltRequestFunction
	 *
	 * @param inBrowser a toolbox Browser instance
	 */
	public SubmitGVMSAsBuiltRequestFunction(final Browser inBrowser)
	{
		super(inBrowser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	@Override
	public Object function(Object[] arguments)
	{

		// The first argument must be a String. It is handed on unparsed as the PID address, and a
		// missing argument throws before the popup.
		String pidAddress = (String)arguments[0];
		ToolboxUtils.showGVMSPopUpToUser(pidAddress);
		return "";
	}
}

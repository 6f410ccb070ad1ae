package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.application.command.SetFullDownloadMode;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This function will be called by the Javascript toolbox in order to set Full Download value.
 * 
 *
 */
public class SetFullDownload extends BrowserFunction
{
	private static final Logger LOG = LoggerFactory.getLogger(SetFullDownload.class);

	private static final String JS_FUNCTION_NAME = "__fdtSetFullDownload";

	/**
	 * Construct a persistent SetFullDownload as a bridge between Javascript and Java
	 * 
	 * @param browser A browser instance in which the function will reside
	 */
	public SetFullDownload(final Browser browser)
	{
		super(browser, JS_FUNCTION_NAME);
	}

	@Override
	public Object function(Object[] arguments)
	{
		LOG.debug("Attempting to setFullDownload");

		// A null argument array makes this a no-op. Otherwise the first argument must be a
		// Boolean, and it is sent as the full-download mode.
		if (arguments != null)
		{
			SetFullDownloadMode setFDMode = new SetFullDownloadMode((Boolean) arguments[0]);

			CommandHelper.getCommandInvoker().invoke(setFDMode);
		}

		return "";
	}

}

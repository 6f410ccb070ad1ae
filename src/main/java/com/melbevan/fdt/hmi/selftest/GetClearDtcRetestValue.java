/*
 * Tells the self-test page whether the clear-and-retest controls should stay hidden, taking the
 * answer from the application view's hide-snapshot-button flag.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetClearDtcRetestValue extends BrowserFunction 
{

	private static final Logger LOG = LoggerFactory.getLogger(GetClearDtcRetestValue.class);
	private static final String JS_FUNCTION_NAME = "__fdtGetClearDtcRetestValue";
	/**
	 * Kept between calls: while the view-CMDTCs flag is on, this field is not refreshed, so the
	 * last stored value is returned, initially false.
	 */
	private boolean retVal = false;

	public GetClearDtcRetestValue ( Browser browser)
	{
		super (browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	@Override
	public Object function(Object[] arguments) 
	{
		LOG.info ( "Attempting to get DTC clear and Retest Flag" );
		if(!ToolboxManagerSingleton.getInstance().getViewCMDTCs())
		{
			retVal = SelfTestApplicationView.getSingleton().isHideSnapShotButton();
		}
		return retVal;
	}
}

package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.selftestImpl.GetClearedDTCsFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetClearedDTCsFunction extends BrowserFunction
{
    private static final transient Logger LOG = LoggerFactory.getLogger(GetClearedDTCsFunction.class);

    /**
     * Script calls the function by this registered name, so changing the constant breaks the
     * page's call.
     */
    private static final String JS_FUNCTION_NAME = "__fdtSelfTestGetClearedDTCs";

    private final GetClearedDTCsFunctionImpl getClearedDTCsFunctionImpl;

    public GetClearedDTCsFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        // The work is done in GetClearedDTCsFunctionImpl, built once per browser registration.
        getClearedDTCsFunctionImpl = new GetClearedDTCsFunctionImpl(selfTestHmiApplication);
    }

	/* This function is called from self test related java script through browser function
	 * GUI perspective
     */
	@JsonIgnoreProperties(ignoreUnknown = true)
	@Override
	public Object function(Object[] arguments)
	{
		/* It is used for retrieving the cleared DTCs to the GUI
		 */
		return getClearedDTCsFunctionImpl.function(arguments);
	}
}

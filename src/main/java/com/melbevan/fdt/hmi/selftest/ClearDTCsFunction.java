/*
 * Passes a JavaScript call from the self-test page to the DTC-clearing logic, which lives in an
 * implementation object built once around the self-test application. Before it delegates, it turns
 * off the shared toolbox flag for viewing CMDTCs and records a start timestamp in the application
 * stop watch.
 */
package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.core.application.HmiApplicationStopWatch;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.selftestImpl.ClearDTCsFunctionImpl;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class ClearDTCsFunction extends BrowserFunction
{
	private static final String JS_FUNCTION_NAME = "__fdtClearDTCs";
	private static final Logger LOG = LoggerFactory.getLogger(ClearDTCsFunction.class);

	private final ClearDTCsFunctionImpl clearDTCsFunctionImpl;

	public ClearDTCsFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication)
	{
		super(browser, JS_FUNCTION_NAME);
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		clearDTCsFunctionImpl = new ClearDTCsFunctionImpl(selfTestHmiApplication);
	}

	/* This function is called from self test related java script through browser function
	 * GUI perspective
     */
	@JsonIgnoreProperties(ignoreUnknown = true)
	@Override
	public Object function(Object[] arguments)
	{
		// Once this shared flag is off, later calls that read it, such as the retest-value and
		// freeze-frame link functions, take their non-view branch.
		ToolboxManagerSingleton.getInstance().setViewCMDTCs(false);
		// A nanoTime reading has an arbitrary origin, so it means something only when compared
		// with another nanoTime reading.
		long GUIStart = System.nanoTime();
		/*Record the GUI start time in the stop watch*/
		HmiApplicationStopWatch.getInstance()
							   .addStartTime(GUIStart,"before");
		// Whatever the implementation returns goes straight back to the page.
		return clearDTCsFunctionImpl.function(arguments);
	}
}

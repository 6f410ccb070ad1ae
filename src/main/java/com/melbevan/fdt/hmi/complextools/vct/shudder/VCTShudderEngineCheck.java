package com.melbevan.fdt.hmi.complextools.vct.shudder;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VCTShudderEngineCheck - called from the Angular web application to start the engine in Java.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class VCTShudderEngineCheck extends BrowserFunction {
	/**
	 * The name under which the web page calls this function.
	 */
	private static final String JS_FUNCTION_NAME = "__fdtCheckRpm";
	private static final Logger LOG = LoggerFactory.getLogger(VCTShudderEngineCheck.class);

	private VCTShudderApplicationView shudderApplicationView;

	/**
	 * Constructor.
	 *
	 * @param browser               The Browser.
	 * @param applicationView       The VCT Shudder Application View.
	 */
	public VCTShudderEngineCheck(Browser browser,
			VCTShudderApplicationView applicationView) {
		// The BrowserFunction constructor installs the function in the browser under
		// JS_FUNCTION_NAME.
		super(browser, JS_FUNCTION_NAME);

		shudderApplicationView = applicationView;
		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.browser.BrowserFunction#function(java.lang.Object[])
	 */
	@Override
	@JsonIgnoreProperties(ignoreUnknown = true)
	public Object function(Object[] arguments) {
		// Any arguments from the page are ignored.
		shudderApplicationView.startEngine();
		// The JavaScript caller receives null.
		return null;
	}
}

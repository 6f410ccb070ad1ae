package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.selftestImpl.SetFontSizeImpl;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class provides the HTML View Javascript function for setting Font Size.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class SetFontSizeFunction extends BrowserFunction {
    /**
     * Name the page script calls to change the font size.
     */
    private static final String JS_FUNCTION_NAME = "__fdtSetFontSize";
    /**
     * Define a logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(SetFontSizeFunction.class);
    private final SetFontSizeImpl setFontSizeImpl;

    /**
     * Constructor of {@link SetFontSizeFunction}.
     * 
     * @param browser
     *            the SWT HTML Browser
     * @param selfTestHmiApplication
     *            the selftest host application
     */
    public SetFontSizeFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        // All work is delegated to one SetFontSizeImpl, created per function instance with the
        // self test application.
        setFontSizeImpl = new SetFontSizeImpl(selfTestHmiApplication);
    }

    @Override
    @JsonIgnoreProperties(ignoreUnknown = true)
    public Object function(Object[] arguments) {
        // The value returned to the script is whatever the implementation returns; this class adds
        // no handling of its own.
        return setFontSizeImpl.function(arguments);
    }
}

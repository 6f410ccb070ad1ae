package com.melbevan.fdt.hmi.complextools.reset;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Javascript call back function that closes the result screen after
 * completing the test.
 */
public class ResetResultsCloseFunction extends BrowserFunction {
    private static final Logger LOG = LoggerFactory.getLogger(ResetResultsCloseFunction.class);

    /**
     * JavaScript on the page calls the function by this name, so renaming it breaks the call from
     * the page.
     */
    private static final String JS_FUNCTION_NAME = "__fdtCloseResultsScreen";
    private ResetHmiApplication resetHmiApplication = null;
    private final ResetResultsCloseFunctionImpl resetResultsimpl;

    public ResetResultsCloseFunction(final Browser browser, final ResetHmiApplication resetHmiApplication) {
        // The super constructor registers the function with the browser, so script can call it as
        // soon as this object exists.
        super(browser, JS_FUNCTION_NAME);
        this.resetHmiApplication = resetHmiApplication;
        resetResultsimpl = new ResetResultsCloseFunctionImpl(resetHmiApplication);
    }



    /**
     * Delegates the javascript call to the implementation, which closes the
     * result screen.
     * 
     * @param arguments
     *            argument from javascript
     * @return arguments
     */
    @Override
    public Object function(Object[] arguments) {
        LOG.info("inside Reset Results function");
        // The value returned here goes back to the script caller.
        return resetResultsimpl.function(arguments);
    }
}

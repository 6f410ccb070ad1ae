package com.melbevan.fdt.hmi.highpressurefueltest;

import com.melbevan.fdt.hmi.highpressurefueltest.impl.GetRoutineParamFunctionImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the FDT hosted javascript function <em>__fdtHPFTGetRoutineParam()</em>.
 *
 */
public class GetRoutineParamFunction  extends BrowserFunction {
	// ============================================================================
    //
    //                                 Attributes
    //
    // ============================================================================

    private static final Logger LOG = LoggerFactory.getLogger(GetTestResultsFunction.class);
    private static final String JS_FUNCTION_NAME = "__fdtHPFTGetRoutineParam";

    private final GetRoutineParamFunctionImpl getTestResultsFunctionImpl;

    /**
     * Public constructor.
     *
     * @param browser SWT Browser instance
     * @param hpftHmiApplication HmiApplication
     */
    public GetRoutineParamFunction(final Browser browser, final HPFTHmiWebApplication hpftHmiApplication) {
        // Binding __fdtHPFTGetRoutineParam happens here. It must precede any script call, or the
        // page sees an undefined function.
        super(browser, JS_FUNCTION_NAME);

        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

        // The impl is bound to the application passed in and is the only state this wrapper keeps.
        getTestResultsFunctionImpl = new GetRoutineParamFunctionImpl(hpftHmiApplication);
    }


    /**
     * The FDT hosted javascript function <em>__fdtHPFTGetRoutineParam()</em>.
     *
     * @param arguments Browser function arguments
     * @return Response for the Browser
     */
    @Override
    public Object function(final Object[] arguments) {

        // Delegates unchanged. SWT invokes this on the UI thread and converts the result for the
        // script.
        return getTestResultsFunctionImpl.function(arguments);
    }
}

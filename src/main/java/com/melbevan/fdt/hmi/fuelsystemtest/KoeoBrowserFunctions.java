/*
 * Builds and tears down the browser functions for the KOEO page: results, the low-pressure data
 * buffer, stop, retest and continue-to-RIF. It keeps the application view and a leakdown buffer
 * unwrapped from a GuardedValue, and passes that buffer only to the data-buffer function when
 * createFunctions runs. disposeFunctions disposes every registered function and empties the list.
 */
package com.melbevan.fdt.hmi.fuelsystemtest;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;
import com.melbevan.fdt.hmi.fuelsystemtest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.fuelsystemtest.common.LeakdownResultDataBuffer;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Class that defines all browser functions that may be used within this application.
 * 
 */
public class KoeoBrowserFunctions implements CustomBrowserFunctions {
    /** Shared logger for the class */
    private static final transient Logger LOG = LoggerFactory.getLogger(KoeoBrowserFunctions.class);
    
    private final FuelSystemTestApplicationView ftTestApplicationView;    

    private final ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
    private FuelPressureLeakdownResult resultValues;
    /**
     * This buffer is the one the data-buffer function drains. It is read when createFunctions
     * runs, so a replacement set afterwards through setDataBuffer does not reach a function that
     * already exists.
     */
    private LeakdownResultDataBuffer dataBuffer;
    private GetKOEOResultsFunction getKOEOResultsFunction;

    public KoeoBrowserFunctions(FuelSystemTestApplicationView ftTestApplicationView, 
    		final GuardedValue<LeakdownResultDataBuffer> dataBufferVariable) {         
        this.ftTestApplicationView = ftTestApplicationView;
        this.dataBuffer = dataBufferVariable.getValue();
    }

    /**
     * Updates the data buffer variable form OTX.
     * @param dataBufferVariable The new dataBuffer variable
     */
	public void setDataBuffer(GuardedValue<LeakdownResultDataBuffer> dataBufferVariable) {
		// Takes the guarded value's current content; only functions created after this call see
		// the new buffer.
		this.dataBuffer = dataBufferVariable.getValue();
	}

	@Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }
    
    @Override
    public boolean createFunctions(final Browser browser) {
        // The non-short-circuit &= evaluates every add. Calling this twice without
        // disposeFunctions between the calls appends a second set of functions to the list.
        boolean success = true;
        success &= browserFunctions.add(new GetKOEOResultsFunction(browser, ftTestApplicationView));
        success &= browserFunctions.add(new DataBufferFunction(browser, dataBuffer, ftTestApplicationView));
        success &= browserFunctions.add(new StopKOEOFunction(browser, ftTestApplicationView));
        success &= browserFunctions.add(new RetestKOEOFunction(browser, ftTestApplicationView));
        success &= browserFunctions.add(new ContinueToRIfFunction(browser, ftTestApplicationView));
        
        if (!success) {
            LOG.error("Failed to register functions!");
        }
        
        return success;
    }

    @Override
    public void disposeFunctions() {
        // Each function is disposed, removing it from its browser, before the list is cleared.
        for (BrowserFunction browserFunction : browserFunctions) {
            browserFunction.dispose();
        }
        browserFunctions.clear();
    }

}

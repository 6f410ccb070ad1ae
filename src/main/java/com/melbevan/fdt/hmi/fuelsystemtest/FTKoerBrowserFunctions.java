/*
 * Builds and tears down the set of browser functions for the KOER page, all bound to one
 * application view. It also holds a leakdown buffer unwrapped from a GuardedValue, and
 * createFunctions hands that buffer only to the data-buffer function. disposeFunctions disposes
 * every registered function and empties the list, so the next createFunctions starts from an empty
 * set.
 */
package com.melbevan.fdt.hmi.fuelsystemtest;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.fdt.hmi.core.application.web.CustomBrowserFunctions;
import com.melbevan.fdt.hmi.fuelsystemtest.common.LeakdownResultDataBuffer;

import java.util.ArrayList;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FTKoerBrowserFunctions implements CustomBrowserFunctions {
    /** Shared logger for the class */
    private static final transient Logger LOG = LoggerFactory.getLogger(FTKoerBrowserFunctions.class);
    
    private final FuelSystemTestApplicationView ftFuelTestApplicationView;

    private final ArrayList<BrowserFunction> browserFunctions = new ArrayList<BrowserFunction>();
    /**
     * Read only when createFunctions runs, so a buffer swapped in later via setFrpDataBuffer does
     * not reach a data-buffer function that was already built.
     */
    private LeakdownResultDataBuffer frpDataBuffer;
    
    
    public FTKoerBrowserFunctions(FuelSystemTestApplicationView ftFuelTestApplicationView, 
    		final GuardedValue<LeakdownResultDataBuffer> frpDataBuffer) {         
        this.ftFuelTestApplicationView = ftFuelTestApplicationView;
        this.frpDataBuffer = frpDataBuffer.getValue();
    }

    /**
     * Returns the leakdown data buffer.
     * @return The current frpDataBuffer
     */
    public LeakdownResultDataBuffer getFrpDataBuffer() {
		return frpDataBuffer;
	}

    /**
     * Updates the leakdown data buffer variable form OTX.
     * @param frpDataBufferVariable The new frpDataBuffer variable
     */
	public void setFrpDataBuffer(GuardedValue<LeakdownResultDataBuffer> frpDataBufferVariable) {
		// Takes the guarded value's current content; only functions created after this call see
		// the new buffer.
		this.frpDataBuffer = frpDataBufferVariable.getValue();
	}

	@Override
    public ArrayList<BrowserFunction> getBrowserFunctions() {
        return browserFunctions;
    }
    
    @Override
    public boolean createFunctions(final Browser browser) {
        // The non-short-circuit &= evaluates every add. Calling this twice without
        // disposeFunctions between the calls appends a second set of functions to the same list.
        boolean success = true;
        success &= browserFunctions.add(new GetKOERFTResultsFunction(browser, ftFuelTestApplicationView));
        success &= browserFunctions.add(new KoerFTDataBufferFunction(browser, frpDataBuffer, ftFuelTestApplicationView));
        success &= browserFunctions.add(new StopKOERFunction(browser, ftFuelTestApplicationView));
        success &= browserFunctions.add(new RetestKOERFunction(browser, ftFuelTestApplicationView));
        success &= browserFunctions.add(new GetKOERTestRunningStatusFunction(browser, ftFuelTestApplicationView));

        if (!success) {
            LOG.error("Failed to register functions!");
        }        
        return success;
    }

    @Override
    public void disposeFunctions() {
        // Each function is disposed before the list is cleared, which removes it from its browser.
        for (BrowserFunction browserFunction : browserFunctions) {
            browserFunction.dispose();
        }
        browserFunctions.clear();
    }

}

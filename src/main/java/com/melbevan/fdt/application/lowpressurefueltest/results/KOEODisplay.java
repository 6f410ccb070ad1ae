/*
 * Shows the KOEO results screen on a thread of its own. showScreen starts a single thread that
 * runs this object, and run calls doKOEOResultsScreen. That method wraps the leakdown result and
 * data buffer in guarded values, opens the screen with them as bidirectional arguments and passes
 * the screen to runLatchParallelExecutor. Callers can join the thread through waitForThread or
 * interrupt it through interrupt. Both rely on the thread field that showScreen sets.
 */
package com.melbevan.fdt.application.lowpressurefueltest.results;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.lowpressurefueltest.LowPressureFuelTestImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.lowpressurefueltest.common.LeakdownResultDataBuffer;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("nls")
public class KOEODisplay extends Common implements Runnable {

	private static final Logger LOG = LoggerFactory.getLogger(KOEODisplay.class); //Logger

    private static final String LPFT_KOEO_RESULTS_DISPLAY = "LPFuelTestsKOEO";
    
    /**
     * This is null until the first showScreen call and is never cleared afterwards, so each
     * instance starts at most one thread.
     */
    private Thread thread = null;

    private final LowPressureFuelTestImpl lpftImpl;
    private final LeakdownResultDataBuffer lrDataBuffer;
    private final FuelPressureLeakdownResult leakDownResult;

    private static final String LPFT_THREAD_NAME = "LPFT-KOEO-Results-Screen";
    
    /**
     * KOEO class constructor
     */
    public KOEODisplay(LowPressureFuelTestImpl lpftImpl, FuelPressureLeakdownResult leakDownResult, LeakdownResultDataBuffer lrDataBuffer) {
    	this.lpftImpl = lpftImpl;
        this.leakDownResult = leakDownResult;
        this.lrDataBuffer = lrDataBuffer;
    }
    
    /**
     * Starts the KOEO results screen and uses thread
     */
    public void showScreen()
    {
    	LOG.info("Starting LPFT results Screen...");
    	AuthorLogUtil.createAuthorLogInfo(lpftImpl.getApplication(), "Starting LPFT results Screen...");
    	// A repeat call starts no new thread, but the two log lines above still run each time.
    	if(thread == null)
    	{
    		LOG.info("Creating LPFT Results thread...");
    		thread = new Thread(this, LPFT_THREAD_NAME);
    		thread.start();
    	}
    }
    
    /**
    * Get the thread created when showing screen
    */
    public Thread getThread()
    {
    	return thread;
    }
    
    /**
     * Acts as a join function
     */
    public void waitForThread()
    {
    	if(thread != null)	
    	{
    		try
    		{
    			thread.join();
    		}
    		catch(InterruptedException e)
    		{
    			// An interrupt of the waiting caller ends the wait early, while the results thread
    			// itself keeps running.
    			LOG.error("waitForThread was interrupted");
    		}
    	}
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
    	try {
			doKOEOResultsScreen();
		} catch (FordEtisRuntimeException | InterruptedException
				| ResourceException e) {
			// Errors end the thread after being logged, and the caller that started it never sees
			// them.
			LOG.error("run() interrupted", e);
		}
    	
    }
    
    /**
     * Stops the KOEO thread
     */
    public void interrupt() {
    	// This throws if showScreen has not yet created the thread.
    	thread.interrupt();
    }
    
    /**
     * Use CT services to go to the KOEO results screen
     */
    protected void doKOEOResultsScreen() throws ResourceException,
			FordEtisRuntimeException, InterruptedException
	{
    	
        LOG.info("Starting LPFT KOEO Display.");
        AuthorLogUtil.createAuthorLogInfo(lpftImpl.getApplication(), "Starting LPFT KOEO Display.");
        // The screen receives these guarded wrappers as bidirectional arguments, keyed
        // LPFT_LEAKDOWN_RESULT and LPFT_DATA_BUFFER.
        GuardedValue<FuelPressureLeakdownResult> leakDownDataVariable = new GuardedValue<FuelPressureLeakdownResult>(leakDownResult);
        GuardedValue<LeakdownResultDataBuffer> resultDataVariable = new GuardedValue<LeakdownResultDataBuffer>(lrDataBuffer);
        ScreenReference lpftResultsScreen = new ScreenReference();
        try
        {
            //CT services method that opens the results screen and allows the developer to pass in data 
            Screen screen = lpftImpl.getComplexToolApplication().openScreen( LPFT_KOEO_RESULTS_DISPLAY, new BidiArgument(new StringLiteral("LPFT_LEAKDOWN_RESULT").getValue(), leakDownDataVariable), new BidiArgument(new StringLiteral("LPFT_DATA_BUFFER").getValue(), resultDataVariable));
            lpftResultsScreen.setValue(screen);
            // This call is inherited from Common and takes the screen reference. It runs on the
            // results thread, not on the thread that called showScreen.
            runLatchParallelExecutor(1, lpftResultsScreen);
        }
        catch (InterruptedException | FordEtisRuntimeException e){
            // Failures from opening or handling the screen are logged here. As a result, run's own
            // catch sees only exceptions raised outside this block, such as those from the guarded
            // wrappers above.
            LOG.error("doKOEOResultsScreen failed", e);
        }
        
        
	}
}

package com.melbevan.fdt.application.vct.shudder;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used for the VCT Shudder pre-condition screen.
 */
public class VCTPreConditionScreen extends Common implements Runnable  {

	private static final String VCT_SHUDDER_PRECONDITION = "VCTShudderPrecondition";

	private static final Logger LOG = LoggerFactory.getLogger(VCTPreConditionScreen.class);

	/** The Constant VCT_PRECONDITION_THREAD_NAME. */
	private static final String VCT_PRECONDITION_THREAD_NAME = "VCT-PreCondition-Screen";

	/** The thread. */
	private Thread thread = null;	
	/** The ShudderImpl. */
	private VCTShudderImpl shudderImpl;


	/**
	 * Instantiates a new VCT precondition screen impl.
	 * 
	 * @param shudderImpl the VCT Shudder Implementation
	 */
	public VCTPreConditionScreen(VCTShudderImpl shudderImpl) {
		this.shudderImpl= shudderImpl;
	}

	/**
	 * Show precondition screen.
	 */
	public void showScreen() {
		LOG.info( "Starting RC results Screen..." );		
		// Only the first call starts a thread. The field is never cleared, so later calls do
		// nothing, even after the screen thread has finished.
		if( thread == null ) {
			thread= new Thread (this,VCT_PRECONDITION_THREAD_NAME );
			thread.start();
		}
	}
	
	/**
	 * Gets the thread.
	 * 
	 * @return the thread object, or null if the screen was not shown.
	 */
	public Thread getThread() {
		return thread;
	}	

	/**
	 * Interrupts the screen thread.
	 */
	public void closeScreen() {
		// Requires showScreen to have been called first; before that the thread is null.
		thread.interrupt();
	}

	/**
	 * Waits for the completion of VCT Precondition Screen Thread.
	 * 
	 */	
	public void waitForThread() {
		if (null!=thread) {
			try {
				// Blocks until run returns. If the waiting thread is interrupted, the error is
				// logged and this returns without waiting further.
				thread.join();
			} catch (InterruptedException e) {
				LOG.error("waitForThread was interrupted");
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void run() {
		// Errors are logged here so the screen thread ends instead of throwing.
		try {
			doPreconditionScreen();
		} catch (FordEtisRuntimeException | InterruptedException | ResourceException e) {
			LOG.error("doResultsScreen failed", e);
		}
	}

	/** Creates the precondition screen
	 * 
	 * @throws ResourceException
	 * @throws InterruptedException
	 * @throws FordEtisRuntimeException
	 */
	protected void doPreconditionScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {
		ScreenReference preconditionScreen = new ScreenReference();
		Screen screen;
		// Runtime and interrupt failures are logged here. A ResourceException is not caught, so it
		// passes up to run.
		try {
			// Opens the screen by its fixed name with no arguments.
			screen = shudderImpl.getComplexToolApplication().openScreen(new StringLiteral(VCT_SHUDDER_PRECONDITION).getValue(), new Argument[0]);
			preconditionScreen.setValue(screen);		
			runLatchParallelExecutor(1, preconditionScreen, new GuardedValue[0]);
		} catch (FordEtisRuntimeException | InterruptedException e) {
			LOG.error("doPreconditionScreen failed", e);
		}
	}
}

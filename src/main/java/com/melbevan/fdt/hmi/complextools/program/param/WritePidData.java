/*
 * Exposes the JavaScript function __fdtWritePidData to the browser and hands each call's arguments
 * to a WritePidDataImpl built for the same view.
 */
package com.melbevan.fdt.hmi.complextools.program.param;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationStopWatch;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The following class is responsible to write pid into the controller
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class WritePidData extends BrowserFunction {

	private static final Logger LOG = LoggerFactory.getLogger(WritePidData.class);

	private static final String JS_FUNCTION_NAME = "__fdtWritePidData";

	private ProgramParamApplicationView programParamAppView;

	private WritePidDataImpl writePidDataImpl;

	public WritePidData(Browser browser, ProgramParamApplicationView programParamAppView) {
		super(browser, JS_FUNCTION_NAME);
		this.programParamAppView = programParamAppView;

		LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
		this.writePidDataImpl = new WritePidDataImpl(programParamAppView);
	}

	@Override
	public Object function(Object[] arguments) {

		long start = System.nanoTime();
		// The start time is recorded under the label "before" for timing.
		HmiApplicationStopWatch.getInstance().addStartTime(start, "before");

		
		HmiApplication hmiapp = programParamAppView.getHmiApplication();
		
		// The application is made exclusive before the write starts.
		hmiapp.getHmiApplicationManager().makeAppExclusive(hmiapp);
		// The write runs on a separate HmiThread, so the browser call returns null at once and
		// never receives the write's outcome.
		new HmiThread(new Runnable() {
			
			@Override
			public void run() {				
				writePidDataImpl.function(arguments);
			}
		}).start();
		return null; 
	}

	

	
}

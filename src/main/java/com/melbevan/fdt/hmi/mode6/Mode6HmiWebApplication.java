/*
 * Acts as the Mode 6 SWT application: it creates the shared view, keeps the results that the view
 * hands over for the browser functions, and ties its lifetime to the bootstrap. When the bootstrap
 * reports that the FDT application has ended, it asks to be closed on the UI thread unless onEnd
 * has already run. onEnd closes the view's screens, stops the bootstrap and drops the view
 * singleton.
 */
package com.melbevan.fdt.hmi.mode6;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Mode6HmiWebApplication extends SwtApplication {

	private static final transient Logger LOG = LoggerFactory.getLogger(Mode6HmiWebApplication.class);

	/**
	 * Set by onEnd so that a close scheduled earlier does not ask the manager to close an
	 * application that is already ending.
	 */
	private boolean hostEnded = false;
	private CombinedMode6TestData mode6TestData;
	/**
	 * Static, so one DSP result map is shared by all instances and read by GetDSPMode6Result
	 * without an application reference. It stays null until set.
	 */
	private static Map<String,String> dspMode6TestData;

	private Mode6ApplicationView view;

	public Mode6HmiWebApplication() {
	}
	
	public CombinedMode6TestData getMode6Results(){
		return this.mode6TestData;
	}

	public void setMode6Results(CombinedMode6TestData mode6TestData){
		this.mode6TestData = mode6TestData;
	}

	public static Map<String, String> getDSPMode6Results(){
		return dspMode6TestData;
	}

	public static void setDSPMode6Results(Map<String,String> dspMode6TestResult){
		dspMode6TestData=dspMode6TestResult;
	}

	@Override
	public HmiApplicationView createView(Composite parent) {

		view = Mode6ApplicationView.createSingleton(parent);
		// The view reads the application back through getHmiApplication to hand over results, so
		// this link must be set before a results screen is shown.
		view.setHmiApplication(this);

		return view;
	}

	@Override
	public boolean onStart() {

		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
		if (fdtApplicationBootstrap != null) {
			fdtApplicationBootstrap.addFdtApplicationBootstrapListener(new FdtApplicationBootstrapListener() {
				@Override
				public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
				}

				@Override
				public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {
					LOG.info("Calling closeApplicationView");
					closeApplicationView();
				}
			});
			fdtApplicationBootstrap.start();
		}
		return true;
	}

	@Override
	public boolean onEnd() {
		
		LOG.info("onEnd");

		// Relies on createView having run, since view is assigned only there.
		view.closeScreens();

		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
		if (fdtApplicationBootstrap != null) {
			fdtApplicationBootstrap.stop();
		}

		hostEnded = true;
		
		Mode6ApplicationView.removeSingleton(); 
		
		return true;
	}

	private void closeApplicationView() {

		LOG.info("Calling closeApplicationView");
		Display display = Display.getDefault();
		if((display != null) && (!display.isDisposed()))
		{
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					HmiApplicationView view = getHmiApplicationView();
					// Skips closing when the view is already gone or onEnd has already run.
					if ((view != null) && (!view.isDisposed()) && !hostEnded) {
						LOG.info("Calling closeApplication");
						getHmiApplicationManager().closeApplication(Mode6HmiWebApplication.this);
					}
				}
			});
		}
	}
}

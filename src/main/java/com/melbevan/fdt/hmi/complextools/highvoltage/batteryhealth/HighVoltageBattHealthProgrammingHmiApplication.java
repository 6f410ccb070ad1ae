/*
 * Runs the battery health screen as an SWT application. createView builds the single view and
 * links it back to this object. onStart hooks a bootstrap listener that closes the view when the
 * bootstrap reports the application ended, and onEnd tears these links down again. It also stores
 * the HVAllArrays result set, reachable through getHvAllArrays and setHvAllArrays by code holding
 * this object, such as the browser functions that receive it.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HighVoltageBattHealthProgrammingHmiApplication extends SwtApplication {

	private static final transient Logger LOG = LoggerFactory.getLogger(HighVoltageBattHealthProgrammingHmiApplication.class);
	/**
	 * Set only by onEnd. Once it is true, a close queued by closeApplicationView no longer asks
	 * the manager to close this application.
	 */
	private boolean hostEnded = false;

	private HighvoltageBattHealthProgrammingApplicationView highvoltageBattHealthProgrammingApplicationView = null;
	private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
	
	private HVAllArrays hvAllArrays;


	/**
	 * {@inheritDoc}
	 */
	@Override
	public HighvoltageBattHealthProgrammingApplicationView createView(Composite parent) {
		// The view is a singleton, and onEnd later removes it with removeSingleton.
		highvoltageBattHealthProgrammingApplicationView = HighvoltageBattHealthProgrammingApplicationView.createSingleton(parent);
		highvoltageBattHealthProgrammingApplicationView.setHmiApplication(this);
		return highvoltageBattHealthProgrammingApplicationView;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onStart() {
		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
		// Without a bootstrap no listener is added, and the method still reports success.
		if (fdtApplicationBootstrap != null) {
			fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {						
				@Override
				public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
					LOG.info("Calling Open Application View");

				}
				
				@Override
				public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {

					LOG.info("Calling closeApplicationView");
					closeApplicationView();

				}
			};
			fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
			fdtApplicationBootstrap.start();
		}
		return true;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onEnd() {
		LOG.info("onEnd");
		// Screens close first, and the listener is removed after stop. hostEnded is set after
		// that, so a close that runs later from the UI queue finds it true and skips
		// closeApplication.
		highvoltageBattHealthProgrammingApplicationView.closeScreens();
		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
		if(fdtApplicationBootstrap != null) {
			fdtApplicationBootstrap.stop();
			fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
		}
		hostEnded = true;
		highvoltageBattHealthProgrammingApplicationView.setHmiApplication(null);
		setFdtApplicationBootstrap(null);
		HighvoltageBattHealthProgrammingApplicationView.removeSingleton();
		return true;
	}

	/**
	 * Method to make call to close the View of the Applications
	 */
	public void closeApplicationView() {

		LOG.info("Calling closeApplicationView");

		// asyncExec queues the close onto the UI thread and returns at once, so the listener can
		// call this from any thread.
		Display display = Display.getDefault();

		if (display != null && !display.isDisposed()) {

			display.asyncExec(new Runnable() {
				@Override
				public void run() {

					HmiApplicationView hmiApplicationView = getHmiApplicationView();

					if ((hmiApplicationView != null) && !hmiApplicationView.isDisposed()) {

						if (!hostEnded) {
							LOG.info("Calling closeApplication");
							getHmiApplicationManager().closeApplication(HighVoltageBattHealthProgrammingHmiApplication.this);
							setHmiApplicationView(null);
							highvoltageBattHealthProgrammingApplicationView = null;
						}
					}
				}
			});
		}
	}

	public HVAllArrays getHvAllArrays() {
		return hvAllArrays;
	}

	public void setHvAllArrays(HVAllArrays hvAllArrays) {
		this.hvAllArrays = hvAllArrays;
	}
	
}

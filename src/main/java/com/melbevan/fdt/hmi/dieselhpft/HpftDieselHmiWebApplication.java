/*
 * Runs the HPFT Diesel HMI as an SWT application with a singleton view, and holds the latest
 * precondition, temperature, RR and full-result data for the browser functions to read. createView
 * builds the view and links it back to this application. onStart hooks a listener into the
 * bootstrap, if there is one, so that the bootstrap ending closes the application on the UI
 * thread. onEnd closes the screens, stops the bootstrap, detaches the listener and drops the
 * singleton. onEnd reads the view field, so createView must have run first.
 */
package com.melbevan.fdt.hmi.dieselhpft;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of the HMI Application interface based on a Web view
 *
 */
public class HpftDieselHmiWebApplication extends SwtApplication {

	/**
	 * Class Logger
	 */
	private static final transient Logger LOG = LoggerFactory
			.getLogger(HpftDieselHmiWebApplication.class);

	/**
	 * Flag indicating if the hosting has been stopped
	 */
	private boolean hostEnded = false;

	/**
	 * Latest data sets, each null until its setter runs; the GuardedValue setters keep only the
	 * unwrapped value.
	 */
	private RrTestData hpftDieselRRData;
	private PreconditionTestData checkPrecondition;
	private TempTestData tempCheck;
	private FullResult fullResult;
	
	/**
	 * Instance of the application view
	 */
	private HpftDieselApplicationView view;

	/**
	 * Application bootstrap listener used to learn when application shall be
	 * ended.
	 */
	private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;

	/**
	 * Default Constructor
	 */
	public HpftDieselHmiWebApplication() {

	}

	@Override
	public HmiApplicationView createView(Composite parent) {

		// Kept in the field so that onEnd can close its screens.
		view = HpftDieselApplicationView.createSingleton(parent);
		view.setHmiApplication(this);
		return view;
	}

	@Override
	public boolean onStart() {
		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();

		if (fdtApplicationBootstrap != null) {
			// Stored in a field so that onEnd can remove this same listener instance.
			fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {
				@Override
				public void onFdtApplicationStarted(
						FdtApplicationBootstrapEvent e) {
				}

				@Override
				public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {
					closeApplicationView();
				}
			};
			fdtApplicationBootstrap
					.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
			// Started only after the listener is added, so the listener is in place before the
			// bootstrap runs.
			fdtApplicationBootstrap.start();
		}

		return true;
	}

	@Override
	public boolean onEnd() {
		LOG.info("onEnd");
		view.closeScreens();
		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();

		if (fdtApplicationBootstrap != null) {
			fdtApplicationBootstrap.stop();
			fdtApplicationBootstrap
					.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
		}
		// Set during teardown so that a close already queued by closeApplicationView finds
		// hostEnded true and does nothing.
		hostEnded = true;
		HpftDieselApplicationView.removeSingleton();
		return true;
	}

	private void closeApplicationView() {
		LOG.info("Calling closeApplicationView");
		Display display = Display.getDefault();
		if (display != null && !display.isDisposed()) {
			// asyncExec queues the close on the display's UI thread and returns at once, so the
			// listener never waits for it.
			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					HmiApplicationView view = getHmiApplicationView();

					// Skips closing when the view is gone or onEnd has already run; otherwise
					// exclusivity is released before the manager closes this application.
					if (view != null && !view.isDisposed() && !hostEnded) {
						view.getHmiApplication().getHmiApplicationManager().removeAppExclusive();
						getHmiApplicationManager().closeApplication(
								HpftDieselHmiWebApplication.this);
					}
				}
			});
		}
	}
	
	public void setHpftRrResults(final GuardedValue<RrTestData> hpftRRTestData) {
		
		hpftDieselRRData = hpftRRTestData.getValue();
		
	}
	
	public RrTestData getHpftRrResults() {
		
		return hpftDieselRRData;
	}
	
	public PreconditionTestData getPrecondition() {
		return checkPrecondition;
	}
	
	public TempTestData geTemp() {
		return tempCheck;
	}
	
	public RrTestData getRR() {
		return hpftDieselRRData;
	}
	
	public void setPrecondition(final GuardedValue<PreconditionTestData> preTestData) {
		
		checkPrecondition = preTestData.getValue();	
		
	}
	
	public void setCheckTempCondition(final GuardedValue<TempTestData> tempTestData) {
		
		tempCheck = tempTestData.getValue();
	}
	
	public void setFullResults(FullResult fullResult) {
		this.fullResult = fullResult;
	}
	
	public FullResult getFullResults() {
		return fullResult;
	}
}

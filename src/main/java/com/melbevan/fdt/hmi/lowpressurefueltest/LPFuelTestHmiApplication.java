package com.melbevan.fdt.hmi.lowpressurefueltest;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LPFuelTestHmiApplication extends SwtApplication {

	private static final Logger LOG = LoggerFactory.getLogger(LPFuelTestHmiApplication.class);

	/**
	 * This is set in onEnd; a queued close checks it and returns instead of closing an application
	 * that has already ended.
	 */
	private boolean hostEnded = false;

	private LPFuelTestApplicationView view;
	private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
	
	/**
	 * This becomes true only as the last step of onEnd, after the view singleton is removed.
	 */
	private boolean isEnding = false;

	/**
	 * Create the view for this application.
	 * @param parent A composite on which the view should be placed.
	 */
	public HmiApplicationView createView(Composite parent) {

		// create the view
		//
		view = LPFuelTestApplicationView.createSingleton(parent);
		// The view keeps a back reference to this application.
		view.setHmiApplication(this);

		return view;
	}

	/**
	 * this application is making itself exclusive.
	 * the view needs to be informed.
	 */
	public void makeExclusive() {

		view.makeExclusive();
	}
	
	/**
	 * this application is removing exclusive.
	 * the view needs to be informed.
	 */
	public void removeExclusive() {
		// Once onEnd has finished, the view is no longer told about the exclusive change.
		if (!isEnding) {
			view.removeExclusive();
		}
	}

	/**
	 * Start this application.
	 */
	public boolean onStart() {

		LOG.info("onStart");
		
		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();

		if ( fdtApplicationBootstrap != null) {
			// The listener closes this application when the bootstrap reports its end; the start
			// callback does nothing.
			fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {

				public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
				}

				public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {
					LOG.info("Calling closeApplicationView");
					closeApplicationView();
				}
			};

			// The listener is added before start() so events raised from start reach it.
			fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
			fdtApplicationBootstrap.start();
		}
		
		return true;
	}

	/**
	 * End this application.
	 */
	public boolean onEnd() {

		LOG.info("onEnd");

		// unhook listeners.
		//
		view.tAdapterRemoval();

		// get rid of any other screens this application may have popped up.
		//
		view.closeScreens();

		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
		if( fdtApplicationBootstrap != null) { 
			
			// Without a bootstrap, onStart started nothing and added no listener, so there is
			// nothing to stop here.
			fdtApplicationBootstrap.stop(); 
			fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
		} 

		// This is set before the singleton is removed, so a close runnable that runs later returns
		// without calling closeApplication.
		hostEnded = true;
		
		// destroy the singleton since this application is ending.
		//
		LPFuelTestApplicationView.removeSingleton();		
		
		// the application has all been disposed.
		//
		isEnding = true;
		
		return true;
	}
	
	private void closeApplicationView() {
		
		LOG.info("Calling closeApplicationView");
		
		Display display = Display.getDefault();
		// With no usable display, the close cannot be queued and is dropped.
		if(display == null || display.isDisposed()){
			return;
		}
		// asyncExec runs the close later on the UI thread, so this returns at once whatever thread
		// the ended event comes in on.
		display.asyncExec(new Runnable() {

			public void run() {
				
				HmiApplicationView view = getHmiApplicationView();
				// The state is checked again when the runnable runs, because the view or the
				// application may have ended in the meantime.
				if ( view == null || view.isDisposed() || hostEnded) {
					return;
				}

				LOG.info("Calling closeApplication");
				
				getHmiApplicationManager().closeApplication(LPFuelTestHmiApplication.this);
			}
		});
	}
}

package com.melbevan.fdt.hmi.complextools.program.param;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HMI application for the programmable parameters tool.
 */
public class ProgramParamHmiApplication extends SwtApplication {
	private static final Logger LOG = LoggerFactory.getLogger(ProgramParamHmiApplication.class);

	private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
	private ProgramParamApplicationView view;

	/**
	 * Set in onEnd so a late end event from the bootstrap does not close the application a second
	 * time.
	 */
	private boolean hostEnded;

	@Override
	public HmiApplicationView createView(Composite parent) {

		// Paired with removeSingleton in onEnd.
		view = ProgramParamApplicationView.createSingleton(parent, this);
		view.setHmiApplication(this);

		return view;
	}

	@Override
	public boolean onStart() {
		// The thread only queues the start work through DisplayUtils.asyncExec, so onStart returns
		// at once.
		Thread t = new HmiThread(new Runnable() {

			@Override
			public void run() {
				onStartScreen();
			}

		}, "PARAM_HMI");
		t.start();
		return true;
	}

	private void onStartScreen() {
		DisplayUtils.asyncExec(new Runnable() {

			@Override
			public void run() {

				LOG.info("onStart");
				FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
				if (fdtApplicationBootstrap != null) {
					fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {

						@Override
						public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
							LOG.debug("On PROGRAMMABLE PARAMETERS Application started {}", e);
						}

						@Override
						public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {
							// The application was ended from outside, the view needs to be closed
							closeApplicationView();
						}
					};
					// Kept in a field so onEnd removes this same listener instance.
					fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
					fdtApplicationBootstrap.start();
				}
			}
		});
	}

	@Override
	public boolean onEnd() {
		LOG.debug("onEnd PROGRAMMABLE PARAMETERS Application");
		view.closeScreens();

		// Stop the application bootstrap
		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
		if (fdtApplicationBootstrap != null) {
			// The listener is still attached while stopping, so an end event may fire. Its close
			// runs in a later queued task that checks hostEnded, which is set below.
			fdtApplicationBootstrap.stop();
			fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
		}
		hostEnded = true;

		ProgramParamApplicationView.removeSingleton();
		return true;
	}

	/**
	 * Handles the closing of the application view. This will only be called if the application ended is initiated from
	 * outside of this application.
	 */
	private void closeApplicationView() {
		DisplayUtils.asyncExec(new Runnable() {

			@Override
			public void run() {
				// Only close if the view is still alive and the host has not already ended this application
				if (view != null && !view.isDisposed() && !hostEnded) {
					LOG.info("Closing PROGRAMMABLE PARAMETERS Application");
					getHmiApplicationManager().closeApplication(ProgramParamHmiApplication.this);
				}
			}
		});
	}

}

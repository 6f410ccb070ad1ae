/*
 * Runs the VCT shudder view as an SWT application. createView obtains the shared view singleton
 * and links it back to this application. onStart starts the application bootstrap and listens for
 * it to end. onEnd closes the open screens, stops the bootstrap and drops the singleton. When the
 * bootstrap reports its end, the view is closed later on the SWT UI thread, unless onEnd has
 * already run.
 */
package com.melbevan.fdt.hmi.complextools.vct.shudder;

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
 * HMI Application that displays the VCT Shudder application view.
 */
public class VCTShudderHmiApplication extends SwtApplication {

	/**
	 * The logger.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(VCTShudderHmiApplication.class);
	private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
	private VCTShudderApplicationView view;
	/**
	 * Set by onEnd, so a queued close does not ask the manager to close an application that has
	 * already ended.
	 */
	private boolean hostEnded;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HmiApplicationView createView(Composite parent) {
		// createSingleton returns any existing instance and the view constructor does not keep
		// this application, so setHmiApplication is what links the view back here.
		view = VCTShudderApplicationView.createSingleton(parent, this);
		view.setHmiApplication(this);
		return view;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onStart() {
		LOG.info("onStart");
		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
		if (fdtApplicationBootstrap != null) {
			fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {
				@Override
				public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
					// Ignore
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
		// Relies on createView having run first, since view is otherwise null.
		view.closeScreens();
		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
		if (fdtApplicationBootstrap != null) {
			fdtApplicationBootstrap.stop();
			fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
		}
		hostEnded = true;
		VCTShudderApplicationView.removeSingleton();
		return true;
	}

	/**
	 * Closes the view from the host thread (which is not the same as the SWT application thread).
	 */
	private void closeApplicationView() {
		LOG.info("Calling closeApplicationView");
		Display display = Display.getDefault();
		if (display != null && !display.isDisposed()) {
			// asyncExec queues the close on the UI thread and does not block the bootstrap's
			// thread.
			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					HmiApplicationView hmiApplicationView = getHmiApplicationView();
					if ((hmiApplicationView != null) && (!hmiApplicationView.isDisposed()) && (!hostEnded)) {
						LOG.info("Calling closeApplication");
						// Close this application
						getHmiApplicationManager().closeApplication(VCTShudderHmiApplication.this);
					}
				}
			});
		}
	};
}

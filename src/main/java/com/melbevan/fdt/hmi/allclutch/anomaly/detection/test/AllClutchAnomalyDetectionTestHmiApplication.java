/*
 * HMI application that ties the clutch test view singleton to the application lifecycle.
 * createView gets the shared view and links it back to this application. onStart hooks a bootstrap
 * listener that registers for tool-change notifications when the bootstrap reports start and
 * closes the view when it reports end. onEnd tears down the screens, the bootstrap and the view
 * references, and sets hostEnded, which keeps a close queued by closeApplicationView from acting
 * afterwards.
 */
package com.melbevan.fdt.hmi.allclutch.anomaly.detection.test;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>AllClutchAnomalyDetectionTestHmiApplication</code> HMI application for the All Clutch Anomaly Detection test.
 *
 *
 */
public class AllClutchAnomalyDetectionTestHmiApplication extends SwtApplication implements ToolChangeListener {
	private AllClutchAnomalyDetectionTestApplicationView allClutchAnomalyDetectTestAppView;
	private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
	private static final transient Logger LOG = LoggerFactory.getLogger(AllClutchAnomalyDetectionTestHmiApplication.class);
	private boolean hostEnded = false;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HmiApplicationView createView(Composite parent) {
		allClutchAnomalyDetectTestAppView = AllClutchAnomalyDetectionTestApplicationView.createSingleton(parent);
		// The view's show methods build tabs only when this link is an
		// AllClutchAnomalyDetectionTestHmiApplication, so it must be set before any display call.
		allClutchAnomalyDetectTestAppView.setHmiApplication(this);
		return allClutchAnomalyDetectTestAppView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onStart() {
		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
		if (fdtApplicationBootstrap != null) {
			fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {
				@Override
				public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
					LOG.info("Calling AllClutchAnomalyDetection Test ApplicationView");
					new HmiThread(new Runnable() {
						@Override
						public void run() {
						}
					}).start();
					registerToolChangeListener();
				}

				@Override
				public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {
					LOG.info("Calling closeApplicationView");
					closeApplicationView();
				}
			};

			// The listener is added before start is called, so it is in place for any events that
			// start raises.
			fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
			fdtApplicationBootstrap.start();
		}
		// Returns true even when no bootstrap is set; in that case no listener is registered.
		return true;
	}

	private void registerToolChangeListener() {
		try {
			CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
			// A missing invoker is skipped and an invoke failure is only logged, so start-up goes
			// on either way.
			if (cmdInvoker != null) {
				cmdInvoker.invoke(new RegisterToolChangeListener(this));
			}
		} catch (CommandInvokerException e) {
			LOG.error("Failed to call RegisterToolChangeListener!", e);
		}
	}

	/**
	 * Close the application view
	 */
	public void closeApplicationView() {
		LOG.info("Calling closeApplicationView");
		Display display = Display.getDefault();
		if (display != null && !display.isDisposed()) {
			// The runnable runs later on the UI thread and this method returns at once; the checks
			// inside are made when the runnable runs, not when this method is called.
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					HmiApplicationView hmiApplicationView = getHmiApplicationView();
					// hostEnded is true once onEnd has run, so a close queued before or during
					// teardown does nothing.
					if (hmiApplicationView != null && !hmiApplicationView.isDisposed() && !hostEnded) {
						LOG.info("Calling closeApplication");
						getHmiApplicationManager().closeApplication(AllClutchAnomalyDetectionTestHmiApplication.this);
						setHmiApplicationView(null);
						allClutchAnomalyDetectTestAppView = null;
					}
				}
			});
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onEnd() {
		LOG.info("onEnd");
		// Screens are closed while the view is still linked, and the bootstrap listener is removed
		// before hostEnded is set. The singleton reference is dropped last, after the view's
		// objects are cleared.
		allClutchAnomalyDetectTestAppView.closeScreens();
		getHmiApplicationManager().removeAppExclusive();
		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
		if (fdtApplicationBootstrap != null) {
			fdtApplicationBootstrap.stop();
			fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
		}
		hostEnded = true;
		allClutchAnomalyDetectTestAppView.setHmiApplication(null);
		allClutchAnomalyDetectTestAppView.clearObjectsFromView();
		setFdtApplicationBootstrap(null);
		AllClutchAnomalyDetectionTestApplicationView.removeSingleton();
		return true;
	}

	@Override
	public void toolChangeNotification(String strTool) {
	}

	@Override
	public void toolReleaseResourceNotification(String strTool) {
	}

}

/*
 * Runs the 10R60 transmission clutch leak test as an SWT HMI application. createView builds the
 * singleton view and hands it to the shared clutch execution strategy. onStart subscribes to the
 * bootstrap so that its end event closes the view, and onEnd tears down the bootstrap, the view
 * and the singleton. The hostEnded flag is shared between onEnd and the queued close task, so the
 * manager is not asked to close the application once onEnd has run.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest10r60;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.transmissionclutch.common.strategy.DetermineTransmissionClutchExecStrategy;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransmissionClutch10r60HmiApplication extends SwtApplication implements ToolChangeListener {

	/**
	 * Set by createView and cleared both by the close task and by onEnd; onEnd dereferences it, so
	 * it must still be set when onEnd is called.
	 */
	private TransmissionClutch10r60ApplicationView transmissionClutch10r60ApplicationView;
	private static final transient Logger LOG = LoggerFactory.getLogger(TransmissionClutch10r60ApplicationView.class);
	/**
	 * Becomes true in onEnd and is read by the UI-thread close task, which then skips closing an
	 * application that has already ended.
	 */
	private boolean hostEnded = false;
	private FdtApplicationBootstrap fdtApplicationBootstrap;
	/**
	 * Kept so onEnd can remove the same listener instance that onStart registered.
	 */
	private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;

	@Override
	public HmiApplicationView createView(Composite parent) {
		// The view must exist before it is linked back to this application and before the common
		// strategy is given it, so that later strategy calls reach this view.
		transmissionClutch10r60ApplicationView = TransmissionClutch10r60ApplicationView.createSingleton(parent);
		transmissionClutch10r60ApplicationView.setHmiApplication(this);
		DetermineTransmissionClutchExecStrategy.getStrategy()
		.setHmiApplicationView(transmissionClutch10r60ApplicationView);
		return transmissionClutch10r60ApplicationView;
	}

	/**
	 * Method for application launch
	 */
	@Override
	public boolean onStart() {
		// This local hides the field of the same name, so the field stays unset until onEnd
		// fetches the bootstrap again. Without a bootstrap no listener is registered and no end
		// event closes the view, yet start still reports success.
		FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();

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
			
			// Registering before start lets the listener receive any event that start itself
			// raises.
			fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
			fdtApplicationBootstrap.start();
		}
		return true;
	}

	/**
	 * Tool change and release notifications are ignored.
	 */
	@Override
	public void toolChangeNotification(final String strTool) {
	}

	@Override
	public void toolReleaseResourceNotification(final String strTool) {
	}

	public void closeApplicationView() {
		LOG.info("Calling closeApplicationView");

		// asyncExec queues the close on the SWT UI thread, where widgets may be used, and returns
		// at once; nothing is queued if the display is missing or disposed.
		final Display display = Display.getDefault();
		if(display != null && (!display.isDisposed())) {
			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					HmiApplicationView hmiApplicationView = getHmiApplicationView();
					// Checked again when the task runs, because the view may be disposed, or onEnd
					// may have run, between queuing and execution.
					if(hmiApplicationView != null && (!hmiApplicationView.isDisposed()) && (!hostEnded)) {
						LOG.info("Calling closeApplication");
						getHmiApplicationManager().closeApplication(TransmissionClutch10r60HmiApplication.this);
						hmiApplicationView = null;
						setHmiApplicationView(hmiApplicationView);
						transmissionClutch10r60ApplicationView = null;
					}
				}
			});
		}
	}
    
    @Override
    public boolean onEnd() {
        LOG.info("onEnd");
        // Screens close and the exclusive hold is released before the bootstrap stops; these steps
        // and those after hostEnded assume the view field is still non-null.
        transmissionClutch10r60ApplicationView.closeScreens();
        getHmiApplicationManager().removeAppExclusive();
        
        fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if(fdtApplicationBootstrap != null) {
        	fdtApplicationBootstrap.stop();
        	fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
        }
            // Set after the bootstrap stops, so any close task still queued sees it and does
            // nothing.
            hostEnded = true;
            transmissionClutch10r60ApplicationView.setHmiApplication(null);
            setHmiApplicationView(null);
            transmissionClutch10r60ApplicationView.deregisterCommand();
            // The links between view and application are cut and the view's command is
            // deregistered before its singleton is removed and the field cleared.
            TransmissionClutch10r60ApplicationView.removeSingleton();
            transmissionClutch10r60ApplicationView = null;
            fdtApplicationBootstrapListener = null; 
            fdtApplicationBootstrap = null;
        return true;
    }
}

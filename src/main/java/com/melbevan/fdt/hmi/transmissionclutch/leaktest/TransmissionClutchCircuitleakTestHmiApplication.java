/*
 * Hosts the clutch circuit leak test as an SWT HMI application. createView builds the singleton
 * view, links it back to this application and hands it to the shared execution strategy. onStart
 * subscribes to the bootstrap: when the application starts, it loads live-display signal configs
 * on a separate HMI thread and registers as a tool-change listener. When the application ends, it
 * deregisters and queues closing the view on the UI thread. onEnd tears everything down and sets
 * hostEnded, so a close that is still queued does nothing.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;
import com.melbevan.fdt.hmi.core.batonmanager.command.DeregisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.transmissionclutch.common.helper.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.transmissionclutch.common.strategy.DetermineTransmissionClutchExecStrategy;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TransmissionClutchCircuitleakTestHmiApplication class.
 *
 */
public class TransmissionClutchCircuitleakTestHmiApplication extends SwtApplication implements ToolChangeListener {
    private TransmissionclutchCircuitleakTestApplicationView transmissionClutchCircuitleaktestApplicationView;
    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
    private FdtApplicationBootstrap fdtApplicationBootstrap;
    private static final transient Logger LOG = LoggerFactory.getLogger(TransmissionClutchCircuitleakTestHmiApplication.class);
    /**
     * Set only by onEnd; once true, a close queued by closeApplicationView skips calling
     * closeApplication because the host is already ending this application.
     */
    private boolean hostEnded = false;

    @Override
    public HmiApplicationView createView(final Composite parent) {
        // The view is a singleton that onEnd removes, so a later createView gets a new one; the
        // back-reference set on the next line is cleared again in onEnd.
        transmissionClutchCircuitleaktestApplicationView = TransmissionclutchCircuitleakTestApplicationView.createSingleton(parent);
        transmissionClutchCircuitleaktestApplicationView.setHmiApplication(this);
        DetermineTransmissionClutchExecStrategy.getStrategy().setHmiApplicationView(transmissionClutchCircuitleaktestApplicationView);
        return transmissionClutchCircuitleaktestApplicationView;

    }

    @Override
    public boolean onStart() {
    	// Without a bootstrap no listener is attached, so the configs are never loaded and the
    	// tool-change listener is never registered, yet onStart still returns true.
    	fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrapListener =  new FdtApplicationBootstrapListener() {
                @Override
                public void onFdtApplicationStarted(final FdtApplicationBootstrapEvent e) {
                    LOG.info("Calling Transmission clutch ApplicationView");
                    // this call is handled on a different thread.
                    new HmiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Runs on its own HMI thread so loading every signal config does not
                            // hold up the bootstrap callback.
                            LiveDisplaySignalConfig.retrieveAllConfigs();
						}
                    }).start();
                    // Registration does not wait for the config load started above to finish.
                    registerToolChangeListener();
                }
                @Override
                public void onFdtApplicationEnded(final FdtApplicationBootstrapEvent e) {
                    LOG.info("Calling closeApplicationView");
                    deregisterToolChangeListener();
                    closeApplicationView();
                }
            };
            // The listener is kept in a field so onEnd can remove this same instance.
            fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
            // Attached before start so the listener is already in place when the bootstrap starts.
            fdtApplicationBootstrap.start();
        }
        return true;
    }
    /**
     * Does nothing when no command invoker is available; invoker failures are logged, not thrown,
     * and the same holds for deregistration below.
     */
    private void registerToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }
    private void deregisterToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new DeregisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterToolChangeListener!", e);
        }
    }

    public void closeApplicationView() {
        LOG.info("Calling closeApplicationView");
        // The close is queued with asyncExec so it runs on the UI thread whatever thread calls
        // this; if the display is disposed, nothing is queued.
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    HmiApplicationView hmiApplicationView = getHmiApplicationView();
                    // Checked when the queued task runs, not when it is queued: by then onEnd may
                    // have set hostEnded or the view may be disposed, and in either case
                    // closeApplication is skipped.
                    if (hmiApplicationView != null && !hmiApplicationView.isDisposed() && !hostEnded) {
                        LOG.info("Calling closeApplication");
                        getHmiApplicationManager().closeApplication(TransmissionClutchCircuitleakTestHmiApplication.this);
                        setHmiApplicationView(null);
                        transmissionClutchCircuitleaktestApplicationView = null;
                    }
                }
            });
        }
    }

    @Override
    public boolean onEnd() {
    	LOG.info("onEnd");
        // Requires that createView has run and that onEnd has not already cleared the view field.
        transmissionClutchCircuitleaktestApplicationView.closeScreens();
        // Inform the HMI Application Manager that this HMI Application is no longer using exclusive resources
        getHmiApplicationManager().removeAppExclusive();
        // Stops the bootstrap and detaches the listener added in onStart, so its start and end
        // callbacks are no longer attached.
        fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrap.stop();
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
        }
        // Set before the view is released, so a close still queued by closeApplicationView finds
        // hostEnded true and does not call closeApplication again.
        hostEnded = true;
        transmissionClutchCircuitleaktestApplicationView.setHmiApplication(null);
        setHmiApplicationView(null);
        transmissionClutchCircuitleaktestApplicationView.clearObjectsFromView();
        //Deregister command
        transmissionClutchCircuitleaktestApplicationView.deregisterCommand();

        // Removing the singleton lets the next createView build a fresh view; the fields are then
        // nulled to drop this session's references.
        TransmissionclutchCircuitleakTestApplicationView.removeSingleton();
        transmissionClutchCircuitleaktestApplicationView = null;
        fdtApplicationBootstrapListener = null;
        fdtApplicationBootstrap = null;
        // Clears the signal configs that the start callback loaded.
        LiveDisplaySignalConfig.clearObjects();
        return true;
    }

	/**
	 * Tool-change notifications are received but ignored, as is the release-resource notification
	 * below.
	 */
	@Override
	public void toolChangeNotification(String strTool) {
		//not used
	}

	@Override
	public void toolReleaseResourceNotification(String strTool) {
		//not used
	}
}

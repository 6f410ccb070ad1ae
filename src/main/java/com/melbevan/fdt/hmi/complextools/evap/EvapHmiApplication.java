/*
 * Ties the EVAP view into the SWT application lifecycle. createView builds the singleton view, and
 * onStart waits on a background thread until the page reports it is ready; then, on the display
 * thread, it attaches a bootstrap listener and starts the bootstrap. When the bootstrap reports it
 * has ended, the application asks the manager to close itself unless onEnd has already run. onEnd
 * closes screens, stops and unhooks the bootstrap, marks the host as ended and drops the view
 * singleton.
 */
package com.melbevan.fdt.hmi.complextools.evap;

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
 * EVAP Application(EvapHmiApplication) - provides access to the EVAP application.
 */
public class EvapHmiApplication extends SwtApplication {

    private static final Logger LOG = LoggerFactory.getLogger(EvapHmiApplication.class);

    private EvapApplicationView view;
    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
    /**
     * Set by onEnd; closeApplicationView checks it so that a bootstrap end event arriving after
     * onEnd does not ask the manager to close the application again.
     */
    private boolean hostEnded;

    /**
     * Volatile because browserReady sets it on one thread while the EVAP_HMI thread polls it.
     */
    private volatile boolean browserContentReady = false;

    @Override
    public HmiApplicationView createView(Composite parent) {
        view = EvapApplicationView.createSingleton(parent, this);
        view.setHmiApplication(this);
        return view;
    }

    /**
     * This is a callback to notify the application that the browser
     * content is ready.
     */
    public void browserReady() {
        browserContentReady = true;
    }

    public boolean onStart() {
        // The wait runs on its own thread, so onStart returns true at once without blocking its
        // caller.
        Thread t = new HmiThread(new Runnable() {
            @Override
            public void run() {
                onStartWhenBrowserReady();
            }
        }, "EVAP_HMI");
        t.start();
        return true;
    }

    private void onStartWhenBrowserReady() {
        boolean interrupted = false;
        // Spins with Thread.sleep(0) and has no timeout; the loop ends only after browserReady has
        // been called.
        while (!browserContentReady) {
            try {
                Thread.sleep(0);
            } catch (InterruptedException ex) {
                // Records the interrupt; the status is restored once the wait ends.
                interrupted = true;
                LOG.error("Interrupted Exception occured in EVAP_HMI thread {}", ex);
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        // Listener registration and the bootstrap start are posted through DisplayUtils.asyncExec,
        // so they run on the display thread after the wait rather than on EVAP_HMI.
        DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                LOG.info("onStart");
                FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
                // With no bootstrap, no listener is attached, so no end event can close the
                // application, and onEnd skips the stop and removal.
                if (fdtApplicationBootstrap != null) {
                    // Kept in a field so onEnd can remove this same listener instance.
                    fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {
                        @Override
                        public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
                            LOG.debug("On EVAP Application started {}", e);
                        }

                        @Override
                        public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {
                            closeApplicationView();
                        }
                    };
                    fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
                    fdtApplicationBootstrap.start();
                }
            }
        });
    }

    public boolean onEnd() {
        LOG.debug("onEnd EVAP Application");
        // view is set only by createView, so onEnd relies on createView having run first.
        view.closeScreens();
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrap.stop();
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
        }
        hostEnded = true;
        EvapApplicationView.removeSingleton();
        return true;
    }

    private void closeApplicationView() {
    	DisplayUtils.asyncExec(new Runnable() {
            @Override
            public void run() {
                // Closes only while the view exists and is not disposed and onEnd has not yet run.
                if (view != null && !view.isDisposed() && !hostEnded) {
                    LOG.info("Closing EVAP Application");
                    getHmiApplicationManager().closeApplication(EvapHmiApplication.this);
                }

            }
        });
    }
}

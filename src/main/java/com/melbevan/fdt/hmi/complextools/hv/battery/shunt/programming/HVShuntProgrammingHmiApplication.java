/*
 * Runs the shunt programming tool as an SWT application whose lifetime is tied to an FDT
 * application bootstrap. onStart subscribes to the bootstrap and starts it. When the bootstrap
 * reports an end, closeApplicationView asks the application manager, on the UI thread, to close
 * this application. onEnd undoes the setup: it closes the view's screens, stops the bootstrap and
 * unsubscribes from it, unlinks the view and drops the view singleton. The hostEnded flag, set by
 * onEnd, stops a bootstrap end handled after onEnd from asking the manager to close the
 * application.
 */
package com.melbevan.fdt.hmi.complextools.hv.battery.shunt.programming;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HVShuntProgrammingHmiApplication extends SwtApplication {
    // --------------------------------------------------------------------------
    // CONSTANTS
    private static final transient Logger LOG = LoggerFactory.getLogger(HVShuntProgrammingHmiApplication.class);
    // --------------------------------------------------------------------------
    // ATTRIBUTES
    private boolean hostEnded = false;
    private HVShuntProgrammingApplicationView hvShuntProgrammingApplicationView = null;
    /**
     * Kept so onEnd can unsubscribe the same listener it registered.
     */
    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;

    @Override
    public HVShuntProgrammingApplicationView createView(final Composite parent) {
        // Reuses the existing singleton view when there is one, then points it back at this
        // application so showInputScreen can pass the application to its browser function.
        hvShuntProgrammingApplicationView = HVShuntProgrammingApplicationView.createSingleton(parent);
        hvShuntProgrammingApplicationView.setHmiApplication(this);
        return hvShuntProgrammingApplicationView;
    }

    /**
     * Registers a bootstrap listener and starts the FDT application bootstrap.
     *
     * @return boolean.
     */
    @Override
    public boolean onStart() {
        // Without a bootstrap nothing is registered or started, and the method still returns true.
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {
                @Override
                public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
                    // Don't need to respond since "start" is already happening
                }

                @Override
                public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {
                    LOG.info("Calling closeApplicationView");
                    closeApplicationView();
                }
            };
            // The listener is added before start so that events raised by start itself reach it.
            fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
            // Request startup
            fdtApplicationBootstrap.start();
        }

        return true;
    }

    /**
     * Closes the screens, stops the FDT application bootstrap and releases the view.
     *
     * @return boolean.
     */
    @Override
    public boolean onEnd() {
        LOG.info("onEnd");
        // Expects createView to have set the view field. Screens are closed before the bootstrap
        // is stopped.
        hvShuntProgrammingApplicationView.closeScreens();
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrap.stop();
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
        }
        hostEnded = true;
        // References between the view, the application and the bootstrap are released before the
        // singleton is dropped.
        hvShuntProgrammingApplicationView.setHmiApplication(null);
        setFdtApplicationBootstrap(null);
        // Try to free up the reference held in the singleton
        HVShuntProgrammingApplicationView.removeSingleton();
        return true;
    }

    public void closeApplicationView() {
        LOG.info("Calling closeApplicationView");
        Display display = Display.getDefault();
        // SWT rejects async work on a disposed display, so in that case the close request is
        // skipped.
        if (display != null && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    HmiApplicationView hmiApplicationView = getHmiApplicationView();
                    // Checked again inside the runnable because onEnd or a disposal can happen
                    // between scheduling and running.
                    if (hmiApplicationView != null && !hmiApplicationView.isDisposed() && !hostEnded) {
                        // Notify the host that this application has been closed
                        LOG.info("Calling closeApplication");
                        getHmiApplicationManager().closeApplication(HVShuntProgrammingHmiApplication.this);
                        setHmiApplicationView(null);
                        hvShuntProgrammingApplicationView = null;
                    }
                }
            });
        }
    }
}

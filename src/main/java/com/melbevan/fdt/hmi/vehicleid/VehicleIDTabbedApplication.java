/*
 * Hosts the Vehicle ID view as an SWT application and ties its lifetime to an application
 * bootstrap. createView builds the singleton view, links it back to this application and shows the
 * vehicle select screen. onStart registers a listener on the bootstrap and starts it. When the
 * bootstrap reports that its application ended, a close of this application is queued on the
 * display thread. onEnd stops the bootstrap, removes the listener, drops the view singleton and
 * sets hostEnded so that a queued close is skipped.
 */
package com.melbevan.fdt.hmi.vehicleid;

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
 * The Vehicle ID tabbed HMI Application.
 */
public class VehicleIDTabbedApplication extends SwtApplication {
    private static final transient Logger LOG = LoggerFactory
            .getLogger(VehicleIDTabbedApplication.class);

    private VehicleIdTabbedApplicationView view;
    /**
     * Set by onEnd and read by the queued close runnable, so an application that has already ended
     * is not closed again.
     */
    private boolean hostEnded = false;
    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;

    @Override
    public HmiApplicationView createView(Composite parent) {
        view = VehicleIdTabbedApplicationView.createSingleton(parent);
        view.setHmiApplication(this);
        view.showVehicleSelectScreen();
        return view;
    }

    @Override
    public boolean onStart() {
        LOG.debug("onStart");

        FdtApplicationBootstrap fdtApplicationBootstrap =
                getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            // Only the end event has an effect; start events are ignored.
            fdtApplicationBootstrapListener =
                    new FdtApplicationBootstrapListener() {
                        @Override
                        public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {

                        }

                        @Override
                        public void onFdtApplicationEnded(
                                FdtApplicationBootstrapEvent e) {
                            LOG.info("Calling closeApplicationView");
                            closeApplicationView();
                        }
                    };
            fdtApplicationBootstrap.addFdtApplicationBootstrapListener(
                    fdtApplicationBootstrapListener);
            fdtApplicationBootstrap.start();
        }
        return true;
    }

    @Override
    public boolean onEnd() {
        LOG.debug("onEnd");

        FdtApplicationBootstrap fdtApplicationBootstrap =
                getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrap.stop();
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(
                    fdtApplicationBootstrapListener);
        }

        VehicleIdTabbedApplicationView.removeSingleton();
        hostEnded = true;
        return true;
    }

    private void closeApplicationView() {
        Display display = Display.getDefault();
        if ((display != null) && !display.isDisposed()) {
            // asyncExec defers the close, so view and hostEnded are checked when the runnable
            // runs, not when the end event arrived.
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    if ((view != null) && !view.isDisposed() && !hostEnded) {
                        LOG.info("Calling closeApplication");
                        getHmiApplicationManager().closeApplication(
                                VehicleIDTabbedApplication.this);
                    }
                }
            });
        }

    }

    /**
     * Check if the VIN selection is running.
     * @return VIN selection running or not.
     */
    public Boolean isRunning() {
        // Delegates to the view, so createView must have run first or view is still null.
        return view.isVehicleSelectionRunning();
    }
}

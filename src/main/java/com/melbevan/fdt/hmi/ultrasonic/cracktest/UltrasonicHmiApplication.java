package com.melbevan.fdt.hmi.ultrasonic.cracktest;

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
 * Application whose view is the shared UltrasonicApplicationView singleton.
 */
public class UltrasonicHmiApplication extends SwtApplication {

    /**
     * Class level logger.
     */
    private static final transient Logger LOG = LoggerFactory
            .getLogger(UltrasonicHmiApplication.class);

    /**
     * This flag indicates if the Host HMI is ending.
     */
    private boolean hostEnded = false;
    /**
     * The view created by createView.
     */
    private UltrasonicApplicationView view;

    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;

    @Override
    public HmiApplicationView createView(Composite parent) {
        // Returns the same view on repeated calls until onEnd removes it; setHmiApplication then
        // points it at this application.
        view = UltrasonicApplicationView.createSingleton(parent);
        view.setHmiApplication(this);

        return view;
    }

    /**
     * Register bootstrap listener and start the bootstrap
     */
    @Override
    public boolean onStart() {
        // Without a bootstrap, no listener is added and start still reports success.
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            // Kept in a field so onEnd removes the same instance.
            fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {
                @Override
                public void onFdtApplicationStarted(
                        FdtApplicationBootstrapEvent bootstrapEvent) {
                    // Nothing to do on start
                }

                @Override
                public void onFdtApplicationEnded(FdtApplicationBootstrapEvent bootstrapEvent) {
                    LOG.info("Calling closeApplicationView");
                    closeApplicationView();
                }

            };
            fdtApplicationBootstrap
                    .addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);

            // The listener is added first so events raised once the bootstrap starts reach it.
            fdtApplicationBootstrap.start();
        }

        return true;
    }

    /**
     * Close open screens, stop the bootstrap and release the view.
     */
    @Override
    public boolean onEnd() {

        LOG.info("onEnd");

        // Close any screens that may be open
        view.closeScreens();

        // Requires createView to have run, since view.closeScreens above uses the view. A
        // closeApplicationView runnable that runs after hostEnded is set below does nothing.
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrap.stop();
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
        }

        // Mark the host as ending so closeApplicationView does nothing
        hostEnded = true;

        // Clear the HmiApplication reference in the HMIApplicationView
        view.setHmiApplication(null);

        // Remove the reference to the Application bootstrap object
        setFdtApplicationBootstrap(null);

        // Close the singleton reference to the View
        UltrasonicApplicationView.removeSingleton();

        return true;
    }

    /**
     * Closes the application view
     */
    public void closeApplicationView() {

        LOG.info("Calling closeApplicationView");
        Display display = Display.getDefault();
        // asyncExec on a disposed display throws, so nothing is queued then.
        if ((display != null) && (!display.isDisposed())) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    // State is checked when the runnable runs, not when it was queued, because
                    // onEnd may have run in between.
                    HmiApplicationView hmiApplicationView = getHmiApplicationView();
                    if ((hmiApplicationView != null)
                            && (!hmiApplicationView.isDisposed())
                            && (!hostEnded)) {
                        LOG.info("Calling closeApplication");
                        // References are cleared afterwards, so a second queued runnable finds no
                        // view and skips.
                        getHmiApplicationManager().closeApplication(
                                UltrasonicHmiApplication.this);
                        setHmiApplicationView(null);
                        view = null;
                    }
                }
            });
        }
    }

}

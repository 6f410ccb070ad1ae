/*
 * Hosts Mode9 as an SWT application. createView gets the singleton Mode9ApplicationView and links
 * it back to this object, which holds the combined test results that the view stores for the
 * results page. onStart hooks the bootstrap so that its end event closes the application on the UI
 * thread. onEnd closes the view's screens, stops the bootstrap, marks the host as ended and drops
 * the view singleton.
 */
package com.melbevan.fdt.hmi.mode9;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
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
 * FDT M9 HMI Application
 */
public class Mode9HmiWebApplication extends SwtApplication {

    /** Logger for a Mode9HmiWebApplication Class */
    private static final transient Logger LOG = LoggerFactory.getLogger(Mode9HmiWebApplication.class);

    /**
     * Set by onEnd and checked in the queued close, so an application the host has already ended
     * is not closed again.
     */
    private boolean hostEnded = false;

    /**
     * Complete mode9 Test Data
     */
    private CombinedMode9TestData mode9TestData;

    /**
     * View for this application.
     */
    private Mode9ApplicationView view;

    public CombinedMode9TestData getMode9Results() {
        return mode9TestData;
    }

    /**
     * Called by the view's showResultsScreen; each call replaces any earlier results.
     */
    public void setMode9Results(final CombinedMode9TestData mode9TestData) {
        this.mode9TestData = mode9TestData;
    }

    @Override
    public HmiApplicationView createView(final Composite parent) {
        LOG.info("Enter createView");
        AuthorLogUtil.createAuthorLogInfo(this.getBundleApplication(), "Creating view for Mode9 in the APP view");
        // Because the view is a singleton, a repeated createView returns the same view and points
        // it at this application.
        this.view = Mode9ApplicationView.createSingleton(parent);
        this.view.setHmiApplication(this);
        LOG.info("Finish createView");
        return this.view;
    }

    /**
     * FDT Application start
     * 
     * @return true if started, false otherwise
     */
    @Override
    public boolean onStart() {
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();

        if (fdtApplicationBootstrap != null) {
            // Only the end event acts; the started callback is empty.
            fdtApplicationBootstrap.addFdtApplicationBootstrapListener(new FdtApplicationBootstrapListener() {

                @Override
                public void onFdtApplicationStarted(final FdtApplicationBootstrapEvent e) {

                }

                @Override
                public void onFdtApplicationEnded(final FdtApplicationBootstrapEvent e) {
                    LOG.info("Calling closeApplicationView");
                    AuthorLogUtil.createAuthorLogInfo(getBundleApplication(), "Application is calling to close");
                    closeApplicationView();
                }

            });

            fdtApplicationBootstrap.start();
        }

        // Returns true whether or not a bootstrap exists.
        return true;
    }

    @Override
    public boolean onEnd() {
        LOG.info("onEnd");
        // Screens are closed first, while the view is still reachable; the singleton is removed
        // last.
        this.view.closeScreens();

        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();

        if (fdtApplicationBootstrap != null) {

            fdtApplicationBootstrap.stop();
        }

        this.hostEnded = true;

        Mode9ApplicationView.removeSingleton();

        return true;
    }

    private void closeApplicationView() {
        LOG.info("Calling closeApplicationView");
        AuthorLogUtil.createAuthorLogInfo(getBundleApplication(), "Closes the application view");
        // SWT is not thread safe. This call executes the closing of the application in
        // the UI thread.
        Display display = Display.getDefault();
        // Nothing is queued when the display is already disposed.
        if (display != null && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                public void run() {
                    HmiApplicationView view = getHmiApplicationView();
                    // These conditions are checked again inside the runnable, because the view may
                    // be disposed or onEnd may run between queuing and execution.
                    if (view != null && !view.isDisposed() && !hostEnded) {
                        LOG.info("Calling closeApplication");
                        getHmiApplicationManager().closeApplication(Mode9HmiWebApplication.this);
                    }
                }
            });
        }
    }
}

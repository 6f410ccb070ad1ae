package com.melbevan.fdt.hmi.complextools.catl.healthbatt;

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
 * The application class for the complex tools CATL Battery Health service.
 */
public class CatlBattHealthHmiApplication extends SwtApplication {

    private static final transient Logger LOG = LoggerFactory.getLogger(CatlBattHealthHmiApplication.class);

    /**
     * Set once onEnd has run; a close queued by closeApplicationView checks this flag and does
     * nothing after the host has ended.
     */
    private boolean hostEnded = false;
    private CatlBattHealthApplicationView catlBattHealthApplicationView = null;
    private CatlAllArrays allArrayData;

    /**
     * Default constructor.
     */
    public CatlBattHealthHmiApplication() {
    }

    /**
     * Method to create a new CatlBattHealthApplicationView singleton.
     *
     * @return The CatlBattHealthApplicationView singleton.
     */
    @Override
    public CatlBattHealthApplicationView createView(Composite parent) {
        // The view is a singleton, so repeated calls return the same view and rebind it to this
        // application.
        catlBattHealthApplicationView = CatlBattHealthApplicationView.createSingleton(parent);
        catlBattHealthApplicationView.setHmiApplication(this);
        return catlBattHealthApplicationView;
    }

    /**
     * A method called once to start the SWT application on the proper SWT Display/UI Thread. The purpose of this method
     * is to trigger the FDT connection/start, which is performed during the onStart method once the SWT application
     * UI is ready.
     *
     * @return <code>true</code> if the application was able to start
     */
    @Override
    public boolean onStart() {
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if(fdtApplicationBootstrap != null) {
            // The listener is kept in a field so that onEnd can remove the same instance from the
            // bootstrap.
            fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {

                @Override
                public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {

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
        // Start reports success even when no bootstrap is present.
        return true;
    }

    /**
     * A method called once to end the SWT application on the proper SWT Display/UI Thread.
     *
     * @return <code>true</code> if the application was able to be terminated
     */
    @Override
    public boolean onEnd() {
        LOG.info("onEnd");

        // Screens are closed while the view and bootstrap are still in place, before the bootstrap
        // is stopped.
        catlBattHealthApplicationView.closeScreens();

        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if(fdtApplicationBootstrap != null) {
            fdtApplicationBootstrap.stop();
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
        }

        hostEnded = true;
        catlBattHealthApplicationView.setHmiApplication(null);
        setFdtApplicationBootstrap(null);
        // The singleton is removed last, so the next createView builds a fresh view instead of
        // reusing this one.
        CatlBattHealthApplicationView.removeSingleton();
        return true;
    }

    /**
     * Retrieves and closes the HMI tool application view via the HmiApplicationManager.
     */
    public void closeApplicationView() {
        LOG.info("Calling closeApplicationView");
        // The close is queued with asyncExec, so a bootstrap callback returns at once and the
        // widgets are touched only on the UI thread.
        final Display display = Display.getDefault();
        // Verify that the display is not disposed
        if (display != null && !display.isDisposed()) {
            // Run the close on the UI thread
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    HmiApplicationView hmiApplicationView = getHmiApplicationView();
                    // Verify that the SWT widget is not disposed
                    if ((hmiApplicationView != null) && (!hmiApplicationView.isDisposed()) && !hostEnded) {
                        LOG.info("Calling closeApplication");
                        // The results, the browser function and the view reference are all
                        // released together with the application.
                        setAllArrayData(null);
                        getHmiApplicationManager().closeApplication(CatlBattHealthHmiApplication.this);
                        setHmiApplicationView(null);
                        catlBattHealthApplicationView.setHealthBrowserFunc(null);
                        catlBattHealthApplicationView = null;
                    }
                }
            });
        }
    }

    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;

    public CatlAllArrays getAllArrayData() {
        return allArrayData;
    }

    public void setAllArrayData(CatlAllArrays allArrayData) {
        this.allArrayData = allArrayData;
    }
}

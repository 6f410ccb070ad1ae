package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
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
 * A HMI application used to create a nested HMI application view.
 */
@SuppressWarnings("restriction")
public class ToolboxHmiApplication extends SwtApplication {

    private static final Logger LOG = LoggerFactory.getLogger(ToolboxHmiApplication.class);
    private ToolboxHmiApplicationView toolboxHmiApplicationView;
    private boolean hostEnded = false; // Set once the application has ended, so the view is not closed again.

    /**
     * Creates the HMI view for the Fdt HMI Host application.
     * 
     * @param composite The parent composite.
     * @return The HMI view for the Fdt HMI Host application.
     */
    @SuppressWarnings("synthetic-access")
    @Override
    public HmiApplicationView createView(final Composite composite) {
        // createSingleton returns the existing view if there is one, so a second createView reuses
        // the first view and ignores the new composite.
        toolboxHmiApplicationView = ToolboxHmiApplicationView.createSingleton(composite);
        toolboxHmiApplicationView.setHmiApplication(this);
        GenericPlaybackStatusHelper.isCFRUploadVin(false);
        return toolboxHmiApplicationView;
    }

    @SuppressWarnings("nls")
    public boolean onStart() {

        LOG.debug("onStart");
        this.toolboxManager = ToolboxManagerSingleton.getInstance();

        // Perform startup tasks...
        HmiApplicationManager hmiApplicationManager = getHmiApplicationManager();
        // This runs before the bootstrap starts and before the toolbox tab exists.
        this.toolboxManager.onPrimaryToolboxViewStarted(hmiApplicationManager, this);

        // Start the FdtApplicationBootstrap, if there is one, and close this
        // view when its FdtApplication ends.
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();

        if (null != fdtApplicationBootstrap) {
            this.fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {

                public void onFdtApplicationStarted(final FdtApplicationBootstrapEvent event) {
                    // Don't care
                }

                @SuppressWarnings("synthetic-access")
                public void onFdtApplicationEnded(final FdtApplicationBootstrapEvent event) {
                    LOG.info("Calling closeApplicationView");
                    closeApplicationView(); // don't wait, we are closing,
                                            // right now.
                }
            };

            // The listener is added before start() so that an end reported while the bootstrap is
            // starting still closes this view.
            fdtApplicationBootstrap.addFdtApplicationBootstrapListener(this.fdtApplicationBootstrapListener);
            fdtApplicationBootstrap.start();
        }

        // Display the tool box screen.
        this.toolboxHmiApplicationView.showToolBoxScreen();

        // This needs the browser that showToolBoxScreen just created; called earlier, getBrowser
        // would find no toolbox tab.
        this.toolboxManagerListener = new BrowserBasedToolboxManagerListener(this.toolboxHmiApplicationView.getBrowser());
        this.toolboxManager.addToolboxManagerListener(this.toolboxManagerListener);

        // Let all services know toolbox is up and running
        this.toolboxManager.onPrimaryToolboxViewReady();

        return true;
    }

    /**
     * Called when the toolbox HMI application is ending.
     */
    @SuppressWarnings({ "nls", "synthetic-access" })
    public boolean onEnd() {

        LOG.debug("onEnd");
        // The manager is told the view ended before its listener is removed, so the listener still
        // receives anything sent during this call.
        this.toolboxManager.onPrimaryToolboxViewEnded();// close the toolboxManager when toolbox screen
                                 // disposed.
        this.toolboxManager.removeToolboxManagerListener(this.toolboxManagerListener);

        // Perform shutdown tasks...
        // when the toolbox is closed, tell the Core FdtApplicationBootstrap to
        // stop, thereby notifying child FdtApplications that they need to stop
        // as well.
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();

        if (null != fdtApplicationBootstrap) {
            // stop() may fire onFdtApplicationEnded, which only posts a close; hostEnded below
            // stops that posted close from closing the application again.
            fdtApplicationBootstrap.stop(); // Notify child FDT HMI Apps they
                                            // need to stop, then remove the
                                            // listener.
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(this.fdtApplicationBootstrapListener);
        }

        // This only clears the static reference so the next createView builds a new view. The
        // current view is not disposed here.
        ToolboxHmiApplicationView.removeSingleton();
        // This is set last. The runnable posted by closeApplicationView reads it later on the SWT
        // thread.
        this.hostEnded = true;
        return true;
    }

    /**
     * Closes this HMI application's view.
     */
    private void closeApplicationView() {
        Display display = Display.getDefault();
        if (null != display && !display.isDisposed()) { // If we are not shutting down.
            // The close runs later on the SWT thread, so the view and hostEnded are checked again
            // inside the runnable, not here.
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    HmiApplicationView hmiApplicationView = getHmiApplicationView();
                    if (null != hmiApplicationView && !hmiApplicationView.isDisposed() && !ToolboxHmiApplication.this.hostEnded) {
                        LOG.info("Calling closeApplication");
                        getHmiApplicationManager().closeApplication(ToolboxHmiApplication.this);

                    }

                }
            });
        }
    }

    public boolean isToolboxReady() {
        boolean isReady = false;

        HmiApplicationView view = getHmiApplicationView();
        // This returns false until a ToolboxHmiApplicationView is attached and its page has
        // reported browserContentReady.
        if ((view != null) && (view instanceof ToolboxHmiApplicationView)) {
            isReady = ((ToolboxHmiApplicationView) view).isToolboxReady();
        }

        return isReady;
    }

    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
    private ToolboxManagerSingleton toolboxManager;
    private BrowserBasedToolboxManagerListener toolboxManagerListener;

}

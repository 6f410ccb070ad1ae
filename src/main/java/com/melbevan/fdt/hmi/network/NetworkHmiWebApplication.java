package com.melbevan.fdt.hmi.network;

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
 * This is the main class for the Network HMI Application Bundle. It is a configurable application that implements a {@link SwtApplication}.<br>
 * The Network HMI is a configurable application that the user can initiate from the landing page. Once this application is launched a
 * view is displayed without requiring any user input.<br>
 * <p>
 * Configurable application class. Called by the hmiApplicationManager. In this class all of the methods called by the {@link HmiApplicationManager} about the configurable application are implemented.
 * To exit the application call one of the following methods:
 * {@link HmiApplicationManager#closeApplication(HmiApplication)}
 * {@link HmiApplicationManager#setCloseApplicationExecutor(com.melbevan.fdt.hmi.core.application.phasemanager.CloseTasksExecutor)}
 * <p>
 * By doing so the HMI Application will go into the <i>closeTasks</i> mode set in the phase manager.
 * If none of the <i>setCloseApplicationExecutor</i> are called during the <i>deactivate</i> method then HMI will exit immediately.
 *
 */
public class NetworkHmiWebApplication extends SwtApplication {

    /**
     * Static logger for the class.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(NetworkHmiWebApplication.class);

    /**
     * Set in onEnd. The queued close runnable checks it so a host that has already ended is not
     * asked to close again.
     */
    private boolean hostEnded = false;
    
    private CombinedNetworkTestData networkTestData;
    
    /**
     * The view graphical user interface for the configurable application.
     */
    private NetworkApplicationView view;

	/**
	 * @return the networkResults
	 */
	public CombinedNetworkTestData getNetworkResults() {
		return networkTestData;
	}

	/**
	 * @param networkTestData the networkResults to set
	 */
	public void setNetworkResults(CombinedNetworkTestData networkTestData) {
		this.networkTestData = networkTestData;
	}

    /*
     * (non-Javadoc)
     * 
     * @see com.melbevan.fdt.hmi.core.application.swt.SwtApplication#createView(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public HmiApplicationView createView(Composite parent) {
        LOG.info("Enter createView");
        // Reuses the singleton view if one exists. The parent matters only for the first creation.
        this.view = NetworkApplicationView.createSingleton(parent);
        // Links the view back to this application, so showResultsScreen can find it through
        // getHmiApplication.
        view.setHmiApplication(this);
        LOG.info("Finish createView");
        return view;
    }

    /**
     * The hook to initialize a configurable application.
     * 
     * @return True if all initialization was successful, otherwise false.
     */
    @Override
    public boolean onStart() {
        // Register a listener to know when the external application we're embedding shuts down
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            // The listener is added before start, so an end of the external application is not
            // missed.
            fdtApplicationBootstrap.addFdtApplicationBootstrapListener(new FdtApplicationBootstrapListener() {
                @Override
                public void onFdtApplicationStarted(FdtApplicationBootstrapEvent evt) {
                    // Do nothing
                }

                @Override
                public void onFdtApplicationEnded(FdtApplicationBootstrapEvent evt) {
                	LOG.info("Calling closeApplicationView");
                    // Close the view when the external application ends
                    closeApplicationView();
                }
            });

            // Start the external application. It will load asynchronously.
            fdtApplicationBootstrap.start();
        }

        // Always true. start only begins an asynchronous load, so its failures are not reported
        // here.
        return true;
    }

    /**
     * The hook to clean up resources used by a configurable application.
     * 
     * @return True if all shutdown was successful, otherwise false.
     */
    @Override
    public boolean onEnd() {
    	// Requires createView to have run first, since view is dereferenced without a check.
    	view.closeScreens();
    	
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrap.stop();
        }
        
        // Set before the singleton is dropped, so a close runnable still queued does nothing.
        hostEnded = true;
        
        // The next createView will build a new view instead of reusing this one.
        NetworkApplicationView.removeSingleton();
        return true;
    }

    /**
     * Called when the external application ends. Unless the host has already ended, this asks the HmiApplicationManager to close this application while its view is still open.
     */
    private void closeApplicationView() {
    	LOG.info("Calling closeApplicationView");
        Display display = Display.getDefault();
        // A disposed display cannot run queued work, so nothing is scheduled.
        if (display != null && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    HmiApplicationView view = getHmiApplicationView();
                    // Checked again on the UI thread because the view or host may end between
                    // scheduling and running.
                    if (view != null && !view.isDisposed() && !hostEnded) {
                    	LOG.info("Calling closeApplication");
                        getHmiApplicationManager().closeApplication(NetworkHmiWebApplication.this);
                    }
                }
            });
        }
    }
}

/*
 * Runs the fuel system test as an SWT HMI application. createView creates the singleton
 * application view and links it back to this application. onStart attaches a bootstrap listener
 * and starts the bootstrap, so when the bootstrap reports the application ended, the application
 * is closed on the display thread. onEnd undoes this: it detaches adapters, closes screens, stops
 * the bootstrap, marks the host as ended and drops the view singleton. The hostEnded flag keeps a
 * late bootstrap event from closing an application that onEnd has already finished.
 */
package com.melbevan.fdt.hmi.fuelsystemtest;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuelSystemTestHmiApplication extends SwtApplication {
    /*
     * Class Variables 
     */
    /** Shared logger for the class */
    private static final transient Logger LOG = LoggerFactory.getLogger(FuelSystemTestHmiApplication.class); 
    
    /*
     * Private Instance Variables 
     */
    private boolean hostEnded = false;
    /**
     * Set by createView and cleared by onEnd. makeExclusive, removeExclusive and onEnd dereference
     * it, so each of them needs createView to have run first.
     */
    private FuelSystemTestApplicationView view;
    /**
     * Kept so onEnd can remove the same listener instance that onStart added.
     */
    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
    
    /*
     * Public Methods 
     */
    
    /*
     * (non-Javadoc)
     * @see com.melbevan.fdt.hmi.core.application.swt.SwtApplication#createView(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public HmiApplicationView createView(Composite parent) {
        // The view is a process-wide singleton that onEnd removes again.
        view = FuelSystemTestApplicationView.createSingleton(parent);
        view.setHmiApplication(this);
        return view;
    }
    
    public void makeExclusive()
    {
    	view.makeTabExclusive();
    }
    
    public void removeExclusive()
    {
    	view.removeTabExclusive();
    }

    @Override
    public boolean onStart() {
        LOG.info("onStart");
        
        // register a FdtApplicationBootstrapListener so we can cleanup once the application development 
        // control is lost
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        // Without a bootstrap, no listener is added and the application never closes itself when
        // the bootstrap ends.
        if (fdtApplicationBootstrap != null) {
            // construct an application bootstrap listener
            fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {
				
				@Override
				public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
					// do nothing...
				}
				
				@Override
				public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {
                    // cleanup once the application development control is lost
					LOG.info("Calling closeApplicationView");
                    closeApplicationView();
				}
			};
			
            fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
            fdtApplicationBootstrap.start();
        }
        
        return true;
    }
    


    @Override
    public boolean onEnd() {
        LOG.info("onEnd");
        
        // Adapter removal runs only on a live view; closeScreens runs either way.
        if (!view.isDisposed()) {
            view.tAdapterRemoval();
        }
        view.closeScreens();
        
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrap.stop();
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
        }

	// Set before the view is dropped so that a task already queued by closeApplicationView skips
	// closeApplication when it runs.
	hostEnded = true;
	//Remove Application singleton.
	FuelSystemTestApplicationView.removeSingleton();
	view = null;
        return true;
    }
    

    /*
     * Private Methods 
     */
    /**
     * Closes the application view associated with this application.
     */
    private void closeApplicationView() {
    	LOG.info("Calling closeApplicationView");
        Display display = Display.getDefault();
        
        // asyncExec returns at once; the view and hostEnded checks happen later, when the queued
        // task runs on the display thread.
        if (display != null && !display.isDisposed()) {
            // The following have to be called on the display thread
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    // The view is looked up again at run time because it may have been disposed or
                    // dropped between queueing and running.
                    HmiApplicationView view = getHmiApplicationView();
                    if (view != null && !view.isDisposed()) {
                        if (!hostEnded) {
	                        LOG.info("Calling closeApplication");
	                        getHmiApplicationManager().closeApplication(FuelSystemTestHmiApplication.this);
	                    }
                    }
                }
            });
        }
    }
}

/*
 * Runs the health tool as an SWT application. createView makes the singleton HealthApplicationView
 * and links it back to this application. onStart starts the bootstrap with a listener that closes
 * the view when the FDT application ends, and onEnd closes the screens, stops the bootstrap and
 * unlinks everything. closeApplicationView and onEnd share the hostEnded flag, so a close queued
 * on the UI thread does nothing once the host has ended the application. The current AllArrays
 * result data is held here and cleared when the view closes.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthHmiApplication extends SwtApplication 
{
    private static final transient Logger LOG = LoggerFactory.getLogger(HealthHmiApplication.class);

    /**
     * Set only in onEnd and read inside the Runnable queued by closeApplicationView.
     */
    private boolean hostEnded = false;
    private HealthApplicationView view;
    private AllArrays allArrayData;

    /**
     * Kept in a field so onEnd can remove the same listener instance it added.
     */
    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
    
    @Override
    public HmiApplicationView createView(Composite parent)
    {
        view = HealthApplicationView.createSingleton(parent);
        view.setHmiApplication(this);
        return view;
    }
    
    @Override
    public boolean onStart() 
    {
        // Without a bootstrap no listener is added, so nothing here closes the view when the FDT
        // application ends.
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            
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

        return true;
    }  

    
    @Override
    public boolean onEnd() 
    {
        LOG.info("onEnd");

        // Relies on view having been set by createView. If it is null at this point, this call
        // throws NullPointerException.
        view.closeScreens();
 
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrap.stop();
            // Removing the listener stops any later ended event from queueing another
            // closeApplicationView.
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
        }
        
        // Set before the view is unlinked, so a close already queued through asyncExec sees it and
        // skips its own shutdown.
        hostEnded = true;
        view.setHmiApplication(null);
        setFdtApplicationBootstrap(null);
        
        HealthApplicationView.removeSingleton();
        return true;
    }


    public void closeApplicationView() {
        
        LOG.info("Calling closeApplicationView");
            Display display = Display.getDefault();
            if (display != null && !display.isDisposed()) {
                // asyncExec returns at once and runs the Runnable later on the display's UI
                // thread, where widget access is allowed.
                display.asyncExec(new Runnable() {

                @Override
                public void run() {
                    HmiApplicationView hmiApplicationView = getHmiApplicationView();
                    if (hmiApplicationView != null && !hmiApplicationView.isDisposed()) {
                        // Only close here if the host has not already ended the application
                        if (!hostEnded) {
                            LOG.info("Calling closeApplication");
                            // The result data is cleared first, the manager then closes the
                            // application, and only after that are the view references dropped.
                            setAllArrayData(null);
                            getHmiApplicationManager().closeApplication(HealthHmiApplication.this);
                            setHmiApplicationView(null);
                            view.setHealthBrowserFunc(null);
                            view = null;
                        }
                    }
                }
            });
        }
    }
        
    public AllArrays getAllArrayData()
    {
        return allArrayData;
    }

    public void setAllArrayData(AllArrays allArrayData)
    {
        this.allArrayData = allArrayData;
    }

 
}

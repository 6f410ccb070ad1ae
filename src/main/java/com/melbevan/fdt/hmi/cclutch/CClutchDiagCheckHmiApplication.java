/*
 * SWT HMI application that owns the C Clutch view singleton and ties its lifecycle to an FDT
 * application bootstrap. onStart registers a bootstrap listener and starts the bootstrap; the
 * start event registers this object as a tool change listener, and the end event queues
 * closeApplicationView on the UI thread. onEnd closes screens, stops and unhooks the bootstrap,
 * marks the host as ended, and clears and removes the view singleton. The hostEnded flag keeps a
 * close queued before onEnd from asking the manager to close the application a second time.
 */
package com.melbevan.fdt.hmi.cclutch;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;
import com.melbevan.fdt.hmi.core.batonmanager.command.RegisterToolChangeListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * C Clutch Diagnostic Test UI Application
 */
public class CClutchDiagCheckHmiApplication 
       extends SwtApplication implements ToolChangeListener {

    private CClutchDiagCheckApplicationView cClutchDiagCheckApplicationView;
    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;

    private static final transient Logger LOG = LoggerFactory.getLogger(CClutchDiagCheckHmiApplication.class);
    private boolean hostEnded = false;
 
    @Override
    public HmiApplicationView createView(Composite parent) {
        // The view is a process-wide singleton, so repeated createView calls get the same view,
        // rebound here to this application.
        cClutchDiagCheckApplicationView = CClutchDiagCheckApplicationView.createSingleton(parent);
        cClutchDiagCheckApplicationView.setHmiApplication(this);
        return cClutchDiagCheckApplicationView;

    }

	@Override
	public void toolChangeNotification(String strTool) {
		// Not used
	}

	@Override
	public void toolReleaseResourceNotification(String strTool) {
		// Not used
	}
    
    @Override
    public boolean onStart() {
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            // Kept in a field so onEnd can remove the exact listener instance it added.
            fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {
                @Override
                public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
                    LOG.info("Calling CClutchDiagCheckHmiApplicationView");
                    // The runnable has an empty body, so this thread does no work of its own.
                    HmiThread thread = new HmiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // none required
                        }
                    });
                    thread.start();                 
                    registerToolChangeListener();
                }

                @Override
                public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {
                    LOG.info("Calling closeApplicationView");
                    closeApplicationView();
                }
            };            
            fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
            // The listener is added before start so it cannot miss the started event.
            fdtApplicationBootstrap.start();
        }
        return true;
    }
    
    private void registerToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            // Without a command invoker registration is skipped silently; invoker failures are
            // only logged, and the application keeps running without tool change notifications.
            if (cmdInvoker != null) 
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
        } catch(CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }
    
    public void closeApplicationView() {
        LOG.info("Calling closeApplicationView");

        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            // asyncExec returns at once and runs the close later on the UI thread, so it can be
            // called from the bootstrap's thread.
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    HmiApplicationView hmiApplicationView = getHmiApplicationView();
                    if (hmiApplicationView != null && !hmiApplicationView.isDisposed()) {
                       // Skips the close once onEnd has run, so a close queued earlier does not
                       // close the application again after teardown.
                       if (!hostEnded){
                            LOG.info("Calling closeApplication");
                            getHmiApplicationManager().closeApplication(CClutchDiagCheckHmiApplication.this);
                            setHmiApplicationView(null);
                            cClutchDiagCheckApplicationView = null;
                       }
                    }
                }
            });
        }
    }

    @Override
    public boolean onEnd() {
        LOG.info("onEnd");
        // Screens are closed while the view and its application are still attached; the later
        // lines detach them.
        cClutchDiagCheckApplicationView.closeScreens();
        getHmiApplicationManager().removeAppExclusive();
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrap.stop();
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
        }
        // Set before the view is cleared so any close still queued on the UI thread sees it and
        // does nothing.
        hostEnded = true;
        cClutchDiagCheckApplicationView.setHmiApplication(null);  
        cClutchDiagCheckApplicationView.clearObjectsFromView(); 
        setFdtApplicationBootstrap(null);   
        // Removing the singleton last makes the next createView build a new view.
        CClutchDiagCheckApplicationView.removeSingleton();
        return true;
    }
   
}

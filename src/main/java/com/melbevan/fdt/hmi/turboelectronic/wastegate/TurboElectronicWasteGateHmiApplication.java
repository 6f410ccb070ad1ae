/*
 * Hosts the turbo wastegate tool as an SWT HMI application and ties its lifecycle to an FDT
 * application bootstrap. onStart attaches a listener to the bootstrap: its start event registers
 * this object as a tool change listener, and its end event calls closeApplicationView. createView
 * gets the shared view and links it back to this application. onEnd closes the tabs, stops the
 * bootstrap, marks the host as ended and drops the view singleton, so the deferred close it
 * schedules does not call closeApplication.
 */
package com.melbevan.fdt.hmi.turboelectronic.wastegate;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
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
import com.melbevan.otx.services.ui.command.ScreenClosed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The entry point of the TurboWasteGate HMI Application.
 */

public class TurboElectronicWasteGateHmiApplication extends SwtApplication implements ToolChangeListener {
    private static final Logger LOG = LoggerFactory.getLogger(TurboElectronicWasteGateHmiApplication.class);
    private TurboElectronicWasteGateApplicationView turboElectronicWasteGateApplicationView;
    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;
    /**
     * Set only by onEnd. While it is true, the task scheduled by closeApplicationView does not
     * call closeApplication.
     */
    private boolean hostEnded = false;
    private int screens;
    
    /**
     * Because the view is a singleton, a repeated call returns the same view and links it to this
     * application again.
     */
    @Override
    public HmiApplicationView createView(Composite parent) {
        turboElectronicWasteGateApplicationView = TurboElectronicWasteGateApplicationView.createSingleton(parent);
        turboElectronicWasteGateApplicationView.setHmiApplication(this);
        return turboElectronicWasteGateApplicationView;
    }
    
    @Override
    public void toolChangeNotification(String strTool) {
    }
    
    @Override
    public void toolReleaseResourceNotification(String strTool) {
    }
    
    @Override
    public boolean onStart() {
        // Without a bootstrap, nothing is registered, yet onStart still returns true.
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            // Kept in a field so that onEnd and the deferred close remove the same listener object
            // that was added.
            fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {
                @Override
                public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
                    LOG.info("Calling TurboElectronicWasteGateHmiApplicationView");
                    new HmiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).start();
                    // Registration happens on the bootstrap's start event, so tool change
                    // notifications are requested only after the application has started.
                    registerToolChangeListener();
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
    
    /**
     * A null invoker skips registration silently. An invoker failure is logged and not rethrown.
     */
    private void registerToolChangeListener() {
        try {
            CommandInvoker cmdInvoker = CommandHelper.getCommandInvoker();
            if (cmdInvoker != null) {
                cmdInvoker.invoke(new RegisterToolChangeListener(this));
            }
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);
        }
    }
    
    /**
     * The work is posted with asyncExec, so this method returns at once; stopping the bootstrap,
     * removing the listener and closing run later on the UI thread. The application is closed only
     * while a view is still undisposed and onEnd has not run, and both view references are then
     * cleared.
     */
    public void closeApplicationView() {
        LOG.info("Calling closeApplicationView");
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
                    if (fdtApplicationBootstrap != null) {
                        fdtApplicationBootstrap.stop();
                        fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
                    }
                    HmiApplicationView hmiApplicationView = getHmiApplicationView();
                    if (hmiApplicationView != null && !hmiApplicationView.isDisposed() && !hostEnded) {
                        LOG.info("Calling closeApplication");
                        getHmiApplicationManager().closeApplication(TurboElectronicWasteGateHmiApplication.this);
                        setHmiApplicationView(null);
                        turboElectronicWasteGateApplicationView = null;
                    }
                }
            });
        }
    }
    
    /**
     * Needs createView to have run, since the view is used without a null check. hostEnded is set
     * before closeApplicationView so its deferred task skips closeApplication. removeSingleton
     * runs last, so the next createView builds a fresh view.
     */
    @Override
    public boolean onEnd() {
        LOG.info("onEnd");
        turboElectronicWasteGateApplicationView.closeAllScreens();
        getHmiApplicationManager().removeAppExclusive();
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrap.stop();
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
        }
        hostEnded = true;
        // Detaches the view so it no longer refers to this ending application.
        turboElectronicWasteGateApplicationView.setHmiApplication(null);
        setFdtApplicationBootstrap(null);
        closeApplicationView();
        TurboElectronicWasteGateApplicationView.removeSingleton();
        return true;
    }
    
    protected void closeScreens() {
        List<Screen> openScreens = new ArrayList<Screen>(screens);
        
        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }
    
    /**
     * Failures are logged, not thrown, so closeScreens still tries the remaining screens.
     */
    private void closeScreen(Screen targetScreen) {
        try {
            CommandHelper.getCommandInvoker().invoke(new ScreenClosed(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }
    
}

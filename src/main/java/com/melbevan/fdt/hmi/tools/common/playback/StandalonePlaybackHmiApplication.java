/*
 * SWT application that hosts standalone recording playback in a singleton StandalonePlaybackView.
 * createView must run before onStart. onStart starts the optional bootstrap, shows the playback
 * screen, registers this object through RegisterPlaybackChangeListener and marks the tool as
 * running; broadcastLoadPlayback then passes each event to the view. onEnd clears the current
 * archive, stops the bootstrap, deregisters, removes the view singleton and resets the playback
 * flags. When the bootstrap reports that it ended, the application closes itself on the UI thread
 * unless onEnd has already run.
 */
package com.melbevan.fdt.hmi.tools.common.playback;

import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrap;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapEvent;
import com.melbevan.fdt.hmi.core.application.bootstrap.FdtApplicationBootstrapListener;
import com.melbevan.fdt.hmi.core.application.swt.SwtApplication;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.host.moduletoolbox.GenericPlaybackStatusHelper;
import com.melbevan.fdt.hmi.tools.common.playbackservice.DeregisterPlaybackChangeListener;
import com.melbevan.fdt.hmi.tools.common.playbackservice.LoadPlaybackListener;
import com.melbevan.fdt.hmi.tools.common.playbackservice.RegisterPlaybackChangeListener;
import com.melbevan.fdt.hmi.tools.common.recording.FileManagerCurrentArchiveView;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandalonePlaybackHmiApplication extends SwtApplication implements LoadPlaybackListener {
    private static final Logger LOG = LoggerFactory.getLogger(StandalonePlaybackHmiApplication.class);
    
    /**
     * Set by createView; onStart and broadcastLoadPlayback use it without a null check, so
     * createView must have run first.
     */
    private StandalonePlaybackView playbackHmiApplicationView;
    /**
     * Set by onEnd and read in the runnable queued by closeApplicationView, so a close queued
     * before onEnd does not close the application a second time.
     */
    private boolean hostEnded = false;
    /**
     * Kept so onEnd removes the same listener that onStart added.
     */
    private FdtApplicationBootstrapListener fdtApplicationBootstrapListener;

    @Override
    public HmiApplicationView createView(Composite parent) {
        playbackHmiApplicationView = StandalonePlaybackView.createSingleton(parent);
        playbackHmiApplicationView.setHmiApplication(this);
        return playbackHmiApplicationView;
    }

    public boolean onStart() {
        LOG.info("onStart");
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            // Only the ended event is acted on; the started event is ignored.
            fdtApplicationBootstrapListener = new FdtApplicationBootstrapListener() {
                public void onFdtApplicationStarted(FdtApplicationBootstrapEvent e) {
                }
                
                public void onFdtApplicationEnded(FdtApplicationBootstrapEvent e) {
                    LOG.info("Calling closeApplicationView");
                    closeApplicationView();
                }
            };
            fdtApplicationBootstrap.addFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
            // Because the listener is added before start, an end reported from within start still
            // reaches it.
            fdtApplicationBootstrap.start();
        }
        playbackHmiApplicationView.showPlaybackScreen();
        registerCommandReceivers();
        GenericPlaybackStatusHelper.setToolRunning(true);
        return true;
    }
    
    private void registerCommandReceivers() {
        try {
            // A failed registration is only logged and does not stop onStart from returning true.
            CommandHelper.getCommandInvoker().invoke(new RegisterPlaybackChangeListener(this));
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterPlaybackChangeListener!",e);
        }
    }
    
    public boolean onEnd() {
        LOG.info("onEnd");
        // The current archive is cleared first; PlaybackToolLauncher sets it again after closing
        // this app when the new event carries archive data.
        FileManagerCurrentArchiveView.setCurrentArchive(null, null);  
        FdtApplicationBootstrap fdtApplicationBootstrap = getFdtApplicationBootstrap();
        if (fdtApplicationBootstrap != null) {
            fdtApplicationBootstrap.stop();
            fdtApplicationBootstrap.removeFdtApplicationBootstrapListener(fdtApplicationBootstrapListener);
        }
        deregisterCommandReceiver();
        try {
            // Failures here are logged so that the rest of the cleanup still runs.
            StandalonePlaybackView.removeSingleton();                       
        } catch (Exception e) {
            LOG.error("Error removing standalone singleton",e);
        }
        PlaybackFileManagerEvent.setIsHamburgerMenu(false);
        hostEnded = true;
        GenericPlaybackStatusHelper.setToolRunning(false);
        PlaybackFileManagerEvent.setRecordingFromArchive(false);
        // When the toolbox application is not open, the vehicle id application, if present, gets
        // the VID-screen playback flag set and its view rebuilt.
        if (getHmiApplicationManager().findApplication("APPLICATION_HOST_TOOLBOX") == null) {
            HmiApplication vidApp = getHmiApplicationManager()
                    .findApplication("FDT_APPLICATION_VEHICLE_ID_MAIN_TABBED_APP");
            if (vidApp != null) {
                GenericPlaybackStatusHelper.updateVidScreen(true);
                vidApp.createView(vidApp.getHmiApplicationView());

            }
        }      
        
        
        return true;
    }
    
    private void closeApplicationView() {
        // The close is queued on the default Display instead of being done in the callback; with a
        // null or disposed display nothing happens.
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {         
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the runnable runs, since by then the view may be gone or
                    // onEnd may have run.
                    HmiApplicationView view = getHmiApplicationView();
                    if (view != null && !view.isDisposed()) {
                        if (!hostEnded) {
                            LOG.info("Calling closeApplication");           
                            getHmiApplicationManager().closeApplication(StandalonePlaybackHmiApplication.this);
                        }
                    }                   
                }
            });
        }
    }
    
    public boolean isToolboxReady() {
        boolean ready = false;
        HmiApplicationView view = getHmiApplicationView();
        // instanceof is false for null, so a missing view gives false.
        if (view != null && view instanceof StandalonePlaybackView) {
            StandalonePlaybackView tbView = (StandalonePlaybackView) view;
            ready = tbView.isScreenReady();
        }
        return ready;
    }
    
    @Override
    public void broadcastLoadPlayback(PlaybackFileManagerEvent playbackFileManagerEvent) {
        playbackHmiApplicationView.loadRecording(playbackFileManagerEvent);
    }
    
    private void deregisterCommandReceiver() {
        try {
            // A failure is logged and onEnd carries on with its cleanup.
            CommandHelper.getCommandInvoker().invoke(new DeregisterPlaybackChangeListener(this));
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call DeregisterPlaybackChangeListener!",e);
        }
    }

}

package com.melbevan.fdt.application.datalogger.playback;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.commands.ModuleSelectionCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.commands.RecordingCommandReceiver;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Same flow as Playback, but for the remote data logger, with its own screen name and no receiver
 * registered in doPlayback.
 */
public class PlaybackRD extends Common implements Runnable {

    private static final String NO_HMI_SCREEN_MESSAGE =
            "Requested HMI screen not available, request was for --> ";
    private static final String DATA_LOGGER_PLAYBACK = "DataLoggerRDPlayback";

    private static final transient Logger LOG = LoggerFactory.getLogger(PlaybackRD.class);


    // Single instance to DataLogger Implementation
    private DataLoggerRDImpl dataLogger;

    // playback thread to load the screen
    private Thread thread = null;
    
    /**
     * Gets the playback thread used to load the screen.
     * 
     * @return playback thread
     */
    public Thread getThread() {
		return thread;
	}

    /**
     * Set the dataloggerImpl
     * @param dataLoggerImpl
     */
    public PlaybackRD(DataLoggerRDImpl dataLoggerImpl) {
        this.dataLogger = dataLoggerImpl;
    }
    
    public void unregisterRecordingDataCommandReceiver() {
        CommandUtil.deregisterReceiver(RecordingCommandReceiver.class);
    }

    /**
     * Creates a new thread (i.e. this class instance) to run the playback screen load
     */
    public void showScreen() {

        LOG.trace("Datalogger : Starting playback Screen...");

        // The thread is started at most once per instance. It is never set back to null, so later
        // calls only log.
        if (thread == null) {

            LOG.trace("Datalogger : Creating playback thread...");
            thread = new Thread(this);
            thread.start();
        }
    }

    public void closeScreen() {
    }

    /**
     * Waits for the playback thread to finish, then unregisters the command receivers.
     */
    public void waitForThread() { 
      
    	// If showScreen was never called, the wait is skipped and only deregistration runs.
    	if (thread != null) {
            boolean interrupted = false;
            while (thread.isAlive()) {
                try {
                    thread.join();  // will wait for playback thread to die
                } catch (InterruptedException e) {
                    LOG.error("Datalogger : waitForThread was interrupted");
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }    
    	
    	// Both receiver classes are deregistered here, even though doPlayback in this class
    	// registers neither. An interrupted join keeps waiting, so they are removed only after
    	// the playback thread has ended.
    	unregisterRecordingDataCommandReceiver();
        unregisterModuleSelectionCommandReceiver();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void run() {
        // Failures are logged here and end the thread, which lets a join in waitForThread return.
        try {
        	
            doPlayback();
            
        } catch (FdtCommsException | FordEtisRuntimeException | InterruptedException e) {

            LOG.error("Datalogger : doPlayback failed",e);
        }
    }

    /**
     * Loads the playback screen and then latches till it is unlatched
     * 
     * @throws FordEtisRuntimeException 
     * @throws FdtCommsException 
     * @throws InterruptedException 
     */
    protected void doPlayback() throws FordEtisRuntimeException, InterruptedException, FdtCommsException {
    	
        LOG.trace("Datalogger : DataLogger application doing play back.");

        registerModuleSelectionCommandReceiver();

        ScreenReference screenPlayback = new ScreenReference();

        try {

            Screen screen = dataLogger.getComplexToolApplication()
                    .openScreen(new StringLiteral(DATA_LOGGER_PLAYBACK).getValue(), new Argument[0]);

            screenPlayback.setValue(screen);
            
            // A file passed from the file manager is loaded as soon as the screen is open.
            if(dataLogger.getAutoLoadPlaybackFile() != null) {
            	//fill the Playback with the received event
            	loadRecordingSendFromFileManager(dataLogger.getAutoLoadPlaybackFile());
            }

        } catch (ScreenNotAvailableException snae) {

            // The requested screen name is added to the message before it is rethrown.
            throw new FordEtisRuntimeException(NO_HMI_SCREEN_MESSAGE
                    + new StringLiteral(DATA_LOGGER_PLAYBACK).getValue(), snae);
        }

        // Not reached when opening the screen failed. The thread ends only after this call
        // returns, and that is what waitForThread joins on.
        runLatchParallelExecutor(1, screenPlayback);
    }


    /**
     * @return the dataLogger
     */
    public DataLoggerRDImpl getDataLogger() {
        return dataLogger;
    }

	//Fill the Playback with the received event
    public void loadRecordingSendFromFileManager (final PlaybackFileManagerEvent fileMgrEvent){
        // Screen changes are handed to DisplayUtils.syncExec rather than made on the playback
        // thread. The auto-load file is cleared afterwards so the same file is not loaded again.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
            	
            	 LOG.info("Datalogger : PlaybackCommandReceiver loading the recording send from File Manager!!");
            	 DataLoggerApplicationView.getSingleton(false).getPlayBackScreen().playbackFileListChange(fileMgrEvent);
            	 DataLoggerApplicationView.getSingleton(false).gotoPlayBackScreen();
                LOG.debug("Datalogger : Loaded Recording Send From FileManager!!!");
                //Resetting the Auto Load PlaybackFile
                dataLogger.setAutoLoadPlaybackFile(null);
            }
        });
    }

    /**
     * Only logs; no module selection receiver is registered here.
     */
    private void registerModuleSelectionCommandReceiver() {

        LOG.debug("Register ModuleSelectionCommandReceiver...");

    }

    private void unregisterModuleSelectionCommandReceiver() {
        CommandUtil.deregisterReceiver(ModuleSelectionCommandReceiver.class);
    }
}

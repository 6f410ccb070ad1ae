/*
 * Builds the data logger playback screen inside a standalone playback tab and loads the recordings
 * from a file-manager event into it. The tool type of the first recording returned by the set's
 * iterator chooses CFR or data-logger mode. That choice is kept in a field so that closeDlAppView
 * later removes the view singleton of the same mode. When the hmi application has no bundle
 * application yet, loading also sets the global running flags, builds an Application and creates
 * the mode's DataLoggerApplicationView singleton holding the screen.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.tools.common.playback.StandalonePlayCommandReceiver;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.vehicle.file.ToolType;

import java.util.Set;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the executor for the standalone app to call the various actions
 * to populate the popups and ui with data. 
 *
 *
 */
public class DlStandalonePlayCommandReceiver implements StandalonePlayCommandReceiver {
	
	private static final transient Logger LOG = LoggerFactory.getLogger(DlStandalonePlayCommandReceiver.class);
	
	private DlPlaybackScreenImpl playbackScreen;
	
	private static final String ARCHIVE_DESCRIPTION = "archive file data";
	private static final String HMI_APPLICATION_ID = "FDT_APPLICATION_CFR_MAIN";
	
	private  Application application;
    /**
     * Written by loadRecording and read by closeDlAppView. It stays false when the recording set
     * is empty or its first entry is not a CFR file.
     */
    private boolean bCFRApp;
    
	/**
	 * Loads a given recording into the data logger playback screen.
	 * 
	 * @param playbackTabView  The parent composite to show the new ui in
	 * @param fileManagerEvent The file manager event holding the recordings to load
	 * @param hmiApplication   The standalone hmi application used to call services
	 */
	@Override
	public void loadRecording(Composite playbackTabView, PlaybackFileManagerEvent fileManagerEvent, HmiApplication hmiApplication) {
	    LOG.info("************************************** IN DlStandalonePlayCommandReceiver ");
		try{
		    // Reset on every load so that a mode chosen by an earlier call never carries over.
		    bCFRApp = false;
		    Set<RecordingMetaVehicleFile> lstRecMetaData = fileManagerEvent.getRecordingDataSet();
            // Only one element is checked, so a mixed set is classified by whichever recording its
            // iterator yields first, and an empty set stays in data-logger mode.
            if (lstRecMetaData.size() > 0 && lstRecMetaData.iterator().next().getVehicleFile().getVehicleFileId()
                    .getToolType() == ToolType.CFR) {
                bCFRApp = true;
        	}

            playbackScreen = new DlPlaybackScreenImpl(playbackTabView
                    , hmiApplication
                    , bCFRApp
                    , PlaybackFileManagerEvent.isArchiveRecording()
                    , true);

			playbackScreen.create();
			// View setup runs only when no bundle application exists. The Application is attached
			// to this same hmi application below, so later loads with it keep the first view
			// singleton and Application.
			if (hmiApplication.getBundleApplication() == null) {

			    if (bCFRApp) {
			        DetermineHmiRDStrategy.setCFRRunning(true);
			        DetermineHmiRDStrategy.setDLRunning(false);
			        
			        application = (new ApplicationBuilder("G1847349", "G1910054", "G1906414"))
			                .buildComplexToolApplication();
			        DataLoggerApplicationView.createSingleton(playbackTabView, bCFRApp, HMI_APPLICATION_ID)
			               .setPlayBackScreen(playbackScreen);
			    } else {
			        DetermineHmiRDStrategy.setCFRRunning(false);
			        DetermineHmiRDStrategy.setDLRunning(true);

			        application = (new ApplicationBuilder("G1823197", "G1910052", "G1906396"))
			                .buildComplexToolApplication();
			        DataLoggerApplicationView.createSingleton(playbackTabView, bCFRApp, null)
			                .setPlayBackScreen(playbackScreen);
			    }
			    
			    // The singleton is looked up with the same mode flag used to create it, then given
			    // the hmi application and the built Application.
			    DataLoggerApplicationView.getSingleton(bCFRApp).setHmiApplication(hmiApplication);
			    DataLoggerApplicationView.getSingleton(bCFRApp).getHmiApplication().setBundleApplication(application);
			}
			
			// Filling and grabbing space in both directions makes the screen take the whole tab.
			// The layout data is set before the layout call below applies it.
			GridData gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.grabExcessVerticalSpace = true;
			gd.horizontalAlignment = GridData.FILL;
			gd.verticalAlignment = GridData.FILL;
			playbackScreen.setLayoutData(gd);

            playbackScreen.playbackFileListChange(fileManagerEvent);
			playbackTabView.layout(true);
			
		} catch(Exception e) {
		    LOG.error(e.getMessage(), e);
		}
	}
	
	
	/**
	 * Standalone application is closing, clean up singletons
	 */
	@Override
    public void closeDlAppView() {

        // Uses the mode from the last load, and with no earlier load the flag is false, so the
        // data-logger singleton is removed.
        if(bCFRApp){
            DataLoggerApplicationView.getSingleton(true).removeSingleton();
        }else{
            DataLoggerApplicationView.getSingleton(false).removeSingleton();
        }      
    }

}

/*
 * Opens the playback file manager popup for a tool type and reacts when the user picks recordings
 * in it. showPopup builds the popup, attaches a listener whose file list callback runs the
 * selection handling, and shows the popup modally after checkApp has run. On selection, the first
 * recording decides the outcome. Under a fake connection, a file without fake in its name is
 * rejected. A file from a vehicle other than the connected one is handed to the display thread,
 * which switches to the vehicle ID page and starts playback. Otherwise playback starts only when
 * the baton of every running application can be acquired.
 */
package com.melbevan.fdt.hmi.tools.commands;

import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.ApplicationManagerView;
import com.melbevan.fdt.hmi.host.commands.FileManagerCommandReceiver;
import com.melbevan.fdt.hmi.host.commands.NonAppCommand;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.tools.common.playback.PlaybackToolLauncher;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerListener;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerPopup;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerPopupHelper;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.otx.services.vehicle.file.ToolType;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * {@link FileManagerPopupLauncher} is launching playback file manager popup.
 * <p>
 */
public class FileManagerPopupLauncher implements FileManagerCommandReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(FileManagerPopupLauncher.class);

    @Override
    public void showPopup(ToolType toolType, boolean isHambergerMenuFM, boolean archiveOnlyMode) {    
        
        // The second and fifth flags are fixed to false and the last argument is null. Only the
        // hamburger menu and archive only flags come from the caller.
        final PlaybackFileManagerPopup playBackFileManagerPopup = new PlaybackFileManagerPopup(toolType, false,
                isHambergerMenuFM, archiveOnlyMode, false, null);

        playBackFileManagerPopup.addPlaybackManagerListener(new PlaybackFileManagerListener() {

            @Override
            public void playbackFileListChange(PlaybackFileManagerEvent e) {
                plabackFileSelected(e);
            }

            // Only file list changes are acted on. The parser disposal and recover popup callbacks
            // are left empty.
            @Override
            public void disposeMeasurementDataParser(PlaybackFileManagerEvent e) {
            }

            @Override
            public void closeRecoverPopup(PlaybackFileManagerEvent e) {
            }
        });
        if(checkApp(isHambergerMenuFM)){
          playBackFileManagerPopup.doModal();
        }
    }

    private boolean checkApp(final boolean isHambergerMenuFM) {
        // Get the list of currently running applications on the cluster
        final List<Application> application = CommandHelper.getCommandInvoker().invoke(new GetRunningApplications());
        // With a null list, no application is checked and the method goes straight to its return.
        if(application!=null){
            for (Application app : application) {
                // NonAppCommand is sent only for a hamburger menu request outside remote
                // diagnostics, and only when a running application has one of the three listed
                // process ids. A failure to send it is logged, and the popup still opens.
                if(isHambergerMenuFM && !RemoteDiagManager.isRemoteDiag() &&("G1823199".equals(app.getProcUid()) || "G1823197".equals(app.getProcUid()) || "G1908287".equals(app.getProcUid())) ){              
                    try {
                        CommandHelper.getCommandInvoker().invoke(new NonAppCommand());
                    } catch (Exception e) {
                        LOG.error("Exception is",e);}
                    // The loop stops after the first matching application, so the command is sent
                    // at most once.
                    break;
                }
            }}
            return true;
    }
    
    /**Checks for Baton locked or not	 
	  * @return true if no application baton is locked, otherwise false*/
    private boolean checkBaton() {
        // Stays true for a null or empty application list.
        boolean batonLockFree = true;
        final List<Application> application = CommandHelper.getCommandInvoker().invoke(new GetRunningApplications());
        if(application!=null) {
            for (Application app : application) {
                ToolApplicationBatonListener batonListener = ToolApplicationBatonListener.getInstance(app.getProcUid());
                // Applications are asked in list order, and the loop stops at the first one whose
                // baton cannot be acquired, so later applications are not asked.
                if (!batonListener.acquireApplicationBaton())
                {
                    batonLockFree = false;
                    break;
                }
            }
        }       
        return batonLockFree;
    }
    
    /**
     * Method deals with the listener selection and in turn then it fires up the
     * corresponding application and it kicks off the {@link PlaybackToolLauncher}
     * @param fileManagerEvent      {@link PlaybackFileManagerEvent}
     */
    private void plabackFileSelected(final PlaybackFileManagerEvent fileManagerEvent) {
        try {
            final Set<RecordingMetaVehicleFile> recordingMetaVehicleFiles = fileManagerEvent.getRecordingDataSet();
            // Only the first file's name is checked. With a fake connection, a name that does not
            // contain fake is refused with the simulation mode error popup. An empty set skips
            // this check.
            if (recordingMetaVehicleFiles.size() > 0
                    && (Common.checkFakeConnection() && !recordingMetaVehicleFiles.iterator().next().getMetaData().getRecordingFileName().contains("fake"))) {
                PlaybackFileManagerPopupHelper.showSimulationModeErrorPopup();
                return;
            }

            Vin selectedVin = null;
            // The loop breaks after one element, so selectedVin is the first file's VIN. It stays
            // null for an empty set, and then nothing further happens.
            for (Iterator<RecordingMetaVehicleFile> it = recordingMetaVehicleFiles.iterator(); it.hasNext();) {
                final RecordingMetaVehicleFile recordingMetaVehicleFile = it.next();
                selectedVin = recordingMetaVehicleFile.getMetaData().getVin();
                break;
            }

            if (selectedVin != null) {
                final String curVin = CommandHelper.getCommandInvoker().invoke(new GetCurrentVin());
                // A null current VIN is treated like a match and goes on to the baton check. The
                // comparison ignores case, so abc123 matches ABC123.
                if (curVin != null && !selectedVin.getVin().equalsIgnoreCase(curVin)) {
                    handleDifferentVinSelected(fileManagerEvent, selectedVin);
                } else {
                    if (checkBaton()) {
                        PlaybackToolLauncher.getInstance().startPlaybackApp(fileManagerEvent);
                    } else {
                        final String[] message = { "tool.is.running.batonlock" };
                        SimplePopupRunnable.showPopup("baton.lock", message, "fdt.ok");
                        // On a refused start, the static archive recording flag on the event class
                        // is cleared.
                        PlaybackFileManagerEvent.setArchiveRecording(false);
                    }
                }
            }
        } catch (final NullPointerException e) {
            // Any NullPointerException thrown in the handling above, including one from recording
            // metadata or the command invoker, ends in this error popup instead of reaching the
            // popup's listener.
            final String[] message = { "exception.install.basedata.failed" };
            SimplePopupRunnable.showPopup("vcmm.error", message, "fdt.exit");            
        }
    }
    
    private void handleDifferentVinSelected(final PlaybackFileManagerEvent fileManagerEvent, final Vin selectedFileVin) {
        LOG.info("Selected file vin is different from the current vin. Switching to vehicle ID tab. Selected vin: {}", selectedFileVin);
        // Playback for a different VIN is started later on the display thread, so this method
        // returns before the page switch happens.
        DisplayUtils.asyncExec(new Runnable() {

            @Override
            public void run() {

                clearVehicleAndRunStandalonePlayback(fileManagerEvent);
            }
        });
    }
    

    private void clearVehicleAndRunStandalonePlayback(PlaybackFileManagerEvent fileManagerEvent) {

        // Playback starts only if both the running tool check and the user's confirmation to
        // switch to the vehicle ID page return true.
        if (PlaybackToolLauncher.getInstance().checkCurrentToolRunning(null, null)) {
            if (ApplicationManagerView.confirmAndSwitchToVehicleIDPage(BasePopup.getPopupManager().getHmiApplicationManager(), null)) {
                PlaybackToolLauncher.getInstance().startPlaybackApp(fileManagerEvent);
            }
        }
    }
}

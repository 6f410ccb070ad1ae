/*
 * Command that looks up the recordings available for its tool type and asks the user what to do
 * with them. A fake recording only gets an informational popup, after which the simulated record
 * set is cleared. Otherwise the user's answer either opens the file manager for archiving or
 * deletes every available recording file. A static flag shared by all instances, set through
 * setSendPidsToDL, makes execute return before any popup whenever it is true. Deletion retries
 * after a file conflict that the recording utilities resolve, dropping the resolved file each
 * time.
 */
package com.melbevan.fdt.hmi.tools.commands;

import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.host.commands.FileManagerCommand;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerUtils;
import com.melbevan.fdt.hmi.tools.common.recording.RecordingUtils;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.vehicle.command.DeleteVehicleFiles;
import com.melbevan.otx.services.vehicle.exception.VehicleFileServiceException;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchivingPopupCommand extends AbstractCommand<ArchivingReceiver, Void, RuntimeException> {

	private ArchiveRecordingInfo recordingInfo;
	/**
	 * Tool type whose recordings are looked up and which is passed on to the file manager command.
	 */
	private ToolType toolType;
	
	/** Send PIDs to DataLogger. */
	private static boolean sendPidsToDL = false;
	private static final transient Logger LOG = LoggerFactory.getLogger(ArchivingPopupCommand.class);
	/**
	 * Construct archiving command
	 * @param recordingInfo
	 * @param toolType
	 */
	public ArchivingPopupCommand(ArchiveRecordingInfo recordingInfo, ToolType toolType)
	{
		this.recordingInfo = recordingInfo;
		this.toolType = toolType;
	}
	
	/**Get whether to Send PIDs to DataLogger
	 * @return the sendPidsToDL
	 */
	public static boolean getSendPidsToDL() {
		return sendPidsToDL;
	}

	/**Set whether to Send PIDs to DataLogger
	 * @param sendPidsToDLFlag the send PIDs to set
	 */
	public static void setSendPidsToDL(final boolean sendPidsToDLFlag) {
		// The flag is static, so setting it affects every instance of the command, not just one.
		sendPidsToDL = sendPidsToDLFlag;
	}
	
	@Override
	public Void execute(ArchivingReceiver archivingReceiver) {
        // Only the first file of this set is inspected below, and its name decides which branch
        // runs for the whole set.
        final Set<RecordingMetaVehicleFile> availableRecordingDataSet = RecordingUtils.getAvailableRecordingData(this.toolType, true);
	    if(!RecordingUtils.getAvailableRecordingData(this.toolType, true).isEmpty()){
	        
	        // For a fake recording name, the popup's answer is ignored. Nothing is archived or
	        // deleted on this path.
	        if(PlaybackFileManagerUtils.isFakeFile(availableRecordingDataSet.iterator().next().getMetaData().getRecordingFileName())){
	            // This check comes after the fake file test but before any popup, so with the flag
	            // set no dialog appears and the simulated set is not cleared.
	            if(getSendPidsToDL())
                {
                    return null;
                }
	            String [] messages = new String[]{"recordings.need.to.be.archived", ":", "want.to.save.question"};
	            SimplePopupRunnable.showPopup("fdt.archive.recordings", messages, "playback.confirm.delete.title", "archive.current.recordings", false, true, false);
	            try {
                    // A failure to clear is logged and swallowed, so execute still returns
                    // normally.
                    RecordingUtils.clearSimulatedRecordDataSet();
                } catch (Exception e) {
                    LOG.error("Unable to clear simulation recording DataSet", e );
                }
            }else{
    	        boolean archiveRecordings;
                String [] messages = new String[]{"recordings.need.to.be.archived", ":", "want.to.save.question"};
                // Both branches build the same messages. They differ only in which showPopup
                // overload is called: the longer one is used with a fake connection and a CFR
                // style fake file name.
                if (Common.checkFakeConnection() && PlaybackFileManagerUtils.isFakeFileCFR(availableRecordingDataSet.iterator().next().getMetaData().getRecordingFileName())) {
                    if (getSendPidsToDL()) {
                        return null;
                    }
                    archiveRecordings = SimplePopupRunnable.showPopup("fdt.archive.recordings", messages, "playback.confirm.delete.title",
                            "archive.current.recordings", false, true, false);
                } else {
                    if (getSendPidsToDL()) {
                        return null;
                    }
                    archiveRecordings = SimplePopupRunnable.showPopup("fdt.archive.recordings", messages, "playback.confirm.delete.title",
                            "archive.current.recordings");
                }
	            // The popup's boolean answer decides whether to archive or to delete.
	            getArchiveRecordings(availableRecordingDataSet, archiveRecordings);
	        }
	    }
		return null;
	}

    private void getArchiveRecordings(final Set<RecordingMetaVehicleFile> availableRecordingDataSet, boolean archiveRecordings) {
        // True opens the file manager for archiving. False deletes every recording in the set
        // without archiving it.
        if (archiveRecordings) {
                try {
                    // A failure to open the file manager is only logged, and the recordings stay
                    // in place.
                    CommandHelper.getCommandInvoker().invoke(new FileManagerCommand(toolType, false, true));
                } catch (Exception e) {
                    LOG.error("Unable to open file manager for archiving {}", e);
                }
            } else {
                getRecordingMetsVehicleFileCheck(availableRecordingDataSet);
            }
        }

    private void getRecordingMetsVehicleFileCheck(final Set<RecordingMetaVehicleFile> availableRecordingDataSet) {
        // Collects the vehicle file id of every recording so that they are all removed by a single
        // delete command.
        List<VehicleFileId> vFileId = new ArrayList<VehicleFileId>();
        for (RecordingMetaVehicleFile file: availableRecordingDataSet) {
            vFileId.add(file.getVehicleFile().getVehicleFileId());
        }
        executeDeleteVehicleFiles(vFileId);
    }

    private static void executeDeleteVehicleFiles(List<VehicleFileId> vehicleFileList) {
        // A null or empty list does nothing, which also ends the retry recursion once no files
        // remain.
        if (vehicleFileList != null && !vehicleFileList.isEmpty()) {
            try{
                CommandHelper.getCommandInvoker().invoke(new DeleteVehicleFiles(vehicleFileList));
            }catch (VehicleFileServiceException ex){
                LOG.error("unable to delete vehicle files {}", ex);
                // A conflict the utility cannot resolve yields null, and then the remaining files
                // are left undeleted.
                String resolvedFileName = RecordingUtils.resolveFileConflict(ex);
                //if the conflict was resolved, drop that file and retry with the rest
                if(null != resolvedFileName){
                    removeResolvedFileNameFromList(vehicleFileList, resolvedFileName);
                    if(!vehicleFileList.isEmpty()){
                        // Retries the delete with the reduced list.
                        executeDeleteVehicleFiles(vehicleFileList); //delete the remaining files
                    }
                }
            }
        }
    }
    
    private static void removeResolvedFileNameFromList(List<VehicleFileId> vehicleFileList, String resolvedFileName) {

        // Names are compared by the text before the first dot, so files that share a base name
        // match across extensions. For example, a resolved name rec01.dat gives rec01, which
        // matches an id named rec01.meta.
        final String baseResolvedName = resolvedFileName.split("\\.")[0]; // resolved file name without the file extension

        for (final Iterator<VehicleFileId> iterator = vehicleFileList.iterator(); iterator.hasNext();) {
            VehicleFileId vehicleFileId = iterator.next();
            final String baseCurrentFileName = vehicleFileId.getFileName().split("\\.")[0]; //file name without the file extension

            if (baseCurrentFileName.equals(baseResolvedName)) {
                iterator.remove();
                // Only the first matching id is removed for each resolved name.
                break;
            }
        }
    }
}

package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;

import java.io.File;
import java.util.Set;

/**
 * Callbacks from the live display screen to its owner. Each one receives the event of the action
 * that triggered it.
 */
public interface LiveDisplayScreenListener {
    /**
     * goBack callback
     *
     * @param event the event containing the button event.
     */
    void goBack(HmiToolsEvent event);

    void clearData(HmiToolsEvent event);

    /**
     * recordingStopped callback
     *
     * @param event the event containing the button event.
     */

    void recordingStopped(HmiToolsEvent event, Set<RecordingMetaVehicleFile> recordingFiles, RecordingMetaVehicleFile metaVehicleFile);

    void clearTriggersData(HmiToolsEvent event);

	/**
	 * Receives the file being uploaded. The matching completion callback receives only the event.
	 */
	void highResRecordingFileUploadStarted(HmiToolsEvent event, File file);

	void highResRecordingFileUploadComplete(HmiToolsEvent event);
}

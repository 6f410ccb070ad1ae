package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;

/**
 * Listener for live display screen events.
 */
public interface LiveDisplayScreenListener {
    /**
     * Recording stopped.
     *
     * @param event
     *            The HMI tool event
     * @param recordingMetaVehicleFile
     *            Recording meta vehicle file
     */
    void recordingStopped(final HmiToolsEvent event,
            final RecordingMetaVehicleFile recordingMetaVehicleFile);

    /**
     * Go back.
     *
     * @param event
     *            The HMI tool event
     */
    void goBack(final HmiToolsEvent event);

    /**
     * Clear data.
     *
     * @param event
     *            The HMI tool event
     */
    void clearData(final HmiToolsEvent event);
}

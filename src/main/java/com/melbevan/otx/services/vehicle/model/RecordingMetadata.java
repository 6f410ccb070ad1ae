package com.melbevan.otx.services.vehicle.model;

import com.melbevan.etis.vehicle.beans.Vin;

import java.util.Date;
import java.util.List;

/**
 * What a recording holds: the recording file and the comms configuration it was made with, when
 * and on which vehicle it was made, and the live display set-up it was made with.
 */
public class RecordingMetadata {

    private String recordingFileName;

    private String commsConfigurationFileName;

    private Date recordingDate;

    private LiveDisplayConfiguration liveDisplayConfiguration;

    private Vin vin;

    private List<System> systems;

    private String description;

    /** For the JSON reader. */
    public RecordingMetadata() {
    }

    /**
     * Metadata of a recording described by its own file name.
     */
    public RecordingMetadata(Date recordingDate, LiveDisplayConfiguration liveDisplayConfiguration, Vin vin,
            String commsConfigurationFileName, List<System> systems, String recordingFileName) {
        this(recordingFileName, recordingDate, liveDisplayConfiguration, vin, commsConfigurationFileName, systems,
                recordingFileName);
    }

    public RecordingMetadata(String recordingFileName, Date recordingDate,
            LiveDisplayConfiguration liveDisplayConfiguration, Vin vin, String commsConfigurationFileName,
            List<System> systems, String description) {
        this.recordingFileName = recordingFileName;
        this.recordingDate = recordingDate;
        this.liveDisplayConfiguration = liveDisplayConfiguration;
        this.vin = vin;
        this.commsConfigurationFileName = commsConfigurationFileName;
        this.systems = systems;
        this.description = description;
    }

    public String getRecordingFileName() {
        return recordingFileName;
    }

    public String getCommsConfigurationFileName() {
        return commsConfigurationFileName;
    }

    public Date getRecordingDate() {
        return recordingDate;
    }

    public LiveDisplayConfiguration getLiveDisplayConfiguration() {
        return liveDisplayConfiguration;
    }

    public Vin getVin() {
        return vin;
    }

    public List<System> getSystems() {
        return systems;
    }

    public String getDescription() {
        return description;
    }
}

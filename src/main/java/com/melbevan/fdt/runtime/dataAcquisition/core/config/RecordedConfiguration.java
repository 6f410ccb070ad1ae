package com.melbevan.fdt.runtime.dataAcquisition.core.config;

import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsConverter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;

import java.io.File;
import java.io.IOException;

/**
 * The acquisition configuration a recording was made with; it reads the recording's events.
 */
public interface RecordedConfiguration {

    /**
     * @return the recording held in the file
     */
    Recording load(File recordingFile) throws IOException;

    /**
     * @return a converter of the signal's values in the recordings of this configuration
     */
    <T> CommsConverter<T> createConverter(CommsSignal signal, Class<T> targetType) throws FordEtisRuntimeException;
}

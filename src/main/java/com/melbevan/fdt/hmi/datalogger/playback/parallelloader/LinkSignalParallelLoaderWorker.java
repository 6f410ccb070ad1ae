/*
 * Hands each DaqEvent to the registered listeners by its event type, using the hook that the base
 * worker calls on its own thread for every dequeued entry. A COMMS_SAMPLE goes to updateHmiData
 * and a METADATA_EVENT goes to updateHmiMetaDataEvent. Any other type is dropped without notice.
 * Listeners are called one after another, in list order, on the worker thread.
 */
package com.melbevan.fdt.hmi.datalogger.playback.parallelloader;

import com.melbevan.fdt.hmi.datalogger.playback.RecordingLoaderWorkerListener;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MetaDataEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;

import java.util.List;

/**
 * ParallelLoaderWorker for CAN / LIN /scope / gps / accelerometer link data related signals and events.
 *
 */
public class LinkSignalParallelLoaderWorker extends ParallelLoaderWorker<DaqEvent> {

    private List<RecordingLoaderWorkerListener> listeners = null;

    public LinkSignalParallelLoaderWorker(List<RecordingLoaderWorkerListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    protected void processNextSampleEntry(DaqEvent sampleEntry) {
        // Dispatch goes by the type tag, and each cast assumes the concrete class matches that
        // tag.
        if (sampleEntry.getType() == EventType.COMMS_SAMPLE) {
            notifyUpdateHmiDataComms((VehicleCommsSample) sampleEntry);
        } else if (sampleEntry.getType() == EventType.METADATA_EVENT) {
            notifyUpdateHmiDataMetaDataEvent((MetaDataEvent) sampleEntry);
        }
    }

    private void notifyUpdateHmiDataComms(VehicleCommsSample vehicleCommsSample) {
        for (RecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
            recordingLoaderWorkerListener.updateHmiData(vehicleCommsSample);
        }
    }

    private void notifyUpdateHmiDataMetaDataEvent(MetaDataEvent metaDataEvent) {
        for (RecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
            recordingLoaderWorkerListener.updateHmiMetaDataEvent(metaDataEvent);
        }
    }
}

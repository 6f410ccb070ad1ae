/*
 * Passes each MeasurementSample, dequeued on the base worker's thread, to the updateHmiData method
 * of every listener in list order, with no filtering. The list is the caller's own reference, so
 * each sample reaches whatever listeners the list holds when that sample is processed.
 */
package com.melbevan.fdt.hmi.datalogger.playback.parallelloader;

import com.melbevan.fdt.hmi.datalogger.playback.RecordingLoaderWorkerListener;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;

import java.util.List;

/**
 * ParallelLoaderWorker managing the loading of measurement data related
 * signals/samples.
 * 
 *
 */
public class MeasurementSignalParallelLoaderWorker extends ParallelLoaderWorker<MeasurementSample> {

	private List<RecordingLoaderWorkerListener> listeners = null;

	public MeasurementSignalParallelLoaderWorker(List<RecordingLoaderWorkerListener> listeners) {
		this.listeners = listeners;
	}

	@Override
	protected void processNextSampleEntry(MeasurementSample sampleEntry) {
		for (RecordingLoaderWorkerListener recordingLoaderWorkerListener : listeners) {
			recordingLoaderWorkerListener.updateHmiData(sampleEntry);
		}
	}

}

/*
 * Bundles what a data logger recording needs at runtime, set through the two constructors and the
 * setters, and releases the comms-level recording through dispose. Only the comms recording and
 * the stream are released; signals, recording data and converters stay as they were set.
 */
package com.melbevan.fdt.hmi.datalogger.recording;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the signals, recording data, converters and stream of a data logger recording,
 * together with the underlying comms recording.
 *
 */
public class Recording
{
	private static final Logger LOG = LoggerFactory.getLogger(Recording.class);
	
	public Recording() {
		super();
	}
	
	/**
	 * Converters, stream and comms recording stay null here until their setters are called.
	 */
	public Recording(List<MultiSignal> multiSignals, RecordingData recordingData) {
		super();
		this.multiSignals = multiSignals;
		this.recordingData = recordingData;
	}

	private List<MultiSignal> multiSignals;

	private RecordingData recordingData;

	private ListWrapper<Converter<?>> convertersListWrapper;

	private Stream stream;
	
	/**
	 * Set only by dispose and never reset, so an instance cannot be used again after disposal.
	 */
	private boolean disposed;
	
	private com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording commsRecording;
	
	/**
	 * Runs its body once; later calls do nothing because the disposed flag is already true.
	 */
	public void dispose() {
		if(!disposed){

			if(commsRecording != null){
				try {
					commsRecording.close();
				} catch (IOException e) {
					LOG.error("Failed to dipose of the comms recording!", e);
				}				
			}
			
			// Cleared even when close failed, so no later dispose tries to close it again.
			commsRecording = null;
			
			stream = null;
			
			disposed = true;
		}		
	}
	
	public boolean isDisposed() {
		return disposed;
	}	
	
	public Stream getStream() {
		return stream;
	}
	
	/**
	 * @param stream the stream to set
	 */
	public void setStream(Stream stream) {
		this.stream = stream;
	}

	/**
	 * @param commsRecording the commsRecording to set
	 */
	public void setCommsRecording(
			com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording commsRecording) {
		this.commsRecording = commsRecording;
	}

	public List<MultiSignal> getMultiSignals() {
		return multiSignals;
	}

	public void setMultiSignals(List<MultiSignal> multiSignals) {
		this.multiSignals = multiSignals;
	}

	public RecordingData getRecordingData() {
		return recordingData;
	}

	public void setRecordingData(RecordingData recordingData) {
		this.recordingData = recordingData;
	}

	public ListWrapper<Converter<?>> getConvertersListWrapper() {
		return convertersListWrapper;
	}

	public void setConvertersListWrapper(
			ListWrapper<Converter<?>> convertersListWrapper) {
		this.convertersListWrapper = convertersListWrapper;
	}

}

package com.melbevan.fdt.hmi.datalogger.recording;

import com.melbevan.etis.runtime.utils.io.ByteCollection;

import java.util.List;

/**
 * Records a single sample acquisition event. This happens during both recording and playback operations.
 */
public class RecordingSampleEntry extends RecordingEventEntry
{
	
	/**
	 * @see {@link #getRawValues()}
	 */
	private List<ByteCollection> rawValues;

	/**
	 * Gets the raw values.
	 * 
	 * @return The raw values that were acquired for the signals.
	 */
	public List<ByteCollection> getRawValues() {
		// Returned as stored, with no copy. The value is null after the no-arg constructor until
		// it is set.
		return rawValues;
	}

	/**
	 * Sets the raw values.
	 * @param rawValues The raw values.
	 * @see {@link #getRawValues()}
	 */
	public void setRawValues(List<ByteCollection> rawValues) {
		this.rawValues = rawValues;
	}	

	/**
	 * Creates a new empty recording sample entry.
	 */
	public RecordingSampleEntry() {
	}

	/**
	 * Creates a new recording sample entry.
	 * 
	 * @param timestamp The timestamp of this entry.
	 * @param rawValues The raw values of the signals acquired.
	 */
	public RecordingSampleEntry(long timestamp, List<ByteCollection> rawValues) {
		// RecordingEventEntry holds the timestamp. The list is kept as passed.
		super(timestamp);
		this.rawValues = rawValues;
	}

}

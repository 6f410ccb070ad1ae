package com.melbevan.fdt.hmi.datalogger.recording;

/**
 * An event of a recording at its timestamp; {@link RecordingSampleEntry} is the sample event.
 */
public class RecordingEventEntry
{

	private long timestamp;

	/**
	 * Creates a new entry without a timestamp.
	 */
	public RecordingEventEntry() {
	}

	/**
	 * @param timestamp The timestamp of this entry.
	 */
	public RecordingEventEntry(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return The timestamp of this entry.
	 */
	public long getTimestamp() {
		return timestamp;
	}
}

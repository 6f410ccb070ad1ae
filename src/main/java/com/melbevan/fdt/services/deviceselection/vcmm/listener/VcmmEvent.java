/*
 * Holds the values of one device callback. VcmmCallback builds it with the event type, sub-event
 * and extra info narrowed from long to int, then passes it to notifyMeasurementEvent on a new
 * thread.
 */
package com.melbevan.fdt.services.deviceselection.vcmm.listener;

public class VcmmEvent {
	private long timestamp;
	private int vcmmEventType;
	private int subEventType;
	private int extraInfo;

	/**
	 * The timestamp is the last argument here but the first field, so callers must pass type,
	 * sub-event, extra info, then time.
	 */
	public VcmmEvent(int eventType, int subEventType, int extraInfo, long timestamp) {
		this.timestamp = timestamp;
		this.vcmmEventType = eventType;
		this.subEventType = subEventType;
		this.extraInfo = extraInfo;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the vcmmEventType
	 */
	public int getVcmmEventType() {
		return vcmmEventType;
	}

	/**
	 * @return the subEventType
	 */
	public int getSubEventType() {
		return subEventType;
	}

	/**
	 * @return the extraInfo
	 */
	public int getExtraInfo() {
		return extraInfo;
	}

}

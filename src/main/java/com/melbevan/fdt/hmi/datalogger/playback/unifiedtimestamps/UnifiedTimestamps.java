package com.melbevan.fdt.hmi.datalogger.playback.unifiedtimestamps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages the unification of multiple timestamps sources (high rate, low rate)
 * and resolves fast seek speeds for particularly large timestamp buffers.
 * 
 */
public class UnifiedTimestamps {

	private static final Logger LOG = LoggerFactory.getLogger(UnifiedTimestamps.class);		
	
	/** The low resolution timestamp buffer. */
	private InMemoryTimestampBuffer lowResTimestampBuffer;
	
	/** The measurement buffer. */
	private InFileTimestampBuffer highResMeasurementTimestampBuffer;
	
	/** The merged timestamps buffer */	
	private TimestampBuffer mergedTimestampBuffer;
	
	/** The timestamps have been merged. */
	private boolean timeStampsMerged = false;
	
	/** The link buffer add lock. */
	private Object lowResLinkBufferAddLock = new Object();
	
	/** The high resolution buffer add lock. */
	private Object highResBufferAddLock = new Object();	
		
	/** The merged timestamps iterator*/	
	private TimestampBufferIterator mergedTimestampBufferIterator;
	
	/** The current timestamp value*/
	private Double currentTimestampValue = null;
	
	/** The current trigger timestamp value */
	private Double triggerTimestamp = null;
	
	/**
	 * Constructor 
	 */
	public UnifiedTimestamps() {
		//init buffers
		lowResTimestampBuffer = new InMemoryTimestampBuffer();
		
		//pre-create a reference to the timestamp buffer iterator
		mergedTimestampBufferIterator = (TimestampBufferIterator) lowResTimestampBuffer.iterator();
		
		//pre-create a reference to the merged timestamp buffer
		mergedTimestampBuffer = lowResTimestampBuffer;
								
		// The high-res buffer is file-backed, and its file is opened here so adds can write
		// straight away. Either dispose or mergeTimestamps deletes it.
		highResMeasurementTimestampBuffer = new InFileTimestampBuffer();
		highResMeasurementTimestampBuffer.openFile();
	}
	
	/**
	 * Performs any necessary cleanup required prior to exiting.
	 */
	public void dispose(){
		
		// Only the reference is dropped, and the in-memory buffer needs no other cleanup.
		lowResTimestampBuffer = null;
						
		// This is null once a merge has run. By then the file buffer was either deleted or handed
		// over as the merged buffer, which the next check closes.
		if (highResMeasurementTimestampBuffer != null) {			
			highResMeasurementTimestampBuffer.closeFileAndDelete();
		}
		
		if (mergedTimestampBuffer instanceof InFileTimestampBuffer) {
			((InFileTimestampBuffer)mergedTimestampBuffer).closeFileAndDelete();
		}
	}
	
	/**
	 * Adds a timestamp to this recording.
	 *
	 * @param timestamp the timestamp to be added.
	 */
	public void addTimestamp(TimestampGroup group, double timestamp) {
		
		// Adds after a merge are dropped without notice, because the merge has already released
		// the source buffers.
		if (!timeStampsMerged) {	
			//choose correct add method
			switch (group) {
			
				// Both low-res groups feed one shared buffer under one lock.
				case LOW_RES_LINK_STREAM_DATA:
				case LOW_RES_MEASUREMENT_STREAM_DATA:
					addTimestampToLowResBuffer(timestamp);	
					break;
					
				case HIGH_RES_MEASUREMENT_FILE_DATA:
					addTimestampToHighResMeasurementBuffer(timestamp);
					break;
				// Any other group is ignored.
				default:
					//do nothing here
			}		
		}
	}
	
	/**
	 * Adds a timestamp to the low resolution buffer.
	 *
	 * @param timestamp the timestamp to be added.
	 */
	private void addTimestampToLowResBuffer(double timestamp) {
		// Each buffer has its own lock, so low-res and high-res adds never wait on each other.
		synchronized (lowResLinkBufferAddLock) {			
			if (!timeStampsMerged) {
				lowResTimestampBuffer.add(timestamp);
			}
		}
	}
	
	/**
	 * Adds a timestamp to the measurement buffer.
	 *
	 * @param timestamp the timestamp to be added.
	 */
	private void addTimestampToHighResMeasurementBuffer(double timestamp) {
		synchronized (highResBufferAddLock) {			
			if (!timeStampsMerged) {
				highResMeasurementTimestampBuffer.add(timestamp);
			}
		}
	}
	
	/**
	 * Merges the sample and measurement buffers to create the merged sample buffer.
	 */
	public void mergeTimestamps() {
		
		//only merge timestamps once
		synchronized (lowResLinkBufferAddLock) {
			synchronized (highResBufferAddLock) {
		if (!timeStampsMerged) {
			
			// Both sources are logged here because their references are cleared later in this
			// method.
			logTimestampBufferInfo("lowResTimestampBuffer", lowResTimestampBuffer);
			logTimestampBufferInfo("highResMeasurementTimestampBuffer", highResMeasurementTimestampBuffer);
																		
			//handle cases where there are missing buffers
			if (lowResTimestampBuffer.isEmpty() && highResMeasurementTimestampBuffer.isEmpty()) {
				
				LOG.info("No low or high resolution timestamp buffer found.");
				//both buffers are empty, ignore
				mergedTimestampBuffer = lowResTimestampBuffer;
			}
			else if (lowResTimestampBuffer.isEmpty() && !highResMeasurementTimestampBuffer.isEmpty()) {
				
				LOG.info("Only high resolution timestamp buffer found.");
				//has only high res measurement buffer, use it
				mergedTimestampBuffer = highResMeasurementTimestampBuffer;
				// Nulled so the cleanup below doesn't delete the file that now serves as the
				// merged buffer.
				highResMeasurementTimestampBuffer = null;
			}
			else if (!lowResTimestampBuffer.isEmpty() && highResMeasurementTimestampBuffer.isEmpty()) {
				
				LOG.info("Only low resolution timestamp buffer found.");
				//has only low res buffer, use it
				mergedTimestampBuffer = lowResTimestampBuffer;
			}
			else {				
				// This is the only branch that builds a new buffer, so both sources can be
				// released afterwards.
				LOG.info("Low and high resolution timestamp buffer found, normalizing data and performing merge...");				
				//has both, perform the merge of the buffers					
				mergedTimestampBuffer = TimestampBufferMerger.mergeTimestampsBuffers(lowResTimestampBuffer, 
																					highResMeasurementTimestampBuffer);
			}
			
			//clear original buffer references once merge is successful (space savings)
			lowResTimestampBuffer = null;
						
			// This is reached only when both buffers had data, because the merge copied the file
			// buffer and it is no longer needed.
			if (highResMeasurementTimestampBuffer != null) {
				//cleanup temp file buffer if used
				highResMeasurementTimestampBuffer.closeFileAndDelete();
				highResMeasurementTimestampBuffer = null;				
			}
			
			logTimestampBufferInfo("mergedTimestampBuffer", mergedTimestampBuffer);
			
			//update references to the new buffer
			synchronized (this) {
				
				// The old iterator still walks the pre-merge buffer, so it must be replaced. This
				// happens under the same lock as every seek, so no seek sees a half-updated state.
				mergedTimestampBufferIterator = (TimestampBufferIterator) mergedTimestampBuffer.iterator();
				
				//if we had a current timestamp selected, select same relative timestamp in new iterator
				if (currentTimestampValue != null) {
					// Clearing the position first makes seekTimestamp start at the first merged
					// timestamp and walk to the value nearest the old position.
					double preMergeTimestampValue = currentTimestampValue;
					currentTimestampValue = null;
					seekTimestamp(preMergeTimestampValue);					
				}					
			}				
			
			// The flag is set last, so a merge that throws part-way can be attempted again.
			timeStampsMerged = true;			
		}
			}
		}
	}
	
	/**
	 * Logs the information regarding the timestamp buffer
	 * 
	 * @param bufferName
	 * @param timestampBuffer
	 */
	private void logTimestampBufferInfo(String bufferName, TimestampBuffer timestampBuffer) {
		
		//log the first and last timestamps of the buffer (if any data found)
		if (timestampBuffer == null || timestampBuffer.isEmpty()) {
			LOG.info(String.format("%s is empty!", bufferName));
		}
		else {
			
			TimestampBufferIterator itr = (TimestampBufferIterator) timestampBuffer.iterator();
			Double firstTimestamp = itr.first();
			Double lastTimestamp = itr.last();
						
			LOG.info(String.format("%s, firstTimestamp=%.3f, lastTimestamp=%.3f", 
																			bufferName,
																			firstTimestamp, 
																			lastTimestamp));			
		}
	}
	
	/**
	 * Returns the merged timestamps buffer.
	 * @return
	 */
	public synchronized TimestampBuffer getMergedTimestampBuffer() {
		return mergedTimestampBuffer;
	}
	
	/**
	 * Returns true if there is another timestamp
	 * @return
	 */
	public synchronized boolean hasNextTimestamp() {
		return mergedTimestampBufferIterator.hasNext();
	}
	
	/**
	 * Returns true if there is a previous timestamp
	 * @return
	 */
	public synchronized boolean hasPreviousTimestamp() {
		return mergedTimestampBufferIterator.hasPrevious();
	}	
	
	/**
	 * Seeks the first timestamp
	 * 
	 * @return the first timestamp value
	 */
	public synchronized Double seekFirstTimestamp() {
		
		// Guards an empty buffer, where null means there is no position.
		if (!mergedTimestampBuffer.isEmpty()) {						
			currentTimestampValue = mergedTimestampBufferIterator.first();
		}
		else {				
			//no timestamps, start == stop
			currentTimestampValue = null;								
		}
		
		return currentTimestampValue;
	}
	
	/**
	 * Seeks the last timestamp
	 * 
	 * @return the last timestamp value
	 */
	public synchronized Double seekLastTimeStamp() {
		
		if (!mergedTimestampBuffer.isEmpty()) {						
			currentTimestampValue = mergedTimestampBufferIterator.last();
		}
		else {				
			//no timestamps, start == stop
			currentTimestampValue = null;								
		}
		
		return currentTimestampValue;
	}
	
	/**
	 * Seeks a given timestamps value, if the time is greater than the currently selected
	 * timestamp then it will attempt to seek forwards in the buffer, if it is less then backwards.
	 * 
	 * @param timestamp
	 */
	public synchronized Double seekTimestamp(double timestamp) {
		
		//if no timestamp, try get the first one
		if (currentTimestampValue == null && mergedTimestampBufferIterator.hasNext()) {
			// With no position yet, the first timestamp becomes the start. On an empty buffer the
			// position stays null and null is returned.
			currentTimestampValue = mergedTimestampBufferIterator.next();
		}
		else if (currentTimestampValue == null && !mergedTimestampBuffer.isEmpty()) {
			// Past the end, the last timestamp becomes the start.
			currentTimestampValue = mergedTimestampBufferIterator.last();
		}
		
		//make sure we have a timestamp now, otherwise nothing to do
		if (currentTimestampValue != null) {			
			// An equal target leaves the position unchanged. Double.compare ranks NaN above every
			// value, so a NaN target walks forwards to the last timestamp.
			int compareResult = Double.compare(timestamp, currentTimestampValue);
			if (compareResult > 0) {
				seekTimestampForwards(timestamp);
			}
			else if (compareResult < 0) {
				seekTimestampBackwards(timestamp);
			}			
		}
		
		return currentTimestampValue;
	}	
	
	/**
	 * Seeks a given timestamps value relative to the currently selected trigger time (if there is a trigger)
	 * 
	 * @param timestamp
	 * @return
	 */
	public synchronized Double seekTimestampRelativeToTrigger(double timestamp) {

		if (triggerTimestamp != null) {
			// Example: a trigger of 100.0 with an offset of -2.5 seeks 97.5. With no trigger, the
			// value is taken as absolute.
			seekTimestamp(triggerTimestamp + timestamp);
		}
		else {
			seekTimestamp(timestamp);
		}
		
		return currentTimestampValue;
	}	

	/**
	 * Helper method for handling forward seeks through the timestamps buffer.
	 * 
	 * @param timestamp
	 */
	private synchronized void seekTimestampForwards(double timestamp) {

		// Walks until the first timestamp past the target, then calls previous() if the timestamp
		// before was strictly closer. Example: for a target of 12.55 between 12.4 and 12.6, the
		// gap of 0.05 beats 0.15, so 12.6 stays. A target past the end stops at the last
		// timestamp.
		double currentDiff = timestamp - currentTimestampValue;

		//perform a forwards seek through the buffer
		while (mergedTimestampBufferIterator.hasNext()) {

			currentTimestampValue = mergedTimestampBufferIterator.next();

			if (timestamp < currentTimestampValue) {

				//going backwards looking for the
				//closest supported timestamp (doesn't have to be exact)
				double nextDiff = currentTimestampValue - timestamp;
				if (nextDiff > currentDiff) {
					currentTimestampValue = mergedTimestampBufferIterator.previous();
				}
				break;
			}
			else {
				currentDiff = timestamp - currentTimestampValue;
			}
		}
	}
	
	/**
	 * Helper method for handling backwards seeks through the timestamps buffer.
	 * 
	 * @param timestamp
	 */
	private synchronized void seekTimestampBackwards(double timestamp) {

		// Mirrors the forward seek. The walk stops at the first timestamp below the target and
		// keeps the lower one unless it is strictly farther. A target before the start stops at
		// the first timestamp.
		double currentDiff = currentTimestampValue - timestamp;

		//perform a backwards seek through the buffer
		while (mergedTimestampBufferIterator.hasPrevious()) {

			currentTimestampValue = mergedTimestampBufferIterator.previous();

			if (timestamp > currentTimestampValue) {

				//going forwards looking for the
				//closest supported timestamp (doesn't have to be exact)
				double previousDiff = timestamp - currentTimestampValue;
				if (previousDiff > currentDiff) {
					currentTimestampValue = mergedTimestampBufferIterator.next();
				}
				
				break;
			}
			else {
				currentDiff = currentTimestampValue - timestamp;
			}
		}
	}
	
	/**
	 * Seeks the next timestamp if possible
	 * 
	 * @return
	 */
	public synchronized Double seekNextTimestamp() {
		
		// Past the end the position becomes null, and callers read that as end of data.
		if (mergedTimestampBufferIterator.hasNext()) {			
			currentTimestampValue = mergedTimestampBufferIterator.next();
		}
		else {			
			//no more timestamps
			currentTimestampValue = null;			
		}
		
		return currentTimestampValue;
	}
	
	/**
	 * Seeks the next nth timestamp if possible
	 * @param nStep
	 * @return
	 */
	public synchronized Double seekNextNthTimestamp(int nStep) {
		
		// Stops early at the end and keeps the last timestamp reached. An nStep of zero or less
		// moves nothing and clears the position to null.
		Double nextNthTimestamp = null;
		
		int n = 0;
		while (n < nStep && hasNextTimestamp()) {			
			nextNthTimestamp = mergedTimestampBufferIterator.next();					
			n++;						
		}
		
		currentTimestampValue = nextNthTimestamp;		
		
		return currentTimestampValue;
	}
	
	/**
	 * Seeks the previous timestamp if possible
	 * 
	 * @return
	 */
	public synchronized Double seekPreviousTimestamp() {
		
		if (mergedTimestampBufferIterator.hasPrevious()) {			
			currentTimestampValue = mergedTimestampBufferIterator.previous();
		}
		else {			
			//no previous timestamps
			currentTimestampValue = null;			
		}
		
		return currentTimestampValue;
	}
	
	/**
	 * Seeks the previous nth timestamp if possible
	 * @param nStep
	 * @return
	 */
	public synchronized Double seekPreviousNthTimestamp(int nStep) {
		
		// Same rules as seekNextNthTimestamp, in the backward direction.
		Double previousNthTimestamp = null;
		
		int n = 0;
		while (n < nStep && hasPreviousTimestamp()) {			
			previousNthTimestamp = mergedTimestampBufferIterator.previous();					
			n++;						
		}
		
		currentTimestampValue = previousNthTimestamp;		
		
		return currentTimestampValue;
	}
	
	/**
	 * Returns the average sampling period of all buffered timestamps.
	 * @return
	 */
	public synchronized double getAverageSamplingPeriod() {

		// Before a merge, or when both sources were empty, this is the low-res buffer.
		return mergedTimestampBuffer.getAverageSamplingPeriod();
	}
	
	public synchronized Double getTriggerTimestamp() {
		return this.triggerTimestamp;
	}

	/**
	 * Passing null removes the trigger, so relative seeks become absolute.
	 */
	public synchronized void setTiggerTimestamp(Double triggerTimestamp) {
		this.triggerTimestamp = triggerTimestamp;
	}
	
}

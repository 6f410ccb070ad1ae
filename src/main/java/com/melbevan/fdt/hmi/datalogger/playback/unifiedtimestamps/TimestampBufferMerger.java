package com.melbevan.fdt.hmi.datalogger.playback.unifiedtimestamps;

import java.util.Iterator;

/**
 * Utility class for performing various merging operations on {@link TimestampBuffer}'s
 *
 */
public class TimestampBufferMerger {

	private TimestampBufferMerger() {
	}

	/**
	 * Merge two {@link TimestampBuffer}'s creating a new result buffer containing all elements
	 * sorted in ascending order.
	 * 
	 * The merge is done using the two pointer technique belonging to the merge sort algorithm.
	 * i.e. time complexity = O(N+M)
	 * 
	 * @param buffer1
	 *            - the 1st SORTED buffer to merge
	 * @param buffer2
	 *            - the 2nd SORTED buffer to merge
	 * @return - A new sorted buffer instance containing merge result of the two specified buffers.
	 *         (duplicates removed)
	 */
	public static TimestampBuffer mergeTimestampsBuffers(TimestampBuffer buffer1, TimestampBuffer buffer2) {
		// The result is always file backed, so applyOffset on it throws whatever the input types
		// are.
		InFileTimestampBuffer resultTimestampBuffer = new InFileTimestampBuffer();
		// the backing file has to be opened before entries can be added
		resultTimestampBuffer.openFile();

		Iterator<Double> buffer1Timestamps = buffer1.iterator();
		Iterator<Double> buffer2Timestamps = buffer2.iterator();
		Double buffer1Timestamp = buffer1Timestamps.hasNext() ? buffer1Timestamps.next() : null;
		Double buffer2Timestamp = buffer2Timestamps.hasNext() ? buffer2Timestamps.next() : null;

		// Each pass adds one pending value and refills the side that emptied. Two empty inputs
		// give an empty result after a single pass.
		do {
			// Ties take buffer1, and the equal value from buffer2 is then skipped by the result's
			// duplicate check. Out-of-order input values are logged and skipped the same way.
			if (buffer1Timestamp != null && buffer2Timestamp != null) {
				// we still have entries in both buffers to be added
				if (Double.compare(buffer1Timestamp, buffer2Timestamp) > 0) {
					// second entry is smaller than first entry in sorted order
					resultTimestampBuffer.add(buffer2Timestamp);
					buffer2Timestamp = null;
				} else {
					// first entry is smaller than or equal to the second entry in sorted order
					resultTimestampBuffer.add(buffer1Timestamp);
					buffer1Timestamp = null;
				}

			} else if (buffer1Timestamp != null) {
				// the second buffer is done
				resultTimestampBuffer.add(buffer1Timestamp);
				buffer1Timestamp = null;
			} else if (buffer2Timestamp != null) {
				// the first buffer is done
				resultTimestampBuffer.add(buffer2Timestamp);
				buffer2Timestamp = null;
			}

			// fetch next entries to be added
			if (buffer1Timestamp == null && buffer1Timestamps.hasNext()) {
				buffer1Timestamp = buffer1Timestamps.next();
			}

			if (buffer2Timestamp == null && buffer2Timestamps.hasNext()) {
				buffer2Timestamp = buffer2Timestamps.next();
			}
		} while (buffer1Timestamp != null || buffer2Timestamp != null);

		return resultTimestampBuffer;
	}
}

package com.melbevan.fdt.hmi.datalogger.playback.unifiedtimestamps;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public class TimestampBufferIterator implements ListIterator<Double> {

	private TimestampBuffer timestampBuffer;
	/**
	 * Index of the entry last returned. It is -1 before the first next, so next starts at index 0.
	 */
	private int lastExtractedIndex = -1;

	public TimestampBufferIterator(TimestampBuffer timestampBuffer) {
		this.timestampBuffer = timestampBuffer;
	}

	@Override
	/**
	 * UNSUPPORTED OPERATION FOR TIMESTAMP BUFFERS!
	 */
	public void add(Double e) {
		throw new UnsupportedOperationException("TimestampBufferIterator does not support add.");
	}

	@Override
	public boolean hasNext() {
		// The buffer size is read on each call, so entries added later become visible.
		return lastExtractedIndex + 1 < timestampBuffer.getNumberEntries();
	}

	@Override
	public boolean hasPrevious() {
		// previous returns the entry before the one last returned. After next returned index 2,
		// previous returns index 1.
		return lastExtractedIndex - 1 >= 0;
	}

	@Override
	public Double next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return timestampBuffer.getAtIndex(++lastExtractedIndex);
	}

	@Override
	public int nextIndex() {
		return lastExtractedIndex + 1;
	}

	@Override
	public Double previous() {
		if (!hasPrevious()) {
			throw new NoSuchElementException();
		}
		return timestampBuffer.getAtIndex(--lastExtractedIndex);
	}

	@Override
	public int previousIndex() {
		// Matches the index that previous would return.
		return lastExtractedIndex - 1;
	}

	@Override
	/**
	 * UNSUPPORTED OPERATION FOR TIMESTAMP BUFFERS!
	 */
	public void remove() {
		throw new UnsupportedOperationException("TimestampBufferIterator does not support remove.");
	}

	@Override
	/**
	 * UNSUPPORTED OPERATION FOR TIMESTAMP BUFFERS!
	 */
	public void set(Double e) {
		throw new UnsupportedOperationException("TimestampBufferIterator does not support set.");
	}

	/**
	 * 
	 * @return - the first element in the list
	 * @throws NoSuchElementException if the list is empty
	 */
	public Double first() {
		if (timestampBuffer.isEmpty()) {
			throw new NoSuchElementException();
		}
		// Places the cursor on entry 0, so a following next returns index 1.
		this.lastExtractedIndex = this.firstIndex();
		return timestampBuffer.getAtIndex(this.lastExtractedIndex);
	}

	/**
	 * 
	 * @return - the first element in the list index or -1 if the list is empty
	 */
	public int firstIndex() {
		return timestampBuffer.isEmpty() ? -1 : 0;
	}

	/**
	 * 
	 * @return - the last element in the list
	 * @throws NoSuchElementException if the list is empty
	 */
	public Double last() {
		if (timestampBuffer.isEmpty()) {
			throw new NoSuchElementException();
		}
		// Places the cursor on the last entry, after which hasNext is false.
		this.lastExtractedIndex = this.lastIndex();
		return timestampBuffer.getAtIndex(this.lastExtractedIndex);
	}

	/**
	 * 
	 * @return - the last element in the list index or -1 if the list is empty
	 */
	public int lastIndex() {
		return timestampBuffer.isEmpty() ? -1 : timestampBuffer.getNumberEntries() - 1;
	}
}

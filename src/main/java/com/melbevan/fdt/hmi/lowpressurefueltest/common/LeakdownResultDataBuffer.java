/*
 * A LinkedList of MeasurePressureData samples capped at 5000 elements. add and removeFirst run
 * under one private lock, so concurrent calls to those two do not interleave. Other inherited
 * methods are not wrapped and take no lock.
 */
package com.melbevan.fdt.hmi.lowpressurefueltest.common;

import java.util.LinkedList;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class LeakdownResultDataBuffer extends LinkedList<MeasurePressureData>
		implements Comparable<LeakdownResultDataBuffer> {

	
	private static final long serialVersionUID = -1452965303932200812L;
	/**
	 * A private object rather than this, so outside code that synchronizes on the list does not
	 * block add or removeFirst.
	 */
	private final Object lock = new Object();

	@Override
	public int hashCode() {
		// The hash is the element-based LinkedList hash, which matches equals, since equals also
		// compares elements.
		return new HashCodeBuilder().appendSuper(super.hashCode()).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof LeakdownResultDataBuffer)) {
			return false;
		}
		return super.equals(obj);
	}

	@Override
	public int compareTo(LeakdownResultDataBuffer o) {

		return 0;
	}
	
	// Samples beyond the buffer capacity are dropped.
	@Override
	public boolean add(MeasurePressureData e) {
		synchronized (lock) {
			// The size check and the insert happen under the same lock, so two concurrent adds
			// cannot both pass the check at 4999 and leave 5001.
			if (size() < 5000) {
				return super.add(e);
			} else {
				return false;
			}
		}
	}
	
	@Override
	public MeasurePressureData removeFirst() {
		synchronized (lock) {
			// Throws NoSuchElementException when the buffer is empty, as LinkedList does.
			return super.removeFirst();
		}
	}
	
	

}

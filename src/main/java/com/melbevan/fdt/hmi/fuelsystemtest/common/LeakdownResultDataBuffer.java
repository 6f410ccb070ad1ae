/*
 * Linked list of MeasurePressureData capped at 5000 entries, with add and removeFirst sharing one
 * private lock, so one thread can append readings while another drains the head. Every other
 * LinkedList method is inherited without that lock.
 */
package com.melbevan.fdt.hmi.fuelsystemtest.common;

import java.util.LinkedList;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeakdownResultDataBuffer extends LinkedList<MeasurePressureData>
		implements Comparable<LeakdownResultDataBuffer> {

	private static final long serialVersionUID = -1452965303932200812L;
	private static final transient Logger LOG = LoggerFactory
			.getLogger(LeakdownResultDataBuffer.class);
	
	private final Object lock = new Object();
	 
	@Override
	public int hashCode() {
		// Built from LinkedList's content hash, so buffers holding equal items in the same order
		// hash alike, matching equals.
		return new HashCodeBuilder()
				.appendSuper(super.hashCode())
				.toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof LeakdownResultDataBuffer))
			return false;
		
		return super.equals(obj);
	}
	
	@Override
	public int compareTo(LeakdownResultDataBuffer o) {
		// Every pair compares as equal, so ordering buffers has no effect.
		return 0;
	} 
	
	@Override
	public boolean add(MeasurePressureData e){
		synchronized (lock) {
			// At 5000 items, add returns false and drops the new item instead of evicting the
			// oldest.
			if(this.size()<5000)
				return super.add(e);
			else
				return false;
		}
	}
	
	@Override
	public MeasurePressureData removeFirst(){
		synchronized (lock) {
            return super.removeFirst();
        }
	}

}

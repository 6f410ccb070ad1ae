/*
 * Bounded FIFO queue of timestamped PID samples built on LinkedList. add and removeFirst are
 * guarded by a private lock, so one thread can append while another drains. add refuses new
 * entries once 5000 are held. removeFirst returns null instead of throwing when the queue is
 * empty.
 */
package com.melbevan.fdt.hmi.complextools.vct.shudder;

import java.util.LinkedList;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class VCTDataBuffer extends LinkedList<VCTDmrPidsData> implements Comparable<VCTDataBuffer> {
    private static final long serialVersionUID = 3352261603096773537L;
    private transient Object lock = new Object();

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(VCTDataBuffer.class.getName())
            .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof VCTDataBuffer)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(VCTDataBuffer o) {
        return 0;
    }

    @Override
    public boolean add(VCTDmrPidsData e) {
        // When the buffer is full, the sample is dropped, false is returned and the list is left
        // unchanged.
        synchronized (lock) {
            // the buffer holds at most 5000 entries
            if (size() < 5000) {
                return super.add(e);
            }
            return false;
        }
    }

    @Override
    public VCTDmrPidsData removeFirst() {
        synchronized (lock) {
            // LinkedList.removeFirst throws NoSuchElementException on an empty list; this returns
            // null instead, so callers must check for null.
            if (!super.isEmpty()) {
                return super.removeFirst();
            }
            return null;
        }
    }
}

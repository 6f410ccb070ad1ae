package com.melbevan.fdt.hmi.complextools.evap.common;

import java.util.LinkedList;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Buffer to store FTP data.
 */

public class FTPDataBuffer extends LinkedList<FuelTankPressureData>implements Comparable<FTPDataBuffer> {

    private static final long serialVersionUID = -1452965303932200812L;

    /** This Object is used to provide thread safe while adding and deleting data from the buffer.*/
    private Object lock = new Object();

    /**
     * Default Constructor.
     */
    public FTPDataBuffer() {
        super();
    }

    /* (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).toHashCode();
    }

    /* (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof FTPDataBuffer)) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public int compareTo(FTPDataBuffer other) {
        return 0;
    }

    @Override
    public boolean add(FuelTankPressureData e) {
        // Holds at most 5000 entries. Once the buffer is full, add returns false and the new
        // sample is dropped, so the older samples are kept. The lock guards only add and
        // removeFirst.
        synchronized (lock) {
            // Upper limit of the buffer size.
            if (size() < 5000) {
                return super.add(e);
            }
        }
        return false;
    }

    @Override
    public FuelTankPressureData removeFirst() {
        // An empty buffer yields null here instead of the NoSuchElementException that LinkedList
        // throws.
        synchronized (lock) {
            if (!super.isEmpty()) {
                return super.removeFirst();
            }
        }
        return null;
    }

}

/*
 * Linked list of Precondition objects whose add keeps only the newest three entries, dropping the
 * oldest first, and empties itself if it ever holds 5000 or more. Only add and removeFirst take
 * the shared lock.
 */
package com.melbevan.fdt.hmi.relativecompression;

import java.util.LinkedList;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class PreconditionTestData extends LinkedList<Precondition> implements Comparable<PreconditionTestData> {

    private static final long serialVersionUID = 1L;
    private final Object lock = new Object();

    @Override
    public int hashCode() {
        // The hash comes from the list contents alone, matching equals.
        return new HashCodeBuilder().appendSuper(super.hashCode()).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (obj == null) { return false; }
        return (obj instanceof PreconditionTestData) && super.equals(obj);
    }

    @Override
    public int compareTo(PreconditionTestData o) {
        return 0;
    }

    @Override
    public boolean add(Precondition e) {
        boolean result;
        synchronized(lock){
            // Trace: at sizes 0, 1 and 2 nothing is removed; at size 3 the head is dropped, so the
            // add brings the size back to 3.
            if (this.size() < 5000){
                if(this.size() > 2){
                    super.removeFirst();
                }
            }
            else {
                super.clear();
            }
            result = super.add(e);
        }
        return result;
    }
    
    @Override
    public Precondition removeFirst() {
        Precondition preconditionRead;
        synchronized(lock){
            preconditionRead = super.removeFirst();
        }
        return preconditionRead;
    }
}

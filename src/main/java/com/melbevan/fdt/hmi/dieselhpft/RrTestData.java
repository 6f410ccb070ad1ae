/*
 * A LinkedList of Rr samples whose add keeps it short: when more than two are held, the oldest is
 * dropped before the new one is appended, so through add the list holds at most three. Equality
 * and hash follow the elements; compareTo treats any two instances as equal.
 */
package com.melbevan.fdt.hmi.dieselhpft;

import java.util.LinkedList;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RrTestData extends LinkedList<Rr> implements Comparable<RrTestData> {

	private static final long serialVersionUID = 1L;
	private static final transient Logger LOG = LoggerFactory
            .getLogger(RrTestData.class);

    private boolean unitChanged;
    private Object lock = new Object();


    public RrTestData() {
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof RrTestData)) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public int compareTo(final RrTestData o) {
        return 0;
    }

    @Override
    public boolean add(final Rr e) {
        synchronized (lock) {
            if (size() < 5000) {
                // With a, b and c present, adding d removes a and leaves b, c, d; with one or two
                // present, nothing is removed.
                if (size() > 2) {
                    super.removeFirst();
                }
                return super.add(e);
            }
            // At 5000 or more entries the list is emptied and restarts with e alone.
            LOG.info("Full");
            super.clear();
            return super.add(e);
        }
    }

    @Override
    public Rr removeFirst() {
        synchronized (lock) {
            return super.removeFirst();
        }
    }
}

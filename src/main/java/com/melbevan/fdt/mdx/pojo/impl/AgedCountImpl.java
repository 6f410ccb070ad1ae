/*
 * Bean implementation of AgedCount that pairs a short count with a status bit reference string;
 * both setters refuse changes once the object is immutable.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.AgedCount;

public class AgedCountImpl extends AbstractMdxObject implements AgedCount {

    private static final long serialVersionUID = -1442357257682754594L;

    /**
     * Primitive, so an unset value reads as 0 rather than null.
     */
    private short value;

    private String statusBitRef;

    public short getValue() {
        return value;
    }

    public void setValue(final short value) {
        checkImmutable();
        this.value = value;
    }

    public String getStatusBitRef() {
        return statusBitRef;
    }

    public void setStatusBitRef(final String statusBitRef) {
        checkImmutable();
        this.statusBitRef = statusBitRef;
    }
    
}

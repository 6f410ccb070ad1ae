/*
 * Carries two lists, one of FixedBytes and one of FalseAccessData, as a mutable bean built on
 * AbstractMdxObject. Both setters run the inherited checkImmutable() before assigning, and both
 * getters return the stored list reference, so a caller that changes a returned list changes the
 * list this object holds.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.FalseAccessData;
import com.melbevan.etis.runtime.mdx.FixedBytes;
import com.melbevan.etis.runtime.mdx.SecurityData;

import java.util.List;

/**
 * Implementation of the interface
 */
public class SecurityDataImpl extends AbstractMdxObject implements SecurityData {

    private static final long serialVersionUID = -4279992756692649516L;
    private List<FixedBytes> fixedBytes;
    private List<FalseAccessData> falseAccessData;
    
    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityData#getFixedBytes()
     */
    public List<FixedBytes> getFixedBytes() {
        return fixedBytes;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityData#setFixedBytes(java.util.List)
     */
    public void setFixedBytes(List<FixedBytes> fixedBytes) {
        // Called before the assignment, so whatever the inherited check enforces happens before
        // the old list is replaced.
        checkImmutable();
        this.fixedBytes = fixedBytes;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityData#getFalseAccessData()
     */
    public List<FalseAccessData> getFalseAccessData() {
        return falseAccessData;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.SecurityData#setFalseAccessData(java.util.List)
     */
    public void setFalseAccessData(List<FalseAccessData> falseAccessData) {
        checkImmutable();
        this.falseAccessData = falseAccessData;
    }
}

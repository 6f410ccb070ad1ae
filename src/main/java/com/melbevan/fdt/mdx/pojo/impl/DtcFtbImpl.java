/*
 * Holds a single reference to a failure type, set only after the inherited checkImmutable() guard
 * passes.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.DtcFtb;

public class DtcFtbImpl extends AbstractMdxObject implements DtcFtb {

    private static final long serialVersionUID = 4232995072070872429L;

    /**
     * Points at a shared failure-type object rather than copying it; null until set.
     */
    private DtcFailureType failureRef;

    public DtcFtbImpl() { 
        // default constructor
    }

    
    public DtcFailureType getFailureRef() {
        return failureRef;
    }

    
    public void setFailureRef(DtcFailureType failureRef) {
        checkImmutable();
        this.failureRef = failureRef;
    }

}

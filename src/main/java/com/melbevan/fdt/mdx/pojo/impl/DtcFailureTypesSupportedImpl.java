/*
 * Wraps the list of supported failure types; the setter runs checkImmutable() and then keeps the
 * given list reference.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.DtcFailureTypesSupported;

import java.util.List;

public class DtcFailureTypesSupportedImpl extends AbstractMdxObject implements
                DtcFailureTypesSupported {

    private static final long serialVersionUID = -1755419927485802695L;

    /**
     * Null until set; no copy is taken, so edits to the caller's list appear here.
     */
    private List<DtcFailureType> dtcFailureType;

    public DtcFailureTypesSupportedImpl() { 
        // default constructor
    }

    
    public List<DtcFailureType> getDtcFailureType() {
        return dtcFailureType;
    }

    
    public void setDtcFailureType(List<DtcFailureType> dtcFailureType) {
        checkImmutable();
        this.dtcFailureType = dtcFailureType;
    }

}

/*
 * Groups the supported status bits and status fields in two lists, plus a group value of any type,
 * all set through setters that call checkImmutable() first.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DtcStatusBit;
import com.melbevan.etis.runtime.mdx.DtcStatusBitsSupported;
import com.melbevan.etis.runtime.mdx.DtcStatusField;

import java.util.List;

public class DtcStatusBitsSupportedImpl extends AbstractMdxObject implements DtcStatusBitsSupported {

    private static final long serialVersionUID = 4545131551460330244L;

    /**
     * Typed as Object, so any value is accepted with no type check and a reader has to cast what
     * it gets back.
     */
    private Object group;
    
    private List<DtcStatusBit> dtcStatusBit;

    
    /**
     * Like the bit list, it is null until set and holds the caller's list itself.
     */
    private List<DtcStatusField> dtcStatusField;
    
    public DtcStatusBitsSupportedImpl() { 
        // default constructor
    }

    
    public Object getGroup() {
        return group;
    }

    
    public void setGroup(Object group) {
        checkImmutable();
        this.group = group;
    }

    
    public List<DtcStatusBit> getDtcStatusBit() {
        return dtcStatusBit;
    }

    
    public void setDtcStatusBit(List<DtcStatusBit> dtcStatusBit) {
        checkImmutable();
        this.dtcStatusBit = dtcStatusBit;
    }

    
    public List<DtcStatusField> getDtcStatusField() { 
        return this.dtcStatusField;
    }

    
    public void setDtcStatusField(List<DtcStatusField> iDtcStatusField) {

        checkImmutable();
        this.dtcStatusField = iDtcStatusField;
    }

}

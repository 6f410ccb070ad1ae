/*
 * Holds one trouble code: its int number, a description, an id and the list of its failure-info
 * records, each setter running checkImmutable() before it assigns.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureInfo;

import java.util.List;

public class DtcImpl extends AbstractMdxObject implements Dtc {

    private static final long serialVersionUID = -7999919251807049586L;

    /**
     * A signed int, so it holds -2147483648 to 2147483647 and reads 0 before setNumber is called.
     */
    private int number;

    private String description;

    /**
     * Stored by reference and null until set; each element is a DtcFailureInfo such as
     * DtcFailureInfoImpl.
     */
    private List<DtcFailureInfo> dtcFailureInfo;

    private String id;

    public DtcImpl() {
        // default constructor
    }
    
    public int getNumber() {
        return number;
    }

    
    public void setNumber(int number) {
        checkImmutable();
        this.number = number;
    }

    
    public String getDescription() {
        return description;
    }

    
    public void setDescription(String description) {
        checkImmutable();
        this.description = description;
    }

    
    public List<DtcFailureInfo> getDtcFailureInfo() {
        return dtcFailureInfo;
    }

    
    public void setDtcFailureInfo(List<DtcFailureInfo> dtcFailureInfo) {
        checkImmutable();
        this.dtcFailureInfo = dtcFailureInfo;
    }

    
    public String getId() {
        return id;
    }

    
    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }

}

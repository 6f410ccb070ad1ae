/*
 * Holds one status field as a name, a short mask, a short value, a description and an id, each
 * setter guarded by checkImmutable().
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DtcStatusField;

public class DtcStatusFieldImpl extends AbstractMdxObject implements DtcStatusField {

    private static final long serialVersionUID = 4463978801413990370L;

    private String name;

    /**
     * Signed short: a 16-bit pattern of 0xFFFF cast to short is stored as -1, and getMask() &
     * 0xFFFF gives 65535 back.
     */
    private short mask;

    private short value;

    private String description;

    private String id;


    /**
     * This constructor has an empty body; all fields start null or 0.
     */
    public DtcStatusFieldImpl(){}
    
    public String getName() {
        return name;
    }

    
    public void setName(String name) {
        checkImmutable();
        this.name = name;
    }

    
    public short getMask() {
        return mask;
    }

    
    public void setMask(short mask) {
        checkImmutable();
        this.mask = mask;
    }

    
    public short getValue() {
        return value;
    }

    
    public void setValue(short value) {
        checkImmutable();
        this.value = value;
    }

    
    public String getDescription() {
        return description;
    }

    
    public void setDescription(String description) {
        checkImmutable();
        this.description = description;
    }

    
    public String getId() {
        return id;
    }

    
    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }

}

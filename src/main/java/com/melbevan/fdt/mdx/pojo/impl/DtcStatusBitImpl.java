/*
 * Holds one status bit as a typed name, a byte number, a description and an id, each setter
 * calling the inherited checkImmutable() before it assigns.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DtcStatusBit;
import com.melbevan.etis.runtime.mdx.StatusBitName;

public class DtcStatusBitImpl extends AbstractMdxObject implements DtcStatusBit {

    private static final long serialVersionUID = 8292612194347701426L;


    private StatusBitName name;

    /**
     * A signed byte ranging -128 to 127; casting 200 to byte stores -56, and an unset bit reads 0.
     */
    private byte number;

    private String description;

    private String id;
    
    public DtcStatusBitImpl() { 
        // default constructor
    }

    
    public StatusBitName getName() {
        return name;
    }

    
    public void setName(StatusBitName name) {
        checkImmutable();
        this.name = name;
    }

    
    public byte getNumber() {
        return number;
    }

    
    public void setNumber(byte number) {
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

    
    public String getId() { 
        return this.id;
    }

    
    public void setId(String iId) {

        // If the guard throws, the previous id is kept.
        checkImmutable();
        this.id = iId;
    }

}

/*
 * Holds a failure type as a number, a description and an id, each setter guarded by the inherited
 * checkImmutable() before it writes.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DtcFailureType;

public class DtcFailureTypeImpl extends AbstractMdxObject implements DtcFailureType {

    private static final long serialVersionUID = 8826973851731652110L;

    /**
     * A signed short: it holds -32768 to 32767 and reads 0 until set.
     */
    private short             number;
    
    private String            description;
    
    private String            id;
    

    public DtcFailureTypeImpl() { 
        // default constructor
    }

    
    public short getNumber() { 
        return this.number;
    }

    
    public void setNumber(short iNumber) {

        // If the guard throws, the old number stays.
        checkImmutable();
        this.number = iNumber;
    }

    
    public String getDescription() { 
        return this.description;
    }

    
    public void setDescription(String iDescription) {

        checkImmutable();
        this.description = iDescription;
    }

    
    public String getId() { 
        return this.id;
    }

    
    public void setId(String iId) {

        checkImmutable();
        this.id = iId;
    }
    
}

/*
 * Holds one snapshot record as a short number, a description and an id, each setter guarded by
 * checkImmutable() before it writes.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DtcSnapshotRecord;

public class DtcSnapshotRecordImpl extends AbstractMdxObject implements DtcSnapshotRecord {

    private static final long serialVersionUID = 6770703172078228560L;

    /**
     * Signed short: a value such as 40000 does not fit and, if cast, is stored as -25536; an unset
     * record reads 0.
     */
    private short number;

    private String description;

    private String id;

    public DtcSnapshotRecordImpl() { 
        // default constructor
    }

    
    public short getNumber() {
        return number;
    }

    
    public void setNumber(short number) {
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
        return id;
    }

    
    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }

}

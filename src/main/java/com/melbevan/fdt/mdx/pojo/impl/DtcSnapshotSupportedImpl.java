/*
 * Wraps the list of supported snapshot records; the setter runs checkImmutable() and then keeps
 * the given list reference.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DtcSnapshotRecord;
import com.melbevan.etis.runtime.mdx.DtcSnapshotSupported;

import java.util.List;

public class DtcSnapshotSupportedImpl extends AbstractMdxObject implements DtcSnapshotSupported {

    private static final long serialVersionUID = 116135176750960580L;

    /**
     * Null until set; not copied, so edits to the caller's list also appear here.
     */
    private List<DtcSnapshotRecord> dtcSnapshotRecord;

    public DtcSnapshotSupportedImpl() { 
        // default constructor
    }

    
    public List<DtcSnapshotRecord> getDtcSnapshotRecord() {
        return dtcSnapshotRecord;
    }

    
    public void setDtcSnapshotRecord(List<DtcSnapshotRecord> dtcSnapshotRecord) {
        checkImmutable();
        this.dtcSnapshotRecord = dtcSnapshotRecord;
    }

}

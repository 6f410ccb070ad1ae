/*
 * Bean implementation of AgingCounter holding a single reference to a DtcExtendedDataRecord, which
 * can be written only until the inherited immutable flag is set.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.AgingCounter;
import com.melbevan.etis.runtime.mdx.DtcExtendedDataRecord;

public class AgingCounterImpl extends AbstractMdxObject implements AgingCounter {

    private static final long serialVersionUID = -6899342914977521887L;

    /**
     * Null until setEdrRef is called; no default record is created.
     */
    private DtcExtendedDataRecord edrRef;

    public DtcExtendedDataRecord getEdrRef() {
        return edrRef;
    }

    public void setEdrRef(final DtcExtendedDataRecord edrRef) {
        checkImmutable();
        this.edrRef = edrRef;
    }
    
}

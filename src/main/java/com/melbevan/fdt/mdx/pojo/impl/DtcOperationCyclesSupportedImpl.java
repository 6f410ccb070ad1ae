/*
 * Wraps the list of supported operation cycles behind a getter and a setter guarded by the
 * inherited checkImmutable().
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DtcOperationCycle;
import com.melbevan.etis.runtime.mdx.DtcOperationCyclesSupported;

import java.util.List;

public class DtcOperationCyclesSupportedImpl extends AbstractMdxObject implements
                DtcOperationCyclesSupported {

    private static final long serialVersionUID = 406748992972139569L;

    private List<DtcOperationCycle> dtcOperationCycle;

    public DtcOperationCyclesSupportedImpl() { 
        // default constructor
    }

    
    public List<DtcOperationCycle> getDtcOperationCycle() {
        return dtcOperationCycle;
    }

    
    public void setDtcOperationCycle(List<DtcOperationCycle> dtcOperationCycle) {
        // The guard runs before the list reference is swapped in; the list itself is not copied,
        // so null and empty are kept as given.
        checkImmutable();
        this.dtcOperationCycle = dtcOperationCycle;
    }

}

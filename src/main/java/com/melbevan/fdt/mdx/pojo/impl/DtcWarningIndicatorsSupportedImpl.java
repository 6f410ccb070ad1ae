/*
 * Wraps the list of supported warning indicators behind a getter and a setter that calls the
 * inherited checkImmutable() before storing.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DtcWarningIndicator;
import com.melbevan.etis.runtime.mdx.DtcWarningIndicatorsSupported;

import java.util.List;

public class DtcWarningIndicatorsSupportedImpl extends AbstractMdxObject implements
                DtcWarningIndicatorsSupported {

    private static final long serialVersionUID = -6935623773409319144L;

    private List<DtcWarningIndicator> dtcWarningIndicator;

    public DtcWarningIndicatorsSupportedImpl() { 
        // default constructor
    }

    
    public List<DtcWarningIndicator> getDtcWarningIndicator() {
        return dtcWarningIndicator;
    }

    
    public void setDtcWarningIndicator(List<DtcWarningIndicator> dtcWarningIndicator) {
        // The guard must run before the assignment so a refused write leaves the old list in
        // place.
        checkImmutable();
        this.dtcWarningIndicator = dtcWarningIndicator;
    }

}

/*
 * Pairs a boolean flag with a list of routine references, each set through a setter that calls the
 * inherited checkImmutable() first.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DtcRoutineMonitoringSupported;
import com.melbevan.etis.runtime.mdx.Routine;

import java.util.List;

public class DtcRoutineMonitoringSupportedImpl extends AbstractMdxObject implements
                DtcRoutineMonitoringSupported {

    private static final long serialVersionUID = -3289507530673835107L;

    private List<Routine> routineRefs;

    /**
     * Primitive, so it reads false until setValue is called; the getter uses the is-prefix form
     * for booleans.
     */
    private boolean value;

    public DtcRoutineMonitoringSupportedImpl() { 
        // default constructor
    }

    
    public boolean isValue() {
        return value;
    }

    
    public void setValue(boolean value) {
        checkImmutable();
        this.value = value;
    }

    
    public List<Routine> getRoutineRefs() {
        return routineRefs;
    }

    
    public void setRoutineRefs(List<Routine> routineRefs) {
        checkImmutable();
        this.routineRefs = routineRefs;
    }

}

/*
 * Pairs a string value with a list of routine references, both writable only through setters that
 * call checkImmutable() first.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DtcRoutineFailCriteria;
import com.melbevan.etis.runtime.mdx.Routine;

import java.util.List;

public class DtcRoutineFailCriteriaImpl extends AbstractMdxObject implements DtcRoutineFailCriteria {

    private static final long serialVersionUID = -3958380517836344376L;

    private String value;

    /**
     * Holds the caller's list itself; null until set, and edits made to that list later are
     * visible here.
     */
    private List<Routine> routineRefs;

    public DtcRoutineFailCriteriaImpl() { 
        // default constructor
    }

    
    public String getValue() {
        return value;
    }

    
    public void setValue(String value) {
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

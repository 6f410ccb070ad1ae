/*
 * Holds the request parameters, response parameters and id of a routine stop as a mutable bean on
 * top of AbstractMdxObject. Each setter first calls the inherited checkImmutable() and only then
 * assigns, so that check runs before any field changes, while getters hand back the stored
 * reference. Fields start as null until a setter runs, and setters may be called in any order.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.RoutineRequestParameters;
import com.melbevan.etis.runtime.mdx.RoutineResponseParameters;
import com.melbevan.etis.runtime.mdx.RoutineStopParameters;

public class RoutineStopParametersImpl extends AbstractMdxObject implements RoutineStopParameters {

    /**
     * Java serialization compares this value when reading a stream, so changing it makes instances
     * written under the old value unreadable.
     */
    private static final long serialVersionUID = 1867733221002776059L;
    
    private RoutineRequestParameters routineRequestParameters;
    private RoutineResponseParameters routineResponseParameters;
    private String id;

    /**
     * @see com.melbevan.etis.runtime.mdx.RoutineStopParameters#getRoutineRequestParameters()
     */
    @Override
    public RoutineRequestParameters getRoutineRequestParameters() {
        return this.routineRequestParameters;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.RoutineStopParameters#setRoutineRequestParameters(com.melbevan.etis.runtime.mdx.RoutineRequestParameters)
     */
    @Override
    public void setRoutineRequestParameters(RoutineRequestParameters routineRequestParameters) {
        // Runs before the assignment, so if the inherited check throws, the field keeps its old
        // value.
        checkImmutable();
        this.routineRequestParameters = routineRequestParameters;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.RoutineStopParameters#getRoutineResponseParameters()
     */
    @Override
    public RoutineResponseParameters getRoutineResponseParameters() {
        return this.routineResponseParameters;
    }

    /**
     * @see com.melbevan.etis.runtime.mdx.RoutineStopParameters#setRoutineResponseParameters(com.melbevan.etis.runtime.mdx.RoutineResponseParameters)
     */
    @Override
    public void setRoutineResponseParameters(RoutineResponseParameters routineResponseParameters) {
        checkImmutable();
        this.routineResponseParameters = routineResponseParameters;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        checkImmutable();
        this.id = id;
    }
}

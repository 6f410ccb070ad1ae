/*
 * Pairs the request parameters and response parameters of a routine's request-results step, plus
 * an id; its fields and methods match those of RoutineStartParametersImpl. Setters call
 * checkImmutable() before assigning, and getters return the stored objects or null.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.RoutineRequestParameters;
import com.melbevan.etis.runtime.mdx.RoutineRequestResultsParameters;
import com.melbevan.etis.runtime.mdx.RoutineResponseParameters;

public class RoutineRequestResultsParametersImpl extends AbstractMdxObject implements RoutineRequestResultsParameters {

    private static final long serialVersionUID = -6530324227021776705L;
    
	/**
	 * The two halves are independent: either may be set, left null or replaced on its own, and
	 * nothing here links a request to its response.
	 */
	private RoutineRequestParameters routineRequestParameters;
	private RoutineResponseParameters routineResponseParameters;
	private String id;

    @Override
    public RoutineRequestParameters getRoutineRequestParameters() {
        return this.routineRequestParameters;
    }

    @Override
    public void setRoutineRequestParameters(RoutineRequestParameters routineRequestParameters) {
        checkImmutable();
        this.routineRequestParameters = routineRequestParameters;
    }

    @Override
    public RoutineResponseParameters getRoutineResponseParameters() {
        return this.routineResponseParameters;
    }

    @Override
    public void setRoutineResponseParameters(RoutineResponseParameters routineResponseParameters) {
        checkImmutable();
        this.routineResponseParameters = routineResponseParameters;
    }

	public String getId() {
        return this.id;
    }

	public void setId(String id) {
        checkImmutable();
        this.id = id;
    }
}

/*
 * Pairs the request and response parameter sets for starting a routine, plus an id, and has the
 * same shape as RoutineRequestResultsParametersImpl. Each setter calls checkImmutable() before its
 * write.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.RoutineRequestParameters;
import com.melbevan.etis.runtime.mdx.RoutineResponseParameters;
import com.melbevan.etis.runtime.mdx.RoutineStartParameters;

public class RoutineStartParametersImpl extends AbstractMdxObject implements RoutineStartParameters {

    private static final long serialVersionUID = -7900923017461490837L;
    
	/**
	 * RoutineImpl keeps a value of this interface type in routineStartParameters; the request and
	 * response halves here are set separately and can each be null on their own.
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

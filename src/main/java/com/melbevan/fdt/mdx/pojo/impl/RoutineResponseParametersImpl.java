/*
 * Holds the list of RoutineParam entries for a routine response, plus an id, mirroring
 * RoutineRequestParametersImpl field for field, with guarded setters and getters that return the
 * stored list itself.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.RoutineParam;
import com.melbevan.etis.runtime.mdx.RoutineResponseParameters;

import java.util.List;

public class RoutineResponseParametersImpl extends AbstractMdxObject implements RoutineResponseParameters {

    private static final long serialVersionUID = -6179941674529851426L;
    
	private List<RoutineParam> routineParam;
	private String id;

	public List<RoutineParam> getRoutineParam() {
        return this.routineParam;
    }

	public void setRoutineParam(List<RoutineParam> routineParam) {
        checkImmutable();
        this.routineParam = routineParam;
    }

	public String getId() {
        return this.id;
    }

	public void setId(String id) {
        checkImmutable();
        this.id = id;
    }
}

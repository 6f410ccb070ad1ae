/*
 * Holds the ordered list of RoutineParam entries for a routine request, plus an id. The setter
 * stores the caller's list after checkImmutable(), and the getter returns it unchanged, or null if
 * it was never set.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.RoutineParam;
import com.melbevan.etis.runtime.mdx.RoutineRequestParameters;

import java.util.List;

public class RoutineRequestParametersImpl extends AbstractMdxObject implements RoutineRequestParameters {

    private static final long serialVersionUID = -7611381103132793926L;
    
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

/*
 * Wraps a list of Routine objects. The setter stores the caller's list after checkImmutable(), and
 * the getter returns that same list, or null if it was never set.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Routine;
import com.melbevan.etis.runtime.mdx.RoutineIdentifiers;

import java.util.List;

public class RoutineIdentifiersImpl extends AbstractMdxObject implements RoutineIdentifiers {

    private static final long serialVersionUID = 7405857605462403071L;
    
	private List<Routine> routine;

	public List<Routine> getRoutine() {
        return this.routine;
    }

	public void setRoutine(List<Routine> routine) {
        checkImmutable();
        this.routine = routine;
    }
}

package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element RoutineIdentifiers, as read from an ECU's MDX description.
 */
public interface RoutineIdentifiers extends MdxObject {

    List<Routine> getRoutine();

    void setRoutine(List<Routine> routine);
}

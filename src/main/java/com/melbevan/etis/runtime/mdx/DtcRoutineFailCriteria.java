package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DtcRoutineFailCriteria, as read from an ECU's MDX description.
 */
public interface DtcRoutineFailCriteria extends MdxObject {

    String getValue();

    void setValue(String value);

    List<Routine> getRoutineRefs();

    void setRoutineRefs(List<Routine> routineRefs);
}

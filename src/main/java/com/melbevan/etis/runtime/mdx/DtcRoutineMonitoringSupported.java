package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DtcRoutineMonitoringSupported, as read from an ECU's MDX description.
 */
public interface DtcRoutineMonitoringSupported extends MdxObject {

    boolean isValue();

    void setValue(boolean value);

    List<Routine> getRoutineRefs();

    void setRoutineRefs(List<Routine> routineRefs);
}

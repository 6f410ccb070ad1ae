package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element RoutineRequestParameters, as read from an ECU's MDX description.
 */
public interface RoutineRequestParameters extends MdxObject {

    List<RoutineParam> getRoutineParam();

    void setRoutineParam(List<RoutineParam> routineParam);

    String getId();

    void setId(String id);
}

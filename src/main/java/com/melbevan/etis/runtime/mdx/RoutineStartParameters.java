package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element RoutineStartParameters, as read from an ECU's MDX description.
 */
public interface RoutineStartParameters extends MdxObject {

    RoutineRequestParameters getRoutineRequestParameters();

    void setRoutineRequestParameters(RoutineRequestParameters routineRequestParameters);

    RoutineResponseParameters getRoutineResponseParameters();

    void setRoutineResponseParameters(RoutineResponseParameters routineResponseParameters);

    String getId();

    void setId(String id);
}

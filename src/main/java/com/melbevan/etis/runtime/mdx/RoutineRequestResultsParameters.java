package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element RoutineRequestResultsParameters, as read from an ECU's MDX description.
 */
public interface RoutineRequestResultsParameters extends MdxObject {

    RoutineRequestParameters getRoutineRequestParameters();

    void setRoutineRequestParameters(RoutineRequestParameters routineRequestParameters);

    RoutineResponseParameters getRoutineResponseParameters();

    void setRoutineResponseParameters(RoutineResponseParameters routineResponseParameters);

    String getId();

    void setId(String id);
}

package com.melbevan.fdt.hmi.highpressurefueltest;

import java.util.Map;

/**
 * Routine 0x406F parameters (module parameter id to value) shown on the routine parameter page for
 * the user to confirm or override.
 */
public class RoutineParamData {

    private Map<String, Integer> routineParamMap;

    public Map<String, Integer> getRoutineParamMap() {
        return routineParamMap;
    }

    public void setRoutineParamMap(final Map<String, Integer> routineParamMap) {
        this.routineParamMap = routineParamMap;
    }
}

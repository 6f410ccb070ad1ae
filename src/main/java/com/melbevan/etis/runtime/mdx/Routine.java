/*
 * Describes one routine: its names, number, maximum run time and restart flag, then three phases
 * (start, stop and request results). Each phase pairs a RoutineRequestParameters with a
 * RoutineResponseParameters, and each of those holds its own list of RoutineParam. Invalidation
 * conditions, dependencies, an id and references to SecurityLevel, Service and Session elements
 * complete the entry.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element Routine, as read from an ECU's MDX description.
 */
public interface Routine extends MdxObject {

    String getName();

    void setName(String name);

    String getShortname();

    void setShortname(String shortname);

    /**
     * The number is a signed int, unlike the short used by Service and Session.
     */
    int getNumber();

    void setNumber(int number);

    String getDescription();

    void setDescription(String description);

    long getMaxRoutineRunTime();

    void setMaxRoutineRunTime(long maxRoutineRunTime);

    /**
     * A primitive boolean has no unset state apart from false.
     */
    boolean isRestartWhileRunning();

    void setRestartWhileRunning(boolean value);

    RoutineStartParameters getRoutineStartParameters();

    void setRoutineStartParameters(RoutineStartParameters routineStartParameters);

    RoutineStopParameters getRoutineStopParameters();

    void setRoutineStopParameters(RoutineStopParameters routineStopParameters);

    RoutineRequestResultsParameters getRoutineRequestResultsParameters();

    void setRoutineRequestResultsParameters(RoutineRequestResultsParameters routineRequestResultsParameters);

    /**
     * ResultsInvalidationConditions pairs a String value with a CONDITIONType condition.
     */
    ResultsInvalidationConditions getResultsInvalidationConditions();

    void setResultsInvalidationConditions(ResultsInvalidationConditions resultsInvalidationConditions);

    String getAudience();

    void setAudience(String audience);

    List<Dependency> getDepRef();

    void setDepRef(List<Dependency> depRef);

    String getId();

    void setId(String id);

    /**
     * These lists hold the referenced SecurityLevel, Service and Session objects themselves, not
     * their id strings.
     */
    List<SecurityLevel> getSecurityRefs();

    void setSecurityRefs(List<SecurityLevel> securityRefs);

    List<Service> getServiceRefs();

    void setServiceRefs(List<Service> serviceRefs);

    List<Session> getSessionRefs();

    void setSessionRefs(List<Session> sessionRefs);
}

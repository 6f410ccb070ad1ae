/*
 * Describes one routine as a mutable bean with these properties: a name, short name, number and
 * description; a run-time limit and a restart flag; start, stop and request-results parameter
 * groups; results-invalidation conditions; an audience string and dependency references; an id;
 * and the same security, service and session reference lists that ReadableTypeImpl carries. In
 * this package, the start and request-results group implementations each pair request parameters
 * with response parameters, and those in turn hold lists of RoutineParam. Every setter runs
 * checkImmutable() before its write, and getters return stored references, so lists handed in stay
 * shared with the caller.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.ResultsInvalidationConditions;
import com.melbevan.etis.runtime.mdx.Routine;
import com.melbevan.etis.runtime.mdx.RoutineRequestResultsParameters;
import com.melbevan.etis.runtime.mdx.RoutineStartParameters;
import com.melbevan.etis.runtime.mdx.RoutineStopParameters;
import com.melbevan.etis.runtime.mdx.SecurityLevel;
import com.melbevan.etis.runtime.mdx.Service;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

public class RoutineImpl extends AbstractMdxObject implements Routine {

    private static final long serialVersionUID = 4722489229945168681L;
    
	private String name;
	private String shortname;
	/**
	 * This is an int, while the numbers in PinImpl and ProcedureStepImpl are long, so values
	 * beyond the int range cannot be stored here.
	 */
	private int number;
	private String description;
	/**
	 * A primitive long that defaults to 0, so an unset maximum run time reads as 0; this class
	 * attaches no unit to it and never enforces it.
	 */
	private long maxRoutineRunTime;
	/**
	 * Defaults to false until setRestartWhileRunning is called.
	 */
	private boolean restartWhileRunning;
	/**
	 * The three parameter-group fields are stored and returned exactly as given; nothing here
	 * checks that the start, stop and results groups match one another, and each may be null.
	 */
	private RoutineStartParameters routineStartParameters;
	private RoutineStopParameters routineStopParameters;
	private RoutineRequestResultsParameters routineRequestResultsParameters;
	private ResultsInvalidationConditions resultsInvalidationConditions;
	/**
	 * Free text stored as given; nothing here restricts its values.
	 */
	private String audience;
	private List<Dependency> depRef;
	private String id;
	/**
	 * These three lists are shared with the caller in both directions, because the setter keeps
	 * the given list and the getter returns it; each one is null until set.
	 */
	private List<SecurityLevel> securityRefs;
	private List<Service> serviceRefs;
	private List<Session> sessionRefs;

	public String getName() {
        return this.name;
    }

	public void setName(String name) {
        checkImmutable();
        this.name = name;
    }

	public String getShortname() {
        return this.shortname;
    }

	public void setShortname(String shortname) {
        checkImmutable();
        this.shortname = shortname;
    }

	public int getNumber() {
        return this.number;
    }

	public void setNumber(int number) {
        checkImmutable();
        this.number = number;
    }

	public String getDescription() {
        return this.description;
    }

	public void setDescription(String description) {
        checkImmutable();
        this.description = description;
    }

	public long getMaxRoutineRunTime() {
        return this.maxRoutineRunTime;
    }

	public void setMaxRoutineRunTime(long maxRoutineRunTime) {
        checkImmutable();
        this.maxRoutineRunTime = maxRoutineRunTime;
    }

	/**
	 * Uses the JavaBeans "is" prefix for a boolean, so bean introspection exposes it as the
	 * restartWhileRunning property.
	 */
	public boolean isRestartWhileRunning() { return this.restartWhileRunning; }

	public void setRestartWhileRunning(boolean value) {
        checkImmutable();
        this.restartWhileRunning = value;
    }

    @Override
    public RoutineStartParameters getRoutineStartParameters() {
        return this.routineStartParameters;
    }

	public void setRoutineStartParameters(RoutineStartParameters routineStartParameters) {
        checkImmutable();
        this.routineStartParameters = routineStartParameters;
    }

    @Override
    public RoutineStopParameters getRoutineStopParameters() {
        return this.routineStopParameters;
    }

	public void setRoutineStopParameters(RoutineStopParameters routineStopParameters) {
        checkImmutable();
        this.routineStopParameters = routineStopParameters;
    }

    @Override
    public RoutineRequestResultsParameters getRoutineRequestResultsParameters() {
        return this.routineRequestResultsParameters;
    }

	public void setRoutineRequestResultsParameters(RoutineRequestResultsParameters routineRequestResultsParameters) {
        checkImmutable();
        this.routineRequestResultsParameters = routineRequestResultsParameters;
    }

	public ResultsInvalidationConditions getResultsInvalidationConditions() {
        return this.resultsInvalidationConditions;
    }

	public void setResultsInvalidationConditions(ResultsInvalidationConditions resultsInvalidationConditions) {
        checkImmutable();
        this.resultsInvalidationConditions = resultsInvalidationConditions;
    }

	public String getAudience() {
        return this.audience;
    }

	public void setAudience(String audience) {
        checkImmutable();
        this.audience = audience;
    }

	public List<Dependency> getDepRef() { return this.depRef; }

	public void setDepRef(List<Dependency> depRef) {
        checkImmutable();
        this.depRef = depRef;
    }

	public String getId() { return this.id; }

	public void setId(String id) {
        checkImmutable();
        this.id = id;
    }

	public List<SecurityLevel> getSecurityRefs() { return this.securityRefs; }

	public void setSecurityRefs(List<SecurityLevel> securityRefs) {
        checkImmutable();
        this.securityRefs = securityRefs;
    }

	public List<Service> getServiceRefs() { return this.serviceRefs; }

	public void setServiceRefs(List<Service> serviceRefs) {
        checkImmutable();
        this.serviceRefs = serviceRefs;
    }

	public List<Session> getSessionRefs() { return this.sessionRefs; }

	public void setSessionRefs(List<Session> sessionRefs) {
        checkImmutable();
        this.sessionRefs = sessionRefs;
    }
}

/*
 * Carries three reference lists, pointing to security levels, services and sessions, with the same
 * guarded setters as the other beans in this package.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.ReadableType;
import com.melbevan.etis.runtime.mdx.SecurityLevel;
import com.melbevan.etis.runtime.mdx.Service;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

public class ReadableTypeImpl extends AbstractMdxObject implements ReadableType {

    private static final long serialVersionUID = -3340822075840269493L;
    
	/**
	 * Each field holds the caller's list itself and stays null until set, so readers must handle a
	 * null list as well as an empty one. RoutineImpl carries the same three lists under the same
	 * names.
	 */
	private List<SecurityLevel> securityRefs;
	private List<Service> serviceRefs;
	private List<Session> sessionRefs;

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

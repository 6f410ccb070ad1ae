/*
 * Holds a list of SecurityLevel objects, one Service and a list of Session objects behind the
 * Periodic interface. Each setter runs checkImmutable before it stores the value, and every field
 * is null until set.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Periodic;
import com.melbevan.etis.runtime.mdx.SecurityLevel;
import com.melbevan.etis.runtime.mdx.Service;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

public class PeriodicImpl extends AbstractMdxObject implements Periodic {

	private static final long serialVersionUID = -7135825191157112441L;
	
	private List<SecurityLevel> securityRefs;
	/**
	 * Despite the plural name, serviceRefs holds a single Service, not a list. getServiceRefs
	 * returns that one object or null.
	 */
	private Service serviceRefs;
	private List<Session> sessionRefs;

	@Override
	public List<SecurityLevel> getSecurityRefs() {
		return securityRefs;
	}

	/**
	 * @param securityRefs the securityRefs to set
	 */
	public void setSecurityRefs(List<SecurityLevel> securityRefs) {
		checkImmutable();
		this.securityRefs = securityRefs;
	}

	@Override
	public Service getServiceRefs() {
		return serviceRefs;
	}

	/**
	 * @param serviceRefs the serviceRefs to set
	 */
	public void setServiceRefs(Service serviceRefs) {
		checkImmutable();
		this.serviceRefs = serviceRefs;
	}

	@Override
	public List<Session> getSessionRefs() {
		return sessionRefs;
	}

	/**
	 * @param sessionRefs the sessionRefs to set
	 */
	public void setSessionRefs(List<Session> sessionRefs) {
		checkImmutable();
		// Lists are stored as passed, so securityRefs and sessionRefs share the caller's
		// instances.
		this.sessionRefs = sessionRefs;
	}
	
}

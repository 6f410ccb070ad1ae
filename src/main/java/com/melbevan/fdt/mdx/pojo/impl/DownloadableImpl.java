/*
 * Keeps three lists of references to security levels, services and sessions. Each list is replaced
 * through a setter that calls checkImmutable first and is read back through a getter.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Downloadable;
import com.melbevan.etis.runtime.mdx.SecurityLevel;
import com.melbevan.etis.runtime.mdx.Service;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

public class DownloadableImpl extends AbstractMdxObject implements Downloadable {

	private static final long serialVersionUID = -8911271368363571394L;
	
	/**
	 * Each of these lists is stored by reference; a null list stays null, and contents edited
	 * after setting are not checked by checkImmutable.
	 */
	private List<SecurityLevel> securityRefs;
	private List<Service> serviceRefs;
	private List<Session> sessionRefs;
	
	@Override
	public List<SecurityLevel> getSecurityRefs() {
		return securityRefs;
	}
	@Override
	public void setSecurityRefs(List<SecurityLevel> securityRefs) {
		checkImmutable();
		// Only the reference is swapped; duplicates or null entries inside the list are accepted
		// as given.
		this.securityRefs = securityRefs;
	}
	@Override
	public List<Service> getServiceRefs() {
		return serviceRefs;
	}
	@Override
	public void setServiceRefs(List<Service> serviceRefs) {
		checkImmutable();
		this.serviceRefs = serviceRefs;
	}
	@Override
	public List<Session> getSessionRefs() {
		return sessionRefs;
	}
	@Override
	public void setSessionRefs(List<Session> sessionRefs) {
		checkImmutable();
		this.sessionRefs = sessionRefs;
	}
	
}

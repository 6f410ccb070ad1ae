/*
 * Carries four independent values for the FalseAccessData interface: two long counts, a string id
 * and one SecurityLevel reference. Each setter calls the inherited checkImmutable first and only
 * then assigns, so the check always sees the object before the change. Getters return the fields
 * as stored.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.FalseAccessData;
import com.melbevan.etis.runtime.mdx.SecurityLevel;

public class FalseAccessDataImpl extends AbstractMdxObject implements FalseAccessData {

	private static final long serialVersionUID = 1317548986346243777L;

	/**
	 * Primitive longs start at 0 and the references at null until a setter runs. No range check is
	 * made, so a negative attempt count or delay is kept as given.
	 */
	private long falseAccessAttempts;
	private long falseAccessDelay;
	private String id;
	private SecurityLevel securityRefs;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FalseAccessData#getFalseAccessAttempts()
	 */
	public long getFalseAccessAttempts() {
		return falseAccessAttempts;
	}

	public void setFalseAccessAttempts(long falseAccessAttempts) {
		this.checkImmutable();
		this.falseAccessAttempts = falseAccessAttempts;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FalseAccessData#getFalseAccessDelay()
	 */
	public long getFalseAccessDelay() {
		return falseAccessDelay;
	}

	public void setFalseAccessDelay(long falseAccessDelay) {
		this.checkImmutable();
		this.falseAccessDelay = falseAccessDelay;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FalseAccessData#getId()
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.checkImmutable();
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FalseAccessData#getSecurityRefs()
	 */
	public SecurityLevel getSecurityRefs() {
		return securityRefs;
	}

	public void setSecurityRefs(SecurityLevel securityRefs) {
		this.checkImmutable();
		this.securityRefs = securityRefs;
	}

}

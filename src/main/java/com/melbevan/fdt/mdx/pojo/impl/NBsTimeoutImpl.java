/*
 * Holds a long value, an id and the Session references it applies to, for NBsTimeout. Each setter
 * runs checkImmutable before writing.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.NBsTimeout;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

public class NBsTimeoutImpl extends AbstractMdxObject implements NBsTimeout {

	private static final long serialVersionUID = 4752087910710094512L;

	/**
	 * No unit is applied or converted here. The long is stored and returned as given, and it
	 * defaults to 0 when setValue is never called.
	 */
	private long value;
	private String id;
	private List<Session> sessionRefs;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.NBsTimeout#getValue()
	 */
	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.checkImmutable();
		this.value = value;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.NBsTimeout#getId()
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.checkImmutable();
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.NBsTimeout#getSessionRefs()
	 */
	public List<Session> getSessionRefs() {
		return sessionRefs;
	}

	public void setSessionRefs(List<Session> sessionRefs) {
		this.checkImmutable();
		this.sessionRefs = sessionRefs;
	}

}

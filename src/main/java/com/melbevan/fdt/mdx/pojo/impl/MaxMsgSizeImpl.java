/*
 * Holds a size value, an id and the Session references it applies to, for MaxMsgSize. Each setter
 * calls checkImmutable first.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.MaxMsgSize;
import com.melbevan.etis.runtime.mdx.Session;

import java.math.BigInteger;
import java.util.List;

public class MaxMsgSizeImpl extends AbstractMdxObject implements MaxMsgSize {

	private static final long serialVersionUID = 511051040635218675L;

	/**
	 * BigInteger has no fixed width, so sizes beyond the long range are kept exactly. Because
	 * BigInteger is immutable, the value can be shared between objects without copying. The field
	 * is null until setValue runs.
	 */
	private BigInteger value;
	private String id;
	private List<Session> sessionRefs;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MaxMsgSize#getValue()
	 */
	public BigInteger getValue() {
		return value;
	}

	public void setValue(BigInteger value) {
		this.checkImmutable();
		this.value = value;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MaxMsgSize#getId()
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.checkImmutable();
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.MaxMsgSize#getSessionRefs()
	 */
	public List<Session> getSessionRefs() {
		return sessionRefs;
	}

	public void setSessionRefs(List<Session> sessionRefs) {
		this.checkImmutable();
		this.sessionRefs = sessionRefs;
	}

}

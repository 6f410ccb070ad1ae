/*
 * Holds a short value, an id and the sessions it applies to behind the StMin interface, and each
 * setter calls checkImmutable() before the write.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Session;
import com.melbevan.etis.runtime.mdx.StMin;

import java.util.List;

@SuppressWarnings("squid:S1192")
public class StMinImpl extends AbstractMdxObject implements StMin{

	private static final long serialVersionUID = 2331201405007352478L;

	/**
	 * Signed 16-bit, so it holds -32768 to 32767 and is 0 until set.
	 */
	private short value;

	private String id;

	private List<Session> sessionRefs;

	@Override
	public short getValue() {
		return value;
	}

	public void setValue(short value) {checkImmutable();
		this.value = value;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {checkImmutable();
		this.id = id;
	}

	@Override
	public List<Session> getSessionRefs() {
		return sessionRefs;
	}

	public void setSessionRefs(List<Session> sessionRefs) {checkImmutable();
		this.sessionRefs = sessionRefs;
	}

}

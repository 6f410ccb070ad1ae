/*
 * Pairs a boolean with the sessions it applies to, behind the SprSupported interface; both setters
 * call checkImmutable() first.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Session;
import com.melbevan.etis.runtime.mdx.SprSupported;

import java.util.List;

@SuppressWarnings("squid:S1192")
public class SprSupportedImpl extends AbstractMdxObject implements SprSupported{

	private static final long serialVersionUID = 5440614421065072378L;

	private List<Session> sessionRefs;

	/**
	 * Defaults to false, so an object whose setValue was never called reports false from
	 * isValue().
	 */
	private boolean value;

	@Override
	public List<Session> getSessionRefs() {
		return sessionRefs;
	}

	public void setSessionRefs(List<Session> sessionRefs) {checkImmutable();
		this.sessionRefs = sessionRefs;
	}

	@Override
	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {checkImmutable();
		this.value = value;
	}

}

/*
 * Pairs a boolean flag with the list of Session references it applies to, for
 * FunctionalAddressingSupported. Both setters call checkImmutable before writing. The list is kept
 * and returned as the same object.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.FunctionalAddressingSupported;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

public class FunctionalAddressingSupportedImpl extends AbstractMdxObject implements FunctionalAddressingSupported {

	private static final long serialVersionUID = -4268812014827178163L;

	private List<Session> sessionRefs;
	/**
	 * A primitive boolean defaults to false, so an object whose setValue was never called reports
	 * false from isValue rather than null.
	 */
	private boolean value;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FunctionalAddressingSupported#isValue()
	 */
	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.checkImmutable();
		this.value = value;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FunctionalAddressingSupported#getSessionRefs()
	 */
	public List<Session> getSessionRefs() {
		return sessionRefs;
	}

	public void setSessionRefs(List<Session> sessionRefs) {
		this.checkImmutable();
		this.sessionRefs = sessionRefs;
	}

}

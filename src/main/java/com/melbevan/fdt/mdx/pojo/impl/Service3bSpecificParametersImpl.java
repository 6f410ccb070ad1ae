/*
 * Holds an address-length value, an id and a list of sessions behind the
 * Service3bSpecificParameters interface, with each setter calling checkImmutable() before it
 * writes.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Service3bSpecificParameters;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

@SuppressWarnings("squid:S1192")
public class Service3bSpecificParametersImpl extends AbstractMdxObject implements Service3bSpecificParameters{

	private static final long serialVersionUID = -2622817549454092464L;

	/**
	 * Defaults to 0 while unset; sessionRefs stays null, not empty, until setSessionRefs is
	 * called.
	 */
	private long memoryAddressParameterLength;

	private String id;

	private List<Session> sessionRefs;

	@Override
	public long getMemoryAddressParameterLength() {
		return memoryAddressParameterLength;
	}

	public void setMemoryAddressParameterLength(long memoryAddressParameterLength) {checkImmutable();
		this.memoryAddressParameterLength = memoryAddressParameterLength;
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

	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public void setSessionRefs(List<Session> sessionRefs) {checkImmutable();
		this.sessionRefs = sessionRefs;
	}

}

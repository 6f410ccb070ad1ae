/*
 * Holds the Service3dSpecificParameters data: lists of address and size lengths, a list of size
 * parameter objects, an id and the sessions it applies to. Every setter runs checkImmutable()
 * ahead of the assignment.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.MemorySizeParameter;
import com.melbevan.etis.runtime.mdx.Service3dSpecificParameters;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

@SuppressWarnings("squid:S1192")
public class Service3dSpecificParametersImpl extends AbstractMdxObject implements Service3dSpecificParameters{

	private static final long serialVersionUID = -5051211378713104859L;

	/**
	 * A List<Long>, where the 35 and 3b classes hold a single primitive long; elements are boxed,
	 * so a null element throws NullPointerException when a caller unboxes it to long.
	 */
	private List<Long> memoryAddressParameterLength;

	private List<Long> memorySizeParameterLength;

	/**
	 * Holds MemorySizeParameter objects, kept apart from the Long values in
	 * memorySizeParameterLength; both are null until their setters run.
	 */
	private List<MemorySizeParameter> memorySizeParameter;

	private String id;

	private List<Session> sessionRefs;

	@Override
	public List<Long> getMemoryAddressParameterLength() {
		return memoryAddressParameterLength;
	}

	public void setMemoryAddressParameterLength(List<Long> memoryAddressParameterLength) {checkImmutable();
		this.memoryAddressParameterLength = memoryAddressParameterLength;
	}

	@Override
	public List<Long> getMemorySizeParameterLength() {
		return memorySizeParameterLength;
	}

	public void setMemorySizeParameterLength(List<Long> memorySizeParameterLength) {checkImmutable();
		this.memorySizeParameterLength = memorySizeParameterLength;
	}

    @Override
	public List<MemorySizeParameter> getMemorySizeParameter() {
		return memorySizeParameter;
	}

	public void setMemorySizeParameter(List<MemorySizeParameter> memorySizeParameter) {checkImmutable();
		this.memorySizeParameter = memorySizeParameter;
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

/*
 * Holds one parameter set behind the Service35SpecificParameters interface: a list of supported
 * data format identifiers, two length values, an id and the sessions it applies to. Each setter
 * first calls checkImmutable() from the base class and only then assigns, so a guard that throws
 * leaves the old value in place.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DataFormatIdentifiersSupported;
import com.melbevan.etis.runtime.mdx.Service35SpecificParameters;
import com.melbevan.etis.runtime.mdx.Session;

import java.util.List;

@SuppressWarnings("squid:S1192")
public class Service35SpecificParametersImpl extends AbstractMdxObject implements Service35SpecificParameters{

	private static final long serialVersionUID = -5560651854453837274L;

	private List<DataFormatIdentifiersSupported> dataFormatIdentifiersSupported;

	/**
	 * Primitive long, so it reads 0 until set, while the list fields stay null until their setters
	 * run.
	 */
	private long memoryAddressParameterLength;

	private long memorySizeParameterLength;

	private String id;

	private List<Session> sessionRefs;

	@Override
	public List<DataFormatIdentifiersSupported> getDataFormatIdentifiersSupported() {
		return dataFormatIdentifiersSupported;
	}

	/**
	 * Stores the given list by reference with no copy, so later changes the caller makes to it
	 * appear through the getter.
	 */
	public void setDataFormatIdentifiersSupported(List<DataFormatIdentifiersSupported> dataFormatIdentifiersSupported) {checkImmutable();
		this.dataFormatIdentifiersSupported = dataFormatIdentifiersSupported;
	}

	@Override
	public long getMemoryAddressParameterLength() {
		return memoryAddressParameterLength;
	}

	public void setMemoryAddressParameterLength(long memoryAddressParameterLength) {checkImmutable();
		this.memoryAddressParameterLength = memoryAddressParameterLength;
	}

	@Override
	public long getMemorySizeParameterLength() {
		return memorySizeParameterLength;
	}

	public void setMemorySizeParameterLength(long memorySizeParameterLength) {checkImmutable();
		this.memorySizeParameterLength = memorySizeParameterLength;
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

/*
 * Stores one Did's text fields, numeric values and nested access parameters, sub-fields and
 * dependency references behind getters and guarded setters. Each setter calls checkImmutable
 * before writing. Jackson can bind it from JSON while ignoring properties it does not know. Two
 * getters, getSubFields and getSubField, expose the same sub-field list.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.DidAccessParameters;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.mdx.SubField;

import java.util.List;

/**
 * Jackson skips JSON properties that have no matching member instead of failing, so input carrying
 * extra keys still binds and those keys are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DidImpl extends AbstractMdxObject implements Did {

	private static final long serialVersionUID = 2659795442935829794L;
	
	private String name;
	private String shortname;
	/**
	 * A primitive int, so it reads 0 until set and cannot hold values beyond the int range.
	 */
	private int number;
	private String description;
	/**
	 * Also primitive, so an unset size reads as 0 and no sign or upper limit is checked.
	 */
	private long byteSize;
	private DidType didType;
	private DidAccessParameters accessParameters;
	private List<SubField> subField;
	private String audience;
	private List<Dependency> depRef;
	private String id;
	
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		checkImmutable();
		this.name = name;
	}
	@Override
	public String getShortname() {
		return shortname;
	}
	@Override
	public void setShortname(String shortname) {
		checkImmutable();
		this.shortname = shortname;
	}
	@Override
	public int getNumber() {
		return number;
	}
	@Override
	public void setNumber(int number) {
		checkImmutable();
		this.number = number;
	}
	@Override
	public String getDescription() {
		return description;
	}
	@Override
	public void setDescription(String description) {
		checkImmutable();
		this.description = description;
	}
	@Override
	public long getByteSize() {
		return byteSize;
	}
	@Override
	public void setByteSize(long byteSize) {
		checkImmutable();
		this.byteSize = byteSize;
	}
	@Override
	public DidType getDidType() {
		return didType;
	}
	@Override
	public void setDidType(DidType didType) {
		checkImmutable();
		this.didType = didType;
	}
	@Override
	public DidAccessParameters getAccessParameters() {
		return accessParameters;
	}
	@Override
	public void setAccessParameters(DidAccessParameters accessParameters) {
		checkImmutable();
		this.accessParameters = accessParameters;
	}

	@Override
	public List<SubField> getSubFields() {
		// Delegates instead of reading the field, so both method names always yield the same list,
		// and an override of getSubField changes what this returns as well.
		return getSubField();
	}
	
	@Override
	public List<SubField> getSubField() {
		return subField;
	}
	@Override
	public void setSubField(List<SubField> subField) {
		checkImmutable();
		// The list is kept by reference; edits to it later change this object's sub-fields without
		// another call to checkImmutable.
		this.subField = subField;
	}
	@Override
	public String getAudience() {
		return audience;
	}
	@Override
	public void setAudience(String audience) {
		checkImmutable();
		this.audience = audience;
	}
	@Override
	public List<Dependency> getDepRef() {
		return depRef;
	}
	@Override
	public void setDepRef(List<Dependency> depRef) {
		checkImmutable();
		this.depRef = depRef;
	}
	@Override
	public String getId() {
		return id;
	}
	@Override
	public void setId(String id) {
		checkImmutable();
		this.id = id;
	}
	
}

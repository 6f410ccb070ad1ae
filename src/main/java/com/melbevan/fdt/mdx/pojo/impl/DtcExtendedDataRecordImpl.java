/*
 * Describes one extended data record with names, a short number, description, byte size,
 * sub-fields and id. Each setter calls checkImmutable before writing, and each getter returns the
 * stored value.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DtcExtendedDataRecord;
import com.melbevan.etis.runtime.mdx.SubField;

import java.util.List;

public class DtcExtendedDataRecordImpl extends AbstractMdxObject implements DtcExtendedDataRecord {

	private static final long serialVersionUID = 5580367693014804630L;
	private String name;
	private String shortname;
	/**
	 * A short, so only values from -32768 to 32767 fit; a caller that casts 40000 to short stores
	 * 40000 - 65536 = -25536.
	 */
	private short number;
	private String description;
	/**
	 * Primitive long, so it reads as 0 until set, and negatives are not rejected.
	 */
	private long byteSize;
	/**
	 * Kept by reference, so changes made to this list after setSubField reach this record
	 * directly.
	 */
	private List<SubField> subField;
	private String id;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		checkImmutable();
		this.name = name;
	}
	public String getShortname() {
		return shortname;
	}
	public void setShortname(String shortname) {
		checkImmutable();
		this.shortname = shortname;
	}
	public short getNumber() {
		return number;
	}
	public void setNumber(short number) {
		checkImmutable();
		// The value is assigned exactly as given after the check; no range beyond the short type
		// is enforced.
		this.number = number;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		checkImmutable();
		this.description = description;
	}
	public long getByteSize() {
		return byteSize;
	}
	public void setByteSize(long byteSize) {
		checkImmutable();
		this.byteSize = byteSize;
	}
	public List<SubField> getSubField() {
		return subField;
	}
	public void setSubField(List<SubField> subField) {
		checkImmutable();
		this.subField = subField;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		checkImmutable();
		this.id = id;
	}
}

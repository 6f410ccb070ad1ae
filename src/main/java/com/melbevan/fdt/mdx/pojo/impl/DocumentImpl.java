/*
 * Stores descriptive text for a document, such as names, publisher, version, number and id. Each
 * setter calls checkImmutable before writing its field, and each getter returns the field as
 * stored.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Document;

public class DocumentImpl extends AbstractMdxObject implements Document {

	private static final long serialVersionUID = -731773173788000153L;
	
	private String name;
	private String shortname;
	private String publisher;
	/**
	 * Held as free text, so no format is checked; comparing two values here would be textual,
	 * where "10" sorts before "9".
	 */
	private String version;
	private String documentNumber;
	/**
	 * Null until set, and neither uniqueness nor format is checked here.
	 */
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
	public String getPublisher() {
		return publisher;
	}
	@Override
	public void setPublisher(String publisher) {
		checkImmutable();
		this.publisher = publisher;
	}
	@Override
	public String getVersion() {
		return version;
	}
	@Override
	public void setVersion(String version) {
		checkImmutable();
		this.version = version;
	}
	@Override
	public String getDocumentNumber() {
		return documentNumber;
	}
	@Override
	public void setDocumentNumber(String documentNumber) {
		checkImmutable();
		this.documentNumber = documentNumber;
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

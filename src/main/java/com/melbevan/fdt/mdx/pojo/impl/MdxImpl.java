/*
 * Root holder of the Mdx model. It ties together the Administration, Protocol, EcuData,
 * Dependencies and Versions objects with country code, language code and uid strings. Each of the
 * eight setters calls the inherited checkImmutable before assigning, and each getter returns the
 * stored reference unchanged, so sub-objects are shared rather than copied. Nothing here fills in
 * defaults or cross-checks fields, and any part that was not set reads back as null.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Administration;
import com.melbevan.etis.runtime.mdx.Dependencies;
import com.melbevan.etis.runtime.mdx.EcuData;
import com.melbevan.etis.runtime.mdx.Mdx;
import com.melbevan.etis.runtime.mdx.Protocol;
import com.melbevan.etis.runtime.mdx.Versions;

public class MdxImpl extends AbstractMdxObject implements Mdx {

	private static final long serialVersionUID = -5560076435657596563L;

	/**
	 * The model sections are stored by reference. A setter swaps only this reference, so a section
	 * object held elsewhere is left as it was when it is replaced here.
	 */
	private Administration administration;
	private Protocol protocol;
	private EcuData ecuData;
	private Dependencies dependencies;
	/**
	 * Plain strings with no format check: getCountrycode and getLangcode return exactly the case
	 * and length the caller passed.
	 */
	private String countrycode;
	private String langcode;
	private String uid;
	private Versions version;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.Mdx#getAdministration()
	 */
	public Administration getAdministration() {
		return administration;
	}

	public void setAdministration(Administration administration) {
		this.checkImmutable();
		this.administration = administration;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.Mdx#getProtocol()
	 */
	public Protocol getProtocol() {
		return protocol;
	}

	public void setProtocol(Protocol protocol) {
		this.checkImmutable();
		this.protocol = protocol;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.Mdx#getEcuData()
	 */
	public EcuData getEcuData() {
		return ecuData;
	}

	public void setEcuData(EcuData ecuData) {
		this.checkImmutable();
		this.ecuData = ecuData;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.Mdx#getDependencies()
	 */
	public Dependencies getDependencies() {
		return dependencies;
	}

	public void setDependencies(Dependencies dependencies) {
		this.checkImmutable();
		this.dependencies = dependencies;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.Mdx#getCountrycode()
	 */
	public String getCountrycode() {
		return countrycode;
	}

	public void setCountrycode(String countrycode) {
		this.checkImmutable();
		this.countrycode = countrycode;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.Mdx#getLangcode()
	 */
	public String getLangcode() {
		return langcode;
	}

	public void setLangcode(String langcode) {
		this.checkImmutable();
		this.langcode = langcode;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.Mdx#getUid()
	 */
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.checkImmutable();
		this.uid = uid;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.Mdx#getVersion()
	 */
	public Versions getVersion() {
		return version;
	}

	public void setVersion(Versions version) {
		this.checkImmutable();
		this.version = version;
	}

}

/*
 * Holds a long number, an id and a list of SubParmMsb entries for JlrvcParmNumber. Setters run
 * checkImmutable before they write. The list is shared by reference with whoever passed it in.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.JlrvcParmNumber;
import com.melbevan.etis.runtime.mdx.SubParmMsb;

import java.util.List;

public class JlrvcParmNumberImpl extends AbstractMdxObject implements JlrvcParmNumber {

	private static final long serialVersionUID = 7140822644581511637L;

	/**
	 * A long, so values up to 2^63-1 are held without sign wrap. It defaults to 0 until setNumber
	 * is called.
	 */
	private long number;
	private List<SubParmMsb> subParmMsb;
	private String id;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.JlrvcParmNumber#getNumber()
	 */
	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.checkImmutable();
		this.number = number;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.JlrvcParmNumber#getSubParmMsb()
	 */
	public List<SubParmMsb> getSubParmMsb() {
		return subParmMsb;
	}

	public void setSubParmMsb(List<SubParmMsb> subParmMsb) {
		this.checkImmutable();
		this.subParmMsb = subParmMsb;
	}

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.JlrvcParmNumber#getId()
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.checkImmutable();
		this.id = id;
	}

}

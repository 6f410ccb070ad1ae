/*
 * Wraps one list of Cdid entries for GccData. The setter checks immutability first, and the list
 * is stored and returned without copying.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Cdid;
import com.melbevan.etis.runtime.mdx.GccData;

import java.util.List;

public class GccDataImpl extends AbstractMdxObject implements GccData {

	private static final long serialVersionUID = 4380434361876444940L;

	private List<Cdid> cdid;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.GccData#getCdid()
	 */
	public List<Cdid> getCdid() {
		return cdid;
	}

	public void setCdid(List<Cdid> cdid) {
		this.checkImmutable();
		this.cdid = cdid;
	}

}

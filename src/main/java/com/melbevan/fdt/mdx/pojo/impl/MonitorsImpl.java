/*
 * Wraps the list of NamedEntity entries under the obdmid name for Monitors. setObdmid calls
 * checkImmutable before replacing the list, and the list is shared by reference.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.Monitors;
import com.melbevan.etis.runtime.mdx.NamedEntity;

import java.util.List;

public class MonitorsImpl extends AbstractMdxObject implements Monitors {

	private static final long serialVersionUID = 5169934523848031377L;

	private List<NamedEntity> obdmid;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.Monitors#getObdmid()
	 */
	public List<NamedEntity> getObdmid() {
		return obdmid;
	}

	public void setObdmid(List<NamedEntity> obdmid) {
		this.checkImmutable();
		this.obdmid = obdmid;
	}

}

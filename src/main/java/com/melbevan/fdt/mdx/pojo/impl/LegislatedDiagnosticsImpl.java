/*
 * Wraps one list of PhysicalAndLinkLayer references for LegislatedDiagnostics. setPllRefs calls
 * checkImmutable before replacing the list, and getPllRefs returns the same list object, which is
 * null until set.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.LegislatedDiagnostics;
import com.melbevan.etis.runtime.mdx.PhysicalAndLinkLayer;

import java.util.List;

public class LegislatedDiagnosticsImpl extends AbstractMdxObject implements LegislatedDiagnostics {

	private static final long serialVersionUID = -9015477818159184472L;

	private List<PhysicalAndLinkLayer> pllRefs;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.LegislatedDiagnostics#getPllRefs()
	 */
	public List<PhysicalAndLinkLayer> getPllRefs() {
		return pllRefs;
	}

	public void setPllRefs(List<PhysicalAndLinkLayer> pllRefs) {
		this.checkImmutable();
		this.pllRefs = pllRefs;
	}

}

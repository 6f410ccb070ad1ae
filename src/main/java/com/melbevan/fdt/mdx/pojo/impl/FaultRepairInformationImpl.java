/*
 * Wraps a single list of PossibleCause entries for FaultRepairInformation. The setter guards the
 * write with checkImmutable. The list is stored and returned by reference, so changes a caller
 * later makes to it show through the getter.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.FaultRepairInformation;
import com.melbevan.etis.runtime.mdx.PossibleCause;

import java.util.List;

public class FaultRepairInformationImpl extends AbstractMdxObject implements FaultRepairInformation {

	private static final long serialVersionUID = -8570405528290202694L;

	private List<PossibleCause> possibleCause;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.FaultRepairInformation#getPossibleCause()
	 */
	public List<PossibleCause> getPossibleCause() {
		return possibleCause;
	}

	public void setPossibleCause(List<PossibleCause> possibleCause) {
		this.checkImmutable();
		this.possibleCause = possibleCause;
	}

}

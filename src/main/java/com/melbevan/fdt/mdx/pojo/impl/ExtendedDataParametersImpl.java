/*
 * Holds one list of DtcExtendedDataRecord references behind the ExtendedDataParameters interface.
 * The setter runs the inherited checkImmutable before storing the list, and the getter hands back
 * the same list object that was stored.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DtcExtendedDataRecord;
import com.melbevan.etis.runtime.mdx.ExtendedDataParameters;

import java.util.List;

public class ExtendedDataParametersImpl extends AbstractMdxObject implements ExtendedDataParameters {

	private static final long serialVersionUID = -7097939132387301098L;

	private List<DtcExtendedDataRecord> edrRefs;

	/* (non-Javadoc)
	 * @see com.melbevan.etis.runtime.mdx.ExtendedDataParameters#getEdrRefs()
	 */
	public List<DtcExtendedDataRecord> getEdrRefs() {
		return edrRefs;
	}

	public void setEdrRefs(List<DtcExtendedDataRecord> edrRefs) {
		this.checkImmutable();
		this.edrRefs = edrRefs;
	}

}

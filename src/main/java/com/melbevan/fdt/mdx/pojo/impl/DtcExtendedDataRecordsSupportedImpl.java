/*
 * Wraps the list of extended data records behind a getter and a setter. The setter calls
 * checkImmutable before it replaces the reference.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DtcExtendedDataRecord;
import com.melbevan.etis.runtime.mdx.DtcExtendedDataRecordsSupported;

import java.util.List;

public class DtcExtendedDataRecordsSupportedImpl extends AbstractMdxObject implements DtcExtendedDataRecordsSupported {

	private static final long serialVersionUID = -6514352449464970219L;
	/**
	 * Null until set; the stored list is the same object the caller passed in and the getter
	 * returns.
	 */
	private List<DtcExtendedDataRecord> dtcExtendedDataRecord;
	public List<DtcExtendedDataRecord> getDtcExtendedDataRecord() {
		return dtcExtendedDataRecord;
	}
	public void setDtcExtendedDataRecord(List<DtcExtendedDataRecord> dtcExtendedDataRecord) {
		checkImmutable();
		this.dtcExtendedDataRecord = dtcExtendedDataRecord;
	}
}

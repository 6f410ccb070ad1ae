/*
 * Collects the settings that describe which trouble-code features are supported, plus the list of
 * Dtc entries, into one object reached only through getters and setters. Every setter runs the
 * inherited checkImmutable before writing, so whatever state that check inspects decides whether a
 * write goes through. Getters do no checking and return stored values directly. Callers are
 * expected to fill the object through the setters and then read it.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.DiagnosticTroubleCodes;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcExtendedDataRecordsSupported;
import com.melbevan.etis.runtime.mdx.DtcFailureTypesSupported;
import com.melbevan.etis.runtime.mdx.DtcOperationCyclesSupported;
import com.melbevan.etis.runtime.mdx.DtcSnapshotSupported;
import com.melbevan.etis.runtime.mdx.DtcStatusBitsSupported;
import com.melbevan.etis.runtime.mdx.DtcWarningIndicatorsSupported;

import java.util.List;

public class DiagnosticTroubleCodesImpl extends AbstractMdxObject implements DiagnosticTroubleCodes {

	/**
	 * Java serialization checks this value on reading, so changing it makes instances written
	 * earlier unreadable.
	 */
	private static final long serialVersionUID = 8037556265862474127L;
	private DtcStatusBitsSupported dtcStatusBitsSupported;
	private DtcFailureTypesSupported dtcFailureTypesSupported;
	private DtcSnapshotSupported dtcSnapshotSupported;
	/**
	 * A primitive long, so an unset count reads as 0 rather than null, and a caller cannot tell
	 * "never set" apart from an explicit 0.
	 */
	private long dtcNumberFreezeFramesSupported;
	private DtcExtendedDataRecordsSupported dtcExtendedDataRecordsSupported;
	private DtcWarningIndicatorsSupported dtcWarningIndicatorsSupported;
	private DtcOperationCyclesSupported dtcOperationCyclesSupported;
	/**
	 * Stored as the very list passed in, with null kept as null; the getter hands back that same
	 * object, so later edits to its contents do not pass through checkImmutable.
	 */
	private List<Dtc> dtc;
	@Override
	public DtcStatusBitsSupported getDtcStatusBitsSupported() {
		return dtcStatusBitsSupported;
	}
	@Override
	public void setDtcStatusBitsSupported(DtcStatusBitsSupported dtcStatusBitsSupported) {
		checkImmutable();
		this.dtcStatusBitsSupported = dtcStatusBitsSupported;
	}
	@Override
	public DtcFailureTypesSupported getDtcFailureTypesSupported() {
		return dtcFailureTypesSupported;
	}
	@Override
	public void setDtcFailureTypesSupported(DtcFailureTypesSupported dtcFailureTypesSupported) {
		checkImmutable();
		this.dtcFailureTypesSupported = dtcFailureTypesSupported;
	}
	@Override
	public DtcSnapshotSupported getDtcSnapshotSupported() {
		return dtcSnapshotSupported;
	}
	@Override
	public void setDtcSnapshotSupported(DtcSnapshotSupported dtcSnapshotSupported) {
		checkImmutable();
		this.dtcSnapshotSupported = dtcSnapshotSupported;
	}
	@Override
	public long getDtcNumberFreezeFramesSupported() {
		return dtcNumberFreezeFramesSupported;
	}
	@Override
	public void setDtcNumberFreezeFramesSupported(long dtcNumberFreezeFramesSupported) {
		// Any long is accepted here, negatives included; no range is enforced before the value is
		// stored.
		checkImmutable();
		this.dtcNumberFreezeFramesSupported = dtcNumberFreezeFramesSupported;
	}
	@Override
	public DtcExtendedDataRecordsSupported getDtcExtendedDataRecordsSupported() {
		return dtcExtendedDataRecordsSupported;
	}
	@Override
	public void setDtcExtendedDataRecordsSupported(DtcExtendedDataRecordsSupported dtcExtendedDataRecordsSupported) {
		checkImmutable();
		this.dtcExtendedDataRecordsSupported = dtcExtendedDataRecordsSupported;
	}
	@Override
	public DtcWarningIndicatorsSupported getDtcWarningIndicatorsSupported() {
		return dtcWarningIndicatorsSupported;
	}
	@Override
	public void setDtcWarningIndicatorsSupported(DtcWarningIndicatorsSupported dtcWarningIndicatorsSupported) {
		checkImmutable();
		this.dtcWarningIndicatorsSupported = dtcWarningIndicatorsSupported;
	}
	@Override
	public DtcOperationCyclesSupported getDtcOperationCyclesSupported() {
		return dtcOperationCyclesSupported;
	}
	@Override
	public void setDtcOperationCyclesSupported(DtcOperationCyclesSupported dtcOperationCyclesSupported) {
		checkImmutable();
		this.dtcOperationCyclesSupported = dtcOperationCyclesSupported;
	}
	@Override
	public List<Dtc> getDtc() {
		return dtc;
	}
	@Override
	public void setDtc(List<Dtc> dtc) {
		checkImmutable();
		this.dtc = dtc;
	}
}

/*
 * Gathers a Dtc's continuous settings into one object: monitoring text, the operation cycle, test
 * criteria, aging data, counter step values, fault text, and nested snapshot, freeze-frame,
 * extended-data and warning settings. Every setter calls checkImmutable before assigning, so that
 * check gates each change. Getters return fields as stored. No value is validated or derived, and
 * no field depends on another.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.AgedCount;
import com.melbevan.etis.runtime.mdx.AgingCounter;
import com.melbevan.etis.runtime.mdx.DtcContinuousParameters;
import com.melbevan.etis.runtime.mdx.ExtendedDataParameters;
import com.melbevan.etis.runtime.mdx.FreezeFrameRecordData;
import com.melbevan.etis.runtime.mdx.OperationCycle;
import com.melbevan.etis.runtime.mdx.SnapshotParameters;
import com.melbevan.etis.runtime.mdx.TestRunCriteria;
import com.melbevan.etis.runtime.mdx.WarningIndicatorsRequested;

import java.util.List;

public class DtcContinuousParametersImpl extends AbstractMdxObject implements DtcContinuousParameters {

	private static final long serialVersionUID = 8006901811896166786L;
	/**
	 * Free text; no allowed set of values is enforced here.
	 */
	private String dtcMonitoringCycle;
	private OperationCycle operationCycle;
	private TestRunCriteria testRunCriteria;
	/**
	 * Kept as a String rather than a number, so no unit, sign or range is checked when it is set.
	 */
	private String testPeriod;
	private AgingCounter agingCounter;
	/**
	 * The list passed to setAgedCount is stored as that same reference and returned by
	 * getAgedCount, null until set.
	 */
	private List<AgedCount> agedCount;
	/**
	 * Primitive doubles default to 0.0 when unset; any value is stored as given, including
	 * negatives, NaN and infinity.
	 */
	private double fdcIncValue;
	private double fdcDecValue;
	private String fdcPassFailCriteria;
	private String ecuFaultAction;
	private String faultSymptom;
	/**
	 * These nested objects stay null until set, so callers must handle null before reading through
	 * them.
	 */
	private SnapshotParameters snapshotParameters;
	private FreezeFrameRecordData freezeFrameRecordData;
	private ExtendedDataParameters extendedDataParameters;
	private WarningIndicatorsRequested warningIndicatorsRequested;
	private String specialConsiderations;
	@Override
	public String getDtcMonitoringCycle() {
		return dtcMonitoringCycle;
	}
	@Override
	public void setDtcMonitoringCycle(String dtcMonitoringCycle) {
		// Checking before assigning means a rejected call leaves the prior text unchanged.
		checkImmutable();
		this.dtcMonitoringCycle = dtcMonitoringCycle;
	}
	@Override
	public OperationCycle getOperationCycle() {
		return operationCycle;
	}
	@Override
	public void setOperationCycle(OperationCycle operationCycle) {
		checkImmutable();
		this.operationCycle = operationCycle;
	}
	@Override
	public TestRunCriteria getTestRunCriteria() {
		return testRunCriteria;
	}
	@Override
	public void setTestRunCriteria(TestRunCriteria testRunCriteria) {
		checkImmutable();
		this.testRunCriteria = testRunCriteria;
	}
	@Override
	public String getTestPeriod() {
		return testPeriod;
	}
	@Override
	public void setTestPeriod(String testPeriod) {
		checkImmutable();
		this.testPeriod = testPeriod;
	}
	@Override
	public AgingCounter getAgingCounter() {
		return agingCounter;
	}
	@Override
	public void setAgingCounter(AgingCounter agingCounter) {
		checkImmutable();
		this.agingCounter = agingCounter;
	}
	@Override
	public List<AgedCount> getAgedCount() {
		return agedCount;
	}
	@Override
	public void setAgedCount(List<AgedCount> agedCount) {
		checkImmutable();
		this.agedCount = agedCount;
	}
	@Override
	public double getFdcIncValue() {
		return fdcIncValue;
	}
	@Override
	public void setFdcIncValue(double fdcIncValue) {
		checkImmutable();
		// Stored exactly as the double passed in; a value such as 0.1 is held as its nearest
		// binary double, so equality tests on it may not match decimal input.
		this.fdcIncValue = fdcIncValue;
	}
	@Override
	public double getFdcDecValue() {
		return fdcDecValue;
	}
	@Override
	public void setFdcDecValue(double fdcDecValue) {
		checkImmutable();
		// Set independently of fdcIncValue; no relation between the two values is enforced.
		this.fdcDecValue = fdcDecValue;
	}
	@Override
	public String getFdcPassFailCriteria() {
		return fdcPassFailCriteria;
	}
	@Override
	public void setFdcPassFailCriteria(String fdcPassFailCriteria) {
		checkImmutable();
		this.fdcPassFailCriteria = fdcPassFailCriteria;
	}
	@Override
	public String getEcuFaultAction() {
		return ecuFaultAction;
	}
	@Override
	public void setEcuFaultAction(String ecuFaultAction) {
		checkImmutable();
		this.ecuFaultAction = ecuFaultAction;
	}
	@Override
	public String getFaultSymptom() {
		return faultSymptom;
	}
	@Override
	public void setFaultSymptom(String faultSymptom) {
		checkImmutable();
		this.faultSymptom = faultSymptom;
	}
	@Override
	public SnapshotParameters getSnapshotParameters() {
		return snapshotParameters;
	}
	@Override
	public void setSnapshotParameters(SnapshotParameters snapshotParameters) {
		checkImmutable();
		this.snapshotParameters = snapshotParameters;
	}
	@Override
	public FreezeFrameRecordData getFreezeFrameRecordData() {
		return freezeFrameRecordData;
	}
	@Override
	public void setFreezeFrameRecordData(FreezeFrameRecordData freezeFrameRecordData) {
		checkImmutable();
		this.freezeFrameRecordData = freezeFrameRecordData;
	}
	@Override
	public ExtendedDataParameters getExtendedDataParameters() {
		return extendedDataParameters;
	}
	@Override
	public void setExtendedDataParameters(ExtendedDataParameters extendedDataParameters) {
		checkImmutable();
		this.extendedDataParameters = extendedDataParameters;
	}
	@Override
	public WarningIndicatorsRequested getWarningIndicatorsRequested() {
		return warningIndicatorsRequested;
	}
	@Override
	public void setWarningIndicatorsRequested(WarningIndicatorsRequested warningIndicatorsRequested) {
		checkImmutable();
		this.warningIndicatorsRequested = warningIndicatorsRequested;
	}
	@Override
	public String getSpecialConsiderations() {
		return specialConsiderations;
	}
	@Override
	public void setSpecialConsiderations(String specialConsiderations) {
		checkImmutable();
		// Like every setter here, it accepts null and then returns null from the getter.
		this.specialConsiderations = specialConsiderations;
	}
	
}

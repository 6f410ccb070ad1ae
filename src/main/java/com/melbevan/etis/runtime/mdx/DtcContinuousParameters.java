/*
 * Holds the continuous-monitoring settings of one DTC failure: the monitoring cycle and test
 * period as strings, an operation cycle and test-run criteria, aging data, Fdc increment and
 * decrement values, fault reactions, and links to snapshot, freeze-frame, extended-data and
 * warning-indicator definitions.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DtcContinuousParameters, as read from an ECU's MDX description.
 */
public interface DtcContinuousParameters extends MdxObject {

    String getDtcMonitoringCycle();

    void setDtcMonitoringCycle(String dtcMonitoringCycle);

    OperationCycle getOperationCycle();

    void setOperationCycle(OperationCycle operationCycle);

    TestRunCriteria getTestRunCriteria();

    void setTestRunCriteria(TestRunCriteria testRunCriteria);

    String getTestPeriod();

    void setTestPeriod(String testPeriod);

    /**
     * Aging is split in two: a single AgingCounter element, but a list of AgedCount entries.
     */
    AgingCounter getAgingCounter();

    void setAgingCounter(AgingCounter agingCounter);

    List<AgedCount> getAgedCount();

    void setAgedCount(List<AgedCount> agedCount);

    /**
     * The Fdc increment and decrement are doubles, so fractional step sizes can be represented,
     * while the pass/fail criterion that goes with them is only free text.
     */
    double getFdcIncValue();

    void setFdcIncValue(double fdcIncValue);

    double getFdcDecValue();

    void setFdcDecValue(double fdcDecValue);

    String getFdcPassFailCriteria();

    void setFdcPassFailCriteria(String fdcPassFailCriteria);

    String getEcuFaultAction();

    void setEcuFaultAction(String ecuFaultAction);

    String getFaultSymptom();

    void setFaultSymptom(String faultSymptom);

    SnapshotParameters getSnapshotParameters();

    void setSnapshotParameters(SnapshotParameters snapshotParameters);

    FreezeFrameRecordData getFreezeFrameRecordData();

    void setFreezeFrameRecordData(FreezeFrameRecordData freezeFrameRecordData);

    ExtendedDataParameters getExtendedDataParameters();

    void setExtendedDataParameters(ExtendedDataParameters extendedDataParameters);

    WarningIndicatorsRequested getWarningIndicatorsRequested();

    void setWarningIndicatorsRequested(WarningIndicatorsRequested warningIndicatorsRequested);

    String getSpecialConsiderations();

    void setSpecialConsiderations(String specialConsiderations);
}

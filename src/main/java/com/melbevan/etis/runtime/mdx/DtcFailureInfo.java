/*
 * Describes one failure of a Dtc: a description, the failure type reached through DtcFtb,
 * continuous and routine-based monitoring with their parameters and fail criteria, repair causes,
 * a connector pin, an audience and dependency references.
 */
package com.melbevan.etis.runtime.mdx;

import java.util.List;

/**
 * MDX model element DtcFailureInfo, as read from an ECU's MDX description.
 */
public interface DtcFailureInfo extends MdxObject {

    String getDescription();

    void setDescription(String description);

    DtcFtb getDtcFtb();

    void setDtcFtb(DtcFtb dtcFtb);

    /**
     * Kept apart from getDtcContinuousParameters; nothing in this interface ties the flag to
     * whether those parameters are present.
     */
    boolean isDtcContinuousMonitoringSupported();

    void setDtcContinuousMonitoringSupported(boolean dtcContinuousMonitoringSupported);

    DtcContinuousParameters getDtcContinuousParameters();

    void setDtcContinuousParameters(DtcContinuousParameters dtcContinuousParameters);

    DtcRoutineMonitoringSupported getDtcRoutineMonitoringSupported();

    void setDtcRoutineMonitoringSupported(DtcRoutineMonitoringSupported dtcRoutineMonitoringSupported);

    List<DtcRoutineFailCriteria> getDtcRoutineFailCriteria();

    void setDtcRoutineFailCriteria(List<DtcRoutineFailCriteria> dtcRoutineFailCriteria);

    FaultRepairInformation getFaultRepairInformation();

    void setFaultRepairInformation(FaultRepairInformation faultRepairInformation);

    String getEcuConnectorPin();

    void setEcuConnectorPin(String ecuConnectorPin);

    String getAudience();

    void setAudience(String audience);

    /**
     * The same Dependency list type that Did and EnumMember use.
     */
    List<Dependency> getDepRef();

    void setDepRef(List<Dependency> depRef);

    String getId();

    void setId(String id);
}

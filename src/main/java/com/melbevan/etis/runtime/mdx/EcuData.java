/*
 * Top-level container of an ECU's diagnostic content, reached from Mdx.getEcuData. It holds data,
 * routine and command identifiers, trouble codes, memory areas, configuration, security and
 * on-board diagnostic data, each as a single element.
 */
package com.melbevan.etis.runtime.mdx;

/**
 * MDX model element EcuData, as read from an ECU's MDX description.
 */
public interface EcuData extends MdxObject {

    DataIdentifiers getDataIdentifiers();

    void setDataIdentifiers(DataIdentifiers iDataIdentifiers);

    /**
     * This is the path to each Dtc: EcuData, then DiagnosticTroubleCodes, then its Dtc list, then
     * each DtcFailureInfo.
     */
    DiagnosticTroubleCodes getDiagnosticTroubleCodes();

    void setDiagnosticTroubleCodes(DiagnosticTroubleCodes iDiagnosticTroubleCodes);

    RoutineIdentifiers getRoutineIdentifiers();

    void setRoutineIdentifiers(RoutineIdentifiers iRoutineIdentifiers);

    CommandIdentifiers getCommandIdentifiers();

    void setCommandIdentifiers(CommandIdentifiers iCommandIdentifiers);

    MemoryAreas getMemoryAreas();

    void setMemoryAreas(MemoryAreas iMemoryAreas);

    ConfigurationData getConfigurationData();

    void setConfigurationData(ConfigurationData configurationData);

    SecurityData getSecurityData();

    void setSecurityData(SecurityData securityData);

    OnBoardDiagnosticData getOnBoardDiagnosticData();

    void setOnBoardDiagnosticData(OnBoardDiagnosticData onBoardDiagnosticData);
}

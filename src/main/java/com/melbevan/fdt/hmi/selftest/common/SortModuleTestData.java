/*
 * Collects everything shown for one DTC row of a module: module and network identity, DTC codes,
 * failure type, status byte, per-test-type labels, snapshot, TSB and procedure lists, real-time
 * readings, server-failure flags and a cleared time stamp. All fields are set and read through
 * plain accessors with no checks. equals and hashCode use only failureType, module, network,
 * saeCode and statusByte, so any two rows that agree on those five count as the same, whatever
 * their other fields hold.
 */
package com.melbevan.fdt.hmi.selftest.common;

import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortModuleTestData {

    private String module;
    private String moduleNodeAddress;
    private NetworkType network;
    private String physicalNetworkName;
    private String physicalNetworkNameDescription;
    private String moduleDescription;
    private String saeCode;
    /**
     * dtcId is held as text and dtcNumber as an int; neither one takes part in equals or hashCode.
     */
    private String dtcId;
    private int dtcNumber;
    private int failureTypeCode;
    private String failureType;
    private String failureTypeDescription;
    /**
     * rawStatusByte is an int kept beside the text statusByte; only statusByte counts for equality
     * and hashing.
     */
    private int rawStatusByte;
    private String statusByte;
    private String statusByteDescription;
    private String dtcFormat;
    private String description;
    private String specificationCategory;
    private String protocol;
    private String selectedTestType;
    private String testType;
    private String testCompletionStatus;
    //expanded state of the description
    private boolean descriptionExpanded =false;

    /**
     * The five per-test-type labels default to empty strings rather than null, so their getters
     * return "" until a setter runs.
     */
    private String onDemandTestType = "";
    private String cmdtcTestType = "";
    private String historicalTestType = "";
    private String mode2TestType = "";
    private String modeATestType = "";

    /**
     * snapshots, tsbDidList, diagnosticProcedureLinks and extendedDataRecord start null, unlike
     * moduleTestCompletionStatus and counterValueMap, which start empty, so readers must
     * null-check these four.
     */
    private List<SnapshotTestData> snapshots;

	private List<TSBDid> tsbDidList;

	private List<DiagnosticProcedureData> diagnosticProcedureLinks;

    /**
     * Only the description is preset; the DD00 value and unit and both FD12 fields start null.
     */
    private String currentDD00Description = "RealTime Current";
    private String currentDD00Value;
    private String currentDD00Unit;

    private String currentFD12Value;
    private String currentFD12Unit;

    /**
     * Description is preset to "REALTIME", while value and unit start as empty strings, not null.
     */
    private String snapShotRealTimeDescription = "REALTIME";
    private String snapShotRealTimeValue = "";
    private String snapShotRealTimeUnit = "";

    /**
     * Starts as an empty list; setModuleTestCompletionStatus replaces the reference, so passing
     * null there makes the getter return null.
     */
    private List<ModuleTestCompletionStatus> moduleTestCompletionStatus = new ArrayList<>();

    /**
     * These three flags default to false and are set independently of each other; nothing here
     * clears one when another is set.
     */
    private boolean ptsServerCommunicationFail;
    private boolean diagProceLinkServerCommunicationFail;
    private boolean diagProceLinkVinNotSupported;

    /**
     * Empty string until setClearedTimeStamp is called, so "" rather than null marks "not set".
     */
    private String clearedTimeStamp = "";

	/**
	 * Starts as an empty HashMap; getCounterValueMap returns this live map, so a put through the
	 * getter changes this object's state directly.
	 */
	private Map<Integer, Integer> counterValueMap = new HashMap<>();
	private List<ExtendedDataRecordList> extendedDataRecord;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getModuleNodeAddress() {
        return moduleNodeAddress;
    }

    public void setModuleNodeAddress(String moduleNodeAddress) {
        this.moduleNodeAddress = moduleNodeAddress;
    }

    public NetworkType getNetwork() {
        return network;
    }

    public void setNetwork(NetworkType network) {
        this.network = network;
    }

    public String getPhysicalNetworkName() {
        return physicalNetworkName;
    }

    public void setPhysicalNetworkName(String physicalNetworkName) {
        this.physicalNetworkName = physicalNetworkName;
    }

    public String getPhysicalNetworkNameDescription() {
        return physicalNetworkNameDescription;
    }

    public void setPhysicalNetworkNameDescription(String physicalNetworkNameDescription) {
        this.physicalNetworkNameDescription = physicalNetworkNameDescription;
    }

    public String getModuleDescription() {
        return moduleDescription;
    }

    public void setModuleDescription(String moduleDescription) {
        this.moduleDescription = moduleDescription;
    }

    public String getSaeCode() {
        return saeCode;
    }

    public void setSaeCode(String saeCode) {
        this.saeCode = saeCode;
    }

    public String getDtcId() {
        return dtcId;
    }

    public void setDtcId(String dtcId) {
        this.dtcId = dtcId;
    }

    public int getFailureTypeCode() {
        return failureTypeCode;
    }

    public void setFailureTypeCode(int failureTypeCode) {
        this.failureTypeCode = failureTypeCode;
    }

    public String getFailureType() {
        return failureType;
    }

    public void setFailureType(String failureType) {
        this.failureType = failureType;
    }

    public String getFailureTypeDescription() {
        return failureTypeDescription;
    }

    public void setFailureTypeDescription(String failureTypeDescription) {
        this.failureTypeDescription = failureTypeDescription;
    }

    public int getRawStatusByte() {
        return rawStatusByte;
    }

    public void setRawStatusByte(int rawStatusByte) {
        this.rawStatusByte = rawStatusByte;
    }

    public String getStatusByte() {
        return statusByte;
    }

    public void setStatusByte(String statusByte) {
        this.statusByte = statusByte;
    }

    public String getStatusByteDescription() {
        return statusByteDescription;
    }

    public void setStatusByteDescription(String statusByteDescription) {
        this.statusByteDescription = statusByteDescription;
    }

    public String getDtcFormat() {
        return dtcFormat;
    }

    public void setDtcFormat(String dtcFormat) {
        this.dtcFormat = dtcFormat;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSpecificationCategory() {
        return specificationCategory;
    }

    public void setSpecificationCategory(String specificationCategory) {
        this.specificationCategory = specificationCategory;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getSelectedTestType() {
        return selectedTestType;
    }

    public void setSelectedTestType(String selectedTestType) {
        this.selectedTestType = selectedTestType;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getTestCompletionStatus() {
        return testCompletionStatus;
    }

    public void setTestCompletionStatus(String testCompletionStatus) {
        this.testCompletionStatus = testCompletionStatus;
    }

    public String getOnDemandTestType() {
        return onDemandTestType;
    }

    public void setOnDemandTestType(String onDemandTestType) {
        this.onDemandTestType = onDemandTestType;
    }

    public String getCmdtcTestType() {
        return cmdtcTestType;
    }

    public void setCmdtcTestType(String cmdtcTestType) {
        this.cmdtcTestType = cmdtcTestType;
    }

    public String getHistoricalTestType() {
        return historicalTestType;
    }

    public void setHistoricalTestType(String historicalTestType) {
        this.historicalTestType = historicalTestType;
    }

    public String getMode2TestType() {
        return mode2TestType;
    }

    public void setMode2TestType(String mode2TestType) {
        this.mode2TestType = mode2TestType;
    }

    public String getModeATestType() {
        return modeATestType;
    }

    public void setModeATestType(String modeATestType) {
        this.modeATestType = modeATestType;
    }

    public List<SnapshotTestData> getSnapshots() {
        return snapshots;
    }

    public void setSnapshots(List<SnapshotTestData> snapshots) {
        this.snapshots = snapshots;
    }

    public String getCurrentDD00Description() {
        return currentDD00Description;
    }

    public void setCurrentDD00Description(String currentDD00Description) {
        this.currentDD00Description = currentDD00Description;
    }

    public String getCurrentDD00Value() {
        return currentDD00Value;
    }

    public void setCurrentDD00Value(String currentDD00Value) {
        this.currentDD00Value = currentDD00Value;
    }

    public String getCurrentDD00Unit() {
        return currentDD00Unit;
    }

    public void setCurrentDD00Unit(String currentDD00Unit) {
        this.currentDD00Unit = currentDD00Unit;
    }

    public String getCurrentFD12Value() {
        return currentFD12Value;
    }

    public void setCurrentFD12Value(String currentFD12Value) {
        this.currentFD12Value = currentFD12Value;
    }

    public String getCurrentFD12Unit() {
        return currentFD12Unit;
    }

    public void setCurrentFD12Unit(String currentFD12Unit) {
        this.currentFD12Unit = currentFD12Unit;
    }

    public String getSnapShotRealTimeDescription() {
        return snapShotRealTimeDescription;
    }

    public void setSnapShotRealTimeDescription(String snapShotRealTimeDescription) {
        this.snapShotRealTimeDescription = snapShotRealTimeDescription;
    }

    public String getSnapShotRealTimeValue() {
        return snapShotRealTimeValue;
    }

    public void setSnapShotRealTimeValue(String snapShotRealTimeValue) {
        this.snapShotRealTimeValue = snapShotRealTimeValue;
    }

    public String getSnapShotRealTimeUnit() {
        return snapShotRealTimeUnit;
    }

    public void setSnapShotRealTimeUnit(String snapShotRealTimeUnit) {
        this.snapShotRealTimeUnit = snapShotRealTimeUnit;
    }

    public boolean isDescriptionExpanded() {
        return descriptionExpanded;
    }

    public void setDescriptionExpanded(boolean descriptionExpanded) {
        this.descriptionExpanded = descriptionExpanded;
    }

    public List<ModuleTestCompletionStatus> getModuleTestCompletionStatus() {
        return moduleTestCompletionStatus;
    }

    public void setModuleTestCompletionStatus(List<ModuleTestCompletionStatus> moduleTestCompletionStatus) {
        // Stores the caller's list itself, not a copy, so later edits by the caller show up here.
        this.moduleTestCompletionStatus = moduleTestCompletionStatus;
    }

    /**
     * @return the tsbDidList
     */
    public List<TSBDid> getTsbDidList()
    {
        return tsbDidList;
    }

    /**
     * @param tsbDidList the tsbDidList to set
     */
    public void setTsbDidList(List<TSBDid> tsbDidList)
    {
        this.tsbDidList = tsbDidList;
    }

    public List<DiagnosticProcedureData> getDiagnosticProcedureLinks() {
        return diagnosticProcedureLinks;
    }

    public void setDiagnosticProcedureLinks(List<DiagnosticProcedureData> diagnosticProcedureLinks) {
        this.diagnosticProcedureLinks = diagnosticProcedureLinks;
    }

    public boolean isPtsServerCommunicationFail() {
        return ptsServerCommunicationFail;
    }

    public boolean isDiagProceLinkServerCommunicationFail() {
        return diagProceLinkServerCommunicationFail;
    }

    public void setDiagProceLinkServerCommunicationFail(boolean diagProceLinkServerCommunicationFail) {
        this.diagProceLinkServerCommunicationFail = diagProceLinkServerCommunicationFail;
    }

    public boolean isDiagProceLinkVinNotSupported() {
        return diagProceLinkVinNotSupported;
    }

    public void setDiagProceLinkVinNotSupported(boolean diagProceLinkVinNotSupported) {
        this.diagProceLinkVinNotSupported = diagProceLinkVinNotSupported;
    }

    /**
     * Set the DTC Cleared Time Stamp
     * @param clearedTimeStamp
     */
    public void setClearedTimeStamp(String clearedTimeStamp) {
        this.clearedTimeStamp = clearedTimeStamp;
    }

    public String getClearedTimeStamp() {
        return clearedTimeStamp;
    }

    public void setPtsServerCommunicationFail(boolean ptsServerCommunicationFail) {
        this.ptsServerCommunicationFail = ptsServerCommunicationFail;
    }

    public int getDtcNumber() {
        return dtcNumber;
    }

    public void setDtcNumber(int dtcNumber) {
        this.dtcNumber = dtcNumber;
    }

    @Override
    public int hashCode() {
        // Folds the same five fields that equals compares, in the order failureType, module,
        // network, saeCode, statusByte, using result = 31 * result + fieldHash, with null counting
        // as 0. With all five null the result is 31^5 = 28629151; with only module set to a value
        // of hash h it is 28629151 + 29791h, since module's hash is multiplied by 31 three more
        // times. The int arithmetic wraps on overflow without error. Changing any of these five
        // fields while the object sits in a HashSet or HashMap key leaves it in the wrong bucket.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((failureType == null) ? 0 : failureType.hashCode());
        result = prime * result + ((module == null) ? 0 : module.hashCode());
        result = prime * result + ((network == null) ? 0 : network.hashCode());
        result = prime * result + ((saeCode == null) ? 0 : saeCode.hashCode());
        result = prime * result + ((statusByte == null) ? 0 : statusByte.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Same instance is equal at once; null or a different runtime class is never equal, so a
        // subclass instance never equals a plain SortModuleTestData even with matching fields.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        SortModuleTestData other = (SortModuleTestData) obj;
        // Each text field is compared null-safely: two nulls match, and one null against a
        // non-null fails.
        if (failureType == null) {
            if (other.failureType != null) return false;
        } else if (!failureType.equals(other.failureType)) return false;
        if (module == null) {
            if (other.module != null) return false;
        } else if (!module.equals(other.module)) return false;
        // network is compared with != rather than equals, so the two objects match only when they
        // hold the same NetworkType reference.
        if (network != other.network) return false;
        if (saeCode == null) {
            if (other.saeCode != null) return false;
        } else if (!saeCode.equals(other.saeCode)) return false;
        if (statusByte == null) {
            if (other.statusByte != null) return false;
        } else if (!statusByte.equals(other.statusByte)) return false;
        // Reaching here means all five key fields matched; differences in dtcId, dtcNumber,
        // descriptions, snapshots or any other field are ignored.
        return true;
    }

    public Map<Integer, Integer> getCounterValueMap() {
        return counterValueMap;
    }

    public void setCounterValueMap(Map<Integer, Integer> counterValueMap) {
        // Replaces the map reference; passing null makes getCounterValueMap return null instead of
        // the initial empty map.
        this.counterValueMap = counterValueMap;
    }

    public List<ExtendedDataRecordList> getExtendedDataRecord() {
        return extendedDataRecord;
    }

    public void setExtendedDataRecord(List<ExtendedDataRecordList> extendedDataRecord) {
        this.extendedDataRecord = extendedDataRecord;
    }
}

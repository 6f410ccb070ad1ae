/*
 * Offers a get/set pair for each of a long list of MDX element and attribute names, each holding a
 * single value, next to an untyped mixed-content slot and two string-to-string maps. Element types
 * that other interfaces keep in lists, such as Dtc, Did, SubField and Dependency, appear here as
 * one instance each. Attribute names that several elements share, such as getName, getDescription
 * and getByteSize, appear once with one type. Apart from the first three, the pairs run in ASCII
 * order of their property names, which tells where a new name belongs.
 */
package com.melbevan.etis.runtime.mdx;

import java.math.BigInteger;
import java.util.Map;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * MDX model element MdxRoot, as read from an ECU's MDX description.
 */
public interface MdxRoot extends MdxObject {

    /**
     * Typed as Object, so callers must check or cast the value; nothing in this interface says
     * what kinds of value it holds.
     */
    Object getMixed();

    void setMixed(Object mixed);

    /**
     * Keyed and valued by String; together with getXSISchemaLocation, these are the only Map-typed
     * properties here.
     */
    Map<String, String> getXMLNSPrefixMap();

    void setXMLNSPrefixMap(Map<String, String> xMLNSPrefixMap);

    Map<String, String> getXSISchemaLocation();

    void setXSISchemaLocation(Map<String, String> xSISchemaLocation);

    /**
     * Returns AccessParameters, not the DidAccessParameters that Did.getAccessParameters returns,
     * so the two properties of the same name hold different types.
     */
    AccessParameters getAccessParameters();

    void setAccessParameters(AccessParameters accessParameters);

    /**
     * Typed as AddressSizeType rather than a number, unlike the long-valued size and address
     * properties further down.
     */
    AddressSizeType getAddressSize();

    void setAddressSize(AddressSizeType addressSize);

    /**
     * The same type as Mdx.getAdministration.
     */
    Administration getAdministration();

    void setAdministration(Administration administration);

    AgedCount getAgedCount();

    void setAgedCount(AgedCount agedCount);

    AgingCounter getAgingCounter();

    void setAgingCounter(AgingCounter agingCounter);

    ApplicationDiagnostics getApplicationDiagnostics();

    void setApplicationDiagnostics(ApplicationDiagnostics applicationDiagnostics);

    ApplicationLayer getApplicationLayer();

    void setApplicationLayer(ApplicationLayer applicationLayer);

    ApplicationLayerTimingParameters getApplicationLayerTimingParameters();

    void setApplicationLayerTimingParameters(ApplicationLayerTimingParameters applicationLayerTimingParameters);

    /**
     * Held as a short, while getBcdFillValue is a byte. A Java short spans -32768 to 32767 and a
     * byte spans -128 to 127, so only the ASCII fill value can hold 128 to 255 as a positive
     * number.
     */
    short getAsciiFillValue();

    void setAsciiFillValue(short asciiFillValue);

    AsciiParameters getAsciiParameters();

    void setAsciiParameters(AsciiParameters asciiParameters);

    byte getBcdFillValue();

    void setBcdFillValue(byte bcdFillValue);

    BcdParameters getBcdParameters();

    void setBcdParameters(BcdParameters bcdParameters);

    BootloaderDiagnostics getBootloaderDiagnostics();

    void setBootloaderDiagnostics(BootloaderDiagnostics bootloaderDiagnostics);

    Bs getBs();

    void setBs(Bs bs);

    /**
     * getByteOffset and getByteSize are longs, like Did.getByteSize and
     * DtcExtendedDataRecord.getByteSize, so values beyond the int range fit.
     */
    long getByteOffset();

    void setByteOffset(long byteOffset);

    long getByteSize();

    void setByteSize(long byteSize);

    /**
     * One of several double-valued properties, along with getFdcIncValue, getOffset,
     * getPeriodicRate and the min and max values, so fractional values can be kept.
     */
    double getCallRateOfScheduler();

    void setCallRateOfScheduler(double callRateOfScheduler);

    /**
     * GccData.getCdid holds a list of Cdid; here there is only a single one.
     */
    Cdid getCdid();

    void setCdid(Cdid cdid);

    CdpMsb getCdpMsb();

    void setCdpMsb(CdpMsb cdpMsb);

    Circuitry getCircuitry();

    void setCircuitry(Circuitry circuitry);

    /**
     * The command properties run from getCmd through getCmdType. getCommandIdentifiers, the type
     * that EcuData also holds, follows right after them.
     */
    Cmd getCmd();

    void setCmd(Cmd cmd);

    CmdParam getCmdParam();

    void setCmdParam(CmdParam cmdParam);

    CmdRequestParameters getCmdRequestParameters();

    void setCmdRequestParameters(CmdRequestParameters cmdRequestParameters);

    CmdResponseParameters getCmdResponseParameters();

    void setCmdResponseParameters(CmdResponseParameters cmdResponseParameters);

    CmdStartParameters getCmdStartParameters();

    void setCmdStartParameters(CmdStartParameters cmdStartParameters);

    CmdType getCmdType();

    void setCmdType(CmdType cmdType);

    CommandIdentifiers getCommandIdentifiers();

    void setCommandIdentifiers(CommandIdentifiers commandIdentifiers);

    /**
     * A free-text String, the same as Deviation.getComment.
     */
    String getComment();

    void setComment(String comment);

    ConfigurationData getConfigurationData();

    void setConfigurationData(ConfigurationData configurationData);

    Connector getConnector();

    void setConnector(Connector connector);

    ControlRange getControlRange();

    void setControlRange(ControlRange controlRange);

    /**
     * A single Controllable, whereas DidAccessParameters.getControllable holds a list of them.
     */
    Controllable getControllable();

    void setControllable(Controllable controllable);

    DataDefinition getDataDefinition();

    void setDataDefinition(DataDefinition dataDefinition);

    DataFormatIdentifier getDataFormatIdentifier();

    void setDataFormatIdentifier(DataFormatIdentifier dataFormatIdentifier);

    DataFormatIdentifiersSupported getDataFormatIdentifiersSupported();

    void setDataFormatIdentifiersSupported(DataFormatIdentifiersSupported dataFormatIdentifiersSupported);

    DataIdentifiers getDataIdentifiers();

    void setDataIdentifiers(DataIdentifiers dataIdentifiers);

    /**
     * A long; the interface states no unit for it.
     */
    long getDataRate();

    void setDataRate(long dataRate);

    DataType getDataType();

    void setDataType(DataType dataType);

    /**
     * getDate, getDateApproved and getDateWeek hold the three date elements. getDay, getMonth,
     * getWeek and getYear further on carry their parts with the same types: BigInteger, Month,
     * BigInteger and XMLGregorianCalendar.
     */
    Date getDate();

    void setDate(Date date);

    DateApproved getDateApproved();

    void setDateApproved(DateApproved dateApproved);

    DateWeek getDateWeek();

    void setDateWeek(DateWeek dateWeek);

    /**
     * A BigInteger, so a day value is not bounded by int or long, and as a reference it can be
     * null.
     */
    BigInteger getDay();

    void setDay(BigInteger day);

    /**
     * A String even though many other values here are numeric, so any parsing is left to the
     * caller.
     */
    String getDefaultValue();

    void setDefaultValue(String defaultValue);

    /**
     * A long, unlike getP2Max and the other P timing properties, which are wrapper elements.
     */
    long getDeltaP2();

    void setDeltaP2(long deltaP2);

    /**
     * DepRange and DepValue are the single forms of the DependencyValue.getDepRange and
     * getDepValue lists.
     */
    DepRange getDepRange();

    void setDepRange(DepRange depRange);

    DepValue getDepValue();

    void setDepValue(DepValue depValue);

    Dependencies getDependencies();

    void setDependencies(Dependencies dependencies);

    /**
     * One Dependency; Did, DtcFailureInfo and EcccParamNumber hold lists of these in getDepRef.
     */
    Dependency getDependency();

    void setDependency(Dependency dependency);

    /**
     * The same type as the entries of Dependency.getDependencyValue.
     */
    DependencyValue getDependencyValue();

    void setDependencyValue(DependencyValue dependencyValue);

    /**
     * One String slot for the description attribute that Deviation, Did, Dtc and many other
     * elements each declare.
     */
    String getDescription();

    void setDescription(String description);

    String getDevStatus();

    void setDevStatus(String devStatus);

    /**
     * Holds a Deviation, whose own getDate and getDateApproved match getDate and getDateApproved
     * here in type.
     */
    Deviation getDeviation();

    void setDeviation(Deviation deviation);

    String getDeviationNumber();

    void setDeviationNumber(String deviationNumber);

    DiagnosticTroubleCodes getDiagnosticTroubleCodes();

    void setDiagnosticTroubleCodes(DiagnosticTroubleCodes diagnosticTroubleCodes);

    /**
     * A single Did, typed as the MDX Did, which also extends
     * com.melbevan.fdrs.comms.rnd.model.gmrdb.api.Did.
     */
    Did getDid();

    void setDid(Did did);

    /**
     * DidType is an enum with six constants, so this property takes only those constants or null.
     */
    DidType getDidType();

    void setDidType(DidType didType);

    /**
     * DidsSupportedByFreezeFrame and DidsSupportedBySnapshot each wrap a list of Did references.
     */
    DidsSupportedByFreezeFrame getDidsSupportedByFreezeFrame();

    void setDidsSupportedByFreezeFrame(DidsSupportedByFreezeFrame didsSupportedByFreezeFrame);

    DidsSupportedBySnapshot getDidsSupportedBySnapshot();

    void setDidsSupportedBySnapshot(DidsSupportedBySnapshot didsSupportedBySnapshot);

    Document getDocument();

    void setDocument(Document document);

    String getDocumentNumber();

    void setDocumentNumber(String documentNumber);

    Downloadable getDownloadable();

    void setDownloadable(Downloadable downloadable);

    /**
     * A single Dtc; DiagnosticTroubleCodes.getDtc holds the list. This type also extends the gmrdb
     * Dtc interface.
     */
    Dtc getDtc();

    void setDtc(Dtc dtc);

    /**
     * A primitive boolean, as in DtcFailureInfo, so it cannot be null and gives no way to tell an
     * absent value from false.
     */
    boolean isDtcContinuousMonitoringSupported();

    void setDtcContinuousMonitoringSupported(boolean dtcContinuousMonitoringSupported);

    DtcContinuousParameters getDtcContinuousParameters();

    void setDtcContinuousParameters(DtcContinuousParameters dtcContinuousParameters);

    DtcExtendedDataRecord getDtcExtendedDataRecord();

    void setDtcExtendedDataRecord(DtcExtendedDataRecord dtcExtendedDataRecord);

    DtcExtendedDataRecordsSupported getDtcExtendedDataRecordsSupported();

    void setDtcExtendedDataRecordsSupported(DtcExtendedDataRecordsSupported dtcExtendedDataRecordsSupported);

    DtcFailureInfo getDtcFailureInfo();

    void setDtcFailureInfo(DtcFailureInfo dtcFailureInfo);

    DtcFailureType getDtcFailureType();

    void setDtcFailureType(DtcFailureType dtcFailureType);

    DtcFailureTypesSupported getDtcFailureTypesSupported();

    void setDtcFailureTypesSupported(DtcFailureTypesSupported dtcFailureTypesSupported);

    /**
     * A byte, while most of the other Dtc...Supported properties are element types and
     * getDtcNumberFreezeFramesSupported is a long.
     */
    byte getDtcFormatIdentifierSupported();

    void setDtcFormatIdentifierSupported(byte dtcFormatIdentifierSupported);

    DtcFtb getDtcFtb();

    void setDtcFtb(DtcFtb dtcFtb);

    String getDtcMonitoringCycle();

    void setDtcMonitoringCycle(String dtcMonitoringCycle);

    /**
     * A long count, matching DiagnosticTroubleCodes.getDtcNumberFreezeFramesSupported.
     */
    long getDtcNumberFreezeFramesSupported();

    void setDtcNumberFreezeFramesSupported(long dtcNumberFreezeFramesSupported);

    DtcOperationCycle getDtcOperationCycle();

    void setDtcOperationCycle(DtcOperationCycle dtcOperationCycle);

    DtcOperationCyclesSupported getDtcOperationCyclesSupported();

    void setDtcOperationCyclesSupported(DtcOperationCyclesSupported dtcOperationCyclesSupported);

    DtcRoutineFailCriteria getDtcRoutineFailCriteria();

    void setDtcRoutineFailCriteria(DtcRoutineFailCriteria dtcRoutineFailCriteria);

    DtcRoutineMonitoringSupported getDtcRoutineMonitoringSupported();

    void setDtcRoutineMonitoringSupported(DtcRoutineMonitoringSupported dtcRoutineMonitoringSupported);

    DtcSnapshotRecord getDtcSnapshotRecord();

    void setDtcSnapshotRecord(DtcSnapshotRecord dtcSnapshotRecord);

    DtcSnapshotSupported getDtcSnapshotSupported();

    void setDtcSnapshotSupported(DtcSnapshotSupported dtcSnapshotSupported);

    /**
     * DtcStatusBit, DtcStatusBitsSupported and DtcStatusField follow. The bit's number is a byte,
     * and the field's mask and value are shorts.
     */
    DtcStatusBit getDtcStatusBit();

    void setDtcStatusBit(DtcStatusBit dtcStatusBit);

    DtcStatusBitsSupported getDtcStatusBitsSupported();

    void setDtcStatusBitsSupported(DtcStatusBitsSupported dtcStatusBitsSupported);

    DtcStatusField getDtcStatusField();

    void setDtcStatusField(DtcStatusField dtcStatusField);

    /**
     * DtcWarningIndicator and DtcOperationCycle declare no accessors of their own beyond
     * getMdxResolver, which they inherit from MdxObject.
     */
    DtcWarningIndicator getDtcWarningIndicator();

    void setDtcWarningIndicator(DtcWarningIndicator dtcWarningIndicator);

    DtcWarningIndicatorsSupported getDtcWarningIndicatorsSupported();

    void setDtcWarningIndicatorsSupported(DtcWarningIndicatorsSupported dtcWarningIndicatorsSupported);

    /**
     * EcccData wraps a list of EcccParamNumber, each of which has a long value, dependency
     * references and an id.
     */
    EcccData getEcccData();

    void setEcccData(EcccData ecccData);

    EcccParamNumber getEcccParamNumber();

    void setEcccParamNumber(EcccParamNumber ecccParamNumber);

    String getEcuConnectorPin();

    void setEcuConnectorPin(String ecuConnectorPin);

    /**
     * The same type as Mdx.getEcuData.
     */
    EcuData getEcuData();

    void setEcuData(EcuData ecuData);

    String getEcuFaultAction();

    void setEcuFaultAction(String ecuFaultAction);

    EcuName getEcuName();

    void setEcuName(EcuName ecuName);

    boolean isEcuSoftwareAffected();

    void setEcuSoftwareAffected(boolean ecuSoftwareAffected);

    /**
     * A String, matching FixedBytes.getEncryptedBytes; nothing in this interface decodes it.
     */
    String getEncryptedBytes();

    void setEncryptedBytes(String encryptedBytes);

    EnumMember getEnumMember();

    void setEnumMember(EnumMember enumMember);

    /**
     * A long, as in EnumMember.getEnumValue. EnumMember and EnumeratedParameters also extend the
     * common model's interfaces of the same names.
     */
    long getEnumValue();

    void setEnumValue(long enumValue);

    EnumeratedParameters getEnumeratedParameters();

    void setEnumeratedParameters(EnumeratedParameters enumeratedParameters);

    ExtendedDataParameters getExtendedDataParameters();

    void setExtendedDataParameters(ExtendedDataParameters extendedDataParameters);

    /**
     * The three false-access properties mirror FalseAccessData: attempts and delay are longs, with
     * the FalseAccessData element itself sorted between them.
     */
    long getFalseAccessAttempts();

    void setFalseAccessAttempts(long falseAccessAttempts);

    FalseAccessData getFalseAccessData();

    void setFalseAccessData(FalseAccessData falseAccessData);

    long getFalseAccessDelay();

    void setFalseAccessDelay(long falseAccessDelay);

    FaultRepairInformation getFaultRepairInformation();

    void setFaultRepairInformation(FaultRepairInformation faultRepairInformation);

    String getFaultSymptom();

    void setFaultSymptom(String faultSymptom);

    /**
     * getFdcDecValue and getFdcIncValue are doubles and getFdcPassFailCriteria is a String, the
     * same types that DtcContinuousParameters uses.
     */
    double getFdcDecValue();

    void setFdcDecValue(double fdcDecValue);

    double getFdcIncValue();

    void setFdcIncValue(double fdcIncValue);

    String getFdcPassFailCriteria();

    void setFdcPassFailCriteria(String fdcPassFailCriteria);

    /**
     * A String, so a numeric field value stays unparsed at this level.
     */
    String getFieldValue();

    void setFieldValue(String fieldValue);

    /**
     * A single short here, while FixedBytes.getFixedByte is a List<Short>; a short holds 0 to 255
     * without going negative.
     */
    short getFixedByte();

    void setFixedByte(short fixedByte);

    FixedBytes getFixedBytes();

    void setFixedBytes(FixedBytes fixedBytes);

    FreezeFrameRecordData getFreezeFrameRecordData();

    void setFreezeFrameRecordData(FreezeFrameRecordData freezeFrameRecordData);

    /**
     * getFunctionalAddress, getPhysicalAddress, getResponseAddress, getSecondaryFunctionalAddress,
     * getStartAddress and getUudtAddress are all longs, so addresses above the int range fit.
     */
    long getFunctionalAddress();

    void setFunctionalAddress(long functionalAddress);

    FunctionalAddressingSupported getFunctionalAddressingSupported();

    void setFunctionalAddressingSupported(FunctionalAddressingSupported functionalAddressingSupported);

    /**
     * FunctionalResponder pairs a physical address and a response address, the same two long
     * properties that also appear at this level.
     */
    FunctionalResponder getFunctionalResponder();

    void setFunctionalResponder(FunctionalResponder functionalResponder);

    /**
     * A primitive boolean, like isDtcContinuousMonitoringSupported, isEcuSoftwareAffected,
     * isRequiredForEol, isRequiredForService and isRestartWhileRunning; none of them can be null.
     */
    boolean isGateway();

    void setGateway(boolean gateway);

    GccData getGccData();

    void setGccData(GccData gccData);

    /**
     * An int, unlike the long used by most counts here.
     */
    int getGroupOfDtcSupported();

    void setGroupOfDtcSupported(int groupOfDtcSupported);

    /**
     * IoControlParameter has a byte number, so as a Java value its range is -128 to 127.
     */
    IoControlParameter getIoControlParameter();

    void setIoControlParameter(IoControlParameter ioControlParameter);

    /**
     * JlrvcParmNumber holds a long number and a list of SubParmMsb; the single form of SubParmMsb
     * appears as getSubParmMsb further on.
     */
    JlrvcParmNumber getJlrvcParmNumber();

    void setJlrvcParmNumber(JlrvcParmNumber jlrvcParmNumber);

    /**
     * Takes LEFT, RIGHT or null.
     */
    Justification getJustification();

    void setJustification(Justification justification);

    /**
     * getLeastSigBit and getMostSigBit are separate longs, and the interface sets no order between
     * them.
     */
    long getLeastSigBit();

    void setLeastSigBit(long leastSigBit);

    LegislatedDiagnostics getLegislatedDiagnostics();

    void setLegislatedDiagnostics(LegislatedDiagnostics legislatedDiagnostics);

    /**
     * The Max properties differ in type. Counts and sizes are longs; read, write, control and
     * dependency limits are doubles; and getMaxMsgSize is a MaxMsgSize element whose value is a
     * BigInteger.
     */
    long getMaxActivePeriodicIds();

    void setMaxActivePeriodicIds(long maxActivePeriodicIds);

    double getMaxControlValue();

    void setMaxControlValue(double maxControlValue);

    double getMaxDepValue();

    void setMaxDepValue(double maxDepValue);

    long getMaxElementsInRequest();

    void setMaxElementsInRequest(long maxElementsInRequest);

    long getMaxMemorySizeParameter();

    void setMaxMemorySizeParameter(long maxMemorySizeParameter);

    MaxMsgSize getMaxMsgSize();

    void setMaxMsgSize(MaxMsgSize maxMsgSize);

    long getMaxPeriodicIdSize();

    void setMaxPeriodicIdSize(long maxPeriodicIdSize);

    double getMaxReadValue();

    void setMaxReadValue(double maxReadValue);

    long getMaxReferencedElements();

    void setMaxReferencedElements(long maxReferencedElements);

    long getMaxRoutineRunTime();

    void setMaxRoutineRunTime(long maxRoutineRunTime);

    double getMaxWriteValue();

    void setMaxWriteValue(double maxWriteValue);

    /**
     * Holds an Mdx, the element that carries administration, protocol, ECU data and dependencies.
     */
    Mdx getMdx();

    void setMdx(Mdx mdx);

    long getMemoryAddressParameterLength();

    void setMemoryAddressParameterLength(long memoryAddressParameterLength);

    /**
     * Named memory architecture but typed as ConstraintEndian.
     */
    ConstraintEndian getMemoryArchitecture();

    void setMemoryArchitecture(ConstraintEndian memoryArchitecture);

    /**
     * MemoryArea is the single form; MemoryAreas is the type that EcuData holds.
     */
    MemoryArea getMemoryArea();

    void setMemoryArea(MemoryArea memoryArea);

    MemoryAreas getMemoryAreas();

    void setMemoryAreas(MemoryAreas memoryAreas);

    MemoryParam getMemoryParam();

    void setMemoryParam(MemoryParam memoryParam);

    MemorySelectionSupported getMemorySelectionSupported();

    void setMemorySelectionSupported(MemorySelectionSupported memorySelectionSupported);

    MemorySizeParameter getMemorySizeParameter();

    void setMemorySizeParameter(MemorySizeParameter memorySizeParameter);

    /**
     * getMemorySizeParameterLength and getMemoryAddressParameterLength are longs, kept separate
     * from the MemorySizeParameter element and from the min and max memory size longs.
     */
    long getMemorySizeParameterLength();

    void setMemorySizeParameterLength(long memorySizeParameterLength);

    String getMilestone();

    void setMilestone(String milestone);

    /**
     * The Min properties mirror the Max ones in type: doubles for control, dependency, read and
     * write values, and a long for memory size.
     */
    double getMinControlValue();

    void setMinControlValue(double minControlValue);

    double getMinDepValue();

    void setMinDepValue(double minDepValue);

    long getMinMemorySizeParameter();

    void setMinMemorySizeParameter(long minMemorySizeParameter);

    double getMinReadValue();

    void setMinReadValue(double minReadValue);

    double getMinWriteValue();

    void setMinWriteValue(double minWriteValue);

    Monitors getMonitors();

    void setMonitors(Monitors monitors);

    /**
     * Month is its own type, as in Date and DateApproved.
     */
    Month getMonth();

    void setMonth(Month month);

    long getMostSigBit();

    void setMostSigBit(long mostSigBit);

    /**
     * getNBsTimeout and getNCrTimeout sort before getName because uppercase letters precede
     * lowercase ones in ASCII.
     */
    NBsTimeout getNBsTimeout();

    void setNBsTimeout(NBsTimeout nBsTimeout);

    NCrTimeout getNCrTimeout();

    void setNCrTimeout(NCrTimeout nCrTimeout);

    /**
     * One String name slot shared by elements such as Did, Document and DtcExtendedDataRecord.
     * DtcStatusBit's name is a StatusBitName instead, which this slot cannot hold.
     */
    String getName();

    void setName(String name);

    /**
     * NegativeResponseCode, NegativeResponseCodes and NegativeResponseCodesSupported are three
     * distinct types, and Nrc, just after them, is a fourth.
     */
    NegativeResponseCode getNegativeResponseCode();

    void setNegativeResponseCode(NegativeResponseCode negativeResponseCode);

    NegativeResponseCodes getNegativeResponseCodes();

    void setNegativeResponseCodes(NegativeResponseCodes negativeResponseCodes);

    NegativeResponseCodesSupported getNegativeResponseCodesSupported();

    void setNegativeResponseCodesSupported(NegativeResponseCodesSupported negativeResponseCodesSupported);

    NetworkLayer getNetworkLayer();

    void setNetworkLayer(NetworkLayer networkLayer);

    Note getNote();

    void setNote(Note note);

    Nrc getNrc();

    void setNrc(Nrc nrc);

    /**
     * A long count, placed before getNumericParameters because uppercase U sorts before lowercase
     * e.
     */
    long getNumUudtPerScheduleCall();

    void setNumUudtPerScheduleCall(long numUudtPerScheduleCall);

    NumericParameters getNumericParameters();

    void setNumericParameters(NumericParameters numericParameters);

    NumericRanges getNumericRanges();

    void setNumericRanges(NumericRanges numericRanges);

    OemTestStatus getOemTestStatus();

    void setOemTestStatus(OemTestStatus oemTestStatus);

    /**
     * A double offset, unlike getByteOffset, which is a long.
     */
    double getOffset();

    void setOffset(double offset);

    OnBoardDiagnosticData getOnBoardDiagnosticData();

    void setOnBoardDiagnosticData(OnBoardDiagnosticData onBoardDiagnosticData);

    OperationCycle getOperationCycle();

    void setOperationCycle(OperationCycle operationCycle);

    String getOriginator();

    void setOriginator(String originator);

    /**
     * The timing values from P2Max through P4Min are each their own element type, not numbers.
     */
    P2Max getP2Max();

    void setP2Max(P2Max p2Max);

    P2StarMax getP2StarMax();

    void setP2StarMax(P2StarMax p2StarMax);

    P3Min getP3Min();

    void setP3Min(P3Min p3Min);

    P4Max getP4Max();

    void setP4Max(P4Max p4Max);

    P4Min getP4Min();

    void setP4Min(P4Min p4Min);

    Periodic getPeriodic();

    void setPeriodic(Periodic periodic);

    /**
     * A double, alongside the Periodic element held just before it.
     */
    double getPeriodicRate();

    void setPeriodicRate(double periodicRate);

    long getPhysicalAddress();

    void setPhysicalAddress(long physicalAddress);

    PhysicalAddressingSupported getPhysicalAddressingSupported();

    void setPhysicalAddressingSupported(PhysicalAddressingSupported physicalAddressingSupported);

    PhysicalAndLinkLayer getPhysicalAndLinkLayer();

    void setPhysicalAndLinkLayer(PhysicalAndLinkLayer physicalAndLinkLayer);

    Pin getPin();

    void setPin(Pin pin);

    PossibleCause getPossibleCause();

    void setPossibleCause(PossibleCause possibleCause);

    ProcedureStep getProcedureStep();

    void setProcedureStep(ProcedureStep procedureStep);

    Protocol getProtocol();

    void setProtocol(Protocol protocol);

    String getPublisher();

    void setPublisher(String publisher);

    /**
     * getRangeHigh and getRangeLow are separate doubles, and the interface enforces no ordering
     * between them.
     */
    double getRangeHigh();

    void setRangeHigh(double rangeHigh);

    double getRangeLow();

    void setRangeLow(double rangeLow);

    ReadRange getReadRange();

    void setReadRange(ReadRange readRange);

    /**
     * Typed as ReadableType, as in DidAccessParameters, while getWriteable uses Writeable.
     */
    ReadableType getReadable();

    void setReadable(ReadableType readable);

    String getRepair();

    void setRepair(String repair);

    /**
     * RequestSeedSf and SendKeySf are separate element types.
     */
    RequestSeedSf getRequestSeedSf();

    void setRequestSeedSf(RequestSeedSf requestSeedSf);

    boolean isRequiredForEol();

    void setRequiredForEol(boolean requiredForEol);

    boolean isRequiredForService();

    void setRequiredForService(boolean requiredForService);

    Resolution getResolution();

    void setResolution(Resolution resolution);

    long getResponseAddress();

    void setResponseAddress(long responseAddress);

    boolean isRestartWhileRunning();

    void setRestartWhileRunning(boolean restartWhileRunning);

    ResultsInvalidationConditions getResultsInvalidationConditions();

    void setResultsInvalidationConditions(ResultsInvalidationConditions resultsInvalidationConditions);

    /**
     * Routine and its parameter groups run from getRoutine to getRoutineStopParameters;
     * RoutineIdentifiers is the type that EcuData holds.
     */
    Routine getRoutine();

    void setRoutine(Routine routine);

    RoutineIdentifiers getRoutineIdentifiers();

    void setRoutineIdentifiers(RoutineIdentifiers routineIdentifiers);

    RoutineParam getRoutineParam();

    void setRoutineParam(RoutineParam routineParam);

    RoutineRequestParameters getRoutineRequestParameters();

    void setRoutineRequestParameters(RoutineRequestParameters routineRequestParameters);

    RoutineRequestResultsParameters getRoutineRequestResultsParameters();

    void setRoutineRequestResultsParameters(RoutineRequestResultsParameters routineRequestResultsParameters);

    RoutineResponseParameters getRoutineResponseParameters();

    void setRoutineResponseParameters(RoutineResponseParameters routineResponseParameters);

    RoutineStartParameters getRoutineStartParameters();

    void setRoutineStartParameters(RoutineStartParameters routineStartParameters);

    RoutineStopParameters getRoutineStopParameters();

    void setRoutineStopParameters(RoutineStopParameters routineStopParameters);

    /**
     * S3ServerTimeout is an element type; digits sort before letters, which places it first among
     * the S properties.
     */
    S3ServerTimeout getS3ServerTimeout();

    void setS3ServerTimeout(S3ServerTimeout s3ServerTimeout);

    long getSamplesSnapshotDataPerRecord();

    void setSamplesSnapshotDataPerRecord(long samplesSnapshotDataPerRecord);

    Scalable getScalable();

    void setScalable(Scalable scalable);

    long getSecondaryFunctionalAddress();

    void setSecondaryFunctionalAddress(long secondaryFunctionalAddress);

    SecurityData getSecurityData();

    void setSecurityData(SecurityData securityData);

    /**
     * SecurityLevel is also referenced singly by FalseAccessData and FixedBytes, and as a list by
     * Downloadable.
     */
    SecurityLevel getSecurityLevel();

    void setSecurityLevel(SecurityLevel securityLevel);

    SecurityLevelsSupported getSecurityLevelsSupported();

    void setSecurityLevelsSupported(SecurityLevelsSupported securityLevelsSupported);

    SendKeySf getSendKeySf();

    void setSendKeySf(SendKeySf sendKeySf);

    long getSequenceMax();

    void setSequenceMax(long sequenceMax);

    long getSequenceMin();

    void setSequenceMin(long sequenceMin);

    SequenceOf getSequenceOf();

    void setSequenceOf(SequenceOf sequenceOf);

    /**
     * Service is referenced as a list by Downloadable.getServiceRefs. The service-specific
     * parameter types that follow are named by service number and sort in ASCII order, giving 14,
     * 19, 22, 23, 2a, 2c, 2f, 34, 35, 3b and 3d.
     */
    Service getService();

    void setService(Service service);

    Service14SpecificParameters getService14SpecificParameters();

    void setService14SpecificParameters(Service14SpecificParameters service14SpecificParameters);

    Service19SpecificParameters getService19SpecificParameters();

    void setService19SpecificParameters(Service19SpecificParameters service19SpecificParameters);

    Service22SpecificParameters getService22SpecificParameters();

    void setService22SpecificParameters(Service22SpecificParameters service22SpecificParameters);

    Service23SpecificParameters getService23SpecificParameters();

    void setService23SpecificParameters(Service23SpecificParameters service23SpecificParameters);

    Service2aSpecificParameters getService2aSpecificParameters();

    void setService2aSpecificParameters(Service2aSpecificParameters service2aSpecificParameters);

    Service2cSpecificParameters getService2cSpecificParameters();

    void setService2cSpecificParameters(Service2cSpecificParameters service2cSpecificParameters);

    Service2fSpecificParameters getService2fSpecificParameters();

    void setService2fSpecificParameters(Service2fSpecificParameters service2fSpecificParameters);

    Service34SpecificParameters getService34SpecificParameters();

    void setService34SpecificParameters(Service34SpecificParameters service34SpecificParameters);

    Service35SpecificParameters getService35SpecificParameters();

    void setService35SpecificParameters(Service35SpecificParameters service35SpecificParameters);

    Service3bSpecificParameters getService3bSpecificParameters();

    void setService3bSpecificParameters(Service3bSpecificParameters service3bSpecificParameters);

    Service3dSpecificParameters getService3dSpecificParameters();

    void setService3dSpecificParameters(Service3dSpecificParameters service3dSpecificParameters);

    ServicesSupported getServicesSupported();

    void setServicesSupported(ServicesSupported servicesSupported);

    /**
     * Session is referenced as a list by Downloadable, FunctionalAddressingSupported and
     * MaxMsgSize.
     */
    Session getSession();

    void setSession(Session session);

    SessionsSupported getSessionsSupported();

    void setSessionsSupported(SessionsSupported sessionsSupported);

    /**
     * A String, as in Did, Document and DtcExtendedDataRecord.
     */
    String getShortname();

    void setShortname(String shortname);

    SnapshotParameters getSnapshotParameters();

    void setSnapshotParameters(SnapshotParameters snapshotParameters);

    SnapshotRecordData getSnapshotRecordData();

    void setSnapshotRecordData(SnapshotRecordData snapshotRecordData);

    String getSpecialConsiderations();

    void setSpecialConsiderations(String specialConsiderations);

    SprSupported getSprSupported();

    void setSprSupported(SprSupported sprSupported);

    String getSsdsNoticeNumber();

    void setSsdsNoticeNumber(String ssdsNoticeNumber);

    String getSsdsPartNumber();

    void setSsdsPartNumber(String ssdsPartNumber);

    StMin getStMin();

    void setStMin(StMin stMin);

    long getStartAddress();

    void setStartAddress(long startAddress);

    /**
     * A single SubField; Did and DtcExtendedDataRecord hold lists of them.
     */
    SubField getSubField();

    void setSubField(SubField subField);

    long getSubNode();

    void setSubNode(long subNode);

    SubParmMsb getSubParmMsb();

    void setSubParmMsb(SubParmMsb subParmMsb);

    SubfunctionParameter getSubfunctionParameter();

    void setSubfunctionParameter(SubfunctionParameter subfunctionParameter);

    SubfunctionsSupported getSubfunctionsSupported();

    void setSubfunctionsSupported(SubfunctionsSupported subfunctionsSupported);

    /**
     * SupplierTestStatus, OemTestStatus and TestStatus are three distinct status types.
     */
    SupplierTestStatus getSupplierTestStatus();

    void setSupplierTestStatus(SupplierTestStatus supplierTestStatus);

    /**
     * getTest, getTestSpecification and getTestSwVersion are plain strings, and getTestPeriod is a
     * String here as it is in DtcContinuousParameters.
     */
    String getTest();

    void setTest(String test);

    String getTestPeriod();

    void setTestPeriod(String testPeriod);

    TestRunCriteria getTestRunCriteria();

    void setTestRunCriteria(TestRunCriteria testRunCriteria);

    String getTestSpecification();

    void setTestSpecification(String testSpecification);

    TestStatus getTestStatus();

    void setTestStatus(TestStatus testStatus);

    String getTestSwVersion();

    void setTestSwVersion(String testSwVersion);

    /**
     * Tests is a separate element type from the String returned by getTest.
     */
    Tests getTests();

    void setTests(Tests tests);

    TransmissionModeSupported getTransmissionModeSupported();

    void setTransmissionModeSupported(TransmissionModeSupported transmissionModeSupported);

    /**
     * A String, whereas getDataRate is a long.
     */
    String getTransmissionRate();

    void setTransmissionRate(String transmissionRate);

    String getUnavailableFunctionality();

    void setUnavailableFunctionality(String unavailableFunctionality);

    UncontrollableEnumValues getUncontrollableEnumValues();

    void setUncontrollableEnumValues(UncontrollableEnumValues uncontrollableEnumValues);

    /**
     * UnitAndScalingDefinition, Units and UnitsAndScaling are three separate types.
     */
    UnitAndScalingDefinition getUnitAndScalingDefinition();

    void setUnitAndScalingDefinition(UnitAndScalingDefinition unitAndScalingDefinition);

    Units getUnits();

    void setUnits(Units units);

    UnitsAndScaling getUnitsAndScaling();

    void setUnitsAndScaling(UnitsAndScaling unitsAndScaling);

    Uploadable getUploadable();

    void setUploadable(Uploadable uploadable);

    long getUudtAddress();

    void setUudtAddress(long uudtAddress);

    UudtResponseAddresses getUudtResponseAddresses();

    void setUudtResponseAddresses(UudtResponseAddresses uudtResponseAddresses);

    /**
     * A String, as in Document.getVersion.
     */
    String getVersion();

    void setVersion(String version);

    WarningIndicator getWarningIndicator();

    void setWarningIndicator(WarningIndicator warningIndicator);

    WarningIndicatorsRequested getWarningIndicatorsRequested();

    void setWarningIndicatorsRequested(WarningIndicatorsRequested warningIndicatorsRequested);

    /**
     * A BigInteger like getDay; DateWeek pairs it with getYear.
     */
    BigInteger getWeek();

    void setWeek(BigInteger week);

    /**
     * WriteRange and Writeable are separate types, as are ReadRange and ReadableType.
     */
    WriteRange getWriteRange();

    void setWriteRange(WriteRange writeRange);

    Writeable getWriteable();

    void setWriteable(Writeable writeable);

    /**
     * An XMLGregorianCalendar rather than an int, as in Date, DateApproved and DateWeek, so the
     * year is held as a calendar object and can be null.
     */
    XMLGregorianCalendar getYear();

    void setYear(XMLGregorianCalendar year);
}

/*
 * Builds the beans and named XML wrappers for the tools feedback. The plain create...Type methods
 * return a fresh bean. The methods that take a value return a JAXBElement pairing that value with
 * an element name in the empty namespace, its declared class and a null scope, which JAXB treats
 * as a global element. The factory keeps no per-call state, so one instance can be shared and
 * every call is independent.
 */
package com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * Creates the XML elements of the tools feedback content.
 */
public class ObjectFactory {

    /**
     * These six names are built once as constants, while the later methods build a new QName on
     * each call; QName compares by namespace and local part, so both ways give equal element
     * names.
     */
    private static final QName TOOL_ACTION_QNAME = new QName("", "ToolAction");
    private static final QName MISFIRE_QNAME = new QName("", "Misfire");
    private static final QName POWER_BALANCE_QNAME = new QName("", "PowerBalance");
    private static final QName SELF_TEST_QNAME = new QName("", "SelfTest");
    private static final QName SNAPSHOT_QNAME = new QName("", "Snapshot");
    private static final QName FREEZE_FRAME_QNAME = new QName("", "FreezeFrame");

    /**
     * The value is passed straight through, not copied, so later changes to it show in the
     * element; for a null value JAXBElement reports isNil as true.
     */
    public JAXBElement<ToolActionType> createToolAction(ToolActionType value) {
        return new JAXBElement<ToolActionType>(TOOL_ACTION_QNAME, ToolActionType.class, null, value);
    }

    public JAXBElement<MisfireResultType> createMisfire(MisfireResultType value) {
        return new JAXBElement<MisfireResultType>(MISFIRE_QNAME, MisfireResultType.class, null, value);
    }

    public JAXBElement<PowerBalanceResultType> createPowerBalance(PowerBalanceResultType value) {
        return new JAXBElement<PowerBalanceResultType>(POWER_BALANCE_QNAME, PowerBalanceResultType.class, null, value);
    }

    public JAXBElement<SelfTestResultType> createSelfTest(SelfTestResultType value) {
        return new JAXBElement<SelfTestResultType>(SELF_TEST_QNAME, SelfTestResultType.class, null, value);
    }

    /**
     * createSnapshot and createFreezeFrame take the same FreezeFrameParameterType and differ only
     * in element name, so the method chosen alone decides whether the data is written as Snapshot
     * or FreezeFrame.
     */
    public JAXBElement<FreezeFrameParameterType> createSnapshot(FreezeFrameParameterType value) {
        return new JAXBElement<FreezeFrameParameterType>(SNAPSHOT_QNAME, FreezeFrameParameterType.class, null, value);
    }

    public JAXBElement<FreezeFrameParameterType> createFreezeFrame(FreezeFrameParameterType value) {
        return new JAXBElement<FreezeFrameParameterType>(FREEZE_FRAME_QNAME, FreezeFrameParameterType.class, null,
                value);
    }

    /**
     * Returns a new Dtc on each call; SelfTestResultType collects these in its dtc list.
     */
    public Dtc createDtc() {
        return new Dtc();
    }

    public FreezeFrameParameterType createFreezeFrameParameterType() {
        return new FreezeFrameParameterType();
    }

    public GenericValueType createGenericValueType() {
        return new GenericValueType();
    }

    /**
     * In the five battery-analysis wrappers the element name is the class name without its Type
     * suffix; for example, HEVBECMAnalysisType becomes HEVBECMAnalysis.
     */
    public JAXBElement<HEVBECMAnalysisType> createHEVBECMAnalysis(HEVBECMAnalysisType value) {
        return new JAXBElement<HEVBECMAnalysisType>(new QName("", "HEVBECMAnalysis"), HEVBECMAnalysisType.class, null, value);
    }

    public JAXBElement<HEVBECMVehNegResponseAnalysisType> createHEVBECMVehNegResponseAnalysis(HEVBECMVehNegResponseAnalysisType value) {
        return new JAXBElement<HEVBECMVehNegResponseAnalysisType>(new QName("", "HEVBECMVehNegResponseAnalysis"), HEVBECMVehNegResponseAnalysisType.class, null, value);
    }

    public JAXBElement<HEVBECMServiceCompletionType> createHEVBECMServiceCompletion(HEVBECMServiceCompletionType value) {
        return new JAXBElement<HEVBECMServiceCompletionType>(new QName("", "HEVBECMServiceCompletion"), HEVBECMServiceCompletionType.class, null, value);
    }

    public JAXBElement<CATLBECMAnalysisType> createCATLBECMAnalysis(CATLBECMAnalysisType value) {
        return new JAXBElement<CATLBECMAnalysisType>(new QName("", "CATLBECMAnalysis"), CATLBECMAnalysisType.class, null, value);
    }

    public JAXBElement<JVBECMAnalysisType> createJVBECMAnalysis(JVBECMAnalysisType value) {
        return new JAXBElement<JVBECMAnalysisType>(new QName("", "JVBECMAnalysis"), JVBECMAnalysisType.class, null, value);
    }

    public JAXBElement<HPFSTBResultsType> createHPFSTBResults(HPFSTBResultsType value) {
        return new JAXBElement<HPFSTBResultsType>(new QName("", "HPFSTBResults"), HPFSTBResultsType.class, null, value);
    }

    public JAXBElement<FPLDResultsType> createFPLDResults(FPLDResultsType value) {
        return new JAXBElement<FPLDResultsType>(new QName("", "FPLDResults"), FPLDResultsType.class, null, value);
    }

    public JAXBElement<RIFResultsType> createRIFResults(RIFResultsType value) {
        return new JAXBElement<RIFResultsType>(new QName("", "RIFResults"), RIFResultsType.class, null, value);
    }

    public FPLDResultsType createFPLDResultsType() {
        return new FPLDResultsType();
    }

    public RIFResultsType createRIFResultsType() {
        return new RIFResultsType();
    }

    public FuelPressureType createFuelPressureType() {
        return new FuelPressureType();
    }

    /**
     * These two are used nested: RIFResultsType holds one InjectorFlowResultsType, whose
     * injectorFlow list holds SingleInjectorResultType entries.
     */
    public InjectorFlowResultsType createInjectorFlowResultsType() {
        return new InjectorFlowResultsType();
    }

    public SingleInjectorResultType createSingleInjectorResultType() {
        return new SingleInjectorResultType();
    }

    /**
     * Mode6ParameterType in turn holds one Mode6CANDataType.
     */
    public JAXBElement<Mode6ParameterType> createMode6(Mode6ParameterType value) {
        return new JAXBElement<Mode6ParameterType>(new QName("", "Mode6"), Mode6ParameterType.class, null, value);
    }

    public JAXBElement<Mode9DataType> createMode9Data(Mode9DataType value) {
        return new JAXBElement<Mode9DataType>(new QName("", "Mode9Data"), Mode9DataType.class, null, value);
    }

    /**
     * The element is RelativeCompression although the class is RelativeCompressionResultType; the
     * ResultType suffix is dropped, as for Misfire, PowerBalance and SelfTest.
     */
    public JAXBElement<RelativeCompressionResultType> createRelativeCompression(RelativeCompressionResultType value) {
        return new JAXBElement<RelativeCompressionResultType>(new QName("", "RelativeCompression"),
                RelativeCompressionResultType.class, null, value);
    }

    public EVAPToolboxDataType createEVAPToolboxDataType() {
        return new EVAPToolboxDataType();
    }

    public CpvCheckResultType createCpvCheckResultType() {
        return new CpvCheckResultType();
    }

    /**
     * Creating a bean with createEVAPToolboxDataType does not register it anywhere; it reaches an
     * element only when passed here.
     */
    public JAXBElement<EVAPToolboxDataType> createEVAPToolboxData(EVAPToolboxDataType value) {
        return new JAXBElement<EVAPToolboxDataType>(new QName("", "EVAPToolboxData"), EVAPToolboxDataType.class, null,
                value);
    }

    public ModifiedPidDataType createModifiedPidDataType() {
        return new ModifiedPidDataType();
    }

    public JAXBElement<ProgrammableParamType> createProgrammableParam(ProgrammableParamType value) {
        return new JAXBElement<ProgrammableParamType>(new QName("", "ProgrammableParam"), ProgrammableParamType.class,
                null, value);
    }

    public DataLoggerResultType createDataLoggerResultType() {
        return new DataLoggerResultType();
    }

    /**
     * DataLogger, CFRSetup and CFRUpload each pair a plain creator with a wrapper of the same
     * type. A caller creates the bean and wraps it; since the wrapper keeps a reference, the bean
     * can be filled before or after wrapping.
     */
    public JAXBElement<DataLoggerResultType> createDataLogger(DataLoggerResultType value) {
        return new JAXBElement<DataLoggerResultType>(new QName("", "DataLogger"), DataLoggerResultType.class, null, value);
    }

    public CFRSetupResultType createCFRSetupResultType() {
        return new CFRSetupResultType();
    }

    public JAXBElement<CFRSetupResultType> createCFRSetup(CFRSetupResultType value) {
        return new JAXBElement<CFRSetupResultType>(new QName("", "CFRSetup"), CFRSetupResultType.class, null, value);
    }

    public CFRUploadResultType createCFRUploadResultType() {
        return new CFRUploadResultType();
    }

    public JAXBElement<CFRUploadResultType> createCFRUpload(CFRUploadResultType value) {
        return new JAXBElement<CFRUploadResultType>(new QName("", "CFRUpload"), CFRUploadResultType.class, null, value);
    }

    /**
     * TurboVaneCharger and TransmissionClutchCircuitLeakTest have wrappers but no plain creator in
     * this factory.
     */
    public JAXBElement<TurboVaneChargerResultType> createTurboVaneCharger(TurboVaneChargerResultType value) {
        return new JAXBElement<TurboVaneChargerResultType>(new QName("", "TurboVaneCharger"), TurboVaneChargerResultType.class, null, value);
    }

    public JAXBElement<TransmissionClutchCircuitLeakTestResultType> createTransmissionClutchCircuitLeakTest(
            TransmissionClutchCircuitLeakTestResultType value) {
        return new JAXBElement<TransmissionClutchCircuitLeakTestResultType>(new QName("", "TransmissionClutchCircuitLeakTest"),
                TransmissionClutchCircuitLeakTestResultType.class, null, value);
    }
}

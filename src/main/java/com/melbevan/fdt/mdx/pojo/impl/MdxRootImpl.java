/*
 * Keeps one value for each property that MdxRoot exposes, as an in-memory record whose only
 * behaviour is storing values and returning them. Each property is a private field with an
 * @Override getter that returns the field as stored, and a public setter that calls the inherited
 * checkImmutable before it assigns. Values go in through the setters and come out through the
 * getters. Getters never call checkImmutable, so reading works whatever that check would decide.
 * Primitive properties start at 0, 0.0 or false and object properties at null, so a never-set
 * property looks the same as one set to that default, and no setter converts, copies or
 * range-checks its argument.
 */
package com.melbevan.fdt.mdx.pojo.impl;

import com.melbevan.etis.runtime.mdx.AccessParameters;
import com.melbevan.etis.runtime.mdx.AddressSizeType;
import com.melbevan.etis.runtime.mdx.Administration;
import com.melbevan.etis.runtime.mdx.AgedCount;
import com.melbevan.etis.runtime.mdx.AgingCounter;
import com.melbevan.etis.runtime.mdx.ApplicationDiagnostics;
import com.melbevan.etis.runtime.mdx.ApplicationLayer;
import com.melbevan.etis.runtime.mdx.ApplicationLayerTimingParameters;
import com.melbevan.etis.runtime.mdx.AsciiParameters;
import com.melbevan.etis.runtime.mdx.BcdParameters;
import com.melbevan.etis.runtime.mdx.BootloaderDiagnostics;
import com.melbevan.etis.runtime.mdx.Bs;
import com.melbevan.etis.runtime.mdx.Cdid;
import com.melbevan.etis.runtime.mdx.CdpMsb;
import com.melbevan.etis.runtime.mdx.Circuitry;
import com.melbevan.etis.runtime.mdx.Cmd;
import com.melbevan.etis.runtime.mdx.CmdParam;
import com.melbevan.etis.runtime.mdx.CmdRequestParameters;
import com.melbevan.etis.runtime.mdx.CmdResponseParameters;
import com.melbevan.etis.runtime.mdx.CmdStartParameters;
import com.melbevan.etis.runtime.mdx.CmdType;
import com.melbevan.etis.runtime.mdx.CommandIdentifiers;
import com.melbevan.etis.runtime.mdx.ConfigurationData;
import com.melbevan.etis.runtime.mdx.Connector;
import com.melbevan.etis.runtime.mdx.ConstraintEndian;
import com.melbevan.etis.runtime.mdx.ControlRange;
import com.melbevan.etis.runtime.mdx.Controllable;
import com.melbevan.etis.runtime.mdx.DataDefinition;
import com.melbevan.etis.runtime.mdx.DataFormatIdentifier;
import com.melbevan.etis.runtime.mdx.DataFormatIdentifiersSupported;
import com.melbevan.etis.runtime.mdx.DataIdentifiers;
import com.melbevan.etis.runtime.mdx.DataType;
import com.melbevan.etis.runtime.mdx.Date;
import com.melbevan.etis.runtime.mdx.DateApproved;
import com.melbevan.etis.runtime.mdx.DateWeek;
import com.melbevan.etis.runtime.mdx.DepRange;
import com.melbevan.etis.runtime.mdx.DepValue;
import com.melbevan.etis.runtime.mdx.Dependencies;
import com.melbevan.etis.runtime.mdx.Dependency;
import com.melbevan.etis.runtime.mdx.DependencyValue;
import com.melbevan.etis.runtime.mdx.Deviation;
import com.melbevan.etis.runtime.mdx.DiagnosticTroubleCodes;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.mdx.DidsSupportedByFreezeFrame;
import com.melbevan.etis.runtime.mdx.DidsSupportedBySnapshot;
import com.melbevan.etis.runtime.mdx.Document;
import com.melbevan.etis.runtime.mdx.Downloadable;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcContinuousParameters;
import com.melbevan.etis.runtime.mdx.DtcExtendedDataRecord;
import com.melbevan.etis.runtime.mdx.DtcExtendedDataRecordsSupported;
import com.melbevan.etis.runtime.mdx.DtcFailureInfo;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.DtcFailureTypesSupported;
import com.melbevan.etis.runtime.mdx.DtcFtb;
import com.melbevan.etis.runtime.mdx.DtcOperationCycle;
import com.melbevan.etis.runtime.mdx.DtcOperationCyclesSupported;
import com.melbevan.etis.runtime.mdx.DtcRoutineFailCriteria;
import com.melbevan.etis.runtime.mdx.DtcRoutineMonitoringSupported;
import com.melbevan.etis.runtime.mdx.DtcSnapshotRecord;
import com.melbevan.etis.runtime.mdx.DtcSnapshotSupported;
import com.melbevan.etis.runtime.mdx.DtcStatusBit;
import com.melbevan.etis.runtime.mdx.DtcStatusBitsSupported;
import com.melbevan.etis.runtime.mdx.DtcStatusField;
import com.melbevan.etis.runtime.mdx.DtcWarningIndicator;
import com.melbevan.etis.runtime.mdx.DtcWarningIndicatorsSupported;
import com.melbevan.etis.runtime.mdx.EcccData;
import com.melbevan.etis.runtime.mdx.EcccParamNumber;
import com.melbevan.etis.runtime.mdx.EcuData;
import com.melbevan.etis.runtime.mdx.EcuName;
import com.melbevan.etis.runtime.mdx.EnumMember;
import com.melbevan.etis.runtime.mdx.EnumeratedParameters;
import com.melbevan.etis.runtime.mdx.ExtendedDataParameters;
import com.melbevan.etis.runtime.mdx.FalseAccessData;
import com.melbevan.etis.runtime.mdx.FaultRepairInformation;
import com.melbevan.etis.runtime.mdx.FixedBytes;
import com.melbevan.etis.runtime.mdx.FreezeFrameRecordData;
import com.melbevan.etis.runtime.mdx.FunctionalAddressingSupported;
import com.melbevan.etis.runtime.mdx.FunctionalResponder;
import com.melbevan.etis.runtime.mdx.GccData;
import com.melbevan.etis.runtime.mdx.IoControlParameter;
import com.melbevan.etis.runtime.mdx.JlrvcParmNumber;
import com.melbevan.etis.runtime.mdx.Justification;
import com.melbevan.etis.runtime.mdx.LegislatedDiagnostics;
import com.melbevan.etis.runtime.mdx.MaxMsgSize;
import com.melbevan.etis.runtime.mdx.Mdx;
import com.melbevan.etis.runtime.mdx.MdxRoot;
import com.melbevan.etis.runtime.mdx.MemoryArea;
import com.melbevan.etis.runtime.mdx.MemoryAreas;
import com.melbevan.etis.runtime.mdx.MemoryParam;
import com.melbevan.etis.runtime.mdx.MemorySelectionSupported;
import com.melbevan.etis.runtime.mdx.MemorySizeParameter;
import com.melbevan.etis.runtime.mdx.Monitors;
import com.melbevan.etis.runtime.mdx.Month;
import com.melbevan.etis.runtime.mdx.NBsTimeout;
import com.melbevan.etis.runtime.mdx.NCrTimeout;
import com.melbevan.etis.runtime.mdx.NegativeResponseCode;
import com.melbevan.etis.runtime.mdx.NegativeResponseCodes;
import com.melbevan.etis.runtime.mdx.NegativeResponseCodesSupported;
import com.melbevan.etis.runtime.mdx.NetworkLayer;
import com.melbevan.etis.runtime.mdx.Note;
import com.melbevan.etis.runtime.mdx.Nrc;
import com.melbevan.etis.runtime.mdx.NumericParameters;
import com.melbevan.etis.runtime.mdx.NumericRanges;
import com.melbevan.etis.runtime.mdx.OemTestStatus;
import com.melbevan.etis.runtime.mdx.OnBoardDiagnosticData;
import com.melbevan.etis.runtime.mdx.OperationCycle;
import com.melbevan.etis.runtime.mdx.P2Max;
import com.melbevan.etis.runtime.mdx.P2StarMax;
import com.melbevan.etis.runtime.mdx.P3Min;
import com.melbevan.etis.runtime.mdx.P4Max;
import com.melbevan.etis.runtime.mdx.P4Min;
import com.melbevan.etis.runtime.mdx.Periodic;
import com.melbevan.etis.runtime.mdx.PhysicalAddressingSupported;
import com.melbevan.etis.runtime.mdx.PhysicalAndLinkLayer;
import com.melbevan.etis.runtime.mdx.Pin;
import com.melbevan.etis.runtime.mdx.PossibleCause;
import com.melbevan.etis.runtime.mdx.ProcedureStep;
import com.melbevan.etis.runtime.mdx.Protocol;
import com.melbevan.etis.runtime.mdx.ReadRange;
import com.melbevan.etis.runtime.mdx.ReadableType;
import com.melbevan.etis.runtime.mdx.RequestSeedSf;
import com.melbevan.etis.runtime.mdx.Resolution;
import com.melbevan.etis.runtime.mdx.ResultsInvalidationConditions;
import com.melbevan.etis.runtime.mdx.Routine;
import com.melbevan.etis.runtime.mdx.RoutineIdentifiers;
import com.melbevan.etis.runtime.mdx.RoutineParam;
import com.melbevan.etis.runtime.mdx.RoutineRequestParameters;
import com.melbevan.etis.runtime.mdx.RoutineRequestResultsParameters;
import com.melbevan.etis.runtime.mdx.RoutineResponseParameters;
import com.melbevan.etis.runtime.mdx.RoutineStartParameters;
import com.melbevan.etis.runtime.mdx.RoutineStopParameters;
import com.melbevan.etis.runtime.mdx.S3ServerTimeout;
import com.melbevan.etis.runtime.mdx.Scalable;
import com.melbevan.etis.runtime.mdx.SecurityData;
import com.melbevan.etis.runtime.mdx.SecurityLevel;
import com.melbevan.etis.runtime.mdx.SecurityLevelsSupported;
import com.melbevan.etis.runtime.mdx.SendKeySf;
import com.melbevan.etis.runtime.mdx.SequenceOf;
import com.melbevan.etis.runtime.mdx.Service;
import com.melbevan.etis.runtime.mdx.Service14SpecificParameters;
import com.melbevan.etis.runtime.mdx.Service19SpecificParameters;
import com.melbevan.etis.runtime.mdx.Service22SpecificParameters;
import com.melbevan.etis.runtime.mdx.Service23SpecificParameters;
import com.melbevan.etis.runtime.mdx.Service2aSpecificParameters;
import com.melbevan.etis.runtime.mdx.Service2cSpecificParameters;
import com.melbevan.etis.runtime.mdx.Service2fSpecificParameters;
import com.melbevan.etis.runtime.mdx.Service34SpecificParameters;
import com.melbevan.etis.runtime.mdx.Service35SpecificParameters;
import com.melbevan.etis.runtime.mdx.Service3bSpecificParameters;
import com.melbevan.etis.runtime.mdx.Service3dSpecificParameters;
import com.melbevan.etis.runtime.mdx.ServicesSupported;
import com.melbevan.etis.runtime.mdx.Session;
import com.melbevan.etis.runtime.mdx.SessionsSupported;
import com.melbevan.etis.runtime.mdx.SnapshotParameters;
import com.melbevan.etis.runtime.mdx.SnapshotRecordData;
import com.melbevan.etis.runtime.mdx.SprSupported;
import com.melbevan.etis.runtime.mdx.StMin;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.SubParmMsb;
import com.melbevan.etis.runtime.mdx.SubfunctionParameter;
import com.melbevan.etis.runtime.mdx.SubfunctionsSupported;
import com.melbevan.etis.runtime.mdx.SupplierTestStatus;
import com.melbevan.etis.runtime.mdx.TestRunCriteria;
import com.melbevan.etis.runtime.mdx.TestStatus;
import com.melbevan.etis.runtime.mdx.Tests;
import com.melbevan.etis.runtime.mdx.TransmissionModeSupported;
import com.melbevan.etis.runtime.mdx.UncontrollableEnumValues;
import com.melbevan.etis.runtime.mdx.UnitAndScalingDefinition;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.etis.runtime.mdx.UnitsAndScaling;
import com.melbevan.etis.runtime.mdx.Uploadable;
import com.melbevan.etis.runtime.mdx.UudtResponseAddresses;
import com.melbevan.etis.runtime.mdx.WarningIndicator;
import com.melbevan.etis.runtime.mdx.WarningIndicatorsRequested;
import com.melbevan.etis.runtime.mdx.WriteRange;
import com.melbevan.etis.runtime.mdx.Writeable;

import java.math.BigInteger;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * This class is responsible for implementing all methods in {@link MdxRoot}.
 */

public class MdxRootImpl extends AbstractMdxObject implements MdxRoot {

    /**
     * If instances go through Java serialization, this fixed number identifies the class in the
     * stream. Changing it makes streams written with the old number fail to load with
     * InvalidClassException. Keeping it lets older streams still load after fields are added, with
     * the new fields taking their defaults.
     */
    private static final long serialVersionUID = -7608069692194635842L;
    /**
     * Typed as Object, so any value or null is accepted. getMixed hands it back uncast, so a
     * reader must test its runtime type before casting; otherwise a mismatch shows up as a
     * ClassCastException far from the setter.
     */
    private Object mixed;
    /**
     * Held by reference: the setter keeps the caller's map object itself and the getter returns
     * that same object. Edits made through either side are therefore seen by both, without any
     * setter running.
     */
    private Map<String, String> xMLNSPrefixMap;
    /**
     * Follows the same reference rules as the prefix map above. When null is stored,
     * getXSISchemaLocation returns null rather than an empty map, so code that iterates it must
     * test for null first.
     */
    private Map<String, String> xSISchemaLocation;
    private AccessParameters accessParameters;
    /**
     * The field is named addressSize while its type is AddressSizeType. The accessors follow the
     * field name (getAddressSize, setAddressSize), so a search by type name alone will not find
     * them.
     */
    private AddressSizeType addressSize;
    private Administration administration;
    private AgedCount agedCount;
    private AgingCounter agingCounter;
    private ApplicationDiagnostics applicationDiagnostics;
    private ApplicationLayer applicationLayer;
    private ApplicationLayerTimingParameters applicationLayerTimingParameters;
    /**
     * A short has the range -32768 to 32767, so any byte value from 0 to 255 keeps its unsigned
     * meaning. Storing 200 reads back as 200, where a byte field would read back -56.
     */
    private short asciiFillValue;
    private AsciiParameters asciiParameters;
    /**
     * A signed byte with the range -128 to 127, so setBcdFillValue((byte) 0xFF) stores -1. A
     * reader wanting 255 masks it with 0xFF, since -1 & 0xFF is 255.
     */
    private byte bcdFillValue;
    private BcdParameters bcdParameters;
    private BootloaderDiagnostics bootloaderDiagnostics;
    private Bs bs;
    /**
     * A long with no bounds check. It reads 0 both before any set and after setByteOffset(0), so 0
     * cannot be used to detect that no offset was given.
     */
    private long byteOffset;
    /**
     * Independent of byteOffset: nothing here checks that offset plus size stays within any limit,
     * and a negative size is stored as passed.
     */
    private long byteSize;
    /**
     * A double, so fractional values such as 0.5 are kept as passed. Negative values and NaN are
     * accepted too, because the setter neither compares nor clamps.
     */
    private double callRateOfScheduler;
    private Cdid cdid;
    private CdpMsb cdpMsb;
    private Circuitry circuitry;
    private Cmd cmd;
    private CmdParam cmdParam;
    private CmdRequestParameters cmdRequestParameters;
    private CmdResponseParameters cmdResponseParameters;
    private CmdStartParameters cmdStartParameters;
    private CmdType cmdType;
    private CommandIdentifiers commandIdentifiers;
    /**
     * Free text, null until set. The setter stores null and the empty string just as given, so
     * readers must handle both cases themselves.
     */
    private String comment;
    private ConfigurationData configurationData;
    private Connector connector;
    private ControlRange controlRange;
    private Controllable controllable;
    private DataDefinition dataDefinition;
    private DataFormatIdentifier dataFormatIdentifier;
    private DataFormatIdentifiersSupported dataFormatIdentifiersSupported;
    private DataIdentifiers dataIdentifiers;
    /**
     * A whole-number rate in a long. It starts at 0, which looks the same as a stored rate of 0.
     */
    private long dataRate;
    private DataType dataType;
    /**
     * This Date is the type imported from com.melbevan.etis.runtime.mdx, not java.util.Date.
     * Adding an import of java.util.Date to this file would clash with it and stop compilation.
     */
    private Date date;
    private DateApproved dateApproved;
    private DateWeek dateWeek;
    /**
     * BigInteger is immutable and unbounded, so the stored day changes only through setDay. No
     * range is enforced, so 0 or 400 is kept as given, and the field stays null until set.
     */
    private BigInteger day;
    /**
     * Held as text whatever kind of value it describes. Nothing here parses it, so any conversion,
     * and any failure of that conversion, happens only in the code that reads it.
     */
    private String defaultValue;
    /**
     * A signed long with no range check, so a negative delta is stored as given. 0 is also its
     * value before any set.
     */
    private long deltaP2;
    private DepRange depRange;
    private DepValue depValue;
    private Dependencies dependencies;
    private Dependency dependency;
    private DependencyValue dependencyValue;
    /**
     * Free text kept apart from comment and name; setting one of these strings leaves the others
     * untouched.
     */
    private String description;
    private String devStatus;
    private Deviation deviation;
    /**
     * Held as a String despite the name, so leading zeros as in "007" survive, and comparisons are
     * by text rather than by number.
     */
    private String deviationNumber;
    private DiagnosticTroubleCodes diagnosticTroubleCodes;
    private Did did;
    private DidType didType;
    private DidsSupportedByFreezeFrame didsSupportedByFreezeFrame;
    private DidsSupportedBySnapshot didsSupportedBySnapshot;
    private Document document;
    /**
     * Text, like deviationNumber: "12" and "012" are different values here, since no numeric
     * parsing or normalising takes place.
     */
    private String documentNumber;
    private Downloadable downloadable;
    private Dtc dtc;
    /**
     * A primitive boolean, false both before any set and after setting false, so there is no
     * separate state meaning "not given".
     */
    private boolean dtcContinuousMonitoringSupported;
    private DtcContinuousParameters dtcContinuousParameters;
    private DtcExtendedDataRecord dtcExtendedDataRecord;
    private DtcExtendedDataRecordsSupported dtcExtendedDataRecordsSupported;
    private DtcFailureInfo dtcFailureInfo;
    private DtcFailureType dtcFailureType;
    private DtcFailureTypesSupported dtcFailureTypesSupported;
    /**
     * A signed byte like bcdFillValue. A value from 128 to 255 must be cast on the way in and
     * reads back negative; for example (byte) 0x80 reads as -128.
     */
    private byte dtcFormatIdentifierSupported;
    private DtcFtb dtcFtb;
    /**
     * A plain String, unlike the DtcOperationCycle object held in dtcOperationCycle; the two
     * fields are set independently.
     */
    private String dtcMonitoringCycle;
    /**
     * A count held in a long. It starts at 0, and negative counts are not rejected here.
     */
    private long dtcNumberFreezeFramesSupported;
    private DtcOperationCycle dtcOperationCycle;
    private DtcOperationCyclesSupported dtcOperationCyclesSupported;
    private DtcRoutineFailCriteria dtcRoutineFailCriteria;
    private DtcRoutineMonitoringSupported dtcRoutineMonitoringSupported;
    private DtcSnapshotRecord dtcSnapshotRecord;
    private DtcSnapshotSupported dtcSnapshotSupported;
    private DtcStatusBit dtcStatusBit;
    private DtcStatusBitsSupported dtcStatusBitsSupported;
    private DtcStatusField dtcStatusField;
    private DtcWarningIndicator dtcWarningIndicator;
    private DtcWarningIndicatorsSupported dtcWarningIndicatorsSupported;
    private EcccData ecccData;
    private EcccParamNumber ecccParamNumber;
    /**
     * Text, stored separately from the pin property of type Pin; setting one leaves the other as
     * it was.
     */
    private String ecuConnectorPin;
    private EcuData ecuData;
    private String ecuFaultAction;
    private EcuName ecuName;
    /**
     * A primitive boolean read through isEcuSoftwareAffected; it stays false until set to true.
     */
    private boolean ecuSoftwareAffected;
    /**
     * Kept as a String exactly as passed. This class neither decodes it into bytes nor checks its
     * length or format.
     */
    private String encryptedBytes;
    private EnumMember enumMember;
    /**
     * A long, so unsigned 32-bit values stay positive: 4294967295 is kept as is, where an int
     * would hold it as -1.
     */
    private long enumValue;
    private EnumeratedParameters enumeratedParameters;
    private ExtendedDataParameters extendedDataParameters;
    /**
     * A count in a long, starting at 0. The setter enforces no upper or lower limit.
     */
    private long falseAccessAttempts;
    private FalseAccessData falseAccessData;
    /**
     * Stored with no unit conversion, so whatever unit the writer uses is what readers receive.
     */
    private long falseAccessDelay;
    private FaultRepairInformation faultRepairInformation;
    private String faultSymptom;
    /**
     * Stored separately from fdcIncValue. No relation between the two is enforced, such as one
     * exceeding the other, and both read 0.0 until set.
     */
    private double fdcDecValue;
    /**
     * The counterpart of fdcDecValue, with its own setter; setting either leaves the other
     * unchanged.
     */
    private double fdcIncValue;
    /**
     * Free-text criteria, null until set. Nothing here evaluates it against fdcIncValue or
     * fdcDecValue.
     */
    private String fdcPassFailCriteria;
    /**
     * A text value kept as given. It is stored apart from defaultValue and enumValue, and no
     * setter keeps the three in step.
     */
    private String fieldValue;
    /**
     * A short rather than a byte, so byte values keep their unsigned meaning: 0xAB is stored as
     * 171, not -85.
     */
    private short fixedByte;
    private FixedBytes fixedBytes;
    private FreezeFrameRecordData freezeFrameRecordData;
    /**
     * A long, so any 32-bit unsigned address fits as a positive number; for example 0x80000000 is
     * held as 2147483648.
     */
    private long functionalAddress;
    private FunctionalAddressingSupported functionalAddressingSupported;
    private FunctionalResponder functionalResponder;
    /**
     * Read through isGateway, following the usual is-prefix for a primitive boolean property;
     * false until set.
     */
    private boolean gateway;
    private GccData gccData;
    /**
     * The only int-typed property in this class. Values above 2147483647 cannot be held here,
     * unlike in the long-typed properties.
     */
    private int groupOfDtcSupported;
    private IoControlParameter ioControlParameter;
    private JlrvcParmNumber jlrvcParmNumber;
    private Justification justification;
    /**
     * Kept apart from mostSigBit. Nothing checks that this index is at most the most significant
     * one, so a reversed pair such as 7 and 0 is stored as given.
     */
    private long leastSigBit;
    private LegislatedDiagnostics legislatedDiagnostics;
    /**
     * A long limit starting at 0; the setter accepts any value, negative ones included.
     */
    private long maxActivePeriodicIds;
    /**
     * Paired with minControlValue only by name. Each setter writes its own field, so a minimum
     * above the maximum is accepted, and both read 0.0 until set.
     */
    private double maxControlValue;
    /**
     * Linked to minDepValue by name alone; no ordering between the two is checked.
     */
    private double maxDepValue;
    /**
     * A long limit, 0 until set, with no check against any other size held here.
     */
    private long maxElementsInRequest;
    /**
     * A plain long, separate from the memorySizeParameter object and from minMemorySizeParameter;
     * setting one never updates the others.
     */
    private long maxMemorySizeParameter;
    private MaxMsgSize maxMsgSize;
    /**
     * A long, 0 before any set. The setter does not compare it with maxMsgSize or with any other
     * size.
     */
    private long maxPeriodicIdSize;
    /**
     * The upper read bound, stored on its own. minReadValue is a separate field, and the order of
     * the two is not checked.
     */
    private double maxReadValue;
    private long maxReferencedElements;
    /**
     * A long with no unit attached and no conversion here; 0 until set.
     */
    private long maxRoutineRunTime;
    /**
     * The upper write bound, with no link to minWriteValue beyond the name.
     */
    private double maxWriteValue;
    private Mdx mdx;
    /**
     * A long length with no range check, held separately from memorySizeParameterLength.
     */
    private long memoryAddressParameterLength;
    /**
     * The field is named memoryArchitecture while its type is ConstraintEndian; the accessors
     * follow the field name.
     */
    private ConstraintEndian memoryArchitecture;
    private MemoryArea memoryArea;
    private MemoryAreas memoryAreas;
    private MemoryParam memoryParam;
    private MemorySelectionSupported memorySelectionSupported;
    private MemorySizeParameter memorySizeParameter;
    /**
     * A long length, 0 until set, independent of the address parameter length above.
     */
    private long memorySizeParameterLength;
    private String milestone;
    /**
     * The lower control bound. It reads 0.0 before any set, which cannot be told apart from a
     * stored 0.0.
     */
    private double minControlValue;
    private double minDepValue;
    /**
     * The lower bound for the memory size, independent of the maximum and of the
     * memorySizeParameter object.
     */
    private long minMemorySizeParameter;
    private double minReadValue;
    private double minWriteValue;
    private Monitors monitors;
    /**
     * This is the Month imported from com.melbevan.etis.runtime.mdx, not java.time.Month; null
     * until set.
     */
    private Month month;
    /**
     * The counterpart of leastSigBit: a long with no range check, so values beyond 63 are stored
     * too.
     */
    private long mostSigBit;
    private NBsTimeout nBsTimeout;
    private NCrTimeout nCrTimeout;
    /**
     * Free text, separate from shortname; nothing keeps the two consistent.
     */
    private String name;
    private NegativeResponseCode negativeResponseCode;
    private NegativeResponseCodes negativeResponseCodes;
    private NegativeResponseCodesSupported negativeResponseCodesSupported;
    private NetworkLayer networkLayer;
    private Note note;
    private Nrc nrc;
    /**
     * A count per call held in a long; 0 until set, and negative values are accepted.
     */
    private long numUudtPerScheduleCall;
    private NumericParameters numericParameters;
    private NumericRanges numericRanges;
    private OemTestStatus oemTestStatus;
    /**
     * A double, unrelated in storage to byteOffset, which is a long; each has its own setter.
     */
    private double offset;
    private OnBoardDiagnosticData onBoardDiagnosticData;
    private OperationCycle operationCycle;
    private String originator;
    private P2Max p2Max;
    private P2StarMax p2StarMax;
    private P3Min p3Min;
    private P4Max p4Max;
    private P4Min p4Min;
    private Periodic periodic;
    /**
     * A double rate, kept apart from callRateOfScheduler and dataRate; each has its own setter.
     */
    private double periodicRate;
    /**
     * A long address, separate from functionalAddress and secondaryFunctionalAddress; nothing
     * checks that they differ.
     */
    private long physicalAddress;
    private PhysicalAddressingSupported physicalAddressingSupported;
    private PhysicalAndLinkLayer physicalAndLinkLayer;
    private Pin pin;
    private PossibleCause possibleCause;
    private ProcedureStep procedureStep;
    private Protocol protocol;
    private String publisher;
    /**
     * The upper end, kept apart from rangeLow; rangeLow greater than rangeHigh is accepted.
     */
    private double rangeHigh;
    /**
     * The lower end, 0.0 until set and never compared with rangeHigh.
     */
    private double rangeLow;
    private ReadRange readRange;
    /**
     * The field is named readable while its type is ReadableType, so getReadable returns that
     * type, not a boolean.
     */
    private ReadableType readable;
    private String repair;
    private RequestSeedSf requestSeedSf;
    /**
     * A primitive boolean, false until set, independent of requiredForService.
     */
    private boolean requiredForEol;
    /**
     * Independent of requiredForEol; both can be true at once.
     */
    private boolean requiredForService;
    private Resolution resolution;
    /**
     * A long address with no range check; 0 until set.
     */
    private long responseAddress;
    /**
     * A primitive boolean read through isRestartWhileRunning; false by default.
     */
    private boolean restartWhileRunning;
    private ResultsInvalidationConditions resultsInvalidationConditions;
    private Routine routine;
    private RoutineIdentifiers routineIdentifiers;
    private RoutineParam routineParam;
    private RoutineRequestParameters routineRequestParameters;
    private RoutineRequestResultsParameters routineRequestResultsParameters;
    private RoutineResponseParameters routineResponseParameters;
    private RoutineStartParameters routineStartParameters;
    private RoutineStopParameters routineStopParameters;
    private S3ServerTimeout s3ServerTimeout;
    /**
     * A count held in a long, 0 until set.
     */
    private long samplesSnapshotDataPerRecord;
    private Scalable scalable;
    /**
     * Kept apart from functionalAddress. Setting one leaves the other unchanged, and equal values
     * are allowed.
     */
    private long secondaryFunctionalAddress;
    private SecurityData securityData;
    private SecurityLevel securityLevel;
    private SecurityLevelsSupported securityLevelsSupported;
    private SendKeySf sendKeySf;
    /**
     * The upper end, stored separately from sequenceMin; their order is not checked.
     */
    private long sequenceMax;
    /**
     * The lower end, 0 until set.
     */
    private long sequenceMin;
    private SequenceOf sequenceOf;
    private Service service;
    /**
     * Each of these service-specific holders has its own field, so setting one leaves the others
     * null or as they were.
     */
    private Service14SpecificParameters service14SpecificParameters;
    private Service19SpecificParameters service19SpecificParameters;
    private Service22SpecificParameters service22SpecificParameters;
    private Service23SpecificParameters service23SpecificParameters;
    private Service2aSpecificParameters service2aSpecificParameters;
    private Service2cSpecificParameters service2cSpecificParameters;
    private Service2fSpecificParameters service2fSpecificParameters;
    private Service34SpecificParameters service34SpecificParameters;
    private Service35SpecificParameters service35SpecificParameters;
    private Service3bSpecificParameters service3bSpecificParameters;
    private Service3dSpecificParameters service3dSpecificParameters;
    private ServicesSupported servicesSupported;
    private Session session;
    private SessionsSupported sessionsSupported;
    /**
     * Text kept apart from name; each has its own setter, and one is never derived from the other.
     */
    private String shortname;
    private SnapshotParameters snapshotParameters;
    private SnapshotRecordData snapshotRecordData;
    private String specialConsiderations;
    private SprSupported sprSupported;
    private String ssdsNoticeNumber;
    private String ssdsPartNumber;
    private StMin stMin;
    /**
     * A long, so addresses up to 0xFFFFFFFF stay positive; 0 until set.
     */
    private long startAddress;
    private SubField subField;
    /**
     * A long, 0 until set, with no range check.
     */
    private long subNode;
    private SubParmMsb subParmMsb;
    private SubfunctionParameter subfunctionParameter;
    private SubfunctionsSupported subfunctionsSupported;
    private SupplierTestStatus supplierTestStatus;
    private String test;
    private String testPeriod;
    private TestRunCriteria testRunCriteria;
    private String testSpecification;
    private TestStatus testStatus;
    private String testSwVersion;
    private Tests tests;
    private TransmissionModeSupported transmissionModeSupported;
    private String transmissionRate;
    private String unavailableFunctionality;
    private UncontrollableEnumValues uncontrollableEnumValues;
    private UnitAndScalingDefinition unitAndScalingDefinition;
    private Units units;
    private UnitsAndScaling unitsAndScaling;
    private Uploadable uploadable;
    /**
     * A long address, separate from the uudtResponseAddresses object; setting one does not touch
     * the other.
     */
    private long uudtAddress;
    private UudtResponseAddresses uudtResponseAddresses;
    /**
     * Plain text. If compared as strings, "10" orders before "9", since nothing here parses it as
     * a number.
     */
    private String version;
    private WarningIndicator warningIndicator;
    private WarningIndicatorsRequested warningIndicatorsRequested;
    /**
     * A BigInteger, immutable and unbounded; null until set and not range-checked.
     */
    private BigInteger week;
    private WriteRange writeRange;
    private Writeable writeable;
    /**
     * javax.xml.datatype.XMLGregorianCalendar is mutable, and the whole calendar object is held by
     * reference rather than just a year number; null until set.
     */
    private XMLGregorianCalendar year;

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMixed()
     */
    @Override
    public Object getMixed() {
        // Returns the stored object itself, or null when nothing was set.
        return mixed;
    }

    /**
     * Accepts any object, null included, with no type check, so a wrong type only shows up where a
     * reader casts it.
     */
    public void setMixed(Object mixed) {
        // The check runs before the assignment so that, if checkImmutable throws, the line below
        // never runs and the old value stays. Every setter in this class keeps this order; moving
        // an assignment above its call would let a rejected write take effect before the
        // exception.
        checkImmutable();
        this.mixed = mixed;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getXMLNSPrefixMap()
     */
    @Override
    public Map<String, String> getXMLNSPrefixMap() {
        // Returns the map held in the field, not a copy. A caller that puts into it therefore
        // changes the property without going through setXMLNSPrefixMap, and so without
        // checkImmutable.
        return xMLNSPrefixMap;
    }

    /**
     * Stores the caller's reference. Whether the map can be changed later depends on what was
     * passed; for instance, a map from Map.of throws UnsupportedOperationException on put.
     */
    public void setXMLNSPrefixMap(Map<String, String> xMLNSPrefixMap) {
        checkImmutable();
        this.xMLNSPrefixMap = xMLNSPrefixMap;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getXSISchemaLocation()
     */
    @Override
    public Map<String, String> getXSISchemaLocation() {
        // Null unless a map was set; no empty map is created on demand.
        return xSISchemaLocation;
    }

    public void setXSISchemaLocation(Map<String, String> xSISchemaLocation) {
        // If this check throws, the map passed in is never stored, and the field keeps its earlier
        // map or null.
        checkImmutable();
        this.xSISchemaLocation = xSISchemaLocation;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getAccessParameters()
     */
    @Override
    public AccessParameters getAccessParameters() {
        // Null until setAccessParameters runs; no default object is created here.
        return accessParameters;
    }

    /**
     * Passing null is accepted and clears the property, since the setter has no null check.
     */
    public void setAccessParameters(AccessParameters accessParameters) {
        checkImmutable();
        this.accessParameters = accessParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getAddressSize()
     */
    @Override
    public AddressSizeType getAddressSize() {
        // The @Override means this signature must match a method declared in MdxRoot, so renaming
        // the getter here alone stops compilation.
        return addressSize;
    }

    public void setAddressSize(AddressSizeType addressSize) {
        checkImmutable();
        this.addressSize = addressSize;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getAdministration()
     */
    @Override
    public Administration getAdministration() {
        return administration;
    }

    public void setAdministration(Administration administration) {
        checkImmutable();
        this.administration = administration;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getAgedCount()
     */
    @Override
    public AgedCount getAgedCount() {
        return agedCount;
    }

    public void setAgedCount(AgedCount agedCount) {
        checkImmutable();
        this.agedCount = agedCount;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getAgingCounter()
     */
    @Override
    public AgingCounter getAgingCounter() {
        return agingCounter;
    }

    public void setAgingCounter(AgingCounter agingCounter) {
        checkImmutable();
        this.agingCounter = agingCounter;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getApplicationDiagnostics()
     */
    @Override
    public ApplicationDiagnostics getApplicationDiagnostics() {
        return applicationDiagnostics;
    }

    public void setApplicationDiagnostics(ApplicationDiagnostics applicationDiagnostics) {
        checkImmutable();
        this.applicationDiagnostics = applicationDiagnostics;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getApplicationLayer()
     */
    @Override
    public ApplicationLayer getApplicationLayer() {
        return applicationLayer;
    }

    public void setApplicationLayer(ApplicationLayer applicationLayer) {
        checkImmutable();
        this.applicationLayer = applicationLayer;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getApplicationLayerTimingParameters()
     */
    @Override
    public ApplicationLayerTimingParameters getApplicationLayerTimingParameters() {
        return applicationLayerTimingParameters;
    }

    public void setApplicationLayerTimingParameters(ApplicationLayerTimingParameters applicationLayerTimingParameters) {
        checkImmutable();
        this.applicationLayerTimingParameters = applicationLayerTimingParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getAsciiFillValue()
     */
    @Override
    public short getAsciiFillValue() {
        // Returns 0 before any set, which is also a legal stored value.
        return asciiFillValue;
    }

    /**
     * Takes a short, so a caller holding an int such as 200 needs an explicit cast. Values outside
     * the short range wrap: (short) 70000 becomes 4464.
     */
    public void setAsciiFillValue(short asciiFillValue) {
        checkImmutable();
        this.asciiFillValue = asciiFillValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getAsciiParameters()
     */
    @Override
    public AsciiParameters getAsciiParameters() {
        return asciiParameters;
    }

    public void setAsciiParameters(AsciiParameters asciiParameters) {
        checkImmutable();
        this.asciiParameters = asciiParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getBcdFillValue()
     */
    @Override
    public byte getBcdFillValue() {
        // Returns the raw signed byte; no widening to an unsigned int happens here.
        return bcdFillValue;
    }

    /**
     * Takes a byte, so literals above 127 need a cast; (byte) 0x99, for example, is stored as
     * -103.
     */
    public void setBcdFillValue(byte bcdFillValue) {
        checkImmutable();
        this.bcdFillValue = bcdFillValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getBcdParameters()
     */
    @Override
    public BcdParameters getBcdParameters() {
        return bcdParameters;
    }

    public void setBcdParameters(BcdParameters bcdParameters) {
        checkImmutable();
        this.bcdParameters = bcdParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getBootloaderDiagnostics()
     */
    @Override
    public BootloaderDiagnostics getBootloaderDiagnostics() {
        return bootloaderDiagnostics;
    }

    public void setBootloaderDiagnostics(BootloaderDiagnostics bootloaderDiagnostics) {
        checkImmutable();
        this.bootloaderDiagnostics = bootloaderDiagnostics;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getBs()
     */
    @Override
    public Bs getBs() {
        return bs;
    }

    public void setBs(Bs bs) {
        checkImmutable();
        this.bs = bs;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getByteOffset()
     */
    @Override
    public long getByteOffset() {
        // Returns 0 for an offset that was never set.
        return byteOffset;
    }

    /**
     * Accepts negative offsets and stores them unchanged.
     */
    public void setByteOffset(long byteOffset) {
        checkImmutable();
        this.byteOffset = byteOffset;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getByteSize()
     */
    @Override
    public long getByteSize() {
        return byteSize;
    }

    /**
     * setByteSize(-1) is stored and read back as -1; no size rule is applied.
     */
    public void setByteSize(long byteSize) {
        checkImmutable();
        this.byteSize = byteSize;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getCallRateOfScheduler()
     */
    @Override
    public double getCallRateOfScheduler() {
        // Returns the double exactly as stored, NaN included.
        return callRateOfScheduler;
    }

    /**
     * Storing Double.NaN is allowed; a later comparison such as rate > 0 is then false for it.
     */
    public void setCallRateOfScheduler(double callRateOfScheduler) {
        checkImmutable();
        this.callRateOfScheduler = callRateOfScheduler;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getCdid()
     */
    @Override
    public Cdid getCdid() {
        return cdid;
    }

    public void setCdid(Cdid cdid) {
        checkImmutable();
        this.cdid = cdid;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getCdpMsb()
     */
    @Override
    public CdpMsb getCdpMsb() {
        return cdpMsb;
    }

    public void setCdpMsb(CdpMsb cdpMsb) {
        checkImmutable();
        this.cdpMsb = cdpMsb;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getCircuitry()
     */
    @Override
    public Circuitry getCircuitry() {
        return circuitry;
    }

    public void setCircuitry(Circuitry circuitry) {
        checkImmutable();
        this.circuitry = circuitry;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getCmd()
     */
    @Override
    public Cmd getCmd() {
        return cmd;
    }

    public void setCmd(Cmd cmd) {
        checkImmutable();
        this.cmd = cmd;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getCmdParam()
     */
    @Override
    public CmdParam getCmdParam() {
        return cmdParam;
    }

    public void setCmdParam(CmdParam cmdParam) {
        checkImmutable();
        this.cmdParam = cmdParam;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getCmdRequestParameters()
     */
    @Override
    public CmdRequestParameters getCmdRequestParameters() {
        return cmdRequestParameters;
    }

    public void setCmdRequestParameters(CmdRequestParameters cmdRequestParameters) {
        checkImmutable();
        this.cmdRequestParameters = cmdRequestParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getCmdResponseParameters()
     */
    @Override
    public CmdResponseParameters getCmdResponseParameters() {
        return cmdResponseParameters;
    }

    public void setCmdResponseParameters(CmdResponseParameters cmdResponseParameters) {
        checkImmutable();
        this.cmdResponseParameters = cmdResponseParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getCmdStartParameters()
     */
    @Override
    public CmdStartParameters getCmdStartParameters() {
        return cmdStartParameters;
    }

    public void setCmdStartParameters(CmdStartParameters cmdStartParameters) {
        checkImmutable();
        this.cmdStartParameters = cmdStartParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getCmdType()
     */
    @Override
    public CmdType getCmdType() {
        return cmdType;
    }

    public void setCmdType(CmdType cmdType) {
        checkImmutable();
        this.cmdType = cmdType;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getCommandIdentifiers()
     */
    @Override
    public CommandIdentifiers getCommandIdentifiers() {
        return commandIdentifiers;
    }

    public void setCommandIdentifiers(CommandIdentifiers commandIdentifiers) {
        checkImmutable();
        this.commandIdentifiers = commandIdentifiers;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getComment()
     */
    @Override
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        // Runs even when the new comment equals the old one. There is no equality short-cut, so a
        // write of an unchanged value still goes through the check.
        checkImmutable();
        this.comment = comment;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getConfigurationData()
     */
    @Override
    public ConfigurationData getConfigurationData() {
        return configurationData;
    }

    public void setConfigurationData(ConfigurationData configurationData) {
        checkImmutable();
        this.configurationData = configurationData;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getConnector()
     */
    @Override
    public Connector getConnector() {
        return connector;
    }

    public void setConnector(Connector connector) {
        checkImmutable();
        this.connector = connector;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getControlRange()
     */
    @Override
    public ControlRange getControlRange() {
        return controlRange;
    }

    public void setControlRange(ControlRange controlRange) {
        checkImmutable();
        this.controlRange = controlRange;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getControllable()
     */
    @Override
    public Controllable getControllable() {
        return controllable;
    }

    public void setControllable(Controllable controllable) {
        checkImmutable();
        this.controllable = controllable;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDataDefinition()
     */
    @Override
    public DataDefinition getDataDefinition() {
        return dataDefinition;
    }

    public void setDataDefinition(DataDefinition dataDefinition) {
        checkImmutable();
        this.dataDefinition = dataDefinition;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDataFormatIdentifier()
     */
    @Override
    public DataFormatIdentifier getDataFormatIdentifier() {
        return dataFormatIdentifier;
    }

    public void setDataFormatIdentifier(DataFormatIdentifier dataFormatIdentifier) {
        checkImmutable();
        this.dataFormatIdentifier = dataFormatIdentifier;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDataFormatIdentifiersSupported()
     */
    @Override
    public DataFormatIdentifiersSupported getDataFormatIdentifiersSupported() {
        return dataFormatIdentifiersSupported;
    }

    public void setDataFormatIdentifiersSupported(DataFormatIdentifiersSupported dataFormatIdentifiersSupported) {
        checkImmutable();
        this.dataFormatIdentifiersSupported = dataFormatIdentifiersSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDataIdentifiers()
     */
    @Override
    public DataIdentifiers getDataIdentifiers() {
        return dataIdentifiers;
    }

    public void setDataIdentifiers(DataIdentifiers dataIdentifiers) {
        checkImmutable();
        this.dataIdentifiers = dataIdentifiers;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDataRate()
     */
    @Override
    public long getDataRate() {
        // Returns 0 both for a rate never set and for a rate set to 0.
        return dataRate;
    }

    public void setDataRate(long dataRate) {
        checkImmutable();
        this.dataRate = dataRate;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDataType()
     */
    @Override
    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        checkImmutable();
        this.dataType = dataType;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDate()
     */
    @Override
    public Date getDate() {
        // Returns the runtime.mdx Date object stored, or null until set.
        return date;
    }

    /**
     * Takes the Date imported from com.melbevan.etis.runtime.mdx; passing a java.util.Date does
     * not compile.
     */
    public void setDate(Date date) {
        checkImmutable();
        this.date = date;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDateApproved()
     */
    @Override
    public DateApproved getDateApproved() {
        return dateApproved;
    }

    public void setDateApproved(DateApproved dateApproved) {
        checkImmutable();
        this.dateApproved = dateApproved;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDateWeek()
     */
    @Override
    public DateWeek getDateWeek() {
        return dateWeek;
    }

    public void setDateWeek(DateWeek dateWeek) {
        checkImmutable();
        this.dateWeek = dateWeek;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDay()
     */
    @Override
    public BigInteger getDay() {
        // Null until set, so a caller doing getDay().intValue() on a never-set day gets a
        // NullPointerException.
        return day;
    }

    /**
     * Stores the given BigInteger. Because BigInteger is immutable, the caller cannot change the
     * stored day afterwards.
     */
    public void setDay(BigInteger day) {
        checkImmutable();
        this.day = day;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDefaultValue()
     */
    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Stores the text as given, null included; no parsing or trimming happens.
     */
    public void setDefaultValue(String defaultValue) {
        checkImmutable();
        this.defaultValue = defaultValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDeltaP2()
     */
    @Override
    public long getDeltaP2() {
        // Returns the signed long as stored; a negative delta comes back negative.
        return deltaP2;
    }

    public void setDeltaP2(long deltaP2) {
        checkImmutable();
        this.deltaP2 = deltaP2;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDepRange()
     */
    @Override
    public DepRange getDepRange() {
        return depRange;
    }

    public void setDepRange(DepRange depRange) {
        checkImmutable();
        this.depRange = depRange;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDepValue()
     */
    @Override
    public DepValue getDepValue() {
        return depValue;
    }

    public void setDepValue(DepValue depValue) {
        checkImmutable();
        this.depValue = depValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDependencies()
     */
    @Override
    public Dependencies getDependencies() {
        return dependencies;
    }

    public void setDependencies(Dependencies dependencies) {
        checkImmutable();
        this.dependencies = dependencies;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDependency()
     */
    @Override
    public Dependency getDependency() {
        return dependency;
    }

    public void setDependency(Dependency dependency) {
        checkImmutable();
        this.dependency = dependency;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDependencyValue()
     */
    @Override
    public DependencyValue getDependencyValue() {
        return dependencyValue;
    }

    public void setDependencyValue(DependencyValue dependencyValue) {
        checkImmutable();
        this.dependencyValue = dependencyValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDescription()
     */
    @Override
    public String getDescription() {
        // Returns the same String reference. Strings are immutable, so sharing it lets no caller
        // change the stored text.
        return description;
    }

    public void setDescription(String description) {
        checkImmutable();
        this.description = description;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDevStatus()
     */
    @Override
    public String getDevStatus() {
        return devStatus;
    }

    public void setDevStatus(String devStatus) {
        checkImmutable();
        this.devStatus = devStatus;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDeviation()
     */
    @Override
    public Deviation getDeviation() {
        return deviation;
    }

    public void setDeviation(Deviation deviation) {
        checkImmutable();
        this.deviation = deviation;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDeviationNumber()
     */
    @Override
    public String getDeviationNumber() {
        return deviationNumber;
    }

    /**
     * Text is stored verbatim, so "007" and "7" remain different deviation numbers.
     */
    public void setDeviationNumber(String deviationNumber) {
        checkImmutable();
        this.deviationNumber = deviationNumber;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDiagnosticTroubleCodes()
     */
    @Override
    public DiagnosticTroubleCodes getDiagnosticTroubleCodes() {
        return diagnosticTroubleCodes;
    }

    public void setDiagnosticTroubleCodes(DiagnosticTroubleCodes diagnosticTroubleCodes) {
        checkImmutable();
        this.diagnosticTroubleCodes = diagnosticTroubleCodes;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDid()
     */
    @Override
    public Did getDid() {
        return did;
    }

    public void setDid(Did did) {
        checkImmutable();
        this.did = did;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDidType()
     */
    @Override
    public DidType getDidType() {
        return didType;
    }

    public void setDidType(DidType didType) {
        checkImmutable();
        this.didType = didType;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDidsSupportedByFreezeFrame()
     */
    @Override
    public DidsSupportedByFreezeFrame getDidsSupportedByFreezeFrame() {
        return didsSupportedByFreezeFrame;
    }

    public void setDidsSupportedByFreezeFrame(DidsSupportedByFreezeFrame didsSupportedByFreezeFrame) {
        checkImmutable();
        this.didsSupportedByFreezeFrame = didsSupportedByFreezeFrame;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDidsSupportedBySnapshot()
     */
    @Override
    public DidsSupportedBySnapshot getDidsSupportedBySnapshot() {
        return didsSupportedBySnapshot;
    }

    public void setDidsSupportedBySnapshot(DidsSupportedBySnapshot didsSupportedBySnapshot) {
        checkImmutable();
        this.didsSupportedBySnapshot = didsSupportedBySnapshot;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDocument()
     */
    @Override
    public Document getDocument() {
        // Returns the Document type imported from com.melbevan.etis.runtime.mdx, or null until
        // set.
        return document;
    }

    public void setDocument(Document document) {
        checkImmutable();
        this.document = document;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDocumentNumber()
     */
    @Override
    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        checkImmutable();
        this.documentNumber = documentNumber;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDownloadable()
     */
    @Override
    public Downloadable getDownloadable() {
        return downloadable;
    }

    public void setDownloadable(Downloadable downloadable) {
        checkImmutable();
        this.downloadable = downloadable;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtc()
     */
    @Override
    public Dtc getDtc() {
        return dtc;
    }

    public void setDtc(Dtc dtc) {
        checkImmutable();
        this.dtc = dtc;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#isDtcContinuousMonitoringSupported()
     */
    @Override
    public boolean isDtcContinuousMonitoringSupported() {
        // Returns false until setDtcContinuousMonitoringSupported(true) is called.
        return dtcContinuousMonitoringSupported;
    }

    /**
     * Calling it with false after true returns the property to its starting value.
     */
    public void setDtcContinuousMonitoringSupported(boolean dtcContinuousMonitoringSupported) {
        checkImmutable();
        this.dtcContinuousMonitoringSupported = dtcContinuousMonitoringSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcContinuousParameters()
     */
    @Override
    public DtcContinuousParameters getDtcContinuousParameters() {
        return dtcContinuousParameters;
    }

    public void setDtcContinuousParameters(DtcContinuousParameters dtcContinuousParameters) {
        checkImmutable();
        this.dtcContinuousParameters = dtcContinuousParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcExtendedDataRecord()
     */
    @Override
    public DtcExtendedDataRecord getDtcExtendedDataRecord() {
        return dtcExtendedDataRecord;
    }

    public void setDtcExtendedDataRecord(DtcExtendedDataRecord dtcExtendedDataRecord) {
        checkImmutable();
        this.dtcExtendedDataRecord = dtcExtendedDataRecord;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcExtendedDataRecordsSupported()
     */
    @Override
    public DtcExtendedDataRecordsSupported getDtcExtendedDataRecordsSupported() {
        return dtcExtendedDataRecordsSupported;
    }

    public void setDtcExtendedDataRecordsSupported(DtcExtendedDataRecordsSupported dtcExtendedDataRecordsSupported) {
        checkImmutable();
        this.dtcExtendedDataRecordsSupported = dtcExtendedDataRecordsSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcFailureInfo()
     */
    @Override
    public DtcFailureInfo getDtcFailureInfo() {
        return dtcFailureInfo;
    }

    public void setDtcFailureInfo(DtcFailureInfo dtcFailureInfo) {
        checkImmutable();
        this.dtcFailureInfo = dtcFailureInfo;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcFailureType()
     */
    @Override
    public DtcFailureType getDtcFailureType() {
        return dtcFailureType;
    }

    public void setDtcFailureType(DtcFailureType dtcFailureType) {
        checkImmutable();
        this.dtcFailureType = dtcFailureType;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcFailureTypesSupported()
     */
    @Override
    public DtcFailureTypesSupported getDtcFailureTypesSupported() {
        return dtcFailureTypesSupported;
    }

    public void setDtcFailureTypesSupported(DtcFailureTypesSupported dtcFailureTypesSupported) {
        checkImmutable();
        this.dtcFailureTypesSupported = dtcFailureTypesSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcFormatIdentifierSupported()
     */
    @Override
    public byte getDtcFormatIdentifierSupported() {
        // Returns the signed byte as stored, so a value set as (byte) 0xFF comes back as -1.
        return dtcFormatIdentifierSupported;
    }

    /**
     * A byte parameter, so an int argument needs a cast, and only its low eight bits are kept:
     * (byte) 0x1FF stores -1.
     */
    public void setDtcFormatIdentifierSupported(byte dtcFormatIdentifierSupported) {
        checkImmutable();
        this.dtcFormatIdentifierSupported = dtcFormatIdentifierSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcFtb()
     */
    @Override
    public DtcFtb getDtcFtb() {
        return dtcFtb;
    }

    public void setDtcFtb(DtcFtb dtcFtb) {
        checkImmutable();
        this.dtcFtb = dtcFtb;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcMonitoringCycle()
     */
    @Override
    public String getDtcMonitoringCycle() {
        return dtcMonitoringCycle;
    }

    public void setDtcMonitoringCycle(String dtcMonitoringCycle) {
        checkImmutable();
        this.dtcMonitoringCycle = dtcMonitoringCycle;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcNumberFreezeFramesSupported()
     */
    @Override
    public long getDtcNumberFreezeFramesSupported() {
        // Returns 0 when no count was set.
        return dtcNumberFreezeFramesSupported;
    }

    public void setDtcNumberFreezeFramesSupported(long dtcNumberFreezeFramesSupported) {
        checkImmutable();
        this.dtcNumberFreezeFramesSupported = dtcNumberFreezeFramesSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcOperationCycle()
     */
    @Override
    public DtcOperationCycle getDtcOperationCycle() {
        return dtcOperationCycle;
    }

    public void setDtcOperationCycle(DtcOperationCycle dtcOperationCycle) {
        checkImmutable();
        this.dtcOperationCycle = dtcOperationCycle;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcOperationCyclesSupported()
     */
    @Override
    public DtcOperationCyclesSupported getDtcOperationCyclesSupported() {
        return dtcOperationCyclesSupported;
    }

    public void setDtcOperationCyclesSupported(DtcOperationCyclesSupported dtcOperationCyclesSupported) {
        checkImmutable();
        this.dtcOperationCyclesSupported = dtcOperationCyclesSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcRoutineFailCriteria()
     */
    @Override
    public DtcRoutineFailCriteria getDtcRoutineFailCriteria() {
        return dtcRoutineFailCriteria;
    }

    public void setDtcRoutineFailCriteria(DtcRoutineFailCriteria dtcRoutineFailCriteria) {
        checkImmutable();
        this.dtcRoutineFailCriteria = dtcRoutineFailCriteria;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcRoutineMonitoringSupported()
     */
    @Override
    public DtcRoutineMonitoringSupported getDtcRoutineMonitoringSupported() {
        return dtcRoutineMonitoringSupported;
    }

    public void setDtcRoutineMonitoringSupported(DtcRoutineMonitoringSupported dtcRoutineMonitoringSupported) {
        checkImmutable();
        this.dtcRoutineMonitoringSupported = dtcRoutineMonitoringSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcSnapshotRecord()
     */
    @Override
    public DtcSnapshotRecord getDtcSnapshotRecord() {
        return dtcSnapshotRecord;
    }

    public void setDtcSnapshotRecord(DtcSnapshotRecord dtcSnapshotRecord) {
        checkImmutable();
        this.dtcSnapshotRecord = dtcSnapshotRecord;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcSnapshotSupported()
     */
    @Override
    public DtcSnapshotSupported getDtcSnapshotSupported() {
        return dtcSnapshotSupported;
    }

    public void setDtcSnapshotSupported(DtcSnapshotSupported dtcSnapshotSupported) {
        checkImmutable();
        this.dtcSnapshotSupported = dtcSnapshotSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcStatusBit()
     */
    @Override
    public DtcStatusBit getDtcStatusBit() {
        return dtcStatusBit;
    }

    public void setDtcStatusBit(DtcStatusBit dtcStatusBit) {
        checkImmutable();
        this.dtcStatusBit = dtcStatusBit;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcStatusBitsSupported()
     */
    @Override
    public DtcStatusBitsSupported getDtcStatusBitsSupported() {
        return dtcStatusBitsSupported;
    }

    public void setDtcStatusBitsSupported(DtcStatusBitsSupported dtcStatusBitsSupported) {
        checkImmutable();
        this.dtcStatusBitsSupported = dtcStatusBitsSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcStatusField()
     */
    @Override
    public DtcStatusField getDtcStatusField() {
        return dtcStatusField;
    }

    public void setDtcStatusField(DtcStatusField dtcStatusField) {
        checkImmutable();
        this.dtcStatusField = dtcStatusField;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcWarningIndicator()
     */
    @Override
    public DtcWarningIndicator getDtcWarningIndicator() {
        return dtcWarningIndicator;
    }

    public void setDtcWarningIndicator(DtcWarningIndicator dtcWarningIndicator) {
        checkImmutable();
        this.dtcWarningIndicator = dtcWarningIndicator;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getDtcWarningIndicatorsSupported()
     */
    @Override
    public DtcWarningIndicatorsSupported getDtcWarningIndicatorsSupported() {
        return dtcWarningIndicatorsSupported;
    }

    public void setDtcWarningIndicatorsSupported(DtcWarningIndicatorsSupported dtcWarningIndicatorsSupported) {
        checkImmutable();
        this.dtcWarningIndicatorsSupported = dtcWarningIndicatorsSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getEcccData()
     */
    @Override
    public EcccData getEcccData() {
        return ecccData;
    }

    public void setEcccData(EcccData ecccData) {
        checkImmutable();
        this.ecccData = ecccData;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getEcccParamNumber()
     */
    @Override
    public EcccParamNumber getEcccParamNumber() {
        return ecccParamNumber;
    }

    public void setEcccParamNumber(EcccParamNumber ecccParamNumber) {
        checkImmutable();
        this.ecccParamNumber = ecccParamNumber;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getEcuConnectorPin()
     */
    @Override
    public String getEcuConnectorPin() {
        // Returns the pin text; it is not derived from getPin.
        return ecuConnectorPin;
    }

    public void setEcuConnectorPin(String ecuConnectorPin) {
        checkImmutable();
        this.ecuConnectorPin = ecuConnectorPin;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getEcuData()
     */
    @Override
    public EcuData getEcuData() {
        return ecuData;
    }

    public void setEcuData(EcuData ecuData) {
        checkImmutable();
        this.ecuData = ecuData;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getEcuFaultAction()
     */
    @Override
    public String getEcuFaultAction() {
        return ecuFaultAction;
    }

    public void setEcuFaultAction(String ecuFaultAction) {
        checkImmutable();
        this.ecuFaultAction = ecuFaultAction;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getEcuName()
     */
    @Override
    public EcuName getEcuName() {
        return ecuName;
    }

    public void setEcuName(EcuName ecuName) {
        checkImmutable();
        this.ecuName = ecuName;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#isEcuSoftwareAffected()
     */
    @Override
    public boolean isEcuSoftwareAffected() {
        // false is both the default and a stored answer; the getter cannot tell them apart.
        return ecuSoftwareAffected;
    }

    public void setEcuSoftwareAffected(boolean ecuSoftwareAffected) {
        checkImmutable();
        this.ecuSoftwareAffected = ecuSoftwareAffected;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getEncryptedBytes()
     */
    @Override
    public String getEncryptedBytes() {
        // Returns the stored String unchanged, null until set.
        return encryptedBytes;
    }

    public void setEncryptedBytes(String encryptedBytes) {
        checkImmutable();
        this.encryptedBytes = encryptedBytes;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getEnumMember()
     */
    @Override
    public EnumMember getEnumMember() {
        return enumMember;
    }

    public void setEnumMember(EnumMember enumMember) {
        checkImmutable();
        this.enumMember = enumMember;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getEnumValue()
     */
    @Override
    public long getEnumValue() {
        // Returns the long as stored, so a value above the int range is kept intact.
        return enumValue;
    }

    /**
     * Passing the int -1 stores -1 rather than 4294967295, because widening an int to a long keeps
     * its sign.
     */
    public void setEnumValue(long enumValue) {
        checkImmutable();
        this.enumValue = enumValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getEnumeratedParameters()
     */
    @Override
    public EnumeratedParameters getEnumeratedParameters() {
        return enumeratedParameters;
    }

    public void setEnumeratedParameters(EnumeratedParameters enumeratedParameters) {
        checkImmutable();
        this.enumeratedParameters = enumeratedParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getExtendedDataParameters()
     */
    @Override
    public ExtendedDataParameters getExtendedDataParameters() {
        return extendedDataParameters;
    }

    public void setExtendedDataParameters(ExtendedDataParameters extendedDataParameters) {
        checkImmutable();
        this.extendedDataParameters = extendedDataParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getFalseAccessAttempts()
     */
    @Override
    public long getFalseAccessAttempts() {
        return falseAccessAttempts;
    }

    /**
     * Negative counts are stored unchanged.
     */
    public void setFalseAccessAttempts(long falseAccessAttempts) {
        checkImmutable();
        this.falseAccessAttempts = falseAccessAttempts;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getFalseAccessData()
     */
    @Override
    public FalseAccessData getFalseAccessData() {
        return falseAccessData;
    }

    public void setFalseAccessData(FalseAccessData falseAccessData) {
        checkImmutable();
        this.falseAccessData = falseAccessData;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getFalseAccessDelay()
     */
    @Override
    public long getFalseAccessDelay() {
        return falseAccessDelay;
    }

    /**
     * Takes a long with no unit conversion; the number read back is the number passed in.
     */
    public void setFalseAccessDelay(long falseAccessDelay) {
        checkImmutable();
        this.falseAccessDelay = falseAccessDelay;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getFaultRepairInformation()
     */
    @Override
    public FaultRepairInformation getFaultRepairInformation() {
        return faultRepairInformation;
    }

    public void setFaultRepairInformation(FaultRepairInformation faultRepairInformation) {
        checkImmutable();
        this.faultRepairInformation = faultRepairInformation;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getFaultSymptom()
     */
    @Override
    public String getFaultSymptom() {
        return faultSymptom;
    }

    public void setFaultSymptom(String faultSymptom) {
        checkImmutable();
        this.faultSymptom = faultSymptom;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getFdcDecValue()
     */
    @Override
    public double getFdcDecValue() {
        // Returns 0.0 until set.
        return fdcDecValue;
    }

    public void setFdcDecValue(double fdcDecValue) {
        checkImmutable();
        this.fdcDecValue = fdcDecValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getFdcIncValue()
     */
    @Override
    public double getFdcIncValue() {
        return fdcIncValue;
    }

    /**
     * Does not compare the new value with fdcDecValue; any double is accepted.
     */
    public void setFdcIncValue(double fdcIncValue) {
        checkImmutable();
        this.fdcIncValue = fdcIncValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getFdcPassFailCriteria()
     */
    @Override
    public String getFdcPassFailCriteria() {
        return fdcPassFailCriteria;
    }

    public void setFdcPassFailCriteria(String fdcPassFailCriteria) {
        checkImmutable();
        this.fdcPassFailCriteria = fdcPassFailCriteria;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getFieldValue()
     */
    @Override
    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        checkImmutable();
        this.fieldValue = fieldValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getFixedByte()
     */
    @Override
    public short getFixedByte() {
        // Returns a short in 0 to 255 when a byte value was stored as unsigned, for example 171
        // for 0xAB.
        return fixedByte;
    }

    /**
     * setFixedByte((short) 0xAB) stores 171, since 0xAB fits the short range without a sign
     * change.
     */
    public void setFixedByte(short fixedByte) {
        checkImmutable();
        this.fixedByte = fixedByte;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getFixedBytes()
     */
    @Override
    public FixedBytes getFixedBytes() {
        return fixedBytes;
    }

    public void setFixedBytes(FixedBytes fixedBytes) {
        checkImmutable();
        this.fixedBytes = fixedBytes;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getFreezeFrameRecordData()
     */
    @Override
    public FreezeFrameRecordData getFreezeFrameRecordData() {
        return freezeFrameRecordData;
    }

    public void setFreezeFrameRecordData(FreezeFrameRecordData freezeFrameRecordData) {
        checkImmutable();
        this.freezeFrameRecordData = freezeFrameRecordData;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getFunctionalAddress()
     */
    @Override
    public long getFunctionalAddress() {
        // Returns 0 before any set.
        return functionalAddress;
    }

    /**
     * Any long is accepted; 0x80000000 is stored as 2147483648.
     */
    public void setFunctionalAddress(long functionalAddress) {
        checkImmutable();
        this.functionalAddress = functionalAddress;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getFunctionalAddressingSupported()
     */
    @Override
    public FunctionalAddressingSupported getFunctionalAddressingSupported() {
        return functionalAddressingSupported;
    }

    public void setFunctionalAddressingSupported(FunctionalAddressingSupported functionalAddressingSupported) {
        checkImmutable();
        this.functionalAddressingSupported = functionalAddressingSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getFunctionalResponder()
     */
    @Override
    public FunctionalResponder getFunctionalResponder() {
        return functionalResponder;
    }

    public void setFunctionalResponder(FunctionalResponder functionalResponder) {
        checkImmutable();
        this.functionalResponder = functionalResponder;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#isGateway()
     */
    @Override
    public boolean isGateway() {
        // Returns false until setGateway(true) runs.
        return gateway;
    }

    public void setGateway(boolean gateway) {
        checkImmutable();
        this.gateway = gateway;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getGccData()
     */
    @Override
    public GccData getGccData() {
        return gccData;
    }

    public void setGccData(GccData gccData) {
        checkImmutable();
        this.gccData = gccData;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getGroupOfDtcSupported()
     */
    @Override
    public int getGroupOfDtcSupported() {
        // Returns the int as stored, 0 by default.
        return groupOfDtcSupported;
    }

    /**
     * Takes an int, so a long argument must be cast down; (int) 4294967296L becomes 0.
     */
    public void setGroupOfDtcSupported(int groupOfDtcSupported) {
        checkImmutable();
        this.groupOfDtcSupported = groupOfDtcSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getIoControlParameter()
     */
    @Override
    public IoControlParameter getIoControlParameter() {
        return ioControlParameter;
    }

    public void setIoControlParameter(IoControlParameter ioControlParameter) {
        checkImmutable();
        this.ioControlParameter = ioControlParameter;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getJlrvcParmNumber()
     */
    @Override
    public JlrvcParmNumber getJlrvcParmNumber() {
        return jlrvcParmNumber;
    }

    public void setJlrvcParmNumber(JlrvcParmNumber jlrvcParmNumber) {
        checkImmutable();
        this.jlrvcParmNumber = jlrvcParmNumber;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getJustification()
     */
    @Override
    public Justification getJustification() {
        return justification;
    }

    public void setJustification(Justification justification) {
        checkImmutable();
        this.justification = justification;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getLeastSigBit()
     */
    @Override
    public long getLeastSigBit() {
        // Returns 0 before any set, the same as an explicit bit index of 0.
        return leastSigBit;
    }

    /**
     * Accepts any long; no check against mostSigBit.
     */
    public void setLeastSigBit(long leastSigBit) {
        checkImmutable();
        this.leastSigBit = leastSigBit;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getLegislatedDiagnostics()
     */
    @Override
    public LegislatedDiagnostics getLegislatedDiagnostics() {
        return legislatedDiagnostics;
    }

    public void setLegislatedDiagnostics(LegislatedDiagnostics legislatedDiagnostics) {
        checkImmutable();
        this.legislatedDiagnostics = legislatedDiagnostics;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMaxActivePeriodicIds()
     */
    @Override
    public long getMaxActivePeriodicIds() {
        return maxActivePeriodicIds;
    }

    public void setMaxActivePeriodicIds(long maxActivePeriodicIds) {
        checkImmutable();
        this.maxActivePeriodicIds = maxActivePeriodicIds;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMaxControlValue()
     */
    @Override
    public double getMaxControlValue() {
        return maxControlValue;
    }

    /**
     * Writes only the maximum; minControlValue is left as it was.
     */
    public void setMaxControlValue(double maxControlValue) {
        checkImmutable();
        this.maxControlValue = maxControlValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMaxDepValue()
     */
    @Override
    public double getMaxDepValue() {
        return maxDepValue;
    }

    /**
     * Writes only the maximum dependency bound; minDepValue keeps its value.
     */
    public void setMaxDepValue(double maxDepValue) {
        checkImmutable();
        this.maxDepValue = maxDepValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMaxElementsInRequest()
     */
    @Override
    public long getMaxElementsInRequest() {
        return maxElementsInRequest;
    }

    public void setMaxElementsInRequest(long maxElementsInRequest) {
        checkImmutable();
        this.maxElementsInRequest = maxElementsInRequest;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMaxMemorySizeParameter()
     */
    @Override
    public long getMaxMemorySizeParameter() {
        return maxMemorySizeParameter;
    }

    /**
     * Changing this bound does not alter minMemorySizeParameter or the memorySizeParameter object.
     */
    public void setMaxMemorySizeParameter(long maxMemorySizeParameter) {
        checkImmutable();
        this.maxMemorySizeParameter = maxMemorySizeParameter;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMaxMsgSize()
     */
    @Override
    public MaxMsgSize getMaxMsgSize() {
        return maxMsgSize;
    }

    public void setMaxMsgSize(MaxMsgSize maxMsgSize) {
        checkImmutable();
        this.maxMsgSize = maxMsgSize;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMaxPeriodicIdSize()
     */
    @Override
    public long getMaxPeriodicIdSize() {
        return maxPeriodicIdSize;
    }

    public void setMaxPeriodicIdSize(long maxPeriodicIdSize) {
        checkImmutable();
        this.maxPeriodicIdSize = maxPeriodicIdSize;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMaxReadValue()
     */
    @Override
    public double getMaxReadValue() {
        return maxReadValue;
    }

    /**
     * Any double is stored, including one below minReadValue.
     */
    public void setMaxReadValue(double maxReadValue) {
        checkImmutable();
        this.maxReadValue = maxReadValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMaxReferencedElements()
     */
    @Override
    public long getMaxReferencedElements() {
        return maxReferencedElements;
    }

    public void setMaxReferencedElements(long maxReferencedElements) {
        checkImmutable();
        this.maxReferencedElements = maxReferencedElements;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMaxRoutineRunTime()
     */
    @Override
    public long getMaxRoutineRunTime() {
        return maxRoutineRunTime;
    }

    /**
     * Takes any long, so negative run times are stored too.
     */
    public void setMaxRoutineRunTime(long maxRoutineRunTime) {
        checkImmutable();
        this.maxRoutineRunTime = maxRoutineRunTime;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMaxWriteValue()
     */
    @Override
    public double getMaxWriteValue() {
        return maxWriteValue;
    }

    /**
     * Writes only the upper bound; minWriteValue is not consulted.
     */
    public void setMaxWriteValue(double maxWriteValue) {
        checkImmutable();
        this.maxWriteValue = maxWriteValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMdx()
     */
    @Override
    public Mdx getMdx() {
        // Returns the stored Mdx object, null until set.
        return mdx;
    }

    public void setMdx(Mdx mdx) {
        checkImmutable();
        this.mdx = mdx;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMemoryAddressParameterLength()
     */
    @Override
    public long getMemoryAddressParameterLength() {
        return memoryAddressParameterLength;
    }

    public void setMemoryAddressParameterLength(long memoryAddressParameterLength) {
        checkImmutable();
        this.memoryAddressParameterLength = memoryAddressParameterLength;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMemoryArchitecture()
     */
    @Override
    public ConstraintEndian getMemoryArchitecture() {
        // Returns a ConstraintEndian, the type behind the memoryArchitecture name.
        return memoryArchitecture;
    }

    public void setMemoryArchitecture(ConstraintEndian memoryArchitecture) {
        checkImmutable();
        this.memoryArchitecture = memoryArchitecture;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMemoryArea()
     */
    @Override
    public MemoryArea getMemoryArea() {
        return memoryArea;
    }

    public void setMemoryArea(MemoryArea memoryArea) {
        checkImmutable();
        this.memoryArea = memoryArea;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMemoryAreas()
     */
    @Override
    public MemoryAreas getMemoryAreas() {
        return memoryAreas;
    }

    public void setMemoryAreas(MemoryAreas memoryAreas) {
        checkImmutable();
        this.memoryAreas = memoryAreas;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMemoryParam()
     */
    @Override
    public MemoryParam getMemoryParam() {
        return memoryParam;
    }

    public void setMemoryParam(MemoryParam memoryParam) {
        checkImmutable();
        this.memoryParam = memoryParam;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMemorySelectionSupported()
     */
    @Override
    public MemorySelectionSupported getMemorySelectionSupported() {
        return memorySelectionSupported;
    }

    public void setMemorySelectionSupported(MemorySelectionSupported memorySelectionSupported) {
        checkImmutable();
        this.memorySelectionSupported = memorySelectionSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMemorySizeParameter()
     */
    @Override
    public MemorySizeParameter getMemorySizeParameter() {
        return memorySizeParameter;
    }

    public void setMemorySizeParameter(MemorySizeParameter memorySizeParameter) {
        checkImmutable();
        this.memorySizeParameter = memorySizeParameter;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMemorySizeParameterLength()
     */
    @Override
    public long getMemorySizeParameterLength() {
        return memorySizeParameterLength;
    }

    /**
     * Independent of setMemoryAddressParameterLength; neither updates the other.
     */
    public void setMemorySizeParameterLength(long memorySizeParameterLength) {
        checkImmutable();
        this.memorySizeParameterLength = memorySizeParameterLength;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMilestone()
     */
    @Override
    public String getMilestone() {
        return milestone;
    }

    public void setMilestone(String milestone) {
        checkImmutable();
        this.milestone = milestone;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMinControlValue()
     */
    @Override
    public double getMinControlValue() {
        return minControlValue;
    }

    /**
     * Writes only the minimum; a value above maxControlValue is accepted.
     */
    public void setMinControlValue(double minControlValue) {
        checkImmutable();
        this.minControlValue = minControlValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMinDepValue()
     */
    @Override
    public double getMinDepValue() {
        return minDepValue;
    }

    public void setMinDepValue(double minDepValue) {
        checkImmutable();
        this.minDepValue = minDepValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMinMemorySizeParameter()
     */
    @Override
    public long getMinMemorySizeParameter() {
        return minMemorySizeParameter;
    }

    public void setMinMemorySizeParameter(long minMemorySizeParameter) {
        checkImmutable();
        this.minMemorySizeParameter = minMemorySizeParameter;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMinReadValue()
     */
    @Override
    public double getMinReadValue() {
        return minReadValue;
    }

    /**
     * Any double is stored, including one above maxReadValue.
     */
    public void setMinReadValue(double minReadValue) {
        checkImmutable();
        this.minReadValue = minReadValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMinWriteValue()
     */
    @Override
    public double getMinWriteValue() {
        return minWriteValue;
    }

    public void setMinWriteValue(double minWriteValue) {
        checkImmutable();
        this.minWriteValue = minWriteValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMonitors()
     */
    @Override
    public Monitors getMonitors() {
        return monitors;
    }

    public void setMonitors(Monitors monitors) {
        checkImmutable();
        this.monitors = monitors;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMonth()
     */
    @Override
    public Month getMonth() {
        // Returns the runtime.mdx Month stored, or null.
        return month;
    }

    public void setMonth(Month month) {
        checkImmutable();
        this.month = month;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getMostSigBit()
     */
    @Override
    public long getMostSigBit() {
        // Returns 0 before any set.
        return mostSigBit;
    }

    /**
     * Any long is stored, including values smaller than leastSigBit.
     */
    public void setMostSigBit(long mostSigBit) {
        checkImmutable();
        this.mostSigBit = mostSigBit;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getNBsTimeout()
     */
    @Override
    public NBsTimeout getNBsTimeout() {
        return nBsTimeout;
    }

    public void setNBsTimeout(NBsTimeout nBsTimeout) {
        checkImmutable();
        this.nBsTimeout = nBsTimeout;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getNCrTimeout()
     */
    @Override
    public NCrTimeout getNCrTimeout() {
        return nCrTimeout;
    }

    public void setNCrTimeout(NCrTimeout nCrTimeout) {
        checkImmutable();
        this.nCrTimeout = nCrTimeout;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Null and the empty string are stored as given.
     */
    public void setName(String name) {
        checkImmutable();
        this.name = name;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getNegativeResponseCode()
     */
    @Override
    public NegativeResponseCode getNegativeResponseCode() {
        return negativeResponseCode;
    }

    public void setNegativeResponseCode(NegativeResponseCode negativeResponseCode) {
        checkImmutable();
        this.negativeResponseCode = negativeResponseCode;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getNegativeResponseCodes()
     */
    @Override
    public NegativeResponseCodes getNegativeResponseCodes() {
        return negativeResponseCodes;
    }

    public void setNegativeResponseCodes(NegativeResponseCodes negativeResponseCodes) {
        checkImmutable();
        this.negativeResponseCodes = negativeResponseCodes;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getNegativeResponseCodesSupported()
     */
    @Override
    public NegativeResponseCodesSupported getNegativeResponseCodesSupported() {
        return negativeResponseCodesSupported;
    }

    public void setNegativeResponseCodesSupported(NegativeResponseCodesSupported negativeResponseCodesSupported) {
        checkImmutable();
        this.negativeResponseCodesSupported = negativeResponseCodesSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getNetworkLayer()
     */
    @Override
    public NetworkLayer getNetworkLayer() {
        return networkLayer;
    }

    public void setNetworkLayer(NetworkLayer networkLayer) {
        checkImmutable();
        this.networkLayer = networkLayer;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getNote()
     */
    @Override
    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        checkImmutable();
        this.note = note;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getNrc()
     */
    @Override
    public Nrc getNrc() {
        return nrc;
    }

    public void setNrc(Nrc nrc) {
        checkImmutable();
        this.nrc = nrc;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getNumUudtPerScheduleCall()
     */
    @Override
    public long getNumUudtPerScheduleCall() {
        return numUudtPerScheduleCall;
    }

    public void setNumUudtPerScheduleCall(long numUudtPerScheduleCall) {
        checkImmutable();
        this.numUudtPerScheduleCall = numUudtPerScheduleCall;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getNumericParameters()
     */
    @Override
    public NumericParameters getNumericParameters() {
        return numericParameters;
    }

    public void setNumericParameters(NumericParameters numericParameters) {
        checkImmutable();
        this.numericParameters = numericParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getNumericRanges()
     */
    @Override
    public NumericRanges getNumericRanges() {
        return numericRanges;
    }

    public void setNumericRanges(NumericRanges numericRanges) {
        checkImmutable();
        this.numericRanges = numericRanges;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getOemTestStatus()
     */
    @Override
    public OemTestStatus getOemTestStatus() {
        return oemTestStatus;
    }

    public void setOemTestStatus(OemTestStatus oemTestStatus) {
        checkImmutable();
        this.oemTestStatus = oemTestStatus;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getOffset()
     */
    @Override
    public double getOffset() {
        // Returns 0.0 until set; this is the double offset, not getByteOffset.
        return offset;
    }

    /**
     * Storing NaN or an infinity is accepted, since nothing compares the value.
     */
    public void setOffset(double offset) {
        checkImmutable();
        this.offset = offset;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getOnBoardDiagnosticData()
     */
    @Override
    public OnBoardDiagnosticData getOnBoardDiagnosticData() {
        return onBoardDiagnosticData;
    }

    public void setOnBoardDiagnosticData(OnBoardDiagnosticData onBoardDiagnosticData) {
        checkImmutable();
        this.onBoardDiagnosticData = onBoardDiagnosticData;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getOperationCycle()
     */
    @Override
    public OperationCycle getOperationCycle() {
        return operationCycle;
    }

    public void setOperationCycle(OperationCycle operationCycle) {
        checkImmutable();
        this.operationCycle = operationCycle;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getOriginator()
     */
    @Override
    public String getOriginator() {
        return originator;
    }

    public void setOriginator(String originator) {
        checkImmutable();
        this.originator = originator;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getP2Max()
     */
    @Override
    public P2Max getP2Max() {
        return p2Max;
    }

    public void setP2Max(P2Max p2Max) {
        checkImmutable();
        this.p2Max = p2Max;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getP2StarMax()
     */
    @Override
    public P2StarMax getP2StarMax() {
        return p2StarMax;
    }

    public void setP2StarMax(P2StarMax p2StarMax) {
        checkImmutable();
        this.p2StarMax = p2StarMax;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getP3Min()
     */
    @Override
    public P3Min getP3Min() {
        return p3Min;
    }

    public void setP3Min(P3Min p3Min) {
        checkImmutable();
        this.p3Min = p3Min;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getP4Max()
     */
    @Override
    public P4Max getP4Max() {
        return p4Max;
    }

    public void setP4Max(P4Max p4Max) {
        checkImmutable();
        this.p4Max = p4Max;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getP4Min()
     */
    @Override
    public P4Min getP4Min() {
        return p4Min;
    }

    public void setP4Min(P4Min p4Min) {
        checkImmutable();
        this.p4Min = p4Min;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getPeriodic()
     */
    @Override
    public Periodic getPeriodic() {
        return periodic;
    }

    public void setPeriodic(Periodic periodic) {
        checkImmutable();
        this.periodic = periodic;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getPeriodicRate()
     */
    @Override
    public double getPeriodicRate() {
        return periodicRate;
    }

    /**
     * Storing 0.0 is allowed and looks the same as a rate never set.
     */
    public void setPeriodicRate(double periodicRate) {
        checkImmutable();
        this.periodicRate = periodicRate;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getPhysicalAddress()
     */
    @Override
    public long getPhysicalAddress() {
        return physicalAddress;
    }

    /**
     * Any long is stored; no check against the other addresses held here.
     */
    public void setPhysicalAddress(long physicalAddress) {
        checkImmutable();
        this.physicalAddress = physicalAddress;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getPhysicalAddressingSupported()
     */
    @Override
    public PhysicalAddressingSupported getPhysicalAddressingSupported() {
        return physicalAddressingSupported;
    }

    public void setPhysicalAddressingSupported(PhysicalAddressingSupported physicalAddressingSupported) {
        checkImmutable();
        this.physicalAddressingSupported = physicalAddressingSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getPhysicalAndLinkLayer()
     */
    @Override
    public PhysicalAndLinkLayer getPhysicalAndLinkLayer() {
        return physicalAndLinkLayer;
    }

    public void setPhysicalAndLinkLayer(PhysicalAndLinkLayer physicalAndLinkLayer) {
        checkImmutable();
        this.physicalAndLinkLayer = physicalAndLinkLayer;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getPin()
     */
    @Override
    public Pin getPin() {
        return pin;
    }

    public void setPin(Pin pin) {
        checkImmutable();
        this.pin = pin;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getPossibleCause()
     */
    @Override
    public PossibleCause getPossibleCause() {
        return possibleCause;
    }

    public void setPossibleCause(PossibleCause possibleCause) {
        checkImmutable();
        this.possibleCause = possibleCause;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getProcedureStep()
     */
    @Override
    public ProcedureStep getProcedureStep() {
        return procedureStep;
    }

    public void setProcedureStep(ProcedureStep procedureStep) {
        checkImmutable();
        this.procedureStep = procedureStep;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getProtocol()
     */
    @Override
    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        checkImmutable();
        this.protocol = protocol;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getPublisher()
     */
    @Override
    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        checkImmutable();
        this.publisher = publisher;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getRangeHigh()
     */
    @Override
    public double getRangeHigh() {
        return rangeHigh;
    }

    /**
     * Writes only the upper end; rangeLow is not compared.
     */
    public void setRangeHigh(double rangeHigh) {
        checkImmutable();
        this.rangeHigh = rangeHigh;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getRangeLow()
     */
    @Override
    public double getRangeLow() {
        return rangeLow;
    }

    /**
     * Writes only the lower end; a value above rangeHigh is accepted.
     */
    public void setRangeLow(double rangeLow) {
        checkImmutable();
        this.rangeLow = rangeLow;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getReadRange()
     */
    @Override
    public ReadRange getReadRange() {
        return readRange;
    }

    public void setReadRange(ReadRange readRange) {
        checkImmutable();
        this.readRange = readRange;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getReadable()
     */
    @Override
    public ReadableType getReadable() {
        // Returns a ReadableType object, null until set, not a primitive flag.
        return readable;
    }

    public void setReadable(ReadableType readable) {
        checkImmutable();
        this.readable = readable;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getRepair()
     */
    @Override
    public String getRepair() {
        return repair;
    }

    public void setRepair(String repair) {
        checkImmutable();
        this.repair = repair;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getRequestSeedSf()
     */
    @Override
    public RequestSeedSf getRequestSeedSf() {
        return requestSeedSf;
    }

    public void setRequestSeedSf(RequestSeedSf requestSeedSf) {
        checkImmutable();
        this.requestSeedSf = requestSeedSf;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#isRequiredForEol()
     */
    @Override
    public boolean isRequiredForEol() {
        // Returns false until set true, the same as an explicit false.
        return requiredForEol;
    }

    public void setRequiredForEol(boolean requiredForEol) {
        checkImmutable();
        this.requiredForEol = requiredForEol;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#isRequiredForService()
     */
    @Override
    public boolean isRequiredForService() {
        // Not tied to isRequiredForEol; each boolean has its own field.
        return requiredForService;
    }

    public void setRequiredForService(boolean requiredForService) {
        checkImmutable();
        this.requiredForService = requiredForService;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getResolution()
     */
    @Override
    public Resolution getResolution() {
        return resolution;
    }

    public void setResolution(Resolution resolution) {
        checkImmutable();
        this.resolution = resolution;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getResponseAddress()
     */
    @Override
    public long getResponseAddress() {
        // Returns 0 before any set.
        return responseAddress;
    }

    public void setResponseAddress(long responseAddress) {
        checkImmutable();
        this.responseAddress = responseAddress;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#isRestartWhileRunning()
     */
    @Override
    public boolean isRestartWhileRunning() {
        // Returns false until setRestartWhileRunning(true) runs.
        return restartWhileRunning;
    }

    public void setRestartWhileRunning(boolean restartWhileRunning) {
        checkImmutable();
        this.restartWhileRunning = restartWhileRunning;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getResultsInvalidationConditions()
     */
    @Override
    public ResultsInvalidationConditions getResultsInvalidationConditions() {
        return resultsInvalidationConditions;
    }

    public void setResultsInvalidationConditions(ResultsInvalidationConditions resultsInvalidationConditions) {
        checkImmutable();
        this.resultsInvalidationConditions = resultsInvalidationConditions;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getRoutine()
     */
    @Override
    public Routine getRoutine() {
        return routine;
    }

    public void setRoutine(Routine routine) {
        checkImmutable();
        this.routine = routine;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getRoutineIdentifiers()
     */
    @Override
    public RoutineIdentifiers getRoutineIdentifiers() {
        return routineIdentifiers;
    }

    public void setRoutineIdentifiers(RoutineIdentifiers routineIdentifiers) {
        checkImmutable();
        this.routineIdentifiers = routineIdentifiers;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getRoutineParam()
     */
    @Override
    public RoutineParam getRoutineParam() {
        return routineParam;
    }

    public void setRoutineParam(RoutineParam routineParam) {
        checkImmutable();
        this.routineParam = routineParam;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getRoutineRequestParameters()
     */
    @Override
    public RoutineRequestParameters getRoutineRequestParameters() {
        return routineRequestParameters;
    }

    public void setRoutineRequestParameters(RoutineRequestParameters routineRequestParameters) {
        checkImmutable();
        this.routineRequestParameters = routineRequestParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getRoutineRequestResultsParameters()
     */
    @Override
    public RoutineRequestResultsParameters getRoutineRequestResultsParameters() {
        return routineRequestResultsParameters;
    }

    public void setRoutineRequestResultsParameters(RoutineRequestResultsParameters routineRequestResultsParameters) {
        checkImmutable();
        this.routineRequestResultsParameters = routineRequestResultsParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getRoutineResponseParameters()
     */
    @Override
    public RoutineResponseParameters getRoutineResponseParameters() {
        return routineResponseParameters;
    }

    public void setRoutineResponseParameters(RoutineResponseParameters routineResponseParameters) {
        checkImmutable();
        this.routineResponseParameters = routineResponseParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getRoutineStartParameters()
     */
    @Override
    public RoutineStartParameters getRoutineStartParameters() {
        return routineStartParameters;
    }

    public void setRoutineStartParameters(RoutineStartParameters routineStartParameters) {
        checkImmutable();
        this.routineStartParameters = routineStartParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getRoutineStopParameters()
     */
    @Override
    public RoutineStopParameters getRoutineStopParameters() {
        return routineStopParameters;
    }

    public void setRoutineStopParameters(RoutineStopParameters routineStopParameters) {
        checkImmutable();
        this.routineStopParameters = routineStopParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getS3ServerTimeout()
     */
    @Override
    public S3ServerTimeout getS3ServerTimeout() {
        return s3ServerTimeout;
    }

    public void setS3ServerTimeout(S3ServerTimeout s3ServerTimeout) {
        checkImmutable();
        this.s3ServerTimeout = s3ServerTimeout;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSamplesSnapshotDataPerRecord()
     */
    @Override
    public long getSamplesSnapshotDataPerRecord() {
        // Returns the long count, 0 before any set.
        return samplesSnapshotDataPerRecord;
    }

    public void setSamplesSnapshotDataPerRecord(long samplesSnapshotDataPerRecord) {
        checkImmutable();
        this.samplesSnapshotDataPerRecord = samplesSnapshotDataPerRecord;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getScalable()
     */
    @Override
    public Scalable getScalable() {
        return scalable;
    }

    public void setScalable(Scalable scalable) {
        checkImmutable();
        this.scalable = scalable;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSecondaryFunctionalAddress()
     */
    @Override
    public long getSecondaryFunctionalAddress() {
        return secondaryFunctionalAddress;
    }

    /**
     * Equal to functionalAddress or not, the value is stored as passed.
     */
    public void setSecondaryFunctionalAddress(long secondaryFunctionalAddress) {
        checkImmutable();
        this.secondaryFunctionalAddress = secondaryFunctionalAddress;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSecurityData()
     */
    @Override
    public SecurityData getSecurityData() {
        return securityData;
    }

    public void setSecurityData(SecurityData securityData) {
        checkImmutable();
        this.securityData = securityData;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSecurityLevel()
     */
    @Override
    public SecurityLevel getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(SecurityLevel securityLevel) {
        checkImmutable();
        this.securityLevel = securityLevel;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSecurityLevelsSupported()
     */
    @Override
    public SecurityLevelsSupported getSecurityLevelsSupported() {
        return securityLevelsSupported;
    }

    public void setSecurityLevelsSupported(SecurityLevelsSupported securityLevelsSupported) {
        checkImmutable();
        this.securityLevelsSupported = securityLevelsSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSendKeySf()
     */
    @Override
    public SendKeySf getSendKeySf() {
        return sendKeySf;
    }

    public void setSendKeySf(SendKeySf sendKeySf) {
        checkImmutable();
        this.sendKeySf = sendKeySf;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSequenceMax()
     */
    @Override
    public long getSequenceMax() {
        return sequenceMax;
    }

    /**
     * Writes only the upper end; sequenceMin keeps its value.
     */
    public void setSequenceMax(long sequenceMax) {
        checkImmutable();
        this.sequenceMax = sequenceMax;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSequenceMin()
     */
    @Override
    public long getSequenceMin() {
        return sequenceMin;
    }

    /**
     * Accepts a value above sequenceMax without complaint.
     */
    public void setSequenceMin(long sequenceMin) {
        checkImmutable();
        this.sequenceMin = sequenceMin;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSequenceOf()
     */
    @Override
    public SequenceOf getSequenceOf() {
        return sequenceOf;
    }

    public void setSequenceOf(SequenceOf sequenceOf) {
        checkImmutable();
        this.sequenceOf = sequenceOf;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getService()
     */
    @Override
    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        checkImmutable();
        this.service = service;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getService14SpecificParameters()
     */
    @Override
    public Service14SpecificParameters getService14SpecificParameters() {
        // Null until set; a value here does not imply any other service-specific holder is set.
        return service14SpecificParameters;
    }

    public void setService14SpecificParameters(Service14SpecificParameters service14SpecificParameters) {
        checkImmutable();
        this.service14SpecificParameters = service14SpecificParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getService19SpecificParameters()
     */
    @Override
    public Service19SpecificParameters getService19SpecificParameters() {
        return service19SpecificParameters;
    }

    public void setService19SpecificParameters(Service19SpecificParameters service19SpecificParameters) {
        checkImmutable();
        this.service19SpecificParameters = service19SpecificParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getService22SpecificParameters()
     */
    @Override
    public Service22SpecificParameters getService22SpecificParameters() {
        return service22SpecificParameters;
    }

    public void setService22SpecificParameters(Service22SpecificParameters service22SpecificParameters) {
        checkImmutable();
        this.service22SpecificParameters = service22SpecificParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getService23SpecificParameters()
     */
    @Override
    public Service23SpecificParameters getService23SpecificParameters() {
        return service23SpecificParameters;
    }

    public void setService23SpecificParameters(Service23SpecificParameters service23SpecificParameters) {
        checkImmutable();
        this.service23SpecificParameters = service23SpecificParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getService2aSpecificParameters()
     */
    @Override
    public Service2aSpecificParameters getService2aSpecificParameters() {
        return service2aSpecificParameters;
    }

    public void setService2aSpecificParameters(Service2aSpecificParameters service2aSpecificParameters) {
        checkImmutable();
        this.service2aSpecificParameters = service2aSpecificParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getService2cSpecificParameters()
     */
    @Override
    public Service2cSpecificParameters getService2cSpecificParameters() {
        return service2cSpecificParameters;
    }

    public void setService2cSpecificParameters(Service2cSpecificParameters service2cSpecificParameters) {
        checkImmutable();
        this.service2cSpecificParameters = service2cSpecificParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getService2fSpecificParameters()
     */
    @Override
    public Service2fSpecificParameters getService2fSpecificParameters() {
        return service2fSpecificParameters;
    }

    public void setService2fSpecificParameters(Service2fSpecificParameters service2fSpecificParameters) {
        checkImmutable();
        this.service2fSpecificParameters = service2fSpecificParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getService34SpecificParameters()
     */
    @Override
    public Service34SpecificParameters getService34SpecificParameters() {
        return service34SpecificParameters;
    }

    public void setService34SpecificParameters(Service34SpecificParameters service34SpecificParameters) {
        checkImmutable();
        this.service34SpecificParameters = service34SpecificParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getService35SpecificParameters()
     */
    @Override
    public Service35SpecificParameters getService35SpecificParameters() {
        return service35SpecificParameters;
    }

    public void setService35SpecificParameters(Service35SpecificParameters service35SpecificParameters) {
        checkImmutable();
        this.service35SpecificParameters = service35SpecificParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getService3bSpecificParameters()
     */
    @Override
    public Service3bSpecificParameters getService3bSpecificParameters() {
        return service3bSpecificParameters;
    }

    public void setService3bSpecificParameters(Service3bSpecificParameters service3bSpecificParameters) {
        checkImmutable();
        this.service3bSpecificParameters = service3bSpecificParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getService3dSpecificParameters()
     */
    @Override
    public Service3dSpecificParameters getService3dSpecificParameters() {
        return service3dSpecificParameters;
    }

    public void setService3dSpecificParameters(Service3dSpecificParameters service3dSpecificParameters) {
        checkImmutable();
        this.service3dSpecificParameters = service3dSpecificParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getServicesSupported()
     */
    @Override
    public ServicesSupported getServicesSupported() {
        return servicesSupported;
    }

    public void setServicesSupported(ServicesSupported servicesSupported) {
        checkImmutable();
        this.servicesSupported = servicesSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSession()
     */
    @Override
    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        checkImmutable();
        this.session = session;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSessionsSupported()
     */
    @Override
    public SessionsSupported getSessionsSupported() {
        return sessionsSupported;
    }

    public void setSessionsSupported(SessionsSupported sessionsSupported) {
        checkImmutable();
        this.sessionsSupported = sessionsSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getShortname()
     */
    @Override
    public String getShortname() {
        // Returns the short name text, independent of getName.
        return shortname;
    }

    public void setShortname(String shortname) {
        checkImmutable();
        this.shortname = shortname;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSnapshotParameters()
     */
    @Override
    public SnapshotParameters getSnapshotParameters() {
        return snapshotParameters;
    }

    public void setSnapshotParameters(SnapshotParameters snapshotParameters) {
        checkImmutable();
        this.snapshotParameters = snapshotParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSnapshotRecordData()
     */
    @Override
    public SnapshotRecordData getSnapshotRecordData() {
        return snapshotRecordData;
    }

    public void setSnapshotRecordData(SnapshotRecordData snapshotRecordData) {
        checkImmutable();
        this.snapshotRecordData = snapshotRecordData;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSpecialConsiderations()
     */
    @Override
    public String getSpecialConsiderations() {
        return specialConsiderations;
    }

    public void setSpecialConsiderations(String specialConsiderations) {
        checkImmutable();
        this.specialConsiderations = specialConsiderations;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSprSupported()
     */
    @Override
    public SprSupported getSprSupported() {
        return sprSupported;
    }

    public void setSprSupported(SprSupported sprSupported) {
        checkImmutable();
        this.sprSupported = sprSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSsdsNoticeNumber()
     */
    @Override
    public String getSsdsNoticeNumber() {
        return ssdsNoticeNumber;
    }

    public void setSsdsNoticeNumber(String ssdsNoticeNumber) {
        checkImmutable();
        this.ssdsNoticeNumber = ssdsNoticeNumber;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSsdsPartNumber()
     */
    @Override
    public String getSsdsPartNumber() {
        return ssdsPartNumber;
    }

    public void setSsdsPartNumber(String ssdsPartNumber) {
        checkImmutable();
        this.ssdsPartNumber = ssdsPartNumber;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getStMin()
     */
    @Override
    public StMin getStMin() {
        return stMin;
    }

    public void setStMin(StMin stMin) {
        checkImmutable();
        this.stMin = stMin;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getStartAddress()
     */
    @Override
    public long getStartAddress() {
        // Returns 0 before any set.
        return startAddress;
    }

    /**
     * Any long is stored; 0xFFFFFFFFL is kept as 4294967295.
     */
    public void setStartAddress(long startAddress) {
        checkImmutable();
        this.startAddress = startAddress;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSubField()
     */
    @Override
    public SubField getSubField() {
        return subField;
    }

    public void setSubField(SubField subField) {
        checkImmutable();
        this.subField = subField;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSubNode()
     */
    @Override
    public long getSubNode() {
        // Returns the long as stored, 0 by default.
        return subNode;
    }

    public void setSubNode(long subNode) {
        checkImmutable();
        this.subNode = subNode;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSubParmMsb()
     */
    @Override
    public SubParmMsb getSubParmMsb() {
        return subParmMsb;
    }

    public void setSubParmMsb(SubParmMsb subParmMsb) {
        checkImmutable();
        this.subParmMsb = subParmMsb;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSubfunctionParameter()
     */
    @Override
    public SubfunctionParameter getSubfunctionParameter() {
        return subfunctionParameter;
    }

    public void setSubfunctionParameter(SubfunctionParameter subfunctionParameter) {
        checkImmutable();
        this.subfunctionParameter = subfunctionParameter;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSubfunctionsSupported()
     */
    @Override
    public SubfunctionsSupported getSubfunctionsSupported() {
        return subfunctionsSupported;
    }

    public void setSubfunctionsSupported(SubfunctionsSupported subfunctionsSupported) {
        checkImmutable();
        this.subfunctionsSupported = subfunctionsSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getSupplierTestStatus()
     */
    @Override
    public SupplierTestStatus getSupplierTestStatus() {
        return supplierTestStatus;
    }

    public void setSupplierTestStatus(SupplierTestStatus supplierTestStatus) {
        checkImmutable();
        this.supplierTestStatus = supplierTestStatus;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getTest()
     */
    @Override
    public String getTest() {
        return test;
    }

    public void setTest(String test) {
        checkImmutable();
        this.test = test;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getTestPeriod()
     */
    @Override
    public String getTestPeriod() {
        return testPeriod;
    }

    public void setTestPeriod(String testPeriod) {
        checkImmutable();
        this.testPeriod = testPeriod;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getTestRunCriteria()
     */
    @Override
    public TestRunCriteria getTestRunCriteria() {
        return testRunCriteria;
    }

    public void setTestRunCriteria(TestRunCriteria testRunCriteria) {
        checkImmutable();
        this.testRunCriteria = testRunCriteria;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getTestSpecification()
     */
    @Override
    public String getTestSpecification() {
        return testSpecification;
    }

    public void setTestSpecification(String testSpecification) {
        checkImmutable();
        this.testSpecification = testSpecification;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getTestStatus()
     */
    @Override
    public TestStatus getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(TestStatus testStatus) {
        checkImmutable();
        this.testStatus = testStatus;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getTestSwVersion()
     */
    @Override
    public String getTestSwVersion() {
        return testSwVersion;
    }

    public void setTestSwVersion(String testSwVersion) {
        checkImmutable();
        this.testSwVersion = testSwVersion;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getTests()
     */
    @Override
    public Tests getTests() {
        return tests;
    }

    public void setTests(Tests tests) {
        checkImmutable();
        this.tests = tests;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getTransmissionModeSupported()
     */
    @Override
    public TransmissionModeSupported getTransmissionModeSupported() {
        return transmissionModeSupported;
    }

    public void setTransmissionModeSupported(TransmissionModeSupported transmissionModeSupported) {
        checkImmutable();
        this.transmissionModeSupported = transmissionModeSupported;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getTransmissionRate()
     */
    @Override
    public String getTransmissionRate() {
        return transmissionRate;
    }

    public void setTransmissionRate(String transmissionRate) {
        checkImmutable();
        this.transmissionRate = transmissionRate;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getUnavailableFunctionality()
     */
    @Override
    public String getUnavailableFunctionality() {
        return unavailableFunctionality;
    }

    public void setUnavailableFunctionality(String unavailableFunctionality) {
        checkImmutable();
        this.unavailableFunctionality = unavailableFunctionality;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getUncontrollableEnumValues()
     */
    @Override
    public UncontrollableEnumValues getUncontrollableEnumValues() {
        return uncontrollableEnumValues;
    }

    public void setUncontrollableEnumValues(UncontrollableEnumValues uncontrollableEnumValues) {
        checkImmutable();
        this.uncontrollableEnumValues = uncontrollableEnumValues;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getUnitAndScalingDefinition()
     */
    @Override
    public UnitAndScalingDefinition getUnitAndScalingDefinition() {
        return unitAndScalingDefinition;
    }

    public void setUnitAndScalingDefinition(UnitAndScalingDefinition unitAndScalingDefinition) {
        checkImmutable();
        this.unitAndScalingDefinition = unitAndScalingDefinition;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getUnits()
     */
    @Override
    public Units getUnits() {
        return units;
    }

    public void setUnits(Units units) {
        checkImmutable();
        this.units = units;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getUnitsAndScaling()
     */
    @Override
    public UnitsAndScaling getUnitsAndScaling() {
        return unitsAndScaling;
    }

    public void setUnitsAndScaling(UnitsAndScaling unitsAndScaling) {
        checkImmutable();
        this.unitsAndScaling = unitsAndScaling;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getUploadable()
     */
    @Override
    public Uploadable getUploadable() {
        return uploadable;
    }

    public void setUploadable(Uploadable uploadable) {
        checkImmutable();
        this.uploadable = uploadable;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getUudtAddress()
     */
    @Override
    public long getUudtAddress() {
        // Returns 0 before any set; independent of getUudtResponseAddresses.
        return uudtAddress;
    }

    public void setUudtAddress(long uudtAddress) {
        checkImmutable();
        this.uudtAddress = uudtAddress;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getUudtResponseAddresses()
     */
    @Override
    public UudtResponseAddresses getUudtResponseAddresses() {
        return uudtResponseAddresses;
    }

    public void setUudtResponseAddresses(UudtResponseAddresses uudtResponseAddresses) {
        checkImmutable();
        this.uudtResponseAddresses = uudtResponseAddresses;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getVersion()
     */
    @Override
    public String getVersion() {
        // Returns the version text unchanged; no parsing or comparison happens here.
        return version;
    }

    public void setVersion(String version) {
        checkImmutable();
        this.version = version;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getWarningIndicator()
     */
    @Override
    public WarningIndicator getWarningIndicator() {
        return warningIndicator;
    }

    public void setWarningIndicator(WarningIndicator warningIndicator) {
        checkImmutable();
        this.warningIndicator = warningIndicator;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getWarningIndicatorsRequested()
     */
    @Override
    public WarningIndicatorsRequested getWarningIndicatorsRequested() {
        return warningIndicatorsRequested;
    }

    public void setWarningIndicatorsRequested(WarningIndicatorsRequested warningIndicatorsRequested) {
        checkImmutable();
        this.warningIndicatorsRequested = warningIndicatorsRequested;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getWeek()
     */
    @Override
    public BigInteger getWeek() {
        // BigInteger is immutable, so unlike the year calendar, the returned value cannot be
        // altered by the caller.
        return week;
    }

    /**
     * Null is accepted and stored, after which getWeek returns null.
     */
    public void setWeek(BigInteger week) {
        checkImmutable();
        this.week = week;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getWriteRange()
     */
    @Override
    public WriteRange getWriteRange() {
        return writeRange;
    }

    public void setWriteRange(WriteRange writeRange) {
        checkImmutable();
        this.writeRange = writeRange;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getWriteable()
     */
    @Override
    public Writeable getWriteable() {
        return writeable;
    }

    public void setWriteable(Writeable writeable) {
        checkImmutable();
        this.writeable = writeable;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.melbevan.etis.runtime.mdx.MdxRoot#getYear()
     */
    @Override
    public XMLGregorianCalendar getYear() {
        // Returns the stored calendar itself. Because XMLGregorianCalendar has setters, a caller
        // that changes the returned object changes the value held here without going through
        // setYear, and so without checkImmutable. If the calendar's year field is undefined, its
        // getYear() returns DatatypeConstants.FIELD_UNDEFINED.
        return year;
    }

    /**
     * Stores the reference, so a caller that keeps the calendar it passed and modifies it later
     * changes this property too.
     */
    public void setYear(XMLGregorianCalendar year) {
        // The guard covers only this assignment; later mutation of the stored calendar object is
        // not routed through it.
        checkImmutable();
        this.year = year;
    }

}

/*
 * Gathers diagnostic trouble codes, asks a ServiceProcessor to read their extended data, and
 * decodes the raw replies into named, formatted records grouped per code. The three start methods
 * differ only in where the codes come from: every responding module, modules listed in
 * ModuleDTCInfo, or one module with optional historical codes. Each code of type CMDTC or
 * HISTORICAL becomes a three-byte EXTDtcInput, and duplicates are skipped. After the read, each
 * response is split into records using the module's MDX extended data definitions. The results go
 * into one shared map, which is cleared at the start of every run and exposed through
 * getExtendedDataRecordList.
 */
package com.melbevan.fdt.application.selftest.tests.extendeddata;

import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.data.module.did.AsciiDidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.DataType;
import com.melbevan.dsp.domain.vehicle.data.module.did.DidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.services.EXTDtcInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.runtime.mdx.DataDefinition;
import com.melbevan.etis.runtime.mdx.DtcExtendedDataRecord;
import com.melbevan.etis.runtime.mdx.EnumMember;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.vehicle.beans.evis.DTCType;
import com.melbevan.fdrs.comms.rnd.model.mdl2.api.AsciiParameters;
import com.melbevan.fdrs.comms.rnd.model.mdl2.pojo.AsciiParametersImpl;
import com.melbevan.fdrs.core.model.common.api.NumericParameters;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ExtendedDataRecord;
import com.melbevan.fdt.hmi.selftest.common.ExtendedDataRecordList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.otx.services.mdx.MdxHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the results of the latest run as instance state, so a new run replaces what an earlier
 * caller may still be reading.
 */
public class ExtendedDataRecordHelper {
	private static final Logger LOG = LoggerFactory.getLogger(ExtendedDataRecordHelper.class);

	/**
	 * Keyed by the code the processor returned; parseExtdata puts one entry per response entry,
	 * even when no record could be matched.
	 */
	private final Map<DiagnosticTroubleCode, List<ExtendedDataRecordList>> finalExtendedDataRecord = new HashMap<>();

	protected SelftestUtil selfTestUtil;
	protected final SelfTestImpl selfTestImpl;

	public ExtendedDataRecordHelper(SelfTestImpl stImpl) {
		this.selfTestImpl = stImpl;
	}

	/**
	 * Creates the helper on the first call and reuses it after that.
	 */
	public SelftestUtil getSelfTestUtil() {
		if (selfTestUtil == null) {
			selfTestUtil = new SelftestUtil();
		}
		return selfTestUtil;
	}

	/**
	 * Uses each responding module's own stored code list, then delegates decoding to
	 * parseExtendedDataRecords.
	 */
	public void startExtDatatest(ServiceProcessor serviceProcessor) throws VehicleCommsException {
		finalExtendedDataRecord.clear();
		List<BaseModule> respondingModules = VirtualNetwork.getInstance().getRespondingModules();
		List<EXTDtcInput> extDTCInputList = new ArrayList<>();
		for (BaseModule baseModule : respondingModules) {
			addExtInput(extDTCInputList, baseModule, baseModule.getDiagnosticTroubleCodes());
		}
		// The read has to run before parsing, because parsing takes its input from the processor's
		// getExtendedDataRespones map.
		serviceProcessor.readExtendedDataDTCforVW(extDTCInputList);
		parseExtendedDataRecords(serviceProcessor);
	}

	/**
	 * If a module has no MDX helper, its definition list is empty, so its entry is stored with an
	 * empty record list.
	 */
	public void parseExtendedDataRecords(ServiceProcessor serviceProcessor) {
		finalExtendedDataRecord.clear();
		Map<DiagnosticTroubleCode, byte[]> response = serviceProcessor.getExtendedDataRespones();
		for (Map.Entry<DiagnosticTroubleCode, byte[]> value : response.entrySet()) {
			DiagnosticTroubleCode dtc = value.getKey();
			MdxHelper mdxHelper = Common.getMDXHelper(dtc.getModuleAddress(), selfTestImpl.getApplication());
			List<DtcExtendedDataRecord> extendedDataRecords = getExtendedDataRecordsfromMdx(mdxHelper);
			parseExtdata(value, extendedDataRecords);
		}
	}

	/**
	 * Only DtcList entries that have both an info list and a test id are queried; their codes are
	 * gathered into lstDSPDTC before a single read.
	 */
	public void startExtDataTestForAllCMDTC(ServiceProcessor stsrv, List<ModuleDTCInfo> modDtcList) throws VehicleCommsException {
		finalExtendedDataRecord.clear();
		List<EXTDtcInput> extDTCInputList = new ArrayList<>();
		List<DiagnosticTroubleCode> lstDSPDTC = new ArrayList<>();
		for (ModuleDTCInfo modDtc : modDtcList) {
			for (DtcList dtcList : modDtc.getModuleDtcList()) {
				if (dtcList.getDtcInfoList() != null && dtcList.getTestId() != null) {
					getDTCForExtData(dtcList, stsrv, modDtc, lstDSPDTC);
				}
			}
		}
		addExtInputForAllCMDTC(extDTCInputList, lstDSPDTC);
		stsrv.readExtendedDataDTCforVW(extDTCInputList);
		Map<DiagnosticTroubleCode, byte[]> response = stsrv.getExtendedDataRespones();
		for (Map.Entry<DiagnosticTroubleCode, byte[]> value : response.entrySet()) {
			DiagnosticTroubleCode dtc = value.getKey();
			MdxHelper mdxHelper = Common.getMDXHelper(dtc.getModuleAddress(), selfTestImpl.getApplication());
			// A missing helper is only logged; the entry is still parsed against an empty
			// definition list and stored without records.
			if (mdxHelper == null) {
				LOG.info("Skipping extended data for module " + dtc.getModuleAddress());
			} else {
				LOG.info("MdxHelper successfully obtained for module " + dtc.getModuleAddress() + ". Retrieving extended data...");
			}
			List<DtcExtendedDataRecord> extendedDataRecords = getExtendedDataRecordsfromMdx(mdxHelper);
			parseExtdata(value, extendedDataRecords);
		}
	}

	/**
	 * The node address is read as hexadecimal, so "1A" becomes 26. A CONT list adds the continuous
	 * codes; a HISTORICAL list adds historical codes that are not also continuous. The returned
	 * list is the same lstDSPDTC that was passed in.
	 */
	private List<DiagnosticTroubleCode> getDTCForExtData(DtcList dtcList, ServiceProcessor stsrv, ModuleDTCInfo modDtc, List<DiagnosticTroubleCode> lstDSPDTC) {
		List<DiagnosticTroubleCode> lstcmdtcs = null;
		VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(Common.getModuleNetworkType(Integer.parseInt(modDtc.getModuleNodeAddress(), 16), modDtc.getNetworkType()));
		if("CONT".equals(dtcList.getTestId())) {
			lstcmdtcs = stsrv.getDiagnosticTroubleCodes("DSP_CONTDTC", Integer.parseInt(modDtc.getModuleNodeAddress(), 16), networkType);
			lstDSPDTC.addAll(lstcmdtcs);
		} else if ("HISTORICAL".equals(dtcList.getTestId())) {
			lstcmdtcs = stsrv.getDiagnosticTroubleCodes("DSP_CONTDTC", Integer.parseInt(modDtc.getModuleNodeAddress(), 16), networkType);
			List<DiagnosticTroubleCode> lstDSPHistorical = stsrv.getDiagnosticTroubleCodes("DSP_HISTORICAL", Integer.parseInt(modDtc.getModuleNodeAddress(), 16), networkType);
			List<DiagnosticTroubleCode> filteredHistoricalDtc = removeDuplicateHistoricalDTC(lstDSPHistorical, lstcmdtcs);
			lstDSPDTC.addAll(filteredHistoricalDtc);
		} else {
			LOG.debug("Module {} does not have CM_DTC / HISTORICAL dtc",modDtc.getModule());
		}
		return lstDSPDTC;
	}

	/**
	 * If either list is null, the result is empty, so historical codes are dropped when no
	 * continuous list came back.
	 */
	private List<DiagnosticTroubleCode> removeDuplicateHistoricalDTC(List<DiagnosticTroubleCode> historicalDtcs, List<DiagnosticTroubleCode> cmdtcs) {
		List<DiagnosticTroubleCode> filteredHistoricalDtc = null;
		if (historicalDtcs != null && cmdtcs != null) {
			filteredHistoricalDtc = getFilteredHistoricalDtc(historicalDtcs, cmdtcs);
		} else {
			filteredHistoricalDtc = new ArrayList<>();
		}
		return filteredHistoricalDtc;
	}

	/**
	 * The copy-on-write list lets elements be removed while iterating, because the loop walks a
	 * snapshot. A historical code is removed when both its id and its code string match a
	 * continuous code.
	 */
	private List<DiagnosticTroubleCode> getFilteredHistoricalDtc(List<DiagnosticTroubleCode> historicalDtcs, List<DiagnosticTroubleCode> cmdtcs) {
		List<DiagnosticTroubleCode> histDtcsCopy = new CopyOnWriteArrayList<>(historicalDtcs);
		for (DiagnosticTroubleCode histDtc : histDtcsCopy) {
			for (DiagnosticTroubleCode cmdtc : cmdtcs) {
				if (cmdtc.getDtcId().equals(histDtc.getDtcId()) && cmdtc.getCodeAsString().equals(histDtc.getCodeAsString())) {
					histDtcsCopy.remove(histDtc);
				}
			}
		}
		return histDtcsCopy;
	}

	/**
	 * With hasHistoricalTest set, non-duplicate historical codes are appended to the caller's dtcs
	 * list itself. Every input then uses this module's address and protocol.
	 */
	public void startExtDataIndividualModuletest(boolean hasHistoricalTest, ServiceProcessor stsrv, BaseModule module, List<DiagnosticTroubleCode> dtcs) throws VehicleCommsException {
		finalExtendedDataRecord.clear();
		List<EXTDtcInput> extDTCInputList = new ArrayList<>();
		if (hasHistoricalTest) {
			List<DiagnosticTroubleCode> lstDSPHistorical = stsrv.getDiagnosticTroubleCodes("DSP_HISTORICAL", module.getAddress(), module.getNetworkProtocol());
			lstDSPHistorical = removeDuplicateHistoricalDTC(lstDSPHistorical, dtcs);
			dtcs.addAll(lstDSPHistorical);
		}
		addExtInput(extDTCInputList, module, dtcs);
		stsrv.readExtendedDataDTCforVW(extDTCInputList);
		Map<DiagnosticTroubleCode, byte[]> response = stsrv.getExtendedDataRespones();
		for (Map.Entry<DiagnosticTroubleCode, byte[]> value : response.entrySet()) {
			DiagnosticTroubleCode dtc = value.getKey();
			MdxHelper mdxHelper = Common.getMDXHelper(dtc.getModuleAddress(), selfTestImpl.getApplication());
			List<DtcExtendedDataRecord> extendedDataRecords = getExtendedDataRecordsfromMdx(mdxHelper);
			parseExtdata(value, extendedDataRecords);
		}
	}

	/**
	 * Keeps the first six hex characters of the code with spaces removed and splits them into
	 * three bytes: "12 34 56 78" gives "123456", which becomes 0x12=18, 0x34=52 and 0x56=86. A
	 * code shorter than six characters makes substring throw.
	 */
	private void addExtInputForAllCMDTC(List<EXTDtcInput> extDTCInputList, List<DiagnosticTroubleCode> lstDSPDTC) {
		for (DiagnosticTroubleCode dspDTC : lstDSPDTC) {
			if (dspDTC.getDtcType().equals(DTCType.CMDTC) || dspDTC.getDtcType().equals(DTCType.HISTORICAL)) {
				String dtcId = dspDTC.getCodeAsString().replace(" ", "").substring(0, 6).toUpperCase(Locale.ENGLISH);
				int dtcNumber1 = Integer.decode("0X" + dtcId.substring(0, 2)).intValue();
				int dtcNumber2 = Integer.decode("0X" + dtcId.substring(2, 4)).intValue();
				int dtcNumber3 = Integer.decode("0X" + dtcId.substring(4, 6)).intValue();
				// Address and network type come from the code itself, unlike addExtInput, which
				// takes them from the module.
				EXTDtcInput extDTCInput = new EXTDtcInput(dspDTC.getModuleAddress(), dspDTC.getNetworkType(), dtcNumber1, dtcNumber2, dtcNumber3);
				if (!isDuplicateDtc(extDTCInputList, extDTCInput)) {
					extDTCInputList.add(extDTCInput);
				}
			}
		}
	}

	/**
	 * A linear scan that relies on EXTDtcInput.equals.
	 */
	private boolean isDuplicateDtc(List<EXTDtcInput> extDTCInputList, EXTDtcInput extDTCInput) {
		for (EXTDtcInput extInput : extDTCInputList) {
			if (extInput.equals(extDTCInput)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same byte split as addExtInputForAllCMDTC, but every input is addressed to the given module.
	 */
	private void addExtInput(List<EXTDtcInput> extDTCInputList, BaseModule module, List<DiagnosticTroubleCode> dtcs) {
		for (DiagnosticTroubleCode dspDTC : dtcs) {
			if (dspDTC.getDtcType().equals(DTCType.CMDTC) || dspDTC.getDtcType().equals(DTCType.HISTORICAL)) {
				String dtcId = dspDTC.getCodeAsString().replace(" ", "").substring(0, 6).toUpperCase(Locale.ENGLISH);
				int dtcNumber1 = Integer.decode("0X" + dtcId.substring(0, 2)).intValue();
				int dtcNumber2 = Integer.decode("0X" + dtcId.substring(2, 4)).intValue();
				int dtcNumber3 = Integer.decode("0X" + dtcId.substring(4, 6)).intValue();
				EXTDtcInput extDTCInput = new EXTDtcInput(module.getAddress(), module.getNetworkProtocol(), dtcNumber1, dtcNumber2, dtcNumber3);
				if (!isDuplicateDtc(extDTCInputList, extDTCInput)) {
					extDTCInputList.add(extDTCInput);
				}
			}
		}
	}

	/**
	 * Returns an empty list when the helper is null or resolution fails; the failure is logged.
	 */
	private List<DtcExtendedDataRecord> getExtendedDataRecordsfromMdx(MdxHelper mdxHelper) {
		List<DtcExtendedDataRecord> extendedDataRecords = new ArrayList<>();
		if (mdxHelper != null) {
			try {
				extendedDataRecords = mdxHelper.getDtcExtendedDataRecords();
			} catch (MdxResolutionException e) {
				LOG.error("Exception is ", e);
			}
		}
		return extendedDataRecords;
	}

	/**
	 * A response is a sequence of one record-number byte followed by that record's bytes, with the
	 * length taken from the MDX byteSize. Example: 01 AA BB 02 CC, with record 1 of size 2 and
	 * record 2 of size 1, gives record 1 = AA BB and record 2 = CC.
	 */
	private void parseExtdata(Map.Entry<DiagnosticTroubleCode, byte[]> dtcValue, List<DtcExtendedDataRecord> extendedDataRecords) {
		byte[] arrayData = dtcValue.getValue();
		int arraySize = arrayData.length;
		int pos = 0;
		List<ExtendedDataRecordList> extenedDataRecordList = new ArrayList<>();
		while (arraySize > pos) {
			byte[] codeBytesDid = Arrays.copyOfRange(arrayData, pos, pos + 1);
			pos = pos + 1;
			String rawValDid = byteArrayToHexString(codeBytesDid);
			// Converting through hex makes the record number 0 to 255, never negative.
			int record = Integer.parseInt(rawValDid,16);

			ExtendedDataRecordList extdataRecordList = new ExtendedDataRecordList();
			// If no definition matches, only the one number byte is consumed, so the following
			// payload bytes are read as record numbers.
			for (DtcExtendedDataRecord extdataRec : extendedDataRecords) {
				if (record == extdataRec.getNumber()) {
					List<ExtendedDataRecord> extDataRecord = new ArrayList<>();
					// intValueExact throws if byteSize is not a whole number that fits in an int.
					int size = new BigDecimal(extdataRec.getByteSize()).intValueExact();
					// copyOfRange pads with zeros when the record runs past the end of the
					// response.
					byte[] recData = Arrays.copyOfRange(arrayData, pos, pos + size);
					List<SubField> subFields = extdataRec.getSubField();
					for (SubField sf : subFields) {
						// A failing subfield is logged and skipped; the other subfields of the
						// record are still decoded.
						try {
							parseSubFieldRecords(recData, sf, extDataRecord, record, size);
						} catch (Exception e) {
							LOG.error("Exception is ", e);
						}
					}
					extdataRecordList.setRecordNum(record);
					extdataRecordList.setExtendedDataRecordList(extDataRecord);
					extenedDataRecordList.add(extdataRecordList);
					pos = pos + size;
					break;
				}
			}
		}
		// put replaces any earlier entry for an equal key.
		finalExtendedDataRecord.put(dtcValue.getKey(), extenedDataRecordList);
	}

	/**
	 * Bit positions count from the least significant bit of recData, read as one big-endian
	 * number.
	 */
	private void parseSubFieldRecords(byte[] recData, SubField sf, List<ExtendedDataRecord> extDataRecord, int recordNum, int size) {
		int lsb = new BigDecimal(sf.getLeastSigBit()).intValueExact();
		int msb = new BigDecimal(sf.getMostSigBit()).intValueExact();
		byte[] data = extractData(recData, lsb, msb);
		for (DataDefinition dataDefinition : sf.getDataDefinition()) {
			handleDataDefinition(data, dataDefinition, sf, extDataRecord, recordNum,size);
		}
	}

	private void handleDataDefinition(byte[] data, DataDefinition dataDefinition, SubField sf, List<ExtendedDataRecord> extDataRecord, int recordNum, int size) {
		String value = "";
		String name = "";
		// A definition judged not valid with more than four extracted bytes is shown as raw hex
		// under a marked name.
		if (!isValidRecord(size, dataDefinition) && (data.length > 4)) {
			String bufferDump = byteArrayToHexString(data);
			value = bufferDump;
			// The leading "Param_" is stripped without regard to case, so "Param_VoltaPoten"
			// becomes "VoltaPoten"; the "<br>" puts the raw marker on a second line.
			name = sf.getName().replaceFirst("(?i)^Param_", "") + "<br>"+ "(Extended Data Response (Raw))";
		} else {
			DidParameter converter = getConverter(dataDefinition);
			value = getDataFormatted(data, converter,dataDefinition);
			// The precision lookup uses the unstripped subfield name.
			value = getConvertedValue(dataDefinition, value, sf.getName());
			name = sf.getName().replaceFirst("(?i)^Param_", "");
		}
		String unit = "";
		// A unit is attached only to unsigned types.
		if (dataDefinition.getDataType().getName().equalsIgnoreCase("unsigned") && dataDefinition.getNumericParameters().getUnits() != null ) {
			unit = dataDefinition.getNumericParameters().getUnits().getLiteral();
		}
		if (dataDefinition.getDataType().getName().equalsIgnoreCase("enumerated") && dataDefinition.getEnumeratedParameters() != null ) {
			// A non-numeric or null value makes Integer.parseInt throw, and parseExtdata's catch
			// then drops this subfield.
			value = handleEnumeratedDataType(dataDefinition, value);
		}
		unit = handleSubfieldWithInvalidUnits(unit);
		LOG.info("Field Name : " + name + " Value : " + value +" Unit : " + unit);
		ExtendedDataRecord record = new ExtendedDataRecord(recordNum, name, value, unit);
		extDataRecord.add(record);
	}

	/**
	 * Returns the description of the first member whose value equals the number, so "02" matches
	 * 2; with no match the value is returned unchanged.
	 */
	private String handleEnumeratedDataType(DataDefinition dataDefinition, String value) {
		String recValue = value;
		for (EnumMember member : dataDefinition.getEnumeratedParameters().getEnumMember()) {
			int enumValue = new BigDecimal(member.getEnumValue()).intValueExact();
			if (Integer.parseInt(recValue) == enumValue) {
				recValue = member.getDescription();
				break;
			}
		}
		return recValue;				
	}

	/**
	 * Returns false only when the type name is null, or when numeric parameters exist and all of
	 * the following hold: size over 4, type not float or double, resolution 1/1, offset 0, units
	 * "Undefined / Not Used" and range 0..0. Offset and range are truncated to ints.
	 */
	private boolean isValidRecord(int size, DataDefinition dataDefinition) {
		boolean isValidRecord = true;
		String dataType = dataDefinition.getDataType().getName();
		NumericParameters numParam = dataDefinition.getNumericParameters();
		if (dataType == null) {
			isValidRecord = false;
		} else if (numParam != null) {
			int resolutionNumerator = new BigDecimal(numParam.getResolution().getNumerator()).intValueExact();
			int resolutionDenominator = new BigDecimal(numParam.getResolution().getDenominator()).intValueExact();
			int offSet = BigDecimal.valueOf(numParam.getOffset()).intValue();
			String units = numParam.getUnits() != null ? numParam.getUnits().getLiteral() : null;
			int rangeLow = BigDecimal.valueOf(numParam.getRangeLow()).intValue();
			int rangeHigh = BigDecimal.valueOf(numParam.getRangeHigh()).intValue();
			boolean isFloatOrDouble = dataType.equalsIgnoreCase("Float") || dataType.equalsIgnoreCase("Double");
			boolean isResolutionOne = resolutionNumerator == 1 && resolutionDenominator == 1;
			boolean isOffsetZero = offSet == 0;
			boolean isUnitsUndefined = "Undefined / Not Used".equalsIgnoreCase(units);
			boolean isRangeZero = rangeLow == 0 && rangeHigh == 0;
			boolean validRecordCondition1 = size > 4 && !isFloatOrDouble && isResolutionOne;
			boolean validRecordCondition2 = isOffsetZero && isUnitsUndefined && isRangeZero;
			return !validRecordCondition1 || !validRecordCondition2;
		}
		return isValidRecord;
	}

	/**
	 * Both null and empty input give "".
	 */
	private String handleSubfieldWithInvalidUnits(String unit) {
		if (unit != null && !unit.isEmpty()) {
			return unit;
		} else	{
			return "";
		}
	}

	/**
	 * Unsigned values get the decimal places listed in PrecisionValue, default 0: "12.345" for
	 * Param_VoltaPoten becomes "12.35". String.format uses the default locale, so the decimal
	 * separator can vary.
	 */
	private String getConvertedValue(DataDefinition dataDefinition, String value, String name) {
		String precision = PrecisionValue.fromString(name);
		if (dataDefinition.getDataType().getName().equalsIgnoreCase("unsigned")) {
			String formatSpec = "%."+ precision + "f";
			return String.format(formatSpec, Double.valueOf(value));
		}
		return value;
	}

	/**
	 * With a converter, the decoded object's text is returned. Without one, hex bytes are turned
	 * into decimal for unsigned or enumerated types: 05 gives "05" and 01 0A gives "266".
	 * Otherwise the raw hex is returned, or null.
	 */
	public String getDataFormatted(byte[] data, DidParameter converter, DataDefinition dataDefinition) {
		if (converter != null && data != null) {
			Object obj = converter.decode(data);
			if (obj != null) {
				return converter.decode(data).toString();
			} else {
				return null;
			}
		} else if (data != null) {
			String dataString = getDataAsString(data).replace(" ", "");
			if (!"".equals(dataString) && (dataDefinition.getDataType().getName().equalsIgnoreCase("unsigned") || dataDefinition.getDataType().getName().equalsIgnoreCase("enumerated"))) {
				// Integer.parseInt throws for hex above 7FFFFFFF.
				return String.format("%02d", Integer.parseInt(dataString, 16));
			} else if (dataDefinition.getDataType().getName().equalsIgnoreCase("bytes") || !dataString.isEmpty()) {
				return dataString;
			}
		}
		return null;
	}

	/**
	 * Bytes 0a ff give "0A FF"; trim removes the trailing space.
	 */
	public String getDataAsString(byte[] data) {
		String dataAsString = null;
		if (data != null) {
			StringBuilder sb = new StringBuilder();
			for (byte b : data) {
				sb.append(String.format("%02x ", b &0xff));
			}
			dataAsString = sb.toString().toUpperCase(Locale.ENGLISH).trim();
		}
		return dataAsString;
	}

	/**
	 * Example: payload 12 34 with lsb 4 and msb 11 builds mask 0x0FF0; the AND gives 0x0230 and
	 * the shift gives 0x23. A payload whose first byte has its top bit set is read as negative. An
	 * empty payload makes the BigInteger constructor throw.
	 */
	private byte[] extractData(byte[] payload, int lsb, int msb) {
		BigInteger data = new BigInteger(payload);
		BigInteger mask = BigInteger.ZERO;
		int length = msb - lsb + 1;
		for (int i = 0; i < length; i++) {
			mask = mask.shiftLeft(1);
			mask = mask.or(BigInteger.ONE);
		}
		mask = mask.shiftLeft(lsb);
		data = data.and(mask);
		data = data.shiftRight(lsb);
		// toByteArray can add a leading 00, so 0x80 comes back as 00 80, and a zero result comes
		// back as one 00 byte.
		return data.toByteArray();
	}

	/**
	 * Numeric parameters take priority; the ascii check compares the data type's toString, not
	 * getName. Returns null otherwise, which sends getDataFormatted down its hex path.
	 */
	public DidParameter getConverter(DataDefinition dataDefinition) {
		Object o = null;
		NumericParameters numParam = dataDefinition.getNumericParameters();
		if (numParam != null) {
			o = new NumericDidParameter(numParam, DataType.getDataforName(dataDefinition.getDataType().getName()));
		} else if (dataDefinition.getDataType() != null && dataDefinition.getDataType().toString().equals("ascii")) {
			AsciiParameters asciiParam = new AsciiParametersImpl();
			asciiParam.setAsciiFillValue("0x00");
			asciiParam.setJustification("left");
			o = new AsciiDidParameter(asciiParam);
		}
		return (DidParameter) o;
	}

	public static String byteArrayToHexString(byte[] byteArray) {
		String s = "";
		StringBuilder dataStr = new StringBuilder(s);
		for (byte b : byteArray) {
			// %X on a Byte prints it as unsigned, so -1 becomes "FF".
			dataStr.append(String.format("%02X", Byte.valueOf(b)));
		}
		return dataStr.toString();
	}

	/**
	 * Returns the live map, not a copy; the next run clears it.
	 */
	public Map<DiagnosticTroubleCode, List<ExtendedDataRecordList>> getExtendedDataRecordList() {
		return finalExtendedDataRecord;
	}

	/**
	 * Maps exact subfield names to the number of decimal places used for unsigned values.
	 */
	public enum PrecisionValue {
		PARAM_KM("1", "Param_KmMilea"),
		PARAM_CALCULOADVALUE("2", "Param_CalcuLoadValue"),
		PARAM_ENGINTEMPE("1", "Param_EnginTempe"),
		PARAM_INLETAIRTEMPE("1", "Param_InletAirTempe"),
		PARAM_VOLTAPOTEN("2", "Param_VoltaPoten");

		private final String preValue;
		private final String subField;

		PrecisionValue(String precisionValue, String sf) {
			this.preValue = precisionValue;
			this.subField = sf;
		}

		public String getPrecisionValue() {
			return preValue;
		}

		public String getSubField() {
			return subField;
		}

		/**
		 * The match is exact and case-sensitive; an unknown name gives "0", meaning no decimals.
		 */
		public static String fromString(String subField) {
			for (PrecisionValue status : PrecisionValue.values()) {
				if (subField.equals(status.getSubField())) {
					return status.getPrecisionValue();
				}
			}
			return "0";
		}				
	}
}

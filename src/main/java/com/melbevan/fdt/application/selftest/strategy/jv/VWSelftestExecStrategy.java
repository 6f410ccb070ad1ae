/*
 * VW selftest strategy that works with the DSP retrieve service itself. Continuous DTCs are
 * requested for one module and read back as DSP_CONTDTC. Each code becomes a DTCInfo through the
 * module's spec strategy, and the module's response sets the DtcList test status. Extended data
 * records are fetched by an ExtendedDataRecordHelper kept in a field, then matched onto CONT and
 * HISTORICAL entries by DTC code and status byte.
 */
package com.melbevan.fdt.application.selftest.strategy.jv;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.services.RetrieveDTCInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.strategy.ISelftestExecStrategy;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.application.selftest.tests.extendeddata.ExtendedDataRecordHelper;
import com.melbevan.fdt.application.selftest.tests.snapshot.SnapshotHelper;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ExtendedDataRecordList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides implementation of
 * {@link com.melbevan.fdt.application.selftest.strategy.ISelftestExecStrategy
 * ISelftestExecStrategy} interface for VW modules
 * 
 *
 */
public class VWSelftestExecStrategy extends JVSelftestExecStrategy implements ISelftestExecStrategy {

	private static final Logger LOG = LoggerFactory.getLogger(VWSelftestExecStrategy.class);

	/**
	 * Looked up once by getRetrieveService, then reused for every later call on this instance.
	 */
	private ServiceProcessor serviceInstance = null;
	
	/**
	 * Assigned only in reportCONTDTCsFromService; loadDTCDataFromService and setExtDataRecords
	 * read it, so that call must have run on this instance first.
	 */
	private SelftestUtil stUtil;

	/**
	 * Replaced on each readExtendedDataRecords call; setExtDataRecordValues reads the records of
	 * the latest one.
	 */
	private ExtendedDataRecordHelper extDataHelper = null;

	@Override
	public List<DTCInfo> reportCONTDTCsFromService(Module module, DtcList dtcList, SelftestHelper selftestHelper) {
		LOG.info("VWSelftestExecStrategy : reportCONTDTCsFromService ..!!]");
		List<DTCInfo> dtcInfoList = new ArrayList<>();
		final VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(
				Common.getModuleNetworkType(module.getNodeAddress(), (module.getNetworkType())));

		stUtil = selftestHelper.getSelfTestImpl().getSelfTestUtil();
		int moduleAddr = module.getNodeAddress();

		try {

			List<RetrieveDTCInput> lstReq = new ArrayList<>();
			// One request for this single module, wrapped in a list because
			// readDiagnosticTroubleCodes takes a list.
			lstReq.add(selftestHelper.getDTCInputRequest(module, false));
			selftestHelper.getSelfTestImpl().getRetrieveService().readDiagnosticTroubleCodes(lstReq);

			// Parse the DTC data set from DSP_Services
			// Name:DSP_CONTDTC / DSP_HISTORICAL(for Historical Selftest)
			loadDTCDataFromService(dtcInfoList, moduleAddr, selftestHelper.isGGDSModule(moduleAddr), false, selftestHelper,
					networkType);

			// Status is set after parsing, so dtcInfoList keeps parsed entries even without a good
			// response. A negative response is checked first and clears the no-response mark;
			// otherwise silence marks the module as not responding and a reply gives Completed.
			if (selftestHelper.getSelfTestImpl().getRetrieveService().isModuleRespondNegative(moduleAddr, networkType,
                    "DSP_CONTDTC")) {
				selftestHelper.clearModuleNoResponse(Integer.toHexString(module.getNodeAddress()),
                        module.getNetworkType());
				dtcList.setTestStatus("Negative Response");
			} else {
				if (!selftestHelper.getSelfTestImpl().getRetrieveService().isModuleResponded(moduleAddr, networkType,
                        false)) {
					dtcList.setTestStatus("NoResponse");
					VirtualNetworkHelper.updateModuleNoResponse(Integer.toHexString(module.getNodeAddress()), networkType);
				} else {
					selftestHelper.clearModuleNoResponse(Integer.toHexString(module.getNodeAddress()),
                            module.getNetworkType());
					dtcList.setTestStatus("Completed");
				}
			}
		} catch (VehicleCommsException e) {
			VirtualNetworkHelper.updateModuleNoResponse(Integer.toHexString(module.getNodeAddress()), networkType);
			LOG.error("error", e);
			// A lost device connection cancels device handling and returns an empty list, dropping
			// anything parsed before the failure.
			if (e.getCause().getMessage().contains("Unable to obtain device connection")) {
				selftestHelper.getSelfTestImpl().setDeviceHandlingResponse(DeviceHandlingResponse.CANCEL);
				return new ArrayList<>();
			} else {
				// 2 means the user chose to retry
				if (selftestHelper.getStUtil().failTestAndHandleSelftestExceptions(
						new FdtCommsException("J2534Exception", e.getCause()), new DtcList()) == 2) {
					LOG.debug("Retry reportCONTDTCsFromService..");
					// A retry reruns the whole request with the same arguments and returns that
					// call's list; each new failure asks the user again.
					return reportCONTDTCsFromService(module, dtcList, selftestHelper);
				}
			}
		}
		// Also reached after a failure the user did not retry; that failure was reported on a new
		// DtcList, so the caller's dtcList keeps its earlier status.
		return dtcInfoList;
	}

	/**
	 * Load DTC data from the retrieve service
	 * 
	 * @param dtcInfoList
	 * @param moduleAddr
	 * @param bGGDScont
	 * @param bHistoricalDTC
	 * @param selftestHelper
	 * @param networkType
	 */
	public void loadDTCDataFromService(List<DTCInfo> dtcInfoList, int moduleAddr, boolean bGGDScont,
			boolean bHistoricalDTC, SelftestHelper selftestHelper, VehicleNetwork networkType) {
		Common.getMDXHelper(moduleAddr, selftestHelper.getSelfTestImpl().getApplication());

		List<DiagnosticTroubleCode> lstDSPDTC = null;

		

		// The flag picks the data set name; reportCONTDTCsFromService always passes false, giving
		// DSP_CONTDTC.
		lstDSPDTC = this.getRetrieveService().getDiagnosticTroubleCodes(
				bHistoricalDTC ? "DSP_HISTORICAL" : "DSP_CONTDTC", moduleAddr, networkType);

		for (DiagnosticTroubleCode dspDTC : lstDSPDTC) {
			DTCInfo dtcInfo = new DTCInfo();
			Dtc dTC = ProxyMdxObject.createProxy(Dtc.class);

			// The module's spec strategy fills dtcInfo and the new Dtc proxy from the raw DSP
			// code.
			selftestHelper.getSelfTestImpl().getSpecExecStrategy(stUtil.getModuleSpec(moduleAddr)).createDTCInfo(moduleAddr,
                    selftestHelper, dspDTC, dtcInfo, dTC);

			// extract status byte
			String strStatusByte = "0X" + dspDTC.getStatusCode().trim();
			// The status code is hex text: a code of 2F becomes 0X2F and decodes to 47.
			int statusByteValue = Integer.decode(strStatusByte);

			if (bGGDScont) { // clear bit 4 of the status byte for GGDS modules
				// 0xEF masks off the value 16, so 0x3F (63) becomes 0x2F (47), and a bit already
				// clear stays clear.
				statusByteValue &= 0xEF;
			}
			dtcInfo.setStatusByteDesc(statusByteValue);
			dtcInfo.setDtcSnapshot(null);

			dtcInfoList.add(dtcInfo);

		}

	}

	public ServiceProcessor getRetrieveService() {
		if(serviceInstance == null) {
			serviceInstance = ServiceHelper.getService(ServiceProcessor.class);
		}
		return serviceInstance;
	}

	@Override
	public void readExtendedDataRecords(ModuleDTCInfo moduleDtcs, BaseModule module, SelfTestImpl selfTestImpl,
			List<DiagnosticTroubleCode> dtcs) throws VehicleCommsException {
		ExtendedDataRecordHelper extendedDatarecordHelper = new ExtendedDataRecordHelper(selfTestImpl);
		setExtDataHelper(extendedDatarecordHelper);
		// Historical mode is on when the current test list contains the text Historical.
		extDataHelper.startExtDataIndividualModuletest(
				selfTestImpl.getCurrentTestList().contains("Historical"), getRetrieveService(), module,
				dtcs);
		setExtendedDataRecords(moduleDtcs, module, selfTestImpl);
	}

	private void setExtendedDataRecords(ModuleDTCInfo moduleDtcs, BaseModule module, SelfTestImpl selftest) {
		for (DtcList dtcList : moduleDtcs.getModuleDtcList()) {
			// Only lists that have both DTC entries and a test id of CONT or HISTORICAL receive
			// records; all others are skipped.
			if (dtcList.getDtcInfoList() != null && dtcList.getTestId() != null) {
				if ("CONT".equals(dtcList.getTestId())
						|| "HISTORICAL".equals(dtcList.getTestId())) {
					setExtDataRecords(dtcList, module, selftest);
				}
			}

		}
	}

	private void setExtDataRecords(DtcList dtcList, BaseModule module, SelfTestImpl selftest) {
		for (DTCInfo dtcInfo : dtcList.getDtcInfoList()) {
			// Entries that are null or lack an SAE code are skipped; the rest go to the spec
			// strategy chosen from the module's spec.
			if (dtcInfo != null && dtcInfo.getSaeCode() != null) {
				selftest.getSpecExecStrategy(stUtil.getModuleSpec(module.getAddress()))
						.setExtendedDataRecordValues(dtcInfo);

			}
		}
	}

	// Setting the data records into DTcInfo
	public void setExtDataRecordValues(DTCInfo dtcInfo) {
		for (Map.Entry<DiagnosticTroubleCode, List<ExtendedDataRecordList>> map : extDataHelper.getExtendedDataRecordList()
				.entrySet()) {
			int statusByteDecimal = Integer.parseInt(map.getKey().getStatusCode().trim(), 16);
			// Spaces are removed and the first six characters kept, so a code read as A1 B2 C3 08
			// becomes A1B2C3, decoded as 0xA1B2C3.
			String dtcId = map.getKey().getCodeAsString().replace(" ", "").substring(0, 6)
					.toUpperCase(Locale.ENGLISH);
			int dtcIdTodecimal = Integer.decode("0X" + dtcId);
			// The id text after its first four characters is decoded as hex, so both sides compare
			// as numbers.
			String dtcIdFromEvis = dtcInfo.getDtc().getId().substring(4, dtcInfo.getDtc().getId().length());
			int dtcIdFromEvisAsDecimal = Integer.decode("0X" + dtcIdFromEvis);
			// The code and the hex-parsed status byte must both match; when several map entries
			// match, the last one visited replaces earlier ones on dtcInfo.
			if (dtcIdTodecimal == dtcIdFromEvisAsDecimal && dtcInfo.getStatusByteDesc() == statusByteDecimal) {
				dtcInfo.setExtendedDataRecord(map.getValue());
			}
		}
	}

	// Setting the ExtendedDataHelper to field variable
	private void setExtDataHelper(ExtendedDataRecordHelper extDataHelper) {
		this.extDataHelper = extDataHelper;
	}

	@Override
	public boolean startSNAPSHOTTestfromService(boolean bHistorical,
			Map<Module, ModuleDTCInfo> mapSnapShotRequiredData, SelftestHelper selftestHelper) {
		// Same JV snapshot path as the JMC strategy: a fresh SnapshotHelper per call, then its
		// availability flag.
		SnapshotHelper snapshotHelper = new SnapshotHelper(selftestHelper, mapSnapShotRequiredData);
		snapshotHelper.startJVSNAPSHOTTestfromService(bHistorical);
		return snapshotHelper.isSnapshotAvailable();
	}

}

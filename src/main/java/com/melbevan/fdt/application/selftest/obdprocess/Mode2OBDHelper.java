/*
 * Runs the MODE2 step of a self test for one module and turns the service's DTCs into HMI DTC
 * records. readMode2DTCs drives it. It takes the DTC codes of the CONT test already stored on the
 * module and asks the retrieve service for MODE2 or freeze-frame DTCs for those codes. It then
 * maps each returned code, failure type, status and snapshot DID list into a DTCInfo and appends
 * the result as a MODE2 list on the module. The mode2TestStarted flag is set during the read and
 * turned into the test status afterwards, while isOBDFreezeFrame chooses the request type,
 * freeze-frame entry and snapshot labels.
 */
package com.melbevan.fdt.application.selftest.obdprocess;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotDIDInfo;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotData;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.services.Mode2DTCInput;
import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.printresult.PrintResultValues;
import com.melbevan.fdt.application.selftest.remote.diag.RDSelftestHelper;
import com.melbevan.fdt.application.selftest.remote.diag.SelfTestRDImpl;
import com.melbevan.fdt.application.selftest.supportedPidsProcess.CommonPidsSupportDataHelper;
import com.melbevan.fdt.application.selftest.tests.SelftestCommonHelper;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.application.selftest.tests.snapshot.SnapshotHelper;
import com.melbevan.fdt.application.selftest.translation.SelftestTranslationHelper;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.application.selftest.utils.dtc.DTCUtil;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;
import com.melbevan.otx.services.user.command.GetRegionalSettings;
import com.melbevan.otx.services.user.config.RegionalSettings;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Mode2OBDHelper extends SelftestCommonHelper {

	private static final Logger LOG = LoggerFactory
            .getLogger(Mode2OBDHelper.class);
	private SelfTestImpl stImpl;
	private static final String J2534_EXCEPTION = "J2534Exception";
	private SelftestHelper stHelper;
	/**
	 * Starts true and is set by the CONT check and by each service read; getTestStatus reads it,
	 * so a status only means something after a read.
	 */
	private boolean mode2TestStarted = true;
	/**
	 * Counts recursive retries of readCommsMode2DTCsfromService; retrieveMode2DtcInfoList resets
	 * it to zero before each non-fake read.
	 */
	private int retryMode2Count;
	/**
	 * When true, DTCs are requested as DSP_FREEZEFRAME, the first freeze-frame entry is used, and
	 * snapshots are labelled first or last event; otherwise DSP_MODE2 and the generic freeze-frame
	 * label apply.
	 */
	private boolean isOBDFreezeFrame = false;
	private RDSelftestHelper rdStHelper;
	private SelfTestRDImpl rdStImpl;
	private CommonPidsSupportDataHelper commonPidsSupportDataHelper;

	/**
	 * Local self-test constructor; it is the one that sets stHelper, stImpl and
	 * commonPidsSupportDataHelper, which the read and mapping methods use.
	 */
	public Mode2OBDHelper(SelftestHelper selftestHelper) {
        super(selftestHelper.getSelfTestImpl());
        stHelper = selftestHelper;
        stImpl = selftestHelper.getSelfTestImpl();
        commonPidsSupportDataHelper = selftestHelper.getCommonPidSupportDataHelper();
    }
	
	/**
	 * Remote-diagnosis constructor: sets only rdStHelper and rdStImpl, so stHelper, stImpl and
	 * commonPidsSupportDataHelper stay null.
	 */
	public Mode2OBDHelper(RDSelftestHelper rdSelftestHelper){
        super(rdSelftestHelper.getSelfTestRDImpl());
        rdStHelper = rdSelftestHelper;
        rdStImpl = rdSelftestHelper.getSelfTestRDImpl();
    }
	
	/**
	 * Appends a MODE2 DtcList to mod_dtcs and returns that same object. The DTCs are read before
	 * getTestStatus is called because the read sets mode2TestStarted; the HMI gets the results
	 * only when getIsAllCMDTCs is false.
	 */
	public ModuleDTCInfo readMode2DTCs(Module module, ModuleDTCInfo mod_dtcs) {
	    LOG.info("Starting MODE2 SelfTest....");
    	DtcList obd_dtcList = new DtcList();
    	obd_dtcList.setTestId("MODE2");
    	List<DTCInfo> dtcInfoList = retrieveMode2DtcInfoList(module, mod_dtcs, obd_dtcList);
        List<DtcList> mode2 = mod_dtcs.getModuleDtcList();
        // The module may have no list yet; a new one is created so the MODE2 entry can still be
        // added.
        mode2 = mode2 == null ? new ArrayList<DtcList>() : mode2;
		obd_dtcList.setTestStatus(getTestStatus());
		obd_dtcList.setDtcInfoList(dtcInfoList);
	    mode2.add(obd_dtcList);
		mod_dtcs.setModuleDtcList(mode2);
		String results=PrintResultValues.printRevisedTestResults(mod_dtcs.getModuleDtcList(), module.getAcronym());
		LOG.info("Mode2 Results : " +results);
		if(!stImpl.getIsAllCMDTCs())
		{
			// passing the results to hmi in case of single Module and Network only
			stHelper.passResultsToHmi(module, obd_dtcList, dtcInfoList, "MODE2");
		}
		return mod_dtcs;
	}

    // collects the SAE codes of the DTCs found by the CONT test
    private List<String> getCONTDtcs(ModuleDTCInfo mod_dtcs) {
        List<String> dtcList = new ArrayList<String>();
        for (DtcList dtcList1: mod_dtcs.getModuleDtcList()) {
            if (dtcList1.getTestId() != null && dtcList1.getTestId().equalsIgnoreCase("CONT")) {
                for (DTCInfo dtcInfo: dtcList1.getDtcInfoList()) {
                    dtcList.add(dtcInfo.getSaeCode());
                }
            }
        }
        return dtcList;
    }

    // when the CONT test returned no DTCs, mode2 counts as started only if the CONT test completed
    private void getNoCMDTCsMode2Data(ModuleDTCInfo mod_dtcs) {
        for (DtcList dtcList1: mod_dtcs.getModuleDtcList()) {
            if (dtcList1.getTestId() != null && "CONT".equalsIgnoreCase(dtcList1.getTestId())) {
                if (dtcList1.getDtcInfoList().isEmpty()) {
                	// A CONT list with no DTCs leaves mode2TestStarted true only if its status
                	// equals Completed exactly; any other status makes the MODE2 status Test not
                	// started.
                	mode2TestStarted = dtcList1.getTestStatus().equals("Completed");
                }
            }
        }
	}

    /**
     * get the MODE2 TEST Data
     * @param Module module
     * @param ModuleDTCInfo mod_dtcs
     * @param DtcList obd_dtcList
     * @return List<DTCInfo>
    */
    private List<DTCInfo> retrieveMode2DtcInfoList(Module module, ModuleDTCInfo mod_dtcs, DtcList obd_dtcList) {
        List<DTCInfo> dtcInfoList;
        // Fake connections get generated DTCs and fake freeze-frame data instead of a service
        // read.
        if (SelftestUtil.isFakeConnection()) {
            dtcInfoList = stHelper.generateFakeDTCs(module, obd_dtcList);
            dtcInfoList = stHelper.getFakeTestHelper().generateMode2Dtcs(mod_dtcs, dtcInfoList);
            SnapshotHelper snstHelper = new SnapshotHelper(stHelper);
            snstHelper.getFakeFreezeFrameData(module, dtcInfoList);
        } else {
        	// Freeze-frame data is requested from the service only when getIsAllCMDTCs is false.
        	if(!stImpl.getIsAllCMDTCs()) {
        		stImpl.getRetrieveService().requestFreezeFrameData(true);
        	}
            List<String> lstContDtcs = getCONTDtcs(mod_dtcs);
            // With no CONT DTCs there is nothing to ask MODE2 for, so the list stays empty and
            // only the status is settled from the CONT result.
            if (lstContDtcs.isEmpty()) {
                getNoCMDTCsMode2Data(mod_dtcs);
                dtcInfoList=new ArrayList<>();
            } else {
            	// Resetting here gives each module read its own retry budget; the recursive
            	// retries do not reset the counter.
            	retryMode2Count = 0;
                dtcInfoList = readCommsMode2DTCsfromService(module.getNodeAddress(), mod_dtcs.getNetworkType(),
                		module.getSpec(), lstContDtcs);
            }
        }
        return dtcInfoList;
    }

    /**
     * get the Mode2 Test Status
     * @return String test Status
    */
    public String getTestStatus() {
    	String test_status;
		// Order matters: a test that never started reports Test not started even after a cancel;
		// Failed is returned only for a started test whose device handling response is CANCEL.
		if (!mode2TestStarted) {
		    LOG.info("mode2TestStarted : " + mode2TestStarted);
			test_status="Test not started";
		} else if(stImpl.getDeviceHandlingResponse() == DeviceHandlingResponse.CANCEL) {
			test_status="Failed";
		}
		else {
			test_status="Completed";
		}
		return test_status;
    }
    
    /**
     *This method requests the MODE2 DTCs from the service and collects the related DTC data.
     *@param moduleNodeAddress, Module network address.
     *@param lstContDtcs
     *@return dtcInfoList
    */
    @SuppressFBWarnings("UC_USELESS_OBJECT")
	public List<DTCInfo> readCommsMode2DTCsfromService(Integer moduleNodeAddress, NetworkType networkType, String spec, List<String> lstContDtcs) {
		List<DTCInfo> dtcInfoList = new ArrayList<>();
		DtcList obd_dtcList = new DtcList();
		obd_dtcList.setTestId("MODE2");
		try {
			// Unboxes the Integer address; a null address throws here, and the generic catch below
			// turns that into an empty list and Test not started.
			int moduleNodeAddr = moduleNodeAddress;
			moduleNodeAddr= SelftestUtil.getobdAddress(moduleNodeAddr);
			// The converted OBD address is used for the request and DTC lookup, but the vehicle
			// network is looked up with the original module address.
			VehicleNetwork vehicleNetwork = stHelper.getStUtil().getVehicleNetworkValue(moduleNodeAddress ,networkType);
			boolean isGGDSModuleForCommsPurposes = stImpl.getSpecExecStrategy(spec).isGGDSModuleForCommsPurposes();
			Mode2DTCInput mode2DTCInput = new Mode2DTCInput(moduleNodeAddr, vehicleNetwork, isGGDSModuleForCommsPurposes, lstContDtcs);
			List<Mode2DTCInput> mode2DTCInputList= new ArrayList<>();
			mode2DTCInputList.add(mode2DTCInput);
			// The request carries a single input for this module; loadDTCDataFromService then
			// fetches the DTCs from the service by address and network.
			stImpl.getRetrieveService().readMode2DiagnosticTroubleCodes(mode2DTCInputList);
			loadDTCDataFromService(dtcInfoList, moduleNodeAddr, spec, vehicleNetwork);
			//setting the mode2 status for the related module
			if (!stImpl.getRetrieveService().isModuleResponded(moduleNodeAddr, vehicleNetwork, false)
					&& stImpl.getRetrieveService().getMode2Started()) {
				// No response from the module while MODE2 was started on the service marks the
				// test as not started.
				mode2TestStarted = false;
				obd_dtcList.setTestStatus("NoResponse");
			} else {
				mode2TestStarted = true;
				obd_dtcList.setTestStatus("Completed");
			}
		} catch (VehicleCommsException e) {
			LOG.error("error" , e);
			// Without a cause there is no message to inspect, so the read ends with no DTCs and
			// the status flag unchanged.
			if(e.getCause() == null)
			{
			    LOG.info("e.getCause() is null for "+e);
				return new ArrayList<>();
			}
			// A lost device connection is treated as a cancel, so getTestStatus reports Failed if
			// the test had started.
			if (e.getCause().getMessage() != null && e.getCause().getMessage().contains("Unable to obtain device connection")) {
				selfTestImpl.setDeviceHandlingResponse(DeviceHandlingResponse.CANCEL);
				return new ArrayList<>();
			} else {
				FdtCommsException j2534Exp = new FdtCommsException(J2534_EXCEPTION, e.getCause());
				DtcList resultStub = new DtcList();
				
				// 2 requests a retry
				if (stHelper.getStUtil().failTestAndHandleSelftestExceptions(j2534Exp, resultStub) == 2) {
					LOG.debug("Retry readCommsMode2DTCsfromService..");
					// The check allows three retries: counts 0, 1 and 2 pass and become 1, 2 and
					// 3, so the fourth failed attempt stops with an empty list. Any handler result
					// other than 2 falls through and returns whatever dtcInfoList already holds.
					if (retryMode2Count <= 2) {
						retryMode2Count++;
						return readCommsMode2DTCsfromService(moduleNodeAddress, networkType, spec, lstContDtcs);
					} else {
						LOG.info("Retry limit exceeds for mode2. . .");
						return new ArrayList<>();
					}
				}
			}
		} catch (Exception e) {
			LOG.error("error" , e);
			// The failed read must not read as Completed.
			mode2TestStarted = false;
			return new ArrayList<>();
		}
		return dtcInfoList;
	}

   /**
    *This method getting the mode2 data from the service and maps to the UI expected fields.  
    *@param dtcInfoList, list of DTCInfo
    *@param moduleAddr, Module network address.
    *@param String specification
    *@param VehicleNetwork vehicleNetwork
   */
    public void loadDTCDataFromService(List<DTCInfo> dtcInfoList, int moduleAddr, String specification, VehicleNetwork vehicleNetwork) {
		SnapshotHelper snapshotHelper = new SnapshotHelper(stHelper);
		// The same flag also picks, below, which freeze-frame entry is read and how the snapshot
		// is labelled, so it must be set before this call.
		String requestType = getFreezeFrameRequestType();
		List<DiagnosticTroubleCode> lstDSPDTC = stImpl.getRetrieveService().getDiagnosticTroubleCodes(requestType,
				moduleAddr, vehicleNetwork);
		for (DiagnosticTroubleCode dspDTC : lstDSPDTC) {
			DTCInfo dtcInfo = new DTCInfo();
			Dtc dTC = ProxyMdxObject.createProxy(Dtc.class);
			//remove white spaces
			int number = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 4), 16);
			// In freeze-frame mode only the first entry of the list is used, and an empty list
			// throws; in MODE2 mode the single snapshot is used and may be null.
			DSPSnapShotData dspSnapShotData = isOBDFreezeFrame ? dspDTC.getFreezeFrameDataList().get(0)
					: dspDTC.getFreezeFrameSnapShotData();
			dtcInfo.setDtcNum(number);
			dTC.setId(dspDTC.getDtcId());
			dTC.setNumber(number);
			dtcInfo.setDtc(dTC);
			// The spec strategy and getFailureType fill the status description, failure type and
			// SAE code, all writing into the same dtcInfo.
			selfTestImpl.getSpecExecStrategy(specification).setMode2StatusByteDesc(dspDTC, specification, dtcInfo);
			getFailureType(specification, dspDTC, dtcInfo);
			selfTestImpl.getSpecExecStrategy(specification).getMode2SaeCode(dspDTC, specification, dtcInfo, moduleAddr);

			// A snapshot is attached only when it has at least one DID; the DTC is still added
			// without one.
			if (dspSnapShotData != null && !dspSnapShotData.getSnapShotDIDList().isEmpty()) {
				List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo = dspSnapShotData.getSnapShotDIDList();
				List<SnapShotDID> snapshotList = new ArrayList<>();
				SnapShotDID snapshotMODE2 = new SnapShotDID();
				snapshotMODE2.setSnapshotMode(getFreezeFrameModeType(dspSnapShotData));
				snapshotMODE2.setDidList(getSnapshotDids(dspSnapShotDIDInfo, commonPidsSupportDataHelper, moduleAddr, snapshotHelper));
				snapshotList.add(snapshotMODE2);
				dtcInfo.setDtcSnapshot(snapshotList);
				// set incomplete freeze frame data
				snapshotMODE2.setIncompleteFFData(dspSnapShotData.isIncompleteFFData());
				// Runs after setDtcSnapshot so the unsupported PID count sees the finished
				// snapshot list.
				commonPidsSupportDataHelper.getUnsupportedPidsSize(snapshotList, dtcInfo, moduleAddr);
			}
			dtcInfoList.add(dtcInfo);
		}
	}
    
    private String getFreezeFrameRequestType(){
    	return isOBDFreezeFrame ? "DSP_FREEZEFRAME" : "DSP_MODE2";
    }

    /**
     *This method getting diagnostic TroubleCode failure related information and mapping fields to the UI. 
     *@param String specification
     *@param DiagnosticTroubleCode dspDTC
     *@param DTCInfo dtcInfo
    */
	public void getFailureType(String specification, DiagnosticTroubleCode dspDTC, DTCInfo dtcInfo) {
		String strFailType;
		// The failure type is always set on dtcInfo with an empty description; its number stays
		// unset when the DTC has no failure type.
		DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
		failureType.setDescription("");
		// set the failure_type value from the failure_type_code
		if (dspDTC.getFailureType() != null) {
			// The code is read as hex by adding a 0X prefix: "1A" becomes "0X1A", which decodes to
			// 26. Values above 7FFF do not fit a short, so Short.decode throws
			// NumberFormatException.
			strFailType = "0X" + dspDTC.getFailureType().trim();
			failureType.setNumber(Short.decode(strFailType));
		}
		dtcInfo.setFailureType(failureType);
	}

	private String getFreezeFrameModeType(DSPSnapShotData dspSnapShotData) {
		// Returns translation keys: first or last event only in freeze-frame mode with data
		// present, otherwise the generic freeze-frame key.
		return isOBDFreezeFrame && dspSnapShotData != null
		        ? dspSnapShotData.isFirstEventData() ? "selftest.freeze.frame.first.event" : "selftest.freeze.frame.last.event"
				: "selftest.freeze.frame.data";
	}

	private List<DID> getSnapshotDids(List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, CommonPidsSupportDataHelper commonPidsSupportDataHelper, int moduleAddr, SnapshotHelper snapshotHelper) {
		// The JSON data is parsed once per snapshot, while the supported PID list is read again
		// for each DID below.
		commonPidsSupportDataHelper.parseJsonData();
		List<DID> dtcSnapshotDids = new ArrayList<>();
		for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotDIDInfo) {
			commonPidsSupportDataHelper.readAllsupportedPids();
			String convertedValue = dSPSnapShotDIDInfo.getConvertedData();
			// to show the p-code for DTZ_FF in snapshot
			if (dSPSnapShotDIDInfo.getSignalId() != null
					&& "DTZ_FF".equals(dSPSnapShotDIDInfo.getSignalId().getId())) {
				convertedValue = DTCUtil.convertToPcode(dSPSnapShotDIDInfo.getConvertedData());
			}
			String unitValue = dSPSnapShotDIDInfo.getUnitString();
			// Units containing Undefined are shown blank.
			if (unitValue.contains("Undefined")) {
				unitValue = "";
			}
			DID did = new DID(dSPSnapShotDIDInfo.getDIDName(), convertedValue, unitValue);
			did.setId(dSPSnapShotDIDInfo.getDIDId());
			did.setData(dSPSnapShotDIDInfo.getRawData());
			did.setSignalID(dSPSnapShotDIDInfo.getSignalId());
			// A DID with id 62637 is always kept; any other DID is kept only if
			// checkIfSnapshotPidEnabled allows its signal, and only those DIDs are checked for
			// unsupported PIDs.
			if (dSPSnapShotDIDInfo.getDIDId()!=62637) {
				if (snapshotHelper.checkIfSnapshotPidEnabled(moduleAddr, did.getSignalID())) {
					getUnsupportedPids(commonPidsSupportDataHelper, did, dSPSnapShotDIDInfo, dspSnapShotDIDInfo,
							moduleAddr);
					dtcSnapshotDids.add(did);
				} else {
					LOG.info("Snapshot Not Enabled in MDL2 or SignalID not found for Signal : {}",
							dSPSnapShotDIDInfo.getDIDName());
				}
			} else {
				dtcSnapshotDids.add(did);
			}
			SelftestTranslationHelper selftestTranslationHelper = new SelftestTranslationHelper();
			// Regional settings and the module are looked up again for every DID. Translation runs
			// only when the language is not English and the country is not US, so English with
			// another country, or US with another language, stays untranslated. It also runs on
			// DIDs that were not kept, which leaves the returned list unchanged.
			RegionalSettings regSettings = CommandUtil
					.invokeCommand(new GetRegionalSettings(GetRegionalSettings.Mode.DEFAULT_TO_EN_US));
			Module module = getcurrentModule(commonPidsSupportDataHelper.getStImpl().getAllModules(), moduleAddr);
			if (module != null && !(LanguageCode.ENGLISH.equals(regSettings.getLanguage())) && !(CountryCode.US.equals(regSettings.getCountry()))) {
			    selftestTranslationHelper.setConverterTranslatedmsgs(did, module); 
			}
		}
	    return dtcSnapshotDids;
	}
	
	private void getUnsupportedPids(CommonPidsSupportDataHelper commonPidsSupportDataHelper, DID did, DSPSnapShotDIDInfo dSPSnapShotDIDInfo, List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, int moduleAddr) {
		// Calls checkUnsupportedPids only when both the DID info and its list are non-null.
		if(dSPSnapShotDIDInfo!=null) {
			if(dspSnapShotDIDInfo!=null) {
				commonPidsSupportDataHelper.checkUnsupportedPids(did, dSPSnapShotDIDInfo, dspSnapShotDIDInfo, moduleAddr);
			}
		}
	}
	
	private Module getcurrentModule(ListWrapper<Module> listWrapper, int moduleAddr) {
		int moduleNodeaddress = 0;
		// Returns the first module whose unboxed node address matches, or null when none does.
		for (Module module : listWrapper) {
			moduleNodeaddress = module.getNodeAddress();
			if (moduleNodeaddress == moduleAddr) {
				return module;
			}
		}
		return null;
	}

	/**
	 * Lets a caller reset the retry budget outside retrieveMode2DtcInfoList.
	 */
	public void setRetryMode2Count(int retryMode2Count) {
		this.retryMode2Count = retryMode2Count;
	}

	/**
	 * Changes the request type, freeze-frame entry and snapshot label used by later loads.
	 */
	public void setIsOBDFreezeFrame(boolean isOBDFreezeFrameData) {
		this.isOBDFreezeFrame = isOBDFreezeFrameData;
	}
}

/*
 * Reads freeze-frame snapshots for the trouble codes held in a module-to-ModuleDTCInfo map and
 * attaches them to the matching DTCInfo entries. startSNAPSHOTTestfromService builds one
 * DTCSnapShotInput per code and asks the retrieve service to read them. It then fetches each
 * module's "DSP_SNAPSHOT" codes, merges them into DTCInfo records and copies their snapshot lists
 * onto matching entries in the map, updating those entries in place. A static flag shared by every
 * instance stops later reads once the device connection is lost and the run is cancelled.
 * Non-historical runs also gather codes for the service bulletin lookup and pass each module's
 * info back to the self test.
 */
package com.melbevan.fdt.application.selftest.tests.snapshot;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotDIDInfo;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotData;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.services.DTCSnapShotInput;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;
import com.melbevan.fdt.hmi.selftest.common.TestStatus;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMCSnapshotHelper {
	private static final Logger LOG = LoggerFactory.getLogger(JMCSnapshotHelper.class);
	private final SelftestHelper stHelper;
	private final SnapshotHelper snapshotHelper;

	/**
	 * Shared by all instances and runs. Once true, every later call to
	 * startSNAPSHOTTestfromService returns early, with no read and no processing. Only a result of
	 * 2 from the exception handler clears it.
	 */
	private final static AtomicBoolean DEVICE_DISCONNECTED_NO_RETRY = new AtomicBoolean(false);
	/**
	 * Read to build the snapshot requests and updated in place with the snapshots found. When
	 * null, nothing is read or processed.
	 */
	private Map<com.melbevan.otx.services.vehicle.model.Module, com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo> mapSnapShotRequiredData;
	/**
	 * True before any run. Each run sets it false first, and it becomes true again only when a
	 * snapshot with at least one DID is attached.
	 */
	private boolean isSnapshotAvailable = true;
	
	public JMCSnapshotHelper(SelftestHelper selftestHelper, Map<com.melbevan.otx.services.vehicle.model.Module,ModuleDTCInfo> mapSnapShotRequiredData, SnapshotHelper snapshotHelper) {
		stHelper =  selftestHelper;
		selftestHelper.getSelfTestImpl().getSelfTestUtil();
		this.mapSnapShotRequiredData = mapSnapShotRequiredData;
		this.snapshotHelper = snapshotHelper;		
	}	
	
	/**
	 * When bIsHistorical is true, requests cover lists with any test id and processing stops after
	 * the first module in map order. When false, only lists with test id "CONT" are requested.
	 */
	public void startSNAPSHOTTestfromService(boolean bIsHistorical){
		// Cleared before any read, so a fake connection, a null map or a cancelled run leaves it
		// false.
		isSnapshotAvailable = false;			
		if (! SelftestUtil.isFakeConnection()){	
			
			if(mapSnapShotRequiredData != null){
				// Returning here also skips processSnapshotDids, so no DTCInfo is updated on a
				// cancelled run.
				if (DEVICE_DISCONNECTED_NO_RETRY.get()) {
					LOG.info("JMC Snap shot test is cancelled");
					AuthorLogUtil.createAuthorLogInfo(stHelper.getSelfTestImpl().getApplication(), "Snap shot test is cancelled");
					return;
				}
				List<DTCSnapShotInput> dTCSnapShotInputList = getSnapShotServiceInput(bIsHistorical);	
				try {	
					stHelper.getSelfTestImpl().getRetrieveService().readJMCDTCSnapShotsData(dTCSnapShotInputList);	
				}catch (VehicleCommsException e) {			
					exceptionMethod(bIsHistorical, e);
				}
			}
		}
		
		// Also runs on a fake connection, where checkForSnapshot returns empty lists, so only
		// bulletin codes and module info are passed on. It runs after a failed read as well, once
		// exceptionMethod returns.
		if(!stHelper.getSelfTestImpl().isAppStopping() && mapSnapShotRequiredData != null){ 
			processSnapshotDids(bIsHistorical);
		}
	}


	private void exceptionMethod(boolean bIsHistorical, VehicleCommsException e) {
		LOG.error("ERROR in readSnapshot" , e);			
		// The loop ends when e is null: the handler returned something other than 2, or a repeated
		// read succeeded.
		while (e != null) {
		if ((e.getCause() != null && e.getCause().getMessage() != null && e.getCause().getMessage()
				.contains("Unable to obtain device connection"))) {
			// The flag and the CANCEL response are both set before the handler runs. If the
			// handler then returns something other than 2, the flag stays true as long as the
			// response is still CANCEL.
			DEVICE_DISCONNECTED_NO_RETRY.set(true);
			stHelper.getSelfTestImpl().setDeviceHandlingResponse(DeviceHandlingResponse.CANCEL);

		}
		// A result of 2 clears the flag and repeats the read. Each further failure that also
		// returns 2 repeats it again.
		if(stHelper.getSelfTestImpl().getSelfTestUtil().failTestAndHandleSelftestExceptions(new FdtCommsException("J2534Exception", e.getCause()), new DtcList()) == 2)
		{
			DEVICE_DISCONNECTED_NO_RETRY.set(false);				
			e = null;
			try {
				// The repeated read rebuilds its input from the current map.
				stHelper.getSelfTestImpl().getRetrieveService().readJMCDTCSnapShotsData(getSnapShotServiceInput(bIsHistorical));
			} catch (VehicleCommsException retryException) {
				LOG.error("ERROR in readSnapshot" , retryException);
				e = retryException;
			}

		}else {
			if ( stHelper.getSelfTestImpl().getDeviceHandlingResponse() == DeviceHandlingResponse.CANCEL ){
				DEVICE_DISCONNECTED_NO_RETRY.set(true);
			}
			e = null;
		}
		}
	}

	
	
	/**
	 * A RuntimeException is logged and, unless the app is stopping, stored as a high-severity
	 * application error. Any other exception is only logged. Either way, modules before the
	 * failure stay updated and getTSBDid is skipped.
	 */
	private void processSnapshotDids(boolean bIsHistorical){
			List<DTC> dTCListTSB = new ArrayList<DTC>();
			List<ModuleDTCInfo> moduleDTCInfoTSB = new ArrayList<ModuleDTCInfo>();

		try {
				for (Map.Entry<Module, ModuleDTCInfo> entry : mapSnapShotRequiredData.entrySet()) {
					Module module = entry.getKey();
					ModuleDTCInfo moduleDTCInfo = entry.getValue();
					// Added before the historical break, so in a historical run getTSBDid gets the
					// first module's info with an empty code list.
					moduleDTCInfoTSB.add(moduleDTCInfo);
					int moduleNodeAddress = module.getNodeAddress();
					List<DtcList> dtcList = moduleDTCInfo.getModuleDtcList();
					List<DTCInfo> dtcInfoUpdated = checkForSnapshot(isGGDSModule(module), moduleNodeAddress, module, bIsHistorical);
					if(!dtcInfoUpdated.isEmpty()){
						updateDTCswithSnapshots(module.getSpec(),dtcInfoUpdated,dtcList);
					}
					// In a historical run only the first entry is merged. Its info is not added to
					// the self test and no bulletin codes are built.
					if (bIsHistorical) {
						break;
					}
					dtcListForServiceBulletin(dTCListTSB, moduleDTCInfo, dtcList);
					if (stHelper.getSelfTestImpl().getIsAllCMDTCs()) {
						stHelper.passResultsToHmi(module, "SNAPSHOT", TestStatus.INFO_ONLY);
					}
					stHelper.getSelfTestImpl().addModuleDTCInfo(moduleDTCInfo);
				}
				stHelper.getTSBDid(moduleDTCInfoTSB,dTCListTSB);
			} catch (RuntimeException exception) {
				LOG.error("Exception :", exception);
				if (!stHelper.getSelfTestImpl().isAppStopping()) {
					AuthorLogUtil.createAuthorErrorLogSnapshot(stHelper.getSelfTestImpl().getApplication(),
							"SelfTest: failed to process TSB", exception);
					AuthorLogUtil.storeApplicationError(stHelper.getSelfTestImpl().getApplication(), exception,
							ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.TEST_FAIL);
				}
			}catch (Exception e) {
				LOG.error("Exception in processing realtime:" ,e);
			}
	}
	
	/**
	 * Skipped entirely in offline mode. Null DTCInfo entries and entries without an SAE code are
	 * passed over.
	 */
	private void dtcListForServiceBulletin(List<DTC> dTCListTSB,ModuleDTCInfo moduleDTCInfo, List<DtcList> dtcList ){
		for(DtcList dTCList : dtcList){
			List<DTCInfo> dtcInfoList = dTCList.getDtcInfoList();					
			if ((dtcInfoList != null) && (!Common.checkOfflineMode())) {
				for(DTCInfo dtcInfo : dtcInfoList){
					DTC code = new DTC();				
					if (dtcInfo != null && dtcInfo.getSaeCode() != null ) {
							setDTCinfoList(dTCListTSB,moduleDTCInfo, dtcInfo, code);						}
					}
			}
		}
	}
	private void setDTCinfoList(List<DTC> dTCListTSB,ModuleDTCInfo moduleDTCInfo, DTCInfo dtcInfo, DTC code){
			
				code.setNodeAddress(moduleDTCInfo.getModuleNodeAddress());
				code.setDTCTransform(dtcInfo.getSaeCode());
			
				if (dtcInfo.getFailureType() != null)
					code.setDTCFailureType(String.format("%02X", dtcInfo.getFailureType().getNumber()));
				if (dtcInfo.getDtc() != null)
					code.setDTCId(dtcInfo.getDtc().getId());
				dTCListTSB.add(code);				
	}

	
	/**
	 * Returns one new DTCInfo per distinct number, status byte and SAE code, plus failure type for
	 * GGDS modules. Each collects the snapshots of every DSP code that maps to it. The list is
	 * empty on a fake connection.
	 */
	private List<DTCInfo> checkForSnapshot(boolean bGGDS, int moduleNodeAddress, Module module, boolean bHistorical) {		
		List<DTCInfo> dtcInfoList = new ArrayList<DTCInfo>();
		if (!SelftestUtil.isFakeConnection()){		
			List<DiagnosticTroubleCode> lstDSPDTC =stHelper.getSelfTestImpl().getRetrieveService().getDiagnosticTroubleCodes ("DSP_SNAPSHOT", moduleNodeAddress);
			for (DiagnosticTroubleCode dspDTC : lstDSPDTC) {
				Dtc dTC = ProxyMdxObject.createProxy(Dtc.class);
				// Check if the code retrieved is a valid hex number if not Parse Integer throws an exception
				int number = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 4 ),16);
				List <DSPSnapShotData> dSPSnapShotDataList = dspDTC.getSnapShotList();
				int statusByteValue = 0;
				if(dspDTC.getStatusCode() != null){
					// The "0X" prefix makes Integer.decode read the status text as hex.
					String strStatusByte = "0X"+ dspDTC.getStatusCode().trim();
					statusByteValue = getStatusByteValue(strStatusByte, bGGDS, bHistorical);
				}

				// This object goes into a new DTCInfo. When getDtcSnapShotFromDSPSnapShotData
				// builds a snapshot, it also replaces the failure type of an existing matching
				// DTCInfo.
				DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
				failureType.setDescription("");
				short failureTypeNum = 0;
				// For non-GGDS specs the failure type number stays 0 and is ignored when matching.
				if (bGGDS) {
					String strFailureTypeVal = "0X" + dspDTC.getFailureType().trim();
					failureTypeNum = Short.decode(strFailureTypeVal);
					failureType.setNumber(failureTypeNum);
				}
				String strSAECode = getSnapshotSAECode(module, dspDTC); 

				DTCInfo dtcInfo = getDTCInfoFromExistingList(bGGDS, dtcInfoList, number, statusByteValue, failureTypeNum, strSAECode);
				
				if (dtcInfo == null) {
					dtcInfo = new DTCInfo();
					dTC.setId(dspDTC.getDtcId());
					dTC.setNumber(number);
					dtcInfo.setDtc(dTC);
					dtcInfo.setDtcNum(number);
					dtcInfo.setStatusByteDesc(statusByteValue);
					dtcInfo.setFailureType(failureType);
					dtcInfo.setSaeCode(strSAECode);
					dtcInfoList.add(dtcInfo);
				}
				getDtcSnapShotFromDSPSnapShotData(dtcInfo, dSPSnapShotDataList, failureType, module);
			}
		}
		return dtcInfoList;
	}
	
	/**
	 * Entries that are null or have no DIDs are skipped. Each other entry builds one SnapShotDID,
	 * and the entry's own failure type, when present, overrides the code-level number.
	 */
	private void getDtcSnapShotFromDSPSnapShotData(DTCInfo dtcInfo, List<DSPSnapShotData> dSPSnapShotDataList,
			DtcFailureType failureType, Module module) {
		for (DSPSnapShotData dspSnapShotData : dSPSnapShotDataList) {
			if (dspSnapShotData != null && !dspSnapShotData.getSnapShotDIDList().isEmpty()) {
				if (dspSnapShotData.getFailureType() !=null ) {
					String strFailType = "0X" + dspSnapShotData.getFailureType().trim();
					failureType.setNumber(Short.decode(strFailType));
				}
				dtcInfo.setFailureType(failureType);
				List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo = dspSnapShotData.getSnapShotDIDList();
				List<DID> dtcSnapshotDids = new ArrayList<DID>();
				SnapShotDID snapshotDID = new SnapShotDID();				
				snapshotDID.sortingSnapshotDids(dspSnapShotDIDInfo);
				snapshotHelper.createDIDFromSnapshotDIDInfo(module, dspSnapShotDIDInfo, dtcSnapshotDids,
				        stHelper.getCommonPidSupportDataHelper());
				String eventType=getSnapshotEventType(dspSnapShotData.getEventType());
				snapshotDID.setSnapshotMode(eventType);
				snapshotDID.setDidList(dtcSnapshotDids);
				snapshotDID.setBufferDump(dspSnapShotData.getBufferDump());
				addSnapshotDIDIntodtcInfo(dtcInfo, dspSnapShotData, snapshotDID);
				isSnapshotAvailable = true;
			}
		}
	}
	/**
	 * Codes other than "00", "01" and "02" give a null snapshot mode.
	 */
	private String getSnapshotEventType(String event){
		switch(event){
			case "00":
				return "selftest.snapshot.regulatory.event" ;
			case "01":
				return "selftest.snapshot.global.event" ;
			case "02":
				return "selftest.snapshot.local.event" ;
		}
		return null;
		
	}

	
	
	/**
	 * Covers five specs. getSnapShotServiceInput and updateDTCswithSnapshots test only for the
	 * exact spec "GGDS".
	 */
	private boolean isGGDSModule(Module module) {
		return (("GGDS".equals(module.getSpec()))||("JMC_GGDS".equals(module.getSpec())) 
				|| ("JMC_GGDS_2".equals(module.getSpec()))
				|| ("VW_GGDS".equals(module.getSpec())) 
				|| ("VW_GGDS_2".equals(module.getSpec()))  );
	}
	
	/**
	 * One input is built per DTCInfo with a non-null Dtc, in lists that have both a DTC list and a
	 * test id. The number is split into two bytes: 0x1234 gives "1234", which becomes 0x12 and
	 * 0x34. A number above 0xFFFF keeps only its first four hex digits, so 0x12345 also yields
	 * 0x12 and 0x34.
	 */
	private List<DTCSnapShotInput> getSnapShotServiceInput(boolean bIsHistorical){
		List<DTCSnapShotInput> dTCSnapShotInputList = new ArrayList<DTCSnapShotInput>();
		int moduleNodeAddress; 
		for (Map.Entry<Module, ModuleDTCInfo> entry : mapSnapShotRequiredData.entrySet()) {
			DTCSnapShotInput dTCSnapShotInput;
			Module module = entry.getKey();
			ModuleDTCInfo moduleDTCInfo = entry.getValue();
			List<DtcList> dtcList = moduleDTCInfo.getModuleDtcList();
			moduleNodeAddress = module.getNodeAddress();
			for(DtcList dtcListEntry:dtcList){
				if(dtcListEntry.getDtcInfoList() != null && dtcListEntry.getTestId() != null){
					if (bIsHistorical || "CONT".equals(dtcListEntry.getTestId())){
						for(DTCInfo dtcInfo:dtcListEntry.getDtcInfoList()){
							if(dtcInfo.getDtc() == null)
								continue;						
							int dtcNumber1,dtcNumber2;
							String saeCode = String.format(Locale.US , "%04X", dtcInfo.getDtcNum());
							dtcNumber1 = Integer.decode("0X" + saeCode.substring(0, 2));
							dtcNumber2 = Integer.decode("0X" + saeCode.substring(2, 4));
							int failureType = dtcInfo.getFailureType().getNumber();
							dTCSnapShotInput = new DTCSnapShotInput(moduleNodeAddress, stHelper.getStUtil().getVehicleNetworkValue(moduleDTCInfo.getNetworkType()), "GGDS".equals(module.getSpec()), dtcNumber1, dtcNumber2, failureType);
							dTCSnapShotInputList.add(dTCSnapShotInput);
						}
					}
				}
			}
		}		
		return dTCSnapShotInputList;
	}

	
	/**
	 * Also true before any run has started.
	 */
	public boolean isSnapshotAvailable(){
		return isSnapshotAvailable;
	}

	
	/**
	 * Sets the spec on every DTCInfo in lists that have both a DTC list and a test id, then copies
	 * matching snapshots onto them. Failure types are compared only when moduleSpec is exactly
	 * "GGDS".
	 */
	public void updateDTCswithSnapshots(String moduleSpec, List<DTCInfo> dtcInfoListUpdated, List<DtcList> dtcList){
		boolean bGGDS = moduleSpec.equals("GGDS");
		for(DtcList dtcListEntry:dtcList){
			if(dtcListEntry.getDtcInfoList() != null && dtcListEntry.getTestId() != null){				
				for(DTCInfo dtcInfo:dtcListEntry.getDtcInfoList()){
					dtcInfo.setSpecificationCategory(moduleSpec);
					isSnapshotUpdated(bGGDS, dtcInfoListUpdated, dtcInfo);
				}
			}
		}
	}

	/**
	 * Only the first matching snapshot list is copied, because a later match needs the target's
	 * snapshot to still be null.
	 */
	private void isSnapshotUpdated(boolean bGGDS, List<DTCInfo> dtcInfoListUpdated, DTCInfo dtcInfo) {
		String snapshotSeaCode = null;
		for (DTCInfo dtcInfoUpdated : dtcInfoListUpdated) {
				// For VW_GGDS and VW_GGDS_2, the part of the id after the first "_" is reformatted
				// like getSnapshotSAECode does. Example: "X_1A2B" becomes "1a2b". The comparison below
				// ignores case.
				if (dtcInfo.getSpecificationCategory().equals("VW_GGDS") || dtcInfo.getSpecificationCategory().equals("VW_GGDS_2")) {
					snapshotSeaCode = String.format("%03x", Integer.parseInt(dtcInfo.getDtc().getId().split("_")[1], 16));
				} else {
					snapshotSeaCode = dtcInfo.getSaeCode();
				}
				if (dtcInfoUpdated.getSaeCode().equalsIgnoreCase(snapshotSeaCode)
						&& dtcInfoUpdated.getStatusByteDesc() == dtcInfo.getStatusByteDesc()
							&& ( !bGGDS
								|| dtcInfoUpdated.getFailureType().getNumber() == dtcInfo.getFailureType().getNumber())
								&& dtcInfoUpdated.getDtcSnapshot() != null && dtcInfo.getDtcSnapshot() == null) {
							
							dtcInfo.setDtcSnapshot(dtcInfoUpdated.getDtcSnapshot());
				}
		}
	}
	
	
	/**
	 * For example, "0X3F" decodes to 63. A non-historical GGDS module turns it into 47 (0x2F),
	 * while other cases keep 63.
	 */
	private int getStatusByteValue(String strStatusByte, boolean bGGDS, boolean bHistorical) {
		int statusByteValue = Integer.decode(strStatusByte);
		if (bGGDS && !bHistorical) {
			statusByteValue &= 0x00EF; // clears bit 4 (0x10) of the status byte
		}
		return statusByteValue;
	}
	
	/**
	 * For VW specs, the first six hex digits are parsed and written back as lowercase hex with at
	 * least three digits. For example, "00 12 AB 09" becomes "0012AB", then 4779, then "12ab".
	 * Other specs use the formatted code in upper case, so callers compare SAE codes ignoring
	 * case.
	 */
	public String getSnapshotSAECode(Module module, DiagnosticTroubleCode dspDTC) {
		String strSAECode = "";
		if (("VW_GGDS".equals(module.getSpec())) || ("VW_GGDS_2".equals(module.getSpec())))  {
			int num = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 6 ),16);
			strSAECode = String.format("%03x", num);
		} else {
			strSAECode = dspDTC.getFormattedCode().toUpperCase(Locale.US);
		}
		return strSAECode;
	}
	
	/**
	 * A linear search that returns the first match, or null when none matches.
	 */
	private DTCInfo getDTCInfoFromExistingList(boolean bGGDS, List<DTCInfo> dtcInfoList, int number,
			int statusByteValue, short failureTypeNum, String strSAECode) {
		DTCInfo dtcInfo = null;
		for (DTCInfo alreadyExistDTCInfo : dtcInfoList) {
		if (alreadyExistDTCInfo.getDtcNum() == number
				&& alreadyExistDTCInfo.getStatusByteDesc() == statusByteValue
					&& alreadyExistDTCInfo.getSaeCode().compareToIgnoreCase(strSAECode) == 0
							&& ( !bGGDS || alreadyExistDTCInfo.getFailureType().getNumber() == failureTypeNum)) {
						dtcInfo = alreadyExistDTCInfo;
						break;
			}
		}
		return dtcInfo;
	}
	
	/**
	 * Each snapshot that is not first-event data is appended. A first-event snapshot goes in
	 * before the current last element: starting from [A], first-event B gives [B, A], then C gives
	 * [B, A, C], then first-event D gives [B, A, D, C].
	 */
	private void addSnapshotDIDIntodtcInfo(DTCInfo dtcInfo, DSPSnapShotData dspSnapShotData, SnapShotDID snapshotDID) {
				if (dtcInfo.getDtcSnapshot() == null) {
					dtcInfo.setDtcSnapshot(new ArrayList<SnapShotDID>() );
					dtcInfo.getDtcSnapshot().add(snapshotDID);
				}
				else {
					if (dspSnapShotData.isFirstEventData()) {
						dtcInfo.getDtcSnapshot().add(dtcInfo.getDtcSnapshot().size()-1, snapshotDID);
					}
					else {
						dtcInfo.getDtcSnapshot().add(snapshotDID);
					}
				}		
	}
	
}

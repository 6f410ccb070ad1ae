/*
 * Builds the per-module DTC result rows (ModuleDTCInfo) shown after a network self-test, and can
 * also generate simulated rows. In the live path, executeNetworkTest reads every DTC through the
 * VirtualNetwork helpers into the current vehicle data. showNetworkTestResults then walks each
 * module: it checks the retrieve service's response flags, matches the vehicle's EVIS DTCs to the
 * module by hex node address and network type, and decodes each DTC's snapshot or freeze-frame
 * data into DID lists. The fake path (loadNetworkTestFakeResults, showNetworkTestResultsFake)
 * fills the same structures from a shared Random. Per-instance state such as mdxMissingMap,
 * mapRealtimeDID and the lazily created helpers carries between calls.
 */
package com.melbevan.fdt.application.selftest.selection;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.data.module.did.DidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotDIDInfo;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotData;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.module.did.DataIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureInfo;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.DTCList;
import com.melbevan.etis.vehicle.beans.evis.DTCType;
import com.melbevan.etis.vehicle.beans.evis.EvisData;
import com.melbevan.etis.vehicle.beans.evis.Snapshot;
import com.melbevan.etis.vehicle.beans.evis.SnapshotList;
import com.melbevan.etis.vehicle.beans.evis.SnapshotPID;
import com.melbevan.etis.vehicle.beans.evis.SnapshotPIDList;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdrs.masterlists.ComplexTool;
import com.melbevan.fdrs.masterlists.Signal;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.obdprocess.Mode2OBDHelper;
import com.melbevan.fdt.application.selftest.supportedPidsProcess.CommonPidsSupportDataHelper;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.application.selftest.tests.extendeddata.ExtendedDataRecordHelper;
import com.melbevan.fdt.application.selftest.tests.fake.FakeSelftestHelper;
import com.melbevan.fdt.application.selftest.tests.snapshot.SnapshotHelper;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.application.selftest.utils.dtc.DTCUtil;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.vehicle.HmiVehicleInformation;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ExtendedDataRecordList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;
import com.melbevan.otx.services.masterlists.mdl.MdlHelper;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.masterlists.mdl.command.GetMdlHelper;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.mdx.command.GetMdxReference;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.vehicle.topology.did.DidResponse;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NetworkType;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.service.vehicle.topology.part.DidResponseMessage;
import com.melbevan.service.vehicle.utils.VehicleTopologyUtilities;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls Common's static helpers for network type lookup, MDX helper lookup and offline checks.
 * Instances hold per-run caches, so the selftest passed in must stay the same for the object's
 * life.
 */
public class NetworkTestResults extends Common {
  private static final Logger LOG = LoggerFactory.getLogger(NetworkTestResults.class);

  /**
   * Source of the module list, retrieve service, helpers and per-spec execution strategies used by
   * nearly every method here.
   */
  private final SelfTestImpl selftest;
  /**
   * Shared by every instance; it feeds only the simulated values produced by the fake-mode
   * methods.
   */
  private static final Random RANDOM = new Random();
  /**
   * Used with MIN_RANGE_RTC as RANDOM.nextInt(MAX - MIN) + MIN, which yields integers from 150 to
   * 778 inclusive.
   */
  private static final int MAX_RANGE_RTC = 779;
  private static final int MIN_RANGE_RTC = 150;
  /**
   * Keyed by module node address. createFakeSnapshot fills it with a simulated value and
   * readGlobalRealTimeValue with a read value. A read is attempted only while the address is
   * absent, so it is retried on each snapshot record until some value is stored.
   */
  private final Map<Integer,DID> mapRealtimeDID = new HashMap<>();
  /**
   * Created on first use from the spec of whichever module asked first, then reused for all later
   * modules.
   */
  private MdlHelper mdlHelper;
  /**
   * Static flag shared across instances: set true when the device connection is lost or the user
   * cancels, and reset to false just before a retry.
   */
  private static final AtomicBoolean DEVICE_DISCONNECTED_NO_RETRY = new AtomicBoolean(Boolean.FALSE);
  private final SelftestTranslation selftestTranslation = new SelftestTranslation();
  /**
   * Stays null until readExtendedData first needs records; after that the parsed records are
   * reused for every later DTC.
   */
  private ExtendedDataRecordHelper extDataHelper = null;
  /**
   * Node addresses whose F19E/F1A2 responses have already been collected, so
   * addResponseF19EAndF1A2 scans the vehicle's DID list only once per address.
   */
  private List<Integer> nodeAddressList = new ArrayList<>();
  /**
   * Keyed "<decimal node address>_<DID id>", insertion ordered so the log lists entries in the
   * order they were found. showNetworkTestResults clears it at the start of each run and logs it
   * at the end.
   */
  private Map<String, DidResponseMessage> mdxMissingMap = new LinkedHashMap<>();
  private CommonPidsSupportDataHelper commonPidsSupportDataHelper;
  /**
   * Unit strings containing this text are treated as having no unit both when building DIDs and
   * when matching snapshot entries.
   */
  private static final String UNDEFINED = "Undefined";
  /**
   * Translation keys for the two snapshot modes. They also serve as exact equality keys when fake
   * snapshots are generated, de-duplicated and converted back.
   */
  private static final String SNAPSHOT_FIRST_EVENT = "selftest.snapshot.first.event";
  private static final String SNAPSHOT_LAST_EVENT = "selftest.snapshot.last.event";  

  public NetworkTestResults(SelfTestImpl selftestImpl) {
    this.selftest =  selftestImpl;
    // Resolved once here; every later call on this helper goes through the same object.
    commonPidsSupportDataHelper = selftest.getSelftestHelper().getCommonPidSupportDataHelper();
  }

  /**
   * Collects the modules whose SELF_TEST_CMDTCs parameter contains "Historical" as a substring;
   * null modules and empty values are skipped. A value such as "Historical,ModeA" puts a module in
   * both this list and getPermanentDTCs.
   */
  private List<Module> getHistoricalDTCs() {
    List<Module> historicalModules = new ArrayList<>();
    for (Module module : selftest.getAllModules()) {
      if (module != null) {
        String parameterValue = CommonParamUtils.getModuleParameter(module, "SELF_TEST_CMDTCs");
        if (!parameterValue.isEmpty() && parameterValue.contains("Historical")) {
          historicalModules.add(module);
        }
      }
    }
    return historicalModules;
  }

  /**
   * Same scan as getHistoricalDTCs, but selects modules whose SELF_TEST_CMDTCs value contains
   * "ModeA"; setPermanentDTCStatusFromResponse uses the result.
   */
  private List<Module> getPermanentDTCs() {
    List<Module> permanentDtcModules = new ArrayList<>();
    for (Module module : selftest.getAllModules()) {
      if (module != null) {
        String parameterValue = CommonParamUtils.getModuleParameter(module, "SELF_TEST_CMDTCs");
        if (!parameterValue.isEmpty() && parameterValue.contains("ModeA")) {
          permanentDtcModules.add(module);
        }
      }
    }
    return permanentDtcModules;
  }

  /**
   * Returns one ModuleDTCInfo per module, in getAllModules order, each with its DtcList entries
   * (CONT, HISTORICAL, MODEA and one entry per DTC). When there is no current vehicle data the
   * list is empty, but the service bulletin lookup still runs on it.
   */
  public List<ModuleDTCInfo> showNetworkTestResults() throws VehicleServiceException {
    List<DTC> dTCListTSB = new ArrayList<>();
    LOG.info("SelfTest application showing NetworkTestResults.");

    List<ModuleDTCInfo> modDTCInfoList = new ArrayList<>();
    ListWrapper<Module> modulesListVariable = selftest.getAllModules();
    selftest.setAllCmdtcTests("AllCMDTCs");
    List<Module> historicalModules = getHistoricalDTCs();
    List<Module> permanentModules = getPermanentDTCs();
    VehicleData vehicleData = GetCurrentVehicle.getVehicleData();
    if (vehicleData != null) {
      DTCList dtcList = getDTCListFromEVISData(vehicleData);
      List<DSPReadPIDData> lstRealTimeData = selftest.getRetrieveService().getRealTimeCurrentData();
      List<DTC> dtcListVehicle = dtcList.getDTCs();

      // Keeps only non-null DTCs whose type is not ON_DEMAND. Nulls and on-demand codes are
      // removed from the list returned by getDTCs, so later per-module matching never sees them.
      Iterator<DTC> it = dtcListVehicle.iterator();
      while (it.hasNext()) {
        DTC dtc = it.next();
        if (dtc != null && !DTCType.ON_DEMAND.equals(dtc.getDtcType())) {
          continue;
        }
        it.remove();
      }

      // Clears per-run state so a second run does not report MDX gaps or DTC formats left over
      // from an earlier one.
      mdxMissingMap.clear();
      selftest.getSelftestHelper().getcachedDTCformatMap().clear();

      for (Module module : modulesListVariable) {
        ModuleDTCInfo moduleDTCInfo = new ModuleDTCInfo();
        List<DtcList> moduleDtcList = new ArrayList<>();
        moduleDTCInfo.setModuleName(module.getTitle());
        moduleDTCInfo.setModule(module.getAcronym());
        moduleDTCInfo.setNetworkType(module.getNetworkType());
        moduleDTCInfo.setModuleNodeAddress(Integer.toHexString(module.getNodeAddress()));
        selftest.checkCMDTCSupported(module, moduleDTCInfo);
        // A false return means CONT failed or is unsupported; the module then gets no DTC rows,
        // but its permanent status below is still added.
        if (setModuleNotRespondStatus(module, moduleDtcList, moduleDTCInfo.isCMDTCSupported())) {

          // The same network lookup is repeated in setPermanentDTCStatusFromResponse and
          // setModuleNotRespondStatus; each computes its own copy from the module's address and
          // network type.
          VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(
              Common.getModuleNetworkType(module.getNodeAddress(),module.getNetworkType()));
          // The true argument is passed through to the retrieve service's response check. A module
          // that did not answer gets NoResponse or Data issue rows instead of DTCs.
          if(!selftest.getRetrieveService().isModuleResponded(module.getNodeAddress(), networkType, true)){
            updateNoRespondModuleStatus(historicalModules, module, moduleDtcList);
          } else { //If the module responded
            // Null when no real-time reading exists for this address;
            // updateRealTimeSignalinSnapshot then leaves the module's current value unset.
            DSPReadPIDData dspRealTimeObj = getRealTimeObjectFromList(lstRealTimeData, module);
            setSnapShotDTCValues(dtcListVehicle, module, moduleDTCInfo, moduleDtcList, dspRealTimeObj);
          }
        }
        // Runs for every module, whether or not it responded, so a MODEA row can appear next to a
        // failed CONT row.
        setPermanentDTCStatusFromResponse(permanentModules, module, moduleDtcList);
        moduleDTCInfo.setModuleDtcList(moduleDtcList);

        // Every DtcList of the module, whatever its test id, contributes its coded DTCs to the
        // service bulletin query.
        for (DtcList dTCList : moduleDtcList) {
          dtcListForServiceBulletin(dTCListTSB, moduleDTCInfo, dTCList);
        }
        moduleDTCInfo.setPhysicalNetworkName(module.getNetworkType().toString());
        moduleDTCInfo.setSpecification(module.getSpec());
        moduleDTCInfo.setProtocol(selftest.getSelfTestUtil().getModuleProtocol(module.getNodeAddress()));
        modDTCInfoList.add(moduleDTCInfo);
      }

      // Runs only after the module loop: getSnapShots reads these DSP snapshot and freeze-frame
      // lists for every module, so clearing them earlier would leave snapshots unmatched.
      clearSnapshotDTC(selftest);
      addMissingMdxInLogs();
    }
    // The bulletin lookup receives all result rows together with the DTCs gathered across modules.
    selftest.getSelftestHelper().getTSBDid(modDTCInfoList, dTCListTSB);
    return modDTCInfoList;
  }

  /**
   * Calls clear on the lists the retrieve service returns for the snapshot and freeze-frame keys.
   */
  private void clearSnapshotDTC(SelfTestImpl selftest) {
    ServiceProcessor retDTCServ = selftest.getRetrieveService();
    retDTCServ.getDiagnosticTroubleCodes("DSP_SNAPSHOT").clear();
    retDTCServ.getDiagnosticTroubleCodes("DSP_FREEZEFRAME").clear();
  }

  /**
   * When DSP_PERMANENT did not get a negative response, a MODEA Completed row is added only if the
   * module's address appears in permanentModules (first match only). A negative response always
   * adds MODEA Failed, even for modules not in that list.
   */
  private void setPermanentDTCStatusFromResponse(List<Module> permanentModules, Module module, List<DtcList> moduleDtcList) {
    VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(
        Common.getModuleNetworkType(module.getNodeAddress(),module.getNetworkType()));
    if (!selftest.getRetrieveService().isModuleRespondNegative(
        module.getNodeAddress(), networkType, "DSP_PERMANENT")){
      for (Module permModule : permanentModules) {
        if (permModule.getNodeAddress() == module.getNodeAddress()){
          DtcList dTCListPerm = new DtcList();
          dTCListPerm.setTestId("MODEA");
          dTCListPerm.setTestStatus("Completed");
          moduleDtcList.add(dTCListPerm);
          return;
        }
      }
    } else {
      DtcList dTCList = new DtcList();
      dTCList.setTestId("MODEA");
      dTCList.setTestStatus("Failed");
      moduleDtcList.add(dTCList);
    }
  }

  /**
   * Each key is split on "_" into a decimal address and a DID id. For example, node 0x720 is
   * stored as "1824_F19E" and logged as "Node Address: 1824 Did Name: F19E".
   */
  private void addMissingMdxInLogs() {
    if(!mdxMissingMap.isEmpty()) {
      LOG.info("MDX is missing or invalid for the module and did details of VW :");
      for (Map.Entry<String, DidResponseMessage> did : mdxMissingMap.entrySet()) {
        String[] key = did.getKey().split("_");
        LOG.info("Node Address: " + key[0] + " Did Name: " + key[1] + " Did Response: " + did.getValue());
      }
    }
  }

  /**
   * Skipped entirely in offline mode or when the list has no DTC infos. Each DTCInfo with an SAE
   * code becomes a DTC carrying the module's hex address and the DTC id. A failure type such as 5
   * is written as two-digit upper hex, "05".
   */
  private void dtcListForServiceBulletin(List<DTC> dTCListTSB, ModuleDTCInfo moduleDTCInfo, DtcList dTCList) {
    List<DTCInfo> dtcInfoList = dTCList.getDtcInfoList();
    if (dtcInfoList != null && !Common.checkOfflineMode()) {
      for (DTCInfo dtcInfo : dtcInfoList) {
        DTC code = new DTC();
        if (dtcInfo != null && dtcInfo.getSaeCode() != null) {
          code.setNodeAddress(moduleDTCInfo.getModuleNodeAddress());
          code.setDTCTransform(dtcInfo.getSaeCode());
          if (dtcInfo.getFailureType() != null) {
            code.setDTCFailureType(String.format("%02X", dtcInfo.getFailureType().getNumber()));
          }
          code.setDTCId(dtcInfo.getDtc().getId());
          dTCListTSB.add(code);
        }
      }
    }
  }

  /**
   * CONT gets "Negative Response" when DSP_CONTDTC answered negatively, otherwise "Failed" when
   * CMDTC is unsupported; the negative status wins when both apply. A negative DSP_HISTORICAL adds
   * its own Failed row but does not change the return value, which tells the caller whether to
   * continue with this module.
   */
  private boolean setModuleNotRespondStatus(Module module, List<DtcList> moduleDtcList, boolean isCMDTCSupported) {
    boolean bRespond = true;
    
    VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(
         Common.getModuleNetworkType(module.getNodeAddress(),module.getNetworkType()));
    boolean isNegativeResponse = selftest.getRetrieveService().isModuleRespondNegative(
          module.getNodeAddress(), networkType, "DSP_CONTDTC");
    if(isNegativeResponse || !isCMDTCSupported) {
      DtcList dTCList = new DtcList();
      dTCList.setTestId("CONT");
      dTCList.setTestDesc("CONT");
      dTCList.setTestStatus(isNegativeResponse ? "Negative Response" : "Failed");
      moduleDtcList.add(dTCList);
      bRespond = false;
    }
    if(selftest.getRetrieveService().isModuleRespondNegative( module.getNodeAddress(),
        networkType, "DSP_HISTORICAL")) {
      DtcList dTCList = new DtcList();
      dTCList.setTestId("HISTORICAL");
      dTCList.setTestDesc("HISTORICAL");
      dTCList.setTestStatus("Failed");
      moduleDtcList.add(dTCList);
    }
    return bRespond;
  }

  /**
   * Linear scan that returns the first reading whose module address equals the module's node
   * address, or null if none does.
   */
  private DSPReadPIDData getRealTimeObjectFromList(List<DSPReadPIDData> lstRealTimeData, Module module) {
    DSPReadPIDData dspRealTimeObj = null;
    for (DSPReadPIDData dspReadPID : lstRealTimeData) {
      if(dspReadPID.getModuleAddr() == module.getNodeAddress()) {
        dspRealTimeObj = dspReadPID;
        break;
      }
    }
    return dspRealTimeObj;
  }

  /**
   * Falls back to a new, empty DTCList when the vehicle data or its EVIS record is missing, so
   * callers can iterate the result without a further vehicle check.
   */
  public DTCList getDTCListFromEVISData(VehicleData vehicleData) {
    DTCList dtcList = new DTCList();
    if (vehicleData != null) {
      EvisData evisData = vehicleData.getEvisData();
      if (evisData != null) {
        dtcList = evisData.getDTCList();
      } else {
        LOG.info("The Evis Data entry in the VM was empty");
      }
    }
    return dtcList;
  }

  /**
   * The CONT row is "NoResponse" only when a network type resolves for the address and the module
   * has no data issue. Otherwise it is "Data issue" and a popup names the upper-cased acronym and
   * address, e.g. "0x726". A module in the historical list also gets a HISTORICAL NoResponse row.
   */
  private void updateNoRespondModuleStatus(List<Module> historicalModules, Module module, List<DtcList> moduleDtcList) {
    DtcList dTCList = new DtcList();
    dTCList.setTestId("CONT");
    dTCList.setTestDesc("CONT");
    if (Common.getModuleNetworkType(module.getNodeAddress(), module.getNetworkType()) != null && !module.getDataIssue()) {
      dTCList.setTestStatus("NoResponse");
    } else {
      dTCList.setTestStatus("Data issue");
      String[] messages = new String[]{Translator.getMessage("fdt.dataIssue.message3",
          new Object[]{module.getAcronym().toUpperCase(Locale.ENGLISH), "0x" + Integer.toHexString(module.getNodeAddress())})};
      SimplePopupRunnable.showPopup("fdt.dataIssue", messages, "fdt.ok", true);
    }
    moduleDtcList.add(dTCList);
    for (Module hisModule : historicalModules) {
      if (hisModule.getNodeAddress() == module.getNodeAddress()) {
        DtcList dTCListHist = new DtcList();
        dTCListHist.setTestId("HISTORICAL");
        dTCListHist.setTestDesc("Historical");
        dTCListHist.setTestStatus("NoResponse");
        moduleDtcList.add(dTCListHist);
        break;
      }
    }
  }

  /**
   * Collects the F19E and F1A2 DID responses for one node address from the current vehicle's
   * read-current DID list into mdxMissingMap. The recorded address list stops the scan from
   * repeating for an address already handled.
   */
  public void addResponseF19EAndF1A2(int nodeAddress) {
    if (nodeAddressList.isEmpty() || !nodeAddressList.contains(nodeAddress)) {
      VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
      Set<NodeResponse> didList = vehicleData.getVehicleReadCurrentDidList();
      for (NodeResponse node : didList) {
        if(node.getNode().getAddress() == nodeAddress) {
          nodeAddressList.add(nodeAddress);
          setMDXMissingMap(nodeAddress, node);
        }
      }
    }
  }

  /**
   * Only DIDs F19E and F1A2 with a non-null response are recorded. A repeated key replaces the
   * earlier response, so each address keeps at most two entries.
   */
  private void setMDXMissingMap(int nodeAddress, NodeResponse node) {
    for (DidResponse didResponseValue : node.getDidResponses()) {
      String didId = didResponseValue.getDid().getIdentifier();
      if (didId.equals("F19E")||didId.equals("F1A2")) {
        if (didResponseValue.getResponse() != null) {
          String key = nodeAddress + "_" + didId;
          mdxMissingMap.put(key, didResponseValue.getResponse());
        }
      }
    }
  }

  /**
   * For each vehicle DTC addressed to this module, builds a DtcList holding one DTCInfo through
   * the spec strategy: details, test id, fake spec, then extended data. It then decodes snapshots,
   * sets the real-time value and counts unsupported PIDs. Addresses compare case-insensitively, so
   * module 0x7E0 ("7e0") matches "7E0", and the network type must be equal too. Placeholder ids
   * "Negative Response" and "No Response" are skipped.
   */
  private void setSnapShotDTCValues(List<DTC> dtcListVehicle, Module module, ModuleDTCInfo moduleDTCInfo, List<DtcList> moduleDtcList,
      DSPReadPIDData dspRealTimeObj) {
    // Called once per module so the supported-PID data is parsed before any snapshot DID is
    // checked against it.
    commonPidsSupportDataHelper.parseJsonData();
    int moduleNodeAddress = module.getNodeAddress();
    boolean dtcPresent = false;
    MdxHelper mdxHelper = Common.getMDXHelper(moduleNodeAddress, selftest.getApplication());
    SelftestUtil stUtil = selftest.getSelftestHelper().getStUtil();
    // Uses the network type copied onto moduleDTCInfo earlier, which must match the DTC's own
    // network type for it to be listed.
    NetworkType nwType = SelftestHelper.getNetworkType(Common.getModuleNetworkType(
        module.getNodeAddress(), moduleDTCInfo.getNetworkType()));
    for (DTC dtc : dtcListVehicle) {
      if (dtc != null && dtc.getNodeAddress().equalsIgnoreCase(Integer.toHexString(moduleNodeAddress))
          && nwType.equals(dtc.getNetworkType())
          && !"Negative Response".equals(dtc.getDTCId()) && !"No Response".equals(dtc.getDTCId())) {
        Dtc dTC = ProxyMdxObject.createProxy(Dtc.class);
        List<DTCInfo> dtcInfoList = new ArrayList<>();
        DtcList dTCList = new DtcList();
        DTCInfo dtcInfo = new DTCInfo();

        // The strategy is looked up again for each call; all four calls use the same module spec,
        // and their order matters because later steps read fields the earlier ones set on dtcInfo
        // and dTCList.
        selftest.getSpecExecStrategy(stUtil.getModuleSpec(moduleNodeAddress)).
            getDTCDetails(moduleNodeAddress, mdxHelper, dTC, dtcInfo, dtc);
        selftest.getSpecExecStrategy(stUtil.getModuleSpec(moduleNodeAddress))
            .updateDTCDetails(dTCList, module, dtc, dtcInfo);
        selftest.getSpecExecStrategy(stUtil.getModuleSpec(moduleNodeAddress))
            .setSpecificationforFakedtcs(dtc, dtcInfo);

        selftest.getSpecExecStrategy(stUtil.getModuleSpec(moduleNodeAddress))
            .setExtDataRecordValues(dtcInfo, dtc, stUtil, moduleNodeAddress);
        // Must run before the next two calls, which both read the snapshot list just stored on
        // dtcInfo.
        dtcInfo.setDtcSnapshot(getSnapShots(dtc, module));

        updateRealTimeSignalinSnapshot(dtcInfo, dspRealTimeObj, moduleDTCInfo);
        dtcInfoList.add(dtcInfo);
        dTCList.setDtcInfoList(dtcInfoList);
        dTCList.setTestStatus("Completed");
        moduleDtcList.add(dTCList);
        // Called after the row is added, with the final snapshot list, so unsupported PID counts
        // reflect decoded DIDs.
        commonPidsSupportDataHelper.getUnsupportedPidsSize(dtcInfo.getDtcSnapshot(), dtcInfo,moduleNodeAddress);

        // to populate CONT in case no DTCs but module supports CONT request
        if (!dtcPresent &&
                (dTCList.getTestId().compareTo("HISTORICAL") != 0
                        && dTCList.getTestId().compareTo("MODEA") != 0)) {
          dtcPresent = true;
        }
      }
    }
    populateDtcListifNoDtc(moduleDtcList, dtcPresent); // to populate CONT in case no DTCs but module supports CONT request
  }

  /**
   * Parses all extended data records once per instance and then attaches to dtcInfo the records of
   * every entry whose key matches this DTC; the last match wins. A key matches on its code (spaces
   * removed, first six characters, upper case) against the EVIS id minus its first four
   * characters, e.g. "dtc_123456" gives "123456", and on the trimmed status byte.
   */
  public void readExtendedData(DTCInfo dtcInfo, DTC dtc){
    if(extDataHelper == null) {
      try {
        readExtendedDataRecords(ServiceHelper.getService(ServiceProcessor.class));
      }catch (VehicleCommsException e) {
        // The comms failure is rethrown unchecked, so callers do not need a throws clause.
        throw new RuntimeException(e);
      }
    }
    for(Map.Entry<DiagnosticTroubleCode, List<ExtendedDataRecordList>> map:extDataHelper.getExtendedDataRecordList().entrySet()){
      String statusBit = map.getKey().getStatusCode().trim();
      String dtcId= map.getKey().getCodeAsString().replace(" ", "").substring(0,6).toUpperCase(Locale.ENGLISH);
      String dtcidfromEvis = dtc.getDTCId().substring(4,dtc.getDTCId().length());
      if(dtcidfromEvis.equalsIgnoreCase(dtcId) && statusBit.equalsIgnoreCase(dtc.getDTCStatusBit())){
        dtcInfo.setExtendedDataRecord(map.getValue());
      }
    }
  }

  /**
   * Adds the CONT Completed row only when setSnapShotDTCValues found no CONT-type DTC, so a
   * responding module without codes still shows a completed CONT test.
   */
  private void populateDtcListifNoDtc(List<DtcList> moduleDtcList, boolean dtcPresent) {
    if(!dtcPresent) {
      DtcList dTCList = new DtcList();
      dTCList.setTestId("CONT");
      dTCList.setTestDesc("CONT");
      dTCList.setTestStatus("Completed");
      moduleDtcList.add(dTCList);
    }
  }

  /**
   * Sets the module's spec on the shared DID provider while snapshots are decoded and resets it to
   * null afterwards. Each stored snapshot becomes one SnapShotDID whose DIDs come from its PID
   * list, matched against the module's DSP snapshot and freeze-frame entries. A DTC without a
   * snapshot list yields an empty list.
   */
  private List<SnapShotDID> getSnapShots(DTC dtc, Module module) {
    SnapshotHelper snapshotHelper = new SnapshotHelper(selftest.getSelftestHelper());
    List<SnapShotDID> snapShotDIDList = new ArrayList<>();

    VirtualNetworkHelper.getDidProviderObject().setSpec(module.getSpec());

    if (dtc.getSnapshotList() != null && dtc.getSnapshotList().getSnapshots() != null) {
      List<Snapshot> snapshotList = dtc.getSnapshotList().getSnapshots();

      for (Snapshot snapshot : snapshotList) {
        LOG.info("Snapshot retrieved for dtc: " + dtc.getDTCTransform() + " on module " + module.getAcronym());
        SnapShotDID snapShotDID = new SnapShotDID();
        // The snapshot id is only a starting mode; getSnapshotPIDList may replace it with a
        // first/last event translation key.
        snapShotDID.setSnapshotMode(snapshot.getSnapshotId());
        SnapshotPIDList snapshotPIDList = getSnapshotPIDList(module, snapshotHelper, snapshot, snapShotDID);
        // Rebuilt for each snapshot from the retrieve service lists, which clearSnapshotDTC
        // empties only after every module is processed.
        List<DiagnosticTroubleCode> snapshotListVehicle = filterMatchedDTCList(module);
        List<DID> didList = new ArrayList<>();

        for (SnapshotPID snapshotPID : snapshotPIDList.getSnapshotPIDs()) {
          updateSnapshotDidList(snapshotPID, snapShotDID, snapshotListVehicle, snapshotHelper, module, didList);
        }

        snapShotDID.setDidList(didList);
        snapShotDIDList.add(snapShotDID);
      }
    }
    VirtualNetworkHelper.getDidProviderObject().setSpec(null);
    return snapShotDIDList;
  }

  /**
   * Only snapshots whose id is "Snapshot" or "FreezeFrame" (any case) are re-parsed from their raw
   * bytes: JV vehicles use the JV parser and the rest the generic one. Any other id keeps the
   * stored PID list. On any exception the error is logged and the stored list is returned
   * unchanged.
   */
  private SnapshotPIDList getSnapshotPIDList(Module module, SnapshotHelper snapshotHelper, Snapshot snapshot, SnapShotDID snapShotDID) {
    SnapshotPIDList snapshotPIDList = snapshot.getSnapshotPIDList();
    try {
      VehicleData vehicleData = GetCurrentVehicle.getVehicleData();
      if (snapshot.getSnapshotId().equalsIgnoreCase("Snapshot")
          || snapshot.getSnapshotId().equalsIgnoreCase("FreezeFrame")) {
        List<DSPSnapShotData> snapshotDataList = new ArrayList<>();
        if (vehicleData.isJVVehicle()) {
          snapshotHelper.parseJVSnapshotDids(module.getNodeAddress(), snapshotDataList,
              snapshot.getSnapshotRaw(), module.getNetworkType());
          snapshotPIDList = createSnapshotPIDListJV(snapshotDataList, snapShotDID,
              vehicleData.getVehicleManufacturer());
        } else {
          snapshotHelper.parseSnapshotData(module.getNodeAddress(), snapshotDataList, snapshot.getSnapshotRaw(),
              snapshot.getSnapshotId(),module.getNetworkType());
          snapshotPIDList = createSnapshotPIDList(snapshotDataList, snapShotDID, snapshot.getSnapshotId());
        }
      }
    } catch (Exception e) { // NOSONAR
      LOG.error("Error parsing snapshot data: ", e);
    }
    return snapshotPIDList;
  }

  /**
   * Flattens the DIDs of every parsed record into one PID list. Mode and buffer dump are set per
   * record, so the last record wins: a first-event record followed by a last-event one leaves the
   * last-event key. Addresses are lowercase hex without padding, e.g. 0x050F becomes "50f".
   */
  private SnapshotPIDList createSnapshotPIDList(List<DSPSnapShotData> snapshotDataList, SnapShotDID snapShotDID, String snapshotId) {
    SnapshotPIDList snapshotPIDList = new SnapshotPIDList();
    for (DSPSnapShotData snapShotData : snapshotDataList) {
      for (DSPSnapShotDIDInfo modDIDInfo : snapShotData.getSnapShotDIDList()) {
        SnapshotPID snapshotPID = new SnapshotPID(modDIDInfo.getDIDName(), modDIDInfo.getConvertedData(),
            modDIDInfo.getUnitString(), Integer.toHexString(modDIDInfo.getDIDId()));
        snapshotPIDList.getSnapshotPIDs().add(snapshotPID);
      }
      String snapshotMode;
      if (snapshotId.equalsIgnoreCase("Snapshot")) {
        snapshotMode = snapShotData.isFirstEventData() ? SNAPSHOT_FIRST_EVENT : SNAPSHOT_LAST_EVENT;
      }else{
        snapshotMode = snapShotData.isFirstEventData() ? "selftest.freeze.frame.first.event" : "selftest.freeze.frame.last.event";
      }
      snapShotDID.setSnapshotMode(snapshotMode);
      snapShotDID.setBufferDump(snapShotData.getBufferDump());
    }
    return snapshotPIDList;
  }

  /**
   * Like createSnapshotPIDList but without a buffer dump. For the VW manufacturer value the mode
   * is the first/last event key; otherwise it is mapped from the record's event type. A null event
   * type keeps the previous mode, or "0x" if no record has set one yet.
   */
  private SnapshotPIDList createSnapshotPIDListJV(List<DSPSnapShotData> snapshotDataList, SnapShotDID snapShotDID,
                                                  VehicleManufacturer vehicleManufacturer) {
    SnapshotPIDList snapshotPIDList = new SnapshotPIDList();
    String snapshotMode = "0x";
    for (DSPSnapShotData snapShotData : snapshotDataList) {
      for (DSPSnapShotDIDInfo modDIDInfo : snapShotData.getSnapShotDIDList()) {
        SnapshotPID snapshotPID = new SnapshotPID(modDIDInfo.getDIDName(), modDIDInfo.getConvertedData(),
            modDIDInfo.getUnitString(), Integer.toHexString(modDIDInfo.getDIDId()));
        snapshotPIDList.getSnapshotPIDs().add(snapshotPID);
      }
      if (vehicleManufacturer.equals(VehicleManufacturer.VW)) {
        snapshotMode = snapShotData.isFirstEventData() ? SNAPSHOT_FIRST_EVENT : SNAPSHOT_LAST_EVENT;
      } else{
        if (snapShotData.getEventType() != null) {
          snapshotMode = setSnapshotEventType(snapShotData.getEventType());
        }
      }
      snapShotDID.setSnapshotMode(snapshotMode);
    }
    return snapshotPIDList;
  }

  /**
   * Maps a two-character event code to a translation key; any other code is shown raw with a
   * prefix, e.g. "03" becomes "0x03".
   */
  private static String setSnapshotEventType(String event) {
    switch (event) {
      case "00" :
        return  "selftest.snapshot.regulatory.event";
      case "01" :
        return  "selftest.snapshot.global.event";
      case "02" :
        return  "selftest.snapshot.local.event";
      case "F0" :
        return  "selftest.freeze.frame.last.event";
      case "10" :
        return  SNAPSHOT_FIRST_EVENT;
      case "11" :
        return   SNAPSHOT_LAST_EVENT;
      default:
        return  "0x" + event;
    }
  }

  /**
   * Builds one display DID from the PID, preferring the converted value when one was computed and
   * attaching the raw bytes of the matched DSP entry. The signal id comes from the MDL lookup. DID
   * 0xF4AD, or a PID addressed "F4AD" (case-sensitive string check), is added without the
   * unsupported-PID check; all other DIDs are checked only when a DSP match exists.
   */
  private void updateDidList(Module module, SnapshotHelper snapshotHelper, List<DID> didList, SnapshotPID snapshotPID,
                             String convertedValue, DSPSnapShotDIDInfo dSPSnapShotDIDInfo, List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo) {
    commonPidsSupportDataHelper.readAllsupportedPids();
    DID did = new DID(snapshotPID.getName(), convertedValue != null ? convertedValue : snapshotPID.getValue(), snapshotPID.getUnit());
    if (dSPSnapShotDIDInfo != null) {
      did.setData(dSPSnapShotDIDInfo.getRawData());
    }
    SignalId signalId = getSignalId(did, module);
    did.setSignalID(signalId);
    if ((dSPSnapShotDIDInfo != null && dSPSnapShotDIDInfo.getDIDId() == 0xF4AD) || snapshotPID.getAddress().equals("F4AD")) {
      didList.add(did);
    } else {
      if (dspSnapShotDIDInfo != null && dSPSnapShotDIDInfo != null) {
        commonPidsSupportDataHelper.checkUnsupportedPids(did, dSPSnapShotDIDInfo, dspSnapShotDIDInfo, module.getNodeAddress());
      }
      didList.add(did);
    }
  }


  /**
   * Merges the snapshot and freeze-frame DTC lists and keeps those for this module's node address,
   * with snapshot entries ahead of freeze-frame ones.
   */
  private List<DiagnosticTroubleCode> filterMatchedDTCList(Module module) {
    List<DiagnosticTroubleCode> dtcCodesList = new ArrayList<>();
    dtcCodesList.addAll(selftest.getRetrieveService().getDiagnosticTroubleCodes("DSP_SNAPSHOT"));
    dtcCodesList.addAll(selftest.getRetrieveService().getDiagnosticTroubleCodes("DSP_FREEZEFRAME"));
    List<DiagnosticTroubleCode> snapshotListVehicle = new ArrayList<>();
    for (DiagnosticTroubleCode dtcEntry : dtcCodesList) {
      if (dtcEntry.getModuleAddress() == module.getNodeAddress()) {
        snapshotListVehicle.add(dtcEntry);
      }
    }
    return snapshotListVehicle;
  }

  /**
   * For each DTC it uses the snapshot records when that list is non-empty, otherwise the
   * freeze-frame records. It returns the first DID entry equal to the PID on address, name, unit
   * and value, or null.
   */
  private DSPSnapShotDIDInfo getMatchedDSPSnapShotDID(SnapshotPID snapshotPID, List<DiagnosticTroubleCode> snapshotListVehicle) {
    LOG.debug("Snapshot details from evisdata:{}, {}, {}, {}", snapshotPID.getAddress(), snapshotPID.getName(),
        snapshotPID.getUnit(), snapshotPID.getValue());

    for (DiagnosticTroubleCode dtc : snapshotListVehicle) {
      List<DSPSnapShotData> dspSnapshotFFDataList = dtc.getSnapShotList() != null && !dtc.getSnapShotList().isEmpty() ? dtc.getSnapShotList()
          : dtc.getFreezeFrameDataList();
      DSPSnapShotDIDInfo matchedDIDInfo = findMatchedDSPSnapShotDID(snapshotPID, dspSnapshotFFDataList);
      if (matchedDIDInfo != null) {
        return matchedDIDInfo;
      }
    }
    return null;
  }

  private DSPSnapShotDIDInfo findMatchedDSPSnapShotDID(SnapshotPID snapshotPID, List<DSPSnapShotData> dspSnapshotFFDataList) {
    for (DSPSnapShotData dSPSnapShotDataList : dspSnapshotFFDataList) {
      for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dSPSnapShotDataList.getSnapShotDIDList()) {
        if (isMatchedDSPSnapShotDID(snapshotPID, dSPSnapShotDIDInfo)) {
          return dSPSnapShotDIDInfo;
        }
      }
    }
    return null;
  }

  /**
   * Returns the complete DID list of the first record that contains a matching DID, so the
   * unsupported-PID check sees the record's other DIDs too; returns an empty list when nothing
   * matches.
   */
  private List<DSPSnapShotDIDInfo> getDSPSnapshotData(SnapshotPID snapshotPID, List<DiagnosticTroubleCode> snapshotListVehicle) {
    LOG.debug("Snapshot details from evisdata:{}, {}, {}, {}", snapshotPID.getAddress(), snapshotPID.getName(),
        snapshotPID.getUnit(), snapshotPID.getValue());
    List<DSPSnapShotDIDInfo> dspSnapShotDIDInfoList = new ArrayList<>();
    for (DiagnosticTroubleCode dtc : snapshotListVehicle) {
      List<DSPSnapShotData> dspSnapshotFFDataList = dtc.getSnapShotList()!= null && !dtc.getSnapShotList().isEmpty() ?
          dtc.getSnapShotList():dtc.getFreezeFrameDataList();
      for (DSPSnapShotData dSPSnapShotDataList : dspSnapshotFFDataList) {
        if(getDSPSnapShotDID(dSPSnapShotDataList, snapshotPID)){
          return dSPSnapShotDataList.getSnapShotDIDList();
        }
      }
    }
    return dspSnapShotDIDInfoList;
  }

  /**
   * True when any DID of the record matches the PID under isMatchedDSPSnapShotDID.
   */
  private boolean getDSPSnapShotDID(DSPSnapShotData dSPSnapShotDataList, SnapshotPID snapshotPID){
    for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dSPSnapShotDataList.getSnapShotDIDList()) {
      if (isMatchedDSPSnapShotDID(snapshotPID, dSPSnapShotDIDInfo)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Fetches the module's MDL signals on every call and scans all of them; when several signal ids
   * equal the DID name, the last one decides the result, which may be null if it is not enabled
   * for this tool.
   */
  private SignalId getSignalId(DID did, Module module) {
    SignalId signalId = null;
    String toolId = selftest.getApplication().getMoidref();
    try {
      for (Signal signal : getCachedMdlSignals(module)) {
        if (signal.getSignalId().equals(did.getName())) {
          signalId = getSignalIdForTool(module, toolId, signal);
        }
      }
    } catch (MdlServiceException e) {
      LOG.error("Failed to find signal id from MDL signals list", e);
    }
    return signalId;
  }

  /**
   * A signal that lists complex tools yields a SignalId only when one tool id equals the
   * application's moidref ignoring case, otherwise null; a signal with no tool list always yields
   * one.
   */
  private SignalId getSignalIdForTool(Module module, String toolId, Signal signal) {
    if (signal.getComplexTools() != null && signal.getComplexTools().getComplexTools() != null) {
      for (ComplexTool cTool : signal.getComplexTools().getComplexTools()) {
        if (cTool.getId().equalsIgnoreCase(toolId)) {
          return createSignalId(module, signal);
        }
      }
      return null;
    } else {
      return createSignalId(module, signal);
    }
  }

  /**
   * The DID number comes from the signal's DID name through getDTCNumber and is -1 when that name
   * cannot be parsed.
   */
  private SignalId createSignalId(Module module, Signal signal) {
    int didNumber = getDTCNumber(signal.getDidName());
    return new SignalId(module.getNodeAddress(), didNumber, signal.getSignalId(), signal.getLsb(), signal.getMsb());
  }

  /**
   * Resolves the module's MDX reference first, then asks MDL for the module's signals under its
   * spec. An MDL failure is logged and gives an empty list, so no signal id is found.
   */
  private List<Signal> getCachedMdlSignals(Module module) throws MdlServiceException {
    List<Signal> signalsForModule = new ArrayList<>();
    SelftestUtil stUtil = selftest.getSelftestHelper().getSelfTestImpl().getSelfTestUtil();
    try {
      String mdxProcUid = CommandUtil.invokeCommand(new GetMdxReference(module.getNodeAddress(), selftest.getApplication()));
      signalsForModule = getMdlHelper(module).getSignalsForModule(
          module.getNodeAddress(), stUtil.getModuleSpec(module.getNodeAddress()), mdxProcUid);
    } catch (MdlServiceException e) {
      LOG.error("Failed to find signal id from MDL signals list", e);
    }
    return signalsForModule;
  }

  /**
   * Lazily created from the first module's spec and reused for every later module.
   */
  private MdlHelper getMdlHelper(Module module) {
    if (mdlHelper == null) {
      mdlHelper = CommandUtil.invokeCommand(new GetMdlHelper(module.getSpec()));
    }
    return mdlHelper;
  }

  /**
   * Drops an optional "0x"/"0X" prefix and reads the first four hex digits, e.g. "0xF40D01" gives
   * "F40D" = 62477. Shorter, null or non-hex input is logged and returns -1.
   */
  private int getDTCNumber(String hexDtc) {
    try {
      int code = -1;
      String hexCode = (hexDtc.toUpperCase(Locale.US).startsWith("0X")) ? hexDtc.substring(2) : hexDtc;
      hexCode = hexCode.substring(0, 4);
      code = (new BigInteger(hexCode, 16)).intValue();
      return code;
    }catch(Exception e) {
      LOG.error(e + "Invalid  DTC code (should have 4 digits)", e);
      return -1;
    }
  }

  /**
   * A present status string is read as hex, e.g. "2F" gives 47. The test id comes from the DTC
   * type name through getDtcType, so a null type gives an empty test id.
   */
  public void updateDTCDetails(DtcList dTCList, Module module, DTC dtc, DTCInfo dtcInfo) {
    if (dtc.getDTCStatusBit() != null) { //Existing DTCs
      int statusByte = Integer.parseInt(dtc.getDTCStatusBit(),16);
      dtcInfo.setStatusByteDesc(statusByte);
    }

    String dtcType = "";
    if(dtc.getDtcType() != null)
      dtcType = dtc.getDtcType().toString();
    dTCList.setTestId(getDtcType(dtcType));
  }

  /**
   * Maps a DTC type name to the test id used in result rows; unknown names give an empty string.
   * getDTCType performs the reverse mapping.
   */
  public String getDtcType(String dtcType) {
    String dTCtype = "";
    switch (dtcType) {
      case "CMDTC":
        dTCtype = "CONT";
        break;
      case "PERM":
        dTCtype = "MODEA";
        break;
      case "HISTORICAL" :
        dTCtype = "HISTORICAL";
        break;
      case "ON_DEMAND" :
        dTCtype = "0x0202";
        break;
      case "MODE2" :
        dTCtype = "MODE2";
        break;
      default :
        break;
    }
    return dTCtype;
  }

  /**
   * Fake-mode counterpart of showNetworkTestResults: it works from the supplied DTC list, skips
   * all response checks and decodes every module's DTCs. It then sets a simulated current value,
   * runs the bulletin lookup and removes duplicate snapshots. A null list yields no rows.
   */
  public List<ModuleDTCInfo> showNetworkTestResultsFake(DTCList dtcList) throws VehicleServiceException {
    LOG.info("SelfTest application showing NetworkTestResults.");

    List<DTC> dTCListTSB = new ArrayList<>();
    List<ModuleDTCInfo> modDTCInfoList = new ArrayList<>();
    ListWrapper<Module> modulesListVariable = selftest.getAllModules();
    selftest.setAllCmdtcTests("AllCMDTCs");
    if(dtcList != null) {
      List<DSPReadPIDData> lstRealTimeData = selftest.getRetrieveService().getRealTimeCurrentData();
      List<DTC> dtcListVehicle = dtcList.getDTCs();

      Iterator<DTC> it = dtcListVehicle.iterator();
      while(it.hasNext()) {
        DTC dtc = it.next();
        // Unlike the live path, this filter removes only ON_DEMAND entries and reads each DTC's
        // type directly.
        if(dtc.getDtcType().equals(DTCType.ON_DEMAND)) {
          it.remove();
        }
      }

      for(Module module : modulesListVariable) {
        ModuleDTCInfo moduleDTCInfo  = new ModuleDTCInfo();
        List<DtcList> moduleDtcList = new ArrayList<>();
        moduleDTCInfo.setModuleName(module.getTitle());
        moduleDTCInfo.setModule(module.getAcronym());
        moduleDTCInfo.setNetworkType(module.getNetworkType());
        moduleDTCInfo.setModuleNodeAddress(Integer.toHexString(module.getNodeAddress()));
        //checking module supports CMDTC request or not and set the status
        selftest.checkCMDTCSupported(module,moduleDTCInfo);
        DSPReadPIDData dspRealTimeObj = getRealTimeObjectFromList(lstRealTimeData, module);
        setSnapShotDTCValues(dtcListVehicle, module, moduleDTCInfo, moduleDtcList, dspRealTimeObj);
        moduleDTCInfo.setModuleDtcList(moduleDtcList);

        for (DtcList dTCList : moduleDtcList) {
          dtcListForServiceBulletin(dTCListTSB, moduleDTCInfo, dTCList);
        }

        // Finds the first DID of the first snapshot of the module's first DTC and stores its unit
        // with a simulated value one higher.
        if (module.getAcronym().equals(moduleDTCInfo.getModule())) {
          outerLoop:
          for(DtcList dTCList : moduleDtcList) {
            if(dTCList.getDtcInfoList() != null) {
              for(DTCInfo dTCInfo : dTCList.getDtcInfoList()) {
                for(SnapShotDID snapShotDID:dTCInfo.getDtcSnapshot()) {
                  for(DID dID: snapShotDID.getDidList()) {
                    moduleDTCInfo.setCurrentDD00Unit(dID.getUnit());
                    moduleDTCInfo.setCurrentDD00Value(
                        "" + (parseFakeValue(getRandomUnitValue(dID.getUnit(),module))+1));
                    break outerLoop;
                  }
                }
              }
            }
          }
        }
        moduleDTCInfo.setPhysicalNetworkName(module.getNetworkType().toString());
        moduleDTCInfo.setSpecification(module.getSpec());
        moduleDTCInfo.setProtocol(selftest.getSelfTestUtil().getModuleProtocol(module.getNodeAddress()));
        modDTCInfoList.add(moduleDTCInfo);
      }
    }


    selftest.getSelftestHelper().getTSBDid(modDTCInfoList, dTCListTSB);
    modDTCInfoList = filterDuplicate(modDTCInfoList);

    return modDTCInfoList;
  }

  /**
   * Within each module, tracks the snapshot modes already seen for each SAE code. A later snapshot
   * with the same code and mode keeps its place but gets an empty DID list. For example, two P0101
   * DTCs both with first-event snapshots leave only the first one's DIDs.
   */
  public List<ModuleDTCInfo> filterDuplicate(List<ModuleDTCInfo> modDTCInfoList) {
    for (ModuleDTCInfo moduleDTCInfo : modDTCInfoList) {
      HashMap<String, HashSet<String>> moduleSnapShotList = new HashMap<>();
      for (DtcList dtcList : moduleDTCInfo.getModuleDtcList()) {
        if (dtcList.getDtcInfoList() != null) {
          for (DTCInfo dTCInfo : dtcList.getDtcInfoList()) {
            String saeCode = dTCInfo.getSaeCode();
            boolean isSnapShotPresent = false;
            for (SnapShotDID snapShotDID : dTCInfo.getDtcSnapshot()) {
              isSnapShotPresent = true;
              String snapShotModeCurrent = snapShotDID.getSnapshotMode();
              HashSet<String> snapShotEventList = new HashSet<>();
              if (moduleSnapShotList.containsKey(saeCode)) {
                snapShotEventList = moduleSnapShotList.get(saeCode);
                if (snapShotEventList.contains(snapShotModeCurrent)) {
                  LOG.info("***  Found Duplicate : ");
                  List<DID> dummyDidList = new ArrayList<>();
                  snapShotDID.setDidList(dummyDidList);
                } else {
                  snapShotEventList.add(snapShotModeCurrent);
                  moduleSnapShotList.put(saeCode, snapShotEventList);
                }
              } else { // Not Contain
                snapShotEventList.add(snapShotModeCurrent);
                moduleSnapShotList.put(saeCode, snapShotEventList);
              }
            }
            if (isSnapShotPresent) {
              dTCInfo.setDtcSnapshot(dTCInfo.getDtcSnapshot());
            }
          }
        }
      }
    }
    return modDTCInfoList;
  }

  /**
   * Reverse of getDtcType, used when fake rows are turned back into DTCs; unknown test ids give
   * null.
   */
  private DTCType getDTCType(String dtcType) {
    DTCType dTCtype = null;
    switch (dtcType) {
      case "CONT":
        dTCtype = DTCType.CMDTC;
        break;
      case "MODEA":
        dTCtype = DTCType.PERM;
        break;
      case "HISTORICAL" :
        dTCtype = DTCType.HISTORICAL;
        break;
      case "0x0202" :
        dTCtype = DTCType.ON_DEMAND;
        break;
      case "MODE2" :
        dTCtype = DTCType.MODE2;
        break;
      default :
        break;
    }
    return dTCtype;
  }

  /**
   * Only modules whose title matches a row and whose acronym is PCM, ABS or PSCM are extended.
   * Real snapshot DTCs are collected, and with a fake connection random snapshots are added, then
   * merged into the rows by the spec strategy. Fake HISTORICAL and MODEA rows are appended and a
   * MODE2 read runs.
   */
  public void createFakeSnapShot(List<ModuleDTCInfo> modDTCInfoList, List<Module> moduleList) {
    boolean bIsHistorical = false;

    for(ModuleDTCInfo moduleDTCInfo : modDTCInfoList) {
      for(Module module : moduleList) {
        if(module.getTitle().equals(moduleDTCInfo.getModuleName()) && checkModule(module)) {
          List<DTCInfo> dtcInfoUpdated = checkForSnapshot(selftest.getSpecExecStrategy
                  (module.getSpec()).isSnapshotSupportsFakeMode(), module.getNodeAddress(),module,false);

          // checkForSnapshot returns an empty list under a fake connection, so in that case
          // dtcInfoUpdated holds only the random snapshots created here.
          if (SelftestUtil.isFakeConnection() && !moduleDTCInfo.getModuleDtcList().isEmpty()) {
            createFakeSnapshot(module.getNodeAddress(), module, moduleDTCInfo.getModuleDtcList(), dtcInfoUpdated);
          }

          if (!dtcInfoUpdated.isEmpty()) {
            selftest.getSpecExecStrategy(module.getSpec()).updateDTCswithSnapshotsForFakeMode(
                    true,dtcInfoUpdated, moduleDTCInfo.getModuleDtcList());
          }

          DtcList dtcList = new DtcList();
          dtcList.setTestId("HISTORICAL");
          List<DTCInfo> dtcInfoList = selftest.getSelftestHelper().generateFakeDTCs(module,dtcList);
          dtcList.setDtcInfoList(dtcInfoList);
          moduleDTCInfo.getModuleDtcList().add(dtcList);

          dtcList = new DtcList();
          dtcList.setTestId("MODEA");
          List<DTCInfo> dtcInfoListModeA = selftest.getSelftestHelper().generateFakeDTCs(module,dtcList);
          dtcList.setDtcInfoList(dtcInfoListModeA);
          moduleDTCInfo.getModuleDtcList().add(dtcList);

          startMODE2Test(module,moduleDTCInfo);

        }
      }
    }
  }

  /**
   * Generates fake CMDTC results, adds snapshots and extra rows, then converts every DTCInfo back
   * into an EVIS-style DTC with up to three snapshot groups: freeze frame, first event and last
   * event. The returned list can be fed to showNetworkTestResultsFake.
   */
  public DTCList loadNetworkTestFakeResults() {

    DTCList dtcListOut = new DTCList();
    FakeSelftestHelper fakeSelftestHelper = new FakeSelftestHelper(selftest);
    List<ModuleDTCInfo> modDTCInfoList = new ArrayList<>();
    modDTCInfoList = fakeSelftestHelper.generateDtcsForAllCMDTCsTest(modDTCInfoList);
    List<Module> moduleList = selftest.getAllModules();
    createFakeSnapShot(modDTCInfoList, moduleList);

    for(ModuleDTCInfo moduleDTCInfo:modDTCInfoList) {
      for(DtcList dtcInfoList:moduleDTCInfo.getModuleDtcList()) {
        for (DTCInfo dTCInfo:dtcInfoList.getDtcInfoList()) {
          DTC code = new DTC();
          code.setNodeAddress(moduleDTCInfo.getModuleNodeAddress());
          // The type must be set before setDtcInfoInCode, which reads it to decide the historical
          // status byte.
          code.setDtcType(getDTCType(dtcInfoList.getTestId()));
          setDtcInfoInCode(dTCInfo, code);
          SnapshotList snapshotList = new SnapshotList();
          List<Snapshot> snapShots;
          String freezeFrameMode;

          snapShots = new ArrayList<>();
          freezeFrameMode = "selftest.freeze.frame.data";
          // Each call copies the DIDs of the snapshots whose mode matches the given id and returns
          // that mode, or null if none matches. Each set is added only when a snapshot of its mode
          // exists.
          freezeFrameMode = snapshotPIDToSnapshotPIDList(dTCInfo, freezeFrameMode, snapShots);
          if (freezeFrameMode != null) {
            snapshotList.getSnapshots().addAll(snapShots);
          }

          List<Snapshot> snapShotsFE = new ArrayList<>();
          String firstEventMode = SNAPSHOT_FIRST_EVENT;
          firstEventMode = snapshotPIDToSnapshotPIDList(dTCInfo, firstEventMode, snapShotsFE);
          if (SNAPSHOT_FIRST_EVENT.equals(firstEventMode)) {
            snapshotList.getSnapshots().addAll(snapShotsFE);
          }

          List<Snapshot> snapShotsLE = new ArrayList<>();
          String lastEventMode = SNAPSHOT_LAST_EVENT;
          lastEventMode = snapshotPIDToSnapshotPIDList(dTCInfo, lastEventMode, snapShotsLE);
          if (SNAPSHOT_LAST_EVENT.equals(lastEventMode)) {
            snapshotList.getSnapshots().addAll(snapShotsLE);
          }
          code.setSnapshotList(snapshotList);
          dtcListOut.getDTCs().add(code);
        }
      }
    }
    return dtcListOut;
  }

  /**
   * Writes the DTC number as four big-endian bytes, e.g. 0x123456 gives 00 12 34 56. Without an
   * MDX id it builds one as "dtc_%04X", e.g. "dtc_C101". Zero failure types are omitted. A
   * non-zero status byte is written as two hex digits, but historical DTCs are forced to 0x20, and
   * that value is also written back into dTCInfo.
   */
  private static void setDtcInfoInCode(DTCInfo dTCInfo, DTC code) {
    code.setDTCValue(ByteBuffer.allocate(4).putInt(dTCInfo.getDtcNum()).array());
    code.setDTCTransform(dTCInfo.getSaeCode());
    if( dTCInfo.getDtc().getId() != null) {
      code.setDescription(dTCInfo.getDtc().getDescription());
      code.setDTCId(dTCInfo.getDtc().getId());
    } else {
      String id = String.format("dtc_%04X", dTCInfo.getDtcNum());
      code.setDescription("test");
      code.setDTCId(id);
    }
    if (dTCInfo.getFailureType() != null && dTCInfo.getFailureType().getNumber() != 0) {
      code.setDTCFailureType(String.format("%02X", dTCInfo.getFailureType().getNumber()));
    }
    if (dTCInfo.getStatusByteDesc()!=0) {
      String DtcId = String.valueOf(code.getDtcType());
      if (DtcId.equals("HISTORICAL")){
        dTCInfo.setStatusByteDesc(0x20);
      }
      code.setDTCStatusBit(String.format("%02X", dTCInfo.getStatusByteDesc()));
    }
  }

  /**
   * Copies the DIDs of every snapshot whose mode equals snapshotId into one PID list, using each
   * DID's original value as the PID address. One Snapshot is always appended to the list, even
   * when nothing matched. The return value tells the caller whether any snapshot matched.
   */
  public String snapshotPIDToSnapshotPIDList(DTCInfo dTCInfo, String snapshotId, List<Snapshot> snapshots) {
    String getSnapShotMode = null;
    Snapshot snapshot = new Snapshot(snapshotId);
    SnapshotPIDList snapshotPIDList = new SnapshotPIDList();
    if (dTCInfo.getDtcSnapshot() != null) {
      for(SnapShotDID snapDID:dTCInfo.getDtcSnapshot()) {
        if (!snapshotId.equals(snapDID.getSnapshotMode())) {
          continue;
        }
        getSnapShotMode = snapDID.getSnapshotMode();
        List<DID> lstDID = snapDID.getDidList();
        for(DID didobj: lstDID) {
          SnapshotPID snapshotPID = new SnapshotPID(didobj.getName(),
              didobj.getValue(), didobj.getUnit(), didobj.getOriginalValue());
          snapshotPIDList.getSnapshotPIDs().add(snapshotPID);
        }
      }
    }
    snapshot.setSnapshotPIDList(snapshotPIDList);
    snapshots.add(snapshot);
    return getSnapShotMode;
  }

  public void startMODE2Test(Module module, ModuleDTCInfo modDtcs) {
    Mode2OBDHelper mode2OBDHelper = new Mode2OBDHelper(selftest.getSelftestHelper());
    LOG.info("Starting MODE2 SelfTest....");
    // Mode2obdHelper reads MODE2 DTC
    mode2OBDHelper.readMode2DTCs(module, modDtcs);
  }

  /**
   * For each row that has DTC infos and a test id, gives every DTCInfo still without snapshots the
   * snapshots of a matching updated entry.
   */
  public void updateDTCswithSnapshots( boolean bGGDS, List<DTCInfo> dtcInfoListUpdated,List<DtcList> dtcList) {
    for(DtcList dtcList1 : dtcList) {
      if (dtcList1.getDtcInfoList() != null && dtcList1.getTestId() != null) {
        for(DTCInfo dtcInfo : dtcList1.getDtcInfoList()) {
          isSnapshotUpdated(bGGDS,dtcInfoListUpdated, dtcInfo);
        }
      }
    }
  }

  /**
   * Entries match on SAE code and status byte, and also on failure type number when bGGDS is set.
   * Only a target with no snapshots is filled, so the first matching updated entry wins.
   */
  private void isSnapshotUpdated(boolean bGGDS,List<DTCInfo> dtcInfoListUpdated, DTCInfo dtcInfo) {
    for(DTCInfo dtcInfoUpdated : dtcInfoListUpdated) {
      if(dtcInfoUpdated.getSaeCode().equals(dtcInfo.getSaeCode()) &&
          dtcInfoUpdated.getStatusByteDesc() == dtcInfo.getStatusByteDesc() &&
          (!bGGDS ||  dtcInfoUpdated.getFailureType().getNumber() == dtcInfo.getFailureType().getNumber())) {
        if(dtcInfoUpdated.getDtcSnapshot() != null && dtcInfo.getDtcSnapshot() == null) {
          dtcInfo.setDtcSnapshot(dtcInfoUpdated.getDtcSnapshot());
        }
      }
    }
  }

  /**
   * Stores a "RealTime Current" DID in minutes for the module, formatted with its display
   * precision (e.g. 423 with precision 1 gives "423.0"), before random snapshots are created for
   * its DTCs.
   */
  public void createFakeSnapshot(int moduleNodeAddress, Module module, List<DtcList> dtcList, List<DTCInfo> dtcInfoUpdated) {
    String formatSpec = "%."+ selftest.getSelftestHelper().getDisplayPrecision(module)+"f";
    String realtime = getFakeRealtimeValue();
    mapRealtimeDID.put(moduleNodeAddress,new DID("RealTime Current",
        String.format(formatSpec, Double.parseDouble(realtime)), "min"));

    createFakesnapshotDID(module, dtcList, dtcInfoUpdated);
  }

  /**
   * For each existing DTCInfo, builds one or two random snapshots on a fresh DTCInfo. A coin flip
   * decides whether that copy is kept with the original's failure type, number, SAE code and
   * status, so roughly half the DTCs get fake snapshots.
   */
  private void createFakesnapshotDID(Module module, List<DtcList> dtcList, List<DTCInfo> dtcInfoUpdated) {
    for (DtcList dtcList1 : dtcList) {
      for (DTCInfo dtcInfo : dtcList1.getDtcInfoList()) {
        DTCInfo dtcInfoforSnap = new DTCInfo();
        getsnapshotDID(module, dtcInfoforSnap);
        if (getRandomBoolean()) {
          dtcInfoforSnap.setFailureType(dtcInfo.getFailureType());
          dtcInfoforSnap.setDtcNum(dtcInfo.getDtcNum());
          dtcInfoforSnap.setSaeCode(dtcInfo.getSaeCode());
          dtcInfoforSnap.setStatusByteDesc(dtcInfo.getStatusByteDesc());
          dtcInfoUpdated.add(dtcInfoforSnap);
          dtcInfo.getDtc().getId();
        }
      }
    }
  }

  /**
   * Creates one or two snapshots; getSnapShotMode makes the second one the opposite mode of the
   * first.
   */
  private void getsnapshotDID(Module module, DTCInfo dtcInfoforSnap) {
    int i = getRandomBoolean() ? 1 : 2;

    for(int j = 1; j<= i; j++) {
      String snapshotMode = getSnapShotMode(dtcInfoforSnap);
      createSnapShotDID(module, dtcInfoforSnap, snapshotMode);
    }
  }

  /**
   * The snapshot list is created on first use, so each later call appends to the same DTCInfo.
   */
  private void createSnapShotDID(Module module, DTCInfo dtcInfoforSnap, String snapshotMode) {
    SnapShotDID snapshotDID = new SnapShotDID();
    List<DID> dtcSnapshotDids = getSnapshotDidsAdd(module);

    snapshotDID.setSnapshotMode(snapshotMode);
    snapshotDID.setDidList(dtcSnapshotDids);
    if (dtcInfoforSnap.getDtcSnapshot() == null) {
      dtcInfoforSnap.setDtcSnapshot(new ArrayList<>());
    }
    dtcInfoforSnap.getDtcSnapshot().add(snapshotDID);
  }

  /**
   * Picks a random mode only when no snapshot exists yet; otherwise returns the opposite of the
   * last existing snapshot's mode, so a first-event snapshot is followed by a last-event one.
   */
  private String getSnapShotMode(DTCInfo dtcInfoforSnap) {
    String snapshotMode = getRandomBoolean() ? SNAPSHOT_FIRST_EVENT : SNAPSHOT_LAST_EVENT;

    if (dtcInfoforSnap.getDtcSnapshot() != null) {
      for (SnapShotDID snapMode : dtcInfoforSnap.getDtcSnapshot()) {
        if (snapMode.getSnapshotMode().equals(SNAPSHOT_FIRST_EVENT)) {
          snapshotMode = SNAPSHOT_LAST_EVENT;
        } else {
          snapshotMode = SNAPSHOT_FIRST_EVENT;
        }
      }
    }
    LOG.info("Simulation NT {}" , snapshotMode);
    return snapshotMode;
  }

  /**
   * Zero means no value yet. A random 150 to 778 is generated once and kept on the selftest
   * helper, so every module and DID in the run shares the same simulated real time.
   */
  private String getFakeRealtimeValue() {
    if (selftest.getSelftestHelper().getFakeRealTime() == 0) {
      selftest.getSelftestHelper().setFakeRealTime(RANDOM.nextInt(MAX_RANGE_RTC - MIN_RANGE_RTC) + MIN_RANGE_RTC);
    }
    return String.valueOf(selftest.getSelftestHelper().getFakeRealTime());
  }

  /**
   * Picks between 0 and 14 DIDs; with zero the list stays empty. Later picks use indexes 0 to 49
   * of the table and may repeat, so the same DID can appear more than once.
   */
  private List<DID> getSnapshotDidsAdd(Module module) {
    List<DID> dtcSnapshotDids = new ArrayList<>();

    int noofDids = RANDOM.nextInt(15);
    Integer[] pids = new Integer[]{0xDD00, 0xDD01,
        0xF407,
        0xF40D,
        0xF404,
        0xF406,
        0xF403,
        0xF40C,
        0xF405,
        0xF40E,
        0xF430,
        0xF415,
        0xF41F,
        0xF415,
        0xF421,
        0xF431,
        0xF42F,
        0xF40F,
        0xF411,
        0xF413,
        0xF42E,
        0xF413,
        0xF434,
        0xF43C,
        0xF442,
        0xF443,
        0xF445,
        0xF446,
        0xF44C,
        0xF452,
        0xF456,
        0xF402,
        0xF448,
        0xF42C,
        0xF42D,
        0xF45E,
        0xF462,
        0xF490,
        0xF491,
        0xF492,
        0xF49D,
        0x050F,
        0x0530,
        0x0538,
        0x0542,
        0x054A,
        0x055D,
        0x055F,
        0x0561,
        0x0567,
        0x0569
        };
    for (int i = 0; i < noofDids; i++) {
      int randomNum = RANDOM.nextInt(50);
      if(i == 0) { // the first DID is always 0xDD00
        randomNum = i;
      }
      getSnapshotDids(pids[randomNum], module, dtcSnapshotDids);
    }
    return dtcSnapshotDids;
  }

  /**
   * Sets the module on VirtualNetworkHelper before the lookup, which resolves the DID through the
   * provider. Each subfield becomes one DID named by its short name, with a unit only for numeric
   * converters. An unknown address adds nothing.
   */
  private void getSnapshotDids(int didId, Module module, List<DID> dtcSnapshotDids) {
    VirtualNetworkHelper.setModule(module);
    DataIdentifier did = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(didId);
    if (did != null) {
      for(Subfield sf : did.getSubfields()) {
        DidParameter converter = sf.getConverter();
        String unit = "";
        if (converter instanceof NumericDidParameter) {
          unit = ((NumericDidParameter)converter).getUnit();
        }
        dtcSnapshotDids.add(new DID(sf.getShortName(), getRandomUnitValue(unit, module), unit));
      }
    }
  }

  /**
   * Defaults to a random whole number from 150 to 778. A "min" unit gives the shared fake real
   * time minus 0.5 (423 gives "422.5" at precision 1), "%" and "Deg" give a value in [0, 99) at
   * the module's precision, and an empty unit gives "NO" or "YES".
   */
  private String getRandomUnitValue(String unit, Module module) {
    int randomNumber = RANDOM.nextInt(MAX_RANGE_RTC - MIN_RANGE_RTC) + MIN_RANGE_RTC;
    String pidsValue = String.valueOf(randomNumber);
    String formatSpec = "%."+ selftest.getSelftestHelper().getDisplayPrecision(module)+"f";
    if("min".equals(unit)) {
      String realTime = String.valueOf(selftest.getSelftestHelper().getFakeRealTime() - 0.5);
      pidsValue = String.format(formatSpec, Double.parseDouble(realTime));
    } else if ("%".equals(unit) || "Deg".equals(unit)) {
      double randomValue = 0 + 99 * RANDOM.nextDouble();
      pidsValue = String.format(formatSpec, randomValue);
    }  else if (unit.equals("")) {
      pidsValue = getRandomBoolean() ? "NO" : "YES";
    }
    return pidsValue;
  }

  /**
   * Parses with the default locale, which matches the locale String.format used for the value. A
   * leading number is accepted, e.g. "12abc" gives 12, while text with no leading digits gives a
   * random 150 to 778.
   */
  private float parseFakeValue(String value) {
    try {
      return NumberFormat.getInstance().parse(value).floatValue();
    } catch (ParseException e) {
      return RANDOM.nextInt(MAX_RANGE_RTC - MIN_RANGE_RTC) + MIN_RANGE_RTC;
    }
  }

  public boolean getRandomBoolean() {
    return RANDOM.nextBoolean();
  }

  /**
   * Exact, case-sensitive match against the three acronyms for which fake snapshots and extra rows
   * are created.
   */
  private boolean checkModule(Module module) {
    List<String> moduleList = new ArrayList<>();
    moduleList.add("PCM");
    moduleList.add("ABS");
    moduleList.add("PSCM");

    return moduleList.contains(module.getAcronym());
  }

  /**
   * Returns nothing under a fake connection. Otherwise each DSP snapshot DTC of the module becomes
   * a DTCInfo, merged with an earlier one that has the same number, status, SAE code and (with
   * bGGDS) failure type, so their snapshots accumulate. The number is the first four hex digits of
   * the code, e.g. "12 34 56" gives 0x1234 = 4660.
   */
  public List<DTCInfo> checkForSnapshot(boolean bGGDS, int moduleNodeAddress, Module module, boolean bHistorical ) {

    List<DTCInfo> dtcInfoList = new ArrayList<>();
    if(!SelftestUtil.isFakeConnection()) {
      VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(
          Common.getModuleNetworkType(module.getNodeAddress(), module.getNetworkType()));
      List<DiagnosticTroubleCode> lstDSPDTC = selftest.getSelftestHelper().getSelfTestImpl().getRetrieveService().
          getDiagnosticTroubleCodes("DSP_SNAPSHOT", moduleNodeAddress, networkType);
      for(DiagnosticTroubleCode dspDTC :lstDSPDTC) {
        int number = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 4), 16);

        List<DSPSnapShotData> dSPSnapShotDataList = dspDTC.getSnapShotList();
        int statusByteValue = 0x00;
        if (dspDTC.getStatusCode() != null) {
          String strStatusByte = "0X" + dspDTC.getStatusCode().trim();
          statusByteValue = Integer.decode(strStatusByte);
          // For bGGDS non-historical reads, bit 0x10 is cleared: 0x5B & 0xEF = 0x4B.
          if (bGGDS && !bHistorical) {
            statusByteValue = statusByteValue & 0xEF;
          }
        }
        // A new proxy per DTC; getDtcSnapShotFromDSPSnapShotData may overwrite its number from
        // each record and assigns it to the DTCInfo, replacing the failure type of a merged entry.
        DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
        failureType.setDescription("");
        short failureTypeNum = 0x0000;
        if (bGGDS) {
          String strFailureTypeVal = "0X" + dspDTC.getFailureType().trim();
          failureTypeNum = Short.decode(strFailureTypeVal);
          failureType.setNumber(failureTypeNum);
        }
        String strSAECode = dspDTC.getFormattedCode().toUpperCase(Locale.US);

        DTCInfo dtcInfo = getDTCInfoFromExistingList(bGGDS, dtcInfoList, number, statusByteValue, failureTypeNum, strSAECode);

        if (dtcInfo == null) {
          dtcInfo = new DTCInfo();
          dtcInfo.setDtcNum(number);
          dtcInfo.setStatusByteDesc(statusByteValue);
          dtcInfo.setFailureType(failureType);
          dtcInfo.setSaeCode(strSAECode);
          dtcInfoList.add(dtcInfo);
        }
        getDtcSnapShotFromDSPSnapShotData(moduleNodeAddress, dtcInfo, dSPSnapShotDataList, failureType, module);
      }
    }
    return dtcInfoList;
  }

  /**
   * Skips null records and records without DIDs. For each remaining record it updates the failure
   * type from the record when present, and ensures a real-time value is cached for the module. It
   * then converts the DIDs and places the snapshot by event order.
   */
  private void getDtcSnapShotFromDSPSnapShotData(int moduleNodeAddress, DTCInfo dtcInfo, List<DSPSnapShotData> dSPSnapShotDataList,
      DtcFailureType failureType, Module module) {
    for (DSPSnapShotData dspSnapShotData : dSPSnapShotDataList) {
      if( dspSnapShotData != null && !dspSnapShotData.getSnapShotDIDList().isEmpty()) {
        if (dspSnapShotData.getFailureType() != null) {
          String strFailType = "0X" + dspSnapShotData.getFailureType().trim();
          failureType.setNumber(Short.decode(strFailType));
        }
        dtcInfo.setFailureType(failureType);
        List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo = dspSnapShotData.getSnapShotDIDList();
        List<DID> dtcSnapshotDids = new ArrayList<>();

        SnapShotDID snapshotDID = new SnapShotDID();

        if(!mapRealtimeDID.containsKey(moduleNodeAddress)) {
          readGlobalRealTimeValue(moduleNodeAddress, module);
        }
        createDIDFromSnapshotDIDInfo(module, dspSnapShotDIDInfo, dtcSnapshotDids);
        String snapshotMode = dspSnapShotData.isFirstEventData() ? SNAPSHOT_FIRST_EVENT : SNAPSHOT_LAST_EVENT;

        snapshotDID.setSnapshotMode(snapshotMode);
        snapshotDID.setDidList(dtcSnapshotDids);
        snapshotDID.setBufferDump(dspSnapShotData.getBufferDump());

        addSnapshotDIDIntodtcInfo(dtcInfo, dspSnapShotData, snapshotDID);
      }
    }
  }

  /**
   * Creates the list for the first snapshot. A first-event snapshot is inserted before the current
   * last element, and a last-event one is appended: [A] plus first-event B gives [B, A], then
   * last-event C gives [B, A, C].
   */
  private void addSnapshotDIDIntodtcInfo(DTCInfo dtcInfo, DSPSnapShotData dspSnapShotData, SnapShotDID snapshotDID) {
    if (dtcInfo.getDtcSnapshot() == null) {
      dtcInfo.setDtcSnapshot(new ArrayList<>());
      dtcInfo.getDtcSnapshot().add(snapshotDID);
    } else {
      if (dspSnapShotData.isFirstEventData()) {
        dtcInfo.getDtcSnapshot().add(dtcInfo.getDtcSnapshot().size() - 1, snapshotDID);
      } else {
        dtcInfo.getDtcSnapshot().add(snapshotDID);
      }
    }
  }

  /**
   * A DID whose value cannot be parsed is logged and left out, and the remaining DIDs of the
   * record are still converted.
   */
  private void createDIDFromSnapshotDIDInfo(Module module, List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, List<DID> dtcSnapshotDids) {
    for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotDIDInfo) {
      try {
        createDtcSnapshotDID(dSPSnapShotDIDInfo, dtcSnapshotDids,module);
      } catch (NumberFormatException e) {
        LOG.error("getDtcSnapShotFromDSPSnapShotData", e);
        LOG.debug("unable to parse number from did data: " + dSPSnapShotDIDInfo.getConvertedData());
      }
    }
  }

  /**
   * "min" values are parsed as doubles and reformatted with the module's display precision, e.g.
   * "12.345" at precision 2 gives "12.35"; a parse error propagates to
   * createDIDFromSnapshotDIDInfo. Any other value is kept as is, with "Undefined" units blanked.
   */
  private void createDtcSnapshotDID(DSPSnapShotDIDInfo dSPSnapShotDIDInfo, List<DID> dtcSnapshotDids, Module module) {
    if ("min".equals(dSPSnapShotDIDInfo.getUnitString())) {
      String formatSpec = "%."+ selftest.getSelftestHelper().getDisplayPrecision(module)+"f";
      Double doubleValue = Double.parseDouble(dSPSnapShotDIDInfo.getConvertedData());
      DID did = new DID(dSPSnapShotDIDInfo.getDIDName(), String.format(formatSpec, doubleValue), dSPSnapShotDIDInfo.getUnitString());
      dtcSnapshotDids.add(did);
    } else {
      String unitValue = dSPSnapShotDIDInfo.getUnitString();
      if(unitValue.contains(UNDEFINED)) {
        unitValue = "";
      }
        DID did = new DID(dSPSnapShotDIDInfo.getDIDName(), dSPSnapShotDIDInfo.getConvertedData(), unitValue);
        dtcSnapshotDids.add(did);
      }
    }

    /**
     * Reads DID 0xDD00 for the module unless the user has already cancelled. On a comms failure it
     * records device loss or cancellation and retries recursively each time the exception handler
     * returns 2. Whether or not the read failed, it then stores the module's last "min" reading
     * from the real-time data, formatted to the display precision.
     */
    private void readGlobalRealTimeValue(int moduleNodeAddress, Module module) {
      if (selftest.getSelftestHelper().getSelfTestImpl().getDeviceHandlingResponse() == DeviceHandlingResponse.CANCEL) {
        LOG.debug("User already cancelled");
        return;
      }

      int realTimeDIDAddr = 0xDD00;
      ReadMultiplePIDsInput readMultiplePIDsInput = new ReadMultiplePIDsInput(false);
      SelftestUtil stUtil = selftest.getSelftestHelper().getSelfTestImpl().getSelfTestUtil();
      VehicleNetwork networkType = stUtil.getVehicleNetworkValue(moduleNodeAddress, module.getNetworkType());
      readMultiplePIDsInput.addReadPIDInputData(networkType,
          stUtil.getModuleSpecification(moduleNodeAddress), moduleNodeAddress, realTimeDIDAddr);
      try {
        selftest.getSelftestHelper().getSelfTestImpl().getRetrieveService().readRealTimeCurrent(readMultiplePIDsInput);

      } catch (VehicleCommsException e) {
        LOG.error("", e);
        if (e.getCause() != null && e.getCause().getMessage().contains("Unable to obtain device connection")) {
          //In case of device disconnection, dont try reading for other modules
          DEVICE_DISCONNECTED_NO_RETRY.set(true);
          selftest.getSelftestHelper().getSelfTestImpl().setDeviceHandlingResponse(DeviceHandlingResponse.CANCEL);
        }

        FdtCommsException fdtCommsException = new FdtCommsException("J2534Exception", e.getCause());
        if (selftest.getSelftestHelper().getSelfTestImpl().getSelfTestUtil().failTestAndHandleSelftestExceptions(fdtCommsException, new DtcList()) == 2) {
          DEVICE_DISCONNECTED_NO_RETRY.set(false);
          readGlobalRealTimeValue(moduleNodeAddress, module);
        } else if (selftest.getSelftestHelper().getSelfTestImpl().getDeviceHandlingResponse() == DeviceHandlingResponse.CANCEL) {
          DEVICE_DISCONNECTED_NO_RETRY.set(true);
          //to stop selftest from processing subsequent modules
        }
      }
      List<DSPReadPIDData> readPIDData = selftest.getSelftestHelper().getSelfTestImpl().getRetrieveService().getRealTimeCurrentData();
      String formatSpec = "%."+ selftest.getSelftestHelper().getDisplayPrecision(module)+"f";
      for (DSPReadPIDData readPID : readPIDData) {
        if (readPID.getUnitValue() != null && "min".equals(readPID.getUnitValue())
            && readPID.getModuleAddr() == moduleNodeAddress) {
          mapRealtimeDID.put(moduleNodeAddress, new DID("RealTime Current",
              String.format(formatSpec, Double.parseDouble(readPID.getConvertedValue())), readPID.getUnitValue()));

        }
     }
  }

  /**
   * Returns the first DTCInfo with the same number, status byte and SAE code (case-insensitive),
   * also requiring the same failure type when bGGDS is set; otherwise null.
   */
  private DTCInfo getDTCInfoFromExistingList(boolean bGGDS, List<DTCInfo> dtcInfoList, int number, int statusByteValue, short failureTypeNum,
      String strSAECode) {
    DTCInfo dtcInfo = null;
    for(DTCInfo alreadyExistDTCInfo : dtcInfoList) {
      if((alreadyExistDTCInfo.getDtcNum() == number) && (alreadyExistDTCInfo.getStatusByteDesc() == statusByteValue) &&
          (alreadyExistDTCInfo.getSaeCode().compareToIgnoreCase(strSAECode) == 0)) {
        if (!bGGDS || (alreadyExistDTCInfo.getFailureType().getNumber() == failureTypeNum)) {
          dtcInfo = alreadyExistDTCInfo;
          break;
        }
      }
    }
    return dtcInfo;
  }

  /**
   * The order matters: all DTCs are read first, then copied into the vehicle data along with the
   * VRCDL update. The updated vehicle data then takes the topology's read-current DID list, which
   * addResponseF19EAndF1A2 scans later. A comms or topology error is logged and skips the
   * remaining steps.
   */
  public void executeNetworkTest() {

    VehicleData vehicleData = GetCurrentVehicle.getVehicleData();

    try {
      VirtualNetwork.getInstance().readAllDtc();
      selftest.getSelftestHelper().logDtcFormatMismatch();
      VirtualNetworkHelper.copyDTCsToEvisData(vehicleData, VirtualNetwork.getInstance());
      VirtualNetworkHelper.updateVRCDL(vehicleData, VirtualNetwork.getInstance(), true);
      vehicleData = VirtualNetworkHelper.updateVehicleData(vehicleData, VirtualNetwork.getInstance());
      vehicleData.setVehicleReadCurrentDidList(vehicleData.getVehicle().getTopology().getVehicleCurrentDidList());
    } catch (VehicleCommsException e) {
      LOG.error("Exception is", e); //NOSONAR
    } catch (TopologyDataException e) {
      LOG.error("Exception is", e); //NOSONAR
    }
  }

  /**
   * The helper is stored before parsing, so if parsing throws, readExtendedData will not parse
   * again on later calls.
   */
  private void readExtendedDataRecords(ServiceProcessor stsrv) throws VehicleCommsException {
    ExtendedDataRecordHelper extendedDatarecordHelper = new ExtendedDataRecordHelper(selftest);
    setExtDataHelper(extendedDatarecordHelper);
    extendedDatarecordHelper.parseExtendedDataRecords(stsrv);
  }

  private void setExtDataHelper(ExtendedDataRecordHelper extDataHelper) {
    this.extDataHelper = extDataHelper;
  }

  /**
   * Fills dtcInfo and the MDX Dtc proxy from the EVIS DTC: number decoded from the DTC bytes, plus
   * id and description. A failure type is read from hex text, e.g. "1A" gives 26, and a blank one
   * leaves the number unset. The SAE code is the trimmed, upper-cased transform, or converted from
   * the DTC bytes when there is none. The spec strategy then applies its DTC format.
   */
  public void setDTCInfo(int nodeAddress, DTCInfo dtcInfo, Dtc dTC, DTC dtcFromEvis) {

    int number = selftestTranslation.getDTCNumberFromDTCValue(dtcFromEvis.getDTCValue());
    dtcInfo.setDtcNum(number);
    dTC.setId(dtcFromEvis.getDTCId());
    dTC.setNumber(number);
    dTC.setDescription(dtcFromEvis.getDescription());
    dtcInfo.setDtc(dTC);

    DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
    failureType.setDescription("");
    if (dtcFromEvis.getDTCFailureType() != null && !dtcFromEvis.getDTCFailureType().isEmpty()) {
      String strFailType = "0X" + dtcFromEvis.getDTCFailureType().trim();
      failureType.setNumber(Short.decode(strFailType));
    }

    dtcInfo.setFailureType(failureType);
    if(dtcFromEvis.getDTCTransform() == null) {
      dtcInfo.setSaeCode(DTCUtil.convertToPcode(dtcFromEvis.getDTCValue()));
    } else {
      dtcInfo.setSaeCode(dtcFromEvis.getDTCTransform().trim().toUpperCase(Locale.US));
    }
    selftest.getSpecExecStrategy(selftest.getSelftestHelper().getStUtil().
        getModuleSpec(nodeAddress)).getDTCFormat(nodeAddress, dtcInfo);
  }

  /**
   * Fills in a missing id first, then looks the id (minus its first four characters) up in MDX,
   * retrying without a leading "00" and then without all leading zeros: "dtc_000123" tries
   * "000123", "0123", then "123".
   */
  public void setDTCInfoforVW(int nodeAddress, MdxHelper mdxHelper, DTCInfo dtcInfo, Dtc dTC, DTC dtcFromEvis) {
    if (dtcFromEvis != null && dtcFromEvis.getDTCId() == null) {
      populateDtcFromEvis(dtcFromEvis);
    }
    if (dtcFromEvis != null && dtcFromEvis.getDTCId() != null) {
      String dtcId=dtcFromEvis.getDTCId().substring(4,dtcFromEvis.getDTCId().length());        
      Dtc dtc = validateDTCInMdx(dtcId, mdxHelper);
      if(dtc == null) {
        dtcId = dtcId.replaceFirst("^00","");
        dtc = validateDTCInMdx(dtcId, mdxHelper);
      }
      if(dtc == null) {
        dtcId = dtcId.replaceFirst("^0*","");
        dtc = validateDTCInMdx(dtcId, mdxHelper);
      }
      setDTCInfoForDtcInMdx(nodeAddress,dtcInfo,dTC,dtc,dtcFromEvis,mdxHelper);
    }
  }
  
  /**
   * A found MDX DTC supplies number, id, SAE code and the failure type of its last failure info
   * entry. Otherwise the EVIS data is used through setDTCInfo, the SAE code becomes the translated
   * unknown text, and the MDX gap is reported through the application view.
   */
  private void setDTCInfoForDtcInMdx(int nodeAddress, DTCInfo dtcInfo, Dtc dTC, Dtc dtc, DTC dtcFromEvis, MdxHelper mdxHelper) {
    if (dtc != null) {
      dtcInfo.setDtcNum(dtc.getNumber());
      dTC.setId(dtc.getId());
      dTC.setNumber(dtc.getNumber());
      dtcInfo.setDtc(dTC);
      for (DtcFailureInfo ft : dtc.getDtcFailureInfo()) {
        dtcInfo.setFailureType(ft.getDtcFtb().getFailureRef());
      }
      dtcInfo.setSaeCode(selftest.getSelftestHelper().getFormattedCode(dtc.getNumber()).toUpperCase(Locale.US));
    } else {
      setDTCInfo(nodeAddress,dtcInfo,dTC,dtcFromEvis);
      dtcInfo.setSaeCode(Translator.getMessage("selftest.test.dtc.unknown"));
      String dtcId = "dtc_" + dtcFromEvis.getDTCId().substring(4, dtcFromEvis.getDTCId().length());
      SelfTestApplicationView.getSingleton().addMDXissueToGrafana(mdxHelper, selftest.getApplication(), dtcFromEvis.getNodeAddress(), dtcId);
    }
  }

  /**
   * Returns the DID response text for the module from the vehicle topology, or null after logging
   * when the topology lookup fails.
   */
  private String getMDXPartNumberDid(VehicleData vehicleData, int didID, String moduleNodeAddress) {
    try{
      DidResponse didResponse = VehicleTopologyUtilities.findDidResponse(vehicleData.getVehicle().getTopology(), didID,
          moduleNodeAddress);
      return didResponse.getResponse().getResponseAsString();
    } catch (TopologyDataException e) {
      LOG.error("Exception while reading did response:", e);
      return null;
    }
  }

  /**
   * Parses the hex node address ("7E0" gives 2016) and rebuilds the code to get a six-character
   * id, trying the same zero-stripping fallbacks against MDX. On a match it stores "dtc_" plus the
   * id that matched, a formatted transform and an empty failure type. Otherwise it stores the full
   * six-character id, the unknown translation key and the upper-cased failure type.
   */
  private void populateDtcFromEvis(DTC dtcFromEvis) {
    int moduleAddr = Integer.parseInt(dtcFromEvis.getNodeAddress(), 16 );
    VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(
        Common.getModuleNetworkType(moduleAddr,dtcFromEvis.getNetworkType()));
    DiagnosticTroubleCode dtc = new DiagnosticTroubleCode(false, moduleAddr, dtcFromEvis.getDTCValue(), dtcFromEvis.getDtcType(), networkType);
    String dtcId= dtc.getCodeAsString().replace(" ", "").substring(0,6).toUpperCase(Locale.ENGLISH);
    Dtc mdxDtc = VirtualNetworkHelper.validateDTCInMdx(dtcId, dtc, moduleAddr);
    if(mdxDtc==null){
      dtcId = dtcId.replaceFirst("^00","");
      mdxDtc =  VirtualNetworkHelper.validateDTCInMdx(dtcId, dtc, moduleAddr);
    }
    if(mdxDtc==null){
      dtcId = dtcId.replaceFirst("^0*","");
      mdxDtc =  VirtualNetworkHelper.validateDTCInMdx(dtcId, dtc, moduleAddr);
    }
    if(mdxDtc!=null){
      dtcFromEvis.setDTCId("dtc_"+dtcId);
      dtcFromEvis.setDTCFailureType("");
      dtcFromEvis.setDTCTransform(dtc.getFormattedCodeVW(mdxDtc.getNumber()).toUpperCase(Locale.US));
    } else {
      dtcFromEvis.setDTCId("dtc_"+dtc.getCodeAsString().replace(" ", "").substring(0,6).toUpperCase(Locale.ENGLISH));
      dtcFromEvis.setDTCTransform("selftest.test.dtc.unknown");
      if(dtc.getFailureType()!=null){
        dtcFromEvis.setDTCFailureType(dtc.getFailureType().trim().toUpperCase(Locale.ENGLISH));
      }
    }
  }  
  
  /**
   * Returns null both when no MDX helper exists for the module and when MDX cannot resolve the id,
   * so callers treat either case as not found.
   */
  private Dtc validateDTCInMdx(String dtcId, MdxHelper mdxHelper) {
    if(mdxHelper != null) {
      try {
        return mdxHelper.getDtcById(dtcId);
      } catch (MdxResolutionException e) {
        LOG.error("DTC id is not present in MDX :", e);
        return null;
      }
    }else{
      return null;
    }
  }

  /**
   * Copies the module's real-time reading onto the row only for DTCs that have snapshots; each
   * later qualifying DTC writes the same reading again.
   */
  private void updateRealTimeSignalinSnapshot(DTCInfo dtcInfo, DSPReadPIDData dspRealTimeObj, ModuleDTCInfo moduleDTCInfo) {

    if(!dtcInfo.getDtcSnapshot().isEmpty() && dspRealTimeObj != null) {
      moduleDTCInfo.setCurrentDD00Unit(dspRealTimeObj.getUnitValue());
      moduleDTCInfo.setCurrentDD00Value(dspRealTimeObj.getConvertedValue());
    }
  }

  /**
   * False until a start time is recorded; then true once at least a whole minute has passed, since
   * 59,999 ms truncates to 0 minutes and 60,000 ms to 1.
   */
  public boolean check1minTimeInterval() {
    long startTime = HmiVehicleInformation.getStartTime();
    if (startTime == 0L) {
      return false;
    }
    Date date = new Date();
    long diff = date.getTime() - startTime;
    long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
    return (minutes >= 1) ? true : false;
  }

  /**
   * All four fields must agree: the PID's hex address parsed to a number ("f40d" gives 62477), the
   * exact name, the units after blanking "Undefined", and the exact value text.
   */
  private boolean isMatchedDSPSnapShotDID(SnapshotPID snapshotPID, DSPSnapShotDIDInfo dSPSnapShotDIDInfo) {
    LOG.debug("Snapshot details from dsp:{}, {}, {}, {}", dSPSnapShotDIDInfo.getDIDId(), dSPSnapShotDIDInfo.getDIDName(),
              dSPSnapShotDIDInfo.getUnitString(), dSPSnapShotDIDInfo.getConvertedData());

    String snapshotPIDUnitValue = snapshotPID.getUnit();
    if (snapshotPIDUnitValue.contains(UNDEFINED)) {
      snapshotPIDUnitValue = "";
    }

    String dSPSnapShotDIDUnitValue = dSPSnapShotDIDInfo.getUnitString();
    if (dSPSnapShotDIDUnitValue.contains(UNDEFINED)) {
      dSPSnapShotDIDUnitValue = "";
    }
    if(Integer.parseInt(snapshotPID.getAddress(),16) == dSPSnapShotDIDInfo.getDIDId()
     && snapshotPID.getName().equals(dSPSnapShotDIDInfo.getDIDName())
     && snapshotPIDUnitValue.equals(dSPSnapShotDIDUnitValue)
     && snapshotPID.getValue().equals(dSPSnapShotDIDInfo.getConvertedData())) {
      return true;
    }
    return false;
  }

  /**
   * The DID is added when there is no DSP match, when the match is 0xF4AD, or when MDL enables its
   * signal; otherwise it is only logged. For non-"min" units with a match, freeze-frame modes keep
   * the DSP value as is, 0xF4AD uses the variable-DID conversion and the rest use the helper's
   * conversion. Otherwise the PID's own value is shown.
   */
  private void updateSnapshotDidList(SnapshotPID snapshotPID, SnapShotDID snapShotDID, List<DiagnosticTroubleCode> snapshotListVehicle,
                                     SnapshotHelper snapshotHelper, Module module, List<DID> didList) {
    String convertedValue = null;
    DSPSnapShotDIDInfo dSPSnapShotDIDInfo = getMatchedDSPSnapShotDID(snapshotPID, snapshotListVehicle);
    if (dSPSnapShotDIDInfo == null || dSPSnapShotDIDInfo.getDIDId() == 0xF4AD
        || snapshotHelper.checkIfSnapshotPidEnabled(module.getNodeAddress(), dSPSnapShotDIDInfo.getSignalId())) {
      if (!"min".equals(snapshotPID.getUnit()) && dSPSnapShotDIDInfo != null) {
        if (snapShotDID.getSnapshotMode().equals("selftest.freeze.frame.first.event") || snapShotDID.getSnapshotMode().equals("selftest.freeze.frame.last.event")) {
          convertedValue = dSPSnapShotDIDInfo.getConvertedData();
        } else if (dSPSnapShotDIDInfo.getDIDId() == 0xF4AD) {
          convertedValue = snapshotHelper.getConvertedSnapshotValueForVarDids(dSPSnapShotDIDInfo, module);
        } else {
          convertedValue = snapshotHelper.getSnapshotConvertedValue(dSPSnapShotDIDInfo, module);
        }
      }
      List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo = getDSPSnapshotData(snapshotPID, snapshotListVehicle);
      updateDidList(module, snapshotHelper, didList, snapshotPID, convertedValue, dSPSnapShotDIDInfo, dspSnapShotDIDInfo);
    } else {
      LOG.info("Snapshot Not Enabled in MDL2 or SignalID not found for Signal : {}", snapshotPID.getName());
    }
  }
}

/*
 * Gathers DTC snapshot and freeze-frame data for self test modules, decodes it into display values
 * and attaches it to each module's DTC info. run picks a path by manufacturer: two manufacturers
 * go through JVSnapshotHelper, the rest request snapshots from the retrieve service.
 * processRealTime then reads back the DSP_SNAPSHOT codes, merges them into the DTC lists and adds
 * Time Since Set rows from a realtime value cached per module. parseSnapshotData and
 * parseJVSnapshotDids decode response buffers DID by DID through parseSnapshotDidInfo. A fake
 * connection yields random snapshots, and a static flag blocks reads after a lost or cancelled
 * connection.
 */
package com.melbevan.fdt.application.selftest.tests.snapshot;

import com.melbevan.dsp.domain.application.services.ServiceProcessorUtil;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.data.module.did.DidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.EnumeratedDidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.tool.Param;
import com.melbevan.dsp.domain.vehicle.data.module.did.variablelength.config.DidDefinition;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotDIDInfo;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotData;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.module.did.DataIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.DidDataProvider;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.services.DTCSnapShotInput;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdrs.masterlists.Signal;
import com.melbevan.fdt.application.core.Signal.VehicleDomainDataTypeConverter;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.selftest.supportedPidsProcess.CommonPidsSupportDataHelper;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.application.selftest.translation.SelftestTranslationHelper;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.utils.DisplayClockTimeFormat;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;
import com.melbevan.fdt.hmi.selftest.common.TestStatus;
import com.melbevan.otx.services.masterlists.mdl.MdlHelper;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.masterlists.mdl.command.GetMdlHelper;
import com.melbevan.otx.services.mdx.command.GetMdxReference;
import com.melbevan.otx.services.user.command.GetRegionalSettings;
import com.melbevan.otx.services.user.config.RegionalSettings;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetDiagnosticDeliverableHelper;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.utils.DiagnosticDeliverableHelper;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Runs the snapshot. */
public class SnapshotHelper implements Runnable {
	private static final Logger LOG = LoggerFactory.getLogger(SnapshotHelper.class);
	private final SelftestHelper stHelper;
	/**
	 * Cleared when startSNAPSHOTTestfromService begins and set back to true only when
	 * getDtcSnapShotFromDSPSnapShotData attaches a snapshot record that has at least one DID.
	 */
	private boolean isSnapshotAvailable = true;
	/**
	 * Worker created by start; a new one replaces it only after the previous thread has finished.
	 */
	private Thread thread = null;
	/**
	 * Static, so it is shared by every instance. It is set when a comms failure reports a lost
	 * device connection or the user cancels, and startSNAPSHOTTestfromService then returns before
	 * building any request. resetDeviceConnectFlag and a user retry clear it.
	 */
	private static final AtomicBoolean DEVICE_DISCONNECTED_NO_RETRY = new AtomicBoolean(false);
	/**
	 * Modules to process with their DTC info. Only the two-argument constructor sets it;
	 * startSNAPSHOTTestfromService skips both the read and the realtime processing while it is
	 * null. The ModuleDTCInfo values are updated in place.
	 */
	private Map<Module, ModuleDTCInfo> mapSnapShotRequiredData;
	/**
	 * Realtime reading per module node address, filled by extractConvertedData or
	 * createFakeSnapshot. While an entry exists, getDtcSnapShotFromDSPSnapShotData does not read
	 * the module's realtime DID again.
	 */
	private final Map<Integer, DID> mapRealtimeDID = new HashMap<Integer, DID>();
	private static final Random RANDOM = new Random();
	/**
	 * RANDOM.nextInt(MAX_RANGE_RTC - MIN_RANGE_RTC) + MIN_RANGE_RTC gives nextInt(629) + 150, so
	 * fake values fall in 150..778 inclusive.
	 */
	private static final int MAX_RANGE_RTC = 779;
	private static final int MIN_RANGE_RTC = 150;
	/**
	 * Fetched lazily by getDiagDelHelper and kept for later calls; a null result is fetched again
	 * next time.
	 */
	private DiagnosticDeliverableHelper diagHelper; 
	private MdlHelper mdlHelper;
	/**
	 * Last precision parameter fetched in getDisplayParameterValueMDL2. When no product spec uid
	 * is available it is not fetched again, so the value from an earlier call is the one checked.
	 */
	private Param displayPrecision;
	/**
	 * Static locks shared by all instances: MDL_LOCK serialises MdlHelper signal lookups, LOCK
	 * guards fake realtime creation, and THREAD_LOCK brackets each setSpec(module spec) ...
	 * setSpec(null) pair on the shared DID provider so conversions on different threads do not see
	 * each other's spec.
	 */
	private static final Object MDL_LOCK = new Object();
	private static final Object LOCK = new Object();
	private static final Object THREAD_LOCK = new Object();
    private static final String BUFFER_DUMP = " Buffer Dump :: ";
    private static final String DTC = ", DTC :: ";
    private static final String MODULE_ADDRESS = " Module Address :: ";
    private CommonPidsSupportDataHelper commonPidsSupportDataHelper;
    /**
     * DIDs whose size parseSnapshotDidInfo cuts to 2 bytes once checkF41D has set isTwoByteLength.
     */
    private static final Set<Integer> DID_LIST = new HashSet<Integer>(Arrays.asList(0xF406,0xF407,0xF408,0xF409,0xF455,0xF456,0xF457,0xF458));
    /**
     * Set by checkF41D while a buffer is decoded and reset to false at the end of
     * parseSnapshotData, so it affects only the later DIDs of the buffer that contained DID
     * 0xF41D.
     */
    private boolean isTwoByteLength = false;
    /**
     * Created on first need by getServiceProcessorUtil; used only for the variable-length DID
     * 0xF4AD.
     */
    private ServiceProcessorUtil serviceProcessorUtil = null;
    
	/** Constructs object for SnapshotHelper.
	 * @param selftestHelper
	 *            the self test helper */
	public SnapshotHelper(SelftestHelper selftestHelper) {
	    this.stHelper = selftestHelper;
		stHelper.getSelfTestImpl().getSelfTestUtil();
		// Kept for the supported-PID checks made while snapshot DIDs are converted in
		// createDIDFromSnapshotDIDInfo and getDtcSnapShotFromDSPSnapShotData.
		this.commonPidsSupportDataHelper = selftestHelper.getCommonPidSupportDataHelper();
	}

	/** Constructs object for SnapshotHelper.
	 * @param selftestHelper
	 *            the self test helper
	 * @param reqData the map of modules and their DTC info. */
	public SnapshotHelper(SelftestHelper selftestHelper, Map<Module, ModuleDTCInfo> reqData) {
	    this.stHelper = selftestHelper;
		stHelper.getSelfTestImpl().getSelfTestUtil();
		// Stored by reference; processRealTime writes realtime values and snapshots back into
		// these ModuleDTCInfo objects.
		this.mapSnapShotRequiredData = reqData;
		this.commonPidsSupportDataHelper = selftestHelper.getCommonPidSupportDataHelper();
	}

	/** Reset the device connection flag. */
	public static void resetDeviceConnectFlag() {
		// Clears the shared cancellation flag so the next snapshot run, in any instance, reads
		// from the vehicle again.
		DEVICE_DISCONNECTED_NO_RETRY.set(false);
	}

	/** Starts the snapshot on a new thread. */
	public void start() {
		// A finished Thread cannot be restarted, so it is dropped and a fresh one built; while the
		// current thread is alive start does nothing, so at most one worker per instance runs.
		if ((thread != null) && (!thread.isAlive())) {
			thread = null;
		}
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * @return the thread
	 */
	public Thread getThread() {
		return thread;
	}

	@Override
	public void run() {
		LOG.info("Start the Snapshot Helper Thread");
		VehicleData vehicleData = GetCurrentVehicle.getVehicleData();
		// Both paths run in non-historical mode.
		if (vehicleData.getVehicleManufacturer() == VehicleManufacturer.JMC
				|| vehicleData.getVehicleManufacturer() == VehicleManufacturer.VW) {
			startJVSNAPSHOTTestfromService(false);
		} else {
			startSNAPSHOTTestfromService(false);
		}
	}

	/** Pulls all the snapshot DTCs for the required modules and stores DIDs.
	 * @param bIsHistorical
	 *            The historical boolean value is used to check whether test
	 *            case is running in Historical mode or not. */
	public void startSNAPSHOTTestfromService(boolean bIsHistorical) {
		LOG.info("Start SNAPSHOT Test from Service");
		// Cleared before any read so the flag reports only snapshots found in this run.
		isSnapshotAvailable = false;
		// With a fake connection no vehicle read happens; processRealTime later builds simulated
		// snapshots instead.
		if (!SelftestUtil.isFakeConnection()) {
			if (mapSnapShotRequiredData != null) {
				if (DEVICE_DISCONNECTED_NO_RETRY.get()) {
					LOG.info("Snap shot test is cancelled");
					AuthorLogUtil.createAuthorLogInfo(stHelper.getSelfTestImpl().getApplication(), "Snap shot test is cancelled");
					return;
				}
				// Built from every module's DTC lists; in non-historical mode only lists with test
				// id "CONT" contribute.
				List<DTCSnapShotInput> dTCSnapShotInputList = getSnapShotServiceInput(bIsHistorical);
				try {
					// Results are not returned here; the service stores them and checkForSnapshot
					// fetches them later under "DSP_SNAPSHOT".
					stHelper.getSelfTestImpl().getRetrieveService().readDTCSnapShotsData(dTCSnapShotInputList);
				} catch (VehicleCommsException e) {
					LOG.error("ERROR in readSnapshot", e);
					// A lost device connection is detected only by this text in the cause's
					// message; it marks the run cancelled so no later read is attempted.
					if ((e.getCause() != null) && (e.getCause().getMessage() != null)
					        && (e.getCause().getMessage().contains("Unable to obtain device connection"))) {
						DEVICE_DISCONNECTED_NO_RETRY.set(true);
						stHelper.getSelfTestImpl().setDeviceHandlingResponse(DeviceHandlingResponse.CANCEL);
					}
					// Handling the exception and retry if user chooses
					// to retry
					if (stHelper.getSelfTestImpl().getSelfTestUtil()
					        .failTestAndHandleSelftestExceptions(new FdtCommsException("J2534Exception", e.getCause()),
					                new DtcList()) == 2) {
						// A result of 2 is taken as the user's retry choice: the flag is cleared
						// and the whole read is repeated recursively. The return stops this call
						// from running processRealTime a second time after the nested call has
						// already done so.
						DEVICE_DISCONNECTED_NO_RETRY.set(false);
						startSNAPSHOTTestfromService(bIsHistorical);
						return;
					} else if (stHelper.getSelfTestImpl().getDeviceHandlingResponse() == DeviceHandlingResponse.CANCEL) {
						DEVICE_DISCONNECTED_NO_RETRY.set(true);
					}
				}
			}
		}
		// Processing still runs after a failed read, so DTC lists are still sent on with whatever
		// snapshots the service already holds, unless the application is stopping.
		if ((!stHelper.getSelfTestImpl().isAppStopping()) && (mapSnapShotRequiredData != null)) {
			processRealTime(bIsHistorical);
		}
	}

	/**
	 * Hands the work to a JVSnapshotHelper built with this instance, and returns that helper's
	 * availability flag, not this instance's own isSnapshotAvailable.
	 */
	public boolean startJVSNAPSHOTTestfromService(boolean bIsHistorical) {
		LOG.info("Start JV SNAPSHOT Test from Service");
		JVSnapshotHelper snapshotHelper = new JVSnapshotHelper(stHelper, mapSnapShotRequiredData, this);
		snapshotHelper.startSNAPSHOTTestfromService(bIsHistorical);
		return snapshotHelper.isSnapshotAvailable();
	}

	/**
	 * For each module: builds DTC info from the service's snapshot codes, adds fake snapshots when
	 * simulating, copies snapshots onto the module's matching DTCs, stores the current realtime
	 * value and Time Since Set rows, then hands the module info to the self test. Any exception
	 * ends the loop for the remaining modules and is only logged.
	 */
	private void processRealTime(boolean bIsHistorical) {
		try {
			for (Map.Entry<Module, ModuleDTCInfo> entry : mapSnapShotRequiredData.entrySet()) {
				Module module1 = entry.getKey();				
				ModuleDTCInfo moduleDTCInfo1 = entry.getValue();

				int moduleNodeAddress = module1.getNodeAddress();
				List<DtcList> dtcList;

				dtcList = moduleDTCInfo1.getModuleDtcList();
				// The GGDS flag changes how status bytes are masked, whether failure types are
				// decoded and how DTC entries are matched in checkForSnapshot.
				boolean isGGDSModule = stHelper.getSelfTestImpl().getSpecExecStrategy(module1.getSpec()).isGGDSModuleForCommsPurposes();
				List<DTCInfo> dtcInfoUpdated = checkForSnapshot(isGGDSModule, moduleNodeAddress, module1, bIsHistorical);

				// do the Fake snapshot only if dtcList is not empty.
				if ((SelftestUtil.isFakeConnection()) && (!dtcList.isEmpty()) && (checkModule(module1))) {
					if (!bIsHistorical) {
						createFakeSnapshot(moduleNodeAddress, module1, dtcList, dtcInfoUpdated);
					}
				}

				// Copies the snapshots found onto the DTCs already in the module's lists, matched
				// by SAE code, status byte and failure type.
				if (!dtcInfoUpdated.isEmpty()) {
					updateDTCswithSnapshots(module1.getSpec(), dtcInfoUpdated, dtcList);
				}

				// The realtime entry exists only if a snapshot on this module held DD00 or DD0B
				// and the read succeeded, or if a fake value was made.
				DID realtimeDID = mapRealtimeDID.get(moduleNodeAddress);
				if (realtimeDID != null) {
					moduleDTCInfo1.setCurrentDD00Unit(realtimeDID.getUnit());
					moduleDTCInfo1.setCurrentDD00Value(realtimeDID.getValue());
					addTimeSinceSet(moduleDTCInfo1, dtcInfoUpdated);

				}

				// In historical mode the loop stops after the first map entry and nothing is sent
				// to the view.
				if (bIsHistorical) {
					break;
				} else {
					// An INFO_ONLY SNAPSHOT result is passed to the HMI only when getIsAllCMDTCs
					// is true; the module info is sent to the view either way.
					if (stHelper.getSelfTestImpl().getIsAllCMDTCs()) {
						stHelper.passResultsToHmi(module1, "SNAPSHOT", TestStatus.INFO_ONLY);
					}
					// Send the entire list to View
					stHelper.getSelfTestImpl().addModuleDTCInfo(moduleDTCInfo1);
				}
			}

		} catch (Exception ex) {
			LOG.error("Exception in processing realtime:", ex);
		}
	}

	/**
	 * @param bIsHistorical
	 */
	public void processTsb(boolean bIsHistorical) {
		// Gathers every module's DTC info and a flat list of DTC beans, then hands both to
		// getTSBDid. In historical mode the loop breaks after adding the first module's info, so
		// getTSBDid receives that one module and an empty DTC list.
		List<DTC> dTCListTSB = new ArrayList<DTC>();
		List<ModuleDTCInfo> moduleDTCInfoTSB = new ArrayList<ModuleDTCInfo>();
		try {
			for (Map.Entry<Module, ModuleDTCInfo> entry : mapSnapShotRequiredData.entrySet()) {
				ModuleDTCInfo moduleDTCInfo1 = entry.getValue();
				moduleDTCInfoTSB.add(moduleDTCInfo1);
				List<DtcList> dtcList = moduleDTCInfo1.getModuleDtcList();
				if (bIsHistorical) {
					break;
				} else {
					dtcListForServiceBulletin(dTCListTSB, moduleDTCInfo1, dtcList);
				}

			}
			stHelper.getTSBDid(moduleDTCInfoTSB, dTCListTSB);
		} catch (RuntimeException exception) { // NOPMD
			LOG.error("Exception :", exception);

			if (!stHelper.getSelfTestImpl().isAppStopping()) {
				AuthorLogUtil.createAuthorErrorLogSnapshot(stHelper.getSelfTestImpl().getApplication(), "SelfTest: failed to process TSB",
						exception);
				AuthorLogUtil.storeApplicationError(stHelper.getSelfTestImpl().getApplication(), exception, ApplicationState.APP_ERROR,
						Severity.LOW, ApplicationStateSubtype.TSB_ARTICLES);
			}
		}
	}

	/**
	 * @param dTCListTSB
	 * @param moduleDTCInfo1
	 * @param dtcList
	 */
	private void dtcListForServiceBulletin(List<DTC> dTCListTSB, ModuleDTCInfo moduleDTCInfo1, List<DtcList> dtcList) {
		// Turns each DTC with an SAE code into a DTC bean carrying the module node address, SAE
		// code, failure type and DTC id. In offline mode nothing is added.
		for (DtcList dTCList : dtcList) {

			List<DTCInfo> dtcInfoList = dTCList.getDtcInfoList();

			if (dtcInfoList != null) {

				if (!(Common.checkOfflineMode())) {
					for (DTCInfo dtcInfo : dtcInfoList) {
						DTC code = new DTC();
						if ((dtcInfo != null) && (dtcInfo.getSaeCode() != null)) {
							code.setNodeAddress(moduleDTCInfo1.getModuleNodeAddress());
							code.setDTCTransform(dtcInfo.getSaeCode());
							if (dtcInfo.getFailureType() != null) {
								// Failure type as two uppercase hex digits, for example 7 gives
								// "07" and 26 gives "1A"; without a failure type the field is left
								// unset.
								code.setDTCFailureType(String.format("%02X", dtcInfo.getFailureType().getNumber()));
							}
							code.setDTCId(dtcInfo.getDtc().getId());
							dTCListTSB.add(code);
						}
					}
				}
			}
		}
	}

	/**
	 * Adds a Time Since Set row to every snapshot of the updated DTCs by comparing the module's
	 * current realtime value with the REALTIME value stored in each snapshot.
	 */
	public void addTimeSinceSet(ModuleDTCInfo info, List<DTCInfo> dtcInfoUpdated) {
		
		if (!dtcInfoUpdated.isEmpty()) {
			Integer currentDD00ValueInt = 0;
			Double currentDD00Value = 0.0;
			// The current value is parsed only when it contains a '.': "512.25" gives 512.25 and
			// 512. A value such as "512" leaves both at 0, so the rows then show 0 minus the
			// snapshot value.
			if (info.getCurrentDD00Value() != null && !"null".equals(info.getCurrentDD00Value()) && !"".equals(info.getCurrentDD00Value())
			        && (info.getCurrentDD00Value().contains("."))) {
				currentDD00Value = Double.parseDouble(info.getCurrentDD00Value());
				currentDD00ValueInt = Integer.parseInt(info.getCurrentDD00Value().substring(0, info.getCurrentDD00Value().indexOf('.')));
			}
			for (DTCInfo dtcInfo : dtcInfoUpdated) {
				if ((dtcInfo.getDtcSnapshot() != null) && (!dtcInfo.getDtcSnapshot().isEmpty())) {
					for (SnapShotDID snapShotDID2 : dtcInfo.getDtcSnapshot()) {
						addTimeSinceSetHelper(snapShotDID2, currentDD00ValueInt, currentDD00Value);
					}
				}
			}
		}
	}
	
	/**
	 * Finds the first DID named REALTIME in the snapshot, inserts a Time Since Set DID at index 0
	 * and stops. The break also ends the iteration over the list that was just changed.
	 */
	private void addTimeSinceSetHelper(SnapShotDID snapShotDID2, Integer currentDD00ValueInt, Double currentDD00Value) {
		for (DID did : snapShotDID2.getDidList()) {
			Integer snapShotRealTimeValueInt = 0;
			Double snapShotRealTimeValue = 0.0;
			if ("REALTIME".equals(did.getName())) {
				if ((did.getValue() != null) && (!"null".equals(did.getValue())) && (!"".equals(did.getValue()))) {

					// A comma decimal separator is turned into a dot and written back into the DID
					// so that Double.parseDouble accepts it, for example "300,5" becomes "300.5".
					if (did.getValue().contains(",")) {
						did.setValue(did.getValue().replace(",", "."));
					}
					snapShotRealTimeValue = Double.parseDouble(did.getValue());
					// intValue truncates, so 300.9 gives 300.
					snapShotRealTimeValueInt = snapShotRealTimeValue.intValue();
				}
				DID didTimeSinceset = null;
				
				// For DD0B the double difference is divided by 60, for example current 900.0 and
				// snapshot 300.0 gives 10.0 passed to the clock formatter with unit "s". For other
				// DIDs the integer difference is used with unit "min", for example 512 - 500 = 12.
				// A REALTIME value that is empty or "null" counts as 0.
				if(did.getSignalID().getDidId() == 0xDD0B) {
					double converedValueInMin = ((currentDD00Value-snapShotRealTimeValue)/60.0);
					didTimeSinceset = new DID("Time Since Set",
							DisplayClockTimeFormat.convertToStandardClockFormat(converedValueInMin),
							"s");
					
					LOG.info("Time Since set for DD0B : {}", didTimeSinceset);
				}
				else {
					didTimeSinceset = new DID("Time Since Set",
							DisplayClockTimeFormat.convertToStandardClockFormat(currentDD00ValueInt - snapShotRealTimeValueInt),
							"min");
				}

				snapShotDID2.getDidList().add(0, didTimeSinceset);
				break;
			}
		}
	}

	/**
	 * Builds the snapshot read requests. Lists without a DTC info list or test id are skipped. In
	 * historical mode every list is used, otherwise only "CONT" lists. DTC infos without a Dtc are
	 * skipped, and each remaining one goes to the module spec strategy, which adds its own inputs
	 * to the result list.
	 */
	private List<DTCSnapShotInput> getSnapShotServiceInput(boolean bIsHistorical) {
		List<DTCSnapShotInput> dTCSnapShotInputList = new ArrayList<DTCSnapShotInput>();
		for (Map.Entry<Module, ModuleDTCInfo> entry : mapSnapShotRequiredData.entrySet()) {
			final Module module = entry.getKey();
			ModuleDTCInfo moduleDTCInfo = entry.getValue();

			final List<DtcList> dtcList = moduleDTCInfo.getModuleDtcList();
			int moduleNodeAddress = module.getNodeAddress();
			for (DtcList element : dtcList) {
				if ((element.getDtcInfoList() != null) && (element.getTestId() != null)) {
					if ((bIsHistorical) || ("CONT".equals(element.getTestId()))) {
						for (DTCInfo dtcInfo : element.getDtcInfoList()) {
							if ((dtcInfo.getDtc() == null)) {
								continue;
							}
							stHelper.getSelfTestImpl().getSpecExecStrategy(module.getSpec()).getSnapshotDtcValue(stHelper, dtcInfo,
							        moduleNodeAddress, moduleDTCInfo, module, dTCSnapShotInputList);
						}
					}
				}
			}
		}
		return dTCSnapShotInputList;
	}

	/**
	 * Builds a new DTCInfo list from the service's DSP_SNAPSHOT codes for the module and attaches
	 * their snapshots. With a fake connection it returns an empty list, which createFakeSnapshot
	 * may fill.
	 */
	private List<DTCInfo> checkForSnapshot(boolean bGGDS, int moduleNodeAddress, Module module, boolean bHistorical) {
		List<DTCInfo> dtcInfoList = new ArrayList<DTCInfo>();
		if (!SelftestUtil.isFakeConnection()) {
			VehicleNetwork networkType = DSPServiceUtils
			        .getVehicleNetworkValue(Common.getModuleNetworkType(module.getNodeAddress(), module.getNetworkType()));
			List<DiagnosticTroubleCode> lstDSPDTC = stHelper.getSelfTestImpl().getRetrieveService()
			        .getDiagnosticTroubleCodes("DSP_SNAPSHOT", moduleNodeAddress, networkType);

			for (DiagnosticTroubleCode dspDTC : lstDSPDTC) {
				Dtc dTC = ProxyMdxObject.createProxy(Dtc.class);
				// DTC number from the first four hex digits once spaces are removed, for example
				// "12 34 56" gives "1234" and 0x1234 = 4660. Codes shorter than four digits throw,
				// and processRealTime's catch then ends the module loop.
				int number = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 4), 16);
				
				final List<DSPSnapShotData> dSPSnapShotDataList = dspDTC.getSnapShotList();
				// Only in non-historical mode: records that carry a buffer dump are added to the
				// missing-data list.
				checkMissingSnapshotDidInMDl2(moduleNodeAddress, bHistorical, dSPSnapShotDataList);
				int statusByteValue = 0;
				if (dspDTC.getStatusCode() != null) {
					// The "0X" prefix lets Integer.decode read the status as hex.
					String strStatusByte = "0X" + dspDTC.getStatusCode().trim();
					statusByteValue = getStatusByteValue(strStatusByte, bGGDS, bHistorical);
				}

				DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
				failureType.setDescription("");
				short failureTypeNum = 0;
				// Only GGDS modules decode the failure type, for example "1A" gives 26; other
				// modules keep 0 until a snapshot record supplies one in
				// getDtcSnapShotFromDSPSnapShotData.
				if (bGGDS) {
					String strFailureTypeVal = "0X" + dspDTC.getFailureType().trim();
					failureTypeNum = Short.decode(strFailureTypeVal);
					failureType.setNumber(failureTypeNum);
				}

				String strSAECode = stHelper.getSelfTestImpl().getSpecExecStrategy(module.getSpec()).getFormattedSnapshotSaecode(dspDTC);

				// Reuses an entry with the same number, status byte and SAE code (and for GGDS the
				// same failure type), so several records of one DTC add their snapshots to one
				// DTCInfo.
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
				// Runs for both new and reused entries, so every record's snapshots are appended
				// to the matching DTCInfo.
				getDtcSnapShotFromDSPSnapShotData(moduleNodeAddress, dtcInfo, dSPSnapShotDataList, failureType, module);

			}
		}
		return dtcInfoList;
	}


	/**
	 * Decodes one snapshot or freeze-frame response. Bytes 0..3 are skipped, bytes 6..7 hold the
	 * DTC, byte 8 the failure type, byte 9 the status byte and byte 10 the event marker; DIDs
	 * start at byte 12, each a 2-byte id followed by its data. Any exception is logged, and no
	 * record is registered if it happens before getSSandFFList.
	 */
	public void parseSnapshotData(int moduleAddress, final List<DSPSnapShotData> snapshotDataList, byte[] arrayData,
	        String snapshotId, NetworkType networkType) {
		LOG.debug("Parsing Snapshot Data");
		String bufferDump = null;
		int arraySize;
		ServiceProcessor retDTCServ = stHelper.getSelfTestImpl().getRetrieveService();
		try {
			arraySize = arrayData.length;
			byte[] rawData;
			String rawValDtc;
			String failureType;
			String statusByte;
			int pos;

			// Skip the 4-byte response header.
			pos = 4;
			// Everything from byte 4 to the end is kept as the record's raw data.
			rawData = Arrays.copyOfRange(arrayData, pos, arraySize);
			pos = pos + 2;
			// Bytes 6..7 as four hex digits, for example 0x12 0x34 gives "1234".
			rawValDtc = parseDtc(arrayData, pos);

			pos = pos + 2;
			// The DTC failure type byte.
			failureType = String.format("%02X", arrayData[pos]);

			// Status byte (placeholder) or diagnostic test id byte.
			statusByte = String.format("%02X", arrayData[pos + 1]);
			pos = pos + 2;
			boolean bFirstEvent = isbFirstEvent(arrayData, snapshotId, arraySize, pos);

			pos = pos + 2;

			DSPSnapShotData dspSnapData = null;
			// A record is created only if bytes remain after the 12-byte prefix; otherwise it
			// stays null, the loop does not run and getSSandFFList registers nothing.
			if (arraySize > pos) {
				dspSnapData = new DSPSnapShotData(rawValDtc, failureType, statusByte, bFirstEvent);
			}
                         String moduleAcronym = getModuleAcronym(moduleAddress);
			String previousDid = "";
			int didId;
			while (arraySize > pos) {

				// With one trailing byte left no DID id fits, so the byte is dumped and decoding
				// stops.
				if (arraySize < (pos + 2)) {
					byte[] remainingBytes = Arrays.copyOfRange(arrayData, pos, arraySize);
					bufferDump = byteArrayToHexString(remainingBytes);
					LOG.info(" Module Address :: " + intToHex(moduleAddress).toUpperCase(Locale.ENGLISH) + " " + moduleAcronym +
					        ", DTC :: " + rawValDtc + failureType + statusByte + ", No PID id found" + ", so writing rest of data to " +
					        " Buffer Dump :: " + bufferDump);
					break;
				}
				byte[] codeBytesDid = Arrays.copyOfRange(arrayData, pos, pos + 2);

				pos = pos + 2;
				String rawValDid = byteArrayToHexString(codeBytesDid);
				// For example "F40D" gives 0xF40D = 62477.
				didId = Integer.parseInt(rawValDid, 16);
                                DataIdentifier did = getDataIdentifier(moduleAddress, didId);
                                boolean bDataNotFound = false;
			        boolean isSnapShotEnabledValue = true;
			        SignalId signalId = null;
                                // The DID's data counts as missing when its defined size would run
                                // past the buffer end and the DID has MDL data.
                                if (did != null && arraySize < (pos + did.getSize()) && did.hasMDLData()) {
                                    bDataNotFound = true;
                                }
                                List<Subfield> didSubfields = null;
                                if(did != null) {
                                    didSubfields = did.getSubfields();
                                    // The loop keeps overwriting signalId, so only the last
                                    // subfield's signal id is used for the enabled check.
                                    for (Subfield sf : didSubfields) {
                                        signalId = new SignalId(moduleAddress, didId, sf.getShortName(),
                                                sf.getLsb(), sf.getMsb());
                                    }
                                }
                                if (signalId != null) {
                                    Param isSnapShotEnabled = getSnapshotEnabledParam(moduleAddress, signalId);
                                    // With no parameter or no value the DID counts as enabled;
                                    // only a value parsing to false disables it.
                                    if (isSnapShotEnabled != null && isSnapShotEnabled.getValue() != null) {
                                        isSnapShotEnabledValue = Boolean.parseBoolean(isSnapShotEnabled.getValue());
				    }
				}
				// A zero id, an unknown DID, truncated data or a disabled signal ends decoding.
				// The rest of the buffer, prefixed with this DID id, becomes the buffer dump that
				// getSSandFFList stores on a snapshot record.
				if("0000".equals(rawValDid) || did == null || bDataNotFound || (!isSnapShotEnabledValue)) {
	                                bufferDump = createBufferDump(rawValDid, arrayData, pos,
	                                        arraySize);
                                         String fieldName = null;
                                       if(signalId !=null) {
                                         fieldName = signalId.getId();
                                        }
	                                if (!isSnapShotEnabledValue) {
	                                    LOG.info(
	                                            MODULE_ADDRESS + intToHex(moduleAddress).toUpperCase(Locale.ENGLISH) + " " +
	                                                    moduleAcronym + ", DTC :: " + rawValDtc + failureType + statusByte + ", PID:: " +
	                                                    rawValDid + ", PID NAME:: " + fieldName +
	                                                    "  data does not match with MDL2, so writing rest of data to " +
	                                        BUFFER_DUMP + bufferDump);
				                 
	                                } else {
	                                    LOG.info(
	                                            MODULE_ADDRESS + intToHex(moduleAddress).toUpperCase(Locale.ENGLISH) + " " +
	                                                    moduleAcronym + DTC + rawValDtc + failureType + statusByte + ", PID " +
	                                                    rawValDid + "  is having issues, either the did  " +
	                                                    rawValDid +
	                                                    " is not present in MDL2 , not enabled for Self Test snapshot or the previousDid " +
	                                                    previousDid + " size is incorrect .." + "So writing rest of data to " +
	                                            BUFFER_DUMP + bufferDump);
	                                }
					break;
				}
				// Remembered so the next failure's log names the DID whose size may have been
				// wrong.
				previousDid = rawValDid;
				// Moves past this DID's data; the parsed values are added to dspSnapData.
				pos = parseSnapshotDidInfo(moduleAddress, pos, didId, arrayData, dspSnapData);
			 }
			// Reset so that a two-byte length seen in this buffer does not change the sizes used
			// for the next one.
			isTwoByteLength = false;
			getSSandFFList(moduleAddress, snapshotDataList, arrayData, snapshotId, bufferDump, retDTCServ, rawData, dspSnapData,
			        networkType);
		} catch (Exception e) { // NOPMD
			LOG.error("Error parsing JV snapshot DIDs: ", e);
		}

	}

	private boolean isbFirstEvent(byte[] arrayData, String snapshotId, int arraySize, int pos) {
		// Matching is case-insensitive: a "Snapshot" marker of 0x10 or a "FreezeFrame" marker of 0
		// means first-event data, any other byte means last event.
		boolean isValidSnapshotData = snapshotId.equalsIgnoreCase("Snapshot") && arrayData[pos] == 0x10;
		boolean isValidFreezeFrameData = snapshotId.equalsIgnoreCase("FreezeFrame") && arrayData[pos] == 0;
		return arraySize > pos && (isValidSnapshotData || isValidFreezeFrameData);
	}

	/**
	 * Registers a decoded record: it gets the raw data, goes into the caller's list, and is
	 * wrapped in a DiagnosticTroubleCode that is added to the service's DSP_FREEZEFRAME or
	 * DSP_SNAPSHOT list, where checkForSnapshot finds it. Nothing happens for a null record.
	 */
	private void getSSandFFList(int moduleAddress, final List<DSPSnapShotData> snapshotDataList, byte[] arrayData, String snapshotId,
	        String bufferDump, ServiceProcessor retServ, byte[] rawData, DSPSnapShotData dspSnapData, NetworkType networkType) {
		if (dspSnapData != null) {
			dspSnapData.setRawData(rawData);
			snapshotDataList.add(dspSnapData);
			// Bytes 6..9 hold the DTC, failure type and status byte.
			byte[] codeBytesDTC1 = Arrays.copyOfRange(arrayData, 6, 10);
			// getVehicleNetworkValue is utility which makes VehicleNetwork
			// based on network type
			VehicleNetwork vehicleNetwork = DSPServiceUtils.getVehicleNetworkValue(Common.getModuleNetworkType(moduleAddress, networkType));
			DiagnosticTroubleCode dtcObj = new DiagnosticTroubleCode(true, moduleAddress, codeBytesDTC1, null, vehicleNetwork);

			if (snapshotId.equalsIgnoreCase("FreezeFrame")) {
				dtcObj.addFreezeFrameData(dspSnapData);
				retServ.getDiagnosticTroubleCodes("DSP_FREEZEFRAME").add(dtcObj);
			} else {
				// Only snapshot records keep the buffer dump; freeze-frame records drop it.
				dspSnapData.setBufferDump(bufferDump);
				dtcObj.addSnapShotData(dspSnapData);
				retServ.getDiagnosticTroubleCodes("DSP_SNAPSHOT").add(dtcObj);
			}
		}
	}

	/**
	 * Decodes one DID at pos and adds one DSPSnapShotDIDInfo per named subfield to dspSnapData.
	 * Returns pos advanced by the bytes consumed. When the DID is unknown, or an exception occurs
	 * before its size is known, the original pos is returned.
	 */
	public int parseSnapshotDidInfo(int moduleAddr, int pos, int didid, byte[] arrayData, DSPSnapShotData dspSnapData) {
	    int modPos = pos;
	    try {

                // Needed only for DID 0xF4AD, but created first so the later branch can use it.
                getServiceProcessorUtil();
                BaseModule baseModule = VirtualNetwork.getInstance().getModule(moduleAddr);
                DataIdentifier did = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(didid, baseModule.getSpec().name(), moduleAddr);
                
                if (did != null) {
                    int size = did.getSize();
                    // Arrays.copyOfRange pads with zeros when the range runs past the buffer end,
                    // so a DID at the end of a short buffer still gets size bytes.
                    byte[] tempSnapData = Arrays.copyOfRange(arrayData, modPos, modPos + size);
                    // Its first byte may set isTwoByteLength, which shortens the later DIDs from
                    // DID_LIST in this buffer.
                    if (didid == 0xF41D) {
                        checkF41D(tempSnapData);
                    }
                    
                    // For example DID 0xF406 then takes only 2 bytes, and pos advances by 2
                    // instead of its defined size.
                    if (isTwoByteLength() && DID_LIST.contains(didid)) {
                        size = 2;
                        tempSnapData = Arrays.copyOfRange(arrayData, modPos, modPos + size);
                    }
                    byte[] snapData = tempSnapData;
                    // The subfield values read below come from this data, which is stored on the
                    // DID object the provider returned.
                    did.setData(snapData);
                        
                    // For the variable-length DID the definition and variant are chosen from the
                    // bytes already taken; the variant's payload size replaces the fixed size and
                    // a newly built DID replaces the provider's one.
                    if(didid == 0xF4AD) {
                        DidDefinition definition = serviceProcessorUtil.performVariableLengthDids(didid);
                        DidDefinition.Variant variant = serviceProcessorUtil.getVariant(definition, tempSnapData);
                        size = variant.getPayloadBytes();
                        tempSnapData = Arrays.copyOfRange(arrayData, modPos, modPos + size);
                        did = serviceProcessorUtil.createDid(definition, variant, baseModule, tempSnapData);
                        did.setDataForVariableLengthDid(tempSnapData);
                    }

                    // Advanced before the subfields are read, so a later exception in the loop
                    // still returns the advanced position.
                    modPos = modPos + size;

                    for (Subfield sf : did.getSubfields()) {
						// Subfields without a short name give no display row.
						if (sf.getShortName() == null) {
							continue;
						} 
						DidParameter converter= sf.getConverter();
						String unit = "";
						String value;
						// Enumerated subfields of the variable-length DID are decoded through the
						// util; every other subfield uses its own formatted data.
						if (converter instanceof EnumeratedDidParameter && didid==0xF4AD) {
							value = serviceProcessorUtil.decode(sf.getData(), converter);
						}else {							
							value = sf.getDataFormatted();
						}																
						// Numeric subfields take the UNITS_RAW unit when Units.get recognises it,
						// otherwise the converter's own unit, and the value is then reformatted to
						// the configured display precision.
						if (converter instanceof NumericDidParameter) {
							Param param = VirtualNetworkHelper.getDidProviderObject().getParamsForTool("G1906412",sf,"UNITS_RAW");
							if(param!=null && (Units.get(param.getValue())) !=null){
								unit = param.getValue();
							}else {
								unit = (((NumericDidParameter) converter).getUnit());
								LOG.debug("NO units in MDL2 Parameters : {} ",sf.getShortName());
							}
							value = getUserDefineConvertedValue(sf, value);
						}
						String fieldName = sf.getShortName();
						// Each entry keeps the whole DID's bytes, not only its subfield's bits.
						DSPSnapShotDIDInfo snapDIDInfo = new DSPSnapShotDIDInfo(didid, snapData, value, unit, fieldName);
						snapDIDInfo.setSignalId(new SignalId(moduleAddr, didid, fieldName, sf.getLsb(), sf.getMsb()));
						dspSnapData.addSnapShotDID(snapDIDInfo);
					}
                } else {
                    LOG.debug("parseSnapshotDidInfo DID id not found {}", didid);
                }

            } catch (Exception e) {
                LOG.error("Exception in parseSnapshotDidInfo", e);
            }
	    return modPos;
	}

    private void getServiceProcessorUtil() {
        if (serviceProcessorUtil == null) {
            serviceProcessorUtil = new ServiceProcessorUtil();
        }
    }

	/**
	 * Two uppercase hex digits per byte, for example {0x0A, (byte) 0xFF} gives "0AFF"; an empty
	 * array gives "".
	 */
	public static String byteArrayToHexString(byte[] byteArray) {

		StringBuilder dataStr = new StringBuilder("");
		for (byte b : byteArray) {
			dataStr.append(String.format("%02X", b));
		}
		return dataStr.toString();
	}

	private void checkMissingSnapshotDidInMDl2(int moduleNodeAddress, boolean bHistorical,
	        List<DSPSnapShotData> dSPSnapShotDataList) {
		// Historical runs record nothing; otherwise only records with a buffer dump go on the
		// missing-data list.
		if (!bHistorical) {
			for (DSPSnapShotData dspSnapShotData : dSPSnapShotDataList) {
				if (dspSnapShotData.getBufferDump() != null) {
					setMDL2MissingDataList(moduleNodeAddress, dspSnapShotData);
				}
			}
		}
	}

	private void setMDL2MissingDataList(int moduleNodeAddress, DSPSnapShotData dspSnapShotData) {
		// A dump of at least four characters starts with the DID id added by createBufferDump, for
		// example "F40D0102" is listed with DID "F40D"; shorter dumps are listed as "No DID
		// Found".
		if (dspSnapShotData.getBufferDump().length() > 3) {
			String missingData = MODULE_ADDRESS + intToHex(moduleNodeAddress).toUpperCase(Locale.ENGLISH)
			        + " DTC :: " + dspSnapShotData.getDTC() + " DID:: " + dspSnapShotData.getBufferDump().substring(0,
			                4)
			        + " BufferDump :: " + dspSnapShotData.getBufferDump();
			SelftestUtil.setMissingDataList(missingData);
		} else {
			String missingData = MODULE_ADDRESS + intToHex(moduleNodeAddress).toUpperCase(Locale.ENGLISH)
			        + " DTC :: " + dspSnapShotData.getDTC() + " No DID Found "
			        + " BufferDump :: " + dspSnapShotData.getBufferDump();
			SelftestUtil.setMissingDataList(missingData);
		}
	}

	/**
	 * @param strStatusByte
	 * @param bGGDS
	 * @param bHistorical
	 * @return
	 */
	private int getStatusByteValue(String strStatusByte, boolean bGGDS, boolean bHistorical) {
		int statusByteValue;
		// The "0X" prefix makes decode read hex, for example "0X1F" gives 31; text that is not hex
		// throws NumberFormatException to the caller.
		statusByteValue = Integer.decode(strStatusByte);
		if (bGGDS && (!bHistorical)) {
			// For GGDS modules outside historical mode bit 0x10 is cleared, for example 0x1F &
			// 0xEF = 0x0F, so records differing only in that bit are matched as one DTC.
			statusByteValue = statusByteValue & 0xEF;
		}
		return statusByteValue;
	}

	/**
	 * @param bGGDS
	 * @param dtcInfoList
	 * @param number
	 * @param statusByteValue
	 * @param failureTypeNum
	 * @param strSAECode
	 * @return
	 */
	private DTCInfo getDTCInfoFromExistingList(boolean bGGDS, List<DTCInfo> dtcInfoList, int number, int statusByteValue,
	        short failureTypeNum, String strSAECode) {
		// Returns the first entry matching the number, status byte and SAE code (ignoring case),
		// or null if none matches.
		DTCInfo dtcInfo = null;
		for (DTCInfo alreadyExistDTCInfo : dtcInfoList) {
			if ((alreadyExistDTCInfo.getDtcNum() == number) && (alreadyExistDTCInfo.getStatusByteDesc() == statusByteValue)
			        && (alreadyExistDTCInfo.getSaeCode().compareToIgnoreCase(strSAECode) == 0)) {
				// Non-GGDS modules ignore the failure type when matching.
				if ((!bGGDS) || (alreadyExistDTCInfo.getFailureType().getNumber() == failureTypeNum)) {
					dtcInfo = alreadyExistDTCInfo;
					break;
				}
			}
		}
		return dtcInfo;
	}

	/**
	 * Reads the current value of the module's realtime DID (0xDD00, or else 0xDD0B) and caches it
	 * in mapRealtimeDID. Nothing is read if the user already cancelled or neither DID is in the
	 * snapshot.
	 */
	private void readGlobalRealTimeValue(int moduleNodeAddress, Module module,
	        List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo) {

		if (stHelper.getSelfTestImpl().getDeviceHandlingResponse() == DeviceHandlingResponse.CANCEL) {
			LOG.debug("User already cancelled");
			return;
		}

		int realTimeDIDAddr = setRealtimeDid(dspSnapShotDIDInfo);
		// The address is logged as hex, for example 0xDD00 prints as "dd00".
		LOG.info("REALTIME DID : " + String.format("%02x", realTimeDIDAddr) + " for the module address : " + moduleNodeAddress);
		if (realTimeDIDAddr == 0) {
			LOG.info("0xDD00 and 0xDD0B are not in snapshot list so Time since set row won't be present on the snapshot screen");
			return;
		}

		ReadMultiplePIDsInput readMultiplePIDsInput = new ReadMultiplePIDsInput(false);
		SelftestUtil stUtil = stHelper.getSelfTestImpl().getSelfTestUtil();
		VehicleNetwork networkType = stUtil.getVehicleNetworkValue(moduleNodeAddress, module.getNetworkType());
		try {
			readMultiplePIDsInput.addReadPIDInputData(networkType, stUtil.getModuleSpecification(moduleNodeAddress), moduleNodeAddress,
			        realTimeDIDAddr);
			stHelper.getSelfTestImpl().getRetrieveService().readRealTimeCurrent(readMultiplePIDsInput);
			List<DSPReadPIDData> readPIDData = stHelper.getSelfTestImpl().getRetrieveService().getRealTimeCurrentData();

			// Locks the service's shared result list while it is iterated.
			synchronized (readPIDData) {
				extractConvertedData(moduleNodeAddress, module, realTimeDIDAddr, readPIDData);
			}
		} catch (VehicleCommsException e) {
			LOG.error("", e);

			deviceConnectionException(moduleNodeAddress, module, e, dspSnapShotDIDInfo);

		} catch (RuntimeException e) { // NOPMD
			LOG.error("", e);
		}
	}

	/**
	 * @param moduleNodeAddress
	 * @param module
	 * @param realTimeDIDAddr
	 * @param readPIDData
	 * @throws NumberFormatException
	 */
	private void extractConvertedData(int moduleNodeAddress, Module module, int realTimeDIDAddr, List<DSPReadPIDData> readPIDData)
	        throws NumberFormatException {
		// Uses only readings for this module that carry a unit. The value is formatted to the
		// DID's display precision, for example precision "1" and "512.347" give "512.3", and a
		// comma from the default locale is turned into a dot. A reading whose signal is not in MDL
		// is skipped.
		for (DSPReadPIDData readPID : readPIDData) {
			if ((readPID.getUnitValue() != null) && (readPID.getModuleAddr() == moduleNodeAddress)) {
				String convData;
				DID did = new DID("REALTIME", readPID.getConvertedValue(), readPID.getUnitValue());
				SignalId signalId = getSignalId(did, module, readPID.getPIDAddress());
				if (signalId == null) {
					LOG.info("REALTIME DID not found in mdl2");
				} else {
					String displayPrecisionValue = getDisplayParameterValueMDL2(moduleNodeAddress, signalId);
					// getDisplayParameterValueMDL2 returns only values without '.', but other
					// non-integer text still makes parseInt throw NumberFormatException.
					String formatSpec = "%." + Integer.parseInt(displayPrecisionValue) + "f";
					convData = String.format(formatSpec, Double.parseDouble(readPID.getConvertedValue()));
					convData = convData.replace(",", ".");
					mapRealtimeDID.put(moduleNodeAddress, new DID("RealTime Current", convData, readPID.getUnitValue()));
				}
			}
		}
	}

	/**
	 * @param dspSnapShotDIDInfo
	 * @return
	 */
	private int setRealtimeDid(List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo) {
		// DD00 wins and ends the scan; DD0B is only remembered, so [DD0B, DD00] gives DD00 and
		// [DD0B] gives DD0B. 0 means neither was found.
		int realTimeDIDAddr = 0;
		for (DSPSnapShotDIDInfo dspinfo : dspSnapShotDIDInfo) {
			if (dspinfo.getDIDId() == 0xDD00) {
				realTimeDIDAddr = 0xDD00;
				break;
			}
			if (dspinfo.getDIDId() == 0xDD0B) {
			    realTimeDIDAddr = 0xDD0B;
			}
		}
		return realTimeDIDAddr;
	}

	/**
	 * Same handling as the snapshot read: a lost connection cancels the run, a result of 2 from
	 * the exception handler retries the realtime read recursively, and a cancel response sets the
	 * no-retry flag.
	 */
	private void deviceConnectionException(int moduleNodeAddress, Module module, VehicleCommsException e,
	        List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo) {
		if ((e.getCause() != null) && (e.getCause().getMessage() != null)
		        && (e.getCause().getMessage().contains("Unable to obtain device connection"))) {
			DEVICE_DISCONNECTED_NO_RETRY.set(true);
			stHelper.getSelfTestImpl().setDeviceHandlingResponse(DeviceHandlingResponse.CANCEL);
		}

		if (stHelper.getSelfTestImpl().getSelfTestUtil()
		        .failTestAndHandleSelftestExceptions(new FdtCommsException("J2534Exception", e.getCause()), new DtcList()) == 2) {
			DEVICE_DISCONNECTED_NO_RETRY.set(false);
			readGlobalRealTimeValue(moduleNodeAddress, module, dspSnapShotDIDInfo);
		} else if (stHelper.getSelfTestImpl().getDeviceHandlingResponse() == DeviceHandlingResponse.CANCEL) {
			DEVICE_DISCONNECTED_NO_RETRY.set(true);
		}
	}

	/**
	 * Method to read the "DATALOGGER_DISPLAY_PRECISION" parameter value from MDL2,
	 * incase parameter is null or parameter value is zero value,default value of 2 will be returned.
	 *
	 */
	private String getDisplayParameterValueMDL2(int moduleNodeAddr, SignalId signalId) {
		String defaultValue = "2";
		String toolId = stHelper.getSelfTestImpl().getApplication().getMoidref();
		String overrideUid = getOverrideUid(moduleNodeAddr);
		// Loaded through the cached getter; null when the deliverable helper is not available.
		diagHelper = getDiagDelHelper();
		String proceSpecUid = null;
		if (diagHelper != null)  {
			proceSpecUid = diagHelper.getProdSpecUid();
		}
		
		DidDataProvider didProvider = VirtualNetworkHelper.getDidProviderObject();
		if (didProvider == null) {
			return defaultValue;
		}

		// Fetched only with a product spec uid; otherwise the value left by an earlier call is
		// checked, and on the first call that is null, so "2" is returned.
		if(proceSpecUid != null) {
		displayPrecision = didProvider.getParamsForTool(toolId, signalId, "DATALOGGER_DISPLAY_PRECISION", overrideUid, proceSpecUid);
		}
		if (isDisplayPrecisionValueInvalid(displayPrecision)) {
			return defaultValue;
		} else {
			return displayPrecision.getValue();
		}
	}

	/**
	 * Returns true when the Display Precision value is missing, empty, "0" or contains ".".
	 *
	 */
	private boolean isDisplayPrecisionValueInvalid(Param displayPrecision) {
		return displayPrecision == null || displayPrecision.getValue() == null || displayPrecision.getValue().equals("0")
		        || displayPrecision.getValue().contains(".") || displayPrecision.getValue().isEmpty();
	}

	/**
	 * Cached from the first call, so later calls reuse the helper made for the first module's
	 * spec.
	 */
	private MdlHelper getMdlHelper(Module module) {
		if (mdlHelper == null) {
			mdlHelper = CommandUtil.invokeCommand(new GetMdlHelper(module.getSpec()));
		}

		return mdlHelper;
	}

	/**
	 * @param moduleNodeAddress
	 * @param dtcInfo
	 * @param dSPSnapShotDataList
	 * @param failureType
	 * @param module
	 */
	private void getDtcSnapShotFromDSPSnapShotData(int moduleNodeAddress, DTCInfo dtcInfo,
	        List<DSPSnapShotData> dSPSnapShotDataList, DtcFailureType failureType, Module module) {
		// For each record with at least one DID: takes its failure type, converts its DIDs to
		// display rows, labels it first or last event, attaches it to the DTC, counts unsupported
		// PIDs and marks a snapshot as available. Null or empty records are skipped.
		for (DSPSnapShotData dspSnapShotData : dSPSnapShotDataList) {
			if ((dspSnapShotData != null) && (!dspSnapShotData.getSnapShotDIDList().isEmpty())) {
				if (dspSnapShotData.getFailureType() != null) {
					String strFailType = "0X" + dspSnapShotData.getFailureType().trim();
					// For example "1A" becomes 26. The failure type object is shared by all
					// records of this code, so the last record's value stays.
					failureType.setNumber(Short.decode(strFailType));
				}
				dtcInfo.setFailureType(failureType);
				List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo = dspSnapShotData.getSnapShotDIDList();
				List<DID> dtcSnapshotDids = new ArrayList<>();
				List<SnapShotDID> snapshotList = new ArrayList<>();
				SnapShotDID snapshotDID = new SnapShotDID();
				snapshotDID.sortingSnapshotDids(dspSnapShotDIDInfo);

				// Read the global real time value DD00 and DD0B. it should be
				// available in the snapshot data otherwise extract it
				if (!mapRealtimeDID.containsKey(moduleNodeAddress)) {
					readGlobalRealTimeValue(moduleNodeAddress, module, dspSnapShotDIDInfo);
				}

				createDIDFromSnapshotDIDInfo(module, dspSnapShotDIDInfo, dtcSnapshotDids, commonPidsSupportDataHelper);
				// Translation keys for first-event and last-event snapshots.
				String snapshotMode =dspSnapShotData.isFirstEventData() ? "selftest.snapshot.first.event": "selftest.snapshot.last.event";
				
				snapshotDID.setSnapshotMode(snapshotMode);
				snapshotDID.setDidList(dtcSnapshotDids);
				snapshotDID.setBufferDump(dspSnapShotData.getBufferDump());
				snapshotList.add(snapshotDID);
				addSnapshotDIDIntodtcInfo(dtcInfo, dspSnapShotData, snapshotDID);
				commonPidsSupportDataHelper.getUnsupportedPidsSize(snapshotList,dtcInfo,module.getNodeAddress());
				isSnapshotAvailable = true;
			}
		}
	}

	/**
	 * The first snapshot creates the list. Later first-event snapshots go before the last element
	 * and last-event ones are appended, for example [A] plus first-event B gives [B, A], and [A,
	 * C] plus B gives [A, B, C].
	 */
	private void addSnapshotDIDIntodtcInfo(DTCInfo dtcInfo, DSPSnapShotData dspSnapShotData, SnapShotDID snapshotDID) {
		if (dtcInfo.getDtcSnapshot() == null) {
			dtcInfo.setDtcSnapshot(new ArrayList<SnapShotDID>());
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
	 * Converts decoded snapshot entries into display DIDs. Except for 0xF4AD, an entry whose
	 * signal is not enabled for snapshots is logged and skipped. Units "min" and "seconds" are
	 * formatted as numbers, every other unit as converted text. A NumberFormatException drops only
	 * that entry.
	 */
	public void createDIDFromSnapshotDIDInfo(Module module, List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo, List<DID> dtcSnapshotDids,
	        CommonPidsSupportDataHelper commonPidsSupportDataHelper) {
		commonPidsSupportDataHelper.parseJsonData();
		for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotDIDInfo) {
			// Runs once per entry, after the JSON data has been parsed once above.
			commonPidsSupportDataHelper.readAllsupportedPids();
			try {
				if (!(0xF4AD==dSPSnapShotDIDInfo.getDIDId())) {
					if (!(checkIfSnapshotPidEnabled(module.getNodeAddress(), dSPSnapShotDIDInfo.getSignalId()))) {
						LOG.info("Snapshot Not Enabled in MDL2 for Signal : {}", dSPSnapShotDIDInfo.getDIDName());
						String str = String.format("Snapshot Not Enabled in MDL2 for Signal : %s", dSPSnapShotDIDInfo.getDIDName());
						AuthorLogUtil.createAuthorLogInfo(stHelper.getSelfTestImpl().getApplication(), str);
						continue;
					}
				}
				if ("min".equals(dSPSnapShotDIDInfo.getUnitString()) || "seconds".equals(dSPSnapShotDIDInfo.getUnitString())) {
					minUnitString(module, dtcSnapshotDids, dSPSnapShotDIDInfo, commonPidsSupportDataHelper, dspSnapShotDIDInfo);
				} else {
					unDefinedUnitValue(dtcSnapshotDids, dSPSnapShotDIDInfo, module, commonPidsSupportDataHelper, dspSnapShotDIDInfo);
				}
			} catch (NumberFormatException e) {
				LOG.error("getDtcSnapShotFromDSPSnapShotData", e);
				LOG.info("Module: {}, DID Address in Decimal: {}, Signal Name: {}",
				        new Object[] { module.getAcronym(), dSPSnapShotDIDInfo.getDIDId(), dSPSnapShotDIDInfo.getDIDName() });
				LOG.debug("unable to parse number from did data: " + dSPSnapShotDIDInfo.getConvertedData());
			}
		}
	}

	/**
	 * Formats a time value under THREAD_LOCK, with the provider's spec set to the module's spec
	 * while converting. For example "12,5" becomes "12.5", which precision 2 turns into "12.50";
	 * "seconds" is shown as "s". The row is added only when the MDL signal id matches the entry's
	 * id (ignoring case) and node address.
	 */
	private void minUnitString(Module module, List<DID> dtcSnapshotDids, DSPSnapShotDIDInfo dSPSnapShotDIDInfo,
	        CommonPidsSupportDataHelper commonPidsSupportDataHelper, List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo) {
		synchronized (THREAD_LOCK) {
			VirtualNetworkHelper.getDidProviderObject().setSpec(module.getSpec());
			String convData = getSnapshotConvertedValue(dSPSnapShotDIDInfo, module).replace(",", ".");
			DID did1 = new DID(dSPSnapShotDIDInfo.getDIDName(), convData, dSPSnapShotDIDInfo.getUnitString());
			SignalId signalId = getSignalId(did1, module, dSPSnapShotDIDInfo.getDIDId());
			String formatSpec = "%." + Integer.parseInt(getDisplayParameterValueMDL2(module.getNodeAddress(), signalId)) + "f";
			Double doubleValue = Double.parseDouble(convData);
			String didValue = String.format(formatSpec, doubleValue).replace(",", ".");
			DID did;
			if ("min".equals(dSPSnapShotDIDInfo.getUnitString())) {
				did = new DID(dSPSnapShotDIDInfo.getDIDName(), didValue, dSPSnapShotDIDInfo.getUnitString());
			} else {
				did = new DID(dSPSnapShotDIDInfo.getDIDName(), didValue, "s");
			}
			did.setId(dSPSnapShotDIDInfo.getDIDId());
			did.setData(dSPSnapShotDIDInfo.getRawData());
			did.setSignalID(dSPSnapShotDIDInfo.getSignalId());
			if ((signalId != null) && (dSPSnapShotDIDInfo.getSignalId().getId().equalsIgnoreCase(signalId.getId()))
			        && (dSPSnapShotDIDInfo.getSignalId().getNodeAddress() == signalId.getNodeAddress())) {
				commonPidsSupportDataHelper.checkUnsupportedPids(did, dSPSnapShotDIDInfo, dspSnapShotDIDInfo, module.getNodeAddress());
			   dtcSnapshotDids.add(did);
			}
			VirtualNetworkHelper.getDidProviderObject().setSpec(null);
		}
	}
	

	/**
	 * Builds a text row under THREAD_LOCK. Units containing "Undefined" are blanked. DID 0xF4AD is
	 * decoded through its variable-length definition and is always added; any other DID is added
	 * only when its MDL signal id matches the entry's id and node address.
	 */
	private void unDefinedUnitValue(List<DID> dtcSnapshotDids, DSPSnapShotDIDInfo dSPSnapShotDIDInfo, Module module,
	        CommonPidsSupportDataHelper commonPidsSupportDataHelper, List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo) {
		synchronized (THREAD_LOCK) {
			String unitValue = dSPSnapShotDIDInfo.getUnitString();
			if (unitValue.contains("Undefined")) {
				unitValue = "";
			}
			VirtualNetworkHelper.getDidProviderObject().setSpec(module.getSpec());
			String convValue;
			if (0xF4AD == dSPSnapShotDIDInfo.getDIDId()) {
			    convValue = getConvertedSnapshotValueForVarDids(dSPSnapShotDIDInfo, module);
			} else {
			    convValue = getSnapshotConvertedValue(dSPSnapShotDIDInfo, module);
			}
			DID did = new DID(dSPSnapShotDIDInfo.getDIDName(), convValue, unitValue);
			did.setId(dSPSnapShotDIDInfo.getDIDId());
			SignalId signalId = getSignalId(did, module, dSPSnapShotDIDInfo.getDIDId());
			did.setData(dSPSnapShotDIDInfo.getRawData());
			did.setSignalID(dSPSnapShotDIDInfo.getSignalId());
			if (0xF4AD != dSPSnapShotDIDInfo.getDIDId()) {
                            if ((signalId != null) && (dSPSnapShotDIDInfo.getSignalId().getId().equalsIgnoreCase(signalId.getId()))
                                    && (dSPSnapShotDIDInfo.getSignalId().getNodeAddress() == signalId.getNodeAddress())) {
                                commonPidsSupportDataHelper.checkUnsupportedPids(did, dSPSnapShotDIDInfo, dspSnapShotDIDInfo, module.getNodeAddress());
                                
                            dtcSnapshotDids.add(did);
                          }
                        } else {
                           dtcSnapshotDids.add(did);
                        }
			SelftestTranslationHelper selftestTranslationHelper = new SelftestTranslationHelper(stHelper);
			RegionalSettings regSettings = CommandUtil.invokeCommand(new GetRegionalSettings(GetRegionalSettings.Mode.DEFAULT_TO_EN_US));
			// Translated converter messages are set only when the language is not English and the
			// country is not US.
			if (!(LanguageCode.ENGLISH.equals(regSettings.getLanguage())) && !(CountryCode.US.equals(regSettings.getCountry()))) {
				selftestTranslationHelper.setConverterTranslatedmsgs(did, module);
			}
			VirtualNetworkHelper.getDidProviderObject().setSpec(null);
		}
	}

	/**
	 * Looks up the signal's subfield: a missing one gives "Unknown", an enumerated one keeps the
	 * text decoded earlier, any other decodes the raw bytes as the type from getDataType and
	 * applies the display precision. A decoding failure is logged and "" is returned.
	 */
	public String getSnapshotConvertedValue(DSPSnapShotDIDInfo dSPSnapShotDIDInfo, Module module) {
		String decodedValue = "";

		ServiceProcessor service = ServiceHelper.getService(ServiceProcessor.class);
		Subfield signalSubfield = service.getSignalSubfield(dSPSnapShotDIDInfo.getSignalId(), module.getNodeAddress(), module.getSpec());
		if (signalSubfield == null) {
			decodedValue = "Unknown";
			LOG.info("Signal subfiled is null for the did :" + dSPSnapShotDIDInfo.getDIDName());
		} else {
			if (signalSubfield.getConverter() instanceof EnumeratedDidParameter) {
				decodedValue = dSPSnapShotDIDInfo.getConvertedData();
			} else {
				try {
					VehicleDomainDataTypeConverter converter = new VehicleDomainDataTypeConverter(signalSubfield,
					        getDataType(signalSubfield), null);
					String value = converter.decode(ByteBuffer.wrap(dSPSnapShotDIDInfo.getRawData())).toString();
					decodedValue = getUserDefineConvertedValue(signalSubfield, value);
					LOG.debug("converted value :{}", decodedValue);
				} catch (DiagnosticServerException ex) {
					LOG.error("error while decoding snapshot pid value:{}", signalSubfield.getShortName(), ex);
					LOG.info("Module: {}, DID Address in Decimal: {}, Signal Name: {}",
					        new Object[] { module.getAcronym(), dSPSnapShotDIDInfo.getDIDId(), dSPSnapShotDIDInfo.getDIDName() });
				}
			}
		}
		return decodedValue;
	}
	
	/**
	 * Rebuilds the variable-length DID from the entry's raw bytes and picks the subfield whose
	 * short name matches the entry name, ignoring case; the rest follows
	 * getSnapshotConvertedValue.
	 */
	public String getConvertedSnapshotValueForVarDids(DSPSnapShotDIDInfo dSPSnapShotDIDInfo, Module module) {
            String decodedValue = "";
            Subfield signalSubfield = null;
            getServiceProcessorUtil();
            BaseModule baseModule = VirtualNetwork.getInstance().getModule(module.getNodeAddress());
            DidDefinition definition = serviceProcessorUtil.performVariableLengthDids(dSPSnapShotDIDInfo.getDIDId());
            DidDefinition.Variant variant = serviceProcessorUtil.getVariant(definition, dSPSnapShotDIDInfo.getRawData());
            DataIdentifier dataIdentifier = serviceProcessorUtil.createDid(definition, variant, baseModule, dSPSnapShotDIDInfo.getRawData());
            
            for (Subfield sf : dataIdentifier.getSubfields()) {
                if (sf.getShortName().equalsIgnoreCase(dSPSnapShotDIDInfo.getDIDName())) {
                    signalSubfield = sf;
                    break;
                }
            }
            
            if (signalSubfield == null) {
                decodedValue = "Unknown";
                LOG.info("Signal subfiled is null for the did :" + dSPSnapShotDIDInfo.getDIDName());
            } else {
                if (signalSubfield.getConverter() instanceof EnumeratedDidParameter) {
                    decodedValue = dSPSnapShotDIDInfo.getConvertedData();
                } else {
                        try {
                            VehicleDomainDataTypeConverter converter = new VehicleDomainDataTypeConverter(signalSubfield,
                                    getDataType(signalSubfield), null);
                            String value = converter.decode(ByteBuffer.wrap(dSPSnapShotDIDInfo.getRawData())).toString();
                            decodedValue = getUserDefineConvertedValue(signalSubfield, value);
                            LOG.debug("converted value :{}", decodedValue);
                        } catch (DiagnosticServerException ex) {
                            LOG.error("error while decoding snapshot pid value:{}", signalSubfield.getShortName(), ex);
                            LOG.info("Module: {}, DID Address in Decimal: {}, Signal Name: {}",
                                    new Object[] { module.getAcronym(), dSPSnapShotDIDInfo.getDIDId(), dSPSnapShotDIDInfo.getDIDName() });
                        }
                      }
            }
            return decodedValue;
        }

	/**
	 * A null signal id or a missing parameter gives false here, whereas the buffer parsers treat a
	 * missing parameter as enabled. Only a value equal to "true", ignoring case, enables the
	 * signal.
	 */
	public boolean checkIfSnapshotPidEnabled(int moduleNodeAddr, SignalId signalId) {
		if (signalId == null) {
			LOG.info("Signal ID null or not found for Dsp Snapshot DID !!");
			AuthorLogUtil.createAuthorLogInfo(stHelper.getSelfTestImpl().getApplication(), "Signal ID null or not found for Dsp Snapshot DID!!");
			
			return false;
		}
		// These two values are used only in the trace message.
		String toolId = stHelper.getSelfTestImpl().getApplication().getMoidref();
		String overrideUid = getOverrideUid(moduleNodeAddr);
		Param isSnapshotEnabled = getSnapshotEnabledParam(moduleNodeAddr, signalId);
		if (isSnapshotEnabled != null) {
			LOG.trace("Snapshot Enabled for Signal {} (overide {}, tool {}): {}",
			        new Object[] { signalId.getId(), overrideUid, toolId, isSnapshotEnabled.getValue() });
			return Boolean.parseBoolean(isSnapshotEnabled.getValue());
		}

		return false;
	}

	public Param getSnapshotEnabledParam(int moduleNodeAddr, SignalId signalId) {
		String toolId = stHelper.getSelfTestImpl().getApplication().getMoidref();
		String overrideUid = getOverrideUid(moduleNodeAddr);
		// An empty product spec uid is passed when no deliverable helper is available.
		return VirtualNetworkHelper.getDidProviderObject().getParamsForTool(toolId, signalId, "SNAPSHOT_ENABLED", overrideUid, 
				getDiagDelHelper() != null ? getDiagDelHelper().getProdSpecUid() : "");
	}

	private DiagnosticDeliverableHelper getDiagDelHelper() {
	    if (diagHelper == null) {
	        diagHelper = CommandUtil.invokeCommand(new GetDiagnosticDeliverableHelper());
	    }
	    return diagHelper;
	}
	
	/**
	 * Maps the module's MDX reference to its override uid; the result is null when the reference
	 * is not in the map, and "" when there is no helper.
	 */
	private String getOverrideUid(int moduleNodeAddr) {
		String mdxProcUid = CommandUtil.invokeCommand(new GetMdxReference(moduleNodeAddr, stHelper.getSelfTestImpl().getApplication()));
        DiagnosticDeliverableHelper diagDeliverHelper = getDiagDelHelper();
		if (diagDeliverHelper != null) {
			return diagDeliverHelper.getMdxProcUidMap().get(mdxProcUid);
		}
		LOG.debug("GetDiagnosticDeliverableHelper is null");
		return "";
	}

	/**
	 * @param moduleSpec
	 * @param dtcInfoListUpdated
	 * @param dtcList
	 */
	private void updateDTCswithSnapshots(String moduleSpec, List<DTCInfo> dtcInfoListUpdated, List<DtcList> dtcList) {
		for (DtcList dtcList1 : dtcList) {
			if ((dtcList1.getDtcInfoList() != null) && (dtcList1.getTestId() != null)) {
				for (DTCInfo dtcInfo : dtcList1.getDtcInfoList()) {
					dtcInfo.setSpecificationCategory(moduleSpec);
					isSnapshotUpdated(dtcInfoListUpdated, dtcInfo);
				}
			}
		}
	}

	/**
	 * @param dtcInfoListUpdated
	 * @param dtcInfo
	 */
	private void isSnapshotUpdated(List<DTCInfo> dtcInfoListUpdated, DTCInfo dtcInfo) {

		// Copies the snapshot list of an updated entry with the same SAE code (as formatted by the
		// strategy), status byte and failure type. Only a DTC without snapshots is filled, so once
		// the first match copies its list, later matches leave it unchanged.
		String snapshotSeaCode = null;
		for (DTCInfo dtcInfoUpdated : dtcInfoListUpdated) {
			snapshotSeaCode = stHelper.getSelfTestImpl().getSpecExecStrategy(dtcInfo.getSpecificationCategory())
			        .updateSnapshotSaecode(dtcInfo);
			if ((dtcInfoUpdated.getSaeCode().equalsIgnoreCase(snapshotSeaCode))
			        && (dtcInfoUpdated.getStatusByteDesc() == dtcInfo.getStatusByteDesc())
			        && (dtcInfoUpdated.getFailureType().getNumber() == dtcInfo.getFailureType().getNumber())
			        && ((dtcInfoUpdated.getDtcSnapshot() != null) && (dtcInfo.getDtcSnapshot() == null))) {
				dtcInfo.setDtcSnapshot(dtcInfoUpdated.getDtcSnapshot());
			}
		}
	}

	/**
	 * @return Returns snapshotAvailable.
	 */
	public boolean isSnapshotAvailable() {
		return isSnapshotAvailable;
	}


	/**
	 * @param moduleNodeAddress
	 * @param module
	 * @param dtcList
	 * @param dtcInfoUpdated
	 */
	private void createFakeSnapshot(int moduleNodeAddress, Module module, List<DtcList> dtcList,
	        List<DTCInfo> dtcInfoUpdated) {

		// Under LOCK, caches a fake realtime value for the module formatted to the DD00 display
		// precision, for example 412 at precision 2 gives "412.00". The fake snapshots are then
		// built.
		synchronized (LOCK) {
			// This DID is used only to look up the DD00 signal id.
			DID did = new DID("REALTIME", getFakeRealtimeValue(), "min");
			SignalId signalId = getSignalId(did, module, 0xDD00);
			String formatSpec = "%." + Integer.parseInt(getDisplayParameterValueMDL2(moduleNodeAddress, signalId)) + "f";
			String realtime = getFakeRealtimeValue();
			mapRealtimeDID.put(moduleNodeAddress,
			        new DID("RealTime Current", String.format(formatSpec, Double.parseDouble(realtime)), "min"));
		}
		createFakesnapshotDID(module, dtcList, dtcInfoUpdated);

	}

	/**
	 * Finds the MDL signal by DID id and name under MDL_LOCK and builds a SignalId whose DID
	 * number is read from the signal's DID name. Returns null when the signal is missing or the
	 * lookup fails.
	 */
	private SignalId getSignalId(DID did, Module module, int didID) {
		try {
			Signal signal;
			synchronized (MDL_LOCK) {
				// Retrieve MDX Signal to determine data type.
				signal = getMdlHelper(module).getSignal(didID, did.getName());
			}

			if (signal == null) {
				return null;
			}
			int didNumber = getDTCNumber(signal.getDidName());
			return new SignalId(module.getNodeAddress(), didNumber, signal.getSignalId(), signal.getLsb(), signal.getMsb());
		} catch (MdlServiceException e) {
			LOG.error("Failed to find signal id from MDL signals list", e);
			LOG.info("Module: {}, DID Address in Decimal: {}, Signal Name: {}", new Object[] { module.getAcronym(), didID, did.getName() });

		}
		return null;
	}

	private int getDTCNumber(String hexDtc) {
		try {
			int code = -1;
			// An optional "0x" prefix is dropped and the first four hex digits are read, for
			// example "0xF40D" gives 62477 and "F40D01" gives "F40D"; shorter or non-hex text is
			// logged and gives -1.
			String hexCode = (hexDtc.toUpperCase(Locale.US).startsWith("0X")) ? hexDtc.substring(2) : hexDtc;
			hexCode = hexCode.substring(0, 4);
			code = new BigInteger(hexCode, 16).intValue();
			return code;
		} catch (Exception e) {
			LOG.error(e + "Invalid  DTC code (should have 4 digits)", e);
		}
		return -1;

	}

	/**
	 * Default is a random integer 150..778 as text. Unit "min" uses the fake realtime minus 0.5 at
	 * the DD00 precision, for example 412 gives "411.50" at precision 2. Units "%" and "Deg" get a
	 * random value from 0 up to 99; an empty unit gets "YES" or "NO".
	 */
	private String getRandomUnitValue(String unit, Module module) {
		int randomNumber = RANDOM.nextInt(MAX_RANGE_RTC - MIN_RANGE_RTC) + MIN_RANGE_RTC;
		String pidsValue = String.valueOf(randomNumber);
		String formatSpec = "%." + stHelper.getDisplayPrecision(module) + "f";
		if ("min".equals(unit)) {
			String realTime = String.valueOf((stHelper.getFakeRealTime() - 0.5));
			DID did = new DID("REALTIME", realTime, "min");
			SignalId signalId = getSignalId(did, module, 0xDD00);
			String formatSpecmin = "%." + Integer.parseInt(getDisplayParameterValueMDL2(module.getNodeAddress(), signalId)) + "f";

			pidsValue = String.format(formatSpecmin, Double.parseDouble(realTime));
		} else if ("%".equals(unit) || "Deg".equals(unit)) {
			double MAX_DOUBLE = 99.0;
			double randomValue = 0.0 + (MAX_DOUBLE * RANDOM.nextDouble());
			pidsValue = String.format(formatSpec, randomValue);
		} else if (unit.equals("")) {
			pidsValue = getRandomBoolean() ? "NO" : "YES";
		}
		return pidsValue;
	}

	private String getFakeRealtimeValue() {
		// 0 means no fake realtime has been chosen yet; once set, the same value is reused.
		if (stHelper.getFakeRealTime() == 0) {
			stHelper.setFakeRealTime(RANDOM.nextInt(MAX_RANGE_RTC - MIN_RANGE_RTC) + MIN_RANGE_RTC);
		}
		return (String.valueOf(stHelper.getFakeRealTime()));
	}

	private boolean getRandomBoolean() {
		return RANDOM.nextBoolean();
	}

	/**
	 * @param module
	 * @param dtcList
	 * @param dtcInfoUpdated
	 */
	private void createFakesnapshotDID(Module module, List<DtcList> dtcList, List<DTCInfo> dtcInfoUpdated) {
		// For each reported DTC, builds a candidate with one or two random snapshots. On a coin
		// toss, and if not a duplicate, the candidate takes the DTC's failure type, number, SAE
		// code and status byte and is added to the updated list.
		for (DtcList dtcList1 : dtcList) {
			for (DTCInfo dtcInfo : dtcList1.getDtcInfoList()) {
				DTCInfo dtcInfoforSnap = new DTCInfo();
				getsnapshotDID(module, dtcInfoforSnap);
				if (getRandomBoolean() && (!isDuplicated(dtcInfoUpdated, dtcInfo, dtcInfoforSnap))) {
					dtcInfoforSnap.setFailureType(dtcInfo.getFailureType());
					dtcInfoforSnap.setDtcNum(dtcInfo.getDtcNum());
					dtcInfoforSnap.setSaeCode(dtcInfo.getSaeCode());
					dtcInfoforSnap.setStatusByteDesc(dtcInfo.getStatusByteDesc());
					dtcInfoUpdated.add(dtcInfoforSnap);
				}
			}
		}
	}

	/**
	 * @param dtcInfoListUpdated
	 * @param dtcInfo
	 * @param dtcInfoforSnap
	 * @return
	 */
	private boolean isDuplicated(List<DTCInfo> dtcInfoListUpdated, DTCInfo dtcInfo, DTCInfo dtcInfoforSnap) {
		// True when the list already has a DTC with the same SAE code and, in that case, any
		// snapshot anywhere in the list shares a mode with one of the candidate's snapshots.
		for (DTCInfo dtcInf : dtcInfoListUpdated) {
			if (((dtcInf.getSaeCode()).equals(dtcInfo.getSaeCode())) && (!dtcInfoforSnap.getDtcSnapshot().isEmpty())) {
				for (SnapShotDID snapshotMode : dtcInfoforSnap.getDtcSnapshot()) {
					for (DTCInfo info : dtcInfoListUpdated) {
						for (SnapShotDID snapshotMode1 : info.getDtcSnapshot()) {
							if ((snapshotMode1.getSnapshotMode()).equals(snapshotMode.getSnapshotMode())) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	
		/**
	 * This function is used for freeze frames which needs supported PID Implementation.
	 * @param module, dtcInfoList.
	 */
	public void getFakeFreezeFrameData(Module module, List<DTCInfo> dtcInfoList) 
	{
	    // Adds a freeze-frame snapshot to every DTC. In each freeze-frame snapshot with at least
	    // two DIDs, one random index from the first half is drawn per DID and that DID is marked
	    // unsupported, for example six DIDs give six draws from 0..2; a lone DID is marked
	    // supported.
	    for (DTCInfo dtcInf : dtcInfoList)
	    {
	        String snapshotMode ="selftest.freeze.frame.data";
		LOG.info("Simulation FF {}",snapshotMode);
		createSnapShotDID(module,dtcInf,snapshotMode);
		for (SnapShotDID snapshotDid : dtcInf.getDtcSnapshot()) 
		{
		     if(snapshotDid.getSnapshotMode().equals("selftest.freeze.frame.data"))
		     {
	                 int didListLength = snapshotDid.getDidList().size();
	                 if(didListLength>=2)
	                 {
	                     for (int i = 0; i < snapshotDid.getDidList().size(); i++) 
	                     {
	                         int randomNum = RANDOM.nextInt((didListLength/2));
	                         (snapshotDid.getDidList().get(randomNum)).setSupported(false);
	                     }
	                 }
	            else if(snapshotDid.getDidList().size()==1)
	                {
	              (snapshotDid.getDidList().get(0)).setSupported(true);
	                }
	                
	        }
		     
	    }
	   }
	}
	
	private void getsnapshotDID(Module module, DTCInfo dtcInfoforSnap) {
		// One or two snapshots; getSnapShotMode alternates modes, so two snapshots get different
		// modes.
		int i = getRandomBoolean() ? 1 : 2;
		for (int j = 1; j <= i; j++) {
			String snapshotMode = getSnapShotMode(dtcInfoforSnap);
			createSnapShotDID(module, dtcInfoforSnap, snapshotMode);
		}
	}

	/**
	 * @param dtcInfoforSnap
	 * @return
	 */
	private String getSnapShotMode(DTCInfo dtcInfoforSnap) {
		// Random when the DTC has no snapshots yet, otherwise the opposite of the last existing
		// snapshot's mode, for example existing [first event] gives last event.
		String snapshotMode = getRandomBoolean() ? "selftest.snapshot.first.event" : "selftest.snapshot.last.event";
		if(dtcInfoforSnap.getDtcSnapshot() != null){
			for (SnapShotDID snapMode : dtcInfoforSnap.getDtcSnapshot()) {
				if ((snapMode.getSnapshotMode()).equals("selftest.snapshot.first.event")) {
					snapshotMode = "selftest.snapshot.last.event";
				} else {
					snapshotMode = "selftest.snapshot.first.event";
				}
			}
		}
		LOG.info("Simulation Test {}",snapshotMode);
		return snapshotMode;
	}

	/**
	 * @param module
	 * @param dtcInfoforSnap
	 * @param snapshotMode
	 */
	private void createSnapShotDID(Module module, DTCInfo dtcInfoforSnap, String snapshotMode) {
		// Adds a snapshot of random DIDs with the given mode, then repeats the random unsupported
		// marking on every first-event snapshot of the DTC, earlier ones included.
		SnapShotDID snapshotDID = new SnapShotDID();
		List<DID> dtcSnapshotDids = getSnapshotDidsAdd(module);
		snapshotDID.sortingSimualtionDids(dtcSnapshotDids);
		snapshotDID.setSnapshotMode(snapshotMode);
		snapshotDID.setDidList(dtcSnapshotDids);
		if (dtcInfoforSnap.getDtcSnapshot() == null) {
			dtcInfoforSnap.setDtcSnapshot(new ArrayList<SnapShotDID>());
		}
		dtcInfoforSnap.getDtcSnapshot().add(snapshotDID);
		
		for (SnapShotDID snapshotDid : dtcInfoforSnap.getDtcSnapshot()) 
				{
				     if(snapshotDid.getSnapshotMode().equals("selftest.snapshot.first.event"))
				     {
			                 int didListLength = snapshotDid.getDidList().size();
			                 if(didListLength>=2)
			                 {
			                     for (int i = 0; i < snapshotDid.getDidList().size(); i++) 
			                     {
			                         int randomNum = RANDOM.nextInt((didListLength/2));
			                         (snapshotDid.getDidList().get(randomNum)).setSupported(false);
			                     }
			                 }
			            else if(snapshotDid.getDidList().size()==1)
			                {
			              (snapshotDid.getDidList().get(0)).setSupported(true);
			                }
			                
			        }
	   }
	}


	/**
	 * @param module
	 * @return
	 */
	private List<DID> getSnapshotDidsAdd(Module module) {
		// Builds 0..14 random DIDs. The first pick is always index 0, 0xDD00, so a simulated
		// snapshot with any DIDs includes the realtime DID; later picks take random indices 0..49
		// and may repeat.
		List<DID> dtcSnapshotDids = new ArrayList<DID>();
		int noofDids = RANDOM.nextInt(15);
		Integer[] pids = { 0xDD00, 0xDD01, 0xF407, 0xF40D, 0xF404, 0xF406, 0xF403, 0xF40C, 0xF405, 0xF40E, 0xF430, 0xF415, 0xF41F, 0xF415,
		        0xF421, 0xF431, 0xF42F, 0xF40F, 0xF411, 0xF413, 0xF42E, 0xF413, 0xF434, 0xF43C, 0xF442, 0xF443, 0xF445, 0xF446, 0xF44C, 0xF452,
		        0xF456, 0xF402, 0xF448, 0xF42C, 0xF42D, 0xF45E, 0xF462, 0xF490, 0xF491, 0xF492, 0xF49D, 0x050F, 0x0530, 0x0538, 0x0542, 0x054A,
		        0x055D, 0x055F, 0x0561, 0x0567, 0x0569 };

		for (int i = 0; i < noofDids; i++) {
			int randomNum = RANDOM.nextInt(50);
			if (i == 0) {
				randomNum = i;
			}
			getSnapshotDids(pids[randomNum], module, dtcSnapshotDids);
		}
		return dtcSnapshotDids;
	}

	/**
	 * @param didId
	 * @param module
	 * @param dtcSnapshotDids
	 */
	private void getSnapshotDids(int didId, Module module, List<DID> dtcSnapshotDids) {

		// One display DID per subfield with a random value suited to its unit. Numeric subfields
		// take the UNITS_RAW unit when recognised, otherwise the converter's unit; an unknown DID
		// adds nothing.
		DataIdentifier did = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(didId, module.getSpec(), module.getNodeAddress());

		if (did != null) {
			for (Subfield sf : did.getSubfields()) {
				DidParameter converter= sf.getConverter();
				String unit = "";
				if (converter instanceof NumericDidParameter) {
					String toolId = stHelper.getSelfTestImpl().getApplication().getMoidref();
					Param param = VirtualNetworkHelper.getDidProviderObject().getParamsForTool(toolId,sf,"UNITS_RAW");
					if(param!=null && (Units.get(param.getValue())) !=null){
						unit = param.getValue();
					}else {
						unit = (((NumericDidParameter) converter).getUnit());
						LOG.debug("NO units in MDL2 Parameters : {} ",sf.getShortName());
					}
				}
				DID dID = new DID(sf.getShortName(), getRandomUnitValue(unit, module), unit);
				SignalId signalId = new SignalId(module.getNodeAddress(), didId, did.getIdAsString(), sf.getLsb(), sf.getMsb());
				dID.setSignalID(signalId);
				dtcSnapshotDids.add(dID);
			}
		}
	}

	/**
	 * @param module
	 * 
	 * @return
	 */
	private boolean checkModule(Module module) {
		List<String> moduleList = new ArrayList<String>();
		moduleList.add("PCM");
		moduleList.add("ABS");
		moduleList.add("PSCM");
		// Only these three module acronyms get simulated snapshots.
		return moduleList.contains(module.getAcronym());
	}

	/**
	 * Enumerated subfields decode as Integer, bytes and ASCII as String, anything else as Double;
	 * a null subfield gives null.
	 */
	private Class getDataType(Subfield signalSubfield) {
		Class clazz = null;
		if (signalSubfield != null) {
			switch (signalSubfield.getDataType()) {
			case ENUMERATED:
				clazz = Integer.class;
				break;
			case BYTES:
			case ASCII:
				clazz = String.class;
				break;
			default:
				clazz = Double.class;
				break;
			}

		}
		return clazz;
	}

	/**
	 * Only numeric subfields change. A precision parameter with a value formats the number, for
	 * example "3" and "12.34567" give "12.346"; without the parameter a "%" unit gives two
	 * decimals. Formatting uses the default locale, so callers replace commas.
	 */
	private String getUserDefineConvertedValue(Subfield sf, String value) {
		String retValue = value;
		if (sf.getConverter() instanceof NumericDidParameter) {
			Param param = VirtualNetworkHelper.getDidProviderObject().getParamsForTool("G1906412", sf, "DATALOGGER_DISPLAY_PRECISION");
			if (param != null) { // NOPMD Area of resulting in null dereference
				String percisionValue = param.getValue();
				if (!percisionValue.isEmpty()) {
					String precision = "%." + percisionValue + "f";
					retValue = String.format(precision, Double.parseDouble(value));
				}
			} else if ("%".equalsIgnoreCase(((NumericDidParameter) sf.getConverter()).getUnit())) {
				retValue = String.format("%.2f", Double.parseDouble(value));
			}
		}
		return retValue;
	}

	/**
	 * Reads JV snapshot dids.
	 * @param moduleAddress
	 * @param snapshotDataList
	 * @param arrayData
	 * @param networkType 
	 */
	public void parseJVSnapshotDids(int moduleAddress, final List<DSPSnapShotData> snapshotDataList, byte[] arrayData,
	        NetworkType networkType) {
		// Same header as parseSnapshotData (DTC at bytes 6..7, failure type at 8, status at 9),
		// followed by records, each an event-type byte, a DID-count byte and that many DIDs. Every
		// record is registered with getSnapshotList, and any exception outside the DID loop stops
		// decoding.
		LOG.debug("Parsing JV snapshot dids");
		try {
			int arraySize = arrayData.length;
			String bufferDump = null;
			byte[] rawData;
			String rawValDtc;
			String failureType;
			String statusByte;
			int pos, numofDids;

			// Skip the 4-byte response header.
			pos = 4;
			rawData = Arrays.copyOfRange(arrayData, pos, arraySize);
			pos = pos + 2;
			rawValDtc = parseDtc(arrayData, pos);

			pos = pos + 2;
			// The DTC failure type byte.
			failureType = String.format("%02X", arrayData[pos]);

			// Status byte
			statusByte = String.format("%02X", arrayData[pos + 1]);
			pos = pos + 2;

			while (arraySize > pos) {

				String eventType = String.format("%02X", arrayData[pos]);
				pos = pos + 1;
				// Number of DIDs
				String num = String.format("%02X", (arrayData[pos]));

				pos = pos + 1;

				// For example "0A" means ten DIDs follow.
				numofDids = Integer.parseInt(num, 16);
				DSPSnapShotData dspSnapData = null;
				// A record is created only if bytes remain after its two header bytes.
				if (arraySize > pos) {
					dspSnapData = new DSPSnapShotData(rawValDtc, failureType, statusByte, eventType);
				}
				
				String moduleAcronym = getModuleAcronym(moduleAddress);
				String previousDid = "";
				int i = 0;
				while (i < numofDids) {

					if (arraySize < (pos + 2)) {
						byte[] remainingBytes = Arrays.copyOfRange(arrayData, pos, arraySize);
						bufferDump = byteArrayToHexString(remainingBytes);

						LOG.info(" Module Address :: " + intToHex(moduleAddress).toUpperCase(Locale.ENGLISH) + " " + moduleAcronym +
						        ", DTC :: " + rawValDtc + failureType + statusByte + ", No PID id found" + ", so writing rest of data to " +
						        " Buffer Dump :: " + bufferDump);
						// Pushing pos past the end also ends the outer record loop.
						pos += arraySize;
						break;
					} else {
						// An exception for one DID is logged; pos stays wherever it had reached
						// and the DID is not counted, so the loop tries again from there.
						try {
							String rawValDid = processDid(arrayData, pos);

							pos = pos + 2;

							int didId = Integer.parseInt(rawValDid, 16);
                                                        DataIdentifier did = getDataIdentifier(moduleAddress, didId);
                                                        boolean bDataNotFound = false;
                                                        boolean isSnapShotEnabledValue = true;
                                                        // Only the last subfield's signal id is used for the
                                                        // enabled check.
                                                        SignalId signalId = getSignalId(moduleAddress, didId, did);
                                                        if(did!= null && arraySize < (pos + did.getSize()) && did.hasMDLData()) {
                                                            bDataNotFound = true;
                                                        }

	                                                if(signalId !=null) {
	                                                    Param isSnapShotEnabled = getSnapshotEnabledParam(moduleAddress, signalId);
	                                                    if (isSnapShotEnabled != null && isSnapShotEnabled.getValue() != null) {
	                                                            isSnapShotEnabledValue = Boolean.parseBoolean(isSnapShotEnabled.getValue());
							    }
							}

							if ("0000".equals(rawValDid) || did == null || bDataNotFound || (!isSnapShotEnabledValue)) {
	                                                    bufferDump = createBufferDump(rawValDid, arrayData, pos, arraySize);
	                                                    logBufferdump(moduleAddress, bufferDump, rawValDtc, failureType, statusByte, moduleAcronym, previousDid,
	                                                            signalId, rawValDid, isSnapShotEnabledValue);
				                        // The buffer dump stops decoding and is stored on the
				                        // current record.
				                        pos += arraySize;
				                        break;
							      }

							      previousDid = rawValDid;
							      pos = parseSnapshotDidInfo(moduleAddress, pos, didId, arrayData, dspSnapData);
							      i++;

						} catch (Exception e) { // NOPMD
								LOG.error("Error processing Snapshot DID ", e);
					        }
					}
				}
				// Runs even when the record got no DIDs, as long as it was created.
				getSnapshotList(moduleAddress, snapshotDataList, arrayData, bufferDump, rawData, dspSnapData, networkType);
			}
		} catch (Exception e) { // NOPMD
			LOG.error("Error parsing JV snapshot DIDs: ", e);
		}

	}
	
        /**
         * Logs a disabled signal separately from an unknown DID, a zero id or truncated data.
         */
        private void logBufferdump(int moduleAddress, String bufferDump, String rawValDtc,
                String failureType, String statusByte, String moduleAcronym, String previousDid,
                SignalId signalId, String rawValDid, boolean isSnapShotEnabledValue) {
            String fieldName = null;
            if (signalId != null) {
                fieldName = signalId.getId();
            }
            if (!isSnapShotEnabledValue) {
                LOG.info(MODULE_ADDRESS + intToHex(moduleAddress).toUpperCase(Locale.ENGLISH)
                        + " " + moduleAcronym + DTC + rawValDtc + failureType + statusByte + ", PID:: "
                        + rawValDid + ", PID NAME:: " + fieldName
                        + "  data does not match with MDL2, so writing rest of data to " + BUFFER_DUMP
                        + bufferDump);
            } else {
                LOG.info(MODULE_ADDRESS + intToHex(moduleAddress).toUpperCase(Locale.ENGLISH)
                        + " " + moduleAcronym + DTC + rawValDtc + failureType + statusByte + ", PID "
                        + rawValDid + "  is having issues, either the did  " + rawValDid
                        + " is not present in MDL2 , not enabled for Self Test snapshot or the previousDid "
                        + previousDid + " size is incorrect ..So writing rest of data to " + BUFFER_DUMP
                        + bufferDump);
            }

        }
        
        /**
         * Also makes the module the current one in VirtualNetworkHelper before the DID is looked
         * up by the module's spec name.
         */
        private DataIdentifier getDataIdentifier(int moduleAddress, int didId) {
            BaseModule baseModule = VirtualNetwork.getInstance().getModule(moduleAddress);
            Module mod = new Module(baseModule.getAddress(), baseModule.getName());
            VirtualNetworkHelper.setModule(mod);
            return VirtualNetworkHelper.getDidProviderObject()
                    .getDidByAddress(didId, baseModule.getSpec()
                            .name(), moduleAddress);
        }

        private String processDid(byte[] arrayData, int pos) {
            byte[] codeBytesDid = Arrays.copyOfRange(arrayData, pos, pos + 2);
            return byteArrayToHexString(codeBytesDid);
        }

        /**
         * Returns "" when the module is unknown or the lookup throws.
         */
        private String getModuleAcronym(int moduleAddress) {
            String moduleAcronym = "";
            try {
                Module module = stHelper.getSelfTestImpl().getModuleBasedOnAddr(moduleAddress);
                if (module != null) {
                    moduleAcronym = module.getAcronym();
                }
            } catch (Exception e) {
                LOG.error("Error getting module acronym for address ", e);
            }
            return moduleAcronym;
        }

        private boolean isSnapShotEnabledValue(int moduleAddress, SignalId signalId) {
            // Same rule as the inline checks in the parsers: enabled unless the parameter's value
            // parses to false.
            boolean isSnapShotEnabledValue = true;
            if(signalId!=null) {
                Param isSnapShotEnabled = getSnapshotEnabledParam(moduleAddress, signalId);
                if (isSnapShotEnabled != null && isSnapShotEnabled.getValue() != null) {
                        isSnapShotEnabledValue = Boolean.parseBoolean(isSnapShotEnabled.getValue());
                }
            }
            return isSnapShotEnabledValue;
        }

    /**
     * The loop overwrites signalId, so the last subfield wins; null for an unknown DID or one
     * without subfields.
     */
    private SignalId getSignalId(int moduleAddress, int didId, DataIdentifier did) {
        List<Subfield> didSubfields;
        SignalId signalId = null;
        if (did != null) {
            didSubfields = did.getSubfields();
            for (Subfield sf : didSubfields) {
                signalId = new SignalId(moduleAddress, didId, sf.getShortName(), sf.getLsb(), sf.getMsb());
            }
        }
        return signalId;
    }
        

    /**
     * Unlike getSSandFFList, always registers under DSP_SNAPSHOT and always stores the buffer
     * dump, with bytes 6..9 as the DTC code.
     */
    private void getSnapshotList(int moduleAddress, List<DSPSnapShotData> snapshotDataList,
            byte[] arrayData, String bufferDump, byte[] rawData, DSPSnapShotData dspSnapData,
            NetworkType networkType) {
        if (dspSnapData != null) {
            ServiceProcessor retServ = stHelper.getSelfTestImpl().getRetrieveService();
            dspSnapData.setBufferDump(bufferDump);
            dspSnapData.setRawData(rawData);

            byte[] codeBytesDTC1 = Arrays.copyOfRange(arrayData, 6, 10);
            VehicleNetwork vehicleNetwork = DSPServiceUtils.getVehicleNetworkValue(
                    Common.getModuleNetworkType(moduleAddress, networkType));
            DiagnosticTroubleCode dtcObj = new DiagnosticTroubleCode(true, moduleAddress,
                    codeBytesDTC1, null, vehicleNetwork);
            dtcObj.addSnapShotData(dspSnapData);
            retServ.getDiagnosticTroubleCodes("DSP_SNAPSHOT").add(dtcObj);
            snapshotDataList.add(dspSnapData);

        }
    }

    /**
     * For example "F40D" with remaining bytes {0x01, 0x02} gives "F40D0102"; at the buffer end
     * only the DID id is kept.
     */
    private String createBufferDump(String rawValDid, byte[] arrayData, int pos, int arraySize) {
        String bufferDump;
        byte[] remainingBytes;
        if (pos != arraySize) {
            remainingBytes = Arrays.copyOfRange(arrayData, pos, arraySize);
            bufferDump = rawValDid + byteArrayToHexString(remainingBytes);
        } else {
            bufferDump = rawValDid;
        }
        return bufferDump;
    }
        

    private String parseDtc(byte[] arrayData, int pos) {
        byte[] codeBytesDTC = Arrays.copyOfRange(arrayData, pos, pos +2);
        return byteArrayToHexString(codeBytesDTC);

	}

	/**
	 * 
	 * @param number
	 * @return
	 */
	public String intToHex(int number) {
		// Lowercase hex padded to at least two digits with a trailing space, for example 16 gives
		// "10 " and 0x7E0 gives "7e0 "; callers upper-case it for logs.
		return String.format("%02x ", number);
	}

	/**
	 * Sets isTwoByteLength when the first byte's high nibble is non-zero, for example 0x12 sets it
	 * and 0x05 does not; this method never clears it.
	 */
	public void checkF41D(byte tempSnapData[]) {
        if (tempSnapData != null && tempSnapData.length > 0) {
             int value = tempSnapData[0] & 0xFF;
             if ((value & (0xF0)) != 0) {
                 isTwoByteLength = true;
             }
         }
    }
	
	public boolean isTwoByteLength() { 
		return isTwoByteLength; 
	}
}

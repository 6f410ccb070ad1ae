/*
 * Fetches DTC snapshots through the remote diagnostics service and attaches them to each module's
 * DTC lists. On a real connection the worker thread builds a first-event and a last-event 19 04
 * command for each current DTC, sends one batch per module, and polls every batch on its own
 * thread. It then parses the collected responses and sends and polls one 22DD00 read per parsed
 * module. processTSB merges the snapshots, the current DD00 value and a time-since-set row into
 * each ModuleDTCInfo. On a fake connection no 19 04 commands go out, and PCM, ABS and PSCM DTCs
 * get random snapshots instead. Poll threads share response, globalRealTime and
 * commandsRetryLimit.
 */
package com.melbevan.fdt.application.selftest.remote.diag;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.data.module.did.DidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.EnumeratedDidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.NumericDidParameter;
import com.melbevan.dsp.domain.vehicle.data.module.did.tool.Param;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotDIDInfo;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotData;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.module.did.DataIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.DidDataProvider;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.beans.CountryCode;
import com.melbevan.etis.beans.LanguageCode;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.vci.j2534.api.service.Channel;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.fdrs.masterlists.Signal;
import com.melbevan.fdt.application.core.Signal.VehicleDomainDataTypeConverter;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.selftest.translation.SelftestTranslationHelper;
import com.melbevan.fdt.application.selftest.utils.RDSelftestUtil;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.application.selftest.utils.dtc.DTCUtil;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.utils.DisplayClockTimeFormat;
import com.melbevan.fdt.hmi.host.remotediag.RemoteDiagUtils;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelfTestModType;
import com.melbevan.fdt.hmi.selftest.common.SelfTestType;
import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;
import com.melbevan.fdt.hmi.selftest.common.TestStatus;
import com.melbevan.otx.api.complextool.DiagCommand;
import com.melbevan.otx.api.complextool.DiagCommandStatus;
import com.melbevan.otx.api.complextool.exceptions.DiagCommandsException;
import com.melbevan.otx.services.masterlists.mdl.MdlHelper;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.masterlists.mdl.command.GetMdlHelper;
import com.melbevan.otx.services.mdx.command.GetMdxReference;
import com.melbevan.otx.services.user.command.GetRegionalSettings;
import com.melbevan.otx.services.user.config.RegionalSettings;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.command.GetDiagnosticDeliverableHelper;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.utils.DiagnosticDeliverableHelper;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class acts as a helper class for retrieving DTC snapshot.
 * This class implements the Runnable interface in order to create a new thread
 * for this process. APIs are provided by RemoteDiagnostic service to get
 * snapshot information for corresponding DTCs
 * 
 */
public class RDSnapshotHelper implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(RDSnapshotHelper.class);
    /**
     * Logger registered under Channel's class name, so the status lines written by printCommsLog
     * go to that log category rather than to this class's.
     */
    private static final Logger COMMS = LoggerFactory.getLogger(Channel.class);
    /** The rd st helper. */
    private RDSelftestHelper stRDHelper = null;
    /** The map snap shot required data. */
    private Map<Module, ModuleDTCInfo> mapSnapShotRequiredData = null;

    // Thread
    /** The thread. */
    private Thread thread = null;

    // Real Time
    /** The retry limit. */
    private final int retryLimit;
    
    /** The snapshot retry interval. */
    private final int snapshotRetryInterval;

    /** The snapshot retry duration. */
    private final int snapshotRetryDuration;
    
    /** The realtime retry duration. */
    private final int realtimeRetryDuration;
    
    /** The realtime retry interval. */
    private final int realtimeRetryInterval;
    
    /**
     * Number of DD00 status polls allowed per command, duration over interval: 30000 / 1000 = 30
     * with the defaults.
     */
    private final int realtimeRetryLimit;
    /**
     * Starting poll count for a command id not yet in commandsRetryLimit; it is only assigned
     * here, so counting starts from zero.
     */
    private int retry = 0;

    
    /** The selftest rd impl. */
    protected SelfTestRDImpl selfTestRDImpl = null;
    
    /** The received 19 04 responses, keyed by command id. */
    private  Map<String, RDSnapshotCommandResponse> response = new ConcurrentHashMap<>();

    /** The pending 19 04 responses, keyed by command id. */
    private HashMap<String,RDSnapshotCommandResponse> commandIdMap = new HashMap<>(); 
    /** The snapshot batch ids. */
    private HashMap<String,Integer> snapshotBatchIds = new HashMap<>();
    /**
     * Poll count per command id. It is shared by the 19 04 and DD00 poll threads, so it is only
     * touched inside blocks synchronized on the map itself. It is cleared after each round of
     * polling so the next round starts from zero.
     */
    private HashMap<String,Integer> commandsRetryLimit = new HashMap<>();
    /**
     * Batch id to module node address for the DD00 reads; its size sets the latch count in
     * processAllGlobalRealTimeValueAsynch.
     */
    private final HashMap<String,Integer> realtimeBatchId = new HashMap<>();
    /**
     * Module node address to the raw DD00 response text. Several poll threads put into it at once
     * and readGlobalRealTimeValue reads it later, hence the concurrent map.
     */
    private final ConcurrentHashMap<Integer, String> globalRealTime = new ConcurrentHashMap<>();
    
    /** The snapshot TotalData */
    private RDSnapshotDataParser snapshotDataParser = null;

    /** The realtime did list. */
    private Map<Integer, DID> mapRealtimeDID = new HashMap<>();
    
    /** The real time string. */
    private String realTimeString;
    /**
     * Static lock guarding cachedMdlSignals, shared by every instance of the class.
     */
    private static Object mdlLock = new Object();
    /**
     * Static lock held while a snapshot DID in min is formatted in minUnitString, shared by every
     * instance.
     */
    private static Object threadLock = new Object();
    /**
     * Cached deliverable helper, fetched lazily by getDiagDelHelper and also reassigned by
     * getDisplayParameterValueMDL2.
     */
    private DiagnosticDeliverableHelper diagHelper;
    /**
     * Module node address to MDX proc uid, filled on first use by getOverrideUid.
     */
    private HashMap<Integer,String> cachedMdxProcUidMap = new HashMap<>();
    /**
     * Last DATALOGGER_DISPLAY_PRECISION parameter read by getDisplayParameterValueMDL2; the value
     * is kept between calls.
     */
    private Param displayPrecision;
    private MdlHelper mdlHelper;
    /**
     * Static per-node-address cache of MDL signal lists, so every instance reuses signals that
     * were looked up once; written under mdlLock.
     */
    private static Map<Integer, List<Signal>> cachedMdlSignals = new HashMap<>();

    /** The snap shot did info. */
    private DSPSnapShotDIDInfo snapShotDIDInfo;
    
    /** The snap shot did map. */
    private Map<String, SnapShotDID> snapShotDIDMap;
    /**
     * Static lock around the fake realtime setup in createFakeSnapshot.
     */
    private static  Object lock = new Object();    
    private Random randomGen = new Random();
    /**
     * Upper and lower bounds for fake values: nextInt(779 - 150) + 150 gives a whole number from
     * 150 to 778.
     */
    private int maxRangeRTC = 779;
    private int minRangeRTC = 150;
    private HashMap<Integer, String> globalRealTimeBatchIds = new HashMap<>();
    
    /**
     * RD snapshot Helper Constructor.
     * 
     * @param rdSelftestHelper
     *                RD selftest helper
     */
    public RDSnapshotHelper(RDSelftestHelper rdSelftestHelper) {
        // This constructor leaves mapSnapShotRequiredData, snapshotDataParser and snapShotDIDMap
        // null. An instance built this way therefore sends no snapshot requests and skips
        // processTSB when run.
        this.stRDHelper = rdSelftestHelper;
        // The 19 04 poll limit is the timeout over the interval: 30000 / 500 = 60 polls with the
        // defaults. An interval property of zero would make this division throw.
        this.retryLimit = PropertyManager.getIntProperty("retry.timeout.1904",30000) / PropertyManager.getIntProperty("retry.timediff.1904",500);
        this.snapshotRetryInterval = PropertyManager.getIntProperty("retry.timediff.1904", 500);
        this.snapshotRetryDuration = PropertyManager.getIntProperty("retry.timeout.1904", 30000);
        this.realtimeRetryDuration = PropertyManager.getIntProperty("retry.timeout.DD00",30000);
        this.realtimeRetryInterval = PropertyManager.getIntProperty("retry.timeDiff.DD00",1000);
        this.realtimeRetryLimit = realtimeRetryDuration / realtimeRetryInterval;
        this.stRDHelper.getSelfTestRDImpl().getRDSelfTestUtil();
    }

    /**
     * RDSnapshotHelper constructor.
     * 
     * @param rdSelftestHelper
     *                RD selftest helper
     * @param mapSnapShotRequiredData
     *                DTC info of the modules that need snapshots
     */
    
    public RDSnapshotHelper(RDSelftestHelper rdSelftestHelper,
            Map<Module, ModuleDTCInfo> mapSnapShotRequiredData) {
        // Same retry settings as the other constructor. This one also creates the parser that
        // collects 19 04 responses and the per-mode map used while merging snapshots.
        this.stRDHelper = rdSelftestHelper;
        this.retryLimit = PropertyManager.getIntProperty("retry.timeout.1904",30000) / PropertyManager.getIntProperty("retry.timediff.1904",500);
        this.snapshotRetryInterval = PropertyManager.getIntProperty("retry.timediff.1904", 500);
        this.snapshotRetryDuration = PropertyManager.getIntProperty("retry.timeout.1904", 30000);
        this.realtimeRetryDuration = PropertyManager.getIntProperty("retry.timeout.DD00",30000);
        this.realtimeRetryInterval = PropertyManager.getIntProperty("retry.timeDiff.DD00",1000);
        this.realtimeRetryLimit = realtimeRetryDuration / realtimeRetryInterval;
        rdSelftestHelper.getSelfTestRDImpl().getRDSelfTestUtil();
        this.mapSnapShotRequiredData = mapSnapShotRequiredData;
        this.snapshotDataParser =  new RDSnapshotDataParser();
        this.snapShotDIDMap = new HashMap<String, SnapShotDID>();
    }

    public void start() {
        // A worker is started only when none is running. A finished thread is dropped and
        // replaced, while a call made during a live run does nothing.
        if ((this.thread != null) && !this.thread.isAlive()) {
            this.thread = null;
        }
        
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    @Override
    public void run() {
        // The fake path sends no 19 04 requests and only builds simulated snapshots inside
        // processTSB.
        if (!SelftestUtil.isFakeConnection()) {
            this.startSNAPSHOTTestfromService(false);
        } else {
            this.startFakeSNAPSHOTTest(false);
        }
    }
    
    public Thread getThread() {
        return this.thread;
    }

    private void processTSB(final boolean bIsHistorical) {
                Module module;
                ModuleDTCInfo moduleDTCInfo;
                int moduleNodeAddress;
                /** The ddc list. */
                List<DtcList> dtcList;
                // DD00 reads go out first for every module in the parsed results, so
                // globalRealTime is filled before checkForSnapshot reaches
                // readGlobalRealTimeValue. This call sits outside the try, so a send failure
                // propagates out of processTSB.
                getAllGlobalRealTimeValueResponse();
                // Both lists grow across modules and are handed whole to getTSBDid on each pass.
                List<DTC> dTCListTSB = new ArrayList<DTC>();
                List<ModuleDTCInfo> moduleDTCInfoTSB = new ArrayList<ModuleDTCInfo>();
                try {
                    for (Map.Entry<Module, ModuleDTCInfo> entry : this.mapSnapShotRequiredData
                            .entrySet()) {
                        module = entry.getKey();
                        moduleDTCInfo = entry.getValue();
                        moduleDTCInfoTSB.add(moduleDTCInfo);
                        moduleNodeAddress = module.getNodeAddress();
                        dtcList = moduleDTCInfo.getModuleDtcList();
                        // Rebuilds DTCInfos from the parsed 19 04 data for this module; the list
                        // is empty on a fake connection.
                        List<DTCInfo> dtcInfoUpdated = checkForSnapshot(isGGDSModule(module),
								moduleNodeAddress,module, bIsHistorical);

						// Copies the snapshots onto the module's own DTC entries and sets the
						// current DD00 value and the time since set.
						updateDTCAndFakeSnapshot(dtcInfoUpdated, module, bIsHistorical, dtcList, moduleDTCInfo);

                        this.stRDHelper.getTSBDid(moduleDTCInfoTSB,dTCListTSB);
                        if (bIsHistorical){
                            return;
                        }
                        // Converts this module's DTCs into DTC beans for the service bulletin
                        // lookup.
                        dtcListForServiceBulletin(dTCListTSB, moduleDTCInfo, dtcList);
						// A SNAPSHOT result with INFO_ONLY status goes to the HMI only when the
						// implementation reports getIsAllCMDTCs.
						if(this.stRDHelper.getSelfTestRDImpl().getIsAllCMDTCs()) {
                        this.stRDHelper.passRDResultsToHmi(module,
                                "SNAPSHOT",
                                TestStatus.INFO_ONLY);
						}
                        this.stRDHelper.getSelfTestRDImpl().addModuleDTCInfo(moduleDTCInfo);
                        // Per-mode merge state belongs to one module's DTCs, so it is emptied
                        // before the next module.
                        snapShotDIDMap.clear();
                    }
                } catch (RuntimeException exception) {
                    LOG.error("Exception :{}", exception);
                } catch (Exception ex) {
					LOG.error("Exception in processing realtime:{}", ex);
				}
    }

	private void updateSnapshotInfo(final Module module,final ModuleDTCInfo moduleDTCInfo,
			final int moduleNodeAddress, final List<DtcList> dtcList,
			final List<DTCInfo> dtcInfoUpdated, final boolean bIsHistorical) {
		if(RDSelftestUtil.isFakeConnection() && !dtcList.isEmpty() && checkModule(module) && !bIsHistorical  ){
			createFakeSnapshot(moduleNodeAddress,module,dtcList,dtcInfoUpdated);
		}
		if (!dtcInfoUpdated.isEmpty()) {
		    updateDTCswithSnapshots(module.getSpec(), dtcInfoUpdated, dtcList);
		}
		DID realtimeDID = this.mapRealtimeDID.get(moduleNodeAddress);
		if (realtimeDID != null) {
		    moduleDTCInfo.setCurrentDD00Unit(realtimeDID.getUnit());
		    
		    moduleDTCInfo.setCurrentDD00Value(realtimeDID.getValue());
		    addTimeSinceSet(moduleDTCInfo,dtcInfoUpdated);
		}
	}

	private void dtcListForServiceBulletin(List<DTC> dTCListTSB, ModuleDTCInfo moduleDTCInfo,
			List<DtcList> dtcList) {
		for (DtcList d : dtcList) {
		    List<DTCInfo> dInfo = d.getDtcInfoList();
		    if(dInfo!=null){
		    // Nothing is added in offline mode or for DtcLists without DTC infos, and only entries
		    // with an SAE code become beans.
		    if(!Common.checkOfflineMode()){
		    for (DTCInfo dTCInfo : dInfo) {
			DTC dtcEvisObj = new DTC();
			if ((null != dTCInfo) && dTCInfo.getSaeCode() != null) {
			    dtcEvisObj.setNodeAddress(moduleDTCInfo.getModuleNodeAddress());
			    dtcEvisObj.setDTCTransform(dTCInfo.getSaeCode());
			    if (dTCInfo.getFailureType() != null) {
					// The failure type is written as two uppercase hex digits, e.g. 5 becomes "05"
					// and 0x4B becomes "4B".
					dtcEvisObj.setDTCFailureType(String.format("%02X", dTCInfo.getFailureType().getNumber()));
			    }
			    dtcEvisObj.setDTCId(dTCInfo.getDtc().getId());

			    dTCListTSB.add(dtcEvisObj);
			}
		    }
		}
	    }
	    }
	}

	private void getAllGlobalRealTimeValueResponse() {
		// Old realtime responses are dropped, so a module without a fresh FINISHED status ends up
		// with no entry.
		globalRealTime.clear();
		List<DiagCommand> diagCommands = new ArrayList<>();
		// One DD00 read goes out per module present in the parsed 19 04 results; modules without
		// parsed snapshots get none.
		for(Map.Entry<Integer, HashSet<DiagnosticTroubleCode>> snapshotEntry : snapshotDataParser.getmTestResult().entrySet()){
			int moduleNodeAddress = snapshotEntry.getKey();
		    String commandId = UUID.randomUUID().toString();
		    // The address is sent as lowercase hex without a prefix, e.g. 2016 becomes "7e0".
		    String moduleAddress = Integer.toHexString(moduleNodeAddress);
			diagCommands.add(new DiagCommand(moduleAddress, "22DD00", commandId));
			try {
				if(!stRDHelper.getSelfTestRDImpl().isAppStopping()) {
				LOG.info("GlobalRealTimeValue for dd00Command Request");     
				// Each batch holds a single command; the returned batch id is the key that is
				// polled later.
				String batchId = RemoteDiagUtils.sendDiagCommandStatus(diagCommands, null);
				realtimeBatchId.put(batchId, moduleNodeAddress);   
				}
			} catch (DiagCommandsException e) {
				// A send failure is rethrown unchecked and aborts the remaining modules.
				throw new RuntimeException(e);
			} finally {
				// The list is reused for each module, so it is emptied even when sending fails or
				// is skipped.
				diagCommands.clear();
			}
		}
		processAllGlobalRealTimeValueAsynch();
	}

	private void processAllGlobalRealTimeValueAsynch() {
		// await returns only after every counted poll thread has called countDown. The count is
		// the number of DD00 batches sent, which is one batch per module.
		CountDownLatch latch = new CountDownLatch(realtimeBatchId.size());
		for(Map.Entry<String, Integer>  request : realtimeBatchId.entrySet()) {
			// During app stop the slot is counted down without starting a thread, so await still
			// returns.
			if(stRDHelper.getSelfTestRDImpl().isAppStopping()) { latch.countDown(); continue; }
			new HmiThread(new Runnable() {
				@Override public void run() {
					try {
						int moduleNodeAddress = request.getValue();
						getGlobalRealtimeResponse(request.getKey(), moduleNodeAddress);
					} finally {
						// The countdown sits in finally so that a failing poll cannot leave await
						// waiting.
						latch.countDown();
					}
				}
		    }).start();						
		}
		try {
			latch.await();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} finally {
			// Retry counters are keyed by command id; clearing them here lets the next round start
			// from zero.
			this.commandsRetryLimit.clear();
		}								
	}
    
    public void clearRequestDataOnAppStop() {
		// Clears the batch maps so that a later round's latch counts and poll loops do not include
		// batches from an interrupted run.
		snapshotBatchIds.clear();
		realtimeBatchId.clear();
	}

	private void updateDTCAndFakeSnapshot(List<DTCInfo> dtcInfoUpdated, Module module, boolean bIsHistorical,
			List<DtcList> dtcList, ModuleDTCInfo moduleDTCInfo) {
		int moduleNodeAddress = module.getNodeAddress();
		// Simulated snapshots are added only on a fake connection, for non-historical runs of PCM,
		// ABS or PSCM modules that have DTCs.
		if(SelftestUtil.isFakeConnection() && !dtcList.isEmpty() && checkModule(module) && !bIsHistorical  ){
			createFakeSnapshot(moduleNodeAddress,module,dtcList,dtcInfoUpdated);
		}
		if (!dtcInfoUpdated.isEmpty()) {
		    updateDTCswithSnapshots(module.getSpec(), dtcInfoUpdated, dtcList);
		}
		DID realtimeDID = this.mapRealtimeDID.get(moduleNodeAddress);
		// Without a DD00 value for this module, the module gets no current value and no
		// time-since-set row.
		if (realtimeDID != null) {
		    moduleDTCInfo.setCurrentDD00Unit(realtimeDID.getUnit());
		    
		    moduleDTCInfo.setCurrentDD00Value(realtimeDID.getValue());
		    addTimeSinceSet(moduleDTCInfo,dtcInfoUpdated);
		}
	}
    

    /**
     * Passes the results to Hmi.
     * 
     * @param module
     *            current module data
     * @param testID
     *            testId
     * @param dtcStatus
     *            dtcStatus
     */
    @SuppressFBWarnings("NP_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD")
    public void passRDResultsToHmi(final Module module, final String testID,
            final TestStatus dtcStatus) {
        // Builds a single-test result for the module, with testID used as both id and description,
        // and forwards it together with the skip-future-tests flag.
        SelfTestType testType = new SelfTestType();
        SelfTestModType modType = new SelfTestModType();
        testType.setTestStatus(dtcStatus);
        testType.setTestId(testID);
        testType.setTestDesc(testID);
        List<SelfTestType> testTypeList = new ArrayList<SelfTestType>();
        testTypeList.add(testType);
        modType.setModuleName(module.getAcronym());
        modType.setPhysicalNetworkName(module.getNetworkType().toString());
        modType.setTestTypeList(testTypeList);
        modType.setSkipUpcomingTests(this.selfTestRDImpl.isSkipFutureTests());
        this.selfTestRDImpl.passResultstoHMI(modType);
    }

    /**
     * This method will start Snapshot test when using REST or real vehicle to
     * get DSP data
     * @param bIsHistorical 
     */
    public void startSNAPSHOTTestfromService(boolean bIsHistorical) {
    		// All batches are sent first, then the call blocks until every batch has been polled,
    		// so response is complete before parsing starts.
    		sendAllSnapshotCommandSync(bIsHistorical);
    		getAllSnapshotsAsync();
            // Each stored response is parsed into the parser's per-module DTC set, which
            // checkForSnapshot and getAllGlobalRealTimeValueResponse read later.
            for(Map.Entry<String, RDSnapshotCommandResponse> responseEntry: response.entrySet()){
            	if (responseEntry.getValue() != null) {
                    snapshotDataParser.parseSnapShotMessageReceived(responseEntry.getValue());
                }
            }
            // Cleared after parsing so that a later run does not parse these responses again.
            response.clear();
            commandsRetryLimit.clear();
            if(!stRDHelper.getSelfTestRDImpl().isAppStopping() && mapSnapShotRequiredData!=null){
				processTSB(bIsHistorical);
			}
    }
    
    private void sendAllSnapshotCommandSync(boolean bIsHistorical) {
    	// requests are grouped by module address so that each module gets one batch
    	HashMap<Integer,List<RDDTCSnapShotInput>> snapShotGrouping = new HashMap<Integer,List<RDDTCSnapShotInput>>();
    	if (mapSnapShotRequiredData!=null) {
    		// 1. build the snapshot inputs
    		List<RDDTCSnapShotInput> dTCSnapShotInputList = getSnapShotServiceInput(bIsHistorical);
    		// 2. group-dtc snapshot request with same module address into one key value  
    		for (RDDTCSnapShotInput dtcSnapShotInput : dTCSnapShotInputList) {
                int moduleAddress = dtcSnapShotInput.getModuleAddr();
                // E.g. three DTCs on one module and one DTC on another give two batches, of six
                // commands and two commands.
                if (!snapShotGrouping.containsKey(moduleAddress)) {
                	List<RDDTCSnapShotInput> snapShotInputs = new ArrayList<RDDTCSnapShotInput>();
                	snapShotInputs.add(dtcSnapShotInput);
                	snapShotGrouping.put(moduleAddress, snapShotInputs);
                } else {
                	snapShotGrouping.get(moduleAddress).add(dtcSnapShotInput);
                }
    		}
    		// 3. send diagnostics command based on grouped request  
			for (Map.Entry<Integer, List<RDDTCSnapShotInput>> entry : snapShotGrouping.entrySet()) {
				List<DiagCommand> diagCommands = new ArrayList<DiagCommand>();
				for (RDDTCSnapShotInput dtcSnapShotInput : entry.getValue()) {
					// Adds two commands per DTC, one for the first event and one for the last.
					diagCommands = get1904DiagCommandList(dtcSnapShotInput, diagCommands);
				}
				try {
					send1904DiagCommandStatus(diagCommands, entry.getKey());
				} catch (DiagCommandsException e) {
					throw new RuntimeException(e);
				} finally {
					// response is also cleared here, so polling starts from an empty map.
					diagCommands.clear();
					response.clear();
				}
			}
    	}
	}
    
	private void send1904DiagCommandStatus(List<DiagCommand> diagCommands, Integer key) throws DiagCommandsException {
		// While the app stops, nothing is sent and no batch id is recorded, so
		// getAllSnapshotsAsync has nothing to wait for.
		if(!stRDHelper.getSelfTestRDImpl().isAppStopping()) {
			String batchId = RemoteDiagUtils.sendDiagCommandStatus(diagCommands, null);
			snapshotBatchIds.put(batchId, key);
		}	
	}

	private List<DiagCommand> get1904DiagCommandList(RDDTCSnapShotInput dtcSnapShotInput, List<DiagCommand> diagCommands) {
		if(!stRDHelper.getSelfTestRDImpl().isAppStopping()) {
			// Both requests are registered in commandIdMap before the batch is sent, so the poll
			// thread can match each status to its holder by command id.
			String dtcSnapShotInputStr = getDtcSnapShotInput(dtcSnapShotInput);
			diagCommands.add(get1904Command(dtcSnapShotInput.getModuleAddr(), dtcSnapShotInputStr, false, commandIdMap,
					dtcSnapShotInput));
			diagCommands.add(get1904Command(dtcSnapShotInput.getModuleAddr(), dtcSnapShotInputStr, true, commandIdMap,
					dtcSnapShotInput));
		}
		return diagCommands;
	}
    
    private void getAllSnapshotsAsync() {
		// One latch slot per batch. A slot is freed when its poll returns or, during app stop,
		// right away.
		CountDownLatch latch = new CountDownLatch(snapshotBatchIds.size());
		for(Map.Entry<String, Integer>  request : snapshotBatchIds.entrySet()) {
			if(stRDHelper.getSelfTestRDImpl().isAppStopping()) { latch.countDown(); continue; }
			new HmiThread(new Runnable() {
		        @Override public void run() { 
		        		try {
		        			get1904CommandsStatus(request.getKey(), request.getValue());
		        			// Counted down only after the whole poll, including its nested
		        			// retries, has returned.
		        			latch.countDown();		        			
		        		} catch (DiagCommandsException e) {
		        			throw new RuntimeException(e);
		        		} catch (InterruptedException e) {
		        			throw new RuntimeException(e);
		        		}
		        }
		    }, "RD_RETRIEVE_SNAPSHOTS").start();						
		}
		try {
			latch.await();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} finally {
			this.commandsRetryLimit.clear();
		}								
	}
    
	private String getDtcSnapShotInput(RDDTCSnapShotInput dtcSnapShotInput) {
		// E.g. DTC bytes 0x12 and 0x34 with failure type 0x56 give "123456"; each part is two
		// uppercase hex digits.
		return String.format("%02X", dtcSnapShotInput.getDTCNum1()) + String.format("%02X", dtcSnapShotInput.getDTCNum2()) + String.format("%02X", dtcSnapShotInput.getFailureType());
	}
	
    private DiagCommand get1904Command(int moduleAddr, String dtcSnapShotInputStr, boolean bLastSnapShot,
			HashMap<String, RDSnapshotCommandResponse> commandIdMap, RDDTCSnapShotInput dtcSnapShotInput) {

		// The holder records the DTC string and the event kind now; the poll thread later adds the
		// response text and the module address.
		RDSnapshotCommandResponse rdSnapshotCommandResponse = new RDSnapshotCommandResponse();
		String moduleNodeAddress = Integer.toHexString(moduleAddr);
		String commandId = UUID.randomUUID().toString();
		rdSnapshotCommandResponse.setDtcSnapShotInputStr(dtcSnapShotInputStr);
		rdSnapshotCommandResponse.setFirstEvent(!bLastSnapShot);

		String dtcValue = String.format("%02X", dtcSnapShotInput.getDTCNum1())
				+ String.format("%02X", dtcSnapShotInput.getDTCNum2());
		// The P-code is computed only for the log line below.
		String decimalDtcValue = DTCUtil.convertToPcode(Integer.parseInt(dtcValue, 16));

		String failureType = String.format("%02X", dtcSnapShotInput.getFailureType());
		String moduleName = this.stRDHelper.getSelfTestRDImpl().getRDSelfTestUtil().getModuleAcronym(moduleAddr);

		LOG.info("\nSending 19 04 Request For Module : {} -> Module Address : {} -> Command-ID: {}"
				+ " -> Dtc : {} -> Failure Type : {} -> First Event : {}\n", moduleName, moduleNodeAddress, commandId, decimalDtcValue,
				failureType, bLastSnapShot);
		commandIdMap.put(commandId, rdSnapshotCommandResponse);
		// The request text is 1904, then the DTC string, then 0B for the last-event request or 0A
		// for the first-event one, e.g. "19041234560A".
		return new DiagCommand(moduleNodeAddress,
				"1904" + dtcSnapShotInputStr + ((bLastSnapShot) ? "0B" : "0A")
				, commandId);
	}
	
	
	private List<RDDTCSnapShotInput> getSnapShotServiceInput(boolean bIsHistorical) {
		List<RDDTCSnapShotInput> dTCSnapShotInputList = new ArrayList<>();
        for (Map.Entry<Module, ModuleDTCInfo> entry : this.mapSnapShotRequiredData
                .entrySet()) {
            Module module = entry.getKey();
            ModuleDTCInfo moduleDTCInfo = entry.getValue();
            List<DtcList> dtcList = moduleDTCInfo.getModuleDtcList();
	    	int moduleNodeAddress = module.getNodeAddress();

            for (DtcList dtcListItem : dtcList) {
                // Current runs take only DtcLists with test id CONT; historical runs take every
                // list that has a test id.
                if (dtcListItem.getDtcInfoList() != null
                        && (dtcListItem.getTestId() != null &&
                        (bIsHistorical || "CONT".equals(dtcListItem.getTestId())))) {

                    for (DTCInfo dtcInfo : dtcListItem.getDtcInfoList()) {
                        // DTCs without a Dtc or a failure type are left out, so no request is
                        // built for them.
                        if ((dtcInfo.getDtc() == null)
                                || (dtcInfo.getFailureType() == null)) {
                            continue;
                        }

                        DTCUtil.convertToPcode(dtcInfo.getDtcNum());
                        int dtcNumber1 = 0;
                        int dtcNumber2 = 0;
                        int failureType = 0;
                        {
							// The DTC number is written as four hex digits and split into two
							// bytes: 0x0123 gives "0123", then 0x01 = 1 and 0x23 = 35.
							String saeCode = String.format(Locale.US,"%04X", dtcInfo.getDtcNum());
                        	
                        	dtcNumber1 = Integer.decode("0X" + saeCode.substring(0, 2));
                        	dtcNumber2 = Integer.decode("0X" + saeCode.substring(2, 4));

                            failureType = ((dtcInfo.getFailureType()) !=null)?dtcInfo.getFailureType().getNumber() :0;
                        }

                        // The GGDS flag is set only for the exact spec GGDS, not for the other
                        // variants matched by isGGDSModule.
                        RDDTCSnapShotInput dTCSnapShotInput = new RDDTCSnapShotInput(moduleNodeAddress, 
                        		stRDHelper.getRdStUtil().getVehicleNetworkValue(moduleDTCInfo.getNetworkType()), "GGDS".equals(module.getSpec()),
                                        dtcNumber1, dtcNumber2, failureType, dtcInfo.getStatusByteDesc());

                        dTCSnapShotInputList.add(dTCSnapShotInput);
                        
                    }
                }
            }
        }
        
        return dTCSnapShotInputList;
	}
    
    /**
     * Gets the 19 04 commands status.
     * 
     * @param batchID
     *            the batch id
	 * @param nodeAddress 
     * @throws DiagCommandsException
     *             the diag commands exception
     * @throws InterruptedException
     */
    public void get1904CommandsStatus(final String batchID, int nodeAddress) throws DiagCommandsException, InterruptedException {
		LOG.info("Get1904CommandsStatus for Snapshots\n");
		int currentRetryVal = 0;
		try {
			if(!stRDHelper.getSelfTestRDImpl().isAppStopping()) {
			
			// Every poll reads the whole batch, so finished commands show up again; the
			// response.containsKey check keeps only the first stored result.
			List<DiagCommandStatus> getStatus = RemoteDiagUtils.getDiagCommandStatus(batchID);
			
			
			for (DiagCommandStatus status : getStatus) {

				printCommsLog(status);
				// Counts are kept per command id, so each command in a batch runs its own retry
				// budget.
				synchronized (commandsRetryLimit) { currentRetryVal = commandsRetryLimit.getOrDefault(status.getCommandId(), retry); }

				switch (status.getStatus()) {
				case FINISHED:
					// Setting the count to the limit stops further polls for this command if a
					// later read reports it as pending.
					synchronized (commandsRetryLimit) { commandsRetryLimit.put(status.getCommandId(), retryLimit); }
					
					if (!response.containsKey(status.getCommandId())) {
						if (status.getResponse() != null) {
							RDSnapshotCommandResponse rdSnapshotCommandResponse = commandIdMap
									.get(status.getCommandId());
							// get1904Command filled commandIdMap before the batch was sent, so
							// this lookup finds the holder for the command id.
							rdSnapshotCommandResponse.setResponse(status.getResponse());
							rdSnapshotCommandResponse.setModuleAddress(nodeAddress);
							response.put(status.getCommandId(), rdSnapshotCommandResponse);
							Thread.sleep(500);
							LOG.debug("Response put in!!:" + response + "First Event " + rdSnapshotCommandResponse.isFirstEvent());
							String moduleName = this.stRDHelper.getSelfTestRDImpl().getRDSelfTestUtil()
									.getModuleAcronym(nodeAddress);
							LOG.info("\nResponse Received For Module : {} -> Command-ID: {} -> Batch-ID: {} ->\nResponse Value : {}\n", moduleName,
									status.getCommandId(), batchID, status.getResponse());
						}
					}
			
					break;
				// Errored commands store nothing, so the parser never sees them.
				case ERROR:
					break;
				default:
					LOG.info("Status for 1904:  {}", status.getStatus());
					// Each pending status waits one interval and then repolls the whole batch by
					// recursion. With the defaults a command can be polled about 60 times, 500 ms
					// apart, which is roughly the 30 s timeout.
					if (currentRetryVal < retryLimit) {
						synchronized (commandsRetryLimit) { commandsRetryLimit.put(status.getCommandId(), currentRetryVal + 1); }
						Thread.sleep(snapshotRetryInterval);
						get1904CommandsStatus(batchID, nodeAddress);
					}
					break;
				}
			}
		   }
		} catch (DiagCommandsException | InterruptedException e) {
			LOG.error("Unable to Send or Get Remote Diag Commands Status",e);
			LOG.error("Failed to get Diag Command: {}", e.getMessage());
			LOG.info("Retry Get Diag Command");
		}
	}

	private static void printCommsLog(DiagCommandStatus status) {
		// A null response is printed as empty brackets.
		String diagCommandResponse = "";
		if (status.getResponse() != null) {
			diagCommandResponse = status.getResponse();
		}
		COMMS.debug("* Remote Diagnostics " + RemoteDiagUtils.getCommsMsg(status.getCommandId()) + " Status -> " + status.getStatus() + "["
				+ diagCommandResponse + "] *");
	}

    /**
     * Check for snapshot.
     * 
     * @param bGGDS
     *            the b ggds
     * @param moduleNodeAddress
     *            moduleNodeAddress
     * @param module
     * @param bHistorical
     * @return the DTC infos carrying the received snapshots
     */
	private List<DTCInfo> checkForSnapshot(final boolean bGGDS, final int moduleNodeAddress, Module module, boolean bHistorical) {

		HashSet<DiagnosticTroubleCode> lstDSPDTC;

		String strStatusByte;
		int statusByteValue;
		String strSAECode;
		int number;

		DTCInfo dtcInfo;

		short failureTypeNum = 0;

		DtcFailureType failureType;
		Dtc dTC;
		List<DTCInfo> dtcInfoLst = new ArrayList<DTCInfo>();

		// Entries come only from a real connection with parsed results; otherwise the empty list
		// is returned and only fake snapshots are added later.
		if (!SelftestUtil.isFakeConnection() && this.snapshotDataParser != null
				&& !this.snapshotDataParser.getmTestResult().isEmpty()) {
			lstDSPDTC = this.snapshotDataParser.getmTestResult().get(moduleNodeAddress);
			
			if (lstDSPDTC != null) {

				// loop through all DTC, get snapshot
				for (DiagnosticTroubleCode dspDTC : lstDSPDTC) {

					dTC = ProxyMdxObject.createProxy(Dtc.class);

					// The DTC number is the first four hex digits of the code with spaces removed,
					// e.g. "12 34 56" gives "1234" = 4660.
					number = Integer
							.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 4), 16);
					List<DSPSnapShotData> dSPSnapShotDataList = dspDTC.getSnapShotList();
					statusByteValue = 0;
					if (dspDTC.getStatusCode() != null) {
						strStatusByte = "0X" + dspDTC.getStatusCode().trim();
						statusByteValue = getStatusByteValue(strStatusByte, bGGDS, bHistorical);
					}

					failureType = ProxyMdxObject
							.createProxy(DtcFailureType.class);
					failureType.setDescription("");
					failureTypeNum = 0;
					// Without a failure type the number stays 0 and the proxy gets no number set.
					if (dspDTC.getFailureType() != null) {
						String strFailType = "0X" + dspDTC.getFailureType().trim();
						failureTypeNum = Short.decode(strFailType);
						failureType.setNumber(failureTypeNum);
					}
					
					strSAECode = getSnapshotSAECode(module, dspDTC);
					// Records for the same DTC, status and failure type share one DTCInfo, so
					// first-event and last-event snapshots end up on the same entry.
					dtcInfo = getDTCInfoFromExistingList(bGGDS, dtcInfoLst, number, statusByteValue, failureTypeNum,
							strSAECode);
					if (dtcInfo == null) {

						dtcInfo = new DTCInfo();
						dTC.setId(dspDTC.getDtcId());
						dTC.setNumber(number);
						dtcInfo.setDtc(dTC);
						dtcInfo.setDtcNum(number);

						dtcInfo.setStatusByteDesc(statusByteValue);

						dtcInfo.setFailureType(failureType);
						dtcInfo.setSaeCode(strSAECode);

						dtcInfoLst.add(dtcInfo);
					}
					
					// Seeds snapShotDIDMap with this DTCInfo's existing snapshots, so
					// addSnapshotDIDIntodtcInfo can merge them by mode.
					clearSnapShotMap(dtcInfo);
					getDtcSnapShotFromDSPSnapShotData(moduleNodeAddress, dtcInfo, dSPSnapShotDataList, failureType, module);
					
				}
			}

		}

		return dtcInfoLst;
	}

	private void clearSnapShotMap(DTCInfo dtcInfo) {
		this.snapShotDIDMap.clear();
		List<SnapShotDID> currentDtcDidList = dtcInfo.getDtcSnapshot();
		if (currentDtcDidList != null) {
			Iterator<SnapShotDID> iterator = currentDtcDidList.iterator();
			while (iterator.hasNext()) {
				SnapShotDID shotDID = iterator.next();
				this.snapShotDIDMap.put(shotDID.getSnapshotMode(), shotDID);
			}
		} 
		
	}

	public int getStatusByteValue(String strStatusByte, boolean bGGDS, boolean bHistorical) {
		// Example: "0X3F" for a current GGDS DTC gives 0x3F & 0xEF = 0x2F, while historical DTCs
		// and other modules keep 0x3F.
		int statusByteValue = Integer.decode(strStatusByte);
		
		// GGDS current DTCs: clear bit 4 of the status byte
		if (bGGDS && !bHistorical) {
			statusByteValue = statusByteValue & 0xEF;
		}
		
		return statusByteValue;
	}

	public String getSnapshotSAECode(Module module, DiagnosticTroubleCode dspDTC) {
		String strSAECode = "";
		// VW_GGDS codes are reparsed as one hex number and printed in lowercase with at least
		// three digits, e.g. "01 23" gives 0x123 and then "123". Other specs use the formatted
		// code in uppercase.
		if ("VW_GGDS".equals(module.getSpec())) {
			int num = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", ""), 16);
			strSAECode = String.format("%03x", num);
		} else {
			strSAECode = dspDTC.getFormattedCode().toUpperCase(Locale.US);
		}
		
		return strSAECode;
	}
	
	
	private DTCInfo getDTCInfoFromExistingList(final boolean bGGDS, List<DTCInfo> dtcInfoLst, int number,
			int statusByteValue, int failureTypeNum, String strSAECode) {
		DTCInfo dTCInfoTmp;
		DTCInfo dtcInfo = null;
		// A linear scan returns the first entry whose number, status byte, SAE code (ignoring
		// case) and failure type number all match, or null when none does.
		for (int j = 0; j < dtcInfoLst.size(); j++) {
			dTCInfoTmp = dtcInfoLst.get(j);
			if (dTCInfoTmp.getDtcNum() == number && 
					dTCInfoTmp.getStatusByteDesc() == statusByteValue && 
					dTCInfoTmp.getSaeCode().compareToIgnoreCase(strSAECode) == 0
					&& dTCInfoTmp.getFailureType() != null
					&& (dTCInfoTmp.getFailureType().getNumber()) == failureTypeNum) {
				dtcInfo = dTCInfoTmp;
				break;
			}
		}
		return dtcInfo;
	}


    /**
     * Checks if is GG ds module.
     * 
     * @param module
     *            the module
     * @return true, if is GG ds module
     */
    private boolean isGGDSModule(final Module module) {
        // Four spec names count as GGDS here; the result drives the status-byte masking in
        // checkForSnapshot.
        if ("GGDS".equals(module.getSpec())
                || "JMC_GGDS".equals(module.getSpec())
                || "JMC_GGDS_2".equals(module.getSpec())
				|| "VW_GGDS".equals(module.getSpec())) {
            return true;
        }
        return false;
    }
    
    /**
     * Update DT cswith snapshots.
     * 
     * @param moduleSpec
     *            the module spec
     * @param dtcInfoListUpdated
     *            the dtc info lst updated
     * @param dtcInfoList
     *            the dtc info list
     */
    private void updateDTCswithSnapshots(final String moduleSpec,
            final List<DTCInfo> dtcInfoListUpdated, final List<DtcList> dtcInfoList) {
        DTCInfo dTCInfoOld;
        List<DTCInfo> lstDTClist;
        Iterator<DTCInfo> iterator;
        
        boolean bGGDS = moduleSpec.equals("GGDS");
        
        for (DtcList dtcInfos : dtcInfoList) {
            if (dtcInfos.getDtcInfoList() != null
                    && dtcInfos.getTestId() != null) {
                lstDTClist = dtcInfos.getDtcInfoList();
                iterator = lstDTClist.iterator();
                while (iterator.hasNext()) {
                    dTCInfoOld = iterator.next();
                    // Every DTC in a list that has a test id is stamped with the module spec,
                    // whether or not a snapshot matches it.
                    dTCInfoOld.setSpecificationCategory(moduleSpec);
                    isSnapshotUpdated(bGGDS, dtcInfoListUpdated, dTCInfoOld);
                }
            }
        }
    }
    
	private void isSnapshotUpdated(final boolean bGGDS, final List<DTCInfo> dtcInfoLstUpdated, DTCInfo dTCInfoOld) {
		for (DTCInfo dTCInfoNew : dtcInfoLstUpdated) {
			// A match needs the exact SAE code, the DTC number, the failure type number and the
			// status byte. Each match replaces the old snapshot list, so a later match in the list
			// overwrites an earlier one.
			if ((dTCInfoNew.getSaeCode().equals(dTCInfoOld.getSaeCode())) && 
					(dTCInfoNew.getDtcNum() == dTCInfoOld.getDtcNum()) &&
		    		(null != dTCInfoNew.getFailureType()) && 
					(null != dTCInfoOld.getFailureType()) &&
					(dTCInfoNew.getFailureType().getNumber() == dTCInfoOld.getFailureType().getNumber()) &&
					(dTCInfoNew.getStatusByteDesc() == dTCInfoOld.getStatusByteDesc())) {
				dTCInfoOld.setDtcSnapshot(dTCInfoNew.getDtcSnapshot());
			}
		}
	}
    


	private void getDtcSnapShotFromDSPSnapShotData(int moduleNodeAddress, DTCInfo dtcInfo,
			List<DSPSnapShotData> dSPSnapShotDataList, DtcFailureType failureType, Module module) {
		
		for (DSPSnapShotData dspSnapShotData : dSPSnapShotDataList) {

			// Null records and records with no DIDs are skipped.
			if (dspSnapShotData != null && !dspSnapShotData.getSnapShotDIDList().isEmpty()) {

				List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo = dspSnapShotData.getSnapShotDIDList();
				List<DID> dtcSnapshotDids = new ArrayList<DID>();
				SnapShotDID snapshotDID = new SnapShotDID();

				// Added sorting snapshot DIDs 
				snapshotDID.sortingSnapshotDids(dspSnapShotDIDInfo);
							
		        // The DD00 value is read once per module, on the first snapshot record that has
		        // DIDs.
		        if (!this.mapRealtimeDID.containsKey(moduleNodeAddress)){
		            readGlobalRealTimeValue(moduleNodeAddress,module);
		        }
		        createDIDFromSnapshotDIDInfo(module, dspSnapShotDIDInfo, dtcSnapshotDids);

				// The mode is a translation key, and the same key is used in snapShotDIDMap for
				// merging.
				String snapshotMode = dspSnapShotData.isFirstEventData() ? "selftest.snapshot.first.event"
						: "selftest.snapshot.last.event";
				snapshotDID.setSnapshotMode(snapshotMode);
				snapshotDID.setDidList(dtcSnapshotDids);
				snapshotDID.setBufferDump(dspSnapShotData.getBufferDump());
				addSnapshotDIDIntodtcInfo(dtcInfo, dspSnapShotData, snapshotDID);
			}
		}
	}

	private void createDIDFromSnapshotDIDInfo(Module module, List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo,
			List<DID> dtcSnapshotDids) {
		for (DSPSnapShotDIDInfo dSPSnapShotDIDInfo : dspSnapShotDIDInfo) {
            try {
                // DIDs whose SNAPSHOT_ENABLED tool parameter is not true are left out and noted in
                // the author log.
                if (!this.checkIfSnapshotPidEnabled(module.getNodeAddress(), dSPSnapShotDIDInfo.getSignalId())) {
                    LOG.info("Snapshot Not Enabled in MDL2 for Signal : {}", dSPSnapShotDIDInfo.getDIDName());
                    String str = java.lang.String.format("Snapshot Not Enabled in MDL2 for Signal : %s", dSPSnapShotDIDInfo.getDIDName());
                    AuthorLogUtil.createAuthorLogInfo(this.stRDHelper.getSelfTestRDImpl().getApplication(), str);
                    
                } else {
                    // Values in min are formatted with the MDL display precision; values in all
                    // other units are decoded from raw bytes.
                    if("min".equals(dSPSnapShotDIDInfo.getUnitString())){
                        minUnitString(module, dtcSnapshotDids, dSPSnapShotDIDInfo);
                    } else {
                    		unDefinedUnitValue(dtcSnapshotDids, dSPSnapShotDIDInfo, module);
                    }
                }
            } catch (NumberFormatException e) {
                LOG.error("getDtcSnapShotFromDSPSnapShotData",e);
                LOG.debug("unable to parse number from did data: " + dSPSnapShotDIDInfo.getConvertedData());
            }
        }
	}

	private void addSnapshotDIDIntodtcInfo(DTCInfo dtcInfo, DSPSnapShotData dspSnapShotData, SnapShotDID snapshotDID) {
		try{
            // The first snapshot for a DTC starts its list directly.
            if (dtcInfo.getDtcSnapshot() == null) {
                dtcInfo.setDtcSnapshot(new ArrayList<SnapShotDID>());
                dtcInfo.getDtcSnapshot().add(snapshotDID);
            } else {
                // A further record in a mode the map already holds has its DIDs appended to that
                // mode's entry instead of adding a new entry.
                if(this.snapShotDIDMap.get(snapshotDID.getSnapshotMode())!=null){
                    this.snapShotDIDMap.get(snapshotDID.getSnapshotMode()).getDidList().addAll(snapshotDID.getDidList());
                }else{
                    dtcInfo.getDtcSnapshot().add(snapshotDID);
                    this.snapShotDIDMap.put(snapshotDID.getSnapshotMode(), snapshotDID);
                }
                // The list is rebuilt from snapShotDIDMap, with one entry per mode known to the
                // map, in the map's iteration order.
                dtcInfo.getDtcSnapshot().clear();
                Iterator<Map.Entry<String, SnapShotDID>> iterator = this.snapShotDIDMap.entrySet().iterator();
                while ( iterator.hasNext() ){
                    Map.Entry<String, SnapShotDID> entry = iterator.next();
                    dtcInfo.getDtcSnapshot().add(entry.getValue());
                }
            }
        }catch(Exception ex){
            LOG.error("Failed to add Snapshot DID to dtc Info",ex);
            }
    }


	/**
	 * Checks the SNAPSHOT_ENABLED tool parameter of a signal.
	 * 
	 * @param moduleNodeAddr
	 * @param signalId
	 * @return Return true is the snapshot is enabled for particular did otherwise
	 *         false.
	 */
	
	public boolean checkIfSnapshotPidEnabled(int moduleNodeAddr, SignalId signalId) {
		if (signalId == null) {
			LOG.info("Signal ID null or not found for Dsp Snapshot DID !!");
			return false;
		} 
				
		String toolId = this.stRDHelper.getSelfTestRDImpl().getApplication().getMoidref();
		String overrideUid = getOverrideUid(moduleNodeAddr);

		// The product spec uid is empty when no deliverable helper could be obtained.
		Param isSnapshotEnabled = VirtualNetworkHelper.getDidProviderObject().getParamsForTool(toolId,
				signalId, "SNAPSHOT_ENABLED", overrideUid, (getDiagDelHelper() != null) ? getDiagDelHelper().getProdSpecUid() : ""); 
		
		if (isSnapshotEnabled != null) {
			LOG.trace("Snapshot Enabled for Signal {} (overide {}, tool {}): {}", signalId.getId(),
					overrideUid, toolId, isSnapshotEnabled.getValue());

			// Only the text "true", in any case, enables the snapshot; any other value disables
			// it.
			return Boolean.parseBoolean(isSnapshotEnabled.getValue());
		}

		return false;
	}
    
	
    private DiagnosticDeliverableHelper getDiagDelHelper() {
		
			// The helper is cached once obtained; a null result is requested again on the next
			// call.
			if (diagHelper == null) {
				diagHelper = CommandUtil.invokeCommand(new GetDiagnosticDeliverableHelper());
			}		
		return diagHelper;
	}
    
    /**
	 * @param moduleNodeAddr
	 * @return the override uid of the module, or an empty string without a deliverable helper
	 */
	private String getOverrideUid(int moduleNodeAddr) {

		// The MDX proc uid is fetched once per node address, and the cache also keeps a null
		// result.
		if (!cachedMdxProcUidMap.containsKey(moduleNodeAddr)) {
			String mdxProcUid = CommandUtil.invokeCommand(new GetMdxReference(moduleNodeAddr,this.stRDHelper.getSelfTestRDImpl().getApplication()));

			cachedMdxProcUidMap.put(moduleNodeAddr, mdxProcUid);
		}

		String mdxProcUid = cachedMdxProcUidMap.get(moduleNodeAddr);

		DiagnosticDeliverableHelper diagDeliverHelper = getDiagDelHelper();

		if (diagDeliverHelper != null) {
			// The override uid is the helper's entry for that proc uid.
			return diagDeliverHelper.getMdxProcUidMap().get(mdxProcUid);
		}
		else {
			LOG.debug("GetDiagnosticDeliverableHelper is null");
			return "";			
		}
	}


	private void minUnitString(Module module, List<DID> dtcSnapshotDids,
            DSPSnapShotDIDInfo dSPSnapShotDIDInfo) {
        synchronized (threadLock) {
            // Comma decimal separators become dots so that Double.parseDouble accepts them, e.g.
            // "12,5" becomes "12.5".
            String convData = dSPSnapShotDIDInfo.getConvertedData().replace(",", ".");
            DID signalDid = new DID(dSPSnapShotDIDInfo.getDIDName(), convData,
                    dSPSnapShotDIDInfo.getUnitString());
            SignalId signalId = getSignalId(signalDid, module);

            // The precision comes from MDL2 and defaults to "2"; with precision 1, 12.5 prints as
            // "12.5". Parse failures surface as NumberFormatException in
            // createDIDFromSnapshotDIDInfo.
            String formatSpec = "%." + Integer.parseInt(getDisplayParameterValueMDL2(module.getNodeAddress(), signalId)) + "f";
            Double doubleValue = Double.parseDouble(convData);
            String didValue = String.format(formatSpec, doubleValue);
            // String.format uses the default locale, which can write a comma again, so it is
            // switched back to a dot.
            didValue = didValue.replace(",", ".");
            DID did = new DID(dSPSnapShotDIDInfo.getDIDName(), didValue,
                    dSPSnapShotDIDInfo.getUnitString());
            did.setData(dSPSnapShotDIDInfo.getRawData());
            did.setSignalID(dSPSnapShotDIDInfo.getSignalId());
            dtcSnapshotDids.add(did);    
        }
    }
    
    private void unDefinedUnitValue(List<DID> dtcSnapshotDids, DSPSnapShotDIDInfo dSPSnapShotDIDInfo,
    		Module module) {
    	String unitValue = dSPSnapShotDIDInfo.getUnitString();
        // Any unit containing Undefined is shown as empty.
        if (unitValue.contains("Undefined")){
        	unitValue="";
        }
        // The shared DID provider is set to this module's spec while decoding and reset to null
        // afterwards.
        VirtualNetworkHelper.getDidProviderObject().setSpec(module.getSpec());
        DID did = new DID(dSPSnapShotDIDInfo.getDIDName(), getSnapshotConvertedValue(dSPSnapShotDIDInfo, module),
        		unitValue);
        did.setData(dSPSnapShotDIDInfo.getRawData());
        did.setSignalID(dSPSnapShotDIDInfo.getSignalId());
        dtcSnapshotDids.add(did);
        SelftestTranslationHelper selftestTranslationHelper = new SelftestTranslationHelper(this.stRDHelper);
		RegionalSettings regSettings = CommandUtil.invokeCommand(new GetRegionalSettings(
				GetRegionalSettings.Mode.DEFAULT_TO_EN_US));
		
		// Translation runs only when the language is not English and the country is not US.
		if (!LanguageCode.ENGLISH.equals(regSettings.getLanguage()) && !CountryCode.US.equals(regSettings.getCountry())) {
        selftestTranslationHelper.setConverterTranslatedmsgs(did,module);
		}
        VirtualNetworkHelper.getDidProviderObject().setSpec(null);
    }
    
    private SignalId getSignalId(DID did, Module module) {
		try {
			List<Signal> signals = getCachedMdlSignals(module);
			// A missing signal list is treated as empty, which gives null.
			for (Signal signal : (signals != null) ? signals : new ArrayList<Signal>()) {
				// Signals are matched by signal id against the DID name; the DID number comes from
				// the first four hex digits of the signal's DID name.
				if (signal.getSignalId().equals(did.getName())) {
					int didNumber = getDTCNumber(signal.getDidName());
					return new SignalId(module.getNodeAddress(), didNumber, signal.getSignalId(), signal.getLsb(),
							signal.getMsb());
				}
			}
		
		} catch (MdlServiceException e) {
			LOG.error("Failed to find signal id from MDL signals list", e);
		}
		return null;
	}
    /**
     * Gets the display precision of a signal from the MDL2 tool parameters.
     * 
     * @param moduleNodeAddr 
     * @param signalId 
     * @return the display precision, "2" when none is valid
	 */
   
	public String getDisplayParameterValueMDL2(int moduleNodeAddr, SignalId signalId) {
		// This default precision is used when there is no DID provider or no valid parameter.
		String defaultValue = "2";
		String toolId = this.stRDHelper.getSelfTestRDImpl().getApplication().getMoidref();
		String overrideUid = getOverrideUid(moduleNodeAddr);
		diagHelper = getDiagDelHelper();
		String proceSpecUid = null;
		if (diagHelper != null) {
			proceSpecUid = diagHelper.getProdSpecUid();
		}
			
		DidDataProvider didProvider = VirtualNetworkHelper.getDidProviderObject();
		if (didProvider == null) {
			return defaultValue;
		}
		if (proceSpecUid != null) {
			displayPrecision = didProvider.getParamsForTool(toolId, signalId,
					"DATALOGGER_DISPLAY_PRECISION", overrideUid, proceSpecUid);
		}
		// A value of "0", a value containing a dot, an empty value or no value counts as invalid.
		// E.g. "3" gives three decimals, while "1.5" falls back to "2".
		return (isDisplayPrecisionValueInvalid(displayPrecision) ? defaultValue : displayPrecision.getValue());
	}

	/**
	 * Decodes the raw data of a snapshot DID.
	 * 
	 * @param dSPSnapShotDIDInfo 
	 * @param module 
	 * @return the decoded value
	 */
	
	public String getSnapshotConvertedValue(DSPSnapShotDIDInfo dSPSnapShotDIDInfo, Module module) {
		String decodedValue = "";
		final ServiceProcessor service = ServiceHelper.getService(ServiceProcessor.class);
		final Subfield signalSubfield = service.getSignalSubfield(dSPSnapShotDIDInfo.getSignalId(), module.getNodeAddress(), module.getSpec());
		// Without a subfield the value is "Unknown". Enumerated signals keep the text already
		// converted in the snapshot, and all others are decoded from raw bytes with a converter
		// typed by getDataType.
		if (signalSubfield == null) {
			decodedValue = "Unknown";
			LOG.info("Signal subfiled is null for the did :" + dSPSnapShotDIDInfo.getDIDName());
		} else if (signalSubfield.getConverter() instanceof EnumeratedDidParameter) {
			decodedValue = dSPSnapShotDIDInfo.getConvertedData();
		} else {
			try {
				VehicleDomainDataTypeConverter converter = new VehicleDomainDataTypeConverter(signalSubfield,
						getDataType(signalSubfield), null);
				String value = converter.decode(ByteBuffer.wrap(dSPSnapShotDIDInfo.getRawData())).toString();
				decodedValue = getUserDefineConvertedValue(signalSubfield, value);
				LOG.debug("converted value :{}", decodedValue);
			} catch (DiagnosticServerException ex) {
				LOG.error("error while decoding snapshot pid value:{}", ex);
			}
		}
		return decodedValue;
	}

	private List<Signal> getCachedMdlSignals(Module module) throws MdlServiceException {
		try {
			synchronized (mdlLock) {
				// Signals are looked up once per node address under mdlLock. On an MDL error
				// nothing is cached and null is returned, so the lookup is tried again on the next
				// call.
				if (!cachedMdlSignals.containsKey(module.getNodeAddress())) {
					String mdxProcUid = CommandUtil
							.invokeCommand(new GetMdxReference(module.getNodeAddress(), this.stRDHelper.getSelfTestRDImpl().getApplication()));
					List<Signal> signalsForModule = getMdlHelper(module).getSignalsForModule(
							module.getNodeAddress(), stRDHelper.getRdStUtil().getModuleSpec(module.getNodeAddress()),
							mdxProcUid);
					cachedMdlSignals.put(module.getNodeAddress(), signalsForModule);
				}
			}
		} catch (MdlServiceException e) {
			LOG.error("Failed to find signal id from MDL signals list", e);
		}
		return cachedMdlSignals.get(module.getNodeAddress());
	}
	
	private int getDTCNumber(String hexDtc) {
		try {
			int code = -1;
			// Example: "0x1234AB" loses the prefix, keeps "1234" and gives 4660; text shorter than
			// four hex digits, or text that is not hex, returns -1.
			String hexCode = hexDtc.toUpperCase(Locale.US).startsWith("0X") ? hexDtc.substring(2) : hexDtc;
			hexCode = hexCode.substring(0, 4);
			code = new BigInteger(hexCode, 16).intValue();
			return code;
		} catch (Exception e) {
			LOG.error(e + "Invalid  DTC code (should have 4 digits)", e);
			return -1;
		}
	}
	
	private boolean isDisplayPrecisionValueInvalid(Param displayPrecision) {
		return displayPrecision == null || displayPrecision.getValue() == null || displayPrecision.getValue().equals("0")
				|| displayPrecision.getValue().contains(".") || displayPrecision.getValue().isEmpty();
	}
	
	private Class getDataType(Subfield signalSubfield) {
		Class clazz = null;
		if (signalSubfield != null) {
			// ENUMERATED maps to Integer, BYTES and ASCII map to String, and all other types map
			// to Double; a null subfield gives null.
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

			}

		}
		return clazz;

	}
	private String getUserDefineConvertedValue(Subfield sf, String value) {
		String retValue = value;
		String percisionValue;
		// Only numeric converters are reformatted. A non-empty DATALOGGER_DISPLAY_PRECISION of "1"
		// turns "12.345" into "12.3"; without that parameter, percent units get two decimals; in
		// every other case the decoded text is kept.
		if (sf.getConverter() instanceof NumericDidParameter) {
			Param param = VirtualNetworkHelper.getDidProviderObject().getParamsForTool("G1906412", sf,
					"DATALOGGER_DISPLAY_PRECISION");
			if (param != null) {
				percisionValue = param.getValue();
				if (!percisionValue.isEmpty()) {
					String precision = "%." + percisionValue + "f";
					retValue = String.format(precision, Double.valueOf(value));
				}
			} else if ("%".equalsIgnoreCase(((NumericDidParameter) sf.getConverter()).getUnit())) {
				retValue = String.format("%.2f", Double.valueOf(value));

			}
		}
		return retValue;
	}

	private MdlHelper getMdlHelper(Module module) {
		// Created once per instance with the spec of the first module asked for, then reused for
		// all modules.
		if (mdlHelper == null) {
			mdlHelper = CommandUtil.invokeCommand(new GetMdlHelper(module.getSpec()));
		}
		return mdlHelper;
	}
    private void readGlobalRealTimeValue(final int moduleNodeAddress, Module module){
        // Parsing leaves the last named subfield of the DD00 DID in snapShotDIDInfo; only a value
        // in min is kept as this module's current realtime.
        String readRealTimeData = globalRealTime.get(moduleNodeAddress);
        parseRealtimeResponse(readRealTimeData,moduleNodeAddress);
        if (snapShotDIDInfo != null){
            DSPSnapShotDIDInfo dSPSnapShotDIDInfo = getSnapShotDIDInfo();
            if (dSPSnapShotDIDInfo.getUnitString() != null){
                if ("min".equals(dSPSnapShotDIDInfo.getUnitString())) {
                    DID did = new DID("REALTIME", dSPSnapShotDIDInfo.getConvertedData(),
                            dSPSnapShotDIDInfo.getUnitString());
                    SignalId signalId = getSignalId(did, module);
                    if (signalId == null) {
                        LOG.info("REALTIME DID not found in mdl2");
                    }
               String displayPrecisionValue = getDisplayParameterValueMDL2(moduleNodeAddress, signalId);
               String formatSpec = "%." + Integer.parseInt(displayPrecisionValue) + "f";
               String convData = String.format(formatSpec,
                            Double.parseDouble(dSPSnapShotDIDInfo.getConvertedData()));
               convData = convData.replace(",", ".");
               // Stored per module, so getDtcSnapShotFromDSPSnapShotData reads DD00 only once and
               // updateDTCAndFakeSnapshot can copy the value into ModuleDTCInfo.
               this.mapRealtimeDID.put(moduleNodeAddress, new DID("RealTime Current", convData,
                       dSPSnapShotDIDInfo.getUnitString()));
                }
            }
        }
        // reset the real time value for new module
        snapShotDIDInfo = null;
        this.realTimeString = null;
    }
    private void getGlobalRealtimeResponse(String batchId, int moduleNodeAddress) {
		try {
			if(!stRDHelper.getSelfTestRDImpl().isAppStopping()) {
				LOG.info("GlobalRealTimeValue for dd00Command Request");     
				List<DiagCommandStatus> getStatus= RemoteDiagUtils.getDiagCommandStatus(batchId);
				int currentRetryVal = 0;
				for(DiagCommandStatus status:getStatus){
					printCommsLog(status);
					// These counters are shared with the 19 04 polls; each DD00 command gets up to
					// realtimeRetryLimit repolls.
					synchronized (commandsRetryLimit) { currentRetryVal = commandsRetryLimit.getOrDefault(status.getCommandId(), retry); }
				switch (status.getStatus()) {
				case FINISHED:
				    LOG.info("Response for GlobalRealtimeResponse!!:  {}", status.getResponse());
					LOG.info("moduleNodeAddress!!:  {}", moduleNodeAddress);
					// Only the raw text is stored here; parsing waits for readGlobalRealTimeValue.
					globalRealTime.put(moduleNodeAddress, status.getResponse());					
					break;
				case ERROR:
					break;
				default:
					LOG.info("Status for getGlobalRealtimeResponse:  {}", status.getResponse());
					// A pending status repolls the whole batch by recursion until this command's
					// counter reaches the limit.
					if (currentRetryVal < realtimeRetryLimit) {
						synchronized (commandsRetryLimit) { commandsRetryLimit.put(status.getCommandId(), currentRetryVal + 1); }
						getGlobalRealtimeResponse(batchId, moduleNodeAddress);
					}
					break;
				}
			}	
		}
		} catch (DiagCommandsException e) {
			// Status read failures become unchecked exceptions; the finally in
			// processAllGlobalRealTimeValueAsynch still counts the latch down.
			throw new RuntimeException(e);			
		}	
		
	}


    private void parseRealtimeResponse(String readtRealTimeData, int moduleNodeAddress) {
        if(readtRealTimeData!=null){
        // Only responses starting with 62 are parsed, e.g. "621234ABCD" gives DID 0x1234 = 4660
        // and the value "ABCD".
        String response = readtRealTimeData.substring(0, 2);
        String positiveResponse = "62";
        if(response.equals(positiveResponse))
        {
            String realTimeData = readtRealTimeData.substring(2);
            String didName="";    
            didName = realTimeData.substring(0,4);
            int didId = Integer.parseInt(didName,16);
            LOG.info("Realtime didName is "+ didName);
            String didVal = realTimeData.substring(4);
            LOG.info("Realtime didVal is "+ didVal);
            // The DID definition is looked up under the GGDS spec, whatever the module's own spec
            // is.
            DataIdentifier did = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(didId,
					"GGDS", moduleNodeAddress);
            if (did != null){
            for(Subfield sf : did.getSubfields()) {
                if (sf.getShortName() == null){
                    continue;
                }
                String fieldName = sf.getShortName();
                // The same raw bytes are set on the DID for each subfield, and each subfield's
                // formatted text is read after that.
                byte[] rawValue = convertDIdValuetoRawValue(didVal);
                did.setData(rawValue);
                LOG.info("GlobalRealtimeData"+Arrays.toString(did.getData()));
                Param param;
                String unit = "";
                String strConvertedValue = "";
                if (sf.getConverter() instanceof NumericDidParameter) {
                    // The unit comes from the UNITS_RAW tool parameter when it names a known unit,
                    // and otherwise from the converter.
                    param = VirtualNetworkHelper.getDidProviderObject().getParamsForTool("G1906412",
                            sf, "UNITS_RAW");
                    if(param != null && (Units.get(param.getValue()) != null)) {
                        unit = param.getValue();
                    } else {
                        unit = ((NumericDidParameter) sf.getConverter()).getUnit();
                        LOG.debug("NO units in MDL2 Parameters : {} " , sf.getShortName());
                    }
                }
                strConvertedValue = sf.getDataFormatted();
                LOG.info("RealtimestrConvertedValue "+strConvertedValue);
                DSPSnapShotDIDInfo snapShotDIDInfo = new DSPSnapShotDIDInfo(didId, rawValue, strConvertedValue, 
                        unit, fieldName);
                snapShotDIDInfo.setSignalId(new SignalId(moduleNodeAddress, didId, fieldName, sf.getLsb(), sf.getMsb()));	                            
                // Each named subfield overwrites the field, so the last one wins.
                setSnapShotDIDInfo(snapShotDIDInfo);
            }
            }
        }
        }
    }
    private byte[] convertDIdValuetoRawValue(String dtcSnapShotInput) {
        // Two hex characters make one byte, e.g. "0A1B" gives {10, 27}; with an odd length the
        // last character is ignored because the size is length / 2.
        byte[] val = new byte[dtcSnapShotInput.length()/2];
        for(int i =0;i<val.length;i++) {
            int index = i*2;
            int j = Integer.parseInt(dtcSnapShotInput.substring(index,index+2),16);
            val[i] = (byte)j;
        }
        return val;
    }
    

    /**
     * Adds the time since set.
     * 
     * @param moduleDTCInfo
     *            the module DTC info
     * @param dtcInfoNewLst
     *            the dtc info new lst
     */
    public void addTimeSinceSet (final ModuleDTCInfo moduleDTCInfo,final List<DTCInfo> dtcInfoNewLst) {
        if (!dtcInfoNewLst.isEmpty()) {
        	// Only the integer part of the current DD00 value is used: "512.75" gives 512, and a
        	// value without a dot leaves 0.
        	Long currentDD00Value = 0l;
        	if (moduleDTCInfo.getCurrentDD00Value() != null && !("null".equals(moduleDTCInfo.getCurrentDD00Value())) &&
        			!("".equals(moduleDTCInfo.getCurrentDD00Value())) && moduleDTCInfo.getCurrentDD00Value().contains(".")) {
            currentDD00Value = Long.parseLong(moduleDTCInfo.getCurrentDD00Value().substring(0, moduleDTCInfo.getCurrentDD00Value().indexOf('.')));
        	}
         
            // Every snapshot of every updated DTC gets its own row.
            for (DTCInfo dTCInfo : dtcInfoNewLst) {
                if (dTCInfo.getDtcSnapshot() != null && !dTCInfo.getDtcSnapshot().isEmpty()) {
                    for (SnapShotDID snapShotId : dTCInfo.getDtcSnapshot()) {
                        addTimeSinceSetHelper(snapShotId,currentDD00Value);
                    }
                }
            }
        }
    }

    /**
     * Adds the time since set helper.
     *
     * @param snapShotId the snap shot id
     * @param currentDD00Value the current dd 00 value
     */
    public void addTimeSinceSetHelper (final SnapShotDID snapShotId,Long currentDD00Value) {
        Integer snapShotRealTimeValue = 0;
        for(DID did: snapShotId.getDidList()){
            // Only the first DID named REALTIME in the snapshot is used; the loop stops after it.
            if(!"REALTIME".equals(did.getName())){
                continue;
            }

		if(did.getValue()!=null && !("null".equals(did.getValue())) &&
        		!("".equals(did.getValue()))) {
        	if(did.getValue().contains(",")){
                did.setValue(did.getValue().replace(",", "."));
            }
                // Commas become dots and the integer part is kept: "480,5" gives 480.
                snapShotRealTimeValue = Integer.parseInt(did.getValue().substring(0, did.getValue().indexOf('.')));
        	}
            // Example: current 512 and snapshot 480 give 32 minutes, formatted as clock time and
            // placed first in the DID list. A null or empty REALTIME value counts as 0, which
            // gives the full current value.
            DID didTimeSinceset = new DID("Time Since Set", DisplayClockTimeFormat.convertToStandardClockFormat((currentDD00Value-snapShotRealTimeValue)), "min");                   
            snapShotId.getDidList().add(0, didTimeSinceset);
            break;
        }
        
    }

    public String getRealTimeString() {
        return this.realTimeString;
    }

    public void setRealTimeString(String realTimeString) {
        this.realTimeString = realTimeString;
    }

    public void setSnapShotDIDInfo(DSPSnapShotDIDInfo snapShotDIDInfo) {
        this.snapShotDIDInfo = snapShotDIDInfo;
    }

    public DSPSnapShotDIDInfo getSnapShotDIDInfo() {
        return this.snapShotDIDInfo;
    }
    
    /**
     * This method will start Snapshot test when using fake to get DSP data
     * @param bIsHistorical 
     */
    public void startFakeSNAPSHOTTest(boolean bIsHistorical) {
        // Nothing happens during app stop or when there is no module map.
        if (!this.stRDHelper.getSelfTestRDImpl().isAppStopping() && mapSnapShotRequiredData!=null)
        {   
            processTSB(bIsHistorical);
        }
    }
    
    // only these modules get simulated snapshot data
    private boolean checkModule(Module module) {
        List<String> moduleList = new ArrayList<String>();
        moduleList.add("PCM");
        moduleList.add("ABS");
        moduleList.add("PSCM");
        if(moduleList.contains(module.getAcronym())) {
            return true;
        } else {
            return false;
        }
    }
    
    private void createFakeSnapshot(int moduleNodeAddress,Module module,
            List<DtcList> dtcList, List<DTCInfo> dtcInfoUpdated){
        synchronized (lock) {
            // Both calls return the same number, because the first call stores it in stRDHelper.
            DID did = new DID("REALTIME", getFakeRealtimeValue(), "min");
            SignalId signalId = getSignalId(did, module);
            String formatSpec = "%." + Integer.parseInt(getDisplayParameterValueMDL2(moduleNodeAddress, signalId)) + "f";
            String realtime = getFakeRealtimeValue();
            // Stored as the module's current realtime, e.g. 400 with precision 2 becomes "400.00".
            this.mapRealtimeDID.put(moduleNodeAddress, new DID("RealTime Current", String.format(formatSpec,
                    Double.parseDouble(realtime)), "min"));        
        }
        createFakesnapshotDID(module,dtcList,dtcInfoUpdated);
    }
    
    private String getFakeRealtimeValue(){
        // Zero means unset. Once set, every module and snapshot in the run share the value, a
        // whole number from 150 to 778.
        if(stRDHelper.getFakeRealTime() == 0 ){
            stRDHelper.setFakeRealTime(randomGen.nextInt((this.maxRangeRTC - this.minRangeRTC)) + this.minRangeRTC);
        }
        return String.valueOf(stRDHelper.getFakeRealTime());
    }
    
    private void createFakesnapshotDID(Module module,
            List<DtcList> dtcList, List<DTCInfo> dtcInfoUpdated){
        DTCInfo dtcInfo;
        DTCInfo dtcInfoforSnap;
        for (DtcList dtcListItem :dtcList){
            for(Iterator <DTCInfo> itr = dtcListItem.getDtcInfoList().iterator();itr.hasNext();){
                dtcInfo = itr.next();
                // Snapshots are built before the coin toss, because isDuplicated compares their
                // modes.
                dtcInfoforSnap = new DTCInfo();
                getsnapshotDID(module, dtcInfoforSnap);
                // Roughly half of the DTCs get a snapshot, and only when isDuplicated finds no
                // clash.
                if (getRandomBoolean() && !isDuplicated(dtcInfoUpdated, dtcInfo, dtcInfoforSnap)){
                    dtcInfoforSnap.setFailureType(dtcInfo.getFailureType());
                    dtcInfoforSnap.setDtcNum(dtcInfo.getDtcNum());
                    dtcInfoforSnap.setSaeCode(dtcInfo.getSaeCode());
                    dtcInfoforSnap.setStatusByteDesc(dtcInfo.getStatusByteDesc());
                    dtcInfoUpdated.add(dtcInfoforSnap);
                }
            }
        }
    }
    
    private void getsnapshotDID(Module module, DTCInfo dtcInfoforSnap){
        // One or two snapshots are made, chosen at random.
        int i = getRandomBoolean() ? 1 : 2;
        for (int j=1 ; j<=i ; j++){
            String snapshotMode = getSnapShotMode(dtcInfoforSnap);
            createSnapShotDID(module, dtcInfoforSnap, snapshotMode);
        }
    }
    

    public boolean getRandomBoolean() {
        return randomGen.nextBoolean();
    } 
    

    private boolean isDuplicated(List<DTCInfo> dtcInfoUpdated, DTCInfo dtcInfo, DTCInfo dtcInfoforSnap){
        for (DTCInfo dTCInfoLst : dtcInfoUpdated){
            // A clash needs an updated entry with the same SAE code, plus any updated entry that
            // already holds a snapshot in one of the new modes.
            if(dTCInfoLst.getSaeCode().equals(dtcInfo.getSaeCode()) && !dtcInfoforSnap.getDtcSnapshot().isEmpty()) {
                for (SnapShotDID snapshotMode : dtcInfoforSnap.getDtcSnapshot()){
                    for (DTCInfo dtc : dtcInfoUpdated) {
                        for (SnapShotDID existingSnapshot : dtc.getDtcSnapshot()) {
                            if (existingSnapshot.getSnapshotMode().equals(snapshotMode.getSnapshotMode())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    
    private String getSnapShotMode(DTCInfo dtcInfoforSnap) {
        // Starts from a random mode, but if the DTC already has snapshots, the opposite of the
        // last one's mode is used, so a second snapshot always differs from the first.
        String snapshotMode = getRandomBoolean() ? "selftest.snapshot.first.event" : "selftest.snapshot.last.event";
        if (dtcInfoforSnap.getDtcSnapshot() != null){
            for(SnapShotDID snapMode : dtcInfoforSnap.getDtcSnapshot()){
                if (snapMode.getSnapshotMode().equals("selftest.snapshot.first.event")){
                    snapshotMode = "selftest.snapshot.last.event";
                }else{
                    snapshotMode = "selftest.snapshot.first.event";
                }
            }   
        }
        LOG.info("Simulation Test {}", snapshotMode);
        return snapshotMode;
    }
    
    private void createSnapShotDID(Module module, DTCInfo dtcInfoforSnap, String snapshotMode) {
        SnapShotDID snapshotDID = new SnapShotDID();
        List<DID> dtcSnapshotDids = getSnapshotDidsAdd(module);
        snapshotDID.sortingSimualtionDids(dtcSnapshotDids);
        snapshotDID.setSnapshotMode(snapshotMode);
        snapshotDID.setDidList(dtcSnapshotDids);
        if(dtcInfoforSnap.getDtcSnapshot()==null){
            dtcInfoforSnap.setDtcSnapshot(new ArrayList<SnapShotDID>());
        }
            dtcInfoforSnap.getDtcSnapshot().add(snapshotDID);
        }
    
    private List<DID> getSnapshotDidsAdd(Module module){
        List<DID> dtcSnapshotDids = new ArrayList<DID>();
        // number of dids in one snapshot
        int noofDids = randomGen.nextInt(15);
        Integer [] pids = {56576,56577,62471,62477,62468,62470,62467,62476,62469,62478,62512,62485,62495,62485,62497,62513,62511,62479,62481,62483,62510,62483,62516,62524,
        		62530,62531,62533,62534,62540,62546,62550,62466,62536,62508,62509,62558,62562,62608,62609,62610,62621,1295,1328,1336,1346,1354,1373,1375,1377,1383,1385};
        // Between 0 and 14 ids are drawn. The first always uses the table's first entry and the
        // others use a random index from 0 to 49, so repeats can occur and each id can add several
        // subfields.
        for(int i=0 ; i<noofDids ; i++ ){
            int randomNum = randomGen.nextInt(50);
            if (i == 0){
				randomNum = i;
            }
            getSnapshotDids(pids[randomNum], module, dtcSnapshotDids);
        }
        return dtcSnapshotDids;
    }
    
    private void getSnapshotDids(int didId, Module module, List<DID> dtcSnapshotDids){
        // Every subfield of the DID becomes one simulated DID; an id the provider does not know
        // adds nothing.
        DataIdentifier did = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(didId,
				"GGDS", module.getNodeAddress());
        
        if (did != null){
            for(Subfield sf : did.getSubfields()) {
                DidParameter converter = sf.getConverter();
                String unit = "";
                if (converter instanceof NumericDidParameter) {
                    String toolId = this.stRDHelper.getSelfTestRDImpl().getApplication().getMoidref();
                    Param param = VirtualNetworkHelper.getDidProviderObject().getParamsForTool(toolId, sf,
							"UNITS_RAW");
                    if(param != null && (Units.get(param.getValue()) != null)) {
                        unit =param.getValue();
                    } else {
                    		unit = ((NumericDidParameter) converter).getUnit();
                    		LOG.debug("NO units in MDL2 Parameters : {} " , sf.getShortName());
                    }
                }
                DID subDid = new DID(sf.getShortName(), getRandomUnitValue(unit, module), unit);
                SignalId signalId = new SignalId(module.getNodeAddress(), didId, did.getIdAsString(), sf.getLsb(), sf.getMsb());
                subDid.setSignalID(signalId);
                dtcSnapshotDids.add(subDid);
            }
        }
    }
    
    private String getRandomUnitValue(String unit, Module module){
        // random number for DID other than real time
    	
        int randomNumber = randomGen.nextInt((this.maxRangeRTC - this.minRangeRTC)) + this.minRangeRTC;
        String pidsValue = String.valueOf(randomNumber);
        
        String formatSpec = "%."+ stRDHelper.getDisplayPrecision(module)+"f";
        // A min unit gets the fake realtime minus 0.5, e.g. 400 becomes 399.5 and, at precision 2,
        // "399.50".
        if("min".equals(unit)){
            // Real time data
        	String realTime = String.valueOf(stRDHelper.getFakeRealTime() - 0.5);

        	DID did = new DID("REALTIME", realTime, "min");
            SignalId signalId = getSignalId(did, module);
            String formatSpecmin = "%." + Integer.parseInt(getDisplayParameterValueMDL2(module.getNodeAddress(), signalId)) + "f";
            pidsValue = String.format(formatSpecmin, Double.parseDouble(realTime));
        } else {
        	// Percent and Deg get a random value below 99 at the module's display precision,
        	// unitless DIDs get YES or NO, and other units keep the whole number.
        	if ("%".equals(unit)|| "Deg".equals(unit)){
        		double randomValue = 0 + 99 * randomGen.nextDouble();
        		pidsValue= String.format(formatSpec,randomValue);
        	} else if (unit.equals("")){
        		pidsValue= (getRandomBoolean()) ? "NO" : "YES";
        	}
        }
        return pidsValue;
    }
}

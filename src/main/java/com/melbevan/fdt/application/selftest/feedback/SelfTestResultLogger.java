/*
 * Turns per-module self-test DTC results into IDS-tools feedback elements and stores them together
 * as one session event. It also forwards snapshot buffer dumps to the feedback service.
 * writeResultsIntoSessionEvent runs writeDTCList for each module; writeDTCList builds Dtc entries
 * through createDtc, adds snapshot and extended data, and appends MODE2 freeze frames.
 * storeSelftestResultData then wraps everything in an IDSTools event, timestamps it and sends a
 * StoreEvent command. Only one of stimpl or rdStimpl is set, depending on the constructor, and
 * each lookup uses stimpl when it is present. The timestamp field carries the last stored event's
 * time to the next write.
 */
package com.melbevan.fdt.application.selftest.feedback;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.remote.diag.SelfTestRDImpl;
import com.melbevan.fdt.application.selftest.specstrategy.SpecExecStrategy;
import com.melbevan.fdt.application.selftest.specstrategy.SpecHandler;
import com.melbevan.fdt.application.selftest.utils.dtc.DTCUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.popups.ApplicationPreferencesHelper;
import com.melbevan.fdt.hmi.selftest.ExtendedDataRecordUnitChangeHelper;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.selftest.SnapshotChangeUnitHelper;
import com.melbevan.fdt.hmi.selftest.commands.FeedbackClearDTCsCommandReceiver;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ExtendedDataRecord;
import com.melbevan.fdt.hmi.selftest.common.ExtendedDataRecordList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.rest.client.fdsp.command.DumpSnapshotBuffer;
import com.melbevan.otx.services.rest.client.fdsp.exception.FeedbackServiceException;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.model.event.EventBuilder;
import com.melbevan.otx.services.session.feedback.model.event.EventUtils;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.Dtc;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.DtcType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ExtendedDataListType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FreezeFrameParameterType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.GenericValueType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IDSTools;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SelfTestResultType;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements FeedbackClearDTCsCommandReceiver so that registerFeedbackClearDTCsReceiver can
 * register this instance with the command utility.
 */
public class SelfTestResultLogger implements FeedbackClearDTCsCommandReceiver {

    /**
     * Parameter name for the cleaned buffer-dump entry added at the end of each snapshot block.
     */
    private static final String SNAPSHOT_BUFFER_DUMP = "Buffer_Dump";
    /**
     * Parameter name of the first entry of each snapshot block; its value is the snapshot mode.
     */
    private static final String SNAPSHOT_TRIGGER_EVENT = "TRIGGER EVENT";
    /**
     * Prefixed to the module string of every Dtc whose test id is HISTORICAL.
     */
    private static final String HISTOTICAL_PSEUDO_MODULE_PREFIX = "Bit5-";
    private static final String HISTORICAL = "HISTORICAL";

    /**
     * Create a logger instance for this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(SelfTestResultLogger.class);
    /**
     * Shared factory for every JAXB element and IDS-tools object built by this logger.
     */
    private final ObjectFactory idsToolsFactory = new ObjectFactory();
    /**
     * Time of the last stored event; a freeze-frame-only write places its event one millisecond
     * after this.
     */
    private Date timestamp;
    /**
     * Local self-test source; stays null when the remote-diagnostics constructor is used, and
     * rdStimpl is then consulted instead.
     */
    private SelfTestImpl stimpl;
    private SelfTestRDImpl rdStimpl;

    /**
     * Leaves rdStimpl null, so every later lookup goes through stimpl.
     */
    public SelfTestResultLogger(SelfTestImpl impl) {
        this.stimpl = impl;
    }

    /**
     * Leaves stimpl null, so the DTC count reads as 0 and the application comes from the remote
     * implementation.
     */
    public SelfTestResultLogger(SelfTestRDImpl stRDimpl) {
        this.rdStimpl = stRDimpl;
    }

    /**
     * Collects the elements for all modules into one list and stores them as a single event, so an
     * empty module list still stores an event with no contents. isWriteOnlyFreezeframe only
     * affects how the event timestamp is chosen.
     */
    public void writeResultsIntoSessionEvent(List<ModuleDTCInfo> modDtcList,
                                             String currentAction,String tabId,boolean isWriteOnlyFreezeframe) {

        List<JAXBElement<? extends JAXBSerialisable>> selfTestResultsData = new ArrayList<JAXBElement<? extends JAXBSerialisable>>();

        for (ModuleDTCInfo modDtc : modDtcList) {
            writeDTCList(modDtc, selfTestResultsData, currentAction,tabId);
        }

        storeSelftestResultData(selfTestResultsData, isWriteOnlyFreezeframe);
    }

    private void convertDtcNumber(String dtc, DTCInfo dtcInfo) {

        String dtcId = "";
        if (dtc != null) {

            String parsedString = dtc.substring(0, 2);

            if (!parsedString.equals("")) {
                switch (parsedString) {
                case "C1":
                    dtcId = "5" + dtc.substring(2, 5);
                    break;
                case "C2":
                    dtcId = "6" + dtc.substring(2, 5);
                    break;
                case "U0":
                    dtcId = "C" + dtc.substring(2, 5);
                    break;
                case "U1":
                    dtcId = "D" + dtc.substring(2, 5);
                    break;
                case "U2":
                    dtcId = "E" + dtc.substring(2, 5);
                    break;
                case "U3":
                    dtcId = "F" + dtc.substring(2, 5);
                    break;
                case "P0":
                    dtcId = "0" + dtc.substring(2, 5);
                    break;
                case "P1":
                    dtcId = "1" + dtc.substring(2, 5);
                    break;
                case "P2":
                    dtcId = "2" + dtc.substring(2, 5);
                    break;
                case "P3":
                    dtcId = "3" + dtc.substring(2, 5);
                    break;
                case "B0":
                    dtcId = "8" + dtc.substring(2, 5);
                    break;
                case "B1":
                    dtcId = "9" + dtc.substring(2, 5);
                    break;
                case "B2":
                    dtcId = "A" + dtc.substring(2, 5);
                    break;
                case "B3":
                    dtcId = "B" + dtc.substring(2, 5);
                    break;
                case "C0":
                    dtcId = "4" + dtc.substring(2, 5);
                    break;
                default:
                    break;
                }

                if (!dtcId.equals("")) {
                    dtcInfo.setDtcNum(new BigInteger(dtcId, 16).intValue());
                }
            }
        }
    }

    /**
     * Builds and stores the event, and records its time in the timestamp field for the next call.
     */
    private void storeSelftestResultData(
    		List<JAXBElement<? extends JAXBSerialisable>> selfTestResultElements,
    		boolean isWriteOnlyFreezeframe) {

        try {
        	//Check for FreezeFrame write only to format timestamp.
            IDSTools idsTools = new IDSTools();
            // Element order is kept: each self-test element is followed by its snapshots, and then
            // by any MODE2 freeze frames.
            for (JAXBElement<? extends JAXBSerialisable> selfTestResultData : selfTestResultElements) {
                idsTools.getContents().add(selfTestResultData);
            }
            // Falls back to rdStimpl when stimpl is null; the application's process uid becomes
            // the event's application id.
            Application application = (stimpl != null) ? stimpl.getApplication() : rdStimpl.getApplication();
            Event event = new EventBuilder().setContent(idsTools)
                                      .setApplicationId(application.getProcUid())
                                      .createEvent();
            LOG.debug("application for each session event" + application);
            // For a freeze-frame-only write after an earlier event, the time is the previous time
            // plus 1 ms; e.g. a stored time of 5000 ms gives 5001 ms. Any other write uses the
            // current time.
            if (timestamp !=null && isWriteOnlyFreezeframe){
            	long millisecondsToAdd = 1;
            	Date date = new Date(timestamp.getTime() + millisecondsToAdd);
            	timestamp = null;
            	event.setTimestamp(EventUtils.toXMLGregorianCalendar(date));
            	setTimestamp(date);
            } else {
            	Date date=new Date();
            	event.setTimestamp(EventUtils.toXMLGregorianCalendar(date));
            	setTimestamp(date);
            }
            
            // A SessionException from storing is logged and not rethrown; the timestamp field has
            // already been updated by then.
            CommandUtil.invokeCommand(new StoreEvent(event));
            LOG.info("Selftest Results data written into session logs. [Total CV elements : {}] ", selfTestResultElements.size());
        } catch (SessionException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Keeps its own Date copy, so later changes to the caller's Date do not move the stored time;
     * a null argument throws NullPointerException.
     */
    public void setTimestamp(Date timestamp) {
        this.timestamp = new Date(timestamp.getTime());
    }

    /**
     * Adds to selfTestResultsData, for each test list of one module, a self-test element and its
     * snapshot elements. For MODE2 lists it also adds freeze-frame elements.
     */
    private void writeDTCList(ModuleDTCInfo modDtc,
            List<JAXBElement<? extends JAXBSerialisable>> selfTestResultsData,
            String currentAction, String tabId) {

        // Use Copy On write array.
        List<DtcList> dtcListLst = new CopyOnWriteArrayList<>(modDtc.getModuleDtcList());
        // The remote logger counts as 0 DTCs, so it always passes the 100-DTC limit below. With a
        // local count of, say, 101, no DTC gets snapshot or extended data.
        int dtcCount = (stimpl != null) ? stimpl.getDtcCount() : 0;

        // A single helper converts the units of every snapshot DID in this module.
        SnapshotChangeUnitHelper snapshotChangeUnitHelper =new SnapshotChangeUnitHelper();
        for (DtcList dtclstItem : dtcListLst) {

            //FOR ROUTINE TEST > 4 character ie : 0X0202
            String testId = dtclstItem.getTestId().toUpperCase(Locale.US);
            // A null type means the list produces no self-test element, but the MODE2 check at the
            // end of the loop still runs for it.
            DtcType dtcType = determineDtcType(testId);

            if (dtcType != null) {

                SelfTestResultType selfTestResultType = new SelfTestResultType();
                List<FreezeFrameParameterType> writeFeedbackSnapShotData = new ArrayList<FreezeFrameParameterType>();
                if (dtclstItem.getDtcInfoList() != null && !dtclstItem.getDtcInfoList().isEmpty()) {

                    // Each DTCInfo becomes one Dtc entry in the same self-test result.
                    for (DTCInfo dtcInfo : dtclstItem.getDtcInfoList()) {

                        Dtc createdDtc = createDtc(modDtc, testId, dtcType,
                                dtcInfo, dtclstItem, currentAction,tabId);

                        selfTestResultType.getDtc().add(createdDtc);
                        if (dtcInfo.getDtcSnapshot()!= null) {
                            for (SnapShotDID snapshot : dtcInfo.getDtcSnapshot()) {
                                // The units are converted before addSnapshotData reads the DIDs,
                                // so the stored snapshot values carry the converted units.
                                for (DID did : snapshot.getDidList()) {
                                    //Converting Units of each snapshot DID.
                                    snapshotChangeUnitHelper.performUnitsConversionforDid(did);

                                }
                            }
                        }
                        //Snapshot and Extended Data only when there are at most 100 DTCs.
                        if(dtcCount <= 100){
                            addSnapshotData(dtcType, modDtc, dtcInfo, createdDtc, writeFeedbackSnapShotData);
                            addExtendedData(dtcInfo,createdDtc);
                        }

                    }
                } else {
                    // A test with no DTCs still records one Dtc carrying a pass/fail or "refer
                    // manual" status.
                    selfTestResultType.getDtc().add(createDtc(modDtc, testId, dtcType, null, dtclstItem, currentAction,tabId));
                }

                JAXBElement<SelfTestResultType> ret = idsToolsFactory.createSelfTest(selfTestResultType);
                selfTestResultsData.add(ret);

                // Snapshot parameters from all DTCs of this list are added after the self-test
                // element, each wrapped as a snapshot element.
                for(FreezeFrameParameterType freezeFrameParameterType : writeFeedbackSnapShotData) {
                    JAXBElement<FreezeFrameParameterType> ssParam = idsToolsFactory.createSnapshot(freezeFrameParameterType);
                    selfTestResultsData.add(ssParam);
                }

                LOG.trace("Selftest Result data written into session logs for module : {} ", modDtc.getModule());
            }

            checkingMode2InTestId(modDtc, selfTestResultsData, dtclstItem, testId);
        }
    }

	/**
	 * Sets the extended data list from the counter map and then from the extended data records.
	 * When both are present, the second call replaces the first. getCounterValueMap must not
	 * return null.
	 */
	private void addExtendedData(DTCInfo dtcInfo ,Dtc createdDtc) {

		if (!dtcInfo.getCounterValueMap().isEmpty()) {
			ExtendedDataListType extendedDataList = new ExtendedDataListType();

			extendedDataList.getExtendedData().addAll(createExtendedDataList(dtcInfo));
			createdDtc.setExtendedDataList(extendedDataList);
		}
		if (dtcInfo.getExtendedDataRecord() != null && !dtcInfo.getExtendedDataRecord().isEmpty()) {
			ExtendedDataListType extendedDataList = new ExtendedDataListType();
			//Get Extended Data Record for individual DTC.
			extendedDataList.getExtendedData().addAll(createExtendedDataRecordListVW(dtcInfo));
			createdDtc.setExtendedDataList(extendedDataList);
		}
	}

	/**
	 * MODE_2 lists are excluded here because their freeze frames are written separately by
	 * checkingMode2InTestId.
	 */
	private void addSnapshotData(DtcType dtcType, ModuleDTCInfo modDtc, DTCInfo dtcInfo, Dtc createdDtc,
			List<FreezeFrameParameterType> writeFeedbackSnapShotData) {
		if (dtcType != DtcType.MODE_2)
            writeFeedbackSnapShotData.addAll(createSnapShotOrFreezeFrameData(modDtc, dtcInfo, createdDtc));

	}

	/**
	 * For a MODE2 list, writes each DTC's DIDs as freeze-frame elements. This happens regardless
	 * of the 100-DTC limit, because the snapshot builder is called without a Dtc.
	 */
	private void checkingMode2InTestId(ModuleDTCInfo modDtc,
			List<JAXBElement<? extends JAXBSerialisable>> selfTestResultsData, DtcList dtclstItem, String testId) {
		if ("MODE2".equals(testId) && dtclstItem.getDtcInfoList() != null) {

            for (DTCInfo dtcInfo : dtclstItem.getDtcInfoList()) {
                // With a null Dtc, the builder still sends any buffer dump but skips the trigger,
                // current-value and buffer-dump entries. It always prepends DTCFZ and MODULE, even
                // when the DTC has no DIDs.
                List<FreezeFrameParameterType> ffpTypeLst = createSnapShotOrFreezeFrameData(modDtc, dtcInfo, null);

                for(FreezeFrameParameterType mode2FFData : ffpTypeLst) {
                    JAXBElement<FreezeFrameParameterType> ffParam = idsToolsFactory.createFreezeFrame(mode2FFData);
                    selfTestResultsData.add(ffParam);
                }
            }
        }
	}

    /**
     * Builds one Dtc. With dtcInfo null it records the test outcome; otherwise it records the DTC
     * code, description, failure type and status through the module's spec strategy.
     */
    private Dtc createDtc(ModuleDTCInfo modDtc, String testId,
                          DtcType dtcType, DTCInfo dtcInfo, DtcList dtclstItem, String currentAction,String tabId) {

        Dtc dtc = idsToolsFactory.createDtc();

        // Joins module, node address and network type with hyphens, e.g. "ABC", "7E0", "HS-CAN"
        // gives "ABC-7E0-HS-CAN", or "Bit5-ABC-7E0-HS-CAN" for HISTORICAL.
        String module = modDtc.getModule() +
                "-" +
                modDtc.getModuleNodeAddress() +
                "-" +
                modDtc.getNetworkType();
        dtc.setModule(HISTORICAL.equals(testId) ? HISTOTICAL_PSEUDO_MODULE_PREFIX + module : module);

        if (dtcInfo == null) {
            // A CONT test on a module without CMDTC support records "NA" with "ReferManual". Any
            // other empty test records "Pass" when its status is "Completed" (any case) and "Fail"
            // otherwise, with the status text as the description.
            if (!modDtc.isCMDTCSupported() && dtclstItem.getTestId().equals("CONT")) {
                dtc.setNum("NA");
                dtc.setDescription("ReferManual");
            } else {
                dtc.setNum("Completed".equalsIgnoreCase(dtclstItem.getTestStatus()) ? "Pass" : "Fail");
                dtc.setDescription(dtclstItem.getTestStatus());
            }
        } else {
            com.melbevan.etis.runtime.mdx.Dtc sourceDtc = dtcInfo.getDtc();
            if (sourceDtc != null && sourceDtc.getDescription() != null) {
                // A blank source description leaves the Dtc description unset.
                if (!sourceDtc.getDescription().isEmpty()) {
                    dtc.setDescription(sourceDtc.getDescription());
                }
            }

            String saeCode = dtcInfo.getSaeCode();
            dtc.setNum(saeCode);

            SpecExecStrategy strategy = getSpecExecStrategy(modDtc.getSpecification());

            boolean supportsFailureType = strategy.isSupportsFailureType(dtclstItem);
            boolean supportsStatusByteDesc = strategy.issupportsStatusByteDesc(dtclstItem, dtcInfo);

            // The failure type is written only when the strategy supports it. Its number is used
            // when the failure-type code is non-zero, or for a MODEA test in DTC format "04".
            if (dtcInfo.getFailureType() != null && supportsFailureType) {
                String failuretype = "";
                if (dtcInfo.getFailureTypeCode() != 0 ||
                        (("MODEA".equals(dtclstItem.getTestId())) && (dtcInfo.getDtcFormat() != null &&
                         dtcInfo.getDtcFormat().equals("04")))) {
                    // Two uppercase hex digits; e.g. failure type 0x1B gives "1B" and 7 gives
                    // "07".
                    failuretype = String.format("%02X", dtcInfo.getFailureType().getNumber());
                    dtc.setFailure(failuretype);
                }
				// The failure type is appended to the SAE code unless that code equals the
				// translated "unknown" text; e.g. "P0420" with "1B" gives "P04201B". When no
				// failure type was formatted, the appended text is empty.
				if (dtcInfo.getSaeCode().equalsIgnoreCase(Translator.getMessage("selftest.test.dtc.unknown")))
					saeCode = dtcInfo.getSaeCode();
				else
					saeCode = dtcInfo.getSaeCode() + failuretype;
            }

            // The strategy receives the possibly extended code, after the plain SAE code was set
            // on the Dtc above.
            strategy.setDtcNum(saeCode, dtc);
            strategy.setIntermediateId(modDtc, dtc, sourceDtc);

            // The status byte is written under the same non-zero-or-MODEA-format-04 rule as the
            // failure type, e.g. 0x2F gives "2F".
            if (supportsStatusByteDesc &&
                    ((dtcInfo.getStatusByteDesc() != 0) ||
                     (("MODEA".equals(dtclstItem.getTestId())) &&
                     (dtcInfo.getDtcFormat() != null && dtcInfo.getDtcFormat().equals("04"))))) {
                dtc.setStatus(String.format("%02X", dtcInfo.getStatusByteDesc()));
            }
        }

        if (dtcInfo != null) {
            // The format is left unset for empty tests, so getProtocolName then receives null.
            dtc.setFormat(dtcInfo.getDtcFormat());
        }
        dtc.setType(dtcType);
        dtc.setProtocol(getProtocolName(modDtc, dtc.getFormat()));
        dtc.setSelfTestUserAction(determineSelfTestUserAction(currentAction,tabId));

        // Routine tests use ids such as "0X0202"; the text after "0X" is parsed by ByteCollection
        // and stored as the routine id.
        if (testId.startsWith("0X")) {

            dtc.setRoutineID(ByteCollection.parse(testId.substring(2)).toArray());
        }

        return dtc;
    }

	/**
	 * The remote-diagnostics logger has no SelfTestImpl; the strategy calls made here do not use it.
	 */
	private SpecExecStrategy getSpecExecStrategy(String specificationName) {
		return (stimpl != null) ? stimpl.getSpecExecStrategy(specificationName)
				: new SpecHandler(null).getSpecFunctionality(specificationName);
	}

	/**
	 * Queries vehicle data on every call, so once per Dtc built. An MEB vehicle whose module
	 * protocol is empty reports the specification name. Otherwise the strategy's format-04 check
	 * yields "FORMAT_04", and anything else reports the module's protocol.
	 */
	private String getProtocolName(ModuleDTCInfo modDtc, String dtcFormat) {
        CommandInvoker commandInvoker =  CommandHelper.getCommandInvoker();
        VehicleData vehicleData = commandInvoker.invoke(new GetVehicleData());

        if (vehicleData.isMEBVehicle() && modDtc.getProtocol().isEmpty()) {
            return modDtc.getSpecification();
        } else if(getSpecExecStrategy(modDtc.getSpecification()).isDtcFormat04(dtcFormat)){
            return "FORMAT_04";
        } else {
            return modDtc.getProtocol();
        }
	}

	/**
	 * Starts from the tab label and adds the action. The remote prefix is applied before the skip
	 * and permanent suffixes, so those suffixes end the text. E.g. tab "SYSTEMS_TAB_ID", action
	 * "Retest" and remote diagnostics give "Remote diag - System of Modules Retest".
	 */
	private String determineSelfTestUserAction(String currentAction,String tabId) {

	    String userAction =  determineSelfTestUserActionWithTabId(tabId);
        ApplicationPreferencesHelper appPrefHelper = ApplicationPreferencesHelper.getInstance();
        boolean isUserSkippedSnapshot = SelfTestApplicationView.getSingleton().isUserSkippedSnapshot();

		if (currentAction.equalsIgnoreCase("Clear and Retest")) {
			userAction = userAction + " Clear and Retest";
		} else if (currentAction.equalsIgnoreCase("Retest")){
			userAction = userAction + " Retest";
		} else if (currentAction.equalsIgnoreCase("Connected Vehilce")) {
			userAction = "Connected Vehicle";
		} else if (tabId.equalsIgnoreCase("MODULE_TAB_ID") &&
			       currentAction.equalsIgnoreCase("All_CMDTCs")) {
		    userAction = "View CMDTCs";
		} else if (currentAction.equalsIgnoreCase("User Pressed Get Snapshot")) {
			userAction = userAction + " User Pressed Get Snapshot";
		}

		if (RemoteDiagManager.isRemoteDiag()) {
			userAction = "Remote diag" + " - " + userAction;
		}

		// The skip-snapshot suffix needs all four conditions: the user skipped, the preference is
		// set, the toolbox is not viewing CMDTCs, and the active implementation reports all
		// CMDTCs.
		if (isUserSkippedSnapshot && appPrefHelper.isSkipSnapshot() &&
				!(ToolboxManagerSingleton.getInstance().getViewCMDTCs()) &&
				((stimpl != null) ? stimpl.getIsAllCMDTCs() : rdStimpl.getIsAllCMDTCs())) {
			userAction = userAction + " User Skipped Snapshot";
		}
		 //Append the "Show Permanent DTC" text only when permanent DTCs are shown.
        if(SelfTestApplicationView.getSingleton().isShowPermanentDtcs()) {
        	userAction = userAction + " Show Permanent DTC";
        }
		return userAction;
	}

    /**
     * Matches case-insensitively. Any tab id other than the two listed gives "All CMDTCs", and a
     * null tab id throws NullPointerException.
     */
    private String determineSelfTestUserActionWithTabId(String tabId) {

        if (tabId.equalsIgnoreCase("MODULES_TAB_ID")) {
            return "Manual Module Selection";
        } else if (tabId.equalsIgnoreCase("SYSTEMS_TAB_ID")){
            return "System of Modules";
        }
        return "All CMDTCs";
    }

    /**
     * The test id arrives uppercased. MODEA maps to PERM only while permanent DTCs are shown;
     * unlisted ids return null, and writeDTCList then skips the list.
     */
    private DtcType determineDtcType(String testId) {

        if ("MODEA".equals(testId) && !SelfTestApplicationView.getSingleton().isShowPermanentDtcs()) {
            return null;
        }

        switch (testId) {
            case "MODE2":
                return DtcType.MODE_2;
            case "HISTORICAL":
                return DtcType.HISTORICAL;
            case "CONT":
            case "MODE7":
                return DtcType.KOEC;
            case "0X0282":
            case "0X0202":
                return DtcType.DIAGNOSTIC_ROUTINE;
            case "MODEA":
                return DtcType.PERM;
            case "0X407F":
                return DtcType.KOEO_EVAP_LEAK;
            default:
                return null;
        }
    }

    /**
     * Builds the parameter list for one DTC. With a Dtc it returns snapshot parameters; with null
     * it returns freeze-frame parameters. In both cases it sends any new buffer dump to the
     * feedback service.
     */
    private List<FreezeFrameParameterType> createSnapShotOrFreezeFrameData(ModuleDTCInfo modDtcInfo,
                                                                           DTCInfo dtcInfo,
                                                                           Dtc dtcData) {

        LOG.info("Creating snapshot for dtc: " + DTCUtil.convertToPcode(dtcInfo.getDtcNum()) + " on module: " + modDtcInfo.getModule());

        List<FreezeFrameParameterType> freezeFrameParameterTypes = new ArrayList<FreezeFrameParameterType>();
        List<SnapShotDID> lstSnapDID = dtcInfo.getDtcSnapshot();

        if (lstSnapDID != null && !lstSnapDID.isEmpty()) {

            for (SnapShotDID snapDID : lstSnapDID) {
                List<DID> lstDID = snapDID.getDidList();
                String bufferDump = snapDID.getBufferDump();
                // Key for the shared already-sent map, node address plus SAE code, e.g. "7E0" and
                // "P0420" give "7E0P0420".
                String moduleDtc = modDtcInfo.getModuleNodeAddress() + dtcInfo.getSaeCode();

                if (bufferDump != null){
                    bufferDumpToFDSP(modDtcInfo, dtcInfo, bufferDump, moduleDtc);
                }

                // Trigger and current-value entries are added only for snapshots that have a
                // buffer dump or at least one DID.
                if (dtcData != null && (bufferDump != null || !lstDID.isEmpty())) {

                    freezeFrameParameterTypes.add(
                            createFFParameterType(SNAPSHOT_TRIGGER_EVENT, snapDID.getSnapshotMode(), "", true));

                    FreezeFrameParameterType realTimeCurrentEntry = createFFParameterType(modDtcInfo.getCurrentDD00Description(),
                            modDtcInfo.getCurrentDD00Value(),
                            modDtcInfo.getCurrentDD00Unit(),
                            true);
                    freezeFrameParameterTypes.add(realTimeCurrentEntry);

                }


                for (DID did : lstDID) {
                	freezeFrameParameterTypes.add(createFFParameterType(did.getName(),
                            did.getValue(),
                            did.getUnit(),
                            did.isSupported()));
            	}

                if (dtcData != null && bufferDump != null) {
                    // Strips commas and square brackets but keeps spaces, e.g. "[01, 02]" becomes
                    // "01 02".
                    bufferDump = bufferDump.replaceAll("[,\\[\\]]","");
                    freezeFrameParameterTypes.add(createFFParameterType(SNAPSHOT_BUFFER_DUMP, bufferDump, "", true));
                }
            }
        }

        // DTCFZ and MODULE are inserted at positions 0 and 1. For a snapshot this happens only
        // when other entries exist, so a DTC without snapshot data yields an empty list. For a
        // freeze frame it always happens.
        if (!freezeFrameParameterTypes.isEmpty() ||  dtcData == null) {
        	String dtcVal = dtcInfo.getSaeCode();

        	if(dtcData != null) {
        		// Only snapshots have the DTC value reformatted by the spec strategy; freeze
        		// frames keep the raw SAE code.
        		dtcVal = getSpecExecStrategy(modDtcInfo.getSpecification()).formatDtcValue(dtcVal, dtcData);
        	}

            freezeFrameParameterTypes.add(0,
                    createFFParameterType("DTCFZ",dtcVal, "", true));

            freezeFrameParameterTypes.add(1,
                    createFFParameterType("MODULE",modDtcInfo.getModule(), "", true));
        }

        return freezeFrameParameterTypes;
    }

    /**
     * A null value or unit is stored as an empty string, so the generic value always has both
     * fields set.
     */
    private FreezeFrameParameterType createFFParameterType(String param, String value, String unitStr, boolean isSupported) {

        FreezeFrameParameterType freezeFrameParameterType = idsToolsFactory.createFreezeFrameParameterType();
        freezeFrameParameterType.setParameterName(param);

        GenericValueType valueType = idsToolsFactory.createGenericValueType();
        if (null== value){
            valueType.setStr("");
        }
        else
            valueType.setStr(value);
        if (null== unitStr){
            valueType.setUnits("");
        }
        else
            valueType.setUnits(unitStr);

        freezeFrameParameterType.setGenericValue(valueType);
        freezeFrameParameterType.setSupported(isSupported);
        return freezeFrameParameterType;
    }

    /**
     * Builds the extended data entries from the DTC counter values
     * to be written in the session logs.
     * @param dtcInfo
     *  
     */
    private List<FreezeFrameParameterType> createExtendedDataList(DTCInfo dtcInfo) {
        List<FreezeFrameParameterType> extendedList = new ArrayList<FreezeFrameParameterType>();
        Map<Integer,Integer> extDataMap = dtcInfo.getCounterValueMap();
        // Each counter key becomes the parameter name and its count an integer value, in the map's
        // iteration order; no support flag is set.
        for (Map.Entry<Integer,Integer> entry : extDataMap.entrySet()) {
            final FreezeFrameParameterType extendedDataParameters = new FreezeFrameParameterType();
            GenericValueType value = new GenericValueType();
            extendedDataParameters.setParameterName(entry.getKey().toString());
            value.setInt(BigInteger.valueOf(entry.getValue()));
            extendedDataParameters.setGenericValue(value);
            extendedList.add(extendedDataParameters);
        }
        return extendedList;
    }

    /**
     * VW Specific Outcome has multiple sets of Extended Data Record.So, Input is list, Output is List
     * Extract values from extDataRecords and values are written in the session logs
     * @param dtcInfo
     * @return Extended Data Records List 
     *  
     */
    private List<FreezeFrameParameterType> createExtendedDataRecordListVW(DTCInfo dtcInfo) {
        List<FreezeFrameParameterType> extendedList = new ArrayList<FreezeFrameParameterType>();

        List<ExtendedDataRecordList> extendedDataRecordsList = dtcInfo.getExtendedDataRecord();
        if (extendedDataRecordsList != null && !extendedDataRecordsList.isEmpty()) {
            // Flattens the records of every record list into one list, in list order; lists with a
            // null record list are skipped.
            for(ExtendedDataRecordList extendedDataRecord : extendedDataRecordsList){
                
                List<ExtendedDataRecord> extDataRecords = extendedDataRecord.getExtendedDataRecordList();
                if(extDataRecords != null){
                    processExtendedDataRecords(extendedList, extDataRecords);
                    
                }
            }
        }
        return extendedList;
    }

	private void processExtendedDataRecords(List<FreezeFrameParameterType> extendedList,
			List<ExtendedDataRecord> extDataRecords) {
		for(ExtendedDataRecord extDataRecord : extDataRecords) {
		    FreezeFrameParameterType freezeFrameParameterType = new FreezeFrameParameterType();
			GenericValueType valueType = new GenericValueType();
			// A record without a name keeps a null parameter name.
			freezeFrameParameterType.setParameterName(extDataRecord.getName());
			//Empty string for a missing value
			String value = extDataRecord.getValue();
			valueType.setStr(value!=null ? value : "");
			
			ExtendedDataRecordUnitChangeHelper extDataRecordUnitChangeHelper = new ExtendedDataRecordUnitChangeHelper();
			// The value string is read before this conversion call and the unit after it, so the
			// stored value is the one held before conversion.
			extDataRecordUnitChangeHelper.performUnitsConversionforExtDataRecord(extDataRecord);
			//Empty string for a missing unit
			String unit = extDataRecord.getUnit();
			valueType.setUnits(unit != null ? unit : "");
			freezeFrameParameterType.setGenericValue(valueType);
			extendedList.add(freezeFrameParameterType);
		}
	}

    /* (non-Javadoc)
     * @see com.melbevan.fdt.hmi.selftest.commands.FeedbackClearDTCsCommandReceiver#feedbackClearDTCs()
     */
    @Override
    public boolean feedbackClearDTCs() {
        writeFeedbackClearDTC();
        return true;
    }

    public void writeFeedbackClearDTC() {
        //TODO: To be implemented
        LOG.info("writeClearDTCsFeedback() [is yet to be implemented !!]");

    }

    /**
     * Makes this instance the receiver for FeedbackClearDTCsCommandReceiver commands;
     * deregistering removes it by interface class.
     */
    public void registerFeedbackClearDTCsReceiver() {
        CommandUtil.registerReceiver(FeedbackClearDTCsCommandReceiver.class, this);
    }

    public void unregisterFeedbackClearDTCsReceiver() {
        CommandUtil.deregisterReceiver(FeedbackClearDTCsCommandReceiver.class);
    }

    /**
     * Strips commas, brackets and whitespace before checking the leading DID, e.g. "[F4, 0D, 00]"
     * becomes "F40D00". The dump is sent only when the DID is accepted and this module/DTC key has
     * not been sent before.
     */
    public void bufferDumpToFDSP(ModuleDTCInfo modDtcInfo, DTCInfo dtcInfo, String bufferDump, String moduleDtc) {

        String bufferDumpSnapshot =bufferDumpExtract(bufferDump.replaceAll("[,\\[\\]\\s]",""));

        if(bufferDumpSnapshot!=null && !Common.getModuleDidList().containsKey(moduleDtc)){
            sendBufferDumpToFDSP(modDtcInfo, dtcInfo, bufferDumpSnapshot, moduleDtc, bufferDump);

        }
    }
    
    /**
     * The key is recorded only after the send returns, so a FeedbackServiceException or a missing
     * command invoker leaves it unrecorded and a later call can try again. The original, uncleaned
     * dump is stored as the map value.
     */
    public void sendBufferDumpToFDSP(ModuleDTCInfo modDtcInfo, DTCInfo dtcInfo, String bufferDumpSnapshot, String moduleDtc, String bufferDump){
        LOG.info("Sending SnapshotBufferDump Data to FDSP");

        try{
            CommandInvoker commandInvoker =  CommandHelper.getCommandInvoker();
            if( commandInvoker != null) {
                CommandHelper.getCommandInvoker().invoke(
                        new DumpSnapshotBuffer(modDtcInfo.getModuleNodeAddress(), dtcInfo
                                .getSaeCode(), bufferDumpSnapshot,
                                modDtcInfo.getProtocol()));
                Common.getModuleDidList().put(moduleDtc, bufferDump);
            
             }
        }catch(FeedbackServiceException e){
            LOG.error("Send SnapshotBufferDump to FDSP Failed: ", e);
        }
    }
             
    /**
     * Returns the first four hex characters when they form an accepted DID, and null otherwise.
     * For example "F40D00" gives "F40D" (0xF40D is in 0xF400–0xF4FF), while "0050..." gives null
     * (0x50 is below 0x100). Input of three or fewer characters is parsed but always returns null.
     * Non-hex characters make Integer.parseInt throw NumberFormatException, which is not caught
     * here.
     */
    public String bufferDumpExtract(String bufferDump){

        String bufferDumpExtract;
      
        if  (bufferDump.length() > 3) {
            bufferDumpExtract=bufferDump.substring(0, 4); //First four hex characters of the Buffer Dump.
                    }
        else {
            bufferDumpExtract=bufferDump;
        }
            int decimal = Integer.parseInt(bufferDumpExtract, 16);
            String bufferDumpExtract1 = null;
        //Accepted DID ranges at the start of the Buffer Dump.
            if (((decimal >= 0X100 && decimal <=0XD8FF)||(decimal >= 0XDD00 && decimal <=0XDD7F)||
                   (decimal >= 0XF400 && decimal  <= 0XF4FF)|| (decimal >= 0XF600 && decimal  <= 0XF6FF)||
                   (decimal >= 0XF800 && decimal <= 0XF8FF))&& bufferDumpExtract.length() == 4 ) {
                bufferDumpExtract1=bufferDumpExtract;
            }

        LOG.info("Hex value for did at start of buffer dump: " + bufferDumpExtract1);
        return bufferDumpExtract1;
    }

}

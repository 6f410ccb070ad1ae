/*
 * Turns connected-vehicle JSON into per-event DTC results for self test, merges over-the-air
 * update events into the diagnostic history, and later attaches diagnostic procedure links and
 * service bulletins to result rows. parseEvents deserializes the history and inserts or flags OTA
 * entries by timestamp. It then groups each event's DTCs by module, records the event in two maps
 * keyed by event time, and reports module mismatches through the errorState field. DTC keys seen
 * while parsing go into two static collections shared by all instances;
 * usePPTMapTogetTargetPPTLink resolves them with one command call and copies the links onto rows,
 * so it must run after parsing. showCVErrorPopup reads and clears errorState, and
 * getTsbArticlesForCV matches bulletins to rows by SAE code, node address and failure type.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.melbevan.dsp.domain.application.services.Activator;
import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;
import com.melbevan.fdt.hmi.selftest.commands.CVDTCdataCommand;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DiagnosticProcedureData;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelfTestResultsData;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;
import com.melbevan.fdt.hmi.selftest.common.TSBDid;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.json.OsgiJsonSerializerDeserializer;
import com.melbevan.otx.services.rest.client.fdsp.exception.CVServiceException;
import com.melbevan.otx.services.session.SessionException;
import com.melbevan.otx.services.session.command.StoreEvent;
import com.melbevan.otx.services.session.feedback.model.event.EventBuilder;
import com.melbevan.otx.services.session.feedback.model.event.EventUtils;
import com.melbevan.otx.services.session.feedback.model_.fdrs.Event;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.CVDataResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.IDSTools;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ObjectFactory;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SelfTestResultType;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.Article;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetServiceBulletinsForDTCs;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.utils.io.SerializerDeserializer;
import com.melbevan.utils.io.json.JsonSerializerDeserializer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is utilized to parse and filter out the unique DTCs from the event data received from CV web service
 */
public class ParseConnectedVehicleData
{

    private static final Logger LOG = LoggerFactory.getLogger(ParseConnectedVehicleData.class);

    /**
     * Last problem found while parsing: "extra modules" from setModuleInfo, or "missing modules"
     * or "missing and extra modules" from checkVinModules. showCVErrorPopup shows it and resets it
     * to the empty string, which means no problem.
     */
    private String errorState = "";
    /**
     * Per event time, the identifiers of that event (module, SAE code, failure type, or OTA code).
     * Filled by parseEvents and set to null by clearEventSelectionList.
     */
    private Map<String, List<CVDtcIdentifier>> cvEventSelectionList = new HashMap<String, List<CVDtcIdentifier>>();
    /**
     * Set to true when the bulletin lookup in getTsbArticlesForCV throws; only the public setter
     * can set it back to false.
     */
    private boolean dtcPtsServerbulletCommunicationFail = false;
    /**
     * Null until the first getTsbArticlesForCV call assigns it.
     */
    private List<TSBDid> tsbForCVDIdList;
    /**
     * Read from Common.getVinNumber on the first getTsbArticlesForCV call and kept for later
     * calls.
     */
    private String vinNumber;
    /**
     * Static, so every instance shares it. Maps an uppercase key of node address, SAE code, status
     * byte and failure type code to diagnostic procedure links. parseEvents adds keys with null
     * values, and getpptModuleDTCInfo replaces those values with the links returned for them.
     */
    private static final Map<String, List<DiagnosticProcedureData>> MAP_PPT_INFO = new HashMap<>();
    /**
     * Static queue of module entries whose DTC keys were added to MAP_PPT_INFO;
     * getModuleDtcInfoPptCheck sends the whole queue to CVDTCdataCommand.
     */
    private static final List<ModuleDTCInfo> MODULE_DTC_INFO_LIST_PPT = new ArrayList<ModuleDTCInfo>();

    /**
     * @return the dtcPtsServerbulletCommunicationFail
     */
    public boolean isDtcPtsServerbulletCommunicationFail()
    {
        return dtcPtsServerbulletCommunicationFail;
    }

    /**
     * @param dtcPtsServerbulletCommunicationFail
     *            the dtcPtsServerbulletCommunicationFail to set
     */
    public void setDtcPtsServerbulletCommunicationFail(boolean dtcPtsServerbulletCommunicationFail)
    {
        this.dtcPtsServerbulletCommunicationFail = dtcPtsServerbulletCommunicationFail;
    }

    /**
     * @return the tsbForCVDIdList
     */
    public List<TSBDid> getTsbForCVDIdList()
    {
        return tsbForCVDIdList;
    }

    /**
     * @param tsbForCVDIdList
     *            the tsbForCVDIdList to set
     */
    private void setTsbForCVDIdList(List<TSBDid> tsbForCVDIdList)
    {
        this.tsbForCVDIdList = tsbForCVDIdList;
    }

    /**
     * Parses the CV history JSON and the optional OTA JSON into a map from event time to CVEvents,
     * recording only events with accepted DTCs or an OTA change. missingModules is updated in
     * place by checkVinModules. A null history or a bad status code throws
     * CVServiceException("Failed"), and an IOException while reading becomes
     * CVServiceException("Data issue"). Both messages match states that showCVErrorPopup handles.
     */
    @SuppressFBWarnings(value = "SIC_INNER_SHOULD_BE_STATIC_ANON")
    public Map<String, CVEvents> parseEvents(String jsonString, Set<String> missingModules, String jsonStringOfOTA) throws CVServiceException, ParseException
    {

        LOG.info("Start Parsing Events Data");

        JsonSerializerDeserializer deserializer = new JsonSerializerDeserializer(false);
        try
        {
            // Hex node addresses of modules that reported DTCs in any event parsed so far, so
            // checkVinModules counts a module as present if it appeared in an earlier event.
            Set<String> presentCVModules = new HashSet<String>();
            Map<String, CVEvents> cvEventList = new HashMap<String, CVEvents>();
            // May be null; getModuleAcronym then falls back to the module's own acronym.
            VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();

            if (jsonString == null)
            {
                throw new CVServiceException("Failed");
            }

            CVData cvData = deserializer.readValue(jsonString, CVData.class);

            // The CV service reports success as the string "2000"; any other code is treated as a
            // failed retrieval.
            if (!cvData.getStatusCode().equals("2000"))
            {
                throw new CVServiceException("Failed");
            }

            // The OTA merge below inserts into and re-sorts this list in place.
            List<VehicleDataList> diagHistoryList = cvData.getVhDataList();

            // The OSGi-aware serializer is used only to render the list as JSON for the two debug
            // logs, before and after the OTA merge.
            BundleContext context = FrameworkUtil.getBundle(Activator.class).getBundleContext();

            SerializerDeserializer readerWriter = new OsgiJsonSerializerDeserializer(context);

            String diagHistJsonFormat = readerWriter.writeValueAsString(diagHistoryList);

            LOG.debug("Before Integration -- DiagHistList size----" + diagHistoryList.size());

            LOG.debug("Output of DiagHistList without OTA--- -" + diagHistJsonFormat);

            // OTA data is optional. Without it, or when its status code is not "200", the history
            // is used unmerged.
            if (jsonStringOfOTA != null)
            {

                OTAData otaData = deserializer.readValue(jsonStringOfOTA, OTAData.class);
                if (otaData.getStatusCode().equals("200"))
                {
                    LOG.info("Checking OTA date time matching or not ...");

                    for (int i = 0; i < otaData.getOTADataList().size(); i++)
                    {
                        FuseData fuse = otaData.getOTADataList().get(i);

                        String otaEventDate = fuse.getLatestStatus().getVehicleTimeStamp();
                        String rawVehicleStatus = fuse.getLatestStatus().getRawVehicleStatus();

                        // Only these five raw statuses become OTA entries; any other status, or a
                        // null one, is skipped.
                        if (rawVehicleStatus != null && (rawVehicleStatus.equals("OTAM_S1021") || rawVehicleStatus.equals("OTAM_S1008") || rawVehicleStatus.equals("OTAM_S1009")
                                || rawVehicleStatus.equals("OTAM_S0028") || rawVehicleStatus.equals("OAOCC_E1007")))
                        {
                            String otaDateTime;
                            // An empty vehicle timestamp falls back to the creation date, which
                            // formatUnixDate treats as milliseconds. Otherwise the timestamp is
                            // read as epoch seconds and multiplied by 1000L, so the product is
                            // computed as a long and does not overflow int. A non-numeric
                            // timestamp throws NumberFormatException, which the IOException
                            // handler below does not catch.
                            if (otaEventDate.isEmpty())
                            {
                                long otaDate = fuse.getCreationDate();
                                otaDateTime = formatUnixDate(otaDate);
                            }
                            else
                            {
                                int value = Integer.parseInt(otaEventDate);
                                // The ".000" in the pattern is literal text, so the result always
                                // has whole seconds and a fixed ".000" suffix. findIndexEventTime
                                // compares this exact string.
                                otaDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000").format(new Date(value * 1000L));
                            }

                            // Looks for the first history entry on the same calendar day,
                            // comparing only the first ten characters (the yyyy-MM-dd part).
                            int otaEventDateIndex = findIndex(diagHistoryList, otaDateTime);
                            VehicleDataList vhDataListNew = new VehicleDataList();
                            OTAAlert alert = new OTAAlert();
                            alert.setRawVehicleStatus(rawVehicleStatus);
                            // Only when no entry matches is the else branch taken. In that branch
                            // the new entry is appended and the list is not re-sorted.
                            if (otaEventDateIndex >= 0)
                            {
                                // 0 when that same-day entry has exactly the same time string, -1
                                // otherwise.
                                int otaEventDateTimeIndex = findIndexEventTime(diagHistoryList, otaDateTime, otaEventDateIndex);
                                VehicleDataList vhDataList = diagHistoryList.get(otaEventDateIndex);
                                // On an exact time match, the existing entry is flagged as an OTA
                                // change in place. Otherwise a new standalone entry is filled with
                                // the OTA time as both event and alert time and odometer -1.
                                if (otaEventDateTimeIndex == 0)
                                {
                                    vhDataList.setOtaChange(true);
                                    vhDataList.setOTAAlert(alert);
                                }
                                else
                                {
                                    vhDataListNew.setEventTime(otaDateTime);
                                    vhDataListNew.setAlertSentTime(otaDateTime);
                                    vhDataListNew.setOtaChange(true);
                                    vhDataListNew.setOdometer(-1);
                                    vhDataListNew.setOTAAlert(alert);
                                }
                                // parse reads only up to the seconds field and ignores the
                                // trailing ".000" of otaDateTime, so both strings can be compared
                                // as dates.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date1 = format.parse(diagHistoryList.get(otaEventDateIndex).getEventTime());
                                Date date2 = format.parse(otaDateTime);
                                // An OTA time later than the matched entry is inserted before it,
                                // and an earlier one after it. Equal times put the flagged entry
                                // back at its own index and insert nothing. For example, a
                                // same-day entry earlier than the OTA gives date1 < date2, so the
                                // new entry takes that entry's index.
                                if (date1.compareTo(date2) < 0)
                                {
                                    diagHistoryList.add(otaEventDateIndex, vhDataListNew);
                                }
                                else if (date1.compareTo(date2) == 0)
                                {
                                    diagHistoryList.set(otaEventDateIndex, vhDataList);
                                }
                                else
                                {
                                    diagHistoryList.add(otaEventDateIndex + 1, vhDataListNew);
                                }
                                // Sorting the event time strings in descending order puts the
                                // newest first. This matches chronological order only while every
                                // event time has the same fixed-width layout.
                                Collections.sort(diagHistoryList, new Comparator<VehicleDataList>() {
                                    @Override
                                    public int compare(VehicleDataList o1, VehicleDataList o2)
                                    {
                                        return o2.getEventTime().compareTo(o1.getEventTime());
                                    }
                                });
                            }
                            else
                            {

                                vhDataListNew.setEventTime(otaDateTime);
                                vhDataListNew.setAlertSentTime(otaDateTime);
                                vhDataListNew.setOtaChange(true);
                                vhDataListNew.setOdometer(-1);
                                vhDataListNew.setOTAAlert(alert);
                                diagHistoryList.add(vhDataListNew);
                            }
                        }

                    }
                }
            }
            String otaIntegrateData = readerWriter.writeValueAsString(diagHistoryList);

            LOG.debug("After integration - DiagHistList size----" + diagHistoryList.size());

            LOG.debug("Final output of DiagHistList with OTA--- -" + otaIntegrateData);

            // Builds one CVEvents per entry of cvData.getVhDataList(), reading the isDtcChange and
            // isOtaChange flags set on the entries.
            for (VehicleDataList vhDataList : cvData.getVhDataList())
            {
                CVEvents events = new CVEvents();
                events.setEventTime(vhDataList.getEventTime());
                List<CVDtcIdentifier> cvDtcIdentifierList = new ArrayList<CVDtcIdentifier>();
                if (vhDataList.isDtcChange())
                {
                    List<ModuleDTCInfo> moduledtcInfoList = new ArrayList<ModuleDTCInfo>();
                    List<String> cvModules = new ArrayList<String>();
                    // An event flagged as a DTC change but without metadata or a module list
                    // records nothing, unless it is also an OTA change.
                    if (vhDataList.getVhMetadata() != null && vhDataList.getVhMetadata().getDtcModuleInfo() != null)
                    {
                        for (DtcModuleInfo moduleDTC : vhDataList.getVhMetadata().getDtcModuleInfo())
                        {
                            CVDtcIdentifier cvDtcIdentifier = new CVDtcIdentifier();
                            // A DTC without an ECU id cannot be mapped to a module, so it is
                            // logged and skipped.
                            if(moduleDTC.getEcuId()==null)
                            {
                                LOG.error("Data Issue : The event with timestamp {} has a dtc with ECU ID as null", vhDataList.getEventTime());
                                continue;
                            }
                            String nodeAddress = moduleDTC.getEcuId();
                            // Entries without a usable node address ("" or "NONE") are not mapped to a module.
                            if (nodeAddress != null && !nodeAddress.equals("") && !nodeAddress.equals("NONE"))
                            {
                                // The ECU id is hex: "07E0" parses to 2016 and looks up the module
                                // with that node address. A non-hex id throws
                                // NumberFormatException.
                                Module module = SelfTestApplicationView.getSingleton().getNodeAddressToModuleMap().get(Integer.parseInt(nodeAddress, 16));
                                // Unless the CV_DISPLAY_ALLMODULES property is "true", DTCs from
                                // modules unknown to this vehicle are dropped. With the property
                                // set, they are kept and setModuleInfo sets the state to "extra
                                // modules".
                                if (!Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.CV_DISPLAY_ALLMODULES)))
                                {
                                    if (module == null)
                                    {
                                        continue;
                                    }
                                }
                                // Finds a module entry already built in this event, matched by raw
                                // ECU id or by acronym, so that all of a module's DTCs share one
                                // entry.
                                ModuleDTCInfo moduleDTCInfo = getIfModuleDtcInfoExists(moduleDTC, moduledtcInfoList, module, vehicleData);
                                DtcList dtcs = null;
                                DTCInfo dtcInfo = createDtcInfo(moduleDTC);
                                // Key for the link lookup. For example, ECU id "07E0", SAE code
                                // "P0420", status byte 47 and failure type code 0 give
                                // "07E0_P0420_47_0" once uppercased.
                                String strPPTKey = nodeAddress + "_" + dtcInfo.getSaeCode() + "_" + String.format("%d_%d", dtcInfo.getStatusByteDesc(), dtcInfo.getFailureTypeCode());
                                // First DTC of this module in this event: builds a new entry with
                                // one DtcList whose test id and description are "CONT".
                                if (moduleDTCInfo == null)
                                {
                                    moduleDTCInfo = new ModuleDTCInfo();
                                    dtcs = new DtcList();
                                    List<DtcList> dtcList = new ArrayList<DtcList>();
                                    List<DTCInfo> dtcInfoList = new ArrayList<DTCInfo>();
                                    moduleDTCInfo.setSpecification(moduleDTC.getEcuStatus());
                                    setModuleInfo(moduleDTCInfo, module, moduleDTC, vehicleData);
                                    // Stores the ECU id in the form checkVinModules looks modules
                                    // up by: Integer.toHexString of the node address, which is
                                    // lowercase with no leading zeros.
                                    cvModules.add(Integer.toHexString(Integer.parseInt(nodeAddress, 16)));
                                    dtcs.setTestId("CONT");
                                    dtcs.setTestDesc("CONT");
                                    dtcInfoList.add(dtcInfo);
                                    dtcs.setDtcInfoList(dtcInfoList);
                                    dtcList.add(dtcs);
                                    moduleDTCInfo.setModuleDtcList(dtcList);
                                    moduledtcInfoList.add(moduleDTCInfo);
                                    // Because the map is static, a key is queued only the first
                                    // time it is seen in any parse, and only for DTCs with an SAE
                                    // code. The null value marks the key as waiting for a link.
                                    if (!MAP_PPT_INFO.containsKey(strPPTKey.toUpperCase(Locale.ENGLISH)) && dtcInfo.getSaeCode()!=null)
                                    {
                                        MAP_PPT_INFO.put(strPPTKey.toUpperCase(Locale.ENGLISH), null);
                                        MODULE_DTC_INFO_LIST_PPT.add(moduleDTCInfo);
                                    }
                                }
                                else
                                {
                                    if (!MAP_PPT_INFO.containsKey(strPPTKey.toUpperCase(Locale.ENGLISH)) && dtcInfo.getSaeCode()!=null)
                                    {
                                        // The module of this event is queued unless it is already
                                        // in the queue.
                                        if (!MODULE_DTC_INFO_LIST_PPT.contains(moduleDTCInfo))
                                        {
                                            MODULE_DTC_INFO_LIST_PPT.add(moduleDTCInfo);
                                        }
                                        MAP_PPT_INFO.put(strPPTKey.toUpperCase(Locale.ENGLISH), null);
                                    }
                                    List<DtcList> moduleDtcList = moduleDTCInfo.getModuleDtcList();
                                    // Appends the DTC to each of the module's DtcLists; entries
                                    // built above have exactly one.
                                    for (DtcList dtclist : moduleDtcList)
                                    {
                                        if(dtclist.getDtcInfoList() != null)
                                        {
                                            dtclist.getDtcInfoList().add(dtcInfo);
                                        }
                                    }

                                }

                                // One identifier per accepted DTC, carrying the event's odometer
                                // and the module name resolved for the entry.
                                cvDtcIdentifier.setOdometer(vhDataList.getOdometer());
                                cvDtcIdentifier.setModule(moduleDTCInfo.getModule());
                                assignSaeCodeAndFailureType(cvDtcIdentifier, dtcInfo);
                                cvDtcIdentifierList.add(cvDtcIdentifier);
                            }

                            // Runs once per DTC rather than once per event; adding the same
                            // addresses again and re-marking the status gives the same result each
                            // time.
                            presentCVModules.addAll(cvModules);
                            indicatePassOrFailForDTC(moduledtcInfoList);
                        }

                    }

                    // Events whose DTCs were all skipped are recorded only if they also carry an
                    // OTA change.
                    if (!moduledtcInfoList.isEmpty())
                    {
                        // Module presence is checked against all modules seen so far. The grouped
                        // DTCs are then turned into self test results through the self test
                        // session.
                        checkVinModules(moduledtcInfoList, presentCVModules, missingModules);
                        HmiApplication hmiApplication = SelfTestApplicationView.getSingleton().getHmiApplication();
                        SelfTestHmiApplication selfTestHmiApplication = (SelfTestHmiApplication) hmiApplication;
                        SelfTestResultsData resultData = selfTestHmiApplication.getSelfTestSessionResults().parseResultsData(moduledtcInfoList);
                        events.setResultData(resultData);
                        // Both maps are keyed by event time, so a later event with the same time
                        // string replaces an earlier one.
                        cvEventSelectionList.put(vhDataList.getEventTime(), cvDtcIdentifierList);
                        cvEventList.put(vhDataList.getEventTime(), events);
                    }
                }
                // An OTA change adds an identifier with empty module, SAE code and failure type,
                // and the raw OTA status as its code. It joins any DTC identifiers of the same
                // event, and the event is recorded even when it has no DTC results.
                if (vhDataList.isOtaChange())
                {

                    CVDtcIdentifier cvDtcIdentifier = new CVDtcIdentifier();

                    cvDtcIdentifier.setDtcFailureType("");
                    cvDtcIdentifier.setDtcSAECode("");
                    cvDtcIdentifier.setModule("");
                    cvDtcIdentifier.setOTACode(vhDataList.getOTAAlert().getRawVehicleStatus());
                    cvDtcIdentifierList.add(cvDtcIdentifier);
                    cvEventSelectionList.put(vhDataList.getEventTime(), cvDtcIdentifierList);
                    cvEventList.put(vhDataList.getEventTime(), events);
                }

            }

            LOG.info("event list size = {}", cvEventSelectionList.size());
            LOG.info("Parsing Events Data completed");
            return cvEventList;

        }
        catch (IOException exception)
        {
            LOG.error(" Exception occured while parsing Json Object: {}", exception);
            throw new CVServiceException("Data issue");
        }

    }

    /**
     * Static step to run after parseEvents: resolves all queued DTC keys with one command call,
     * then copies the links onto each row whose key has them. Rows come back in the same order,
     * and rows without a key or a link are kept unchanged. An empty SAE code is written as 0 in
     * the key, and the raw status byte and failure type code are inserted through %s.
     */
    public static List<SortModuleTestData> usePPTMapTogetTargetPPTLink(List<SortModuleTestData> tempResultData)
    {
        List<SortModuleTestData> resultData = new ArrayList<SortModuleTestData>();
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        getModuleDtcInfoPptCheck(commandInvoker);

        for (SortModuleTestData rd : tempResultData)
        {
            // For example, node address "7e0", SAE code "P0420", raw status byte "47" and failure
            // type code "0" give "7e0_P0420_47_0", which is looked up as "7E0_P0420_47_0".
            String strPPT = rd.getModuleNodeAddress() + "_" + (rd.getSaeCode().isEmpty() ? 0 : rd.getSaeCode()) + "_" + String.format("%s_%s", rd.getRawStatusByte(), rd.getFailureTypeCode());

            if (MAP_PPT_INFO.containsKey(strPPT.toUpperCase(Locale.ENGLISH)))
            {
                // A key with a null value was queued but got no link back, so the row keeps
                // whatever links it already had.
                if (MAP_PPT_INFO.get(strPPT.toUpperCase(Locale.ENGLISH)) != null)
                {
                    rd.setDiagnosticProcedureLinks(MAP_PPT_INFO.get(strPPT.toUpperCase(Locale.ENGLISH)));
                }
            }
            resultData.add(rd);
        }
        return resultData;
    }

    /**
     * Does nothing when no module is queued. If the command throws, the error is logged and the
     * empty list is passed on, so every key keeps its null value.
     */
    private static void getModuleDtcInfoPptCheck(CommandInvoker commandInvoker)
    {
        if (!MODULE_DTC_INFO_LIST_PPT.isEmpty())
        {
            List<ModuleDTCInfo> moduledtcInfoListPPTResult = new ArrayList<ModuleDTCInfo>();
            try
            {
                moduledtcInfoListPPTResult = commandInvoker.invoke(new CVDTCdataCommand(MODULE_DTC_INFO_LIST_PPT));
            }

            catch (Exception ex) 
            {
                LOG.error("usePPTMapTogetTargetPPTLink", ex);

            }
            getpptModuleDTCInfo(moduledtcInfoListPPTResult);
        }

    }

    /**
     * Only keys that are already queued are updated; DTCs returned under any other key are
     * ignored. Each key is rebuilt from the returned module's node address and the DTC's SAE code,
     * status byte and failure type code.
     */
    private static void getpptModuleDTCInfo(List<ModuleDTCInfo> moduledtcInfoListPPTResult)
    {
        for (ModuleDTCInfo pptModuleDTCInfo : moduledtcInfoListPPTResult)
        {
            List<DtcList> moduleDtcList = pptModuleDTCInfo.getModuleDtcList();
            for (DtcList dtclist : moduleDtcList)
            {
                if(dtclist.getDtcInfoList() != null)
                {
                for (DTCInfo dtcInfo : dtclist.getDtcInfoList())
                {
                    String strPPT = pptModuleDTCInfo.getModuleNodeAddress() + "_" + dtcInfo.getSaeCode() + "_" + String.format("%d_%d", dtcInfo.getStatusByteDesc(), dtcInfo.getFailureTypeCode());

                    if (MAP_PPT_INFO.containsKey(strPPT.toUpperCase(Locale.ENGLISH)))
                    {
                        MAP_PPT_INFO.put(strPPT.toUpperCase(Locale.ENGLISH), dtcInfo.getDiagnosticProcedureLink());
                    }
                }
                }
            }
        }
    }

    /**
     * Returns the index of the first entry whose event time starts with the same yyyy-MM-dd day as
     * otaDateTime, or -1. Every event time checked must be at least ten characters long, or
     * substring throws.
     */
    private int findIndex(List<VehicleDataList> diagHistDataList, String otaDateTime)
    {
        int k = -1;
        for (int i = 0; i < diagHistDataList.size(); i++)
        {
            if (diagHistDataList.get(i).getEventTime().substring(0, 10).equals(otaDateTime.substring(0, 10)))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns 0 when the entry at index has exactly the OTA time string, else -1. index must be a
     * valid position, such as the one findIndex returns.
     */
    private int findIndexEventTime(List<VehicleDataList> diagHistoryList, String otaDateTime, int index)
    {
        int i = -1;
        if (diagHistoryList.get(index).getEventTime().equals(otaDateTime))
            i++;
        return i;
    }

    /**
     * Treats date as milliseconds since the epoch and formats it in the default time zone, with
     * the same layout as the seconds-based branch of parseEvents.
     */
    private String formatUnixDate(long date)
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000").format(new Date(date));

    }

    /**
     * Copies the SAE code and a two-digit uppercase hex failure type; for example, failure type
     * number 19 gives "13". Both fields become empty when there is no failure type, or when the
     * DTC is both absent and numbered 0.
     */
    private void assignSaeCodeAndFailureType(CVDtcIdentifier dtcIdentifier, DTCInfo dtcInfo)
    {
        if (!(dtcInfo.getDtc() == null && dtcInfo.getDtcNum() == 0) && dtcInfo.getFailureType() != null)
        {
            dtcIdentifier.setDtcSAECode(dtcInfo.getSaeCode());
            dtcIdentifier.setDtcFailureType(String.format("%02X", dtcInfo.getFailureType().getNumber()));
        }
        else
        {
            dtcIdentifier.setDtcSAECode("");
            dtcIdentifier.setDtcFailureType("");
        }
    }

    /**
     * Marks each non-empty DtcList "Completed" when the module's specification (its ECU status) is
     * "GDS" or "GGDS", and "Failed" otherwise. Empty or null lists keep their status.
     */
    private void indicatePassOrFailForDTC(List<ModuleDTCInfo> moduledtcInfoList)
    {
        for (ModuleDTCInfo moduleDTCInfo : moduledtcInfoList)
        {
            List<DtcList> moduleDtcList = moduleDTCInfo.getModuleDtcList();
            for (DtcList dtcs : moduleDtcList)
            {

                if (!(dtcs.getDtcInfoList() == null || dtcs.getDtcInfoList().isEmpty()))
                {
                    if (moduleDTCInfo.getSpecification() != null && (moduleDTCInfo.getSpecification().equals("GDS") || moduleDTCInfo.getSpecification().equals("GGDS")))
                    {
                        dtcs.setTestStatus("Completed");
                    }
                    else
                    {
                        dtcs.setTestStatus("Failed");
                    }
                }
            }
        }
    }

    /**
     * Returns the first entry whose module name equals, ignoring case, either the ECU id (as
     * stored for unmapped modules) or the mapped module's acronym; null when none matches.
     */
    private ModuleDTCInfo getIfModuleDtcInfoExists(DtcModuleInfo moduleDTC, List<ModuleDTCInfo> moduledtcInfoList, Module module, VehicleData vehicleData)
    {
        ModuleDTCInfo availableModuleDtcInfo = null;
        for (ModuleDTCInfo moduleDtcInfo : moduledtcInfoList)
        {
            if (moduleDtcInfo.getModule().equalsIgnoreCase(moduleDTC.getEcuId()) || (module != null && moduleDtcInfo.getModule().equalsIgnoreCase(getModuleAcronym(module, vehicleData))))
            {
                availableModuleDtcInfo = moduleDtcInfo;
                break;
            }
        }

        return availableModuleDtcInfo;
    }

    /**
     * Builds a DTCInfo from one CV record: the number from convertDtcNumber, a Dtc proxy with id
     * "dtc_" plus uppercase hex digits, and the failure type and status byte parsed as hex. For
     * "P0420" the number is 0x0420 = 1056 and the id is "dtc_0420". An unknown prefix gives -1,
     * which %04X prints as "FFFFFFFF".
     */
    public DTCInfo createDtcInfo(DtcModuleInfo moduleDTC)
    {
        DTCInfo dtcInfo = new DTCInfo();
        Dtc dTC = ProxyMdxObject.createProxy(Dtc.class);
        convertDtcNumber(moduleDTC, dtcInfo);
        dtcInfo.setSaeCode(moduleDTC.getDtcCode());
        int dtcNum = dtcInfo.getDtcNum();
        dTC.setId("dtc_" + String.format("%04X", dtcNum));
        dTC.setNumber(dtcNum);
        dtcInfo.setDtc(dTC);
        if (moduleDTC.getFailureType() != null)
        {
            DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
            // Surrounding spaces are trimmed first, so " 13" becomes Short.decode("0X13") = 19. A
            // value that is not hex throws NumberFormatException.
            failureType.setNumber(Short.decode("0X" + moduleDTC.getFailureType().trim()));
            dtcInfo.setFailureType(failureType);
        }

        if (moduleDTC.getDtcStatus() != null)
        {
            // A status of "2F" decodes to 47, the number used in the link keys.
            dtcInfo.setStatusByteDesc(Integer.decode("0X" + moduleDTC.getDtcStatus().trim()));
        }

        return dtcInfo;
    }

    /**
     * Maps the first two characters of the SAE code to one leading hex digit and keeps characters
     * 2 to 4. P0-P3 give 0-3, C1 and C2 give 5 and 6, B0-B3 give 8-B, and U0-U3 give C-F; for
     * example, "U0100" becomes "C100" = 49408. Any other prefix, including C0 and C3, gives -1. A
     * null code leaves the number untouched, characters after the fifth are ignored, and a code
     * shorter than five characters throws StringIndexOutOfBoundsException.
     */
    private void convertDtcNumber(DtcModuleInfo dtc, DTCInfo dtcInfo)
    {
        String dtcId = "";
        if (dtc.getDtcCode() != null)
        {
            String parsedString = dtc.getDtcCode().substring(0, 2);
            if (!parsedString.equals(""))
            {
                switch (parsedString)
                {
                case "C1":
                    dtcId = "5" + dtc.getDtcCode().substring(2, 5);
                    break;
                case "C2":
                    dtcId = "6" + dtc.getDtcCode().substring(2, 5);
                    break;
                case "U0":
                    dtcId = "C" + dtc.getDtcCode().substring(2, 5);
                    break;
                case "U1":
                    dtcId = "D" + dtc.getDtcCode().substring(2, 5);
                    break;
                case "U2":
                    dtcId = "E" + dtc.getDtcCode().substring(2, 5);
                    break;
                case "U3":
                    dtcId = "F" + dtc.getDtcCode().substring(2, 5);
                    break;
                case "P0":
                    dtcId = "0" + dtc.getDtcCode().substring(2, 5);
                    break;
                case "P1":
                    dtcId = "1" + dtc.getDtcCode().substring(2, 5);
                    break;
                case "P2":
                    dtcId = "2" + dtc.getDtcCode().substring(2, 5);
                    break;
                case "P3":
                    dtcId = "3" + dtc.getDtcCode().substring(2, 5);
                    break;
                case "B0":
                    dtcId = "8" + dtc.getDtcCode().substring(2, 5);
                    break;
                case "B1":
                    dtcId = "9" + dtc.getDtcCode().substring(2, 5);
                    break;
                case "B2":
                    dtcId = "A" + dtc.getDtcCode().substring(2, 5);
                    break;
                case "B3":
                    dtcId = "B" + dtc.getDtcCode().substring(2, 5);
                    break;
                default:
                    dtcId = "0000";
                    break;
                }

                if (!dtcId.equals(""))
                {
                    if (dtcId.equals("0000"))
                    {
                        dtcInfo.setDtcNum(-1);
                    }
                    else
                    {
                        dtcInfo.setDtcNum(new BigInteger(dtcId, 16).intValue());
                    }

                }
            }
        }
    }

    /**
     * Returns "GGDS-14229" only for ECU status "GGDS" and "GDS-CAN" for any other value; a null
     * status throws NullPointerException.
     */
    public String getProtocol(DtcModuleInfo moduleDTC)
    {
        return (moduleDTC.getEcuStatus().equals("GGDS")) ? "GGDS-14229" : "GDS-CAN";
    }

    /**
     * With a mapped module, the entry takes the module's hex node address, preferred acronym, own
     * acronym and network type. Without one, it uses the raw ECU id for both address and name,
     * leaves the other fields empty, and sets errorState to "extra modules", overwriting any
     * earlier state.
     */
    private void setModuleInfo(ModuleDTCInfo moduleDTCInfo, Module module, DtcModuleInfo moduleDTC, VehicleData vehicleData)
    {
        if (module != null)
        {
            // Lowercase hex without leading zeros, the same form that checkVinModules compares.
            moduleDTCInfo.setModuleNodeAddress(Integer.toHexString(module.getNodeAddress()));
            moduleDTCInfo.setModule(getModuleAcronym(module, vehicleData));
            moduleDTCInfo.setModuleName(module.getAcronym());
            moduleDTCInfo.setPhysicalNetworkName(module.getNetworkType().toString());

        }
        else
        {
            errorState = "extra modules";
            moduleDTCInfo.setModuleNodeAddress(moduleDTC.getEcuId());
            moduleDTCInfo.setModule(moduleDTC.getEcuId());
            moduleDTCInfo.setModuleName("");
            moduleDTCInfo.setPhysicalNetworkName("");
        }
        String protocol = moduleDTC.getEcuStatus().equals("GGDS") ? "GGDS-14229" : "GDS-CAN";
        moduleDTCInfo.setProtocol(protocol);
    }

    /**
     * Prefers the acronym the vehicle data gives for the node address. Falls back to the module's
     * own acronym when there is no vehicle data or it has no entry for that address.
     */
    public String getModuleAcronym(Module module, VehicleData vehicleData)
    {
        if (vehicleData != null)
        {
            String acronym = vehicleData.getModuleAcronym(module.getNodeAddress());
            return acronym != null ? acronym : module.getAcronym();
        }

        return module.getAcronym();
    }

    /**
     * Shows one popup with the message lines for the current state; missingModules is read only
     * for the two missing-module states.
     */
    public void showCVErrorPopup(String parseState, Set<String> missingModules)
    {
        // An empty state shows the state computed by the last parse, if any. Only "Failed" and
        // "Data issue" also store a result event. errorState is cleared once the popup is shown.
        errorState = parseState.equals("") ? errorState : parseState;
        if (!errorState.equals(""))
        {
            String[] messages = new String[1];
            switch (errorState)
            {
            case "Failed":
                messages[0] = Translator.getMessage("cv.data.not.retrieved");
                generateResultData(CVDataResultType.TIMEOUT);
                break;
            case "Data issue":
                messages[0] = Translator.getMessage("cv.data.process.error");
                generateResultData(CVDataResultType.FAILURE);
                break;
            case "extra modules":
                messages[0] = Translator.getMessage("cv.data.unexpected.modules");
                break;
            case "missing modules":
                messages = new String[3];
                messages[0] = Translator.getMessage("cv.data.missing.modules.0", missingModules.toString());
                messages[1] = Translator.getMessage("cv.data.missing.modules.1");
                messages[2] = Translator.getMessage("cv.data.missing.modules.2");
                break;
            case "missing and extra modules":
                messages = new String[4];
                messages[0] = Translator.getMessage("cv.data.unexpected.modules");
                messages[1] = Translator.getMessage("cv.data.missing.modules.0", missingModules.toString());
                messages[2] = Translator.getMessage("cv.data.missing.modules.1");
                messages[3] = Translator.getMessage("cv.data.missing.modules.2");
                break;
            default:
                break;
            }
            // Every state uses the same "keystateManager.popup" title and "fdt.ok" button.
            SimplePopupRunnable.showPopup(Translator.getMessage("keystateManager.popup"), messages, "fdt.ok", true);
            errorState = "";
        }
    }

    public void generateResultData(CVDataResultType resultType)
    {
        // Build self test result data carrying only the CV result, to store it in the session logs.
        List<JAXBElement<? extends JAXBSerialisable>> selfTestResultsData = new ArrayList<JAXBElement<? extends JAXBSerialisable>>();
        SelfTestResultType selfTestResultType = new SelfTestResultType();
        selfTestResultType.setCvDataResult(resultType);

        // ObjectFactory wraps the result type as a self test element so it can be placed in the
        // IDS tools content.
        selfTestResultsData.add(new ObjectFactory().createSelfTest(selfTestResultType));
        storeCvResultData(selfTestResultsData);
    }

    /**
     * Puts all given elements into one IDSTools content, builds an event with this HMI's process
     * id and the current time, and stores it with StoreEvent. A SessionException is logged and not
     * rethrown, so callers get no sign of the failure.
     */
    public void storeCvResultData(List<JAXBElement<? extends JAXBSerialisable>> selfTestResultElements)
    {
        try
        {
            IDSTools idsTools = new IDSTools();

            // Add each result element to the IDS tools content
            for (JAXBElement<? extends JAXBSerialisable> selfTestResultData : selfTestResultElements)
            {
                idsTools.getContents().add(selfTestResultData);
            }

            HmiApplication hmiApplication = SelfTestApplicationView.getSingleton().getHmiApplication();
            // The application id is the process uid of the HMI's bundle application, which ties
            // the stored event to this session.
            Event event = new EventBuilder().setContent(idsTools).setApplicationId(hmiApplication.getBundleApplication().getProcUid()).createEvent();
            event.setTimestamp(EventUtils.toXMLGregorianCalendar(new Date()));
            CommandUtil.invokeCommand(new StoreEvent(event));

            LOG.info("Selftest Results data written into session logs. [Total CV elements : {}] ", selfTestResultElements.size());
        }
        catch (SessionException e)
        {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * A vehicle module counts as missing when its lowercase hex node address (2016 as "7e0") is
     * not in presentCVModules. The state changes from "" to "missing modules" and from "extra
     * modules" to "missing and extra modules"; other states stay as they are. Modules that are
     * present are removed from missingModules, so the set reflects the latest check.
     */
    private void checkVinModules(List<ModuleDTCInfo> dtcInfoList, Set<String> presentCVModules, Set<String> missingModules)
    {
        for (Module module : SelfTestApplicationView.getSingleton().getModulesListWrapper())
        {
            String address = Integer.toHexString(module.getNodeAddress());

            if (!presentCVModules.contains(address))
            {
                if (errorState.equals(""))
                {
                    errorState = "missing modules";
                }
                errorState = errorState.equals("extra modules") ? "missing and extra modules" : errorState;
                missingModules.add(module.getAcronym());
            }
            else
            {
                missingModules.remove(module.getAcronym());
            }
        }
    }

    /**
     * Returns the field's map itself, and null after clearEventSelectionList.
     */
    public Map<String, List<CVDtcIdentifier>> getCvEventSelectionList()
    {
        return cvEventSelectionList;
    }

    /**
     * Looks up service bulletins for the DTCs in one command call and attaches them to matching
     * rows. If the call fails, the communication flag is set and the empty article map leaves
     * every row unchanged.
     */
    public void getTsbArticlesForCV(List<DTC> dtcList, List<SortModuleTestData> resultData)
    {
        Map<DTC, List<Article>> articles = new HashMap<>();

        List<TSBDid> tsbDidLst = new ArrayList<>();

        if (vinNumber == null)
        {
            vinNumber = Common.getVinNumber();
        }

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        try
        {
            articles = commandInvoker.invoke(new GetServiceBulletinsForDTCs(dtcList));

        }

        catch (Exception ex) 
        {
            LOG.error("GetServiceBulletins encountered an exception", ex);
            this.setDtcPtsServerbulletCommunicationFail(true);
        }
        // Stores a new empty list on each call; setTsb does not add to it.
        setTsbForCVDIdList(tsbDidLst);
        setTsb(articles, resultData);
    }

    /**
     * For each bulletin DTC, a row matches when the SAE code, node address and failure type are
     * all equal, ignoring case. A DTC with any of these fields null matches no row.
     */
    private void setTsb(Map<DTC, List<Article>> articles, List<SortModuleTestData> resultData)
    {
        if (articles != null && articles.size() > 0)
        {
            for (Map.Entry<DTC, List<Article>> entry : articles.entrySet())
            {
                DTC finalDtc = entry.getKey();

                for (SortModuleTestData smt : resultData)
                {
                    if (finalDtc.getDTCTransform() != null && finalDtc.getDTCTransform().equalsIgnoreCase(smt.getSaeCode()))
                    {
                        if (finalDtc.getNodeAddress() != null && finalDtc.getNodeAddress().equalsIgnoreCase(smt.getModuleNodeAddress()))
                        {
                            if (finalDtc.getDTCFailureType() != null && finalDtc.getDTCFailureType().equalsIgnoreCase(smt.getFailureType()))
                            {

                                // A fresh list for each matched row, so a row holds only the
                                // articles of its own DTC.
                                setTsbDid(new ArrayList<TSBDid>(), smt, entry);

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The first article starts the list and sets it on the row with the description expanded;
     * later articles are added only when they are not duplicates. A DTC with no articles leaves
     * the row untouched.
     */
    private void setTsbDid(List<TSBDid> tsbDidLst, SortModuleTestData smt, Map.Entry<DTC, List<Article>> entry)
    {
        for (Article article : entry.getValue())
        {
            TSBDid tsbDid = new TSBDid();
            tsbDid.setArticleId(article.getArticleID());
            tsbDid.setArticleType(article.getType());
            tsbDid.setArticleTitle(article.getTitle());

            if (tsbDidLst.isEmpty())
            {

                tsbDidLst.add(tsbDid);

                smt.setTsbDidList(tsbDidLst);
                smt.setDescriptionExpanded(true);

            }

            else
            {

                checkTSBPresentInList(smt, tsbDidLst, tsbDid);

            }

        }
    }

    /**
     * A duplicate must have the same id, title and type, all compared ignoring case, so an article
     * that shares only the id is added as a new entry. A null id, title or type on an article
     * already in the list throws NullPointerException.
     */
    private void checkTSBPresentInList(SortModuleTestData smt, List<TSBDid> tsbDidLst, TSBDid tsbDid)
    {

        boolean bFound = false;

        for (TSBDid tsbDid1 : tsbDidLst)
        {

            if (tsbDid1.getArticleId().equalsIgnoreCase(tsbDid.getArticleId()) && tsbDid1.getArticleTitle().equalsIgnoreCase(tsbDid.getArticleTitle())
                    && tsbDid1.getArticleType().equalsIgnoreCase(tsbDid.getArticleType()))
            {

                bFound = true;
                break;

            }

        }

        if (!bFound)
        {
            tsbDidLst.add(tsbDid);
            smt.setTsbDidList(tsbDidLst);
            smt.setDescriptionExpanded(true);

        }

    }

    /**
     * Nothing in this class assigns a new map afterwards, so getCvEventSelectionList returns null
     * from then on.
     */
    public void clearEventSelectionList()
    {
        cvEventSelectionList = null;
    }
}

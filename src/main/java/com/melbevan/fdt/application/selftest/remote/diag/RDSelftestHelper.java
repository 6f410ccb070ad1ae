/*
 * Helper for the remote-diagnostic self test, built on the common self-test helper. Its main job
 * is to attach service bulletin articles to each DTCInfo of a module's DTC lists. It fetches the
 * articles from the server with one command, or generates them in fake-connection mode. It then
 * matches each article's DTC to the infos by code, node address and failure type, and drops
 * duplicate articles. It also removes no-response records for modules that answered, working on
 * the current vehicle's EVIS data. It holds the strategy, the fake helper and the routine test
 * helper that the self test uses.
 */
package com.melbevan.fdt.application.selftest.remote.diag;

import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.EvisData;
import com.melbevan.etis.vehicle.beans.evis.TestResponse;
import com.melbevan.etis.vehicle.beans.evis.TestResponseList;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.selftest.obdprocess.Mode2OBDHelper;
import com.melbevan.fdt.application.selftest.strategy.ISelftestExecStrategy;
import com.melbevan.fdt.application.selftest.tests.SelftestCommonHelper;
import com.melbevan.fdt.application.selftest.tests.fake.FakeSelftestHelper;
import com.melbevan.fdt.application.selftest.tests.routinetest.RoutineTestHelper;
import com.melbevan.fdt.application.selftest.utils.RDSelftestUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.TSBDid;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.vehicle.Article;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetServiceBulletinsForDTCs;
import com.melbevan.otx.services.vehicle.model.Module;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class RDSelftestHelper.
 */
public class RDSelftestHelper extends SelftestCommonHelper {

    /**
     * The Constant LOG.
     */
    private static final Logger LOG = LoggerFactory.getLogger(RDSelftestHelper.class);

    /**
     * Stores the class's implementation.
     */
    private ISelftestExecStrategy selftestExecuteStrategy;

    /**
     * The fake selftest helper.
     */
    private FakeSelftestHelper fakeTestHelper;

    /**
     * Reference to VIN number.
     */
    private String vinNumber;

    /**
     * The routine test helper.
     */
    private RoutineTestHelper routineTestHelper;

    /**
     * The mode 2 OBD helper.
     */
    private Mode2OBDHelper mode2OBDHelper;
    
    /** The Remote Diagnostic utility. */
    private final RDSelftestUtil rdStUtil;

    /** The fake realtime value. */
    private int fakeRealTime = 0;
    
	/**
	 * Instantiates a new selftest helper.
	 * 
	 * @param stRDImpl
	 *            the remote diagnostic selftest impl
	 */
    public RDSelftestHelper(SelfTestRDImpl stRDImpl) {
    	super(stRDImpl);
        // The util comes from the same impl handed to the superclass.
        rdStUtil = stRDImpl.getRDSelfTestUtil();
    }

    /**
     * Gets the selftest execute strategy.
     * 
     * @return the SelftestExecStrategy
     */
    public ISelftestExecStrategy getSelftestExecuteStrategy() {
        return selftestExecuteStrategy;
    }

    /**
     * Sets the selftest execute strategy.
     * 
     * @param selftestExecuteStrategy the selftest execute strategy
     */
    public void setSelftestExecuteStrategy(ISelftestExecStrategy selftestExecuteStrategy) {
        this.selftestExecuteStrategy = selftestExecuteStrategy;
    }

    /**
     * Gets the fake selftest helper object, creating it on first use.
     * 
     * @return the fake selftest helper
     */
    public FakeSelftestHelper getFakeTestHelper() {
        // Created lazily on first call; generateFakeDTCs reads the field directly, so this getter
        // must have run before it.
        if (fakeTestHelper == null)
            fakeTestHelper = new FakeSelftestHelper(selfTestRDImpl);
        return fakeTestHelper;
    }

    /**
     * Gets the TSB Did from Server.
     * 
     * @param moduleDTCInfo the module dtc info
     * @param dtcs the dtcs
     */
    public void getTSBDid(List<ModuleDTCInfo> moduleDTCInfo, List<DTC> dtcs) {
        // In offline mode no lookup is made and no DTCInfo is flagged or changed.
        if (!(Common.checkOfflineMode())) {
            getTsbArticles(moduleDTCInfo, dtcs);
        }
    }

    private void getTsbArticles(List<ModuleDTCInfo> moduleDTCInfo, List<DTC> dtcs) {
        CommandInvoker commandInvoker;
        // Starts empty so that a failed server call leaves parseArticles nothing to attach.
        Map<DTC, List<Article>> articles = new HashMap<DTC, List<Article>>();
        // Use fake data if fake data is enabled.
        if (!RDSelftestUtil.isFakeConnection()) {
            commandInvoker = CommandHelper.getCommandInvoker();
            try {
                // All DTCs are sent in a single request; the result maps each DTC to its articles.
                articles = commandInvoker.invoke(new GetServiceBulletinsForDTCs(dtcs));
            } catch (Exception ex) {
                LOG.error("GetServiceBulletins encountered an exception", ex);
                // On any failure, every DTCInfo is marked as a server communication failure, and
                // parsing then runs on the empty map.
                setServerCommunicationFail(moduleDTCInfo);
            }
        } else {
            // In fake mode the articles are generated from the DTC infos themselves instead of
            // being requested.
            articles = fakeServiceBulletinCall(moduleDTCInfo);
        }
        parseArticles(moduleDTCInfo, articles);
    }

    private void parseArticles(List<ModuleDTCInfo> moduleDTCInfo, Map<DTC, List<Article>> articles) {
        // A null or empty article map leaves all DTC infos untouched.
        if ((articles != null) && (articles.size() > 0)) {
            // Each article entry is checked against every DTCInfo of every list of every module.
            for (Map.Entry<DTC, List<Article>> entry : articles.entrySet()) {
                DTC finalDtc = entry.getKey();
                for (ModuleDTCInfo modDTCInfoList : moduleDTCInfo) {
                    List<DtcList> dtcList1 = modDTCInfoList.getModuleDtcList();
                    for (DtcList dtclstItem : dtcList1) {
                        List<DTCInfo> dtcInfo = dtclstItem.getDtcInfoList();
                        if (dtcInfo != null) {
                            setTSBToDTC(entry, finalDtc, modDTCInfoList, dtcInfo);
                        }
                    }
                }
            }

        }
    }

    private void setTSBToDTC(Map.Entry<DTC, List<Article>> entry, DTC finalDtc, ModuleDTCInfo modDTCInfoList,
            List<DTCInfo> dtcInfo) {
        for (DTCInfo dtcInfo1 : dtcInfo) {
            // A new list per DTCInfo per article entry; the first matching article attaches it.
            List<TSBDid> tsbDidLst = new ArrayList<TSBDid>();
            // A missing failure type stays empty, so it matches only a DTC whose failure type
            // string is also empty.
            String failureType = "";
            if (dtcInfo1.getFailureType() != null) {
                // Two upper-case hex digits, e.g. number 7 → "07", 75 → "4B", to compare with the
                // DTC's failure type string.
                failureType = String.format("%02X", dtcInfo1.getFailureType().getNumber());
            }
            // All three fields must match ignoring case: SAE code, module node address and failure
            // type. A null value on the DTC side never matches.
            if ((finalDtc.getDTCTransform() != null) &&
                    finalDtc.getDTCTransform().equalsIgnoreCase(dtcInfo1.getSaeCode()) &&
                    (finalDtc.getNodeAddress() != null) &&
                    finalDtc.getNodeAddress().equalsIgnoreCase(modDTCInfoList.getModuleNodeAddress()) &&
                    (finalDtc.getDTCFailureType() != null) &&
                    finalDtc.getDTCFailureType().equalsIgnoreCase(failureType)) {
                for (Article article : entry.getValue()) {
                    TSBDid tsbDid = new TSBDid();
                    tsbDid.setArticleId(article.getArticleID());
                    tsbDid.setArticleType(article.getType());
                    tsbDid.setArticleTitle(article.getTitle());
                    if (tsbDidLst.isEmpty()) {
                        tsbDidLst.add(tsbDid);
                        dtcInfo1.setTsbDid(tsbDidLst);
                    } else {
                        // Articles after the first are added only if they are not already in the
                        // list.
                        checkTSBPresentInList(dtcInfo1, tsbDidLst, tsbDid);
                    }
                }
            }
        }
    }

    private void checkTSBPresentInList(DTCInfo dtcInfo1, List<TSBDid> tsbDidLst, TSBDid tsbDid) {
        boolean bFound = false;
        for (TSBDid tsbDid1 : tsbDidLst) {
            // An article is a duplicate only if id, title and type all match ignoring case; e.g.
            // the same id and type with a different title is still added.
            if (tsbDid1.getArticleId().equalsIgnoreCase(tsbDid.getArticleId()) &&
                    tsbDid1.getArticleTitle().equalsIgnoreCase(tsbDid.getArticleTitle()) &&
                    tsbDid1.getArticleType().equalsIgnoreCase(tsbDid.getArticleType())) {
                bFound = true;
                break;
            }
        }
        if (!bFound) {
            tsbDidLst.add(tsbDid);
            // The list is set on the DTCInfo again after each addition.
            dtcInfo1.setTsbDid(tsbDidLst);
        }
    }

    private Map<DTC, List<Article>> fakeServiceBulletinCall(List<ModuleDTCInfo> moduleDTCInfo) {
        Map<DTC, List<Article>> articlesFake = new HashMap<DTC, List<Article>>();
        for (ModuleDTCInfo modDTCInfoList : moduleDTCInfo) {
            List<DtcList> dtcList1 = modDTCInfoList.getModuleDtcList();
            for (DtcList dtclstItem : dtcList1) {
                List<DTCInfo> dtcInfo = dtclstItem.getDtcInfoList();
                if (dtcInfo != null) {
                    for (DTCInfo dtcInfo1 : dtcInfo) {
                        // The accumulating map is passed into each call and replaced by the map it
                        // returns, so fake articles build up across all modules.
                        articlesFake = FakeSelftestHelper.fakeTsbEventsInSimulationMode(articlesFake, dtcInfo1,
                                modDTCInfoList.getModuleNodeAddress());
                    }
                }
            }
        }
        return articlesFake;
    }
    
    private void setServerCommunicationFail(List<ModuleDTCInfo> moduleDTCInfo)
    {
        // Flags every DTCInfo of every module; lists with null info lists are skipped.
        for (ModuleDTCInfo modDTCInfoList : moduleDTCInfo) {
            List<DtcList> dtcList1 = modDTCInfoList.getModuleDtcList();
            for (DtcList dtclstItem : dtcList1) {
                List<DTCInfo> dtcInfo = dtclstItem.getDtcInfoList();
                if (dtcInfo != null) {
                    for (DTCInfo dtcInfo1 : dtcInfo) {
                        dtcInfo1.setPtsServerCommunicationFail(true);
                    }
                }
            }
        }
    }

    /**
     * Start routine test for the module passed to it.
     *
     * @param module the module
     * @param modDtcs the mod dtcs
     * @return the module DTC info
     * @throws NoSuchDataException the no such data exception
     */
    @SuppressFBWarnings({ "DM_CONVERT_CASE", "NP_UNWRITTEN_FIELD" })
    public ModuleDTCInfo startRoutineTest(Module module, ModuleDTCInfo modDtcs) throws NoSuchDataException {
        // Delegates to the routine test helper held in this class.
        return routineTestHelper.startRoutineTest(module, modDtcs);
    }


    /**
     * Stop any process.
     */
    public void stopAnyProcess() {
        // Does nothing when no routine test helper is set.
        if (routineTestHelper != null)
            routineTestHelper.stopAnyProcess();
    }

    /**
     * Generates the fake data to show on selftest result screen.
     * 
     * @param module the module
     * @param dtcList the dtc list
     * @return the fake DTC list
     */
    public List<DTCInfo> generateFakeDTCs(Module module, DtcList dtcList) {
        // Fake DTCs depend on the module's spec and the list's test id; uses the field, not the
        // lazy getter.
        List<DTCInfo> dtcInfoList = fakeTestHelper.generateSelftestFakeDtcs(module.getSpec(), dtcList.getTestId());
        // The test status is derived from the generated DTCs and written back onto the given list.
        String testStatus = fakeTestHelper.getFakeTestStatus(dtcList.getTestId(), dtcInfoList);
        dtcList.setTestStatus(testStatus);
        return dtcInfoList;
    }
    
    public RDSelftestUtil getRdStUtil() {
        return rdStUtil;
    }

    /**
     * Removes the no-response entries of the given module.
     * 
     * @param nodeAddress the upper-case node address of the module
     */
    public void clearModuleNoResponse(String nodeAddress) {
        // Without EVIS data or its response list, the loop works on a fresh list, so the vehicle
        // data is not touched.
        TestResponseList testResponseList = new TestResponseList();
        EvisData evisData = getEvisData();
        if (evisData != null && evisData.getTestResponseList() != null ) {
            testResponseList = evisData.getTestResponseList();
        }

        // Locks the list object itself, so removal cannot interleave with other code that locks
        // the same list; the iterator's remove avoids ConcurrentModificationException.
        synchronized (testResponseList.getTestResponses()) {
            for (Iterator<TestResponse> iterValue = testResponseList.getTestResponses().iterator(); iterValue.hasNext(); ) {
                // Stored addresses are upper-cased with Locale.US before comparison, so the
                // argument must already be upper case, e.g. "7E0"; a lower-case argument never
                // matches.
                if (iterValue.next().getNodeAddress().toUpperCase(Locale.US).equals(nodeAddress)) {
                    iterValue.remove();
                }
            }
        }
    }
    
    /**
     * Gets the EVIS data of the current vehicle.
     *
     * @return the EVIS data, or null if not available
     */
    public EvisData getEvisData() {
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();

        // Returns null when there is no current vehicle or it has no EVIS data.
        if (vehicleData != null && vehicleData.getEvisData() != null) {
            return vehicleData.getEvisData();
        }
        return null;
    }

    /**
     * @return the fakeRealTime
     */
    public int getFakeRealTime() {
        return fakeRealTime;
    }

    /**
     * @param fakeRealTime the fakeRealTime to set
     */
    public void setFakeRealTime(int fakeRealTime) {
        this.fakeRealTime = fakeRealTime;
    }

   
}

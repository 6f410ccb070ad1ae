package com.melbevan.fdt.application.selftest.tests.routinetest;

import com.melbevan.etis.runtime.services.common.exceptions.NegativeResponseException;
import com.melbevan.fdt.application.core.dtc.NRCodeOrError;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.exceptions.NoResponseException;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.otx.services.vehicle.model.Module;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RoutineTest Helper has the utility methods requied for an SelfTest Routine.
 *
 */
public class RoutineTestHelper {
    private static final String ROUTINE_STATUS_INDICATES_THAT_MODULE_ABORTED_THE_TEST = "Routine status indicates that module aborted the test";
    private static final Logger LOG = LoggerFactory.getLogger(RoutineTestHelper.class);
    private final SelftestHelper stHelper;
    private final SelfTestImpl stImpl;
    private String routineValue = null;
    private RoutineTestServiceCallHelper routineTestSrvHelper;
    private boolean nrcRoutineRes = false;
    protected int retryRoutine;

    /**
     * Parameterized Constructor for initializing Helper Instances.
     *
     * @param selftestHelper
     * @param selfTestUtil
     */
    public RoutineTestHelper(SelftestHelper selftestHelper, SelftestUtil selfTestUtil) {
        this.stHelper = selftestHelper;
        this.stImpl = selftestHelper.getSelfTestImpl();
        routineTestSrvHelper = new RoutineTestServiceCallHelper(this, selftestHelper, selfTestUtil);
    }

    /**
     * Utility Routine to Stop an on Going Process.
     */
    public void stopAnyProcess() {
        if (routineTestSrvHelper != null) {
            routineTestSrvHelper.stopRoutineService();
        }
    }

    /**
     * Common Method to Start the Routine and then evaluates the DTCInfoList that is passed by Module.
     * Also it takes care of reporting the results to HMI.
     *
     * @param module
     * @param modDtcs
     * @return
     */
    @SuppressFBWarnings("DM_CONVERT_CASE")
    public ModuleDTCInfo startRoutineTest(Module module, ModuleDTCInfo modDtcs) {
        DtcList dtcList;
        routineValue = stImpl.getRoutineValue();
        LOG.info("Starting routine SelfTest for the routine :::  " + routineValue + " on module :::" + module.getAcronym());
        dtcList = new DtcList();
        dtcList.setTestId(routineValue);
        // The retry count restarts at zero for every routine run, before the service call uses it.
        retryRoutine = 0;
        List<DTCInfo> dtcInfoList = routineTestSrvHelper.performRoutineFromService(module, dtcList);

        /* User has cancelled the test, hence mark the test as failed */
        if (stImpl.getDeviceHandlingResponse() == DeviceHandlingResponse.CANCEL) {
            dtcList.setTestStatus("Failed");
        }

        // Runs after the cancel check, so on a fake connection that produced DTCs "Completed"
        // replaces a cancel's "Failed".
        if (SelftestUtil.isFakeConnection() && !dtcInfoList.isEmpty()) {
            dtcList.setTestStatus("Completed");

        }
        dtcList.setDtcInfoList(dtcInfoList);
        // Appends to the module's existing list and creates one only when none is set yet.
        List<DtcList> dtcs = modDtcs.getModuleDtcList() == null ? new ArrayList<DtcList>() : modDtcs.getModuleDtcList();
        dtcs.add(dtcList);
        modDtcs.setModuleDtcList(dtcs);
        // Upper-casing uses the default locale, which is why the case-conversion warning is
        // suppressed.
        stHelper.passResultsToHmi(module, dtcList, dtcInfoList, routineValue != null ? routineValue.toUpperCase() : null);
        // Wait the configured time after the routine has ended
        showAfterTimeScreen(module);
        return modDtcs;
    }

    public List<DTCInfo> startFakeRTOnModule(Module module) {
        /* Calling the delay process */
        stImpl.delayProcess(5000L);
        return stHelper.getFakeTestHelper().generateSelftestFakeDtcs(module.getSpec(), "OnDemand");
    }

    /**
     * @param routineStat
     * @param isGds
     * @param dtcInfoListEmpty
     * @return
     */
    public String getRoutineStatus(int routineStat, boolean isGds, boolean dtcInfoListEmpty) {
        return checkRoutineStatus(routineStat, isGds, dtcInfoListEmpty);
    }

    /**
     * utility method to check the Routine status.
     *
     * @param routineStat
     * @return
     */
    private String checkRoutineStatus(int routineStat, boolean isGDS, boolean dtcInfoListEmpty) {
        // Maps the module's routine status byte to the text shown on the HMI: -1 is "Test not
        // started", 0 is "Completed" and any value above 2 or below -1 is "Invalid".
        switch (routineStat) {
            case -1:
                return "Test not started";
            case 0:
                LOG.info("Routine status indicates that routine completed succesfully"); //$NON-NLS-1$
                return "Completed";
            case 1:
                // With GDS, status 1 still counts as "Completed" when DTCs came back; only an
                // empty DTC list makes it "Failed". Without GDS, status 1 means "Aborted".
                if (isGDS) {
                    LOG.info("Routine status indicates that module failed the test"); //$NON-NLS-1$
                    return dtcInfoListEmpty ? "Failed" : "Completed";
                } else {
                    LOG.info(ROUTINE_STATUS_INDICATES_THAT_MODULE_ABORTED_THE_TEST); //$NON-NLS-1$
                    return "Aborted";
                }
            case 2:

                // Without GDS, status 2 (still running) leaves this branch and yields "Unexpected
                // Results".
                if (isGDS) {
                    LOG.info(ROUTINE_STATUS_INDICATES_THAT_MODULE_ABORTED_THE_TEST); //$NON-NLS-1$
                    return dtcInfoListEmpty ? "Aborted" : "Completed";
                } else {
                    LOG.info("Routine status indicates that routine is still running.Send the request to stop routine"); //$NON-NLS-1$
                }
                return "Unexpected Results";
            default:
                LOG.info("Invalid routine status.");  //$NON-NLS-1$
                return "Invalid";
        }
    }


    /**
     * @param e
     * @param nrcOrError
     * @return
     */
    public String setTestStatus(FdtCommsException e, NRCodeOrError nrcOrError) {
        String returnStr = "Test not started";
        Integer codeNRC = nrcOrError.getNegResCode();
        // Set the Status - No Response
        if ((e instanceof NoResponseException) || (e.getCause() instanceof NoResponseException)) {
            returnStr = setTestStatusForNoResponse();
        } else if (codeNRC == 0x22) {
            // Set the Status - Conditions not correct
            returnStr = "Fail - Conditions Not Correct";
        } else if (e instanceof NegativeResponsesException || (e.getCause() != null && e.getCause() instanceof NegativeResponseException)) {
            // The NRC routine flag is one-shot: reporting "Failed" clears it, so the next negative
            // response reads "Negative Response" unless the flag is set again.
            if (isNrcRoutineRes()) {
                setNrcRoutineRes(false);
                returnStr = "Failed";
            } else {
                returnStr = "Negative Response";
            }
        }
        return returnStr;
    }

    /**
     * Checks the Status No Response based on Flag and Sets Test Status.
     *
     * @return
     */
    private String setTestStatusForNoResponse() {
        String returnStr = "Test not started";
        // A no-response after the flag was set reports "Failed" and clears the flag; otherwise the
        // test counts as never started.
        if (isNrcRoutineRes()) {
            setNrcRoutineRes(false);
            returnStr = "Failed";
        }
        return returnStr;
    }

    /**
     * @return nrcRoutineRes
     */
    public boolean isNrcRoutineRes() {
        return nrcRoutineRes;
    }

    /**
     * @param nrcRoutineRes
     */
    public void setNrcRoutineRes(boolean nrcRoutineRes) {
        this.nrcRoutineRes = nrcRoutineRes;
    }

    /***************** Common methods that are requires for all the Routine Tests ***********/

    /**
     * Method to show the after time screen.
     *
     * @param module
     */
    private void showAfterTimeScreen(Module module) {
        String waitTimeParamValue;
        String waitTimeParam;
        // The parameter name embeds the routine value: "R1" reads
        // SELF_TEST_R1_TIME_AFTER_ENDING_ROUTINE_SECS, and a value of "3" waits 3000 ms.
        if (routineValue != null) {
            waitTimeParam = "SELF_TEST_" + routineValue + "_TIME_AFTER_ENDING_ROUTINE_SECS";
            waitTimeParamValue = CommonParamUtils.getModuleParameter(module, waitTimeParam);
            LOG.debug("Routine End Time Delay :::  " + waitTimeParamValue); //$NON-NLS-1$
            try {
                if (!waitTimeParamValue.isEmpty()) {
                    stImpl.delayProcess(Long.parseLong(waitTimeParamValue) * 1000L);
                }
            } catch (NumberFormatException e) {
                LOG.info("startRoutineTest End time failed", e);  //$NON-NLS-1$
            }

        }
    }


    /**
     * Method to show the list of screens based on the timer.
     *
     * @param module
     */
    public void showBeforeTimeScreens(Module module) {
        // Reads the routine value saved by the last startRoutineTest; before that it is null and
        // no delay happens.
        if (routineValue != null) {
            String waitTimeParam = "SELF_TEST_" + routineValue + "_TIME_BEFORE_STARTING_ROUTINE_SECS";
            String waitTimeParamValue = CommonParamUtils.getModuleParameter(module, waitTimeParam);
            LOG.debug("Routine Starting Time Delay:::  " + waitTimeParamValue); //$NON-NLS-1$
            // Unlike the after-routine wait, a non-numeric value here throws NumberFormatException
            // to the caller.
            if (!waitTimeParamValue.isEmpty()) {
                stImpl.delayProcess(Long.parseLong(waitTimeParamValue) * 1000L);
            }
        }
    }

    /**
     * This returns the routine value of the current test.
     *
     * @return
     */
    public String getRoutineValue() {
        return routineValue;
    }

    /**
     * Getter for Routine Service Call Helper.
     *
     * @return
     */
    public RoutineTestServiceCallHelper getRoutineTestServiceCallHelper() {
        // Rebuilds the service helper if it has been cleared, reusing this helper and the
        // self-test utility.
        if (routineTestSrvHelper == null) {
            routineTestSrvHelper = new RoutineTestServiceCallHelper(this, stHelper, stImpl.getSelfTestUtil());
        }
        return routineTestSrvHelper;
    }
}

/*
 * Builds the circuit leak test result tree and stores it to vehicle history through the impl. Each
 * save method wraps the precondition and IO control DID results in one DID name list each and
 * fills a test results bean from string forms of the history map values. It then attaches the
 * three parts to the result type bean and passes it to storeResultData, wrapped by the impl's
 * tools factory. Both methods only log when the history map is empty. saveToVehicleHistoryResult
 * picks which keys to read from the test type, while saveToVehicleHistory always reads the clutch
 * leakage keys.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.DidNameAndResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.DidNameListType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SuccessType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.TransmissionClutchCircuitLeakTestIoControlResults;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.TransmissionClutchCircuitLeakTestResultType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.TransmissionClutchLeakTestPreconditionResults;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.TransmissionClutchLeakTestResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used for store data to vehicle history
 *
 */
public class TransmissionClutch10r60ResultsLogger {

    private static final Logger LOG = LoggerFactory.getLogger(TransmissionClutch10r60ResultsLogger.class);
    /**
     * Supplies the tools factory and storeResultData, through which the built tree leaves this
     * class.
     */
    private TransmissionClutchTest10r60Impl transmissionClutchLeakTestImpl;
    /**
     * The IO control and result type beans are reused across saves; the precondition and test
     * result beans are made new by each save, so no earlier save's values are stored again.
     */
    private TransmissionClutchLeakTestPreconditionResults transmissionClutchLeakTestPreconditionResults =
        new TransmissionClutchLeakTestPreconditionResults();
    private TransmissionClutchLeakTestResults transmissionClutchLeakTestResults =
        new TransmissionClutchLeakTestResults();
    private TransmissionClutchCircuitLeakTestIoControlResults transmissionClutchCircuitLeakTestIoControls =
        new TransmissionClutchCircuitLeakTestIoControlResults();
    private TransmissionClutchCircuitLeakTestResultType transmissionClutchCircuitLeakTestResultType =
        new TransmissionClutchCircuitLeakTestResultType();

    /**
     * TransmissionClutch10r60ResultsLogger object creation
     *
     * @param impl
     */
    public TransmissionClutch10r60ResultsLogger(TransmissionClutchTest10r60Impl impl) {
        this.transmissionClutchLeakTestImpl = impl;
    }

    /**
     * This method is used to store CTT data to Vehicle History
     *
     * @param preconditionResultsArray - PreconditionResults
     *
     * @param ioControlResultsArray - To store io control data
     *
     * @param outputForHistory - Output Value
     *
     * @param isRecordingFail - marks the recording as failed
     *
     */
    public void saveToVehicleHistory(List<DidNameAndResultType> preconditionResultsArray,
        List<DidNameAndResultType> ioControlResultsArray, Map<String, Double> outputForHistory,
        boolean isRecordingFail) {
        LOG.info("start storing vehicle history data");
        // An empty map is the only skip. A non-empty map must hold every key the chosen path
        // reads, since get on a missing key returns null and toString then throws
        // NullPointerException.
        if (outputForHistory.size() == 0) {
            LOG.info("Output for history is NA, skipping submit to vehicle history");
        } else {

            // The new DID name list is wrapped in a one-element list because the precondition bean
            // holds a list of DID name lists.
            DidNameListType didNameListType = new DidNameListType();
            didNameListType.getDidNameAndResult().addAll(preconditionResultsArray);

            List<DidNameListType> didNameListTypeList = new ArrayList<>();
            didNameListTypeList.add(didNameListType);
            // This is the precondition bean created with the object, so its DID name list grows by
            // one entry on each call of this method.
            transmissionClutchLeakTestPreconditionResults.getDidNameList().addAll(didNameListTypeList);

            DidNameListType ioControlDidNameListType = new DidNameListType();
            ioControlDidNameListType.getDidNameAndResult().addAll(ioControlResultsArray);
            // The IO control list is replaced rather than added to, so only this call's IO results
            // are held.
            transmissionClutchCircuitLeakTestIoControls.setDidNameList(ioControlDidNameListType);
            transmissionClutchLeakTestResults.setAveragePreRampA(outputForHistory.get("averagePreRampA").toString());
            // This runs after the map value is copied, so averagePreRampA must still be in the map
            // even when the recording failed. The stored value then becomes fail.
            if(isRecordingFail){
                transmissionClutchLeakTestResults.setAveragePreRampA("fail");
            }
            // averageappliedA, averageappliedC, aClutchLeakageRate, cClutchLeakageRate and
            // cVsAComparisonValue must all be present in the map.
            transmissionClutchLeakTestResults.setAverageAppliedA(outputForHistory.get("averageappliedA").toString());
            transmissionClutchLeakTestResults.setAverageAppliedC(outputForHistory.get("averageappliedC").toString());
            transmissionClutchLeakTestResults
                .setAClutchLeakageRate(outputForHistory.get("aClutchLeakageRate").toString());
            transmissionClutchLeakTestResults
                .setCClutchLeakageRate(outputForHistory.get("cClutchLeakageRate").toString());
            transmissionClutchLeakTestResults
                .setCClutchVsAClutchRate(outputForHistory.get("cVsAComparisonValue").toString());
            // The overall result is PASS whatever the values are, and this method stores no
            // per-signal verdict.
            transmissionClutchLeakTestResults.setResult(SuccessType.PASS);

            transmissionClutchCircuitLeakTestResultType
                .setTransmissionClutchCircuitLeakTestPreconditions(transmissionClutchLeakTestPreconditionResults);
            transmissionClutchCircuitLeakTestResultType
                .setTransmissionClutchCircuitLeakTestIoControls(transmissionClutchCircuitLeakTestIoControls);
            transmissionClutchCircuitLeakTestResultType
                .setTransmissionClutchCircuitLeakTestSuccess(transmissionClutchLeakTestResults);

            List<JAXBElement<? extends JAXBSerialisable>> results = new ArrayList<>();
            // The factory wraps the result type bean in a JAXB element, and the list holds just
            // that one element.
            results.add(transmissionClutchLeakTestImpl.getToolsFactoryInstance()
                .createTransmissionClutchCircuitLeakTest(transmissionClutchCircuitLeakTestResultType));
            transmissionClutchLeakTestImpl.storeResultData(results);
            LOG.info("vh successfully stored data in vehicle history");
        }
    }

    /**
     * This method is used to store CTT data to Vehicle History
     *
     * @param preconditionResultsArray
     *
     * @param ioControlResultsArray
     *
     * @param testType
     *
     * @param outputForHistory
     *
     * @param result
     *
     */
    public void saveToVehicleHistoryResult(List<DidNameAndResultType> preconditionResultsArray,
        List<DidNameAndResultType> ioControlResultsArray, String testType,
        Map<String, Double> outputForHistory, Map<String, Double> result) {
        LOG.info("start storing vehicle history data");
        if (outputForHistory.size() == 0) {
            LOG.info("Output for history is NA, skipping submit to vehicle history");
        } else {

            DidNameListType didNameListType = new DidNameListType();
            didNameListType.getDidNameAndResult().addAll(preconditionResultsArray);

            List<DidNameListType> didNameListTypeList = new ArrayList<>();
            didNameListTypeList.add(didNameListType);
            // Fresh beans are assigned back to the fields on each call, so the shared result type
            // bean below ends up pointing at this call's precondition and result beans.
            transmissionClutchLeakTestPreconditionResults = new TransmissionClutchLeakTestPreconditionResults();
            transmissionClutchLeakTestPreconditionResults.getDidNameList().addAll(didNameListTypeList);
            transmissionClutchLeakTestResults = new TransmissionClutchLeakTestResults();

            DidNameListType ioControlDidNameListType = new DidNameListType();
            ioControlDidNameListType.getDidNameAndResult().addAll(ioControlResultsArray);
            transmissionClutchCircuitLeakTestIoControls.setDidNameList(ioControlDidNameListType);

            // The test type selects the key set. equals is called on testType, so it must not be
            // null. Any string other than the two line pressure names falls to the clutch leakage
            // path.
            if (testType.equals("line_pressure_A_C")) {

                transmissionClutchLeakTestResults
                    .setAveragePreRampA(outputForHistory.get("averagePreRampSSA").toString());
                transmissionClutchLeakTestResults
                    .setAveragePreRampB(outputForHistory.get("averagePreRampSSB").toString());
                transmissionClutchLeakTestResults
                    .setAveragePreRampC(outputForHistory.get("averagePreRampSSC").toString());
                transmissionClutchLeakTestResults
                    .setAverageAppliedA(outputForHistory.get("averageappliedSSA").toString());
                transmissionClutchLeakTestResults
                    .setAverageAppliedB(outputForHistory.get("averageappliedSSB").toString());
                transmissionClutchLeakTestResults
                    .setAverageAppliedC(outputForHistory.get("averageappliedSSC").toString());
                // Both line pressure paths share one set of threshold fields. A, B and C fill the
                // AorD, BorE and CorF fields here, and D, E and F fill them in the next path.
                transmissionClutchLeakTestResults.setThresholdAorD(outputForHistory.get("thresholdSSA").toString());
                transmissionClutchLeakTestResults.setThresholdBorE(outputForHistory.get("thresholdSSB").toString());
                transmissionClutchLeakTestResults.setThresholdCorF(outputForHistory.get("thresholdSSC").toString());
                // A value of exactly 1.0 stores pass, and any other value, such as 0.0, stores
                // fail. The key must be present, since unboxing a null Double throws
                // NullPointerException.
                transmissionClutchLeakTestResults.setResultAorD(result.get("SSA") == 1.0 ? "pass" : "fail");
                transmissionClutchLeakTestResults.setResultBorE(result.get("SSB") == 1.0 ? "pass" : "fail");
                transmissionClutchLeakTestResults.setResultCorF(result.get("SSC") == 1.0 ? "pass" : "fail");
                // Leakage fields are written as N/A for an A to C line pressure run, while the D
                // to F fields stay unset.
                transmissionClutchLeakTestResults.setAClutchLeakageRate("N/A");
                transmissionClutchLeakTestResults.setCClutchLeakageRate("N/A");
                transmissionClutchLeakTestResults.setCClutchVsAClutchRate("N/A");
            } else if (testType.equals("line_pressure_D_F")) {
                transmissionClutchLeakTestResults
                    .setAveragePreRampD(outputForHistory.get("averagePreRampSSD").toString());
                transmissionClutchLeakTestResults
                    .setAveragePreRampE(outputForHistory.get("averagePreRampSSE").toString());
                transmissionClutchLeakTestResults
                    .setAveragePreRampF(outputForHistory.get("averagePreRampSSF").toString());
                transmissionClutchLeakTestResults
                    .setAverageAppliedD(outputForHistory.get("averageappliedSSD").toString());
                transmissionClutchLeakTestResults
                    .setAverageAppliedE(outputForHistory.get("averageappliedSSE").toString());
                transmissionClutchLeakTestResults
                    .setAverageAppliedF(outputForHistory.get("averageappliedSSF").toString());
                // The keys follow the same pattern as the A to C path with SSD, SSE and SSF. For
                // example, thresholdSSD fills the AorD threshold.
                transmissionClutchLeakTestResults.setThresholdAorD(outputForHistory.get("thresholdSSD").toString());
                transmissionClutchLeakTestResults.setThresholdBorE(outputForHistory.get("thresholdSSE").toString());
                transmissionClutchLeakTestResults.setThresholdCorF(outputForHistory.get("thresholdSSF").toString());
                transmissionClutchLeakTestResults.setResultAorD(result.get("SSD") == 1.0 ? "pass" : "fail");
                transmissionClutchLeakTestResults.setResultBorE(result.get("SSE") == 1.0 ? "pass" : "fail");
                transmissionClutchLeakTestResults.setResultCorF(result.get("SSF") == 1.0 ? "pass" : "fail");
                // The A to C fields are stored as N/A with a D/F result.
                transmissionClutchLeakTestResults.setAveragePreRampA("N/A");
                transmissionClutchLeakTestResults.setAveragePreRampB("N/A");
                transmissionClutchLeakTestResults.setAveragePreRampC("N/A");
                transmissionClutchLeakTestResults.setAverageAppliedB("N/A");
                transmissionClutchLeakTestResults.setAverageAppliedA("N/A");
                transmissionClutchLeakTestResults.setAverageAppliedC("N/A");
                transmissionClutchLeakTestResults.setAClutchLeakageRate("N/A");
                transmissionClutchLeakTestResults.setCClutchLeakageRate("N/A");
                transmissionClutchLeakTestResults.setCClutchVsAClutchRate("N/A");
            } else {
                // Any other test type reads the clutch leakage keys, and all of them must be
                // present. The B, D to F and threshold fields stay unset.
                transmissionClutchLeakTestResults
                    .setAveragePreRampA(outputForHistory.get("averagePreRampA").toString());

                transmissionClutchLeakTestResults
                    .setAverageAppliedA(outputForHistory.get("averageappliedA").toString());
                transmissionClutchLeakTestResults
                    .setAverageAppliedC(outputForHistory.get("averageappliedC").toString());
                transmissionClutchLeakTestResults
                    .setAClutchLeakageRate(outputForHistory.get("aClutchLeakageRate").toString());
                transmissionClutchLeakTestResults
                    .setCClutchLeakageRate(outputForHistory.get("cClutchLeakageRate").toString());
                transmissionClutchLeakTestResults
                    .setCClutchVsAClutchRate(outputForHistory.get("cVsAComparisonValue").toString());
            }

            // The suffix tags the stored type with this transmission. For example,
            // line_pressure_D_F becomes line_pressure_D_F_10R60.
            transmissionClutchLeakTestResults.setTestType(testType + "_10R60");
            // The result is PASS on every path. The per-signal outcome of a line pressure run is
            // carried only in the ResultAorD to ResultCorF strings.
            transmissionClutchLeakTestResults.setResult(SuccessType.PASS);

            // The result type bean is a field reused across calls. Each save resets all three of
            // its parts, so none from an earlier save remain attached.
            transmissionClutchCircuitLeakTestResultType
                .setTransmissionClutchCircuitLeakTestPreconditions(transmissionClutchLeakTestPreconditionResults);
            transmissionClutchCircuitLeakTestResultType
                .setTransmissionClutchCircuitLeakTestIoControls(transmissionClutchCircuitLeakTestIoControls);
            transmissionClutchCircuitLeakTestResultType
                .setTransmissionClutchCircuitLeakTestSuccess(transmissionClutchLeakTestResults);

            List<JAXBElement<? extends JAXBSerialisable>> results = new ArrayList<>();
            results.add(transmissionClutchLeakTestImpl.getToolsFactoryInstance()
                .createTransmissionClutchCircuitLeakTest(transmissionClutchCircuitLeakTestResultType));
            transmissionClutchLeakTestImpl.storeResultData(results);
            LOG.info("vh successfully stored data in vehicle history");
        }
    }
}

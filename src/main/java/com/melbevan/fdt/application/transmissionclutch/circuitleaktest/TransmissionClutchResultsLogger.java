package com.melbevan.fdt.application.transmissionclutch.circuitleaktest;

import com.melbevan.etis.jaxb.beans.JAXBSerialisable;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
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
 * This class is used to write Vehicle History logs for Transmission Clutch Circuit Leak test. 
 *
 */
public class TransmissionClutchResultsLogger {
	private static final Logger LOG = LoggerFactory.getLogger(TransmissionClutchResultsLogger.class);
	private TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl;
	/**
	 * These result objects are created once per logger and reused by every save call, except where
	 * a save method replaces them, so any field of a reused object that a later call does not set
	 * keeps the value written by an earlier call on the same instance.
	 */
	private TransmissionClutchLeakTestPreconditionResults transmissionClutchLeakTestPreconditionResults = new TransmissionClutchLeakTestPreconditionResults();
	private TransmissionClutchLeakTestResults transmissionClutchLeakTestResults = new TransmissionClutchLeakTestResults();
	private TransmissionClutchCircuitLeakTestIoControlResults transmissionClutchCircuitLeakTestIoControls = new TransmissionClutchCircuitLeakTestIoControlResults();
	private TransmissionClutchCircuitLeakTestResultType transmissionClutchCircuitLeakTestResultType = new TransmissionClutchCircuitLeakTestResultType();
	
	/**
	 *  Constructor
	 */
	public TransmissionClutchResultsLogger(TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl) {
		this.transmissionClutchLeakTestImpl = transmissionClutchLeakTestImpl;
	}

	/**
     * This method is used to save Transmission Clutch Leak Test Data readings into Vehicle History.
     *
     * @param preconditionResultsArray The precondition test data readings.
     * @param ioControlResultsArray The Io Control test data readings.
     * @param outputForHistory  The Calculated values of Transmission Clutch Circuit Leak Test.
     * @param recordingFail Indicate whether recording of Transmission Clutch Circuit Leak Test has failed or successful.
     */
	public void saveToVehicleHistory(List<DidNameAndResultType> preconditionResultsArray,
			List<DidNameAndResultType> ioControlResultsArray, Map<String, Double> outputForHistory, boolean recordingFail) {
		LOG.info("start storing vehicle history data");
		// An empty map skips everything, including storage. A non-empty map must hold every key
		// read below, because get on a missing key returns null and toString then throws
		// NullPointerException.
		if (outputForHistory.size() == 0) {
			LOG.info("Output for history is NA, skipping submit to vehicle history");
			return;
		}
		DidNameListType didNameListType = new DidNameListType();
		didNameListType.getDidNameAndResult().addAll(preconditionResultsArray);
		List<DidNameListType> didNameListTypeList = new ArrayList<>();
		didNameListTypeList.add(didNameListType);
		// This appends to the list held by a new precondition object, so each save stores only
		// its own DidNameListType.
		transmissionClutchLeakTestPreconditionResults = new TransmissionClutchLeakTestPreconditionResults();
		transmissionClutchLeakTestPreconditionResults.getDidNameList().addAll(didNameListTypeList);

		DidNameListType ioControlDidNameListType = new DidNameListType();
		ioControlDidNameListType.getDidNameAndResult().addAll(ioControlResultsArray);

		transmissionClutchCircuitLeakTestIoControls.setDidNameList(ioControlDidNameListType);
		
		transmissionClutchLeakTestResults.setAveragePreRampA(outputForHistory.get("averagePreRampA").toString());
		
		// TODO Check Why this special case was added, from where this case will come and not avoid this case, if it is important for future purposes??
		if (recordingFail) {
			transmissionClutchLeakTestResults.setAveragePreRampA("fail");
		}
		transmissionClutchLeakTestResults.setAverageAppliedA(outputForHistory.get("averageappliedA").toString());
		transmissionClutchLeakTestResults.setAverageAppliedC(outputForHistory.get("averageappliedC").toString());
		transmissionClutchLeakTestResults.setAClutchLeakageRate(outputForHistory.get("aClutchLeakageRate").toString());
		transmissionClutchLeakTestResults.setCClutchLeakageRate(outputForHistory.get("cClutchLeakageRate").toString());
		transmissionClutchLeakTestResults.setCClutchVsAClutchRate(outputForHistory.get("cVsAComparisonValue").toString());
		transmissionClutchLeakTestResults.setResult(SuccessType.PASS);
		transmissionClutchCircuitLeakTestResultType.setTransmissionClutchCircuitLeakTestPreconditions(transmissionClutchLeakTestPreconditionResults);
		transmissionClutchCircuitLeakTestResultType.setTransmissionClutchCircuitLeakTestIoControls(transmissionClutchCircuitLeakTestIoControls);
		transmissionClutchCircuitLeakTestResultType.setTransmissionClutchCircuitLeakTestSuccess(transmissionClutchLeakTestResults);
		final List<JAXBElement<? extends JAXBSerialisable>> results = new ArrayList<>();
		// The logger object itself supplies the factory, the storage call and the transmission
		// type.
		results.add(transmissionClutchLeakTestImpl.getToolsFactoryInstance().createTransmissionClutchCircuitLeakTest(transmissionClutchCircuitLeakTestResultType));
		transmissionClutchLeakTestImpl.storeResultData(results);
		LOG.info("vh successfully stored data in vehicle history");
	}
	
	/**
     * This method is used to save Transmission Clutch Leak Test Data readings into Vehicle History.
     *
     * @param preconditionResultsArray The precondition test data readings.
     * @param ioControlResultsArray The Io Control test data readings.
     * @param testType Test name to distinguish different tests.
     * @param outputForHistory The Calculated values of Transmission Clutch Circuit Leak Test.
     * @param result Final results of the Transmission Clutch Circuit Leak Test.
     */
	public void saveToVehicleHistoryResult(List<DidNameAndResultType> preconditionResultsArray, // NOSONAR false positive
			List<DidNameAndResultType> ioControlResultsArray, String testType, Map<String, Double> outputForHistory,
			Map<String, Double> result) {
		LOG.info("start storing vehicle history data");
		if (outputForHistory.size() == 0) {
			LOG.info("Output for history is NA, skipping submit to vehicle history");
			return;
		}
		DidNameListType didNameListType = new DidNameListType();
		didNameListType.getDidNameAndResult().addAll(preconditionResultsArray);
		List<DidNameListType> didNameListTypeList = new ArrayList<>();
		didNameListTypeList.add(didNameListType);
		transmissionClutchLeakTestPreconditionResults = new TransmissionClutchLeakTestPreconditionResults();
		transmissionClutchLeakTestPreconditionResults.getDidNameList().addAll(didNameListTypeList);
		transmissionClutchLeakTestResults = new TransmissionClutchLeakTestResults();

		DidNameListType ioControlDidNameListType = new DidNameListType();
		ioControlDidNameListType.getDidNameAndResult().addAll(ioControlResultsArray);

		transmissionClutchCircuitLeakTestIoControls.setDidNameList(ioControlDidNameListType);
		// A null testType throws NullPointerException here. Any string other than the two line
		// pressure names falls through to the A/C leakage branch.
		if (testType.equals("line_pressure_A_C")) {
			// The A_C branch does not reset the D, E and F fields, and the D_F branch does not
			// reset B and C. Each call starts from a new result object, so those fields stay
			// unset.
			transmissionClutchLeakTestResults.setAveragePreRampA(outputForHistory.get("averagePreRampSSA").toString());
			transmissionClutchLeakTestResults.setAveragePreRampB(outputForHistory.get("averagePreRampSSB").toString());
			transmissionClutchLeakTestResults.setAveragePreRampC(outputForHistory.get("averagePreRampSSC").toString());
			transmissionClutchLeakTestResults
					.setAverageAppliedA(outputForHistory.get("averageappliedSSA").toString());
			transmissionClutchLeakTestResults
					.setAverageAppliedB(outputForHistory.get("averageappliedSSB").toString());
			transmissionClutchLeakTestResults
					.setAverageAppliedC(outputForHistory.get("averageappliedSSC").toString());
			transmissionClutchLeakTestResults.setThresholdAorD(outputForHistory.get("thresholdSSA").toString());
			transmissionClutchLeakTestResults.setThresholdBorE(outputForHistory.get("thresholdSSB").toString());
			transmissionClutchLeakTestResults.setThresholdCorF(outputForHistory.get("thresholdSSC").toString());
			// The Double from result is unboxed, so a missing key throws NullPointerException.
			// Only exactly 1.0 gives "pass"; 0.999 or 2.0 gives "fail".
			transmissionClutchLeakTestResults.setResultAorD(result.get("SSA") == 1 ? "pass" : "fail");
			transmissionClutchLeakTestResults.setResultBorE(result.get("SSB") == 1 ? "pass" : "fail");
			transmissionClutchLeakTestResults.setResultCorF(result.get("SSC") == 1 ? "pass" : "fail");
			// The A_C branch writes "N/A" only to the three leakage fields, while the D_F branch
			// also clears the A and C averages.
			transmissionClutchLeakTestResults.setAClutchLeakageRate("N/A");
			transmissionClutchLeakTestResults.setCClutchLeakageRate("N/A");
			transmissionClutchLeakTestResults.setCClutchVsAClutchRate("N/A");
			// This only logs. It reads the same keys again but does not change the stored values,
			// which are plain Double.toString strings with no unit, such as "1.5".
			logPressureValues("Line Pressure A_C Values", outputForHistory,
					"averagePreRampSSA", "averagePreRampSSB", "averagePreRampSSC",
					"averageappliedSSA", "averageappliedSSB", "averageappliedSSC",
					"thresholdSSA", "thresholdSSB", "thresholdSSC");
		} else if (testType.equals("line_pressure_D_F")) {
			transmissionClutchLeakTestResults.setAveragePreRampD(outputForHistory.get("averagePreRampSSD").toString());
			transmissionClutchLeakTestResults.setAveragePreRampE(outputForHistory.get("averagePreRampSSE").toString());
			transmissionClutchLeakTestResults.setAveragePreRampF(outputForHistory.get("averagePreRampSSF").toString());
			transmissionClutchLeakTestResults
					.setAverageAppliedD(outputForHistory.get("averageappliedSSD").toString());
			transmissionClutchLeakTestResults
					.setAverageAppliedE(outputForHistory.get("averageappliedSSE").toString());
			transmissionClutchLeakTestResults
					.setAverageAppliedF(outputForHistory.get("averageappliedSSF").toString());
			transmissionClutchLeakTestResults.setThresholdAorD(outputForHistory.get("thresholdSSD").toString());
			transmissionClutchLeakTestResults.setThresholdBorE(outputForHistory.get("thresholdSSE").toString());
			transmissionClutchLeakTestResults.setThresholdCorF(outputForHistory.get("thresholdSSF").toString());
			transmissionClutchLeakTestResults.setResultAorD(result.get("SSD") == 1 ? "pass" : "fail");
			transmissionClutchLeakTestResults.setResultBorE(result.get("SSE") == 1 ? "pass" : "fail");
			transmissionClutchLeakTestResults.setResultCorF(result.get("SSF") == 1 ? "pass" : "fail");
			transmissionClutchLeakTestResults.setAveragePreRampA("N/A");
			transmissionClutchLeakTestResults.setAverageAppliedA("N/A");
			transmissionClutchLeakTestResults.setAverageAppliedC("N/A");
			transmissionClutchLeakTestResults.setAClutchLeakageRate("N/A");
			transmissionClutchLeakTestResults.setCClutchLeakageRate("N/A");
			transmissionClutchLeakTestResults.setCClutchVsAClutchRate("N/A");
			logPressureValues("Line Pressure D_F Values", outputForHistory,
					"averagePreRampSSD", "averagePreRampSSE", "averagePreRampSSF",
					"averageappliedSSD", "averageappliedSSE", "averageappliedSSF",
					"thresholdSSD", "thresholdSSE", "thresholdSSF");
		} else {
			transmissionClutchLeakTestResults.setAveragePreRampA(outputForHistory.get("averagePreRampA").toString());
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
			logPressureValues("Cdf Pressure Values", outputForHistory,
					"averagePreRampA", "averageappliedA", "averageappliedC",
					"aClutchLeakageRate", "cClutchLeakageRate", "cVsAComparisonValue");
		}
		String transmissionType = transmissionClutchLeakTestImpl.resolveTransmissionType();
		// For example, "line_pressure_A_C" with a resolved type of "X" is stored as
		// "line_pressure_A_C_X".
		transmissionClutchLeakTestResults.setTestType(testType + "_" + transmissionType);
		// PASS is written whatever the per-solenoid results above are. Failures show only in the
		// ResultAorD, ResultBorE and ResultCorF strings.
		transmissionClutchLeakTestResults.setResult(SuccessType.PASS);
		transmissionClutchCircuitLeakTestResultType
				.setTransmissionClutchCircuitLeakTestPreconditions(transmissionClutchLeakTestPreconditionResults);
		transmissionClutchCircuitLeakTestResultType
				.setTransmissionClutchCircuitLeakTestIoControls(transmissionClutchCircuitLeakTestIoControls);
		transmissionClutchCircuitLeakTestResultType
				.setTransmissionClutchCircuitLeakTestSuccess(transmissionClutchLeakTestResults);
		final List<JAXBElement<? extends JAXBSerialisable>> results = new ArrayList<>();
		results.add(transmissionClutchLeakTestImpl.getToolsFactoryInstance()
				.createTransmissionClutchCircuitLeakTest(transmissionClutchCircuitLeakTestResultType));

		transmissionClutchLeakTestImpl.storeResultData(results);
		LOG.info("vh successfully stored data in vehicle history");
	}
	
	/**
	 * Utility method to log pressure values with units.
	 */
	private void logPressureValues(String title, Map<String, Double> outputForHistory, String... keys) {
		LOG.info("=== {} ===", title);
		for (String key : keys) {
			LOG.info("{}: {}", key, getPressureWithUnit(outputForHistory.get(key)));
		}
	}
	
	/**
	 * Utility method to add unit to pressure values
	 */
	private String getPressureWithUnit(Double value) {
	    if (value == null) {
	        return "N/A";
	    }
	    try {
	        // Convert from kPa to the user's configured pressure unit
	        UnitsConverter unitsConverter = new UnitsConverter("kPa");
	        double convertedValue = unitsConverter.convertToUserUnits(value);
	        String unitName = unitsConverter.getUserUnitName();
	        return convertedValue + " " + unitName;
	    } catch (Exception e) {
	        LOG.error("Error while converting pressure", e);
	        return String.valueOf(value);
	    }
	}

}

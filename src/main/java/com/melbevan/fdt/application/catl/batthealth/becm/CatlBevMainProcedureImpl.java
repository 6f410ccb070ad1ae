/*
 * Runs a battery health check on a battery energy control module: it reads every cell voltage and
 * every thermistor reading through diagnostic routine control, flags values outside limits, and
 * hands the collected tables to history, error report and result screens. runPhase1Procedure
 * drives the flow: key-on check, pack configuration lookup, baton lock, a per-module read loop,
 * then post-processing and display. All read helpers share mutable fields: the accumulated module
 * list, the sorted millivolt list, and the isExitFromPopup flag, which every step checks to stop
 * early. A fake connection mode swaps vehicle reads for synthetic values.
 */
package com.melbevan.fdt.application.catl.batthealth.becm;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.fdt.application.catl.batthealth.CatlBattHealthImpl;
import com.melbevan.fdt.application.catl.batthealth.template.HmiInteraction;
import com.melbevan.fdt.application.catl.batthealth.template.HookupPopupScreen;
import com.melbevan.fdt.application.catl.batthealth.template.NewCommsInteraction;
import com.melbevan.fdt.application.catl.batthealth.template.ResultScreen;
import com.melbevan.fdt.application.core.batthealth.BattHealthUtility;
import com.melbevan.fdt.application.core.comms.IgnitionState;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.AncillaryDidCollection;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.CatlAllArrays;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.CatlAllArraysHelper;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.ModuleData;
import com.melbevan.fdt.hmi.complextools.catl.healthbatt.ThermistorData;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance holds one run's results, since the result lists are only ever appended to and never
 * cleared.
 */
public class CatlBevMainProcedureImpl {

	/**
	 * Receives one ModuleData per module read completely, in read order; a module cut short by the
	 * exit flag is not added.
	 */
	private List<ModuleData> listArrayData = new ArrayList<>();
	private CatlBattHealthImpl impl;
	private BevVehicleHistory bevVehicleHistory;
	private static final Logger LOG = LoggerFactory.getLogger(CatlBevMainProcedureImpl.class);
	/**
	 * Maps module number to its cell count in configuration order; the cell numbering in the
	 * 0x4038 per-module read expects the keys to run from 1 up to the module count.
	 */
	private LinkedHashMap<Integer, Integer> moduleAndNumCells = new LinkedHashMap<>();
	/**
	 * Maps module number to its thermistor numbers; a module with no entry gets no 0x403A reads.
	 */
	private LinkedHashMap<Integer, List<Integer>> thermistor = new LinkedHashMap<>();
	private HookupPopupScreen hookupHelper;
	private double maxVoltage;
	private double minVoltage;
	private int numCells;
	private static final int BECM_NODE_ADDRESS = 2020;
	private static final double THERMISTOR_THRESHOLD = 25.0;
	private static final double MAX_THERMISTOR = 125;
	private static final double MIN_THERMISTOR = -40;
	private LinkedHashMap<Integer, Integer> tier = new LinkedHashMap<>();
	/**
	 * Every cell voltage in millivolts, rounded to an int, so 3.5 V is stored as 3500; sorted in
	 * place before the median is taken.
	 */
	private List<Integer> allCellVoltages = new ArrayList<>();
	/**
	 * Shared stop flag set by comms failures, a cancelled device connection, a refused retry or
	 * key-off; each read step checks it after each call and returns at once.
	 */
	private boolean isExitFromPopup = false;
	/**
	 * Set once any real cell reading falls outside the configured min/max range; it decides
	 * whether an error report is written.
	 */
	private boolean writeToErrorReport = false;
	private NewCommsInteraction newComms;
	private HmiInteraction hmi;
	/**
	 * Holds the last converted cell voltage; it is overwritten by each response message, so the
	 * last message of a reply wins.
	 */
	private double cellVoltageValue;
	private double thermMedian;
	/**
	 * Indices into the current module's thermistor list, recomputed for each module by
	 * getThermIndices; -1 means not yet found.
	 */
	private int thermFarthestIndex = -1;
	private int therm1Index = -1;
	private int therm2index = -1;
	private String vehicleLine;
	private boolean appStopped = false;
	private final VehicleNetwork networkType;

	public CatlBevMainProcedureImpl(CatlBattHealthImpl impl) {
		this.impl = impl;
		// The network type is resolved once from the module's node address and shared by the comms
		// helper built below.
		networkType = DSPServiceUtils.getVehicleNetworkValue(Common.getModuleNetworkType(BECM_NODE_ADDRESS));
		hmi = new HmiInteraction(this.impl);
		newComms = new NewCommsInteraction(this.impl, hmi, networkType);
		bevVehicleHistory = new BevVehicleHistory(this.impl);
	}

	/**
	 * Sets appStopped flag to given value
	 * 
	 * @param appStopped flag indicating if the app has stopped or not
	 */
	public void setAppStopped(boolean appStopped) {
		// Only read once in the run, after the vehicle program is determined and before
		// configuration is loaded, so setting it later does not stop a read in progress.
		this.appStopped = appStopped;
	}

	/**
	 * Runs Main Procedure
	 * 
	 */
	public void runPhase1Procedure() {

		LOG.info("Catl Batt Health Run Procedure");
		AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Catl Batt Health Run Phase1 Procedure...");
		try {
			// koeoCheck shows the key-state popup and stops the application itself when the user
			// leaves it, so returning here needs no more cleanup.
			if (!koeoCheck()) {
				return;
			}
			ConfigureBevSettingsMML configMML = new ConfigureBevSettingsMML(impl.getBecmModule(), impl);
			vehicleLine = configMML.determineProgram();
			ConfigureBevSettingsParameters config = new ConfigureBevSettingsParameters(this, vehicleLine, impl);
			if (appStopped) {
				return;
			}
			// These maps drive the whole read: the key set of moduleAndNumCells gives the module
			// order, and the same maps are read again per module in readSetData.
			moduleAndNumCells = config.retrieveOrganization();
			thermistor = config.retrieveThermistorOrganization();
			tier = config.retrieveTierLevel();
			Set<Integer> modules = moduleAndNumCells.keySet();
			maxVoltage = config.getMaxCell();
			minVoltage = config.getMinCell();
			// Acquire Baton Here
			ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
					.getInstance(impl.getApplication().getProcUid());
			// Lock the baton and set it to not release
			if (!BatonManager.acquireApplicationBaton(impl.getApplication(), false, applicationBatonListener)) {
				// Without the baton nothing was locked, so lock-free status stays true and no
				// vehicle traffic is started.
				applicationBatonListener.setLockFreeStatus(true);
				return;
			} else {
				LOG.info("Baton is locked");
				applicationBatonListener.setLockFreeStatus(false);
			}
			// The finally always restores lock-free status. Exceptions from the read are logged
			// and set the exit flag, so the results below are skipped.
			try {
				establishCommsAndReadSetData(config, modules);
			} catch (Exception e) {
				LOG.error("Exception while establish comms and read set data", e);
				hmi.closeBusyScreen();
				disconnectComms();
				isExitFromPopup = true;
			} finally {
				LOG.info("Baton is unlocked");
				// Unlock the baton and set it to allow release
				applicationBatonListener.setLockFreeStatus(true);
			}
			// The exit flag is set by comms failure, by a read exception, by cancelling the device
			// connection, by leaving the retry popup, or by key-off during a retry. It skips
			// history, the error report and results.
			if (!isExitFromPopup) {
				disconnectComms();
				// Create an object holding all the arrays
				CatlAllArrays allArrays = new CatlAllArrays();
				CatlAllArraysHelper allArraysHelper = new CatlAllArraysHelper();
				// Get median voltage
				Collections.sort(allCellVoltages);
				ChecksumLogic checksum = new ChecksumLogic(allCellVoltages);
				// Get median therm
				thermMedian = checksum.findMedianTherm(listArrayData);
				// Only program 727 gets the median check; it must run after all modules are read,
				// because the median covers every module's thermistors.
				if (vehicleLine.equals("727")) {
					for (ModuleData moduleDataList : listArrayData) {
						calculateThresholdFromMedian(moduleDataList.getThermistorData());
					}
				}

				ValidateCellCapacities checkBattCell = new ValidateCellCapacities(listArrayData);

				List<AncillaryDidCollection> didCollect = new ArrayList<>();
				AncillaryDidCollection eCellMedianVolt = new AncillaryDidCollection();
				AncillaryDidCollection eMinMMLVolt = new AncillaryDidCollection();
				AncillaryDidCollection eMaxMMLVolt = new AncillaryDidCollection();
				AncillaryDidCollection eMinVolt = new AncillaryDidCollection();
				AncillaryDidCollection eMaxVolt = new AncillaryDidCollection();
				eCellMedianVolt.setDidName(Translator.getMessage("batt.health.median"));
				// Rounds to three decimals: a median of 3.41256 V becomes 3412.56, rounds to 3413,
				// and is shown as 3.413.
				eCellMedianVolt.setDidValue(Math.round((checksum.getMedianVoltage()) * 1000.0) / 1000.0);
				eCellMedianVolt.setUnit("V");
				// The two MML entries and the info entry carry their text in the name and a
				// placeholder value of 0.0 with no unit; only the median and the pack maximum
				// carry real values.
				eMinMMLVolt.setDidName(checkBattCell.calculateMinVoltageFromMML(minVoltage));
				eMinMMLVolt.setDidValue(0.0);
				eMinMMLVolt.setUnit("");
				eMaxMMLVolt.setDidName(checkBattCell.calculateMaxVoltageFromMML(maxVoltage));
				eMaxMMLVolt.setDidValue(0.0);
				eMaxMMLVolt.setUnit("");
				eMinVolt.setDidName(Translator.getMessage("catl.batt.health.info"));
				eMinVolt.setDidValue(0.0);
				eMinVolt.setUnit("");
				eMaxVolt.setDidName(checkBattCell.calculateMaxVoltageInPack());
				eMaxVolt.setDidValue(checkBattCell.getMaxVoltFromPack());
				eMaxVolt.setUnit("");

				// Insertion order sets the order in which these five entries are stored on the
				// result object.
				didCollect.add(eCellMedianVolt);
				didCollect.add(eMinMMLVolt);
				didCollect.add(eMaxMMLVolt);
				didCollect.add(eMinVolt);
				didCollect.add(eMaxVolt);
				allArrays.setDidCollect(didCollect);

				allArrays.setNumRows(config.retrieveNumOfRows());
				allArrays.setNumOfModules(config.retrieveModulesPerRow());
				allArrays.setCombinedTests(listArrayData);
				allArraysHelper.setMaxCellVoltage(maxVoltage);
				allArraysHelper.setMinCellVoltage(minVoltage);

				allArrays.setAllArraysHelper(allArraysHelper);
				// Write to History File
				LOG.info("Write Vehicle History");
				AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Write Vehicle History...");
				// History is written before the error report and the result screen, so it is
				// recorded even if the user never closes the results.
				bevVehicleHistory.writeVHHevAnalysis(allArrays, moduleAndNumCells);

				// Write the error report
				if (writeToErrorReport) {
					ErrorReport error = new ErrorReport(impl);
					error.writeErrorReport(allArrays);
				}

				// Show the result table
				ResultScreen results = new ResultScreen(impl, allArrays);
				results.showScreen();
				// Blocks until the result screen thread ends, so the procedure returns only after
				// the user is done with the table.
				results.waitForThread();
			}
		} catch (Exception e) {
			LOG.error("Exception on CATL Phase 1 Procedure", e);
			// Any exception not caught by the read block, including configuration lookup failures,
			// ends in this configuration popup.
			BattHealthUtility.configParamMissingPopup(impl.getComplexToolApplication(), impl.getApplication(), e);
		}
	}

	/**
	 * Establishes connection with the device and reads set data from the vehicle
	 * 
	 */
	private void establishCommsAndReadSetData(ConfigureBevSettingsParameters config, Set<Integer> modules) {
		// One-based counter shown on the busy screen, e.g. "2/8" while the second of eight modules
		// is read.
		int i = 1;
		hmi.showBusyScreen("toolbox.running");
		if (koeoCheck()) {
			if (!Common.checkFakeConnection()) {
				try {
					// Exceptions from the device check are only logged and the run goes on; only
					// an explicit CANCEL result stops it.
					if (impl.getComplexToolApplication().getDeviceConnection() == DeviceHandlingResponse.CANCEL) {
						LOG.info("No Device Protection");
						hmi.closeBusyScreen();
						isExitFromPopup = true;
						return;
					}
				} catch (Exception ex) {
					LOG.error("No Device Connected Exception", ex);
				}
				newComms.connectComms();
				try {
					// A failure on this data identifier read is logged and ignored, so it does not
					// stop the cell and thermistor reads.
					newComms.didReadTwentyTwo(BECM_NODE_ADDRESS, 0x4841, 1000.0, 2);
				} catch (VehicleCommsException e) {
					LOG.error("Fail to read DID", e);
				}
			}
			numCells = config.returnTotalNumOfCells();
			for (Integer module : modules) { // Traverse the modules and read
												// data for each module
				hmi.updateBusyScreen(i + "/" + config.totalNumOfModules());
				readSetData(module, moduleAndNumCells.get(module), config.totalNumOfModules(), numCells);
				// The flag is checked after each module so no further module is read once a popup
				// or failure has asked to stop.
				if (isExitFromPopup) {
					return;
				}
				i++;
			}
		}
		// Skipped on every early return above; the caller or the failure handler closes the busy
		// screen in those paths.
		hmi.closeBusyScreen();
	}

	/**
	 * Reads set data Therms and Voltages and stores the values
	 * 
	 * @param moduleNum
	 *            module number
	 * @param numCells
	 *            number of cells
	 * 
	 */
	private void readSetData(int moduleNum, int numCells, int totalModules, int totalCells) {
		// Read and set data for routines 4038 and 403A
		AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Read and set data for Routines 4038, 403A ");
		ModuleData moduleData = new ModuleData();
		List<IndvModuleCellData> listArrayCells = new ArrayList<>();
		List<ThermistorData> thermistorDataList = new ArrayList<>();
		// Call 0x4038 for cells in a particular module
		if (!Common.checkFakeConnection()) {
			// Comms are connected again for each module before its cell reads start.
			newComms.connectComms();
		}
		handleRoutineThirtyOneCallTo0x4038PerModule(numCells, totalCells, moduleNum, totalModules, listArrayCells);

		// Call 0x403A for thermistors in a particular module if it exists
		if (thermistor.get(moduleNum) != null) {
			// Call 0x403A for thermistors
			handleRoutineThirtyOneCallTo0x403A(moduleNum, thermistorDataList);
		}
		// A module interrupted midway is dropped here, before its partial lists are stored.
		if (isExitFromPopup) {
			return;
		}
		// The per-module 17/11 degree rules and the range check apply only to program 727; other
		// programs keep the flags as false.
		if (vehicleLine != null) {
			if (vehicleLine.equals("727")) {
				calculateThresholdForThermistors(thermistorDataList);
				calculateMinOrMaxForThermistors(thermistorDataList);
			}
		}

		moduleData.setThermistorData(thermistorDataList);
		moduleData.setModuleCell(listArrayCells);
		moduleData.setArrayNumber(moduleNum);
		moduleData.setTierLevel(tier.get(moduleNum));
		listArrayData.add(moduleData);
	}

	/**
	 * Flags a thermistor only when it reads more than 25 degrees above the pack median; readings
	 * below the median are never flagged, e.g. with median 20.0 a value of 46.0 is flagged and
	 * -10.0 is not.
	 */
	private void calculateThresholdFromMedian(List<ThermistorData> thermistorData) {

		for (int i = 0; i < thermistorData.size(); i++) {
			if ((thermistorData.get(i).getThermVal() - thermMedian) > THERMISTOR_THRESHOLD) {
				thermistorData.get(i).setThermThresholdExceedsFromMedian(true);
			}
		}
	}

	/**
	 * Uses only the first three thermistors of the module and expects them to hold one far-side
	 * thermistor and two others, since the indices found are used directly. Example: far 20,
	 * therm1 20, therm2 35 gives differences 0 and 15 from far, both within 17, then therm1 and
	 * therm2 differ by 15, over 11, so therm2, the higher, is flagged.
	 */
	private void calculateThresholdForThermistors(List<ThermistorData> thermistorData) {
		getThermIndices(thermistorData);
		double thermFarthest = thermistorData.get(thermFarthestIndex).getThermVal();
		double therm1 = thermistorData.get(therm1Index).getThermVal();
		double therm2 = thermistorData.get(therm2index).getThermVal();
		if (Math.abs((thermFarthest - therm1)) > 17.0) {
			if (Math.abs((thermFarthest - therm2)) > 17.0) {
				for (int j = 0; j < 3; j++) { // if both thermistor near
					thermistorData.get(j).setThermThresholdExceeds(true); // the
																			// far
																			// side
																			// thermistor
																			// are
																			// >17,
																			// entire
																			// module
																			// is
																			// bad
				}
			} else {
				// therm1 is the only near-side reading more than 17 away from the far side; the
				// helper decides between flagging the module or a single thermistor.
				onlyOneExceeds17Threshold(thermistorData, therm1, therm2, thermFarthest, true);
			}
		} else {
			if (Math.abs((thermFarthest - therm2)) > 17.0) {
				onlyOneExceeds17Threshold(thermistorData, therm1, therm2, thermFarthest, false);
			} else {
				if (Math.abs((therm1 - therm2)) > 11.0) { // if thermistor far
															// side is good,
															// then compare
															// thermistor near
															// side, if > 11
					if (therm1 > therm2) { // set the highest therm that exceeds
											// the threshold
						thermistorData.get(therm1Index).setThermThresholdExceeds(true);
					} else {
						thermistorData.get(therm2index).setThermThresholdExceeds(true);
					}
				}
			}
		}
	}

	/**
	 * Example with isTherm1 true: far 40, therm1 20, therm2 30. Near-side difference is 10, within
	 * 11, so the far side and therm1 are compared and the far side, at 40, is flagged. The
	 * module-wide branch flags list positions 0 to 2, which are the same three entries the indices
	 * point into.
	 */
	private void onlyOneExceeds17Threshold(List<ThermistorData> thermistorData, double therm1, double therm2,
			double thermFarthest, boolean isTherm1) {
		if (Math.abs((therm1 - therm2)) > 11.0) {
			for (int j = 0; j < 3; j++) { // if only one thermistor on the near
											// end exceeds the limit, compare
											// with the other thermistor (w/
											// greater thermistor set as
											// baseline), if >11, entire module
											// bad

				thermistorData.get(j).setThermThresholdExceeds(true);
			}
		} else {
			if (isTherm1) { // if only one of the thermistors exceed the limit,
							// compare the farthest thermistor to that
							// thermistor. whichever is highest is set to true

				if (thermFarthest > therm1) {
					thermistorData.get(thermFarthestIndex).setThermThresholdExceeds(true);
				} else {
					thermistorData.get(therm1Index).setThermThresholdExceeds(true);
				}
			} else {
				if (thermFarthest > therm2) {
					thermistorData.get(thermFarthestIndex).setThermThresholdExceeds(true);
				} else {
					thermistorData.get(therm2index).setThermThresholdExceeds(true);
				}
			}
		}
	}

	/**
	 * Classifies each of the first three entries: a thermistor number in the far-side list becomes
	 * the farthest index, the first other entry becomes therm1 and the next other becomes therm2.
	 */
	private void getThermIndices(List<ThermistorData> thermistorData) {
		List<Integer> list = Arrays.asList(new Integer[] { 2, 5, 8, 12, 13, 18 }); // list
																					// of
																					// all
																					// thermistor
																					// numbers
																					// on
																					// the
																					// far
																					// side.
		// Indices are determined per module
		thermFarthestIndex = -1;
		therm1Index = -1;
		therm2index = -1;
		for (int i = 0; i < 3; i++) {
			if (list.contains(thermistorData.get(i).getThermNum())) {
				thermFarthestIndex = i;
			} else if (therm1Index == -1) {
				therm1Index = i;
			} else {
				therm2index = i;
			}
		}

	}

	/**
	 * Both bounds are inclusive: exactly 125.0 or exactly -40.0 is flagged as out of range.
	 */
	private void calculateMinOrMaxForThermistors(List<ThermistorData> thermistorData) {
		for (int i = 0; i < thermistorData.size(); i++) {
			if (thermistorData.get(i).getThermVal() >= MAX_THERMISTOR
					|| thermistorData.get(i).getThermVal() <= MIN_THERMISTOR) {
				thermistorData.get(i).setThermExceedsMaxOrMin(true);
			}
		}
	}

	private void handleRoutineThirtyOneCallTo0x403A(int moduleNum, List<ThermistorData> thermistorDataList) {
		if (isExitFromPopup) {
			return;
		}
		// Declared outside the loop, so a thermistor whose reply holds no messages would keep the
		// previous value.
		double thermValue = 0.0;
		List<Integer> thermNumList = thermistor.get(moduleNum);
		for (Integer thermNum : thermNumList) {
			if (Common.checkFakeConnection()) {
				// Synthetic value depends only on the module, e.g. module 3 gives 13.1 for each of
				// its thermistors.
				thermValue = 10.10 + moduleNum;
				ThermistorData thermistorData = new ThermistorData(thermNum, thermValue, false, false, false);
				thermistorDataList.add(thermistorData);
			} else {
				LOG.info("Therm at position: " + moduleNum + " and Therm#: " + thermistor.get(moduleNum));
				List<Integer> routineValue = new ArrayList<Integer>();
				// Builds a one-element routine option list holding the thermistor number.
				routineValue.add(0);
				routineValue.set(0, thermNum);
				List<VehicleMessage> vehicleResponseTherm = handleRoutineThirtyOne(0x403A, routineValue);
				if (isExitFromPopup) {
					// The retry path may end the run; the partial list is then left unused because
					// readSetData drops the module.
					return;
				}
				for (VehicleMessage vh : vehicleResponseTherm) {
					if (vh.isNegativeResponse()) {
						// Characters 18 to 19 of the response text are taken as the negative
						// response code for history and logs.
						String nrc = vh.getDataAsString().substring(18, 20);
						bevVehicleHistory.writeVHHEVVehNegResponseAnalysis(31,
								"Negative Response from service 31 for routine 403A", nrc, BECM_NODE_ADDRESS);
						AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
								"Vehicle Negative Response for Service31,403A Routine And NRC Code is:" + nrc);
						Exception e = new Exception("Negative Response from service 31 for Routine 403A ");
						AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(),
								"Vehicle Negative Response for Service31,403A Routine And NRC Code is:" + nrc, e);
						AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.APP_ERROR,
								Severity.MEDIUM, ApplicationStateSubtype.VEHICLE_NEGATIVE_RESPONSE);
						// Unlike the cell read, this popup does not restart the app and the loop
						// goes on; the value below then comes from convertValue, which returns 0.0
						// unless the reply reports success.
						showNegResponsePopup(vh, false);
					}
					// Temperature conversion: raw/100 - 50, rounded to three decimals, so raw
					// bytes 0F A0 (4000) give 40.0 - 50 = -10.0.
					thermValue = Math.round((convertValue(vh, 1.0, 100.0, 50.0)) * 1000.0) / 1000.0;
				}
				ThermistorData thermistorData = new ThermistorData(thermNum, thermValue, false, false, false);
				thermistorDataList.add(thermistorData);
			}
		}
	}

	private void handleRoutineThirtyOneCallTo0x4038PerModule(int numCells, int totalCells, int moduleNum,
			int totalModules, List<IndvModuleCellData> listArrayCells) {
		// Synthetic voltage rises with module number, e.g. module 6 gives 3.4 + 0.5 = 3.9 V,
		// stored as 3900 mV.
		double voltValue = (3.4 + (moduleNum / 12.0)); // To simulate float for
														// # cells in a module
		int startingPoint = (totalCells - moduleAndNumCells.get(moduleAndNumCells.size()) + 1);
		for (int iterator = moduleNum; iterator < totalModules; iterator++) {
			startingPoint = (startingPoint - moduleAndNumCells.get(iterator));
		}
		// Reads numCells consecutive cell numbers from the start; with real comms each cell is one
		// routine call.
		for (int i = startingPoint; i < (startingPoint + numCells); i++) {
			if (Common.checkFakeConnection()) {
				allCellVoltages.add((int) (voltValue * 1000));
				double simVolt = Math.round((voltValue) * 1000.0) / 1000.0;
				IndvModuleCellData indvArrayData = new IndvModuleCellData(i, simVolt);
				listArrayCells.add(indvArrayData);
			} else {
				handleRoutineThirtyOneCallTo0x4038PerCell(i, listArrayCells);
				if (isExitFromPopup) {
					return;
				}
			}
		}
	}

	private void handleRoutineThirtyOneCallTo0x4038PerCell(int numCell, List<IndvModuleCellData> listArrayCells) {
		List<Integer> routineValue = new ArrayList<Integer>();
		routineValue.add(0);
		// Builds a one-element routine option list holding the cell number.
		routineValue.set(0, numCell);

		List<VehicleMessage> vehicleResponse = handleRoutineThirtyOne(0x4038, routineValue);

		if (isExitFromPopup) {
			return;
		}

		for (VehicleMessage vh : vehicleResponse) {
			if (vh.isNegativeResponse()) {
				String nrc = vh.getDataAsString().substring(18, 20);
				bevVehicleHistory.writeVHHEVVehNegResponseAnalysis(31,
						"Negative Response from service 31 for routine 4038", nrc, BECM_NODE_ADDRESS);
				AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
						"Vehicle Negative Response for Service31,4038 Routine And NRC Code is:" + nrc);
				Exception e = new Exception("Negative Response from service 31 for routine 4038");
				AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(),
						"Negative Response from service 31 for Routine 4038 ", e);
				AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.APP_ERROR,
						Severity.MEDIUM, ApplicationStateSubtype.VEHICLE_NEGATIVE_RESPONSE);
				// A negative reply restarts the app and returns without storing a value for this
				// cell.
				showNegResponsePopup(vh, true);
				return;
			}
			// Voltage conversion: raw/1000 with no offset, so raw bytes 0D AC (3500) give 3.5 V;
			// outside [minVoltage, maxVoltage] this marks the error report for writing.
			cellVoltageValue = convertValue(vh, 1.0, 1000.0, 0.0);
			if ((cellVoltageValue > maxVoltage) || (cellVoltageValue < minVoltage)) {
				writeToErrorReport = true;
			}
		}
		IndvModuleCellData indvArrayData = new IndvModuleCellData(numCell, cellVoltageValue);
		// Stores millivolts rounded to the nearest integer, so 3.4996 V becomes 3500.
		allCellVoltages.add((int) Math.round(cellVoltageValue * 1000.0));
		listArrayCells.add(indvArrayData);
	}

	/**
	 * Returns 0.0 unless the reply reports success and its text splits on spaces into exactly 11
	 * tokens; then tokens 9 and 10 are joined as one 16-bit hex value, divided by the denominator
	 * and reduced by the offset. The numerator argument is not used.
	 */
	private double convertValue(VehicleMessage vh, double numerator, double denominator, double offset) {
		if (vh.getNegativeResponseCode().equals(NegativeResponseCode.success)) {
			String[] arrayList = vh.getDataAsString().split(" ");
			if (arrayList.length == 11) {
				return (((double) Integer.decode("0x" + arrayList[9] + arrayList[10])) / denominator - offset);
			}
		}
		return 0.0;
	}

	/**
	 * Closes the busy screen first so the popup is visible, then shows the raw response text;
	 * isRestart chooses whether the app restarts after the popup.
	 */
	private void showNegResponsePopup(VehicleMessage vehicleMessage, boolean isRestart) {
		LOG.info("Vehicle returned negative response");
		AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Catl Batt Health:Vehicle returned negative response");
		hmi.closeBusyScreen();
		SimplePopupRunnable.showPopup(Translator.getMessage("negative.response"),
				new String[] { vehicleMessage.getDataAsString(), Translator.getMessage("contact.support") },
				"fdt.ok", true);
		if (isRestart) {
			LOG.info("Restarting app");
			AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Catl Batt Health:Restarting app");
			impl.restartApp();
		}
	}

	/**
	 * Sends one routine request and loops until a reply arrives or the user leaves. After an empty
	 * reply it first makes one key-checked retry; if that is empty too, the retry popup decides
	 * whether to loop again. A null result is possible only when the exit flag is set, after a
	 * comms exception on the first send.
	 */
	private List<VehicleMessage> handleRoutineThirtyOne(int routineAddress, List<Integer> routineValue) {
		List<VehicleMessage> vehicleResponse = null;
		while (true) {
			try {
				vehicleResponse = newComms.routineThirtyOne(BECM_NODE_ADDRESS, routineAddress, routineValue, false,
						false);
			} catch (VehicleCommsException e) {
				LOG.error("Fail Routine Control", e);
				handleRoutineThirtyOneFailure(e);
			}
			if (isExitFromPopup) {
				// Callers check the exit flag before using the result, which may be null or empty
				// here.
				return vehicleResponse;
			} else if (vehicleResponse.size() == 0) {
				Exception e = new Exception("No Response from service 31 ");
				AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(),
						"Vehicle No Response for routine31 for " + Integer.toHexString(routineAddress), e);
				AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.APP_ERROR,
						Severity.MEDIUM, ApplicationStateSubtype.VEHICLE_NO_RESPONSE);
				vehicleResponse = handleRetryForNoResponse(routineAddress, routineValue);
			} else {
				break;
			}
			if (isExitFromPopup) {
				break;
			} else if (vehicleResponse.size() == 0) {
				if (handleRetryPopUp()) {
					continue;
				}
			}
			break;
		}
		return vehicleResponse;
	}

	/**
	 * Any comms exception ends the run: the busy screen is closed, comms dropped, J2534 causes
	 * logged separately, an error popup shown and the exit flag set.
	 */
	private void handleRoutineThirtyOneFailure(VehicleCommsException e) {
		hmi.closeBusyScreen();
		disconnectComms();
		if ((e.getCause() != null) && e.getCause() instanceof J2534Exception) {
			AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), "J2534 from service 31 ", e);
			AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.APP_ERROR,
					Severity.MEDIUM, ApplicationStateSubtype.J2534_EXCEPTION);
		}
		impl.showErrorPopup();
		isExitFromPopup = true;
	}

	/**
	 * Retries once only while the key is on; if koeoCheck fails, the user has left the key-state
	 * popup and the run is marked to exit with an empty list.
	 */
	private List<VehicleMessage> handleRetryForNoResponse(int routineAddress, List<Integer> routineValue) {
		List<VehicleMessage> vehicleResponse = new ArrayList<>();
		if (koeoCheck()) {
			LOG.info(
					"Key State from Vehicle is ON, retrying routine31 call with routine address " + Integer.toHexString(routineAddress));
			AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
					"Catl Batt Health:Key State from Vehicle is ON, retrying routine31 call with routine address"
							+ Integer.toHexString(routineAddress));
			try {
				vehicleResponse = newComms.routineThirtyOne(BECM_NODE_ADDRESS, routineAddress, routineValue, false,
						false);
			} catch (VehicleCommsException e) {
				LOG.error("Fail Routine Control", e);
				handleRoutineThirtyOneFailure(e);
			}
		} else {
			isExitFromPopup = true;
		}
		return vehicleResponse;
	}

	/**
	 * A true popup result is treated as retry; otherwise the application is stopped and the exit
	 * flag set, so the caller's loop ends.
	 */
	private boolean handleRetryPopUp() {
		if (SimplePopupRunnable.showPopup(Translator.getMessage("batt.health.title"),
				new String[] { Translator.getMessage("fdt.comms.error.check.vehicle.cable.message") }, "fdt.exit",
				"fdt.retry", true)) {
			LOG.info("User wants to retry routine31 call");
			AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
					"Catl Batt Health:User wants to retry routine31 call");
			return true;
		} else {
			LOG.info("User exited NoResponseRetry popup");
			AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
					"Catl Batt Health:User exited NoResponseRetry popup");
			impl.getComplexToolApplication().stopApplication();
			isExitFromPopup = true;
			return false;
		}
	}

	/**
	 * KOEO checking
	 * 
	 * @return Boolean
	 */
	public boolean koeoCheck() {
		// Enables data-neutral support before every ignition read, including each retry.
		impl.useDataNeutralSupport(true);
		KeyStateManager ksm = new KeyStateManager(impl);
		if (getIgnitionStatus()) {
			return true;
		}
		if (ksm.showKeyStatePopup("KOEO")) {
			// Retries by recursion after the user confirms the key-state popup, so each retry adds
			// a stack frame until the key reads on or the user leaves.
			return koeoCheck();
		}
		LOG.info("User exited keystate popup");
		AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Catl Batt Health:User exited keystate popup");
		// Leaving the popup stops the whole application before false is returned.
		impl.getComplexToolApplication().stopApplication();
		return false;
	}

	/**
	 * Reads IgnitionPID
	 * 
	 * @return Boolean
	 */
	private boolean getIgnitionStatus() {
		// Only an ON reading counts as key on; no response, off, negative response and any other
		// state all return false.
		IgnitionState ignitionStatus = impl.readIgnitionPid(0);
		switch (ignitionStatus) {
			case NO_RESPONSE:
				LOG.info("Key off state achieved");
				return false;
			case ON:
				LOG.info("KeyOn state achieved");
				return true;
			case OFF:
				LOG.info("Key off state achieved ");
				return false;
			case NEGATIVE_RESPONSE:
				LOG.info("Negative response  for 0xA45F");
				return false;
			default:
				return false;
		}
	}

	/**
	 * This gets the hookup screen helper
	 * 
	 * @return HookupPopupScreen
	 */
	public HookupPopupScreen getHookupHelper() {
		// Created on first request and then reused for the life of this instance.
		if (hookupHelper == null) {
			hookupHelper = new HookupPopupScreen(impl);
		}
		return hookupHelper;
	}

	/**
	 * This gets the battery pack gen section number
	 * 
	 * @return String
	 */
	public String getBatteryPackGenNum() {
		// Connects and disconnects on its own, unlike the per-module reads, and disconnects even
		// in fake connection mode.
		newComms.connectComms();
		String genNum = "";
		List<Integer> routineValue = new ArrayList<Integer>();
		routineValue.add(0);
		routineValue.set(0, 0x6c);
		// The type follows from whether the module rejects this routine request: a negative reply
		// gives "gen2", any other reply "gen1", the last message deciding; an empty string is
		// returned if no reply list came back.
		List<VehicleMessage> vehicleResponse = handleRoutineThirtyOne(0x4038, routineValue);
		if (vehicleResponse != null) {
			for (VehicleMessage vh : vehicleResponse) {
				if (vh.isNegativeResponse()) {
					genNum = "gen2";
				} else {
					genNum = "gen1";
				}
			}
		}
		newComms.disconnectComms();
		return genNum;
	}

	public void disconnectComms() {
		// In fake connection mode no comms were opened, so there is nothing to disconnect.
		if (!Common.checkFakeConnection()) {
			newComms.disconnectComms();
		}
	}

	/**
	 * This returns the HmiComplexToolApplication
	 * 
	 * @return HmiComplexToolApplication
	 */
	public HmiComplexToolApplication getComplexToolApp() {
		return impl.getComplexToolApplication();
	}

	/**
	 * This returns the Application
	 *
	 * @return Application
	 */
	public Application getApplication() {
		return impl.getApplication();
	}
}

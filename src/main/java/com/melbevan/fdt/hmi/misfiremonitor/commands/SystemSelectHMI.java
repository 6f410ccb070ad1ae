/*
 * Builds a fixed set of misfire monitor signals for the PCM module and keeps only those that the
 * engine's cylinder count needs. processModule first tries to resolve an MDX helper through the
 * baton owner. It then wraps the signals from setSignals in SignalDetails, counts cylinders from
 * the firing order given to the constructor, and passes both to createFinalListOfSignals, which
 * filters the signals and assigns packet positions. The surviving signals are appended to
 * allSignals, which getFinalSignals exposes, so processModule must run before that list holds
 * anything.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemSelectHMI {

	private static final transient Logger LOG = LoggerFactory.getLogger(SystemSelectHMI.class);

	/**
	 * Comma-separated firing order; its entry count becomes numOfCylndr, and a null value makes
	 * processModule stop before any signal is kept.
	 */
	private String originalFiringOrder = "";
	private int moduleAddress = 2016;// 2016
	private int numOfCylndr;

	/**
	 * Only processModule adds to this list and nothing clears it, so each further call appends the
	 * same signals again.
	 */
	private List<Signal> allSignals = new ArrayList<Signal>();

	/**
	 * These values are compared against each signal's getName() in createFinalListOfSignals to
	 * pick its slot.
	 */
	final static int MISFIRE_STATUS = 0x003C0;
	final static int MISFIRE_COUNTER = 0x003C0;
	final static int ACC_CYL1 = 0x00382;
	final static int ACC_CYL2 = 0x00388;
	final static int ACC_CYL3 = 0x0038A;
	final static int ACC_CYL4 = 0x0038B;
	final static int ACC_CYL5 = 0x0038C;
	final static int ACC_CYL6 = 0x00398;
	final static int ACC_CYL7 = 0x00399;
	final static int ACC_CYL8 = 0x0039A;
	final static int RPM = 0x0F40C;
	final static int LOAD = 0x0F404;
	final static int PEDAL = 0x0032B;

	/**
	 * The value is stored unchecked; a null is tolerated here and handled later in processModule.
	 */
	public SystemSelectHMI(String originalFiringOrder) {
		this.originalFiringOrder = originalFiringOrder;
	}	

	public void processModule() throws VehicleServiceException, ComplexToolException, FdtCommsException {

		LOG.info("Process MisfireMonitor application Module");

		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		// May be null; the MDX lookup below is skipped in that case instead of failing.
		BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());

		Module module = new Module(moduleAddress, "PCM");

		// Everything after this runs only for node address 2016, the address this class itself
		// passes to the Module.
		if (module.getNodeAddress() == 2016) {
			try {
				// A resolution failure ends processing before any signal is built. Without a baton
				// owner (a standalone playback) there is no tool whose MDX could be asked.
				MdxHelper mdxHelper = batonOwner == null ? null
						: Common.getMDXHelper(module.getNodeAddress(), batonOwner.getApplication());
				if (mdxHelper != null) {
					// Both values are read and discarded; the calls run only when a helper was
					// obtained.
					mdxHelper.getNumberOfRapidPackets();
					mdxHelper.getNumberOfBytesPerRapidPacket();
				}
			}
			catch (MdxResolutionException e) {
				LOG.error("Cannot retrieve the CommandInvoker or MdxHelper");
				// The resolution failure is rethrown as the method's declared
				// VehicleServiceException, keeping the cause.
				throw new VehicleServiceException("Cannot retrieve the CommandInvoker or MdxHelper", e);
			}

			List<SignalDetails> signalDetailsList = new ArrayList<SignalDetails>();

			// Each SignalDetails wraps one of the twelve built signals, so all of them reach the
			// filter below.
			List<Signal> signals = setSignals(module);

			for (Signal signal : signals) {
				signalDetailsList.add(new SignalDetails(signal));
			}

			String cylFiringOrdrAll = originalFiringOrder;

			if (cylFiringOrdrAll == null) {
				LOG.error("Firing Order is empty");
				return;
			}
			else {
				// For example, "1,5,3,6,2,4" splits into 6 entries, so ACC_CYL7 and ACC_CYL8 are
				// later dropped.
				String[] cylFiringOrdr = cylFiringOrdrAll.split(",");
				numOfCylndr = cylFiringOrdr.length;

				List<SignalDetails> finalSignals = null;
				finalSignals = createFinalListOfSignals(signalDetailsList, numOfCylndr);
				for (SignalDetails signalDetails : finalSignals) {
					allSignals.add(signalDetails.getSignal());
				}

				LOG.info(" Firing Order : " + Arrays.toString(cylFiringOrdr));
			}
		}

	}

	/**
	 * Output keeps the input order; packet position is set on each kept SignalDetails in place,
	 * not by reordering.
	 */
	public List<SignalDetails> createFinalListOfSignals(List<SignalDetails> signalDetailsList, Integer cylinderVal) {

		List<SignalDetails> finalSignalList = new ArrayList<SignalDetails>();

		for (SignalDetails signalDetails : signalDetailsList) {
			// Stays -1 for signals that match no slot or need more cylinders than cylinderVal,
			// which drops them.
			int position = -1;

			// This test stands apart from the chain below; a misfire status signal still passes
			// through that chain, but no branch there matches it, so it keeps slot 0.
			if (signalDetails.getSignal().getName() == MISFIRE_STATUS)
				position = 0;
			if (signalDetails.getSignal().getName() == RPM)
				position = 1;
			else if (signalDetails.getSignal().getName() == LOAD)
				position = 2;
			else if (signalDetails.getSignal().getName() == PEDAL)
				position = 3;
			else if (signalDetails.getSignal().getName() == ACC_CYL1)
				position = 4;
			else if (signalDetails.getSignal().getName() == ACC_CYL2)
				position = 5;
			else if (signalDetails.getSignal().getName() == ACC_CYL3)
				position = 6;
			else if (cylinderVal >= 4 && signalDetails.getSignal().getName() == ACC_CYL4)
				position = 7;
			else if (cylinderVal >= 5 && signalDetails.getSignal().getName() == ACC_CYL5)
				position = 8;
			else if (cylinderVal >= 6 && signalDetails.getSignal().getName() == ACC_CYL6)
				position = 9;
			else if (cylinderVal >= 7 && signalDetails.getSignal().getName() == ACC_CYL7)
				position = 10;
			else if (cylinderVal >= 8 && signalDetails.getSignal().getName() == ACC_CYL8)
				position = 11;

			if (position > -1) {
				// Slots count down from 100: misfire status gets 100, RPM 99, and ACC_CYL8 89.
				signalDetails.setSignalPacketPosition(100 - position);
				finalSignalList.add(signalDetails);
			}
		}

		return finalSignalList;
	}

	public List<Signal> setSignals(Module module) {
		Parameter paramValue1 = new Parameter("MM_BatteryLow", "String", "G1931572~EXIT");
		Parameter paramValue2 = new Parameter("MisfireLearn", "String", "G1913064~EXIT");
		Parameter paramValue3 = new Parameter("RC_FIRING_ORDER", "String", "G1926255~EXIT");
		Parameter paramValue4 = new Parameter("FIRING_ORDER", "String", "1,3,7,2,6,5,4,8");
		Parameter paramValue5 = new Parameter("SELF_TEST_POPUP_NEED_ENGINE_RUNNING_2ND", "String", "G1869316~RETRY~EXIT");
		Parameter paramValue6 = new Parameter("MisfireIntro", "String", "G1913063~EXIT");
		Parameter paramValue7 = new Parameter("TOOL_ENABLE", "String", "true");
		Parameter paramValue8 = new Parameter("SELF_TEST_POPUP_NEED_ENGINE_RUNNING_1ST", "String", "G1869312~CONTINUE~EXIT");
		Parameter paramValue9 = new Parameter("PB_RC_DTC_popup", "String", "G1891556~EXIT");
		Parameter paramValue10 = new Parameter("MM_GenericBypass", "String", "G1931574~EXIT");
		Parameter paramValue11 = new Parameter("MM_FuelLevelLow", "String", "G1931571~EXIT");
		Parameter paramValue12 = new Parameter("PB_RC_Verify_VIN", "String", "G1891550~CONTINUE~EXIT");
		Parameter paramValue13 = new Parameter("MM_OBD_Block", "String", "G1931573~EXIT");

		// Every signal below receives this same set object, so changing it affects all of them; a
		// HashSet keeps no insertion order.
		Set<Parameter> parameter = new HashSet<Parameter>();
		parameter.add(paramValue1);
		parameter.add(paramValue2);
		parameter.add(paramValue3);
		parameter.add(paramValue4);
		parameter.add(paramValue5);
		parameter.add(paramValue6);
		parameter.add(paramValue7);
		parameter.add(paramValue8);
		parameter.add(paramValue9);
		parameter.add(paramValue10);
		parameter.add(paramValue11);
		parameter.add(paramValue12);
		parameter.add(paramValue13);

		// Each second argument repeats one of the class constants; keep the two in step, or
		// createFinalListOfSignals will match nothing.
		Signal rpm = new Signal(414, 0x0F40C, "RPM", 0, 15, "GGDS", module, parameter,
				"Engine Revolutions Per Minute", "G1832068");
		Signal misStat = new Signal(1141, 0x003C0, "MISFIRE_MON", 7, 7, "GGDS", module, parameter,
				"Misfire Monitor Status", null);

		Signal acc1 = new Signal(1103, 0x00382, "ACCL_1", 0, 7, "GGDS", module, parameter,
				"Acceleration Of 1st Cylinder In Firing Sequence", null);
		Signal acc2 = new Signal(1104, 0x00388, "ACCL_2", 0, 7, "GGDS", module, parameter,
				"Acceleration Of 2nd Cylinder In Firing Sequence", null);
		Signal acc3 = new Signal(1109, 0x0038A, "ACCL_3", 0, 7, "GGDS", module, parameter,
				"Acceleration Of 3rd Cylinder In Firing Sequence", null);
		Signal acc4 = new Signal(1110, 0x0038B, "ACCL_4", 0, 7, "GGDS", module, parameter,
				"Acceleration Of 4th Cylinder In Firing Sequence", null);

		Signal acc5 = new Signal(10503, 0x0038C, "ACCL_5", 0, 7, "GGDS", module, parameter,
				"Acceleration Of 5th Cylinder In Firing Sequence", null);
		Signal acc6 = new Signal(10504, 0x00398, "ACCL_6", 0, 7, "GGDS", module, parameter,
				"Acceleration Of 6th Cylinder In Firing Sequence", null);
		Signal acc7 = new Signal(12301, 0x00399, "ACCL_7", 0, 7, "GGDS", module, parameter,
				"Acceleration Of 7th Cylinder In Firing Sequence", null);
		Signal acc8 = new Signal(12302, 0x0039A, "ACCL_8", 0, 7, "GGDS", module, parameter,
				"Acceleration Of 8th Cylinder In Firing Sequence", null);
		Signal load = new Signal(408, 0x0F404, "LOAD", 0, 7, "GGDS", module, parameter, "Engine load", "null");
		Signal accPed = new Signal(1076, 0x0032B, "APP", 0, 7, "GGDS", module, parameter, "Accelerator Pedal Position",
				"null");

		// This list order is the order createFinalListOfSignals visits and returns the signals; it
		// has no effect on packet positions.
		List<Signal> signalList = new ArrayList<Signal>();
		signalList.add(rpm);
		signalList.add(misStat);
		signalList.add(load);
		signalList.add(accPed);
		signalList.add(acc1);
		signalList.add(acc2);
		signalList.add(acc3);
		signalList.add(acc4);
		signalList.add(acc5);
		signalList.add(acc6);
		signalList.add(acc7);
		signalList.add(acc8);
		return signalList;
	}

	/**
	 * Returns the live field, not a copy, so callers see and can change the accumulated list.
	 */
	public List<Signal> getFinalSignals() {
		return allSignals;
	}
}

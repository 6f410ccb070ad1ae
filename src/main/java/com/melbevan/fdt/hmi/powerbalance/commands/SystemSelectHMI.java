/*
 * Builds the list of rapid streaming signals for power balance on a module created at address
 * 0x7E0, choosing signals and packet positions from the additional index value and the cylinder
 * count taken from the firing order. processModule drives the flow. It looks up the MDX helper
 * through the baton owner's application, has setSignals build the candidate signals, wraps each in
 * SignalDetails, and passes them to one of three selectors: new DIDs for "2293", diesel for
 * "2229", non-diesel otherwise. Each selector keeps only matching signals and gives each a packet
 * position of 100 minus its slot number. The kept signals are appended to allSignals, which
 * getFinalSignals returns.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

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

/**
 * Selects the rapid streaming signals used by power balance
 * for 4, 5, 6, 7 & 8 cylinder modules.
 */
public class SystemSelectHMI{
	private static final transient Logger LOG = LoggerFactory.getLogger(SystemSelectHMI.class);
	/**
	 * The number of comma-separated entries becomes the cylinder count in processModule.
	 */
	private String originalFiringOrder = "";
	/**
	 * Chooses both the candidate set in setSignals and the selector in processModule; null gets
	 * the six-signal set and non-diesel selection.
	 */
	private String addIdxVal = "";
	private int moduleAddress = 0x7E0; // in decimal 2016
	//@formatter:off
	static final String ADD_IDX_2229 = "2229";
	static final String ADD_IDX_2291 = "2291";
	static final String ADD_IDX_229 = "229";
	static final String ADD_IDX_2293 = "2293";
	/**
	 * Set by processModule from the firing order entry count, e.g. "1,3,4,2" gives 4.
	 */
	private int numOfCylndr;
	/**
	 * Only ever appended to, so each processModule call adds its selection after those of earlier
	 * calls.
	 */
	private List<Signal> allSignals = new ArrayList<>();
	
	static final int PIP_CTR_SYNC_CTR = 0x311;// in decimal 785
	static final int HFDLTA = 0x31E;// in decimal 798
	static final int HFPIP = 0x30A;// in decimal 778
	static final int AC_REQ_WITHOUT_2229 = 0x99B;
	/**
	 * Same value as AC_REQ_WITHOUT_2229, so five-cylinder diesel and non-diesel selection match
	 * the same AC request signal.
	 */
	static final int AC_REQ_WITH_5CYLD_2229 = 0x99B;
	static final int SYNC = 0x9CD;
	/**
	 * Same value as SYNC, so the non-diesel selector also checks the signal id to pick this one.
	 */
	static final int PIP_HIGH = 0x9CD;
	static final int AC_REQ_WITH_2229 = 0x9801;
	
	/**
	 * Same value as PIP_CTR_SYNC_CTR; the diesel selector uses this name for the PIP counter.
	 */
	static final int SYNC_CTR = 0x311;// in decimal 785
	
	static final int DEACYL = 0x122;

	//@formatter:on
	/**
	 * Creates the selector for the engine running rapid streaming signals.
	 * @param firingOd 
	 * 		Comma separated firing order of the selected vehicle module
	 * @param selectedPidParam
	 * 		Additional index value selecting the signal path
	 */
	public SystemSelectHMI(String firingOd, String selectedPidParam) {
		this.originalFiringOrder = firingOd;
		this.addIdxVal = selectedPidParam;
	} 

	/**
	 * Populates the signal list for engine running streaming
	 * according to the selected additional index value.
	 */
	public void processModule() throws VehicleServiceException, ComplexToolException, FdtCommsException {
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		// The baton owner supplies the application needed to look up the MDX helper below.
		BatonOwner batOwn = commandInvoker.invoke(new GetBatonOwner());
		Module selectedModule = new Module(moduleAddress, "PCM");
		if (selectedModule.getNodeAddress() == 0x7E0) {
			try {
				// A missing baton owner or application skips the MDX lookup without error, and
				// signal selection still runs.
				if (batOwn != null && batOwn.getApplication() != null) {
					MdxHelper mdxHelper = Common.getMDXHelper(selectedModule.getNodeAddress(), batOwn.getApplication());
					if (mdxHelper != null) {
						mdxHelper.getNumberOfRapidPackets();
						mdxHelper.getNumberOfBytesPerRapidPacket();
					}
				}
			} catch (MdxResolutionException e1) {
				// Only MdxResolutionException is converted here, so callers see it as a
				// VehicleServiceException with the cause kept.
				LOG.error("Cannot retrieve the CommandInvoker or MdxHelper");
				throw new VehicleServiceException("Cannot retrieve the CommandInvoker or MdxHelper", e1);
			}	
			List<SignalDetails> signalDetailsList = new ArrayList<>();
			// Wrap each signal in its details
			List<Signal> signals = setSignals(selectedModule);
			for (Signal signal : signals) {
				signalDetailsList.add(new SignalDetails(signal));
			}
			String cylFiringOrdrAll = originalFiringOrder;
			// A null firing order stops here and leaves allSignals unchanged. An empty string
			// passes and splits into one element, so it counts as one cylinder.
			if (cylFiringOrdrAll == null) {
				LOG.error("Firing Order is empty");
				return;
			}
			String[] cylFiringOrdr = cylFiringOrdrAll.split(",");
			
			// store the selected number of cylinder
			numOfCylndr = cylFiringOrdr.length;
			List<SignalDetails> finalSignals = null;
			// The same addIdxVal decided which candidates setSignals built, so each selector
			// receives the signal set it matches against.
			if (addIdxVal != null && ADD_IDX_2293.equalsIgnoreCase(addIdxVal)) {
				LOG.info("Going to try to use new DIDs");
				finalSignals = createFinalListOfSignalsForNewDids(signalDetailsList, numOfCylndr);
			} else if (addIdxVal != null && ADD_IDX_2229.equalsIgnoreCase(addIdxVal)) {
				// DIESEL System Cylinder Selection
				finalSignals = createFinalListOfSignalsForDiesel(signalDetailsList, String.valueOf(numOfCylndr));
			} else {
				// Non-diesel Cylinder Selection
				finalSignals = createFinalListOfSignalsForNonDiesel(signalDetailsList, addIdxVal);
			}
			// Only the Signal is kept; the packet positions stay on the SignalDetails objects.
			for (SignalDetails signalDetails : finalSignals) {
				allSignals.add(signalDetails.getSignal());
			}
			
			LOG.info("Selected AddIdx value : " + addIdxVal + " Firing Order : " + Arrays.toString(cylFiringOrdr));
		}
	}
	/**
	 * Selects the non-diesel signals and sets their packet positions, counted down from 100.
	 * @param signalDetailsList
	 * @param selectedAddIdxVal
	 * @return the selected signals
	 */
	List<SignalDetails> createFinalListOfSignalsForNonDiesel(List<SignalDetails> signalDetailsList,
			String selectedAddIdxVal) {
		// Trace for "2291": HFPIP 100, PIP counter 99, PIP_HIGH 98, AC request 97, deactivation
		// 96, and HFDELTA is dropped. For "229" HFDELTA takes 100 instead of HFPIP; any other
		// value selects neither half-PIP signal.
		List<SignalDetails> finalSignalList = new ArrayList<>();
		for (SignalDetails signalDetails : signalDetailsList) {

			int position = -1;
			
			// The checks run in order and the first match wins, so each signal gets at most one
			// slot.
			if (ADD_IDX_2291.equals(selectedAddIdxVal) && signalDetails.getSignal().getName() == HFPIP) {
				position = 0;
			} else if (ADD_IDX_229.equals(selectedAddIdxVal) && signalDetails.getSignal().getName() == HFDLTA) {
				position = 0;
			} else if (signalDetails.getSignal().getName() == PIP_CTR_SYNC_CTR) {
				position = 1;
			} else if (signalDetails.getSignal().getName() == PIP_HIGH && "PIP_HIGH".equals(signalDetails.getSignal().getSignalId())) {
				position = 2;
			} else if (signalDetails.getSignal().getName() == AC_REQ_WITH_5CYLD_2229) {
				position = 3;
			} else if (signalDetails.getSignal().getName() == DEACYL) {
				position = 4;
			}
			
			// Signals that match no rule keep -1 and are left out of the result.
			if (0 <= position) {
				signalDetails.setSignalPacketPosition(100 - position);
				finalSignalList.add(signalDetails);
			}
		}
		return finalSignalList;
	}
	/**
	 * Builds the candidate signals for the current addIdxVal, all tied to the given module. It
	 * reads the field rather than a parameter, so the constructor's index value decides which set
	 * comes back.
	 */
	public List<Signal> setSignals(Module selectedModule) {
		
		//Example Parameters
		Parameter param_fw = new Parameter("RC_FIRING_ORDER","String","G1926255~EXIT");
		Parameter param_RC1 = new Parameter("SELF_TEST_POPUP_NEED_ENGINE_RUNNING_1ST","String","G1869312~CONTINUE~EXIT");
		Parameter param_RC2 = new Parameter("PB_RC_DTC_popup","String","G1891556~EXIT");
		Parameter param_fo = new Parameter("FIRING_ORDER","String","1,3,4,2");
		Parameter param_RC3 = new Parameter("SELF_TEST_POPUP_NEED_ENGINE_RUNNING_2ND","String","G1869316~RETRY~EXIT");
		Parameter param_RC4 = new Parameter("PowBalIntro","String","G1851137");
		Parameter param_PB = new Parameter("PB_INDEX","String","2291");
		Parameter param_vin1 = new Parameter("PB_RC_Verify_VIN","String","G1891550~CONTINUE~EXIT");
		Parameter param_vin2 = new Parameter("PB_RC_Verify_VIN","String","G1891550~CONTINUE~EXIT");
		Parameter param_te = new Parameter("TOOL_ENABLE","String","true");
		// Every signal built below receives this same parameter set.
		Set<Parameter> parameter = new HashSet<Parameter>();
		parameter.add(param_fw);
		parameter.add(param_RC1);
		parameter.add(param_RC2);
		parameter.add(param_fo);
		parameter.add(param_RC3);
		parameter.add(param_RC4);
		parameter.add(param_PB);
		parameter.add(param_vin1);
		parameter.add(param_vin2);
		parameter.add(param_te);

		List<Signal> signalList = new ArrayList<>();
		// Called on the constant, so a null addIdxVal does not throw and falls to the six-signal
		// set.
		if(ADD_IDX_2293.equalsIgnoreCase(addIdxVal)) {
			Signal signal1 = new Signal(0x1397D,0x1A4,"ENG_CYC_CTR",0,6,"GGDS",selectedModule,parameter,"Engine Cycle Counter - Increments When A New Set Of Data Is Available",null);
			Signal signal2 = new Signal(0x1397E,0x19C,"PB_CYL_1",0,15,"GGDS",selectedModule,parameter,"PB Cylinder 1",null);
			Signal signal3 = new Signal(0x1397F,0x1A0,"PB_CYL_2",0,15,"GGDS",selectedModule,parameter,"PB Cylinder 2",null);
			Signal signal4 = new Signal(0x13980,0x1A3,"PB_CYL_3",0,15,"GGDS",selectedModule,parameter,"PB Cylinder 3",null);
			Signal signal5 = new Signal(0x13981,0x19D,"PB_CYL_4",0,15,"GGDS",selectedModule,parameter,"PB Cylinder 4",null);
			Signal signal6 = new Signal(0x13982,0x19F,"PB_CYL_5",0,15,"GGDS",selectedModule,parameter,"PB Cylinder 5",null);
			Signal signal7 = new Signal(0x13983,0x1A6,"PB_CYL_6",0,15,"GGDS",selectedModule,parameter,"PB Cylinder 6",null);
			Signal signal8 = new Signal(0x13984,0x1a1,"PB_CYL_7",0,15,"GGDS",selectedModule,parameter,"PB Cylinder 7",null);
			Signal signal9 = new Signal(0x13985,0x1A5,"PB_CYL_8",0,15,"GGDS",selectedModule,parameter,"PB Cylinder 8",null);
			// The PIP counter is the only candidate shared with the other set; the new-DID
			// selector uses it only from seven cylinders up.
			Signal signal10 = new Signal(0x42E,PIP_CTR_SYNC_CTR,"PIP_CTR",0,7,"GGDS",selectedModule,parameter,"PIP Counter",null);
			signalList.add(signal1);
			signalList.add(signal2);
			signalList.add(signal3);
			signalList.add(signal4);
			signalList.add(signal5);
			signalList.add(signal6);
			signalList.add(signal7);
			signalList.add(signal8);
			signalList.add(signal9);
			signalList.add(signal10);
		} else {
			// AC Request
			Signal signal1 = new Signal(0x70, 0x99B, "AC_REQ", 8, 8, "GGDS", selectedModule, parameter, "Air Conditioning Request Signal", null);
			// HFPIP = Half PIP
			Signal signal2 = new Signal(0x42C, HFPIP, "HFPIP", 0, 15, "GGDS", selectedModule, parameter, "Half PIP", null);
			// PIP_CTR = PIP Counter
			Signal signal3 = new Signal(0x42E, PIP_CTR_SYNC_CTR, "PIP_CTR", 0, 7, "GGDS", selectedModule, parameter, "PIP Counter", null);
			// PIP_HIGH = PIP State is High
			Signal signal4 = new Signal(0x5A2, PIP_HIGH, "PIP_HIGH", 2, 2, "GGDS", selectedModule, parameter, "PIP State is High", null);
			// HFDELTA = Half PIP Delta
			Signal signal5 = new Signal(0x38F, HFDLTA, "HFDELTA", 0, 15, "GGDS", selectedModule, parameter, "Half PIP Delta", null);
			// Its name value is DEACYL, which only the non-diesel selector picks up, at slot 4.
			Signal signal6 = new Signal(0x1136E, DEACYL, "CYL_1_DEACT_CMD", 0, 0, "GGDS", selectedModule, parameter, "Cylinder 1 Is Commanded To Deactivate", "null");
			
	 		signalList.add(signal1);
	 		signalList.add(signal2);
	 		signalList.add(signal3);
	 		signalList.add(signal4);
	 		signalList.add(signal5);
	 		signalList.add(signal6);
		}
		return signalList;
	}
	

	/**
	 * Selects the diesel signals and sets their packet positions, counted down from 100.
	 * @param signalDetailsList
	 * @param cylinderVal
	 * @return the selected signals
	 */
	List<SignalDetails> createFinalListOfSignalsForDiesel(List<SignalDetails> signalDetailsList, String cylinderVal) {
		List<SignalDetails> finalSignalList = new ArrayList<>();
		for (SignalDetails signalDetails : signalDetailsList) {
			int position = -1;
			
			// Trace with 4 cylinders: HFPIP 100 and PIP counter 99. With 5: HFDELTA 100, PIP
			// counter 99, AC request 98. The cylinder count arrives as text, so the checks compare
			// against "4" and "5".
			if ("4".equalsIgnoreCase(cylinderVal)
					&& signalDetails.getSignal().getName() == HFPIP) {// HALFPIP
				position = 0;
			} else if (!"4".equalsIgnoreCase(cylinderVal)
					&& signalDetails.getSignal().getName() == HFDLTA) {// HALFPIP Delta
				position = 0;
			} else if (signalDetails.getSignal().getName() == SYNC_CTR) {
				position = 1;
			} else if ("5".equalsIgnoreCase(cylinderVal) && signalDetails.getSignal().getName() == AC_REQ_WITHOUT_2229) {
				position = 2;
			} else if (!"5".equalsIgnoreCase(cylinderVal)
					&& signalDetails.getSignal().getName() == AC_REQ_WITH_2229) {
				position = 2;
			}
			if (0 <= position) {
				signalDetails.setSignalPacketPosition(100 - position);
				finalSignalList.add(signalDetails);
			}
		}
		return finalSignalList;
	}

	/**
	 * Selects the new DID signals for the given number of cylinders and sets their packet positions,
	 * counted down from 100.
	 * @param signalDetailsList
	 * @param cylinderVal
	 * @return the selected signals
	 */
	public List<SignalDetails> createFinalListOfSignalsForNewDids(List<SignalDetails> signalDetailsList, Integer cylinderVal) {
		List<SignalDetails> finalSignalList = new ArrayList<>();
		// Holds the engine cycle counter so it can be streamed a second time for eight cylinders
		// after the loop.
		Signal backupSignal = null;
		for (SignalDetails signalDetails : signalDetailsList) {

			int position = -1;
				
			// Cylinders 1 to 3 are taken whatever the count; each later cylinder needs the count
			// to reach its number.
			if (signalDetails.getSignal().getName() == 0x1A4 && "ENG_CYC_CTR".equals(signalDetails.getSignal().getSignalId())) {
				position = 0;
				backupSignal = signalDetails.getSignal();
			} else if (signalDetails.getSignal().getName() == 0x19C) {
				position = 1;
			} else if (signalDetails.getSignal().getName() == 0x1A0) {
				position = 2;
			} else if (signalDetails.getSignal().getName() == 0x1A3) {
				position = 3;
			} else if (cylinderVal >= 4 && signalDetails.getSignal().getName() == 0x19D) {
				position = 4;
			} else if (cylinderVal >= 5 && signalDetails.getSignal().getName() == 0x19F) {
				position = 5;
			} else if (cylinderVal >= 6 && signalDetails.getSignal().getName() == 0x1A6) {
				position = 6;
			} else if (cylinderVal >= 7 && signalDetails.getSignal().getName() == PIP_CTR_SYNC_CTR) {
				// The PIP counter joins only from seven cylinders and takes slot 7 (position 93).
				// Slot 8 is skipped, so cylinder 7 takes slot 9 (position 91).
				position = 7;
			} else if (cylinderVal >= 7 && signalDetails.getSignal().getName() == 0x1A1) {
				position = 9;
			} else if (cylinderVal >= 8 && signalDetails.getSignal().getName() == 0x1A5) {
				position = 10;
			}
			if (0 <= position) {
				signalDetails.setSignalPacketPosition(100 - position);
				finalSignalList.add(signalDetails);
			}
		}
		// Fills the skipped slot: 100 minus 8 gives 92. Trace for 8: counter 100, cylinders 1 to 6
		// at 99 to 94, PIP counter 93, counter copy 92, cylinder 7 at 91, cylinder 8 at 90. The
		// copy is a new SignalDetails, so the counter's first entry keeps position 100.
		if (cylinderVal == 8) {
			// 8 cylinders: the engine cycle counter is streamed a second time
			SignalDetails signalDetailsTemp = new SignalDetails(backupSignal);
			signalDetailsTemp.setSignalPacketPosition(92);
			finalSignalList.add(signalDetailsTemp);
		}
		return finalSignalList;
	}

	/**
	 * Returns the live field list, so it is empty until processModule has added signals and
	 * reflects any later calls.
	 */
	public List<Signal> getFinalSignals() {
		return allSignals;
	}
	
}

/*
 * Carries out I/O-control requests from a live display: entering commanded mode, stepping a value
 * up or down, and leaving commanded mode for the selected signals and commands. Under a fake
 * connection it only records the items locally; otherwise it sends diagnostic requests. Real
 * requests go through SuperModuleController objects cached per node address and network type in
 * moduleMapIOControl. Each of these holds SuperDidController objects that carry SuperSignal values
 * and masks. Entering opens a session, starts tester present, may request security access and
 * sends a short-term adjustment; exiting returns control and cleans up. Three collections track
 * the commanded items, each change writes ioControl metadata events, and the last results stay in
 * commPosResponse, commsResponseCode and currentNrc.
 */
package com.melbevan.fdt.application.datalogger.livedisplay.iocontrol;

import com.melbevan.etis.runtime.mdx.Cmd;
import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DataValueFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.SubFieldContainerValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.SubFieldValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.NoSuchDataException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.Response;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.dtc.NRCodeOrError;
import com.melbevan.fdt.application.core.iocontrol.DiagSessionSecurityManager;
import com.melbevan.fdt.application.core.iocontrol.SuperDidController;
import com.melbevan.fdt.application.core.iocontrol.SuperModuleController;
import com.melbevan.fdt.application.core.iocontrol.SuperSignal;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.fdt.application.datalogger.livedisplay.LiveDisplay;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.impl.gds.GDSDefaultModuleController;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.SignalsInCommandedMode;
import com.melbevan.fdt.hmi.datalogger.commands.OutputStateControlCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayScreen;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for commands sent from a LiveDisplay.
 */
public class LiveDisplayOutputStateControlCommandReceiver implements OutputStateControlCommandReceiver {

	private static final org.slf4j.Logger LOG = LoggerFactory.getLogger(LiveDisplayOutputStateControlCommandReceiver.class);

	private LiveDisplay liveDisplay;
	/**
	 * Module controllers cached by (node address, network type). getModuleController creates the
	 * entries on demand. moduleCleanup removes an entry once its module has no DIDs left, and the
	 * channel-error path in sendEnterCommand11Bit also drops one. Keys are AbstractMap entries,
	 * whose equals and hashCode compare the key and the value, so a SimpleEntry built elsewhere
	 * finds a mapping stored under a SimpleImmutableEntry with the same pair.
	 */
	private final HashMap<Map.Entry<Integer, NetworkType>, SuperModuleController> moduleMapIOControl = new HashMap<>();
	/**
	 * Boolean outcome of the latest enter, exit or B1 request, read through isCommandSet.
	 */
	private boolean commPosResponse;
	/**
	 * Latest enter result. It is 0 on success, 100 for a failure with no negative response code,
	 * and otherwise the code taken from a controller. It keeps its previous value when no item
	 * matches the requested id.
	 */
	private int commsResponseCode;
	private static final String DATALOGGER_UNIQUE_PROPERTY_NAME = "DATALOGGER_UNIQUE_PROPERTY_NAME";
	private static final String DATALOGGER_DEFAULT_CMD_SESSION = "DATALOGGER_DEFAULT_CMD_SESSION";
	/**
	 * Items in commanded mode, in the order they were entered. The enter paths and both
	 * removeSignalsFromRealCommandMode overloads keep it in step with hmiSignalList and
	 * commandedMdlItemMap.
	 */
	private List<MDLItem> commandsAndSignalInCommandedModeList = new ArrayList<>();
	/**
	 * Nodes whose default command session was entered by enterGDSDiagnosticSession.
	 * stopTesterPresent removes the node, so the next B1 command for it enters the session again.
	 */
	private Set<Integer> gdsDiagnosticServiceRequestedSet = new HashSet<>();
	/**
	 * Nodes for which startTesterPresent succeeded; stopTesterPresent removes them again.
	 */
	private Set<Integer> testerPresentSet = new HashSet<>();
	/**
	 * The HMI signal passed to enterCommandedModeSpecial. When it equals the signal whose real
	 * enter failed, sendEnterCommandSpecial retries with stepped values and then resets this field
	 * to null.
	 */
	private HmiSignal specialHMISignal = null;
	/**
	 * NRC or error from the latest failed short-term adjustment. A later success does not clear
	 * it, so it can describe an earlier failure.
	 */
	private NRCodeOrError currentNrc = null;
	private static final boolean IS_TRUE = true;
	private static final boolean IS_FALSE = false;
	private List<HmiSignal> hmiSignalList = new ArrayList<>();
	/**
	 * Commanded state per item, written out as metadata. An entry is true while the item is
	 * commanded and is set to false just before removal, so the last event records the exit.
	 */
	private Map<MDLItem, Boolean> commandedMdlItemMap = new HashMap<>();

	private  static final String DATALOGGER_ENTRY_SESSION = "DATALOGGER_ENTRY_SESSION";
	private static final String DATALOGGER_NO_SECURITY = "DATALOGGER_IO_NO_SECURITY";
	private static final String DATALOGGER_IO_BITS_NEEDED = "DATALOGGER_IO_BITS_NEEDED";
	private static final String VW_GGDS_SPEC = "VW_GGDS";
	private static final String GGDS_SPEC = "GGDS";

	/**
	 * True once 29-bit tester present has started. testerPresent29bit only starts it while this is
	 * false, and stopTesterPresence29bit clears it even when stopping throws.
	 */
	private boolean testerPresence29 = false;
	/**
	 * Set when a 29-bit signal enters commanded mode. While it is true, sendEnterCommand29Bit
	 * refuses any further 29-bit enter. moduleCleanup resets it.
	 */
	private boolean is29BitCommanded = false;

	/**
	 * Constructor.
	 *
	 * @param liveDisplay A LiveDisplay screen.
	 */
	public LiveDisplayOutputStateControlCommandReceiver(LiveDisplay liveDisplay){
		this.liveDisplay = liveDisplay;
	}

	/**
	 * @see OutputStateControlCommandReceiver#enterCommandedMode(SignalId, ByteCollection, List, HmiSignal)
	 */
	@Override
	public int enterCommandedMode(SignalId signalID, ByteCollection currentValue, List<MDLItem> releasedRuntimeCommandsAndSignals, HmiSignal hmiSignal) {
		LOG.trace("Datalogger : *** Enter Commanded Mode ***");

		// With a fake connection no diagnostic request is sent; the simulated path only records
		// the item.
		if(Common.checkFakeConnection()) {
			//BOV Simulation mode
			return enterCommandedModeSimulatedComms(signalID, currentValue, releasedRuntimeCommandsAndSignals, hmiSignal);
		}

		//Real Comms
		return enterCommandedModeRealComms(signalID, currentValue, releasedRuntimeCommandsAndSignals, hmiSignal);
	}

	/**
	 * @see OutputStateControlCommandReceiver#enterCommandedModeSpecial(SignalId, ByteCollection, List, HmiSignal)
	 */

	@Override
	public int enterCommandedModeSpecial(SignalId signalID, ByteCollection currentValue, List<MDLItem> releasedRuntimeCommandsAndSignals, HmiSignal hmiSignal) {
		// Stored before delegating, so enterCommandedModeRealComms can compare it with the
		// hmiSignal argument and choose the stepping retry if the enter fails.
		specialHMISignal = hmiSignal;

		return enterCommandedMode(signalID, currentValue, releasedRuntimeCommandsAndSignals, hmiSignal);
	}

	/**
	 * Entering commanded mode via simulated datalogger comms.
	 *
	 * @param signalID
	 * @param currentValue
	 * @param releasedRuntimeCommandsAndSignals
	 *
	 * @see #enterCommandedMode(SignalId, ByteCollection, List, HmiSignal)
	 */
	private int enterCommandedModeSimulatedComms(SignalId signalID, ByteCollection currentValue, List<MDLItem> releasedRuntimeCommandsAndSignals, HmiSignal hmiSignal){

		// The simulated path leaves commPosResponse false and only sets commsResponseCode, to 0 on
		// a match. With no match, the code from an earlier call is returned.
		commPosResponse = false;

		//For simulated comms there is no commanding, the signal is simply marked as commanded once found in the list.
		LOG.trace("enterCommandedModeSimulatedComms currentValue {} releasedRuntimeCommandsAndSignals size {}", currentValue, releasedRuntimeCommandsAndSignals.size());

		//iterate through all selected signals (simulated comms)
		List<Signal> selectedSignals = liveDisplay.getDataLogger().getSelectedSignals();

		// A match needs the same node address, the same DID and a case-insensitive equal signal
		// id; only the first matching signal is recorded.
		for (Signal signal : selectedSignals) {
			if((signal.getNodeAddress() == signalID.getNodeAddress())
					&& (signal.getName() == signalID.getDidId())
					&& (signal.getSignalId().equalsIgnoreCase(signalID.getId()))){
				commandsAndSignalInCommandedModeList.add(signal);
				hmiSignalList.add(hmiSignal);
				commandedMdlItemMap.put(signal,IS_TRUE);
				commsResponseCode = 0;
				break;
			}
		}

		//iterate through all command signals (simulated comms).
		List<Command> selectedCommands = liveDisplay.getDataLogger().getSelectedCommands();
		// A command with the same identity is recorded as well, so one call can add both a signal
		// and a command.
		for (Command command : selectedCommands) {

			if((command.getNodeAddress() == signalID.getNodeAddress())
					&& (command.getName() == signalID.getDidId())
					&& (command.getSignalId().equalsIgnoreCase(signalID.getId()))){
				commandsAndSignalInCommandedModeList.add(command);
				hmiSignalList.add(hmiSignal);
				commandedMdlItemMap.put(command,IS_TRUE);
				commsResponseCode = 0;
				break;
			}
		}
		// Writes one event for every entry in commandedMdlItemMap, not only for the new item.
		writeMetaDataEvent();
		return commsResponseCode;
	}

	/**
	 * Entering commanded mode via real datalogger comms.
	 *
	 * @param signalID
	 * @param currentValue
	 * @param releasedRuntimeCommandsAndSignals
	 *
	 * @see #enterCommandedMode(SignalId, ByteCollection, List, HmiSignal)
	 */
	private int enterCommandedModeRealComms(SignalId signalID, ByteCollection currentValue, List<MDLItem> releasedRuntimeCommandsAndSignals, HmiSignal hmiSignal){
		List<Signal> selectedSignals = liveDisplay.getDataLogger().getSelectedSignals();

		//The default setting for the flag that controls the commanding of signals via enter, exit & modifyPidValue.
		commPosResponse = false;
		// Only signals whose spec equals the chosen constant are commanded; a signal whose
		// identity matches but whose spec differs is skipped without any request.
		String spec = "";


		List<Signal> releasedRuntimeSignals =  new ArrayList<Signal>();

		//iterate through all selected signals
		for (Signal signal : selectedSignals) {

			if(CommsServicesReadPCM.isVw()){
				spec = VW_GGDS_SPEC;
			} else{
				spec = GGDS_SPEC;
			}
			//We only want to execute the comms if this is a GGDS signal.
			if ((spec.equals(signal.getSpec())) && (signal.getNodeAddress() == signalID.getNodeAddress())
					&& (signal.getName() == signalID.getDidId())
					&& (signal.getSignalId().equalsIgnoreCase(signalID.getId()))) {

				ByteCollection mask = new ByteCollection();

				// A 29-bit node on the isVw path keeps an empty ByteCollection as its mask; every
				// other node gets getSignalMask, which can return null. Example: node address
				// 12345 has five decimal digits and skips getSignalMask, while 1824 has four
				// digits and gets a computed mask.
				if(!(spec.equalsIgnoreCase(VW_GGDS_SPEC) && String.valueOf(signal.getNodeAddress()).length() > 4)){
					mask = getSignalMask(signal);
				}

				// DATALOGGER_IO_BITS_NEEDED is split on "~". Field 1 is a hexadecimal DID that
				// must equal the signal's DID, field 2 a decimal bit position, and field 3 the bit
				// value, where 1 means set; field 0 is not read. Example: "X~1F2~3~1" on DID 0x1F2
				// (498) controls bit 3 and sets it.
				String parameter = CommonParamUtils.getSignalParameter(signal, DATALOGGER_IO_BITS_NEEDED);
				if(parameter!=null && !parameter.isEmpty() && mask != null){

					List<String> addressID = Arrays.asList(parameter.split("~"));
					if(signal.getName() == Integer.parseInt(addressID.get(1), 16)){
						int neededLsb = Integer.parseInt(addressID.get(2));
						SuperSignal superSignal = new  SuperSignal(signal);

						int bitValue = Integer.parseInt(addressID.get(3));

						superSignal.setLsb(neededLsb);

						// The extra bit is sent first as a separate enter request. Its value is
						// sized like currentValue and its mask like the signal mask, and each has
						// only that bit set.
						ByteCollection newValue = new ByteCollection(currentValue.getSize());
						boolean setValue = (bitValue==1);
						newValue.setBit(neededLsb, setValue);
						superSignal.setValue(newValue);

						ByteCollection newMask = new ByteCollection(mask.getSize());
						newMask.setBit(neededLsb,true);
						superSignal.setMask(newMask);

						LOG.info("ENTER --> mask:" + mask.toString() + " newMask:" + newMask.toString());

						commsResponseCode = sendEnterCommand(superSignal, releasedRuntimeSignals);
						// Afterwards the bit is merged into the mask and, in place, into the
						// caller's currentValue, so the main enter request below also controls it.
						mask.setBit(neededLsb,true);
						currentValue.or(newValue);
					}
				}
				// Main enter request for the whole signal. Its code overwrites the one from the
				// extra-bit request.
				SuperSignal superSignal = new  SuperSignal(signal);
				superSignal.setValue(currentValue);
				superSignal.setMask(mask);

				commsResponseCode = sendEnterCommand(superSignal, releasedRuntimeSignals);
				if (commsResponseCode == 0){
					LOG.trace("Datalogger : Request I/O control... : {}", signal.toString());
				}else{
					// On failure, only the HMI signal registered through enterCommandedModeSpecial
					// gets the stepping retry; any other signal only logs the failure.
					if((specialHMISignal!=null)&&(specialHMISignal.equals(hmiSignal))){
						specialHMISignal.setLatestValueValid(IS_TRUE);
						sendEnterCommandSpecial(superSignal, releasedRuntimeSignals, signal);
					}else{
						LOG.trace("Datalogger : Failed I/O control enter...");
					}
				}
				// The signal is recorded as commanded even when the enter failed, so the exit
				// paths still find and clean it up.
				commandsAndSignalInCommandedModeList.add(signal);
				hmiSignalList.add(hmiSignal);
				commandedMdlItemMap.put(signal,IS_TRUE);
				break;
			}
		}
		// Signals released by any DID controller touched above are appended to the caller's list.
		releasedRuntimeCommandsAndSignals.addAll(releasedRuntimeSignals);

		// this might be a datalogger command
		if(liveDisplay.getDataLogger()!=null) {
			List<Command> selectedCommands = liveDisplay.getDataLogger().getSelectedCommands();
			if (selectedCommands != null && !selectedCommands.isEmpty()) {
				// A matching GDS command counts as a successful enter: commsResponseCode becomes 0
				// and no request is sent here.
				checkSelectedCommands(signalID, selectedCommands);
			}
			writeMetaDataEvent();
		}
		return commsResponseCode;
	}

	/**
	 * Iterates through selected commands checking for a matching command signal
	 *
	 * @param signalID
	 * @param selectedCommands
	 */
	private void checkSelectedCommands(SignalId signalID, List<Command> selectedCommands) {
		for (Command command : selectedCommands) {
			// Only commands with spec "GDS" are checked, and the first match ends the scan.
			if ("GDS".equals(command.getSpec())) {
				if ((command.getNodeAddress() == signalID.getNodeAddress())
						&& (command.getName() == signalID.getDidId())
						&& (command.getSignalId().equalsIgnoreCase(signalID.getId()))) {
					commsResponseCode = 0;
					break;
				}
			}
		}
	}

	/**
	 * @see OutputStateControlCommandReceiver#exitCommandedMode(SignalId, ByteCollection)
	 */
	@Override
	public boolean exitCommandedMode(SignalId signalID, ByteCollection currentValue) {
		LOG.trace("Datalogger : *** Exit Commanded Mode ***");

		if(Common.checkFakeConnection()) {
			//BOV Simulation mode
			return exitCommandedModeSimulatedComms(signalID, currentValue);
		}

		//Real Comms
		return exitCommandedModeRealComms(signalID, currentValue);
	}

	/**
	 * @see #exitCommandedMode(SignalId, ByteCollection)
	 *
	 * @param signalID
	 * @param currentValue
	 */
	private boolean exitCommandedModeSimulatedComms(SignalId signalID, ByteCollection currentValue){

		// A simulated exit always reports success.
		commPosResponse = true;

		LOG.trace("exit Commanded Mode Simulated currentValue {}", currentValue);

		// Removes only the first tracked item that matches the id.
		removeSignalsFromRealCommandMode(signalID, commandsAndSignalInCommandedModeList);

		return commPosResponse;
	}

	/**
	 * @see #exitCommandedMode(SignalId, ByteCollection)
	 *
	 * @param signalID
	 * @param currentValue
	 */
	private boolean exitCommandedModeRealComms(SignalId signalID, ByteCollection currentValue){
		List<Signal> selectedSignals = liveDisplay.getDataLogger().getSelectedSignals();

		//The default setting for the flag that controls the commanding of signals via enter, exit & modifyPidValue.
		commPosResponse = false;

		//iterate through all selected signals
		for (Signal signal : selectedSignals) {


			//Are we looking at the correct signal.
			if((signal.getNodeAddress() == signalID.getNodeAddress())
					&& (signal.getName() == signalID.getDidId())
					&& (signal.getSignalId().equalsIgnoreCase(signalID.getId()))){

				// When an extra bit is configured for this DID, that bit's control is returned
				// first through sendExitCommandSuper, using the signal mask with the bit added.
				// That result is ignored, and the main exit below decides commPosResponse.
				String parameter = CommonParamUtils.getSignalParameter(signal, DATALOGGER_IO_BITS_NEEDED);
				if(parameter!=null && !parameter.isEmpty()){

					List<String> addressID = Arrays.asList(parameter.split("~"));

					if(signal.getName() == Integer.parseInt(addressID.get(1), 16)){
						ByteCollection mask = getSignalMask(signal);

						int neededLsb = Integer.parseInt(addressID.get(2));

						SuperSignal superSignal = new  SuperSignal(signal);
						if (mask != null) {
							mask.setBit(neededLsb,true);
							superSignal.setMask(mask);
							sendExitCommandSuper(superSignal);
						}
					}
				}

				// A hard exit (softExit false); sendExitCommand either returns control of the DID
				// or restores the initial value when other bits of the DID stay controlled.
				commPosResponse = sendExitCommand(signal, false);
				LOG.trace("exit Commanded Mode Real currentValue {}", currentValue);

				// Tracking is removed whether or not the exit request succeeded.
				removeSignalsFromRealCommandMode(signalID, commandsAndSignalInCommandedModeList);

				if (commPosResponse)
					LOG.trace("Datalogger : Stop I/O control successful...");
				else
					LOG.trace("Datalogger : Failed I/O control exit...");
			}
		}
		// The loop has no break, so every selected signal with this id is exited and the result of
		// the last one is returned. It is false when none matches.
		return commPosResponse;
	}


	/**
	 * @see OutputStateControlCommandReceiver#modifyPidValue(boolean, SignalId, ByteCollection)
	 */
	@Override
	public boolean modifyPidValue(boolean incValue, SignalId signalID, ByteCollection newValue) {
		LOG.trace("Datalogger : I/O control : Modify PidValue ..");
		boolean modifyPidValue;

		//Simulation mode
		if(Common.checkFakeConnection()) {
			modifyPidValue =  modifyPidValueSimulatedComms(incValue, signalID, newValue);
		}
		else {
			modifyPidValue =  modifyPidValueRealComms(incValue, signalID, newValue);
		}

		return modifyPidValue;
	}

	/**
	 * @see #modifyPidValue(boolean, SignalId, ByteCollection)
	 *
	 * Simulation mode.
	 *
	 * @param incValue - true indicates up, false indicates down.
	 */
	private boolean modifyPidValueSimulatedComms(boolean incValue, SignalId signalID, ByteCollection newValue){

		//For simulated comms the value will be returned to the signal viewer as written.
		LOG.trace("incValue {}, signalID {}, newValue {}", incValue, signalID, newValue);

		// Always true in simulation; the caller shows the value as it was written.
		return true;

	}

	/**
	 * @see #modifyPidValue(boolean, SignalId, ByteCollection)
	 *
	 * Real comms mode.
	 *
	 * @param incValue - true indicates up, false indicates down.
	 */
	private boolean modifyPidValueRealComms(boolean incValue, SignalId signalID, ByteCollection newValue){
		List<Signal> selectedSignals = liveDisplay.getDataLogger().getSelectedSignals();

		//The default setting for the flag that controls the commanding of signals via enter, exit & modifyPidValue.
		boolean commsResponse = false;
		boolean b1Response = true;

		// addValue starts as the caller's value and is replaced by a modified copy only when an
		// extra bit applies.
		ByteCollection addValue = newValue;

		//iterate through all selected signals
		for (Signal signal : selectedSignals) {

			//Are we looking at the correct signal.
			if((signal.getNodeAddress() == signalID.getNodeAddress())
					&& (signal.getName() == signalID.getDidId())
					&& (signal.getSignalId().equalsIgnoreCase(signalID.getId()))){
				if(incValue){
					LOG.info("Datalogger : I/O control up : Incrementing CommsSignal value for {}", signal.getSignalId());
				}
				else{
					LOG.info("Datalogger : I/O control down : Decrementing CommsSignal value for {}", signal.getSignalId());
				}

				String parameter = CommonParamUtils.getSignalParameter(signal, DATALOGGER_IO_BITS_NEEDED);
				if(parameter!=null && !parameter.isEmpty()){

					List<String> addressID = Arrays.asList(parameter.split("~"));
					// A mask is computed only when field 1 of the parameter names this signal's
					// DID. A null mask, from a mismatch or a failed computation, falls back to a
					// plain adjustment with newValue.
					ByteCollection mask = (signal.getName() == Integer.parseInt(addressID.get(1), 16)) ? getSignalMask(signal) : null;
					if(mask != null){

						int neededLsb = Integer.parseInt(addressID.get(2));
						SuperSignal superSignalAdd = new  SuperSignal(signal);

						int bitValue = Integer.parseInt(addressID.get(3));
						superSignalAdd.setLsb(neededLsb);


						// Copy of newValue with the configured bit forced to the value in field 3;
						// newValue itself is left unchanged, and the mask gains that bit as well.
						addValue = new ByteCollection(newValue.getSize());
						boolean setValue = (bitValue==1);

						addValue.or(newValue);
						addValue.setBit(neededLsb, setValue);
						superSignalAdd.setValue(addValue);
						mask.setBit(neededLsb,true);
						superSignalAdd.setMask(mask);
						// This first adjustment is sent on a new SuperSignal built from the
						// signal, and its result is not kept; commsResponse comes from the
						// adjustment on the registered SuperSignal below.
						shortTermAdjustmentSuper(superSignalAdd, incValue);



						LOG.info("newValue:" + newValue.toString() + " addValue:" + addValue.toString());
						LOG.info("mask:" + mask.toString() + " newMask:" + mask.toString());

						// The second adjustment uses the SuperSignal already registered in the DID
						// controller. It takes the signal's LSB, the widened mask and addValue
						// through setValueAdd. commsResponse stays false when no module or DID
						// controller is found.
						SuperModuleController superMod = getModuleController(signal.getNodeAddress(), signal.getModule().getNetworkType());

						if (superMod != null){
							SuperDidController superDid = superMod.getDidController(signal);
							if (superDid != null){
								SuperSignal superSignal = superDid.getSignal(signal.getSignalId());
								superSignal.setLsb(signal.getLsb());
								superSignal.setMask(mask);

								superSignal.setValueAdd(addValue);

								commsResponse = shortTermAdjustmentSuper(superSignal, incValue);
							}
						}
					}
					else {
						commsResponse = shortTermAdjustment(signal, addValue, incValue);
					}
				}
				else {
					commsResponse = shortTermAdjustment(signal, addValue, incValue);
				}


				// When an 11-bit node (address of four digits or fewer) fails, a fallback
				// adjustment is sent. With DATALOGGER_IOC_INITIAL_VALUE empty it sends a new
				// ByteCollection of size 4; otherwise it sends that parameter converted to a raw
				// value by a temporary HmiSignal. The fallback's result is not used, so the method
				// still returns false.
				if((commsResponse == false)&&(String.valueOf(signal.getNodeAddress()).length() <= 4)){
					LOG.error("Datalogger : I/O increase/decrease FAILED...");
					String initialParameter = CommonParamUtils.getSignalParameter(signal, "DATALOGGER_IOC_INITIAL_VALUE");
					if(initialParameter.isEmpty()){
						shortTermAdjustment(signal,new ByteCollection(4),incValue);
					}else{
					HmiSignal tempSignal = new HmiSignal(signal, liveDisplay.getDataLogger().getApplication());
					shortTermAdjustment(signal,tempSignal.getUnmodifiedRawValue(initialParameter),incValue);
					}
				}
				//Match found break.
				break;
			}
		}

		// handling b1 commands
		List<Command> selectedCommands = liveDisplay.getDataLogger().getSelectedCommands();
		ByteCollection newEncodedValue = null;
		for (Command command : selectedCommands) {
			if ("GDS".equals(command.getSpec())){
				if ((command.getNodeAddress() == signalID.getNodeAddress())
						&& (command.getName() == signalID.getDidId())
						&& (command.getSignalId().equalsIgnoreCase(signalID.getId()))) {

					MdxHelper mdxHelper = Common.getMDXHelper(command.getNodeAddress(), liveDisplay.getDataLogger().getApplication());
					// A command with no MDX helper for its node is skipped, and the scan goes on
					// to the next command.
					if ( mdxHelper == null )
						continue;
					try {
						Cmd cmd = mdxHelper.getCmd(command.getName());
						List<SubField> subFieldList =  cmd.getSubField();
						DataValueFactory dvfactory = DataValueFactory.getInstance();
						SubFieldContainerValue<Cmd> value = dvfactory.create(cmd);
						if ( isSubfieldDefined(command) ) {
							for (SubField subField : subFieldList) {
								if (subField.getLeastSigBit() == command.getLsb() &&
										subField.getMostSigBit() == command.getMsb() && incValue) {
									SubFieldValue sfValue = value.getSubFieldValue(subField);
									sfValue.setDecodedValue(1);
									value.setSubFieldValue(sfValue);
								} else {
									SubFieldValue sfValue = value.getSubFieldValue(subField);
									sfValue.setDecodedValue(0);
									value.setSubFieldValue(sfValue);
								}
							}

							// newEncodedValue stays null when the command has no subfield range or
							// MDX resolution throws; sendB1Command then sends an empty payload.
							newEncodedValue = value.getEncodedValue();
						}
					} catch (MdxResolutionException e) {
						LOG.error("Datalogger:", e);
					} catch (FordEtisRuntimeException e) {
						LOG.error("Datalogger:", e);
					}

					// send the b1 command with the computed value
					b1Response = sendB1Command(command,newEncodedValue);

					// Only the first matching command is sent.
					break;
				}
			}
		}
		LOG.info("##commsResponse is: {} ##", commsResponse);
		LOG.info("##b1Response is: {} ##", b1Response);
		// Only the signal adjustment result is returned; the B1 result is only logged.
		return commsResponse;
	}

	public boolean isSubfieldDefined(Command command){
		// A bound of -1 for either LSB or MSB marks a command with no subfield range.
		return ( command.getLsb() != -1 && command.getMsb() != -1 );
	}

	/**
	 * Sends the command's DID as a diagnostic service request, but only through a
	 * GDSDefaultModuleController. Success means a non-empty response list, which is also stored in
	 * commPosResponse; a missing controller, a controller of another type or a comms failure gives
	 * false.
	 */
	public boolean  sendB1Command(Command command, ByteCollection currentValue) {
		//get the module controller so we can send the diagnostic service
		SuperModuleController superMod = getModuleController(command.getNodeAddress(), command.getModule().getNetworkType());
		ModuleController moduleController = (superMod != null) ? superMod.getModuleController() : null;
		List<Response> gdsResponse = new ArrayList<>();

		try {
			if ((null != moduleController) && (moduleController instanceof GDSDefaultModuleController)) {
				Module module = liveDisplay.getDataLogger().getModuleBasedOnAddr(command.getNodeAddress());
				String parameterValue = CommonParamUtils.getModuleParameter(module, DATALOGGER_DEFAULT_CMD_SESSION);
				// With DATALOGGER_DEFAULT_CMD_SESSION set, the session is entered once per node
				// until tester present stops for it. Tester present starts only when that request
				// succeeded now or earlier.
				// enterGDSDiagnosticSession returns false unless the entry session is "03".
				if ((parameterValue != null) && (!parameterValue.isEmpty())) {
					boolean val = IS_TRUE;
					if (!gdsDiagnosticServiceRequestedSet.contains(module.getNodeAddress())) {
						val = enterGDSDiagnosticSession(moduleController, module);
					}
					if (val) {
						startTesterPresent(moduleController, module.getNodeAddress());
					}
				}

				//sending diagnostic with current value if exists.
				if (currentValue == null) {
					// A null value is replaced by ByteCollection.parse(""), so the request still
					// receives a payload array.
					ByteCollection initialByteCollectionValue = ByteCollection.parse("");
					gdsResponse = moduleController.requestDiagnosticService(command.getName(), initialByteCollectionValue.toArray());
				} else {
					gdsResponse = moduleController.requestDiagnosticService(command.getName(), currentValue.toArray());
				}
				// Tester present is stopped after every request. This also removes the node from
				// gdsDiagnosticServiceRequestedSet, so the next B1 command for it requests the
				// session again.
				stopTesterPresent(moduleController, module.getNodeAddress());
			}
		} catch (FdtCommsException e) {
			LOG.error("Datalogger : sendB1Command failed", e);
			// After a comms failure tester present is still stopped, and gdsResponse stays empty,
			// so the method reports false.
			stopTesterPresent(moduleController, command.getNodeAddress());
		}
		commPosResponse = !gdsResponse.isEmpty();
		return commPosResponse;
	}

	/**
	 * @see OutputStateControlCommandReceiver#exitAllCommandedMode()
	 */
	@Override
	public List<MDLItem> exitAllCommandedMode() {

		if(Common.checkFakeConnection()) {
			//BOV Simulation mode
			return exitAllCommandedModeSimulatedComms();
		}

		//Real Comms
		return exitAllCommandedModeRealComms();
	}

	/**
	 * @see #exitAllCommandedMode()
	 */
	private List<MDLItem> exitAllCommandedModeSimulatedComms(){

		// Snapshot taken before the tracking collections are cleared, so the caller gets the items
		// that were commanded.
		List<MDLItem> mdlItems = new ArrayList<>(commandsAndSignalInCommandedModeList);

		removeSignalsFromRealCommandMode();

		return mdlItems;
	}

	/**
	 * @see #exitAllCommandedMode()
	 */
	private List<MDLItem> exitAllCommandedModeRealComms(){

		List<MDLItem> returnSignals = new ArrayList<>();

		// Every DID controller of every cached module has its signals cleared, and the signals it
		// released are collected.
		for (Map.Entry<Map.Entry<Integer, NetworkType>, SuperModuleController> modEntry : moduleMapIOControl.entrySet()) {
			SuperModuleController superMod = modEntry.getValue();

			for (Map.Entry<Integer, SuperDidController> didEntry : superMod.getDidMap().entrySet()) {
				SuperDidController superDid = didEntry.getValue();
				superDid.clearAllSignals();
				returnSignals.addAll(superDid.getReleasedSignals());
			}
		}

		// Each released signal then goes through moduleCleanup, which removes its signal, DID and
		// module entries as they become empty and ends sessions accordingly.
		for (MDLItem mdlItem : returnSignals){
			if(mdlItem instanceof Signal) {
				Signal signal = (Signal) mdlItem;
				Map.Entry<Integer, NetworkType> key = new AbstractMap.SimpleEntry<>(signal.getNodeAddress(), signal.getModule().getNetworkType());
				SuperModuleController superMod = moduleMapIOControl.get(key);
				SuperDidController superDid = superMod.getDidMap().get(signal.getName());
				moduleCleanup(superMod,superDid,signal);
			}
		}

		LOG.trace("\nDatalogger : Signals to be released: {}", returnSignals.size());
		for (MDLItem mdlItem : returnSignals) {
			LOG.trace("\nNode: {}  DidID: {}  signalID: {} AcronymID: {}", mdlItem.getNodeAddress(), mdlItem.getName(),
					mdlItem.getSignalId(), mdlItem.getTitle());
		}

		List<Command> selectedCommands = liveDisplay.getDataLogger().getSelectedCommands();

		// Every selected command is added to the result, whether or not it was commanded.
		returnSignals.addAll(selectedCommands);

		// One final metadata event marks every tracked item false before the collections are
		// cleared.
		removeSignalsFromRealCommandMode();

		return returnSignals;
	}

	/**
	 * Sends the enter command using the 29 bit flow for VW 29 bit nodes, otherwise the 11 bit flow.
	 */
	public int sendEnterCommand(SuperSignal superSignal, List<Signal> releasedRuntimeSignals) {

		// Example: node address 12345 has five decimal digits, so on the isVw path it takes the
		// 29-bit flow; 1824 always takes the 11-bit flow.
		if(CommsServicesReadPCM.isVw() && (String.valueOf(superSignal.getSignal().getNodeAddress()).length() > 4)){
			return sendEnterCommand29Bit(superSignal, releasedRuntimeSignals);
		}

		return sendEnterCommand11Bit(superSignal, releasedRuntimeSignals);
	}

	public int sendEnterCommand11Bit(SuperSignal superSignal, List<Signal> releasedRuntimeSignals){
		// Failure handling is enabled, which allows one retry after a code 127 failure.
		return sendEnterCommand11Bit(superSignal, releasedRuntimeSignals, IS_TRUE);
	}

	/**
	 * Used in retrying enter command after an invalid session failure
	 * @param superSignal
	 * @param releasedRuntimeSignals
	 * @param handleFailure
	 * @return
	 */
	public int sendEnterCommand11Bit(SuperSignal superSignal, List<Signal> releasedRuntimeSignals, boolean handleFailure) {
		// The steps run in order, each only when the previous one succeeded. The DID's signals are
		// cleared and this signal added, the diagnostic session entered, and tester present
		// started. Security access is requested unless DATALOGGER_IO_NO_SECURITY parses as true,
		// and finally the short-term adjustment is sent. The result is 0 on success, a negative
		// response code from the DID or module controller, or 100.
		boolean returnVal = IS_FALSE;
		// 100 stays in place when no module or DID controller is found, when clearing the DID
		// fails, or when tester present fails.
		int returnCode = 100;
		LiveDisplayScreen ld = DataLoggerApplicationView.getSingleton(IS_FALSE).getLiveDisplayScreen();
		SuperModuleController superMod = getModuleController(superSignal.getSignal().getNodeAddress(), superSignal.getSignal().getModule().getNetworkType());

		if (superMod != null){
			SuperDidController superDid = superMod.getDidController(superSignal.getSignal());
			if (superDid != null){
				returnVal = superDid.clearDidSignals();
				superDid.addSignal(superSignal);

				if (returnVal){
					//In case another signal has already been released by this commanding of this signal or visa versa hence the addAll.
					releasedRuntimeSignals.addAll(superDid.getReleasedSignals());
					Module module = liveDisplay.getDataLogger().getModuleBasedOnAddr(superSignal.getSignal().getNodeAddress());
					String parameterValue = CommonParamUtils.getModuleParameter(module, DATALOGGER_ENTRY_SESSION);
					// With entry session "03", a session request is sent only if the module is not
					// already in an extended session. Otherwise the session is always requested
					// and the screen is marked as being in a diagnostic session.
					if((!parameterValue.isEmpty()) && ("03".equals(parameterValue))){
						if(!superMod.isSessionExtended()) {
							returnVal = superMod.enterDiagnosticSession();
						}else{
							returnVal = IS_TRUE;
						}
					}
					else{
						returnVal = superMod.enterDiagnosticSession();
						ld.setDiagSession(IS_TRUE);
					}

					if (returnVal){
						returnVal = testerPresent();
						if (returnVal){
							String mmlValueNoSecurity = CommonParamUtils.getModuleParameter(module, DATALOGGER_NO_SECURITY);
							//Check parameter value to determine if Security Access request should be sent
							if(!Boolean.parseBoolean(mmlValueNoSecurity)) {
								if (CommsServicesReadPCM.isVw()){
									LOG.info("VW Vehicle DiagSessionSecurityManager IO Control Security Flow");
									DiagSessionSecurityManager diagSSM = new DiagSessionSecurityManager();
									returnVal = diagSSM.requestSecurityAccess(superSignal.getSignal().getNodeAddress(),superMod);
								}else {
									returnVal = requestIoControlSecurityAccess(superSignal, superMod, superDid);

									// When security access fails and the module's error message
									// contains "Invalid ChannelID", the cached module controller
									// is dropped and a new one created. Security access is then
									// sent again and the DID controller rebuilt with this signal
									// before the adjustment.
									if(!returnVal && checkJ2534InvalidChannelIdError(superMod)) {
										//recreate the module controller and retry security access
										Map.Entry<Integer, NetworkType> key = new AbstractMap.SimpleEntry<Integer, NetworkType>(superSignal.getSignal().getNodeAddress(), superSignal.getSignal().getModule().getNetworkType());
										moduleMapIOControl.remove(key);
										superMod = getModuleController(superSignal.getSignal().getNodeAddress(), superSignal.getSignal().getModule().getNetworkType());
										returnVal = superMod.sendSecurityAccess();
										superMod.getDidControllerMap().remove(superSignal.getSignal().getName());
										superDid = superMod.getDidController(superSignal.getSignal());
										superDid.addSignal(superSignal);
									}
								}
							}
							if (returnVal){
								// The adjustment comes last; the signal is marked control-enabled
								// only when it succeeds.
								returnVal = superDid.shortTermAdjustment(superSignal);
								if (returnVal) {
									superSignal.setControlEnabled(IS_TRUE);
									returnCode = 0;
								}
								else {
									returnCode = superDid.getNrcOrError().getNegResCode();
								}
							}
							else {
								returnCode  = superMod.getNrcOrError().getNegResCode();
							}
						}
					}
					else {
						// 100 marks a failed session request or another failed step; NRC failure
						// codes come from the DID or module controller.
						returnCode = 100;
					}
				}
			}
		}


		// A code 127 with handling enabled calls handleInvalidSessionFailure. When that re-enters
		// an extended session, the whole enter is repeated once with handling disabled, so it
		// recurses at most one level. The retry's code is returned directly, which skips the exit
		// below.
		if	(handleFailure && !returnVal && returnCode == 127){
			boolean retryAction = handleInvalidSessionFailure(superSignal.getSignal().getNodeAddress(), superSignal.getSignal().getModule().getNetworkType());
			if(retryAction) {
				return sendEnterCommand11Bit(superSignal, releasedRuntimeSignals, IS_FALSE);
			}
		}

		//In case the command fails for any reason, exit the diagnostic session as we may have taken it.
		if ((!returnVal) && (returnCode != 49)){
			ld.setDiagSession(IS_FALSE);
			sendExitCommand(superSignal.getSignal(), IS_TRUE);
		}
		return returnCode;
	}

	/**
	 * @param superSignal
	 * @param superMod
	 * @param superDid
	 * @return
	 */
	private boolean requestIoControlSecurityAccess(SuperSignal superSignal, SuperModuleController superMod, SuperDidController superDid) {
		boolean returnVal;
		LOG.info("Ford Vehicle IO Control Security Flow");
		returnVal = superMod.sendSecurityAccess();

		DataLoggerImpl dataLoggerImpl = liveDisplay.getDataLogger();
		// The flag is cleared before the popup, so a retry only reacts to a new notification. The
		// method returns the retry's result when the user retries, else the first attempt's result.
		if(dataLoggerImpl.isUnrecognisedResponseNotified()) {
			// present an option to close dialog and screen
			LOG.info("Unrecognised Comms Response Received while sending security access");
			dataLoggerImpl.setUnrecognisedResponseNotified(false);

			// present an option to close dialog and continue to show the screen -> Retry if Yes
			if (dataLoggerImpl.showUnrecognizedPopup()) {
				// request security access
				returnVal = requestIoControlSecurityAccess(superSignal, superMod, superDid);
			} else {
				// close the live display
				liveDisplay.closeLiveDisplay();
			}

		}
		return returnVal;
	}

	/**
	 * Handles an invalid session failure; returns true if the enter command should be retried.
	 */
	private boolean handleInvalidSessionFailure(int nodeAddr, NetworkType networkType) {
		//Check diag session Ronnie DID
		boolean isInDiagSession = readDiagSession(nodeAddr, networkType);

		LOG.info("Invalid Session Failure handling");
		// if current diag_session is set call datalogger restart

		if(isInDiagSession) {
			return false;
		}else {
			Module module = liveDisplay.getDataLogger().getModuleBasedOnAddr(nodeAddr);
			String parameterValue = CommonParamUtils.getModuleParameter(module,DATALOGGER_ENTRY_SESSION);
			if((!parameterValue.isEmpty()) && ("03".equals(parameterValue))){
				LOG.debug("restarting Live display");
				liveDisplay.getDataLogger().restartLiveDisplay(true);
				return false;
			} else {
				LOG.debug("entering diagsession");
				SuperModuleController superMod = getModuleController(nodeAddr, networkType);
				try {
					superMod.getModuleController().enterDiagnosticSession(SessionName.EXTENDED, IS_FALSE);
					superMod.setExtendedSession(IS_TRUE);
					return IS_TRUE;
				} catch (FdtCommsException e) {
					LOG.error("Error in entering diagsession", e);
					return false;
				}
			}
		}
	}

	/**
	 * Read Diag_session Ronnie DID  0xD100
	 */
	private boolean readDiagSession(int nodeAddr, NetworkType networkType) {
		try {
			// Reads the DID at CommsServicesReadPCM.getDiagSessionAddr(). A comms failure, an
			// empty response or missing data all return false, the same as "no active session".
			ModuleController mc = getModuleController(nodeAddr, networkType).getModuleController();
			List<KeyedDataResponse<Did, DidValue>> readDataIDs = mc.readDidByIdentifier(new Integer[]{CommsServicesReadPCM.getDiagSessionAddr()});

			if(!readDataIDs.isEmpty()) {
				for (KeyedDataResponse<Did, DidValue> response : readDataIDs) {
					try {
						if (response != null && response.getDataKeys() != null) {
							// The first response that has data keys decides the result, even when
							// that DID is not among its keys.
							return extractDiagSessionValue(response);

						} // end if
					} catch (NoSuchDataException e) {
						LOG.error("Bad Ronnie data", e);
					} // end try
				} // end for
			}
		} catch (FdtCommsException ex) {
			LOG.error("restartLiveDisplay Failed", ex);
		} // end try
		return false;

	}

	/**
	 * @param response
	 * @return
	 * @throws NoSuchDataException
	 */
	private boolean extractDiagSessionValue(KeyedDataResponse<Did, DidValue> response) throws NoSuchDataException {
		for (Did did: response.getDataKeys()) {
			if (did != null && did.getNumber()==CommsServicesReadPCM.getDiagSessionAddr())
			{
				DidValue data = response.getData(did);
				LOG.info("Data 0xD100 value 1: " + data.getEncodedValue().getBit(0,1));
				// The bit read here is the result; true is taken by callers to mean a diagnostic
				// session is active.
				return data.getEncodedValue().getBit(0, 1);
			}
		}
		return false;
	}

	/**
	 * Enter command for VW 29 bit nodes.
	 */
	public int sendEnterCommand29Bit(SuperSignal superSignal, List<Signal> releasedRuntimeSignals) {
		// The 29-bit flow sends no security access and reads no negative response code, so every
		// failure returns 100. The session is requested on every call, tester present is started
		// once, and the enter is refused while another 29-bit signal is commanded.
		int returnCode = 100;
		LiveDisplayScreen ld = DataLoggerApplicationView.getSingleton(IS_FALSE).getLiveDisplayScreen();
		SuperModuleController superMod = getModuleController(superSignal.getSignal().getNodeAddress(), superSignal.getSignal().getModule().getNetworkType());

		if (superMod != null){
			SuperDidController superDid = superMod.getDidController(superSignal.getSignal());
			if (superDid != null){
				boolean returnVal = superDid.clearDidSignals();
				superDid.addSignal(superSignal);

				if (returnVal){
					//In case another signal has already been released by this commanding of this signal or visa versa hence the addAll.
					releasedRuntimeSignals.addAll(superDid.getReleasedSignals());

					returnVal = superMod.enterDiagnosticSession();

					if (returnVal){
						ld.setDiagSession(IS_TRUE);
						// if session is successful start tester present if it is not started
						// and if there is no other 29 bit signal selelcted
						returnVal = testerPresent29bit() && !is29BitCommanded;

						if(returnVal){
							superSignal.setControlEnabled(IS_TRUE);
							is29BitCommanded = IS_TRUE;
							returnCode = 0;
						}
					}
				}
			}
		}
		LOG.info("sendEnterCommand29Bit return code : {}",returnCode);
		return returnCode;
	}

	/**
	 * Sends the exit command, allowing one retry.
	 */
	public boolean sendExitCommand(Signal signal, boolean softExit) {
		// Allows one retry after a code 127 failure.
		return sendExitCommand(signal, softExit, true);
	}

	/**
	 * See exitCommandedMode
	 */
	public boolean sendExitCommand(Signal signal, boolean softExit, boolean retryAllowed) {
		boolean returnVal = IS_FALSE;

		SuperModuleController superMod = getModuleController(signal.getNodeAddress(), signal.getModule().getNetworkType());

		// remove controlled signal from super DID control
		if (superMod != null){
			SuperDidController superDid = superMod.getDidController(signal);
			if (superDid != null){

				SuperSignal superSignal = superDid.getSignalMap().get(signal.getSignalId());
				boolean doModuleCleanup = IS_TRUE;

				if( (superSignal != null) ) {

					// A hard exit on an 11-bit node depends on the rest of the DID. When other
					// signals of the DID are still control-enabled, this signal's initial value is
					// sent and the signal marked disabled, which keeps the DID under control and
					// skips cleanup. Otherwise control of the whole DID returns to the ECU. Soft
					// exits and 29-bit nodes send nothing and count as success.
					if ((!softExit) && (String.valueOf(superSignal.getSignal().getNodeAddress()).length() <= 4)) {
						if (isMultipleBitsControlled(superDid, superSignal)) {
							superSignal.setValue(superSignal.getInitialValue());
							returnVal = superDid.shortTermAdjustment(superSignal);
							superSignal.setControlEnabled(IS_FALSE);
							doModuleCleanup = IS_FALSE;
						} else{
							returnVal = superDid.returnControlToECU(superSignal);

							if (returnVal){
								// With the signal map emptied, moduleCleanup removes the DID entry
								// and, if it was the module's last, the module entry too.
								superDid.getSignalMap().clear();
							}
							else{
								// On code 127 with a retry allowed and no active session, the
								// extended session and security access are set up again and the
								// exit is repeated once with retries disabled. That inner call
								// does its own cleanup, and this call returns its result.
								if(retryAllowed && superDid.getNrcOrError().getNegResCode() == 127){
									LOG.info("Inside failed return control to ECU");
									boolean isInDiagSession = readDiagSession(superSignal.getSignal().getNodeAddress(), superSignal.getSignal().getModule().getNetworkType());
									if(!isInDiagSession){
										try {
											superMod.getModuleController().enterDiagnosticSession(SessionName.EXTENDED, false);
											boolean securityEnabled = superMod.sendSecurityAccess();
											if(securityEnabled){
												returnVal = sendExitCommand(signal, softExit, false);
												doModuleCleanup = IS_FALSE;
											}
										} catch (FdtCommsException e) {
											LOG.info("Failed returnControltoECU retry",e);
										}

									}
								}
							}
						}
					}else
						returnVal = true;

					// Cleanup runs only on success and when neither the multi-bit path nor the
					// inner retry has already handled it. A signal that is not registered sends
					// nothing and returns false.
					if (returnVal && doModuleCleanup)
						moduleCleanup(superMod,superDid,superSignal.getSignal());
				}
			}
		}
		return returnVal;
	}

	/**
	 * Returns control to the ECU for just the given SuperSignal, using its own value and mask.
	 * There is no cleanup or retry, and the result is false when no controller is found.
	 */
	public boolean sendExitCommandSuper(SuperSignal superSignal) {
		boolean returnVal = IS_FALSE;

		SuperModuleController superMod = getModuleController(superSignal.getSignal().getNodeAddress(), superSignal.getSignal().getModule().getNetworkType());

		// remove controlled signal from super DID control
		if (superMod != null){
			SuperDidController superDid = superMod.getDidController(superSignal.getSignal());
			if (superDid != null){
				returnVal = superDid.returnControlToECU(superSignal);
			}
		}
		return returnVal;
	}

	/**
	 * Are we controlling more bits?
	 *
	 * @param superDid
	 * @param currentSignal
	 * @return
	 */
	private boolean isMultipleBitsControlled(SuperDidController superDid, SuperSignal currentSignal) {

		// Compared by reference, so only other SuperSignal objects count; any other
		// control-enabled signal makes the result true.
		for (Map.Entry<String, SuperSignal> signalMapEntry : superDid.getSignalMap().entrySet()) {
			if(	(signalMapEntry.getValue() != currentSignal) &&
					(signalMapEntry.getValue().isControlEnabled())){
				return true;
			}
		}
		return IS_FALSE;
	}

	private void exitDiagnosticSession(Signal signal, SuperModuleController superMod) {

		if (liveDisplay.getDataLogger() != null) {
			Module module = liveDisplay.getDataLogger().getModuleBasedOnAddr(signal.getNodeAddress());
			String parameterValue = CommonParamUtils.getModuleParameter(module, DATALOGGER_ENTRY_SESSION);
			// Modules whose entry session is "03" keep their session, and every other module is
			// told to leave it. Nothing happens without a data logger.
			if (!"03".equals(parameterValue)) {
				superMod.exitDiagnosticSession();
			}
		}
	}

	/**
	 * Sends a short term adjustment with the given value for the signal.
	 */
	public boolean shortTermAdjustment(Signal signal, ByteCollection newValue, Boolean incValue) {
		// Sets the value on the SuperSignal already registered in the DID controller and sends it,
		// so it only does anything after a successful enter. incValue is only logged. A failure
		// with an NRC stores it in currentNrc.
		boolean returnVal = IS_FALSE;
		LOG.trace("shortTermAdjustment incValue {}", incValue);

		SuperModuleController superMod = getModuleController(signal.getNodeAddress(), signal.getModule().getNetworkType());
		if (superMod != null){
			SuperDidController superDid = superMod.getDidController(signal);
			if (superDid != null){
				SuperSignal superSignal = superDid.getSignal(signal.getSignalId());
				if (superSignal != null) {
					superSignal.setValue(newValue);
					returnVal = superDid.shortTermAdjustment(superSignal);
					if (!returnVal && (superDid.getNrcOrError()!=null)) {
						currentNrc = superDid.getNrcOrError();
					}
				}
			}
		}
		return returnVal;
	}

	/**
	 * Unlike shortTermAdjustment, the passed SuperSignal is sent as it stands, with its own value
	 * and mask, not the registered one.
	 */
	public boolean shortTermAdjustmentSuper(SuperSignal superSignal, Boolean incValue) {
		boolean returnVal = IS_FALSE;
		LOG.trace("shortTermAdjustment incValue {}", incValue);
		if (superSignal != null) {
			SuperModuleController superMod = getModuleController(superSignal.getSignal().getNodeAddress(), superSignal.getSignal().getModule().getNetworkType());
			if (superMod != null){
				SuperDidController superDid = superMod.getDidController(superSignal.getSignal());
				if (superDid != null) {
					returnVal = superDid.shortTermAdjustment(superSignal);
					if (!returnVal && (superDid.getNrcOrError() != null)) {
						currentNrc = superDid.getNrcOrError();
					}
				}
			}
		}
		return returnVal;
	}

	/**
	 * Obtains this signal's mask for io control
	 *
	 * @param signal
	 */
	public ByteCollection getSignalMask(Signal signal){
		// Non-bitmapped, non-packeted DIDs and modules flagged NO_MASKBITS get a size-0 mask.
		// isVw-spec signals get a one-byte mask, and other specs a mask computed by the comms
		// service. Without a data logger, or when the computation fails, the result is null.
		ByteCollection mask = null;

		//get the MDX DID type
		DidType signalMdxDidType = Common.getSignalMdxDidType(signal, liveDisplay.getDataLogger().getApplication());

		//Only costs calc required if bitmapped of packeted
		if((signalMdxDidType != DidType.BITMAPPED) && (signalMdxDidType != DidType.PACKETED)){
			//Set mask to zero.
			mask = new ByteCollection(0);

		}else {
			// get parameters from isf
			DataLoggerImpl dataLogger = liveDisplay.getDataLogger();
			if (dataLogger != null) {

				Module module = dataLogger.getModuleBasedOnAddr(signal.getNodeAddress());
				String parameterValue = CommonParamUtils.getModuleParameter(module, DATALOGGER_UNIQUE_PROPERTY_NAME);
				if ((!parameterValue.isEmpty())
						&& ("NO_MASKBITS".equalsIgnoreCase(parameterValue))) {
					mask = new ByteCollection(0);
					return mask;
				}

				try {
					// VW_GGDS signals use a single byte mask
					if (!signal.getSpec().equalsIgnoreCase(VW_GGDS_SPEC)) {
						mask = dataLogger.getCommsService().computeMask(signal);
					}	else {
						mask = new ByteCollection(1);
					}

					//for Bitmapped revert to reversed bytes.
					if(signalMdxDidType == DidType.BITMAPPED){
						// Bitmapped masks have their bytes reversed while keeping the original
						// size. Example: a computed mask [0x01, 0x80] becomes [0x80, 0x01].
						byte[] bytes = mask.toArray();
						ArrayUtils.reverse(bytes);
						mask = new ByteCollection(bytes, mask.getSize());
					}
				} catch (FdtCommsException e) {
					LOG.trace("Datalogger :Failed to compute the mask for signal: {} - {}", signal.getSignalId(), e);
					// A null mask makes the callers skip the extra-bit handling: enter sends the
					// signal without it, and modifyPidValue falls back to a plain adjustment.
					return null;
				}
			}
		}
		return mask;
	}

	/**
	 * Clean up the module map.
	 *
	 * @param superMod
	 */
	public void moduleCleanup(SuperModuleController superMod, SuperDidController superDid, Signal signal){
		// The SuperSignal is read before it is removed, because the 29-bit check at the end needs
		// its control state.
		SuperSignal superSig = superDid.getSignal(signal.getSignalId());
		superDid.getSignalMap().remove(signal.getSignalId());

		// Removal cascades: first the signal, then the DID when it has no signals left, then the
		// module when it has no DIDs left. Removing the last cached module also stops the data
		// logger's tester present, unless rapid-rate nodes remain.
		if(superDid.getSignalMap().isEmpty())
			superMod.getDidMap().remove(signal.getName());

		if(superMod.getDidMap().isEmpty()){
			// send exit diag to responding ECUs
			exitDiagnosticSession(signal, superMod);

			Map.Entry<Integer, NetworkType> key = new AbstractMap.SimpleEntry<Integer, NetworkType>(signal.getNodeAddress(), signal.getModule().getNetworkType());
			moduleMapIOControl.remove(key);
			if(moduleMapIOControl.size()==0){
				if ((liveDisplay.getDataLogger() != null) && (liveDisplay.getDataLogger().getRapidRateNodeAdds().isEmpty())) {
					try {
						liveDisplay.getDataLogger().stopTesterPresent();
					} catch (FdtCommsException e) {
						LOG.trace("Datalogger :moduleCleanup failed", e);
					}
				}
			}
		}

		// For a 29-bit node on the isVw path whose signal was control-enabled, the session is
		// ended and all DIDs cleared. 29-bit tester present is stopped and is29BitCommanded reset,
		// so another 29-bit signal can then be entered.
		if(CommsServicesReadPCM.isVw() && (String.valueOf(signal.getNodeAddress()).length() > 4)) {
			//send exit for GGDS signals
			if (superSig.isControlEnabled()) {
				exitDiagnosticSession(signal, superMod);
				superDid.clearAllSignals();
				superMod.getDidMap().clear();
				stopTesterPresence29bit();
				is29BitCommanded = false;
			}
		}
	}

	/**
	 * Return a SuperModuleController, using the DataLoggerImpl to create it if need be.
	 */
	public SuperModuleController getModuleController(int nodeAddr, NetworkType networkType) {
		DataLoggerImpl dataLoggerImpl = liveDisplay.getDataLogger();
		SuperModuleController superControlMod = null;
		Map.Entry<Integer, NetworkType> key = new AbstractMap.SimpleImmutableEntry<>(nodeAddr,networkType);

		// if not in map try to get module controloler from datalogger impl.
		if (moduleMapIOControl.containsKey(key))
			superControlMod = moduleMapIOControl.get(key);
		else if (dataLoggerImpl != null){
			try {
				// The controller is created once per key and cached, marked single-rate when the
				// data logger lists the node as such. A failure returns null and caches nothing,
				// and without a data logger the result is also null.
				boolean singleRate = dataLoggerImpl.getSingleRateNodeAdds().contains(nodeAddr);
				superControlMod = new SuperModuleController(nodeAddr, networkType, dataLoggerImpl.getModuleController(nodeAddr, networkType), singleRate);
				LOG.info("getModuleController PART2s");
				moduleMapIOControl.put(key, superControlMod);
			} catch (FdtCommsException e) {
				LOG.debug("Datalogger : Couldn't obtain ModuleController({}) from DataLoggerImpl : {}", nodeAddr, e);
				return null;
			}
		}
		return superControlMod;
	}

	public boolean testerPresent() {
		boolean returnVal = IS_FALSE;

		//send TP.
		DataLoggerImpl dataLoggerImpl = liveDisplay.getDataLogger();

		try {
			// Starts the data logger's tester present; the result is false only when this throws.
			dataLoggerImpl.startTesterPresent();
			returnVal = IS_TRUE;
		} catch (FdtCommsException e) {
			LOG.error("Datalogger : testerPresent failed",  e);
		}
		return returnVal;
	}

	public boolean testerPresent29bit() {
		//send TP.
		DataLoggerImpl dataLoggerImpl = liveDisplay.getDataLogger();

		// Tester present is started only once, and the method returns the current flag. After a
		// failed start it returns false, and a later call tries again.
		if(!testerPresence29){
			try {
				dataLoggerImpl.startTesterPresent29Bit();
				LOG.info(" ****** Tester presence 29 bit Started *******");
				testerPresence29 = IS_TRUE;
			} catch (FdtCommsException e) {
				LOG.error("Datalogger : testerPresent failed",  e);
			}
		}
		return testerPresence29;
	}

	public boolean isCommandSet() {
		// Last outcome stored in commPosResponse by an enter, exit or B1 request.
		return commPosResponse;
	}

	public int getCommsResponseCode() {
		// Last enter code; see the field for its values.
		return commsResponseCode;
	}

	/**
	 * Sends Diagnostic Session - Extended.
	 *
	 * @return
	 */
	public boolean enterGDSDiagnosticSession(ModuleController moduleController, Module module){
		try {
			String parameterValue = CommonParamUtils.getModuleParameter(module, DATALOGGER_ENTRY_SESSION);
			// Only entry session "03" enters the extended session and records the node. Any other
			// value returns false without a request, so sendB1Command then starts no tester
			// present.
			if ((!parameterValue.isEmpty()) && ("03".equals(parameterValue))) {
				//Session value must be set to extended session.
				moduleController.enterDiagnosticSession(SessionName.EXTENDED, false);
				gdsDiagnosticServiceRequestedSet.add(module.getNodeAddress());
				return IS_TRUE;
			}
		} catch(FdtCommsException e){
			LOG.error("Datalogger : enterGDSDiagnosticSession failed", e);
		}
		return false;
	}

	/**
	 * Starts Tester present.
	 */
	public void startTesterPresent(ModuleController moduleController, int nodeAddress){
		try {
			// Requests tester present at a 4-second period. A failure is logged, and the node is
			// then not recorded.
			moduleController.startTesterPresent(new Time(4, TimeUnit.SECONDS), IS_TRUE);
			testerPresentSet.add(nodeAddress);
		} catch (FdtCommsException e) {
			LOG.error("Datalogger : startTesterPresent failed",  e);
		}
	}

	/**
	 * Stops Tester present.
	 */
	public void stopTesterPresent(ModuleController moduleController, int nodeAddress){
		// The session marker is removed before stopping, so it is gone even when stopping tester
		// present fails.
		gdsDiagnosticServiceRequestedSet.remove(nodeAddress);
		try {
			moduleController.stopTesterPresent();
			if (testerPresentSet.contains(nodeAddress))
				testerPresentSet.remove(nodeAddress);
		} catch (FdtCommsException e) {
			LOG.error("Datalogger : stopTesterPresent failed",  e);
		}
	}

	public void stopTesterPresence29bit() {
		DataLoggerImpl dataLoggerImpl = liveDisplay.getDataLogger();
		try {
			dataLoggerImpl.stopTesterPresent29Bit();
			// The flag is cleared on both paths, so the next testerPresent29bit call tries to
			// start again.
			testerPresence29 = false;
		} catch (FdtCommsException e) {
			LOG.error("Datalogger : stopTesterPresent 29 bit failed",  e);
			testerPresence29 = false;
		}
	}

	public boolean sendEnterCommandSpecial(SuperSignal superSignal, List<Signal> releasedRuntimeSignals, Signal signal) {
		boolean returnVal = IS_FALSE;

		// The loop always runs at least once. Each pass sends the HMI signal's modified raw value
		// as a full enter request and stops on code 0. Otherwise it reads the latest and the next
		// modified value and repeats until the two are equal. Each failed enter soft-exits the
		// signal itself. specialHMISignal is reset at the end, so only one stepping retry happens
		// per registration.
		specialHMISignal.setLatestValueInt(-1);
		ByteCollection tempValue = specialHMISignal.getRawValue();
		ByteCollection lastValue = specialHMISignal.getModifiedRawValue(IS_TRUE, IS_FALSE);
		boolean isEnterCommand = IS_TRUE;

		while((!tempValue.equals(lastValue)) || (isEnterCommand)){
			isEnterCommand = IS_FALSE;
			superSignal.setValue(lastValue);
			commsResponseCode = sendEnterCommand(superSignal, releasedRuntimeSignals);

			if (commsResponseCode == 0){
				break;
			}
			tempValue = specialHMISignal.getLatestValue();
			lastValue = specialHMISignal.getModifiedRawValue(IS_TRUE, IS_FALSE);
			LOG.trace("tempValue: {} size: {}", tempValue.toString(), tempValue.getSize());
			LOG.trace("lastValue: {} size: {}", lastValue.toString(), lastValue.getSize());
			LOG.trace("Datalogger : Attempting I/O control enter... response code: {} using raw value: {}", commsResponseCode, lastValue.toString());
		}

		if (commsResponseCode == 0){
			returnVal = IS_TRUE;
			LOG.trace("Datalogger : Request I/O control... : {}", signal.toString());
		}else{
			LOG.trace("Datalogger : Failed I/O control enter...");
		}
		specialHMISignal = null;
		return returnVal;
	}

	private void removeSignalsFromRealCommandMode(SignalId signalID, List<MDLItem> listOfCommandedSignals) {
		// Matches by node address, DID and case-insensitive id. The item is marked false and an
		// event written for every map entry before it is removed from the map, the list and the
		// HMI list. The break is needed because the list is changed while it is being iterated.
		for(MDLItem mdlItem : listOfCommandedSignals){
			if(	(mdlItem.getNodeAddress() == signalID.getNodeAddress())
					&& (mdlItem.getName() == signalID.getDidId())
					&& (mdlItem.getSignalId().equalsIgnoreCase(signalID.getId()))){
				commandedMdlItemMap.put(mdlItem,IS_FALSE);
				writeMetaDataEvent();
				commandedMdlItemMap.remove(mdlItem);
				listOfCommandedSignals.remove(mdlItem);
				removeSignalsFromHmiSignalList(mdlItem);
				break;
			}
		}
	}

	private void removeSignalsFromHmiSignalList(MDLItem mdlItem) {
		for(HmiSignal hmiSignal : hmiSignalList){
			if (hmiSignal != null) {
				// Compared by reference with the MDL item; the break again avoids iterating a
				// changed list.
				if(hmiSignal.getMDLItem() == mdlItem){
					hmiSignalList.remove(hmiSignal);
					break;
				}
			}
		}
	}

	private void removeSignalsFromRealCommandMode() {
		for (MDLItem mdlItem : commandsAndSignalInCommandedModeList){
			// Every item is marked false and one event is written per item before all three
			// collections are cleared.
			commandedMdlItemMap.put(mdlItem,IS_FALSE);
		}
		writeMetaDataEvent();
		commandsAndSignalInCommandedModeList.clear();
		hmiSignalList.clear();
		commandedMdlItemMap.clear();
	}
	/*
	 * Have a map which stores the signal and the signal selection status.
	 * key : MDLItem , value : boolean
	 * once the signal commanded mode exits , set the status to False for the respective signal .
	 * Write the value into meta data
	 * after metadata writing , remove the signal from the map and remove form the hmi List.
	 */

	private void writeMetaDataEvent(){
		// One ioControl event is written per map entry, all with the same timestamp, each holding
		// a serialized SignalsInCommandedMode of the signal id and its state. Without a session
		// nothing is written, and an IOException is logged before the next entry is written.
		Session session = liveDisplay.getDataLogger().getSession();
		long timestamp = updateTimestamp();
		Set<Map.Entry<MDLItem, Boolean>> statusMapEntrySet = commandedMdlItemMap.entrySet();
		for(Map.Entry<MDLItem, Boolean> mdlItem : statusMapEntrySet){
			try {
				if (session != null) {
					session.writeMetaDataEvent(timestamp,
							"ioControl",SerializationUtils.serialize(new SignalsInCommandedMode(mdlItem.getKey().getSignalId(), mdlItem.getValue())));
				}
			} catch (IOException e) {
				LOG.error("Serialization IO error "+ e);
			} 
		}
	}

	private long updateTimestamp() {
		// The timestamp comes from the first HMI signal in the list and is 0 when the list is
		// empty or that entry is null. Removal paths write before clearing, so exit events still
		// get a real timestamp.
		long timestamp = 0;
		if(!hmiSignalList.isEmpty()){
			HmiSignal hmiSignal = hmiSignalList.get(0);
			if(hmiSignal!=null)
				timestamp = hmiSignal.getTimestampMicroSeconds();
		}
		return timestamp;
	}

	public NRCodeOrError getCurrentNrCodeOrError() {
		return currentNrc;
	}

	private boolean checkJ2534InvalidChannelIdError(SuperModuleController superMod) {
		String msg;
		// True only when the module controller holds an error whose message contains "Invalid
		// ChannelID"; no NRC or no error gives false.
		if(superMod.getNrcOrError() != null && superMod.getNrcOrError().getError() != null) {
			msg = superMod.getNrcOrError().getError().getMessage();
			return msg.contains("Invalid ChannelID");
		}
		return false;
	}
}

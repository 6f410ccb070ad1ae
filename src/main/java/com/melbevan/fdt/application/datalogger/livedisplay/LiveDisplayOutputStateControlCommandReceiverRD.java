/*
 * Puts live-display signals and commands under ECU input/output control ("commanded mode"),
 * changes their values while controlled, and releases them again. Each public entry point branches
 * on Common.checkFakeConnection(): the simulated branch only updates bookkeeping, while the real
 * branch drives a SuperModuleController and SuperDidController for each node address. Module
 * controllers are cached in moduleMapIOControl by node address, and the order is diagnostic
 * session, then tester present, then security access, then short-term adjustment. Three
 * collections track commanded items and are written to the session as "ioControl" metadata events.
 * commPosResponse, commsResponseCode and currentNrc keep the last outcome for callers.
 */
package com.melbevan.fdt.application.datalogger.livedisplay;

import com.melbevan.etis.runtime.mdx.Cmd;
import com.melbevan.etis.runtime.mdx.DidType;
import com.melbevan.etis.runtime.mdx.SubField;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DataValueFactory;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.SubFieldContainerValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.SubFieldValue;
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
import com.melbevan.fdt.application.datalogger.livedisplay.iocontrol.LiveDisplayOutputStateControlCommandReceiver;
import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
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

import java.io.IOException;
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

public class LiveDisplayOutputStateControlCommandReceiverRD implements OutputStateControlCommandReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayOutputStateControlCommandReceiver.class);
    private LiveDisplayRD liveDisplay;

    /**
     * Cache of module controllers keyed by node address, filled lazily by getModuleController.
     * moduleCleanup removes an entry only when that module has no DIDs left and is single-rate.
     */
    private HashMap<Integer, SuperModuleController> moduleMapIOControl = new HashMap<>();
    /**
     * Last boolean outcome, read through isCommandSet. Enter paths reset it to false, exit paths
     * set it from the exit result, and sendB1Command sets it from whether any response came back.
     */
    private boolean commPosResponse;
    /**
     * Last enter result: 0 on success, 100 on a failure without a usable NRC, otherwise the
     * negative response code. The simulated path only assigns it on a match, so on a miss the
     * previous value is returned.
     */
    private int commsResponseCode;

    private static final String DATALOGGER_UNIQUE_PROPERTY_NAME = "DATALOGGER_UNIQUE_PROPERTY_NAME";
    private static final String DATALOGGER_DEFAULT_CMD_SESSION = "DATALOGGER_DEFAULT_CMD_SESSION";
    /**
     * Items currently in commanded mode, appended in step with hmiSignalList. Removal works by
     * node address, DID and signal id.
     */
    private List<MDLItem> commandsAndSignalInCommandedModeList  = new ArrayList<>();
    /**
     * Node addresses for which an extended GDS session has been requested.
     * enterGDSDiagnosticSession adds to it and stopTesterPresent removes from it.
     */
    private Set<Integer> gdsDiagnosticServiceRequestedSet = new HashSet<>();
    private Set<Integer> testerPresentSet = new HashSet<>();


    /**
     * Set only by enterCommandedModeSpecial. While it equals the signal being entered, a failed
     * enter falls into the retry loop in sendEnterCommandSpecial, which sets it back to null when
     * done.
     */
    private HmiSignal specialHMISignal = null;
    /**
     * NRC recorded by the short-term adjustment methods when a DID request fails. A later success
     * does not clear it.
     */
    private NRCodeOrError currentNrc = null;
    private static final boolean IS_TRUE = true;
    private static final boolean IS_FALSE = false;
    /**
     * HMI signals matching commandsAndSignalInCommandedModeList. Only the first element is read,
     * to timestamp metadata events.
     */
    private List<HmiSignal> hmiSignalList = new ArrayList<>();
    /**
     * Maps each commanded item to true. On exit the value is switched to false and an event is
     * written before the entry is removed, so the log records the release.
     */
    private Map<MDLItem,Boolean> commandedMdlItemMap = new HashMap<>();

    private static final String DATALOGGER_ENTRY_SESSION = "DATALOGGER_ENTRY_SESSION";
    private static final String DATALOGGER_NO_SECURITY = "DATALOGGER_IO_NO_SECURITY";
    /**
     * Signal parameter of the form a~b~c~d split on "~". Index 1 is a hex DID compared with the
     * signal name, index 2 is the bit position and index 3 is the bit value, where 1 sets the bit
     * and anything else clears it. Index 0 is not read here.
     */
    private static final String DATALOGGER_IO_BITS_NEEDED = "DATALOGGER_IO_BITS_NEEDED";

    /**
     * Compared with Signal.getSpec() in the real enter path: VW_GGDS when
     * CommsServicesReadPCM.isVw() is true, GGDS otherwise.
     */
    private static final String VW_GGDS_SPEC = "VW_GGDS";
    private static final String GGDS_SPEC = "GGDS";

	// Set once the 29 bit tester present has been started
	private boolean testerPresence29 = false;
    /**
     * Set once a 29-bit enter succeeds. While it is true, further 29-bit enters return 100.
     * moduleCleanup resets it when the 29-bit signal is released.
     */
    private boolean is29BitCommanded = false;

    public LiveDisplayOutputStateControlCommandReceiverRD(LiveDisplayRD liveDisplay) {
        this.liveDisplay = liveDisplay;
    }

    @Override
    public int enterCommandedMode(SignalId signalID, ByteCollection currentValue, List<MDLItem> releasedRuntimeCommandsAndSignals, final HmiSignal hmiSignal) {
        LOG.trace("Datalogger : *** Enter Commanded Mode ***");
        if (Common.checkFakeConnection()) {
            return enterCommandedModeSimulatedComms(signalID, currentValue, releasedRuntimeCommandsAndSignals, hmiSignal);
        } else {
            return enterCommandedModeRealComms(signalID, currentValue, releasedRuntimeCommandsAndSignals, hmiSignal);
        }
    }

    /**
     * Stores the HMI signal before delegating, so the real path sees specialHMISignal equal to
     * hmiSignal and retries a failed enter with adjusted values.
     */
    public int enterCommandedModeSpecial(SignalId signalID, ByteCollection currentValue, List<MDLItem> releasedRuntimeCommandsAndSignals, final HmiSignal specialHMISignal) {
        this.specialHMISignal = specialHMISignal;
        return enterCommandedMode(signalID, currentValue, releasedRuntimeCommandsAndSignals, specialHMISignal);
    }

    /**
     * Matches on node address, DID (name) and case-insensitive signal id. At most the first
     * matching signal and the first matching command are recorded, and each is given the same
     * hmiSignal. No request is sent to an ECU.
     */
    private int enterCommandedModeSimulatedComms(SignalId signalID, ByteCollection currentValue, List<MDLItem> releasedRuntimeCommandsAndSignals, final HmiSignal hmiSignal) {
        commPosResponse = false;
        LOG.trace("enterCommandedModeSimulatedComms currentValue {} releasedRuntimeCommandsAndSignals size {}",
        		currentValue,releasedRuntimeCommandsAndSignals.size());

        List<Signal> selectedSignals = liveDisplay.getDataLogger().getSelectedSignals();
        for (Signal signal : selectedSignals) {
            if (signal.getNodeAddress() == signalID.getNodeAddress() && signal.getName() == signalID.getDidId() && signal.getSignalId().equalsIgnoreCase(signalID.getId())) {
                commandsAndSignalInCommandedModeList.add(signal);
                hmiSignalList.add(hmiSignal);
                commandedMdlItemMap.put(signal, true);
                commsResponseCode = 0;
                break;
            }
        }

        List<Command> selectedCommands = liveDisplay.getDataLogger().getSelectedCommands();
        for (Command command : selectedCommands) {
            if (command.getNodeAddress() == signalID.getNodeAddress() && command.getName() == signalID.getDidId() && command.getSignalId().equalsIgnoreCase(signalID.getId())) {
                commandsAndSignalInCommandedModeList.add(command);
                hmiSignalList.add(hmiSignal);
                commandedMdlItemMap.put(command,true);
                commsResponseCode = 0;
                break;
            }
        }

        // Writes one event for every entry in commandedMdlItemMap, not only the items just added.
        writeMetaDataEvent();

        return commsResponseCode;
    }

    /**
     * Sends the real enter for the first selected signal that matches the id and the active spec.
     * Signals displaced from the same DID are added to releasedRuntimeCommandsAndSignals. GDS
     * commands are only matched here; their request is sent by modifyPidValue through
     * sendB1Command.
     */
    private int enterCommandedModeRealComms(SignalId signalID, ByteCollection currentValue, List<MDLItem> releasedRuntimeCommandsAndSignals, final HmiSignal hmiSignal) {

        List<Signal> selectedSignals = liveDisplay.getDataLogger().getSelectedSignals();
        commPosResponse = false;
        String spec = "";

        List<Signal> releasedRuntimeSignals = new ArrayList<>();
        for (Signal signal : selectedSignals) {
              if(CommsServicesReadPCM.isVw()) {
                spec = VW_GGDS_SPEC;
            }
            else {
                spec = GGDS_SPEC;
            }
            if (spec.equals(signal.getSpec()) && signal.getNodeAddress() == signalID.getNodeAddress() && signal.getName() == signalID.getDidId() && signal.getSignalId().equalsIgnoreCase(signalID.getId())) {
				ByteCollection mask = new ByteCollection();
                // The mask is computed unless the spec is VW_GGDS and the node address has more
                // than four decimal digits, the same test sendEnterCommand uses to take the 29-bit
                // path. For example, address 2016 has four digits and gets a mask; 100000 has six
                // and keeps the empty ByteCollection.
                if(!spec.equalsIgnoreCase(VW_GGDS_SPEC) || !(String.valueOf(signal.getNodeAddress()).length() > 4)) {
                   mask=getSignalMask(signal);
                }
                String parameter = CommonParamUtils.getSignalParameter(signal, DATALOGGER_IO_BITS_NEEDED);
                // getSignalMask returns null when mask computation fails, which skips the
                // single-bit step.
                if (parameter != null && !parameter.isEmpty() && mask != null) {
                    List<String> addressID = Arrays.asList(parameter.split("~"));
                    // Example: for a parameter a~1A2B~3~1, a signal whose name is 0x1A2B (6699)
                    // gets bit 3 driven to 1 by its own enter command before the full-signal
                    // command.
                    if (signal.getName() == Integer.parseInt(addressID.get(1), 16)) {
                        int neededLsb = Integer.parseInt(addressID.get(2));
                        SuperSignal superSignal = new SuperSignal(signal);
                        int bitValue = Integer.parseInt(addressID.get(3));
                        superSignal.setLsb(neededLsb);

                        // Fresh collection the size of currentValue, so only the configured bit
                        // can be set in the single-bit command.
                        ByteCollection newValue = new ByteCollection(currentValue.getSize());

                        boolean setValue;
                        if (bitValue==1) {
                            setValue = IS_TRUE;
                        } else {
                            setValue = IS_FALSE;
                        }
                        newValue.setBit(neededLsb, setValue);
                        superSignal.setValue(newValue);

                        // The mask for the single-bit command covers only the configured bit.
                        ByteCollection newMask = new ByteCollection(mask.getSize());

                        newMask.setBit(neededLsb, true);
                        superSignal.setMask(newMask);

                        LOG.info("ENTER --> mask:" + mask.toString() + " newMask:"+ newMask.toString());
                        // This result is overwritten by the full-signal enter below, so only the
                        // later outcome is returned.
                        commsResponseCode = sendEnterCommand(superSignal, releasedRuntimeSignals);

                        // The bit is merged into mask and, with an OR, into the caller's
                        // currentValue. The full-signal command below therefore includes it, and
                        // the caller's collection is changed in place.
                        mask.setBit(neededLsb, true);
                        currentValue.or(newValue);
                    }
                }

                // Full-signal command using the possibly extended mask. In the 29-bit VW case the
                // mask is the empty collection created above.
                SuperSignal superSignal = new SuperSignal(signal);
                superSignal.setValue(currentValue);
                superSignal.setMask(mask);

                commsResponseCode = sendEnterCommand(superSignal, releasedRuntimeSignals);
                if (commsResponseCode == 0) {
                    LOG.trace("Datalogger : Request I/O control... : {}", signal.toString());
                } else if (specialHMISignal != null && specialHMISignal.equals(hmiSignal)) {
                    specialHMISignal.setLatestValueValid(true);
                    sendEnterCommandSpecial(superSignal, releasedRuntimeSignals, signal);
                } else {
                    LOG.trace("Datalogger : Failed I/O control enter...");
                }

                // The signal is recorded as commanded whatever the enter result was, so a later
                // exit or exitAll still releases and logs it.
                commandsAndSignalInCommandedModeList.add(signal);
                hmiSignalList.add(hmiSignal);

                commandedMdlItemMap.put(signal, true);
                // Only the first matching signal is handled.
                break;
            }
        }
        for (Signal signal : releasedRuntimeSignals) {
            releasedRuntimeCommandsAndSignals.add(signal);
        }

        List<Command> selectedCommands = liveDisplay.getDataLogger().getSelectedCommands();
        if(selectedCommands != null && !selectedCommands.isEmpty()) {
            for (Command command : selectedCommands) {
                // A matching GDS command sets the result to 0 without sending anything and is not
                // added to the commanded list on this path.
                if("GDS".equals(command.getSpec())) {
                    if (command.getNodeAddress() == signalID.getNodeAddress() && command.getName() == signalID.getDidId() && command.getSignalId().equalsIgnoreCase(signalID.getId())) {
                        commsResponseCode = 0;
                        break;
                    }
                }
            }
        }

        writeMetaDataEvent();

        return commsResponseCode;
    }

    @Override
    public boolean exitCommandedMode(SignalId signalID, ByteCollection currentValue) {
        LOG.trace("Datalogger : *** Exit Commanded Mode ***");
        boolean exitCommandedMode = false;
        if (Common.checkFakeConnection()) {
            exitCommandedMode = exitCommandedModeSimulatedComms(signalID, currentValue);
        } else {
            exitCommandedMode = exitCommandedModeRealComms(signalID, currentValue);
        }
        return exitCommandedMode;
    }

    /**
     * Sets the result to true without any ECU traffic and removes the matching item, writing its
     * release event.
     */
    private boolean exitCommandedModeSimulatedComms(SignalId signalID, ByteCollection currentValue) {
        commPosResponse = true;
        LOG.trace("exit Commanded Mode Simulated currentValue {}", currentValue);

        removeSignalsFromRealCommandMode(signalID, commandsAndSignalInCommandedModeList);
        return commPosResponse;
    }

    /**
     * Handles every matching selected signal; there is no break, so duplicates are each released.
     * The item is removed from bookkeeping even when the exit fails, and the result reflects the
     * last match.
     */
    private boolean exitCommandedModeRealComms(SignalId signalID, ByteCollection currentValue) {
        List<Signal> selectedSignals = liveDisplay.getDataLogger().getSelectedSignals();
        commPosResponse = false;
        for (Signal signal : selectedSignals) {
            if (signal.getNodeAddress() == signalID.getNodeAddress() && signal.getName() == signalID.getDidId() && signal.getSignalId().equalsIgnoreCase(signalID.getId())) {

                    String parameter = CommonParamUtils.getSignalParameter(signal, DATALOGGER_IO_BITS_NEEDED);
                    if (parameter != null && !parameter.isEmpty()) {
                        List<String> addressID = Arrays.asList(parameter.split("~"));
                        // The extra release applies only when the parameter's hex DID equals this
                        // signal's name. A null mask from getSignalMask also skips it.
                        ByteCollection mask = (signal.getName() == Integer.parseInt(addressID.get(1), 16)) ? getSignalMask(signal) : null;
                        if (mask != null) {
                            int neededLsb = Integer.parseInt(addressID.get(2));
                            SuperSignal superSignal = new SuperSignal(signal);

                            // newMask is the same object as mask, so setting the bit also changes
                            // the mask passed to setMask.
                            ByteCollection newMask = mask;
                            newMask.setBit(neededLsb, true);
                            superSignal.setMask(mask);

                            // Returns the configured bit's control to the ECU first; its result is
                            // ignored.
                            sendExitCommandSuper(superSignal);
                        }
                    }
                // Hard exit (softExit false), so the ECU is actually asked to take control back
                // unless the address takes the 29-bit route.
                commPosResponse = sendExitCommand(signal, IS_FALSE);

                LOG.trace("exit Commanded Mode Real currentValue {}", currentValue);

                removeSignalsFromRealCommandMode(signalID, commandsAndSignalInCommandedModeList);

                if (commPosResponse) {
                    LOG.trace("Datalogger : Stop I/O control successful...");
                }else{
                    LOG.trace("Datalogger : Failed I/O control exit...");
                }
            }
        }
        return commPosResponse;
    }

    @Override
    public boolean modifyPidValue(boolean incValue, SignalId signalID, ByteCollection newValue) {
        LOG.trace("Datalogger : I/O control : Modify PidValue ..");
        boolean modifyPidValue = false;
		if (Common.checkFakeConnection()) {
            modifyPidValue = modifyPidValueSimulatedComms(incValue, signalID, newValue);
        } else {
            modifyPidValue = modifyPidValueRealComms(incValue, signalID, newValue);
        }
        return modifyPidValue;
    }

    /**
     * Logs the request and reports success without changing anything.
     */
    private boolean modifyPidValueSimulatedComms(boolean incValue, SignalId signalID, ByteCollection newValue) {
        LOG.trace("incValue {}, signalID {}, newValue {}",incValue,signalID,newValue);
        return true;
    }

    /**
     * Adjusts the first matching signal. If the bits-needed parameter names its DID, the
     * configured bit is forced into the value first. Then the first matching GDS command gets an
     * MDX-encoded request through sendB1Command.
     */
    private boolean modifyPidValueRealComms(boolean incValue, SignalId signalID, ByteCollection newValue) {
        List<Signal> selectedSignals = liveDisplay.getDataLogger().getSelectedSignals();
        boolean commsResponse = false;
        // Only logged; set false when MDX resolution fails or from the result of sendB1Command.
        boolean b1Response = true;
        // Stays the caller's value unless the bits-needed step below replaces it.
        ByteCollection addValue = newValue;

        for (Signal signal : selectedSignals) {
            if (signal.getNodeAddress() == signalID.getNodeAddress() && signal.getName() == signalID.getDidId() && signal.getSignalId().equalsIgnoreCase(signalID.getId())) {
                if (incValue) {
                    LOG.info("Datalogger : I/O control up : Incrementing CommsSignal value for {}", signal.getSignalId());
                } else {
                    LOG.info("Datalogger : I/O control down : Decrementing CommsSignal value for {}", signal.getSignalId());
                }

                String parameter = CommonParamUtils.getSignalParameter(signal, DATALOGGER_IO_BITS_NEEDED);
                if (parameter != null && !parameter.isEmpty()) {
                    List<String> addressID = Arrays.asList(parameter.split("~"));
                    ByteCollection mask = (signal.getName() == Integer.parseInt(addressID.get(1), 16)) ? getSignalMask(signal) : null;
                    if (mask != null) {
                        int neededLsb = Integer.parseInt(addressID.get(2));
                        SuperSignal superSignalAdd = new SuperSignal(signal);
                        int bitValue = Integer.parseInt(addressID.get(3));
                        superSignalAdd.setLsb(neededLsb);

                        // addValue is a copy of newValue with the configured bit forced to its
                        // configured value. Other bits keep newValue's state.
                        addValue = new ByteCollection(newValue.getSize());

                        boolean setValue;
                        if (bitValue == 1) {
                            setValue = IS_TRUE;
                        } else {
                            setValue = IS_FALSE;
                        }
                        addValue.or(newValue);
                        addValue.setBit(neededLsb, setValue);
                        superSignalAdd.setValue(addValue);

                        // Alias of mask, so the signal mask itself gains the configured bit.
                        ByteCollection newMask = mask;

                        newMask.setBit(neededLsb, true);
                        superSignalAdd.setMask(newMask);

                        // Sent on a fresh SuperSignal and its result discarded. The outcome that
                        // counts comes from updating the SuperSignal registered in the DID
                        // controller below.
                        shortTermAdjustmentSuper(superSignalAdd, incValue);
                        LOG.info("newValue:" + newValue.toString() + " addValue:" + addValue.toString());
                        LOG.info("mask:" + mask.toString() + " newMask:" + newMask.toString());

                        // If the module, DID or registered signal cannot be found, commsResponse
                        // stays false and the fallback below runs.
                        SuperModuleController superMod = getModuleController(signal.getNodeAddress());
                        if (superMod != null) {
                            SuperDidController superDid = superMod.getDidController(signal);
                            if (superDid != null) {
                                SuperSignal superSignal = superDid.getSignal(signal.getSignalId());
                                if (superSignal != null) {
                                    superSignal.setLsb(signal.getLsb());
                                    superSignal.setMask(newMask);
                                    superSignal.setValueAdd(addValue);
                                    commsResponse = shortTermAdjustmentSuper(superSignal, incValue);
                                }
                            }
                        }
                    } else {
                        commsResponse = shortTermAdjustment(signal, addValue, incValue);
                    }
                } else {
                    commsResponse = shortTermAdjustment(signal, addValue, incValue);
                }
                // On failure for addresses of four digits or fewer, the adjustment is re-sent with
                // the DATALOGGER_IOC_INITIAL_VALUE raw value, or a new ByteCollection(4) when that
                // parameter is empty. The re-send result is ignored, so the method still returns
                // false.
                if (!commsResponse && !(String.valueOf(signal.getNodeAddress()).length() > 4)) {
                    LOG.error("Datalogger : I/O increase/decrease FAILED...");
                    String initialParameter = CommonParamUtils.getSignalParameter(signal, "DATALOGGER_IOC_INITIAL_VALUE");
                    if (initialParameter.isEmpty()) {
                        shortTermAdjustment(signal, new ByteCollection(4), incValue);
                    } else {
                        HmiSignal tempSignal = new HmiSignal(signal, liveDisplay.getDataLogger().getApplication());
                        shortTermAdjustment(signal, tempSignal.getUnmodifiedRawValue(initialParameter), incValue);
                    }
                }
                break;
            }
        }

         List<Command> selectedCommands = liveDisplay.getDataLogger().getSelectedCommands();
          ByteCollection newEncodedValue= null;
         for (Command command : selectedCommands) {
             if("GDS".equals(command.getSpec())) {
                 if (command.getNodeAddress() == signalID.getNodeAddress() && command.getName() == signalID.getDidId() && command.getSignalId().equalsIgnoreCase(signalID.getId())) {
                    // No MdxHelper means no request is sent and b1Response stays true.
                    MdxHelper mdxHelper = Common.getMDXHelper(command.getNodeAddress(),this.liveDisplay.getDataLogger().getApplication());
                    if (mdxHelper != null) {
                        try {
                            Cmd cmd = mdxHelper.getCmd(command.getName());
                                List<SubField> subFieldList = cmd.getSubField();
                                DataValueFactory dvfactory = DataValueFactory.getInstance();
                                SubFieldContainerValue<Cmd> value = dvfactory.create(cmd);
                                // Example: a command with lsb 2 and msb 3 in a Cmd with subfields
                                // 0-1 and 2-3 encodes to 0 and 1 when incValue is true. A
                                // decrement sets every subfield to 0.
                                if (isSubfieldDefined(command)) {
                                    for (SubField subField : subFieldList) {
                                        if (subField.getLeastSigBit() == command.getLsb() && subField.getMostSigBit() == command.getMsb() && incValue) {
                                            SubFieldValue sfValue = value.getSubFieldValue(subField);
                                            sfValue.setDecodedValue(1);
                                            value.setSubFieldValue(sfValue);
                                        } else {
                                            SubFieldValue sfValue = value.getSubFieldValue(subField);
                                            sfValue.setDecodedValue(0);
                                            value.setSubFieldValue(sfValue);
                                        }
                                    }
                                    // Stays null when the command has no subfield bounds;
                                    // sendB1Command then builds its own default value.
                                    newEncodedValue = value.getEncodedValue();
                                }
                        } catch (MdxResolutionException e) {
                            LOG.error("Datalogger : {}", e);
                            b1Response = false;
                            break;
                        } catch (FordEtisRuntimeException e) {
                            LOG.error("Datalogger : {}", e);
                        }
                        // Not sent when MDX resolution throws.
                        // b1Response is only logged; the method returns commsResponse from the
                        // signal path.
                        b1Response = sendB1Command(command, newEncodedValue);
                        // Only the first matching GDS command gets a request.
                        break;
                    }
                }
            }
         }
        LOG.info("##commsResponse is: {} ##", commsResponse);
        LOG.info("##b1Response is: {} ##", b1Response);
        return commsResponse;
    }

    /**
     * A bound of -1 on either side means the command covers no specific subfield.
     */
    public boolean isSubfieldDefined(Command command) {
        return (command.getLsb()!= -1 && command.getMsb()!=-1);
    }

    /**
     * Sends a GDS request only when the cached controller is a GDSDefaultModuleController;
     * otherwise nothing is sent and the result is false. When the module has
     * DATALOGGER_DEFAULT_CMD_SESSION set, the extended session is requested and tester present
     * started first. Tester present is stopped after the request, including when it throws. The
     * result is true only if at least one response came back, and commPosResponse is set to match.
     */
    public boolean sendB1Command(Command command,ByteCollection currentValue) {
        SuperModuleController superMod = getModuleController(command.getNodeAddress());
        ModuleController moduleController = superMod != null ? superMod.getModuleController() : null;
        List<Response> gdsResponse = new ArrayList<>();
        boolean val = false;
        try {
            if (moduleController != null && moduleController instanceof GDSDefaultModuleController) {
                Module module = liveDisplay.getDataLogger().getModuleBasedOnAddr(command.getNodeAddress());
                String parameterValue = CommonParamUtils.getModuleParameter(module, DATALOGGER_DEFAULT_CMD_SESSION);
                if (parameterValue != null && !parameterValue.isEmpty()) {
                    // The extended session is requested once per node.
                    // gdsDiagnosticServiceRequestedSet is cleared for the node when tester present
                    // stops, so later calls request the session again.
                    if (!gdsDiagnosticServiceRequestedSet.contains(module.getNodeAddress())) {
                        val = enterGDSDiagnosticSession(moduleController, module);
                    } else {
                        val = true;
                    }
                    // Tester present starts only when the session was entered now or had been
                    // requested earlier for this node.
                    if (val) {
                        startTesterPresent(moduleController, module.getNodeAddress());
                    }
                }
                if (currentValue == null) {
                    ByteCollection initialByteCollectionValue = ByteCollection.parse("");
                    gdsResponse = moduleController.requestDiagnosticService(command.getName(), initialByteCollectionValue.toArray());
                } else {
                    gdsResponse = moduleController.requestDiagnosticService(command.getName(), currentValue.toArray());
                }
                // Stopped after every request, which also forgets the session request for the
                // node, so the next call requests the session again.
                stopTesterPresent(moduleController, module.getNodeAddress());
            }
        } catch (FdtCommsException e) {
            LOG.error("Datalogger : sendB1Command failed", e);
            // Reached when the request throws, so tester present does not keep running for the
            // node.
            stopTesterPresent(moduleController, command.getNodeAddress());
        }

        if (!gdsResponse.isEmpty()) {
            commPosResponse = true;
        } else {
            commPosResponse = false;
        }

        return commPosResponse;
    }


    @Override
    public List<MDLItem> exitAllCommandedMode() {
		if (Common.checkFakeConnection()) {
            return exitAllCommandedModeSimulatedComms();
        } else {
            return exitAllCommandedModeRealComms();
        }
    }

    /**
     * The list is copied before the bookkeeping is cleared, so the caller keeps the released
     * items.
     */
    private List<MDLItem> exitAllCommandedModeSimulatedComms(){
        List<MDLItem> mdlItems = new ArrayList<>();
        mdlItems.addAll(commandsAndSignalInCommandedModeList);
        removeSignalsFromRealCommandMode();
        return mdlItems;
    }

    /**
     * Clears every DID of every cached module and gathers the released signals. Each released
     * signal then goes through moduleCleanup, which can end sessions, drop single-rate modules and
     * stop tester present. All selected commands are appended to the result, and the bookkeeping
     * is cleared with one final metadata event.
     */
    private List<MDLItem> exitAllCommandedModeRealComms() {

        List<MDLItem> returnSignals = new ArrayList<>();
        for (Map.Entry<Integer, SuperModuleController> modEntry : moduleMapIOControl.entrySet()) {
            SuperModuleController superMod = modEntry.getValue();

            for (Map.Entry<Integer, SuperDidController> didEntry : superMod.getDidMap().entrySet()) {
                SuperDidController superDid = didEntry.getValue();

                // Done for every DID before any cleanup, so moduleCleanup below sees DIDs whose
                // signals are already cleared.
                superDid.clearAllSignals();
                returnSignals.addAll(superDid.getReleasedSignals());
            }
        }

        for (MDLItem mdlItem : returnSignals) {
            if (mdlItem instanceof Signal) {
                Signal signal = (Signal) mdlItem;
                SuperModuleController superMod = moduleMapIOControl.get(signal.getNodeAddress());
                SuperDidController superDid = superMod.getDidMap().get(signal.getName());

                moduleCleanup(superMod, superDid, signal);
            }
        }

        LOG.trace("\nDatalogger : Signals to be released: {}", returnSignals.size());
        for (MDLItem mdlItem : returnSignals) {
            LOG.trace(("\nNode: {}  DidID: {}  signalID: {} AcronymID: {}"), mdlItem.getNodeAddress(), mdlItem.getName(), (mdlItem.getSignalId() + mdlItem.getTitle()));
        }


        List<Command> selectedCommands = liveDisplay.getDataLogger().getSelectedCommands();
        // Every selected command is added, whether or not it was entered.
        returnSignals.addAll(selectedCommands);

        removeSignalsFromRealCommandMode();

        return returnSignals;
    }


    /**
     * VW node addresses with more than four decimal digits take the 29-bit path; every other
     * signal takes the 11-bit path.
     */
    public int sendEnterCommand(SuperSignal superSignal,List<Signal> releasedRuntimeSignals) {
        if(CommsServicesReadPCM.isVw() && (String.valueOf(superSignal.getSignal().getNodeAddress()).length() > 4)) {
            return sendEnterCommand29Bit(superSignal, releasedRuntimeSignals);
        }
        else{
        //Non VW (or) 11 bit Signal
        return sendEnterCommand11Bit(superSignal, releasedRuntimeSignals);
        }
    }

    /**
     * Order: clear the DID's previous signals and register this one, enter the diagnostic session,
     * start tester present, pass security access unless DATALOGGER_IO_NO_SECURITY parses as true,
     * then send the short-term adjustment. Returns 0, the NRC from the DID or module, or 100.
     */
    public int sendEnterCommand11Bit(SuperSignal superSignal ,List<Signal> releasedRuntimeSignals) {
        boolean returnVal = false;
        int returnCode = 0;
        LiveDisplayScreen ld = DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen();
        SuperModuleController superMod = getModuleController(superSignal.getSignal().getNodeAddress());
        if (superMod != null) {
            SuperDidController superDid = superMod.getDidController(superSignal.getSignal());
            if (superDid != null) {
                // The signal is registered even when clearing fails. In that case the whole
                // sequence is skipped and the failure cleanup below returns 100.
                returnVal = superDid.clearDidSignals();

                superDid.addSignal(superSignal);
                if (returnVal) {
                    releasedRuntimeSignals.addAll(superDid.getReleasedSignals());
                    Module module = liveDisplay.getDataLogger().getModuleBasedOnAddr(superSignal.getSignal().getNodeAddress());
                    String parameterValue = CommonParamUtils.getModuleParameter(module, DATALOGGER_ENTRY_SESSION);

                    // With entry session "03", an already extended session is reused and the
                    // screen flag is left unchanged. Otherwise a session is always entered and the
                    // screen is told a diagnostic session is active.
                    if (!parameterValue.isEmpty() && "03".equals(parameterValue)) {
                        if (!superMod.isSessionExtended()) {
                            returnVal = superMod.enterDiagnosticSession();
                        } else {
                            returnVal = true;
                        }

                    } else {
                        returnVal = superMod.enterDiagnosticSession();
                        ld.setDiagSession(true);
                    }
                    if (returnVal) {
                        // A tester present failure leaves returnCode at 0, which the cleanup below
                        // turns into 100.
                        returnVal = testerPresent();
                        if (returnVal) {
                            String mmlValueNoSecurity = CommonParamUtils.getModuleParameter(module, DATALOGGER_NO_SECURITY);
                            if (!Boolean.parseBoolean(mmlValueNoSecurity)) {
                                // VW modules use a new DiagSessionSecurityManager for the node;
                                // all others use the module controller's own security access.
                                if (CommsServicesReadPCM.isVw()) {
                                    LOG.info("VW Vehicle DiagSessionSecurityManager IO Control Security Flow");
                                    DiagSessionSecurityManager diagSSM = new DiagSessionSecurityManager();
                                    returnVal = diagSSM.requestSecurityAccess(superSignal.getSignal().getNodeAddress(), superMod);
                                } else {
                                    LOG.info("Ford Vehicle IO Control Security Flow");
                                    returnVal = superMod.sendSecurityAccess();
                                }
                            }

                            if (returnVal) {
                                returnVal = superDid.shortTermAdjustment(superSignal);

                                if (returnVal) {
                                    // Marks the bit as controlled. isMultipleBitsControlled and
                                    // moduleCleanup read this flag later.
                                    superSignal.setControlEnabled(true);
                                } else {
                                    returnCode = superDid.getNrcOrError().getNegResCode();
                                }
                            } else {
                                returnCode = superMod.getNrcOrError().getNegResCode();
                            }
                        }
                    } else {
                        // 100 marks a failed session entry or a failure without an NRC. Other
                        // failures return the NRC from the DID or the module.
                        returnCode = 100;
                    }
                }
            }
        }

        // Any failure other than code 0x31 does a soft exit: the signal is unregistered and the
        // session may be left without asking the ECU to release control. With 0x31 the signal
        // stays registered and 0x31 is returned. A failure with code 0 becomes 100.
        if (!returnVal && returnCode !=0x31) {
            ld.setDiagSession(false);
            sendExitCommand(superSignal.getSignal(), IS_TRUE);
            if (returnCode == 0) {
                returnCode = 100;
            }
        }

        return returnCode;
    }

    /**
     * Enters a session and starts the 29-bit tester present, with no security access and no
     * short-term adjustment. Only one 29-bit signal can succeed at a time: while is29BitCommanded
     * is true, the signal is still registered in its DID but 100 is returned. No failure cleanup
     * runs here.
     */
    public int sendEnterCommand29Bit(SuperSignal superSignal,List<Signal> releasedRuntimeSignals)
	{
		boolean returnVal = false;
		int returnCode = 100;
		LiveDisplayScreen ld = DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen();
		SuperModuleController superMod = getModuleController(superSignal.getSignal().getNodeAddress());
		if (superMod != null)
		{
			SuperDidController superDid = superMod.getDidController(superSignal.getSignal());
			if (superDid != null)
			{
				returnVal = superDid.clearDidSignals();

				superDid.addSignal(superSignal);
				if(returnVal)
				{
					releasedRuntimeSignals.addAll(superDid.getReleasedSignals());

					returnVal = superMod.enterDiagnosticSession();

					if (returnVal)
					{
						ld.setDiagSession(true);
						// Starts tester present only once. After that it returns the stored flag
						// without new traffic.
						returnVal = testerPresent29bit();
						if(returnVal && !is29BitCommanded)
						{
							superSignal.setControlEnabled(true);
                            is29BitCommanded = true;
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
     * Soft exits and 29-bit addresses succeed without ECU traffic. Otherwise, if another bit of
     * the same DID is still controlled, the signal's initial value is written back and its control
     * flag cleared, but it stays registered. If not, control returns to the ECU and the DID's
     * signal map is cleared. Returns false when the module, DID or registered signal is missing.
     */
    public boolean sendExitCommand(Signal signal, boolean softExit) {
        boolean returnVal = false;
        SuperModuleController superMod = getModuleController(signal.getNodeAddress());
        if (superMod != null) {
            SuperDidController superDid = superMod.getDidController(signal);
            if (superDid != null) {

                SuperSignal superSignal = superDid.getSignalMap().get(signal.getSignalId());
                boolean doModuleCleanup = true;
                if (superSignal != null) {
                  if(softExit || String.valueOf(superSignal.getSignal().getNodeAddress()).length() > 4) {
                      returnVal = true;
                    }else {
                        if (isMultipleBitsControlled(superDid, superSignal)) {
                            superSignal.setValue(superSignal.getInitialValue());
                            returnVal = superDid.shortTermAdjustment(superSignal);
                            superSignal.setControlEnabled(false);

                            // Skipping cleanup keeps the DID and its session alive for the other
                            // controlled bits.
                            doModuleCleanup = false;
                        } else {

                            returnVal = superDid.returnControlToECU(superSignal);

                            if (returnVal) {
                                // Clearing the map here lets moduleCleanup remove the DID and, if
                                // it was the last one, end the module's session.
                                superDid.getSignalMap().clear();
                            }
                        }
                    }
                    if (returnVal && doModuleCleanup) {
                        moduleCleanup(superMod, superDid, superSignal.getSignal());
                    }

                }
            }

        }
        return returnVal;
    }
    /**
     * Returns control for this SuperSignal only. The module and DID maps are left untouched.
     */
    public boolean sendExitCommandSuper(SuperSignal superSignal) {
        boolean returnVal = false;
        SuperModuleController superMod = getModuleController(superSignal.getSignal().getNodeAddress());
        if (superMod != null) {
            SuperDidController superDid = superMod.getDidController(superSignal.getSignal());
            if (superDid != null) {
                returnVal = superDid.returnControlToECU(superSignal);
            }
        }
        return returnVal;
    }

    /**
     * Compares signals by identity. Returns true as soon as any other registered signal of the DID
     * has control enabled.
     */
    private boolean isMultipleBitsControlled(SuperDidController superDid, SuperSignal currentSignal) {
        for (Map.Entry<String, SuperSignal> signalMapEntry : superDid.getSignalMap().entrySet()) {
            if (signalMapEntry.getValue() != currentSignal && signalMapEntry.getValue().isControlEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves the session untouched when the module's entry session parameter is "03".
     */
    private void exitDiagnosticSession(Signal signal, SuperModuleController superMod) {
        Module module = liveDisplay.getDataLogger().getModuleBasedOnAddr(signal.getNodeAddress());
        String parameterValue = CommonParamUtils.getModuleParameter(module, DATALOGGER_ENTRY_SESSION);

        if (!"03".equals(parameterValue)) {
            superMod.exitDiagnosticSession();
        }
    }

    /**
     * Writes newValue into the registered SuperSignal and sends it. incValue is only logged.
     * Returns false when nothing is registered, and records the DID's NRC when the request fails.
     */
    public boolean shortTermAdjustment(Signal signal, ByteCollection newValue, Boolean incValue) {
        Boolean returnVal = false;
        LOG.trace("shortTermAdjustment incValue {}",incValue);

        SuperModuleController superMod = getModuleController(signal.getNodeAddress());
        if (superMod != null) {
            SuperDidController superDid = superMod.getDidController(signal);
            if (superDid != null) {
                SuperSignal superSignal = superDid.getSignal(signal.getSignalId());
                if (superSignal != null) {
                    superSignal.setValue(newValue);

                    returnVal = superDid.shortTermAdjustment(superSignal);
                    if (!returnVal && superDid.getNrcOrError() != null) {
                        currentNrc = superDid.getNrcOrError();
                    }
                }
            }
        }
        return returnVal;
    }

    /**
     * Sends the SuperSignal as it is, without registering it or changing its value, and records
     * the NRC on failure like shortTermAdjustment.
     */
    public boolean shortTermAdjustmentSuper(SuperSignal superSignal, Boolean incValue) {
        Boolean returnVal = false;
        LOG.trace("shortTermAdjustment incValue {}",incValue);
        if(superSignal != null) {
            SuperModuleController superMod = getModuleController(superSignal.getSignal().getNodeAddress());
            if (superMod != null) {
                SuperDidController superDid = superMod.getDidController(superSignal.getSignal());
                if (superDid != null) {
                    returnVal = superDid.shortTermAdjustment(superSignal);
                    if (!returnVal && superDid.getNrcOrError() != null) {
                        currentNrc = superDid.getNrcOrError();
                    }
                }
            }
        }
        return returnVal;
    }


    /**
     * BITMAPPED and PACKETED DIDs get a mask: computed by the comms service, or new
     * ByteCollection(1) for VW_GGDS signals. BITMAPPED masks then have their byte order reversed,
     * so bytes 01 02 become 02 01. A module with NO_MASKBITS and all other DID types get new
     * ByteCollection(0). A comms failure or a missing data logger returns null.
     */
    public ByteCollection getSignalMask(Signal signal) {
        ByteCollection mask= null ;
        DidType signalMdxDidType = Common.getSignalMdxDidType(signal, this.liveDisplay.getDataLogger().getApplication());
        if (signalMdxDidType == DidType.BITMAPPED || signalMdxDidType == DidType.PACKETED) {
            DataLoggerRDImpl dataLogger = liveDisplay.getDataLogger();
            if (null != dataLogger) {
                Module module = dataLogger.getModuleBasedOnAddr(signal.getNodeAddress());
                String parameterValue = CommonParamUtils.getModuleParameter(module, DATALOGGER_UNIQUE_PROPERTY_NAME);
                if (!parameterValue.isEmpty() && "NO_MASKBITS".equalsIgnoreCase(parameterValue)) {
                    mask = new ByteCollection(0);
                    return mask;
                }
                try {
                   if(!signal.getSpec().equalsIgnoreCase(VW_GGDS_SPEC))
                   {
                       mask = dataLogger.getCommsService().computeMask(signal);
                   }
                   else
                   {
                       mask = new ByteCollection(1);
                   }
                    if (signalMdxDidType == DidType.BITMAPPED) {
                        byte [] bytes = mask.toArray();
                        ArrayUtils.reverse(bytes);

                        mask = new ByteCollection(bytes,mask.getSize());
                    }
                } catch (FdtCommsException e) {
                    LOG.trace("Datalogger :Failed to compute the mask for signal: {} - {}", signal.getSignalId(), e);
                    return null ;
                }
            }
        } else {
            mask = new ByteCollection(0);
        }
        return mask;
    }

    /**
     * Unregisters the signal and drops its DID once the DID has no signals. When the module has no
     * DIDs left, it ends the session, forgets single-rate modules, and stops the data logger's
     * tester present once no module is cached and no rapid-rate node remains. For VW 29-bit
     * signals still under control, the module is torn down fully and is29BitCommanded reset.
     */
    public void moduleCleanup(SuperModuleController superMod, SuperDidController superDid, Signal signal) {
        // Read before the removal below, because the VW 29-bit check at the end needs its control
        // flag.
        SuperSignal superSig = superDid.getSignal(signal.getSignalId());
        superDid.getSignalMap().remove(signal.getSignalId());
        if (superDid.getSignalMap().isEmpty()) {
            superMod.getDidMap().remove(signal.getName());
        }
        if (superMod.getDidMap().isEmpty()) {
            exitDiagnosticSession(signal, superMod);

            if(superMod.isSingleRate()) {
                moduleMapIOControl.remove(signal.getNodeAddress());
            }

            if (moduleMapIOControl.size() == 0 && liveDisplay.getDataLogger().getRapidRateNodeAdds().isEmpty()) {
                try {
                    liveDisplay.getDataLogger().stopTesterPresent();
                } catch (FdtCommsException e) {
                    LOG.trace("Datalogger :moduleCleanup failed", e);
                }
            }
        }
        if (CommsServicesReadPCM.isVw() && String.valueOf(signal.getNodeAddress()).length() > 4 && superSig.isControlEnabled()) {
            exitDiagnosticSession(signal, superMod);
            superDid.clearAllSignals();
            superMod.getDidMap().clear();
            stopTesterPresence29bit();
			is29BitCommanded = false;
        }
    }

    /**
     * Returns the cached controller or creates one, flagged single-rate when the data logger lists
     * the node as single-rate. Returns null when creation throws or there is no data logger, and
     * every caller then skips its work.
     */
    public SuperModuleController getModuleController(int nodeAddr) {

        DataLoggerRDImpl dataLoggerImpl = liveDisplay.getDataLogger();

        SuperModuleController superControlMod = null;

        if (moduleMapIOControl.containsKey(nodeAddr)) {
            superControlMod = moduleMapIOControl.get(nodeAddr);
        } else {
            if (dataLoggerImpl != null) {
				try {
                    boolean singleRate = dataLoggerImpl.getSingleRateNodeAdds().contains(nodeAddr);
                    superControlMod = new SuperModuleController(nodeAddr, dataLoggerImpl.getModuleController(nodeAddr), singleRate);
					moduleMapIOControl.put(nodeAddr, superControlMod);
				} catch (FdtCommsException e) {
                    LOG.debug("Datalogger : Couldn't obtain ModuleController({}) from DataLoggerImpl : {}" , nodeAddr, e);
					return null;
				}
            }
        }
        return superControlMod;
    }

    /**
     * Starts the data logger's tester present. Returns true unless a comms exception is thrown.
     */
    public boolean testerPresent() {
        boolean returnVal = false;
        DataLoggerRDImpl dataLoggerImpl = liveDisplay.getDataLogger();
        try {
            dataLoggerImpl.startTesterPresent();
            returnVal = true;
        } catch (FdtCommsException e) {
            LOG.error("Datalogger : testerPresent failed", e);
        }

        return returnVal ;
    }

    @SuppressWarnings("squid:S3776")
    public boolean testerPresent29bit() {
        DataLoggerRDImpl dataLoggerImpl = liveDisplay.getDataLogger();
		if (!testerPresence29) {
			try {
				dataLoggerImpl.startTesterPresent29Bit();
				LOG.info(" ****** Tester presence 29 bit Started *******");
				testerPresence29 = true;
			} catch (FdtCommsException e) {
				LOG.error("Datalogger : testerPresent failed", e);
			}
		}
        return testerPresence29 ;
    }

    public boolean isCommandSet() {
        return commPosResponse;
    }

    public int getCommsResponseCode() {
        return commsResponseCode;
    }
    /**
     * Only an entry session of "03" requests the extended session and records the node. In every
     * other case it returns false, so sendB1Command skips tester present but still sends its
     * request.
     */
    public boolean enterGDSDiagnosticSession(ModuleController moduleController, Module module) {
        try {
            String parameterValue = CommonParamUtils.getModuleParameter(module, DATALOGGER_ENTRY_SESSION);
            if (!(parameterValue.isEmpty() || !("03".equals(parameterValue)))){
                moduleController.enterDiagnosticSession(SessionName.EXTENDED, false /* don't suppress response*/);	// 03
                gdsDiagnosticServiceRequestedSet.add(module.getNodeAddress());
                return true;
            }
        } catch (FdtCommsException e) {
            LOG.error("Datalogger : enterGDSDiagnosticSession failed", e);
        }
        return false;
    }

    /**
     * Runs with a 4-second interval. The node is recorded only if the start did not throw.
     */
    public void startTesterPresent(ModuleController moduleController, int nodeAddress) {

        try {
            moduleController.startTesterPresent(new Time(4, TimeUnit.SECONDS),true);
            testerPresentSet.add(nodeAddress);
        } catch (FdtCommsException e){
            LOG.error("Datalogger : startTesterPresent failed", e);
        }
    }

    /**
     * The node leaves gdsDiagnosticServiceRequestedSet before the comms call, so even a failed
     * stop makes the next sendB1Command request the session again.
     */
    public void stopTesterPresent(ModuleController moduleController, int nodeAddress) {

        gdsDiagnosticServiceRequestedSet.remove(nodeAddress);
        try {
            moduleController.stopTesterPresent();
            if(testerPresentSet.contains(nodeAddress)) {
                testerPresentSet.remove(nodeAddress);
            }
        } catch (FdtCommsException e){
            LOG.error("Datalogger : stopTesterPresent failed", e);
        }
    }

    /**
     * The flag is cleared even when stopping fails, so the next testerPresent29bit call tries to
     * start again.
     */
    public void stopTesterPresence29bit() {
        DataLoggerRDImpl dataLoggerImpl = liveDisplay.getDataLogger();
        try {
            dataLoggerImpl.stopTesterPresent29Bit();
            testerPresence29 = false;
        } catch (FdtCommsException e) {
            LOG.error("Datalogger : stopTesterPresent 29 bit failed", e);
            testerPresence29 = false;
        }
    }

    /**
     * Retries the enter with the HMI signal's modified raw value. The first attempt always runs
     * because of isEnterCommand. Later attempts continue while the latest value differs from the
     * next modified value, and the loop stops on code 0. specialHMISignal is cleared at the end,
     * so only one enter uses the retry. Returns true only when the final code is 0.
     */
    public boolean sendEnterCommandSpecial(SuperSignal superSignal ,List<Signal> releasedRuntimeSignals, final Signal signal) {
        boolean returnVal = false;

        // The latest value is set to -1 before the first modified raw value is read.
        specialHMISignal.setLatestValueInt(-1);
        ByteCollection tempValue = specialHMISignal.getRawValue();
        ByteCollection lastValue = specialHMISignal.getModifiedRawValue(true, true);

        Boolean isEnterCommand = true;

        while (!tempValue.equals(lastValue) || isEnterCommand) {
            isEnterCommand = false;
            superSignal.setValue(lastValue);
            commsResponseCode = sendEnterCommand(superSignal, releasedRuntimeSignals);
            if (commsResponseCode == 0) {
                break;
            }
            tempValue = specialHMISignal.getLatestValue();
            lastValue = specialHMISignal.getModifiedRawValue(true, true);
            LOG.trace("tempValue: {} size: {}", tempValue.toString(), tempValue.getSize());
            LOG.trace("lastValue: {} size: {}", lastValue.toString(), lastValue.getSize());

            LOG.trace("Datalogger : Attempting I/O control enter... response code: {} using raw value: {}", commsResponseCode, lastValue.toString());
        }
        if (commsResponseCode == 0) {
            returnVal = true;
            LOG.trace("Datalogger : Request I/O control... : {}", signal.toString());
        } else {
            LOG.trace("Datalogger : Failed I/O control enter...");
        }
        specialHMISignal = null;
        return returnVal;
    }

    /**
     * The release event is written while the item is still in the map with false, then the item is
     * removed. The loop breaks right after changing the list, because continuing a for-each over a
     * modified ArrayList would throw ConcurrentModificationException.
     */
    private void removeSignalsFromRealCommandMode(SignalId signalID,List<MDLItem> listOfCommandedSignals) {
        for (MDLItem mdlItem : listOfCommandedSignals) {
            if (mdlItem.getNodeAddress() == signalID.getNodeAddress() && mdlItem.getName() == signalID.getDidId() && mdlItem.getSignalId().equalsIgnoreCase(signalID.getId())) {
                commandedMdlItemMap.put(mdlItem, false);
                writeMetaDataEvent();
                commandedMdlItemMap.remove(mdlItem);
                listOfCommandedSignals.remove(mdlItem);
                removeSignalsFromHmiSignalList(mdlItem);
                break;
            }
        }
    }

    /**
     * Matches by identity of the MDL item and breaks after the first removal for the same reason.
     */
    private void removeSignalsFromHmiSignalList(MDLItem mdlItem){
        for (HmiSignal hmiSignal : hmiSignalList) {
            if(hmiSignal != null && hmiSignal.getMDLItem() == mdlItem) {
                hmiSignalList.remove(hmiSignal);
                break;
            }
        }
    }

    /**
     * Marks every item released, writes one round of events, then empties all three collections so
     * they stay in step.
     */
    private void removeSignalsFromRealCommandMode() {
        for (MDLItem mdlItem : commandsAndSignalInCommandedModeList) {
            commandedMdlItemMap.put(mdlItem, false);
        }
        writeMetaDataEvent();
        commandsAndSignalInCommandedModeList.clear();
        hmiSignalList.clear();
        commandedMdlItemMap.clear();

    }

    /**
     * Writes one "ioControl" event per map entry, each a serialized SignalsInCommandedMode of
     * signal id and commanded flag, all with the same timestamp. Nothing is written when there is
     * no session.
     */
    private void writeMetaDataEvent(){
        Session session  = liveDisplay.getDataLogger().getSession();
        long timestamp = updateTimestamp();
        Set<Map.Entry<MDLItem, Boolean>> statusMapEntrySet = commandedMdlItemMap.entrySet();
        for (Map.Entry<MDLItem, Boolean> mdlItem : statusMapEntrySet) {
            try {
                if (session != null) {
                    session.writeMetaDataEvent(timestamp, "ioControl", SerializationUtils.serialize(new SignalsInCommandedMode(mdlItem.getKey().getSignalId(), mdlItem.getValue())));
                }
            } catch (IOException e) {
                LOG.error("Serialization IO error " + e);
            }
        }

    }

    /**
     * Uses the microsecond timestamp of the first HMI signal, and 0 when the list is empty or its
     * first element is null. Callers write events before clearing hmiSignalList, so a timestamp is
     * still available for release events.
     */
    private long updateTimestamp(){
        long timestamp = 0;
        if(!hmiSignalList.isEmpty())
        {
            HmiSignal hmiSignal = hmiSignalList.get(0);
            if(hmiSignal != null) { timestamp = hmiSignal.getTimestampMicroSeconds();}
        }
        return timestamp;
    }

    /**
     * Last NRC recorded by the short-term adjustment methods, or null if none failed.
     */
    public NRCodeOrError getCurrentNrCodeOrError() {
        return currentNrc;
    }
}

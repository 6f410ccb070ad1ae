package com.melbevan.fdt.application.datalogger.parameterselect.pidsinuse;

import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.rapidrate.ModuleFramePackaging;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.fdt.application.datalogger.RapidRate;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Packet;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class {@code PidsInUseCalculator} calculates the usage percentage of selected signals for single and rapid
 * rate modules and it processes the selected signals and signals in use according to each module
 *
 */
public class PidsInUseCalculator extends ModuleFramePackaging {

    private static final transient Logger LOG = LoggerFactory.getLogger(PidsInUseCalculator.class);

    /**
     * Maximum number of PIDs per single rate module.
     */
    private static final int MAX_NUMSIGNALS_PERMODULE = 30;

    /**
     * Set by isRapidRateModule for one node and read by calcModulePidsInUsePercentageRapidRate, so
     * the check must run for that same node first.
     */
    private long maxActivePeriodicIds = 0;
    private long maxPeriodicIdSize = 0;

    private final DataLoggerImpl dataLogger;

    /**
     * When false, the methods only compute percentages. When true, they also publish signals,
     * packets and node addresses into the data logger.
     */
    private boolean isSignalSelection = false; // signal modified indicates if we are sending signals or doing calculations for PID selection usage

    private static final String DATALOGGER_ALGORITHM = "DATALOGGER_ALGORITHM";

    /**
     * Creates an instance of {@code PIDsInUseCalculator}
     */
    public PidsInUseCalculator(final DataLoggerImpl dataLogger) {

        super(dataLogger);

        this.dataLogger = dataLogger;
    }

    /**
     * Get percentage of selected signals over maximum allocated bytes per module. <br>
     * Only signals of modules with validated signals, and mixed mode signals, are taken into account.
     * @param selectedSignalsList the list of selected signals.
     * @return HashMap containing the module Addresses as the KEY in the HashMap.
     *         VALUE is the percentage of selected over maximum allocated bytes per module
     */
    public HashMap<Integer, Integer> getPercentage(List<Signal> selectedSignalsList) {

        // Inserts all signals of modules that has been parsed
        Map<Integer, List<SignalDetails>> inUseSignal = new HashMap<>();

        // Filter all supported signals
        List<Signal> validatedSignals = dataLogger.getValidatedSignals();
        // Every module with a validated signal gets an entry, so it reports 0% even when nothing
        // is selected on it.
        for (Signal signal : validatedSignals) {
            if (!inUseSignal.containsKey(signal.getNodeAddress())) {
                inUseSignal.put(signal.getNodeAddress(), new ArrayList<>());
            }
        }

        // Insert new selected signals
        for (Signal signal : selectedSignalsList) {
            int nodeAddress = signal.getNodeAddress();

            // Mixed mode signals create their own module entry. Other signals whose module has no
            // validated signal are ignored.
            if (signal instanceof MMSignal && !inUseSignal.containsKey(nodeAddress)) {
                inUseSignal.put(nodeAddress, new ArrayList<SignalDetails>());
            }

            if (inUseSignal.containsKey(nodeAddress)) {
                inUseSignal.get(nodeAddress).add(new SignalDetails(signal));
            }
        }

        // Calculate pids in use percentage
        return calculatePidsInUsePercentage(inUseSignal);
    }

    /**
     * Calculate percentage for selected signals over all allocated bytes per module.
     * For rapid rate modules, creates the list of packets to be sent to the target
     * and stores them in the dataLogger
     * <p/>
     * For single rate modules, it store the selected signals in the dataLogger
     * @param inUseSignal {@code Map<Integer, List<SignalDetails>>} Key is the module Address
     *                    List<SignalDetails> is a list of signal details from selected signals
     *                    or signal in use.
     * @return {@code HashMap<Integer, Integer>} Key is the module Address
     *                                             Value is the percentage of selected over maximum allocated
     *                                             bytes per module
     */
    private HashMap<Integer, Integer> calculatePidsInUsePercentage(Map<Integer, List<SignalDetails>> inUseSignal) {

        // Percentage of selected signals over all allocated bytes per module
        HashMap<Integer, Integer> inUseResult = new HashMap<>();

        Set<Map.Entry<Integer, List<SignalDetails>>> entrySet = inUseSignal.entrySet();
        for (Map.Entry<Integer, List<SignalDetails>> entry : entrySet) {

            int percentage;

            // This call also loads the module's periodic ID limits into the fields used by the
            // rapid-rate calculation below.
            if (isRapidRateModule(entry.getKey())) {
                // Handling Rapid rate
                List<SignalDetails> finalSignalList = createFinalListOfSignals(entry.getValue());
                percentage = calcModulePidsInUsePercentageRapidRate(finalSignalList);

                // If there is a % value and we are doing signal selection we add the node address to the
                // rapid rate nodes
                if (isSignalSelection && percentage > 0) {
                    dataLogger.getRapidRateNodeAdds().add(entry.getKey());
                }

                // Same limit as frame packing. Over 100, including the 101 too-many-frames value,
                // nothing is published.
                if (percentage <= 100) {
                    creaMultiSignals(finalSignalList);
                }
            } else {
                // Handling single rate modules
                percentage = calcModulePidsInUsePercentageSingleRate(entry.getValue());

                Integer entryKey = entry.getKey();
                // Probe nodes still get a percentage but are never added to the single rate node
                // addresses.
                if (isSignalSelection && (percentage > 0) && !MeasurementHelper.isProbeNode(entryKey)) {
                    dataLogger.getSingleRateNodeAdds().add(entry.getKey());
                } // if
            } // else

            LOG.trace("Datalogger : Percentage for module node {} = {}",
                      entry.getKey(),
                      percentage);

            // Stores the value of % for node address
            inUseResult.put(entry.getKey(), percentage);
        }

        return inUseResult;
    }

    /**
     * Merge signals with the same name and position into one entry, keeping the larger one,
     * and store the rest in a new final list which has no same signals.
     * @param selectedSignalList List of SignalDetails
     * @return all signal in final list
     */
    public List<SignalDetails> createFinalListOfSignals(List<SignalDetails> selectedSignalList) {
        // Final signal list
        List<SignalDetails> finalSignalList = new ArrayList<>();

        // populate final list
        for (SignalDetails selectedSignal : selectedSignalList) {
            // NO_RAPID_RATE signals are published as single rate and left out of the final list,
            // so they add no rapid-rate bytes.
            if ("NO_RAPID_RATE".equals(CommonParamUtils.getSignalParameter(selectedSignal.getSignal(),
                                                                           DATALOGGER_ALGORITHM))) {
                // Publish signals
                if (isSignalSelection) {
                    dataLogger.addSingleRateSignals(selectedSignal.getSignal());

                    // We want to calculate an individual percentage for each signal
                    // so add to list to have it in parent class
                    MultiSignal mutiSignal = new MultiSignal(selectedSignal.getSignal());
                    dataLogger.addMutiSignal(mutiSignal);
                }

                LOG.trace("Datalogger : NO_RAPID_RATE signal found ---> signal added to singleRateSignals : {}",
                          selectedSignal.getSignal().toString());
            } else {

                boolean foundSignalInFinalList = false;
                boolean positionMatched = false;

                // A match needs both name and position. The same name at another position becomes
                // a separate entry.
                for (SignalDetails finalSignal : finalSignalList) {
                    if (finalSignal.getSignal().getName() == selectedSignal.getSignal().getName()) {
                        foundSignalInFinalList = true;

                        // signal exist in fianl list so we must check the position and the size.
                        if (finalSignal.getSignalPosition() == selectedSignal.getSignalPosition()) {
                            // On a larger size the entry takes the new signal, and the old one
                            // moves to same byte signals. On equal or smaller size the new one is
                            // attached. A tie keeps the earlier signal.
                            positionMatched = true;

                            // Check for signal size! The larger signal more relaiable we get
                            if (finalSignal.getSignalSize() < selectedSignal.getSignalSize()) {
                                // Keep the less reliable one as same byte signal
                                finalSignal.getSameByteSignals().add(finalSignal.getSignal());

                                // Set new signalDetails...
                                finalSignal.setSignalSize(selectedSignal.getSignalSize());
                                finalSignal.setSignalPacketPosition(selectedSignal.getSignalPacketPosition());
                                finalSignal.setSignal(selectedSignal.getSignal());
                            } else {
                                finalSignal.getSameByteSignals().add(selectedSignal.getSignal());
                            }
                        }
                    }
                }

                // Merged signals are not added again. Only new entries get packet status set.
                if (foundSignalInFinalList && positionMatched) {
                    continue;
                }

                selectedSignal.setPacketStatus(true);

                // let's fill the final list here...
                finalSignalList.add(selectedSignal);
            }
        }

        return finalSignalList;
    }

    /**
     * Checks if the module we are dealing with is a rapid rate module.
     * Rapid Rate modules are a group of signals grouped in packets coming from one node.
     *
     * @param nodeAddress current module Address we are looking at
     * @return {@code boolean} true if rapid rate packet, false either
     */
    public boolean isRapidRateModule(Integer nodeAddress) {

        // reset values
        maxActivePeriodicIds = 0;
        // Reset so a non-rapid-rate node leaves zeros rather than the previous node's limits.
        maxPeriodicIdSize = 0;

        // Get the rapid rate node
        RapidRate rapidRate = dataLogger.getRapidRateNode(nodeAddress);
        if (rapidRate != null) {

            // Get periodic ID values from RR periodic id
            maxActivePeriodicIds = rapidRate.getMaxActivePeriodicIds();
            maxPeriodicIdSize = rapidRate.getMaxPeriodicIdSize();

            LOG.trace("Datalogger : It is a Rapid Rate Module \t Node: {}",
                      Formatters.hex4ucBare(0xffff & nodeAddress));

            return true;
        }
        return false;
    }

    /**
     * Calculate Percentage of Pids in use for single rate module.
     *
     * @param signalList list of selected signals including signal details
     * @return int percentage
     */
    public int calcModulePidsInUsePercentageSingleRate(List<SignalDetails> signalList) {

        // A key already seen is counted once, but every signal is still published during signal
        // selection.
        Set<String> moduleDID = new HashSet<String>(); // Set hold the selected signals name without same signal names
        double count = 0;

        for (SignalDetails signalDetails : signalList) {
            Signal signal = signalDetails.getSignal();
            String moduleDIDString = Integer.toString(signal.getNodeAddress() + signal.getName());

            if (!moduleDID.contains(moduleDIDString)) {
                count++;
                moduleDID.add(moduleDIDString);
            }

            if (isSignalSelection) {
                if (signal instanceof MMSignal) {
                    // mixed mode signal
                    MMSignal mmSignal = (MMSignal) signal;
                    // Mixed mode signals go to measurement signals and not to the single rate or
                    // multi signal lists.
                    dataLogger.getMeasurementSignals().add(mmSignal);
                } else {

                    dataLogger.addSingleRateSignals(signal);

                    // We want to calculate an individual percentage for each signal
                    // so add to list to have it in parent class
                    MultiSignal mutiSignal = new MultiSignal(signal);
                    dataLogger.addMutiSignal(mutiSignal);
                }
            }

        } // for

        // Counts against a fixed 30 PIDs, e.g. 12 distinct signals give 12 / 30 * 100 = 40%. More
        // than 30 gives over 100.
        double percentage = (count / (double) MAX_NUMSIGNALS_PERMODULE) * 100;
        return (int) Math.round(percentage);

    }

    /**
     * Calculate Percentage of Pids in use for Rapid Rate Module.
     * It also adds the created packets to the dataLogger if user is selecting signals
     *
     * @param finalSignalList selected signal list.
     * @return int percentage
     */
    public int calcModulePidsInUsePercentageRapidRate(List<SignalDetails> finalSignalList) {

        LOG.trace("Datalogger : Calculating Usage for RAPID RATE Module..");

        double bytesSelected = 0;
        LOG.trace("\t DID \t LSB \t MSB \t Pos \t Size");
        for (SignalDetails signal : finalSignalList) {
            bytesSelected += signal.getSignalSize();
            LOG.trace("\t{} \t{} \t{} \t{} \t{}",
                      Formatters.hex4ucBare(0xffff & signal.getSignal().getName()),
                      signal.getSignal().getLsb(),
                      signal.getSignal().getMsb(),
                      signal.getSignalPosition(),
                      signal.getSignalSize());
        }

        // Take in account all available frames and its size
        double percentage = (bytesSelected / (maxActivePeriodicIds * maxPeriodicIdSize)) * 100;
        percentage = Math.round(percentage);

        // Cleared before packing so only this module's packing can set it.
        setbTooManyFrames(false);
        // Frame packing only if valid percentage
        if (percentage <= 100) {
            // Packets are built only when the bytes fit, and they are stored only during signal
            // selection.
            List<Packet> rapidRatePackets = doModuleFramePackaging(finalSignalList,
                                                                   maxPeriodicIdSize,
                                                                   maxActivePeriodicIds);

            if (isSignalSelection) {
                dataLogger.getRapidRatePackets().addAll(rapidRatePackets);
            }
        }

        // Set percentage if too many frames needed
        if (isbTooManyFrames()) {
            // 101 marks over capacity even when the byte total fits, so the caller skips
            // publishing multi signals.
            percentage = 101;
        }

        return (int) percentage;
    }

    /**
     * Adds all same byte signals to the the {@code MultiSignal}.
     *
     * @param selectedSignalList list of selected signals.
     */
    public void creaMultiSignals(List<SignalDetails> selectedSignalList) {

        if (isSignalSelection) {
            for (SignalDetails selectedSignal : selectedSignalList) {
                // We want to calculate an individual percentage for each signal
                // so add to list to have it in parent class
                MultiSignal multiSignal = new MultiSignal(selectedSignal.getSignal());
                // Each entry is published with its merged same byte signals. The set drops
                // repeated signals.
                Set<Signal> signals = new HashSet<>(selectedSignal.getSameByteSignals());
                multiSignal.addSignals(signals);
                dataLogger.addMutiSignal(multiSignal);
            }
        }
    }

    /**
     * Set the flag for modifications detection in signal list
     * @param signalSelection
     */
    public void setSignalSelection(boolean signalSelection) {
        isSignalSelection = signalSelection;
    }

}

package com.melbevan.fdt.application.cfr.parameterselect.pidsinuse;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.fdt.application.cfr.CFRRdImpl;
import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.rapidrate.ModuleFramePackaging;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Packet;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to obtain the percentage Parameters in use for Rapid and
 * non-Rapid Rate Modules depending on the number of parameters selected in the
 * CFR.
 */
public class PidsInUseCalculatorRd extends ModuleFramePackaging {

    /**
     * The two limits below are set by isRapidRateModule and read by
     * calcModulePidsInUsePercentageRapidRate, so the rapid-rate calculation is only valid right
     * after isRapidRateModule ran for the same node.
     */
    private static final Logger LOG = LoggerFactory.getLogger(PidsInUseCalculatorRd.class);
    private static final int MAX_NUMSIGNALS_PERMODULE = 30;

    private long maxActivePeriodicIds = 0;
    private long maxPeriodicIdSize = 0;

    private final CFRRdImpl cfr;

    private boolean isSignalSelection = false;

    private static final String DATALOGGER_ALGORITHM = "DATALOGGER_ALGORITHM";
    private static final String DATALOGGER_RAPID_DATA = "DATALOGGER_RAPID_DATA";

    private double percentLUA;

    private static final int MAX_NUMDIDS_REMOTE = 20;

    /**
     * Held as a double so the division in getPercentageofDidsLua is floating point; it defaults to
     * 20 when the property is unset.
     */
    private double cfrMaxPids = PropertyManager.getIntProperty("rd.cfr.max.pids", MAX_NUMDIDS_REMOTE);

    /**
     * @param cfr
     *            Interface implementation for generating the CFR
     */
    public PidsInUseCalculatorRd(final CFRRdImpl cfr) {
        super(cfr);
        this.cfr = cfr;
    }

    /**
     * This method stores the selected modules and their signals in a list then
     * calls the method to calculate the percentage in use for both Rapid Rate
     * and non-Rapid Rate modules.
     * 
     * @param selectedSignalsList
     *            the list of all selected signals
     * 
     * @return the percentage for Rapid Rate and non-Rapid Rate modules
     * 
     */
    public HashMap<Integer, Integer> getPercentage(final List<Signal> selectedSignalsList) {
        Map<Integer, List<SignalDetails>> inUseSignal = new HashMap<Integer, List<SignalDetails>>();

        final List<Signal> validatedSignals = cfr.getCfrRdImplHelper2().getValidatedSignals();

        // Only nodes with at least one validated signal get an entry, so each of them appears in
        // the result even with nothing selected; selected signals on other nodes are dropped.
        for (final Signal signal : validatedSignals) {
            if (!inUseSignal.containsKey(signal.getNodeAddress())) {
                inUseSignal.put(signal.getNodeAddress(), new ArrayList<SignalDetails>());
            }
        }

        for (final Signal signal : selectedSignalsList) {
            if (inUseSignal.containsKey(signal.getNodeAddress())) {
                inUseSignal.get(signal.getNodeAddress()).add(new SignalDetails(signal));
            }
        }

        // Counts over every selected signal, including those on nodes dropped above.
        getPercentageofDidsLua(selectedSignalsList);

        return calculatePidsInUsePercentage(inUseSignal);
    }

    /**
     * This method is the controller for the calculation of Parameters In Use
     * for Rapid rate and non-Rapid Rate modules.
     *
     * @param inUseSignal
     *            the list of all selected signals
     * 
     * @return the percentage for Rapid Rate and non-Rapid Rate modules
     * 
     */
    private HashMap<Integer, Integer> calculatePidsInUsePercentage(final Map<Integer, List<SignalDetails>> inUseSignal) {
        HashMap<Integer, Integer> inUseResult = new HashMap<Integer, Integer>();
        Set<Map.Entry<Integer, List<SignalDetails>>> entrySet = inUseSignal.entrySet();
        for (final Map.Entry<Integer, List<SignalDetails>> entry : entrySet) {
            int percentage = 0;
            // This call also loads the packet count and packet size used by the rapid-rate
            // calculation below, so it must stay first.
            if (isRapidRateModule(entry.getKey())) {
                final List<SignalDetails> finalSignalList = createFinalListOfSignals(entry.getValue());
                percentage = calcModulePidsInUsePercentageRapidRate(finalSignalList);
                // A node is recorded only in signal selection mode and only when it uses more than
                // 0 percent.
                if (isSignalSelection && percentage > 0) {
                    cfr.getRapidRateNodeAdds().add(entry.getKey());
                }
                // A result above 100, including the 101 packaging error, builds no MultiSignals.
                if (percentage <= 100) {
                    creaMultiSignals(finalSignalList);
                }
            } else {
                percentage = calcModulePidsInUsePercentageSingleRate(entry.getValue());
                if (isSignalSelection && percentage > 0) {
                    cfr.getSingleRateNodeAdds().add(entry.getKey());
                }
            }
            LOG.info("++++++++++ Percentage for module node " + entry.getKey() + " : " + percentage);
            inUseResult.put(entry.getKey(), percentage);
        }
        return inUseResult;

    }

    /**
     * Builds the list of signals used for rapid rate packaging. Signals with
     * the NO_RAPID_RATE algorithm are handed over as single rate signals.
     * Signals with the same DID and the same position are merged into one
     * entry, keeping the larger signal and recording the other one as a
     * same-byte signal.
     * 
     * @param selectedSignalList
     *            the list of all selected signals
     */
    @SuppressWarnings("ConstantConditions")
    public List<SignalDetails> createFinalListOfSignals(final List<SignalDetails> selectedSignalList) {
        final List<SignalDetails> finalSignalList = new ArrayList<SignalDetails>();

        for (final SignalDetails selectedSignal : selectedSignalList) {
            // The constant is compared first so a missing algorithm value gives false instead of
            // throwing. NO_RAPID_RATE signals never enter the final list, so their bytes are not
            // counted.
            if ("NO_RAPID_RATE".equals(CommonParamUtils.getSignalParameter(selectedSignal.getSignal(), DATALOGGER_ALGORITHM))) {
                if (isSignalSelection) {
                    cfr.addSingleRateSignals(selectedSignal.getSignal());
                    MultiSignal mutiSignal = new MultiSignal(selectedSignal.getSignal());
                    cfr.getCfrRdImplHelper2().addMutiSignal(mutiSignal);
                }
                LOG.debug("NO_RAPID_RATE signal found ---> signal added to singleRateSignals : "
                        + selectedSignal.getSignal().toString());
            } else {
               // Scope: Getting finalSignalList
                boolean foundSignalInFinalList = false;
                boolean positionMatched = false;
                // There is no break: every entry with the same DID is checked, and positionMatched
                // stays true once an entry at the same position has taken the signal.
                for (SignalDetails finalSignal : finalSignalList) {
                    if (finalSignal.getSignal().getName() == selectedSignal.getSignal().getName()) {
                        foundSignalInFinalList = true;
                        positionMatched = positionMatched || setSignalwithSamePosition(finalSignal, selectedSignal);
                    }
                    
                }
                // A new entry is added when the DID is absent or when it is present at a different
                // position.
                if (!foundSignalInFinalList || !positionMatched) {
                    selectedSignal.setPacketStatus(true);
                    finalSignalList.add(selectedSignal);  
                }
            }
        }
        return finalSignalList;
    }

    /**
     * Merges only when positions are equal and returns whether it did. Example: existing size 1,
     * new size 2 gives an entry of size 2, with the old signal in the same-byte list. Equal sizes
     * keep the existing signal.
     */
    private boolean setSignalwithSamePosition(final SignalDetails finalSignal, final SignalDetails selectedSignal) {
        boolean positionMatched = false;
        if (finalSignal.getSignalPosition() == selectedSignal.getSignalPosition()) {
            positionMatched = true;
            // same position: keep the larger signal, the other becomes a same-byte signal
            if (finalSignal.getSignalSize() < selectedSignal.getSignalSize()) {
                finalSignal.getSameByteSignals().add(finalSignal.getSignal());
                finalSignal.setSignalSize(selectedSignal.getSignalSize());
                finalSignal.setSignalPacketPosition(selectedSignal.getSignalPacketPosition());
                finalSignal.setSignal(selectedSignal.getSignal());
            } else {
                finalSignal.getSameByteSignals().add(selectedSignal.getSignal());
            }
        }
        return positionMatched;
    }

    /**
     * This method is used to check if the new selected module is Rapid Rate or
     * not by comparing the node address of the selected module with the nodes
     * of all selected modules. For a rapid rate module the number of rapid
     * packets and bytes per rapid packet are stored.
     * 
     * @param nodeAddress
     *            node address of the selected module
     * @return boolean value ; true if it is a rapid rate module else false
     */
    public boolean isRapidRateModule(final Integer nodeAddress) {
        // Reset so that a non-rapid node, or one that fails, leaves both limits at 0 rather than
        // the values of a previous node.
        maxActivePeriodicIds = 0;
        maxPeriodicIdSize = 0;
        for (final Module module : cfr.getAllSelectedModules()) {
            if (module.getNodeAddress() == nodeAddress) {
                
                MdxHelper mdxHelper = Common.getMDXHelper(nodeAddress, cfr.getApplication());

                try {
                    String value = CommonParamUtils.getModuleParameter(module,
                            DATALOGGER_RAPID_DATA);
                    // A module is rapid only when its parameter is TRUE in any case and an MDX
                    // helper exists. On an MdxResolutionException the search continues over the
                    // other modules.
                    if (mdxHelper != null) {

                        if (!value.isEmpty() && "TRUE".equalsIgnoreCase(value)) {
                            maxActivePeriodicIds = mdxHelper.getNumberOfRapidPackets();
                            maxPeriodicIdSize = mdxHelper.getNumberOfBytesPerRapidPacket();
                            LOG.info("++++++++++ MaxActivePeriodicIds =" + maxActivePeriodicIds);
                            LOG.info("++++++++++ MaxumberOfBytesPerRapidPacket =" + maxPeriodicIdSize);
                            return true;
                        }
                    }
                } catch (MdxResolutionException e) {
                    LOG.error("Could not retrieve the mdxHelper to obtain Number of Rapid Packets");
                    LOG.error("Exception Occured", e);
                }
            }
        }
        return false;
    }

    /**
     * This method calculates the Parameters In Use percentage for non-Rapid
     * Rate modules.
     * 
     * @param signalList
     *            List of selected signals
     * @return the Parameters in Use value for a non-Rapid Rate module
     */

    public int calcModulePidsInUsePercentageSingleRate(final List<SignalDetails> signalList) {
        Set<String> moduleDID = new HashSet<String>();
        double count = 0;
        for (final SignalDetails signal : signalList) {
            // All signals in this list share one node address, so the sum changes exactly when the
            // DID does, and the set counts each DID once.
            String moduleDIDString = Integer.toString(signal.getSignal().getNodeAddress() + signal.getSignal().getName());
            if (!moduleDID.contains(moduleDIDString)) {
                count++;
                moduleDID.add(moduleDIDString);
            }
            // In selection mode every signal is registered, including repeats of the same DID.
            if (isSignalSelection) {
                cfr.addSingleRateSignals(signal.getSignal());
                MultiSignal mutiSignal = new MultiSignal(signal.getSignal());
                cfr.getCfrRdImplHelper2().addMutiSignal(mutiSignal);
            }
        }
        // Example: 3 distinct DIDs give 3 / 20 * 100 = 15. More than 20 DIDs give over 100.
        final double percentage = (count / MAX_NUMDIDS_REMOTE) * 100;
        return (int) Math.round(percentage);
    }

    /**
     * This method calculates the Parameters In Use percentage for Rapid Rate
     * modules.
     * 
     * @param finalSignalList
     *            list of sorted signals
     * @return the Parameters in Use value for a Rapid Rate module
     */
    public int calcModulePidsInUsePercentageRapidRate(final List<SignalDetails> finalSignalList) {
        LOG.info("++++++++++Calculating Usage for RAPID RATE Module++++");
        double numberOfBytesSelected = 0;
        final String stringHexFormat = "%04X";
        double percentage;
        LOG.info("\t DID \t LSB \t MSB \t Pos \t Size");
        for (final SignalDetails signal : finalSignalList) {

            // Only merged entries count; same-byte signals add no bytes.
            numberOfBytesSelected = numberOfBytesSelected + signal.getSignalSize();
            LOG.info("\t" + String.format(Locale.US, stringHexFormat, (0xFFFF & signal.getSignal().getName())) + "\t"
                    + signal.getSignal().getLsb() + "\t" + signal.getSignal().getMsb() + "\t"
                    + signal.getSignalPosition() + "\t" + signal.getSignalSize());
        }

        // Example: 2 packets of 7 bytes give a capacity of 14, so 7 selected bytes give 50.
        percentage = (numberOfBytesSelected / (maxActivePeriodicIds * maxPeriodicIdSize)) * 100;
        percentage = Math.round(percentage);
        // Cleared so that only this module's packaging can raise the flag checked below.
        setbTooManyFrames(false);
        if (percentage <= 100) {
            final List<Packet> rapidRatePackets = doModuleFramePackaging(finalSignalList, maxPeriodicIdSize,
                    maxActivePeriodicIds);
            if (isSignalSelection) {
                cfr.getRapidRatePackets().addAll(rapidRatePackets);
            }
        }
        if (isbTooManyFrames()) {
            // 101 is above 100, so the caller builds no MultiSignals for this module.
            percentage = 101.0; //indicating error
        }

        return (int) percentage;
    }

    /**
     * This method is used to create the multiSignals which are nothing but
     * signals present at the same position, needed when we use the multiplexing
     * feature in which multiSignals are responsible for giving access to the
     * signals present at the same bit position, so they can choose one of them
     * to transmit on bus
     * 
     * @param selectedSignalList
     *            list of selected signals
     */
    public void creaMultiSignals(final List<SignalDetails> selectedSignalList) {
        if (isSignalSelection) {
            for (final SignalDetails selectedSignal : selectedSignalList) {
                final MultiSignal multiSignal = new MultiSignal(selectedSignal.getSignal());
                // The set drops duplicate same-byte signals before they are attached.
                final Set<Signal> signals = new HashSet<Signal>();
                signals.addAll(selectedSignal.getSameByteSignals());
                multiSignal.addSignals(signals);
                cfr.getCfrRdImplHelper2().addMutiSignal(multiSignal);
            }
        }
    }

    /**
     * Sets whether the signals are selected in the CFR page.
     * 
     * @param signalSelection
     *            is boolean that determines whether a signal has been selected
     *            or not
     */
    public void setSignalSelection(final boolean signalSelection) {
        isSignalSelection = signalSelection;
    }

    /**
     * Calculates the percentage of distinct module/DID pairs among the
     * selected signals against the configured maximum number of PIDs and
     * stores it.
     * 
     * @param selectedSignalsList
     *            List of all selected signals
     */
    public void getPercentageofDidsLua(final List<Signal> selectedSignalsList) {
        
        final List<String> modAndAddr = new ArrayList<String>();
        LOG.info("Selected Signal size: " + selectedSignalsList.size());
        for (final Signal sig : selectedSignalsList) {
            // The underscore keeps pairs apart: node 1 with DID 23 and node 12 with DID 3 give
            // different keys.
            if (!modAndAddr.contains(sig.getModule().getNodeAddress() + "_" + sig.getName())) {
                modAndAddr.add(sig.getModule().getNodeAddress() + "_" + sig.getName());
            }
        }

        // Example: 5 distinct pairs with the default of 20 give 25.0.
        percentLUA = ((modAndAddr.size() / cfrMaxPids) * 100);
    }
}

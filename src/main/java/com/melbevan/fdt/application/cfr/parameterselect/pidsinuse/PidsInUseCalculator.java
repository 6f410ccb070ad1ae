/*
 * Computes, for each module node address, how full the module's logging capacity would be with a
 * given set of selected signals. Only node addresses found among cfr's validated signals are
 * considered. isRapidRateModule classes each node as rapid rate or single rate, and it also loads
 * the packet count and packet size fields that calcModulePidsInUsePercentageRapidRate reads, so
 * for a given node the two must run in that order. Rapid rate usage is selected bytes over the
 * packet buffer, checked by the inherited frame packaging. Single rate usage is distinct signals
 * over a fixed limit of 30. After setSignalSelection(true), the same pass also records signals,
 * multi signals, packets and node addresses into cfr.
 */
package com.melbevan.fdt.application.cfr.parameterselect.pidsinuse;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.fdt.application.cfr.CFRImpl;
import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.rapidrate.ModuleFramePackaging;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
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
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PidsInUseCalculator extends ModuleFramePackaging
{

    private static final Logger LOG = LoggerFactory.getLogger(PidsInUseCalculator.class);

    /**
     * Single rate limit used as the 100% mark; each distinct signal key counts as 1/30 of it.
     */
    private static final int MAX_NUMSIGNALS_PERMODULE = 30;

    /**
     * Set by isRapidRateModule for the node it last checked, and reset to 0 at the start of every
     * check.
     */
    private long maxActivePeriodicIds = 0;

    /**
     * Bytes per rapid packet; it is set and reset together with maxActivePeriodicIds.
     */
    private long maxPeriodicIdSize = 0;

    private final CFRImpl cfr;

    /**
     * When true, the calculation also writes its results into cfr; when false, it only returns
     * percentages.
     */
    private boolean isSignalSelection = false;

    private static final String DATALOGGER_ALGORITHM = "DATALOGGER_ALGORITHM";

    private static final String DATALOGGER_RAPID_DATA = "DATALOGGER_RAPID_DATA";

    private double percentLUA;

    public PidsInUseCalculator(CFRImpl cfr)
    {
        super(cfr);
        this.cfr = cfr;
    }

    public HashMap<Integer, Integer> getPercentage(List<Signal> selectedSignalsList)
    {
        Map<Integer, List<SignalDetails>> inUseSignal = new HashMap<Integer, List<SignalDetails>>();

        List<Signal> validatedSignals = cfr.getValidatedSignals();

        // Every validated node address gets an entry, even one with no selected signals, so each
        // is reported with its own percentage.
        for (Signal signal : validatedSignals)
        {
            if (!inUseSignal.containsKey(signal.getNodeAddress()))
            {
                inUseSignal.put(signal.getNodeAddress(), new ArrayList<SignalDetails>());
            }
        }

        for (Signal signal : selectedSignalsList)
        {

            // Selected signals on nodes that have no validated signal are dropped and count toward
            // no percentage.
            if (inUseSignal.containsKey(signal.getNodeAddress()))
            {

                // New SignalDetails are made on every call, so the in-place merging done later
                // does not reach objects from earlier calls.
                inUseSignal.get(signal.getNodeAddress()).add(new SignalDetails(signal));
            }
        }

        return calculatePidsInUsePercentage(inUseSignal);
    }

    private HashMap<Integer, Integer> calculatePidsInUsePercentage(Map<Integer, List<SignalDetails>> inUseSignal)
    {

        HashMap<Integer, Integer> inUseResult = new HashMap<Integer, Integer>();

        Set<Entry<Integer, List<SignalDetails>>> entrySet = inUseSignal.entrySet();

        for (Entry<Integer, List<SignalDetails>> entry : entrySet)
        {
            int percentage = calculatePidsInUsageRapidRateModule(entry);

            LOG.info("++++++++++ Percentage for module node " + entry.getKey() + " : " + percentage);

            inUseResult.put(entry.getKey(), percentage);
        }
        return inUseResult;
    }

    private int calculatePidsInUsageRapidRateModule(Entry<Integer, List<SignalDetails>> entry)
    {
        int percentage = 0;

        // This call also loads the packet limit fields that the rapid rate branch reads.
        if (isRapidRateModule(entry.getKey()))
        {
            List<SignalDetails> finalSignalList = createFinalListOfSignals(entry.getValue());

            percentage = calcModulePidsInUsePercentageRapidRate(finalSignalList);

            // A node address is recorded only in selection mode and only when its percentage is
            // above zero.
            if (isSignalSelection && (percentage > 0))
            {
                cfr.getRapidRateNodeAdds().add(entry.getKey());
            }

            // For any result above 100, including the 101 too many frames value, no multi signals
            // are created for this module.
            if (percentage <= 100)
            {
                creaMultiSignals(finalSignalList);
            }

        }
        else
        {
            // Used for every module not confirmed as rapid rate, including one whose MDX lookup
            // failed.
            percentage = calcModulePidsInUsePercentageSingleRate(entry.getValue());
            if (isSignalSelection && (percentage > 0))
            {
                cfr.getSingleRateNodeAdds().add(entry.getKey());
            }
        }

        return percentage;
    }

    /*
     * Builds the final list of rapid rate signals. Signals flagged NO_RAPID_RATE are treated as
     * single rate signals. Signals with the same data identifier and position are merged into one
     * entry that keeps the largest signal; the others are kept as same byte signals.
     */
    public List<SignalDetails> createFinalListOfSignals(List<SignalDetails> selectedSignalList)
    {

        List<SignalDetails> finalSignalList = new ArrayList<SignalDetails>();

        for (SignalDetails selectedSignal : selectedSignalList)
        {
            // These signals never enter the final list, so they add no bytes to the rapid rate
            // percentage.
            if ("NO_RAPID_RATE".equals(CommonParamUtils.getSignalParameter(selectedSignal.getSignal(), DATALOGGER_ALGORITHM)))
            {
                if (isSignalSelection)
                {
                    cfr.addSingleRateSignals(selectedSignal.getSignal());

                    MultiSignal mutiSignal = new MultiSignal(selectedSignal.getSignal());
                    cfr.addMutiSignal(mutiSignal);

                }
                LOG.debug("NO_RAPID_RATE signal found ---> signal added to singleRateSignals : "
                        + selectedSignal.getSignal().toString());
            }
            else
            {
                boolean foundSignalInFinalList = false;
                boolean positionMatched = false;

                for (SignalDetails finalSignal : finalSignalList)
                {
                    // Names are compared as numbers, since this class also masks and adds them as
                    // integers.
                    if (finalSignal.getSignal().getName() == selectedSignal.getSignal().getName())
                    {
                        // Indicate found signal in the final list
                        foundSignalInFinalList = true;

                        if (finalSignal.getSignalPosition() == selectedSignal.getSignalPosition())
                        {
                            // Found Signal Position
                            positionMatched = true;
                            // Example: the entry holds a 1-byte signal and a 2-byte signal arrives
                            // at the same position. The entry takes the 2-byte signal, its size
                            // and its packet position, and the 1-byte signal moves to
                            // sameByteSignals. On equal sizes the earlier signal stays.
                            if (finalSignal.getSignalSize() < selectedSignal.getSignalSize())
                            {
                                finalSignal.getSameByteSignals().add(finalSignal.getSignal());

                                finalSignal.setSignalSize(selectedSignal.getSignalSize());
                                finalSignal.setSignalPacketPosition(selectedSignal.getSignalPacketPosition());
                                finalSignal.setSignal(selectedSignal.getSignal());
                            }
                            else
                            {
                                finalSignal.getSameByteSignals().add(selectedSignal.getSignal());
                            }
                        }
                    }
                }
                // A matching name at a different position gets its own entry, and each new entry
                // is marked with packet status true.
                if (!foundSignalInFinalList || !positionMatched)
                {
                    // Signal not found
                    selectedSignal.setPacketStatus(true);
                    // The final list holds the caller's SignalDetails objects, so a later merge
                    // changes them in place.
                    finalSignalList.add(selectedSignal);
                }

            }
        }
        return finalSignalList;
    }

    /**
     * Checks if module is Rapid Rate and gets the number of periodic Identifiers from the MDX
     *
     * @param nodeAddress :
     *            module id
     * @return whether module is Rapid Rate or not
     */
    public boolean isRapidRateModule(Integer nodeAddress)
    {
        // The limits are reset first, so a node that is not rapid rate leaves both at 0.
        maxActivePeriodicIds = 0;

        maxPeriodicIdSize = 0;

        for(Module module : cfr.getAllSelectedModules())
        {
            if(module.getNodeAddress() == nodeAddress)
            {
                MdxHelper mdxHelper = Common.getMDXHelper(nodeAddress, cfr.getApplication());
                try
                {
                    String value = CommonParamUtils.getModuleParameter(module, DATALOGGER_RAPID_DATA);
                    // Rapid rate needs an MDX helper for the node and the module's
                    // DATALOGGER_RAPID_DATA parameter equal to TRUE, ignoring case.
                    if(mdxHelper != null && !value.isEmpty() && "TRUE".equalsIgnoreCase(value))
                    {
                        maxActivePeriodicIds = mdxHelper.getNumberOfRapidPackets();
                        maxPeriodicIdSize = mdxHelper.getNumberOfBytesPerRapidPacket();

                        LOG.info("++++++++++ MaxActivePeriodicIds =" + maxActivePeriodicIds);

                        LOG.info("++++++++++ MaxumberOfBytesPerRapidPacket =" + maxPeriodicIdSize);

                        // Returns on the first matching module that qualifies.
                        return true;
                    }
                }
                catch(MdxResolutionException e)
                {
                    // After a resolution error the loop continues, and the method returns false
                    // unless another matching module qualifies.
                    LOG.error("Could not retrieve the mdxHelper to obtain Number of Rapid Packets");
                    LOG.error("Exception Occured", e);
                }
            }
        }
        return false;
    }

    /**
     * Counts the distinct module address + DID identifiers of the signals and returns
     * them as a rounded percentage of MAX_NUMSIGNALS_PERMODULE.
     */
    public int calcModulePidsInUsePercentageSingleRate(List<SignalDetails> signalList)
    {

        Set<String> moduleDID = new HashSet<String>();

        double count = 0;

        for (SignalDetails signal : signalList)
        {
            // The key is the decimal string of the integer sum of node address and name.
            String moduleDIDString = Integer.toString(signal.getSignal().getNodeAddress() + signal.getSignal().getName());

            if (!moduleDID.contains(moduleDIDString))
            {
                // Example: 6 distinct keys give 6 / 30 × 100 = 20; 31 keys give 103, so the result
                // can exceed 100.
                count++;
                moduleDID.add(moduleDIDString);
            }
            // In selection mode every signal is recorded in cfr, repeats included.
            if (isSignalSelection)
            {
                cfr.addSingleRateSignals(signal.getSignal());

                MultiSignal mutiSignal = new MultiSignal(signal.getSignal());
                cfr.addMutiSignal(mutiSignal);
            }
        }
        double percentage = (count / MAX_NUMSIGNALS_PERMODULE) * 100;
        return (int) Math.round(percentage);
    }

    /*
     * Percentage of the rapid rate buffer used by the selected signals.
     *
     * @param finalSignalList : signals to package
     *
     * @return Rounded % used, 101 when packaging needs too many frames
     */
    public int calcModulePidsInUsePercentageRapidRate(List<SignalDetails> finalSignalList)
    {

        LOG.info("++++++++++Calculating Usage for RAPID RATE Module++++");

        double bytesSelected = 0;

        String stringHexFormat = "%04X";

        LOG.info("\t DID \t LSB \t MSB \t Pos \t Size");

        for (SignalDetails signal : finalSignalList)
        {
            // Sizes are summed over the merged list, so same-byte signals folded into an entry are
            // not counted again.
            bytesSelected += signal.getSignalSize();

            LOG.info("\t" + String.format(Locale.US, stringHexFormat, signal.getSignal().getName() & 0xFFFF) + "\t" + signal.getSignal().getLsb() + "\t"
                    + signal.getSignal().getMsb() + "\t" + signal.getSignalPosition() + "\t" + signal.getSignalSize());
        }

        // Example: 4 packets of 8 bytes give a 32-byte buffer, so 16 selected bytes give 50%.
        double percentage = (bytesSelected / (maxActivePeriodicIds * maxPeriodicIdSize)) * 100;

        percentage = Math.round(percentage);

        // This variable controls if there are too many frames to package
        // in the packaging algorithm.
        setbTooManyFrames(false);

        // Packaging runs only when the bytes fit. A result above 100 from bytes alone, such as
        // 125, is returned as is rather than as 101.
        if (percentage <= 100)
        {
            List<Packet> rapidRatePackets = doModuleFramePackaging(finalSignalList, maxPeriodicIdSize, maxActivePeriodicIds);

            if (isSignalSelection)
            {
                // The packets are added to cfr only in selection mode.
                cfr.getRapidRatePackets().addAll(rapidRatePackets);
            }
        }

        if (isbTooManyFrames())
        {
            percentage = 101; // Report the module as over 100% usage
        }

        // The percentage was already rounded, so the cast loses nothing.
        return (int) percentage;
    }

    public void creaMultiSignals(List<SignalDetails> selectedSignalList)
    {
        // Outside selection mode this method does nothing.
        if (isSignalSelection)
        {
            for (SignalDetails selectedSignal : selectedSignalList)
            {
                MultiSignal multiSignal = new MultiSignal(selectedSignal.getSignal());

                // Copying sameByteSignals into a set drops signals that are equal to each other
                // before they are added.
                Set<Signal> signals = new HashSet<Signal>();
                signals.addAll(selectedSignal.getSameByteSignals());

                multiSignal.addSignals(signals);
                cfr.addMutiSignal(multiSignal);
            }
        }
    }

    public void setSignalSelection(boolean signalSelection)
    {
        // Must be set before getPercentage for results to be recorded into cfr, and it stays in
        // effect for later calls.
        isSignalSelection = signalSelection;
    }
}

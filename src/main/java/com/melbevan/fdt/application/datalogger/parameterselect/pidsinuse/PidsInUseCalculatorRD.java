package com.melbevan.fdt.application.datalogger.parameterselect.pidsinuse;

import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.rapidrate.ModuleFramePackaging;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.datalogger.RapidRate;
import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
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
 * Works out, per module node, how much of its signal capacity the selection uses, as a whole
 * percentage. When isSignalSelection is set, the same pass also fills the data logger's signal,
 * packet and node lists. Otherwise it only computes.
 */
public class PidsInUseCalculatorRD extends ModuleFramePackaging {

    private static final transient Logger LOG = LoggerFactory
            .getLogger(PidsInUseCalculator.class);
    /**
     * Single-rate capacity. For example, 6 distinct signals on one module give 6 / 30 * 100 = 20
     * percent.
     */
    private static final int MAX_NUMSIGNALS_PERMODULE = 30;

    /**
     * These are the limits of the module last passed to isRapidRateModule. Both are 0 after a node
     * that is not rapid rate.
     */
    private long maxActivePeriodicIds = 0;
    private long maxPeriodicIdSize = 0;
    private final DataLoggerRDImpl dataLogger;
    private boolean isSignalSelection = false;

    private static final String DATALOGGER_ALGORITHM = "DATALOGGER_ALGORITHM";
    
    public PidsInUseCalculatorRD(DataLoggerRDImpl dataLogger) {
        this.dataLogger = dataLogger;
    }

    /**
     * Only nodes that appear among the validated signals, plus the nodes of MMSignal entries, get
     * a result. A selected signal on any other node is dropped. A validated node with nothing
     * selected reports 0.
     */
    public HashMap<Integer, Integer> getPercentage(List<Signal> selectedSignalsList) {

        Map<Integer, List<SignalDetails>> inUseSignal = new HashMap<>();

        List<Signal> validatedSignals = dataLogger.getValidatedSignals();

        for (Signal signal : validatedSignals) {

            if (!inUseSignal.containsKey(signal.getNodeAddress())) {
                inUseSignal.put(signal.getNodeAddress(), new ArrayList<SignalDetails>());
            }

        }

        for (Signal signal : selectedSignalsList) {

            int nodeAddress = signal.getNodeAddress();


            // An MMSignal brings its own node into the result even when no validated signal uses
            // that node.
            if(signal instanceof MMSignal){

                // add the node address with other modules listed in use 
                if(!inUseSignal.containsKey(nodeAddress)){
                    inUseSignal.put(nodeAddress, new ArrayList<SignalDetails>());
                }
            }

            if (inUseSignal.containsKey(nodeAddress)) {
                // add the signals to inusesignals list with matching node address
                inUseSignal.get(nodeAddress).add(new SignalDetails(signal));
            }

        }

        return calculatePidsInUsePercentage(inUseSignal);

    }

    /**
     * Calculates PIDs In-Use for each module and returns the result
     *
     * @param inUseSignal
     * @return HashMap
     */
    private HashMap<Integer, Integer> calculatePidsInUsePercentage(Map<Integer, List<SignalDetails>> inUseSignal) {

        HashMap<Integer, Integer> inUseResult = new HashMap<>();

        Set<Map.Entry<Integer, List<SignalDetails>>> entrySet = inUseSignal.entrySet();

        for (Map.Entry<Integer, List<SignalDetails>> entry : entrySet) {

            int percentage = 0;

            // isRapidRateModule also loads the limits that calcModulePidsInUsePercentageRapidRate
            // reads, so it must run for this node before that call.
            if (isRapidRateModule(entry.getKey())) {

                List<SignalDetails> finalSignalList = createFinalListOfSignals(entry.getValue());

                percentage = calcModulePidsInUsePercentageRapidRate(finalSignalList);

                // add rapid rate module
                if (isSignalSelection && percentage > 0) {
                    dataLogger.getRapidRateNodeAdds().add(entry.getKey());
                }

                // Multi signals are built only when the selection fits. Over 100, including the
                // 101 too-many-frames value, none are created.
                if (percentage <= 100) {
                    // to generate the signalMap
                    creaMultiSignals(finalSignalList);
                }

            } else {
                percentage = calcModulePidsInUsePercentageSingleRate(entry.getValue());

                //add single rate modules
                Integer entryKey = entry.getKey();

                // Probe nodes still get a percentage but are kept out of the single-rate node
                // list.
                if (isSignalSelection && percentage > 0 && !MeasurementHelper.isProbeNode(entryKey)) {
                    dataLogger.getSingleRateNodeAdds().add(entry.getKey());
                }

            }


            LOG.trace("Datalogger : Percentage for module node {} = {}", entry.getKey(), percentage);

            inUseResult.put(entry.getKey(), percentage);

        }

        return inUseResult;

    }

/**
* Create final list of signal taking into account that all signals which occupy same bytes can be added in multi Signals
* 
* @param selectedSignalList
* @return finalSignalList
*/
    
	public List<SignalDetails> createFinalListOfSignals(List<SignalDetails> selectedSignalList) {

        // NO_RAPID_RATE signals stay out of the returned list, so their bytes never count toward
        // the rapid rate percentage. Entries with the same name and position collapse into one.
        // The same name at a new position gets its own entry.
        List<SignalDetails> finalSignalList = new ArrayList<>();

        for (SignalDetails selectedSignal : selectedSignalList) {

            if ("NO_RAPID_RATE".equals(CommonParamUtils.getSignalParameter(selectedSignal.getSignal(), DATALOGGER_ALGORITHM))){

                //single rate signal will add 

                if (isSignalSelection) {

                    //add single rate signals
                    dataLogger.addSingleRateSignals(selectedSignal.getSignal());

                    //generate single rate multiSignals
                    MultiSignal mutiSignal = new MultiSignal(selectedSignal.getSignal());

                    dataLogger.addMutiSignal(mutiSignal);
                }

                LOG.trace("Datalogger : NO_RAPID_RATE signal found ---> signal added to singleRateSignals : {}", selectedSignal.getSignal().toString());


            } else {

                boolean foundSignalInFinalList = false;
                boolean positionMatched = false;

                for (SignalDetails finalSignal : finalSignalList) {

                    if (finalSignal.getSignal().getName() == selectedSignal.getSignal().getName()) {

                        foundSignalInFinalList = true;

                        if (finalSignal.getSignalPosition() == selectedSignal.getSignalPosition()) {

                            positionMatched = true;

                            setFinalSignal(finalSignal, selectedSignal);

                        }
                    }

                }

                // The SignalDetails objects from the input list are added and changed in place,
                // not copied.
                addFinalSignal(foundSignalInFinalList, positionMatched, finalSignalList, selectedSignal);
            }
        }
        return finalSignalList;
    }
	/**
	 * Sets the final selected Signals
	 * @param finalSignal
	 * @param selectedSignal
	 */
	private void setFinalSignal(SignalDetails finalSignal, SignalDetails selectedSignal) {
		
		// signal overlapping 
		// where signal size of selected signal is bigger than the final signal, 
		// then make selected signal as final Signal and old final 
		// signal as the sameByte Signal
		if (finalSignal.getSignalSize() < selectedSignal.getSignalSize()) {
		    // The larger signal becomes the entry's main signal and the smaller one moves to its
		    // same-byte list. The entry's size is therefore the widest signal at that position:
		    // entries of 1 and 2 bytes at one position count 2 bytes, not 3.
		    finalSignal.getSameByteSignals().add(finalSignal.getSignal());
		    finalSignal.setSignalSize(selectedSignal.getSignalSize());
		    finalSignal.setSignalPacketPosition(selectedSignal.getSignalPacketPosition());
		    finalSignal.setSignal(selectedSignal.getSignal());
		} else {
		    finalSignal.getSameByteSignals().add(selectedSignal.getSignal());
		}
		
	}

	/**
	 * Adds the final signal to final signal List 
	 * 
	 * @param foundSignalInFinalList checking flag for final signal List 
	 * @param positionMatched  flag to check signal position match
	 * @param finalSignalList 
	 * @param selectedSignal Selectedsignal  to be added to finalsignal List
	 */
	private void addFinalSignal(boolean foundSignalInFinalList, boolean positionMatched, List<SignalDetails> finalSignalList, SignalDetails selectedSignal) {
		
		// adding selected signal to finalsignal List , where the passed checking flags are false
		// modify the Selected signal packet status parameter to true
		if (!foundSignalInFinalList || !positionMatched) {
            selectedSignal.setPacketStatus(true);
            finalSignalList.add(selectedSignal);
        }
	}
    /**
     * Decides if the module is RapidRate using the container object
     *
     * @param nodeAddress
     * @return boolean
     */
    public boolean isRapidRateModule(Integer nodeAddress) {

        // Reset first so that a node without a RapidRate entry does not keep the previous node's
        // limits.
        maxActivePeriodicIds = 0;
        maxPeriodicIdSize = 0;

        RapidRate rapidRate = dataLogger.getRapidRateNode(nodeAddress);

        if (rapidRate != null) {
            maxActivePeriodicIds = rapidRate.getMaxActivePeriodicIds();
            maxPeriodicIdSize = rapidRate.getMaxPeriodicIdSize();

            // 0xffff & keeps only the low 16 bits of the node address for the hex log.
            LOG.trace("Datalogger : It is a Rapid Rate Module \t Node: {}", Formatters.hex4ucBare(0xffff & nodeAddress));
            return true;
        }
        return false;
    }

    /**
     * Calculates single-rate module PIDs In Use percentage
     *
     * @param signalList
     * @return int
     */
    public int calcModulePidsInUsePercentageSingleRate(List<SignalDetails> signalList) {

    	// The count is of distinct keys. A repeated signal is passed to the data logger lists
    	// again but does not add to the count.
    	Set<String> moduleDID = new HashSet<>();
        double count = 0;

        for(SignalDetails signalDetails : signalList) {

            Signal signal = signalDetails.getSignal();
            String moduleDIDString = Integer.toString(signal.getNodeAddress() + signal.getName());

            if (!moduleDID.contains(moduleDIDString)) {

                count += 1;
                moduleDID.add(moduleDIDString);

            }

            if (isSignalSelection) {

                if (signal instanceof MMSignal) {

                    // add multi measurements signals
                	MMSignal mmSignal = (MMSignal) signal;
                    dataLogger.getMeasurementSignals().add(mmSignal);

                } else {

                    //add single rate signals
                    dataLogger.addSingleRateSignals(signal);

                    //generate single rate multiSignals
                    MultiSignal mutiSignal = new MultiSignal(signal);

                    dataLogger.addMutiSignal(mutiSignal);

                }
            }

        }

        // There is no cap here: 45 distinct signals give 150.
        double percentage = ((count / MAX_NUMSIGNALS_PERMODULE) * 100); //this case is for single rate modules

        // Rounded to nearest, so 1 of 30 (3.33) gives 3 and 2 of 30 (6.67) gives 7.
        return (int) Math.round(percentage);

    }

    /**
     * Calculates RapidRate module PIDs In Use percentage
     */
    public int calcModulePidsInUsePercentageRapidRate(List<SignalDetails> finalSignalList) {

        LOG.trace("Datalogger : Calculating Usage for RAPID RATE Module..");
        double bytesSelected = 0;

        LOG.trace("\t DID \t LSB \t MSB \t Pos \t Size");
        for (SignalDetails signal : finalSignalList) {

    		bytesSelected += signal.getSignalSize();
        	LOG.trace("\t{} \t{} \t{} \t{} \t{}",Formatters.hex4ucBare(0xffff & signal.getSignal().getName()),
        			signal.getSignal().getLsb(), signal.getSignal().getMsb(), signal.getSignalPosition(), signal.getSignalSize());

        }

        // Selected bytes over the module's total periodic capacity. For example, 24 bytes with 4
        // ids of 8 bytes give 24 / 32 * 100 = 75.
        double percentage = ((bytesSelected / (maxActivePeriodicIds * maxPeriodicIdSize) * 100));

        percentage = Math.round(percentage);

        // reset too many frame flag
        setbTooManyFrames(false);

        // Packaging runs only when the selection fits. When it is skipped, the flag cleared above
        // stays false and the rounded value, possibly over 100, is returned.
        if (percentage <= 100) {

            // generate the rapid rate packets to be sent to pdu for recording
            List<Packet> rapidRatePackets = doModuleFramePackaging(finalSignalList, maxPeriodicIdSize, maxActivePeriodicIds);

            if (isSignalSelection) {
            	dataLogger.getRapidRatePackets().addAll(rapidRatePackets);
            }
        }

        // 101 marks a selection that fit by byte count but could not be packed into frames, so
        // callers see it as over 100.
        if (isbTooManyFrames()) {

            // code to set a visible error to the user to indicate too many bytes selected for framepackaging
            percentage = 101.0;
        }

        // The value is already rounded, so the cast drops no fraction.
        return (int) percentage;
    }

    /**
     * generates multi signals
     *
     * @param selectedSignalList
     */
    public void creaMultiSignals(List<SignalDetails> selectedSignalList) {

        // Builds nothing unless isSignalSelection is set. Each multi signal carries its main
        // signal plus its same-byte signals, with duplicates removed by the set.
        if (isSignalSelection) {

            for (SignalDetails selectedSignal : selectedSignalList) {

                MultiSignal multiSignal = new MultiSignal(selectedSignal.getSignal());

                //adding all signals which occupies same byte in the multiSignal
                Set<Signal> signals = new HashSet<>();

                signals.addAll(selectedSignal.getSameByteSignals());
                multiSignal.addSignals(signals);

                dataLogger.addMutiSignal(multiSignal);

            }

        }
    }

    /**
     * @param signalSelection the signalSelection to set
     */
    public void setSignalSelection(boolean signalSelection) {
        isSignalSelection = signalSelection;
    }
}

package com.melbevan.fdt.application.highpressurefueltest.select;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.data.DidValue;
import com.melbevan.etis.runtime.services.vehicle.comms.core.transaction.KeyedDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.highpressurefueltest.HighPressureFuelTestImpl;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessHPFTPreConditions
{
    private static final Logger LOG = LoggerFactory.getLogger(ProcessHPFTPreConditions.class);

    private final HighPressureFuelTestImpl highPressureFuelTestImpl;
    private final List<Integer> hpFuelTestDids = new ArrayList<>();
    private ModuleController moduleController;
    private final Map<Integer, Signal> hpFuelTestSignalsMap;

    //The expected condition for gear to be in park or neutral in auto transmission and in clutch pressed
    // and clutch bite point  released
    private static final double IN_GEAR_PASS = 0;
    private static final double CPP_BOT_PASS = 1;
    static final int[] TR_CORRECTED_PASS = new int[]{100, 102 , 50, 70};

    //The VPWR voltage must be above this value to start diagnostics proceedure
    static final double VPWR_PASS = 11.5;

    //In_GEAR signal contains the condition of whether the transmission gear or clutch is in
    // initial condition  or any other gear and  string value of 0 is in park or neutral gear
    // and value of 1 for any other gear
    static final int IN_GEAR = 7684;

    //CPP_BOT signal contains the condition of whether the clutch is released. A string value of
    // 1 is the clutch is released and string value of 0 if clutch is not relesased
    static final int CPP_BOT = 7684;

    //CPP_STATUS signal contains the condition of whether the clutch is pressured. A string
    // value of 2  is the clutch is pressured
    static final int CPP_STATUS = 1153;

    //TR_CORRECTED signal contains the condition of whether the transmission gear is in
    // initial condition  or any other gear.  A string value of 100, 102 or 50, 70

    static final int TR_CORRECTED = 7715;

    //VPWR signal contains the condition of whether the VPWR reaches the start voltage.
    static final int VPWR = 62530;

    static final int RPM = 62476;

    static final int BRAKE_PEDAL_POSITION = 11008;

    /**
     * Function to initialize the processHPFS variables which includes, moduleController object and Dids mapping with signal
     *
     */
    public ProcessHPFTPreConditions(HighPressureFuelTestImpl hpfsImpl, List<Signal> signalsListWrapper)
    {
        highPressureFuelTestImpl = hpfsImpl;
        if(highPressureFuelTestImpl != null) {
            try {
                // When this lookup fails, the error is only logged and the lookup is tried again
                // at the next read.
                moduleController = highPressureFuelTestImpl.getModuleController(
                        highPressureFuelTestImpl.getModuleAddress());
            } catch (FdtCommsException e) {
                LOG.error("Failed to get module controller", e);
            }
        }
        // Must run before createSignalsMap, because the signal map is built from the DID list it
        // fills.
        intializeDidLists();
        hpFuelTestSignalsMap = createSignalsMap(signalsListWrapper, hpFuelTestDids);
    }

    /**
     * Function to check whether the brake pedal signal reports true.
     */
    public boolean validateBrakePedalCondition()
    {
        // Each check does its own fresh read of every DID in the list, so values can differ
        // between checks.
        Map<Integer, ByteCollection> readDataIDs = getReadDidsMap(hpFuelTestDids);
        // Starts as "false" so a failed conversion below leaves the check failing instead of
        // throwing.
        String msg = "false";

        try
        {
            msg = highPressureFuelTestImpl.getCommsService().getConvertedValueInString(
                hpFuelTestSignalsMap.get(BRAKE_PEDAL_POSITION), readDataIDs.get(BRAKE_PEDAL_POSITION));
        }
        catch (FdtCommsException | FordEtisRuntimeException | ComplexToolException e)
        {
            LOG.error("Could not convert Brake Pedal signal: " + e);
        }

        LOG.info("BRAKE PEDAL IS: {}", msg);

        // Passes only when the converted string equals "true" ignoring case; null, "1" or any
        // other text returns false.
        if (Boolean.parseBoolean(msg))
        {
            LOG.info("****BRAKE PEDAL PASSED****");
            return true;
        }
        return false;
    }

    /**
     * Function to check if the Battery condition is greater than 11.5 to proceed with the test
     */
    @Deprecated
    public boolean validateBatteryCondition() throws FdtCommsException, FordEtisRuntimeException,
                                                     ComplexToolException
    {

        double signalvalueInDouble;
        boolean isValidated = false;
        String signalValue;

        Map<Integer, ByteCollection> readDataIDs = getReadDidsMap(hpFuelTestDids);

        for (Map.Entry<Integer, ByteCollection> entry : readDataIDs.entrySet())
        {
            int didId = entry.getKey();
            ByteCollection data = entry.getValue();
            // Check if the entry is VPWR din
            if (didId == VPWR)
            {
                for (Signal signal : hpFuelTestSignalsMap.values())
                {
                    if (signal.getName() == didId)
                    {
                        signalValue = highPressureFuelTestImpl.getCommsService()
                                .getConvertedValueInString(signal, data);
                        // Process Bad Data Response
                        if (signalValue == null || signalValue.isEmpty() ||
                            signalValue.equalsIgnoreCase("False"))
                        {
                            signalValue = "0";
                        } else if (signalValue.equalsIgnoreCase("True"))
                        {
                            signalValue = "1";
                        }
                        // Convert the String data value to a double data type
                        signalvalueInDouble = Double.parseDouble(signalValue);
                        // validate the voltage value in details
                        if (signalvalueInDouble > VPWR_PASS)
                        {
                            isValidated = true;
                        }

                        break;
                    }
                }
                // Only the VPWR entry matters, so the scan stops after it whether or not a
                // matching signal was found.
                break;
            }
        }
        return isValidated;
    }

    /**
     * Function to check if the transmission gear is in neutral or park or clutch is released.
     */
    public boolean validateGearCondition() throws FdtCommsException, FordEtisRuntimeException,
                                                  ComplexToolException
    {
        LOG.info("hpFuelTestSignalsMap: " + hpFuelTestSignalsMap);

        boolean isValidated;
        Map<Integer, ByteCollection> readDataIDs = getReadDidsMap(hpFuelTestDids);

        // IN_GEAR and CPP_BOT share DID 7684, so manual vehicles also take this branch when 7684
        // was read. TR_CORRECTED is tried only when 7684 is missing from either the read or the
        // signal map.
        if (readDataIDs.containsKey(IN_GEAR)
            && hpFuelTestSignalsMap.containsKey(IN_GEAR))
        {
            // Check if the entry is the IN_GEAR did
            isValidated = transValidate(IN_GEAR, hpFuelTestSignalsMap.get(IN_GEAR),
                                        readDataIDs.get(IN_GEAR));
        }
        else if (readDataIDs.containsKey(TR_CORRECTED)
                 && hpFuelTestSignalsMap.containsKey(TR_CORRECTED))
        {
            // Check if the entry is the TR_CORRECTED did
            isValidated = transValidate(TR_CORRECTED, hpFuelTestSignalsMap.get(TR_CORRECTED),
                                        readDataIDs.get(TR_CORRECTED));
        }
        else
        {
            isValidated = false;
        }

        return isValidated;
    }

    private boolean transValidate(int didId, Signal signal, ByteCollection data)
        throws FdtCommsException, FordEtisRuntimeException, ComplexToolException
    {
        boolean isValidated;
        double signalvalueInDouble;
        String signalValue;

        // This second read of all DIDs is the one checkValidationForSignal uses for CPP_STATUS,
        // not the read that produced data.
        Map<Integer, ByteCollection> readDataIDs = getReadDidsMap(hpFuelTestDids);

        signalValue = highPressureFuelTestImpl.getCommsService()
                .getConvertedValueInString(signal, data);
        // Process Bad Data Response
        if (signalValue == null || signalValue.isEmpty() || signalValue.equalsIgnoreCase("False"))
        {
            signalValue = "0";
        } else if (signalValue.equalsIgnoreCase("True"))
        {
            signalValue = "1";
        }
        // Convert the String data value to a double data type
        signalvalueInDouble = Double.parseDouble(signalValue);
        // validate the transmission gear value in details
        isValidated = checkValidationForSignal(signal, readDataIDs, signalvalueInDouble);

        return isValidated;
    }

    /**
     * This method verifies the transmission gear signal value to check whether its is in initial state.
     */
    private boolean checkValidationForSignal(Signal signal,
                                             Map<Integer, ByteCollection> readDataIDs,
                                             double signalvalueInDouble)
    {
        boolean isValidated = false;
        // The signal is looked up by DID number, so its id decides the branch; a signal whose id
        // is none of "IN_GEAR", "CPP_BOT" or "TR_CORRECTED" always fails.
        if ((signal.getSignalId().equals("IN_GEAR") && Double.compare(signalvalueInDouble,
                                                                                  IN_GEAR_PASS) == 0)
            || signal.getSignalId().equals("CPP_BOT"))
        {

            // Transmission is compared case-sensitively; any value other than "Auto" or "Manual"
            // fails here.
            if (highPressureFuelTestImpl.getTransmission().equals("Auto")
                && signal.getSignalId().equals("IN_GEAR"))
            {
                LOG.info("****GEAR  PASSED****");
                isValidated = true;
            } else if (highPressureFuelTestImpl.getTransmission().equals("Manual"))
            {
                if ((signal.getSignalId().equals("CPP_BOT") && (Double.compare(signalvalueInDouble,
                        CPP_BOT_PASS) == 0)) || String.valueOf(readDataIDs.get(CPP_STATUS)).equals(
                                "[02]"))
                {
                    LOG.info("****CLUTCH  PASSED****");
                    isValidated = true;
                }
            }
        }
        else if(signal.getSignalId().equals("TR_CORRECTED"))
        {
            for(int i=0;i<TR_CORRECTED_PASS.length;i++)
            {
                LOG.debug("TR_CORRECTED_PASS i value {} length : {} value of an array {}",i,TR_CORRECTED_PASS.length, TR_CORRECTED_PASS[i]);
                LOG.debug("TR_CORRECTED compare: {}",Double.compare(signalvalueInDouble, TR_CORRECTED_PASS[i]));

                // The cast truncates toward zero, so 100.7 becomes 100 and passes, and 49.9
                // becomes 49 and fails. The loop does not stop on a match, but a match is never
                // reset.
                int dataVal = (int)signalvalueInDouble;
                int arrayVal = TR_CORRECTED_PASS[i];
                if (dataVal == arrayVal)
                {
                  isValidated = true;
                }
            }

        }

        return isValidated;
    }

    /**
     * This method will read the value and return the encoded value of the DID's required.
     */
    public Map<Integer, ByteCollection> getReadDidsMap(List<Integer> didList)
    {
        Map<Integer, ByteCollection> readDidMap = new HashMap<>();

        if (moduleController == null)
        {
            try
            {
                moduleController = highPressureFuelTestImpl.getModuleController(
                        highPressureFuelTestImpl.getModuleAddress());
            }
            catch (FdtCommsException e)
            {
                LOG.error("Failed to get module controller", e);
                return readDidMap;
            }
        }

        List<KeyedDataResponse<Did, DidValue>> readDataIDs = new ArrayList<>(didList.size());
        readDataIDs.addAll(moduleController.readMultiDidDataByIdentifier(didList));

        // Compares the number of responses with the number of DIDs requested. On any mismatch,
        // TR_CORRECTED is read again from the module at address 2017 and its responses are
        // appended.
        if (readDataIDs.size() != didList.size())
        {
            ModuleController tcmModuleController = null;
            try
            {
                tcmModuleController = highPressureFuelTestImpl.getModuleController(2017);
                readDataIDs.addAll(tcmModuleController.readMultiDidDataByIdentifier(
                    Collections.singletonList(TR_CORRECTED)));
            }
            catch (FdtCommsException e1)
            {
                // A lookup failure is only logged, so the map is built from the first read alone.
                LOG.error("Could not get TCM module controller. " + e1);
            }
        }
        if (!readDataIDs.isEmpty())
        {
            for (KeyedDataResponse<Did, DidValue> response : readDataIDs)
            {
                // Process valid did response
                try
                {
                    if (response != null && response.getDataKeys() != null)
                    {
                        for (Did did : response.getDataKeys())
                        {
                            if (did != null)
                            {
                                final DidValue data = response.getData(did);
                                if (data != null)
                                {
                                    readDidMap.put(did.getNumber(), data.getEncodedValue());
                                }
                            }
                        }
                    }
                }
                // Process Bad Did response
                catch (Exception e)
                {
                    LOG.error("Bad did in response", e);
                }
            }
        }
        return readDidMap;
    }

    /**
     * Function to initialize the HP fuel test DID list  based on the vehicle variant to read the signal
     * values.
     *
     */
    public void intializeDidLists()
    {

        // The list is appended to and never cleared. Calling this method again adds duplicate
        // DIDs, and the response count then no longer matches the request size in getReadDidsMap.
        hpFuelTestDids.add(RPM);

        LOG.info("Transsmission type: {}", highPressureFuelTestImpl.getTransmission());
        if (highPressureFuelTestImpl.getTransmission().equals("Auto"))
        {
            hpFuelTestDids.add(IN_GEAR);
        }
        else if (highPressureFuelTestImpl.getTransmission().equals("Manual"))
        {
            hpFuelTestDids.add(CPP_BOT);
            hpFuelTestDids.add(CPP_STATUS);

        }


        // TR_CORRECTED and BRAKE_PEDAL_POSITION are read only for these variants. Elsewhere the
        // gear check falls back to false and the brake signal lookup finds no entry.
        if (highPressureFuelTestImpl.isDualFuelVehicle() || highPressureFuelTestImpl.isNewCrankPID())
        {
            hpFuelTestDids.add(TR_CORRECTED);
            hpFuelTestDids.add(BRAKE_PEDAL_POSITION);
        }

        hpFuelTestDids.add(VPWR);
    }

    /**
     * This creates a mapping of DID's and signals.
     */
    private Map<Integer, Signal> createSignalsMap(List<Signal> allSignals, List<Integer> didIds)
    {
        Map<Integer, Signal> signalsMap = new HashMap<>();
        for (int did : didIds)
        {
            for (Signal signal : allSignals)
            {
                //Checks if signales match dids (Only 1 did attached per signal)
                if (signal.getName() == did)
                {
                    signalsMap.put(signal.getName(), signal);
                }
            }
        }
        return signalsMap;
    }
}

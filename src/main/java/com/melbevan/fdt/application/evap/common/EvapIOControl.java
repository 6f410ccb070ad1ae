package com.melbevan.fdt.application.evap.common;

import com.melbevan.etis.runtime.services.common.exceptions.DataEncodingException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.etis.runtime.services.vehicle.comms.core.impl.data.DataTypeConverter;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.iocontrol.SuperSignal;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SecurityAccessErrorPopup;
import com.melbevan.fdt.application.evap.EvapImpl;
import com.melbevan.fdt.comms.Comms;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides methods of communicating with the I/O Control of
 * hardware.
 *
 *
 */
public class EvapIOControl {

    private static final transient Logger LOG = LoggerFactory.getLogger(EvapIOControl.class);

    /**
     * Created for the DID requested and then cached: a call with a different DID creates a new
     * controller for that DID.
     */
    private DidController didController = null;
    private int didControllerID;
    private ModuleController moduleController = null;
    private Map<Signal, SuperSignal> superSignalsMap = new HashMap<>();
    private Map<String, Signal> signalsMap = new HashMap<>();
    private List<Signal> signalsList = new ArrayList<>();

    private Comms commsService = null;
    private EvapImpl evapImpl = null;
    /**
     * While this is set, failed I/O control requests are not logged.
     */
    private boolean stopCpvTest = false;

    // Mask and value sent with the COV I/O control request
    static final ByteCollection COV_FINAL_MASK = new ByteCollection(4);
    /**
     * These static 4-byte buffers are shared by every instance. Bit 5, once set in the mask, stays
     * set for all later requests, including returnControlToECU.
     */
    static final ByteCollection COV_FINAL_VALUE = new ByteCollection(4);

    /**
     * Instantiates a new evapIO control.
     *
     * @param evapImpl
     *            the EVAP application implementation
     */

    public EvapIOControl(EvapImpl evapImpl) {
        this.evapImpl = evapImpl;
        moduleController = getModuleController();
        // Signals must be loaded before the SuperSignals below, because getSignal searches
        // signalsList and returns null for ids that are not there.
        signalsList = setSignals();
        // Define SuperSignals for the valves under I/O control
        SuperSignal rvSuperSignal = new SuperSignal(getSignal(EvapSignalsConstants.ERV));
        superSignalsMap.put(getSignal(EvapSignalsConstants.ERV), rvSuperSignal);
        SuperSignal cvvSuperSignal = new SuperSignal(getSignal(EvapSignalsConstants.CVV));
        superSignalsMap.put(getSignal(EvapSignalsConstants.CVV), cvvSuperSignal);
    }

    /**
     * Sends a shortTermAdjustment I/O control with the COV mask and value.
     *
     * @param didID
     *            the DID to adjust
     * @param state
     *            the state of the COV bit
     * @return true if the request was sent
     */
    public boolean shortTermAdjustment(int didID, boolean state) {
        boolean returnVal = false;

        // Only DID 0x0389 updates bit 5. Any other DID is sent the mask and value exactly as they
        // currently stand.
        if (didID == 0x0389) {
            // The mask selects bit 5 for control, and the value carries the requested state.
            COV_FINAL_MASK.setBit(5, true);
            COV_FINAL_VALUE.setBit(5, state);
            LOG.debug("COV MASK :" + COV_FINAL_MASK);
            LOG.debug("COV VALUE :" + COV_FINAL_VALUE);

        }
        try {
            DidController controller = getDidController(didID);
            if (controller != null) {
                controller.shortTermAdjustment(COV_FINAL_VALUE, COV_FINAL_MASK);
                returnVal = true;
            }

        } catch (FdtCommsException e) {
            LOG.error(e + ": FAILED shortTermAdjustment - ModifyPID ");
        }
        return returnVal;

    }

    /**
     * Used to return control of the ECU to itself when we are done.
     * The command is the IO Control 0x00.
     */
    public boolean returnControlToECU(int didID) {
        // Reuses the shared COV mask, so control is returned for the same bits that
        // shortTermAdjustment selected.
        boolean returnVal = false;
        try {
            DidController controller = getDidController(didID);
            if (controller != null) {
                controller.returnControlToECU(COV_FINAL_MASK);
                returnVal = true;
            }

        } catch (FdtCommsException e) {
            LOG.error("FAILED returnControlToECU - Exit Command " + e);
        }
        return returnVal;
    }

    /**
     * Method for request Security access.
     *
     * @return true if security access request is successful
     */
    public boolean sendSecurityAccess() {
        try {
            // with Comms Service
            ModuleController controller = getModuleController();
            if (controller == null) {
                LOG.error("Security Request failed: no module controller");
                return false;
            }
            controller.requestSecurityAccess(SecurityLevel.LEVEL_3);
            return true;
        } catch (FdtCommsException e) {
            LOG.error("Security Request failed for module " + e);

            // The popup result decides the outcome: Retry calls this method again and returns its
            // result, and Cancel stops the application and returns false.
            if (SecurityAccessErrorPopup.showSecurityAccessErrorPopup(
                    Translator.getMessage("iocontrolfailure.securityAccessDenied"),
                    new String[] { Translator.getMessage("neg.response.security") })) {
                LOG.info("User Clicked Retry..");
                return sendSecurityAccess();
            } else {
                LOG.info("User Clicked Cancel..");
                evapImpl.stopApp();
            }
        }
        return false;
    }

    /**
     * Method to get DID Controller.
     *
     * @return DID controller
     */
    public DidController getDidController(int didID) {
        // Lazily created. If creation fails the cached controller is not replaced, so the next call
        // tries again.
        if (didController == null || didControllerID != didID) {
            try {
                ModuleController controller = getModuleController();
                if (controller == null) {
                    LOG.error("No module controller to create DidController for DID:" + didID);
                    return null;
                }
                // with services(Comms Service)
                didController = controller.createDidController(didID);
                didControllerID = didID;
            } catch (FdtCommsException e) {
                LOG.error(e + ":Failed to create DidController for DID:" + didID);
                return null;
            }
        }
        return didController;
    }

    /**
     * Method to get Module Controller.
     *
     * @return Module controller
     */
    public ModuleController getModuleController() {
        // Lazily fetched from the PCM. If that fails the field stays null and the next call
        // retries.
        if (moduleController == null) {
            try {
                moduleController = evapImpl.getModuleController(EvapSignalsConstants.PCM_NODE_ADDRESS);
            } catch (FdtCommsException e) {
                LOG.error("Failed to get modulecontroller", e);
            }
        }
        return moduleController;
    }

    /**
     * Method to command RV ON or OFF.
     * 
     * @param dutyCycle
     *            Desired duty cycle of the RV
     */

    public void commandRV(int dutyCycle) {
        LOG.info("Toggle RV with " + dutyCycle);

        try {
            // Any exception, including one caused by a missing signal or converter, is logged and
            // swallowed, so callers cannot tell whether the command was sent.
            requestIoControl(superSignalsMap.get(getSignal(EvapSignalsConstants.ERV)),
                    getConvertedValue(getSignal(EvapSignalsConstants.ERV), dutyCycle));
        } catch (Exception e) {
            LOG.error("Command RV unsuccessful: " + e);
        }
    }

    /**
     * Method to command CVV ON or OFF.
     * 
     * @param dutyCycle
     *            Desired duty cycle of the CVV
     */

    public void commandCVV(int dutyCycle) {
        LOG.info("Toggle CVV with " + dutyCycle);
        try {
            // Unlike commandRV, a successful CVV request is followed by a 1500 ms busy wait on the
            // calling thread.
            requestIoControl(superSignalsMap.get(getSignal(EvapSignalsConstants.CVV)),
                    getConvertedValue(getSignal(EvapSignalsConstants.CVV), dutyCycle));
            // Delay after commanding the CVV
            addWait(1500);
        } catch (Exception e) {
            LOG.error("Command CVV unsuccessful: " + e);
        }
    }

    /**
     * Method to set the signal and the identifier given with IO control
     * for signals that will be subjected to IO control operation.
     *
     * @param superSignal
     *            SuperSignal
     * @param newValue
     *            new Value
     *
     */
    public void requestIoControl(SuperSignal superSignal, ByteCollection newValue) {

        if (newValue == null) {
            LOG.error("Request I/O control skipped: no raw value for " + superSignal);
            return;
        }
        superSignal.setValue(newValue);
        // A failed request is only logged. Nothing is retried or thrown.
        boolean result = evapImpl.enterIOControl(superSignal);

        if (!result) {
            if (!stopCpvTest) {
                LOG.info("Request I/O control -Handle  ");
                LOG.info("superSignal: " + superSignal + " newValue: " + newValue);
            }
        }

    }

    /**
     * Method to get Signal with signal id.
     *
     * @return Signal
     */
    public Signal getSignal(String id) {
        Signal signal = null;
        for (Signal entry : signalsList) {

            // Ids are matched without regard to case, the first match wins, and null is returned
            // when nothing matches.
            if (entry.getSignalId().equalsIgnoreCase(id)) {
                return entry;
            }
        }
        return signal;
    }

    /**
     * Method to collect the required signals from the application's signal list.
     *
     * @return the list of required signals
     */
    private List<Signal> setSignals() {
        // Only signals whose id exactly equals one of these ids, including case, are kept, so
        // getSignal cannot find any other signal.
        String[] requiredVBVSignals = { EvapSignalsConstants.RPM, EvapSignalsConstants.CPV, EvapSignalsConstants.CVV, EvapSignalsConstants.EVBV,
                EvapSignalsConstants.FTP_V, EvapSignalsConstants.RPM_DSD, EvapSignalsConstants.FTP_P, EvapSignalsConstants.ERV };
        List<Signal> signals = evapImpl.getSignalList();
        for (Signal signal : signals) {
            if (Arrays.asList(requiredVBVSignals).contains(signal.getSignalId())) {
                // set the Signal
                LOG.info("setSignal: " + signal);
                // Entries are appended to the existing field list, so calling this method twice
                // would duplicate them.
                signalsMap.put(signal.getSignalId(), signal);
                signalsList.add(signal);
            }
        }
        // Returns the field itself, so the constructor's assignment leaves signalsList as the same
        // list.
        return signalsList;
    }

    // ---------- converter to raw value ------------//

    /**
     * Method to get converted value from the given signal and new value.
     *
     * @param signal
     *            Signal
     * @param newValue
     *            new Value
     * @return signal value
     */
    public ByteCollection getConvertedValue(Signal signal, int newValue) {
        // Returns null if no converter is available, if the converter's signal is not a
        // CommsSignal or if encoding fails.
        CommsSignal commsSignal = null;
        ByteCollection newRaw = null;
        Converter<?> converter = getConverter(signal);
        if (converter == null) {
            return null;
        }
        @SuppressWarnings("rawtypes")
        com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal converterSignal = converter.getSignal();
        if (converterSignal instanceof CommsSignal) {
            commsSignal = (CommsSignal) converterSignal;
        }
        try {
            // get codec
            if (commsSignal != null) {
                // Encodes newValue as an Integer using the sub-field definition, into a buffer the
                // size of the whole DID.
                DataTypeConverter<Integer> codec = new DataTypeConverter<>(commsSignal.getSubField(), Integer.class,
                        null);
                // create raw value
                newRaw = codec.encode(newValue, (int) commsSignal.getDid().getByteSize());
            }
        } catch (DataEncodingException e) {
            LOG.error("encodeDoubleValue failed", e);
        } catch (DiagnosticServerException e) {

            LOG.error("Unable to get codec for signal", e);
        }
        return newRaw;
    }

    /**
     * Method to get the converter form the signal.
     *
     * @param signal
     *            Signal
     * @return Converter
     */
    private Converter<?> getConverter(Signal signal) {
        // --- Create a converter for the byte/bit signal ---//
        Object converter = null;
        // When the user has chosen a unit, the converter works in that unit instead of the
        // signal's default.
        Unit cachedUnit = Common.getUserUnit(signal, evapImpl.getApplication());

        try {
            if (cachedUnit != null) {
                converter = getCommsService().createUnitConverter(signal, cachedUnit);
            } else {
                converter = getCommsService().createConverter(signal);
            }
        } catch (Exception e) {
            // On any failure null is returned, and the cast passes null through.
            LOG.error(e.getMessage(), e);
        }

        return (Converter<?>) converter;
    }

    /**
     * Get the Comms service.
     *
     * @return Comms service
     */
    private Comms getCommsService() {
        // Looked up once. If the service is unavailable the field stays null and the lookup is
        // retried on the next call.
        if (commsService == null) {
            try {
                commsService = ServiceManagerFactory.getInstance().getServiceManager().getService(Comms.class);
            } catch (ServiceNotAvailableException | ServiceManagerNotFoundException e) {
                LOG.error("getCommsService failed", e);
            }
        }
        return commsService;
    }

    /**
     * This flag only changes logging in requestIoControl.
     */
    public void setStopFlag(boolean stopCpvTest) {
        this.stopCpvTest = stopCpvTest;

    }

    /**
     * Delay method.
     *
     * @param timer
     *            delay value in milli seconds
     * @return true, when completion of the timer delay.
     */
    public boolean addWait(int timer) {
        // Spins on the wall clock, so the calling thread stays busy for the whole delay. A zero or
        // negative timer returns at once, and the int-to-long addition cannot overflow.
        long finishTime = System.currentTimeMillis() + timer;
        while (System.currentTimeMillis() < finishTime) {
            // do nothing
        }

        return true;
    }

}

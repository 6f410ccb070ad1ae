package com.melbevan.fdt.application.core.iocontrol;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.dtc.NRCHandler;
import com.melbevan.fdt.application.core.dtc.NRCodeOrError;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Output state control of one DID: the signals of the DID the tool commands, sent together with
 * one combined value and mask, and handed back to the module one by one or all at once.
 */
public class SuperDidController {

    private static final Logger LOG = LoggerFactory.getLogger(SuperDidController.class);

    private final DidController didController;
    private final Map<String, SuperSignal> signalMap = new HashMap<>();
    private final List<Signal> releasedSignals = new ArrayList<>();
    private NRCodeOrError nrcOrError;
    private String parameter;

    public SuperDidController(final DidController didController) {
        this.didController = didController;
    }

    public DidController getDidController() {
        return didController;
    }

    /** The signal's DATALOGGER_ALGORITHM parameter. */
    public void setParameter(final String parameter) {
        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }

    /** @return the controlled signals by signal id */
    public Map<String, SuperSignal> getSignalMap() {
        return signalMap;
    }

    /** @return the controlled signal of that signal id, or null when it is not controlled */
    public SuperSignal getSignal(final String signalId) {
        return signalMap.get(signalId);
    }

    public void addSignal(final SuperSignal superSignal) {
        signalMap.put(superSignal.getSignal().getSignalId(), superSignal);
    }

    /** @return the signals handed back to the module by the last clear */
    public List<Signal> getReleasedSignals() {
        return releasedSignals;
    }

    /** @return the last failure, never cleared by a success */
    public NRCodeOrError getNrcOrError() {
        return nrcOrError;
    }

    /**
     * Commands the signal's value, together with the values of the DID's other controlled
     * signals.
     *
     * @return true when the module took the value
     */
    public boolean shortTermAdjustment(final SuperSignal superSignal) {
        final boolean wasControlled = signalMap.containsKey(superSignal.getSignal().getSignalId());
        addSignal(superSignal);
        ByteCollection value = null;
        ByteCollection mask = null;
        for (final SuperSignal signal : signalMap.values()) {
            value = or(or(value, signal.getCurrentValue()), signal.getValueAdd());
            mask = or(mask, signal.getMask());
        }
        try {
            didController.shortTermAdjustment(value, mask);
            return true;
        } catch (FdtCommsException e) {
            LOG.info("Short term adjustment of {} failed", superSignal.getSignal().getSignalId(), e);
            if (!wasControlled) {
                signalMap.remove(superSignal.getSignal().getSignalId());
            }
            nrcOrError = NRCHandler.handleFdtCommsExceptions(e);
            return false;
        }
    }

    /**
     * Hands the signal back to the module.
     *
     * @return true when the module accepted
     */
    public boolean returnControlToECU(final SuperSignal superSignal) {
        try {
            didController.returnControlToECU(superSignal.getMask());
            signalMap.remove(superSignal.getSignal().getSignalId());
            superSignal.setControlEnabled(false);
            return true;
        } catch (FdtCommsException e) {
            LOG.info("Return control of {} failed", superSignal.getSignal().getSignalId(), e);
            nrcOrError = NRCHandler.handleFdtCommsExceptions(e);
            return false;
        }
    }

    /**
     * Hands every controlled signal of the DID back to the module.
     *
     * @return true when the module accepted, or nothing was controlled
     */
    public boolean clearDidSignals() {
        releasedSignals.clear();
        if (signalMap.isEmpty()) {
            return true;
        }
        ByteCollection mask = null;
        for (final SuperSignal signal : signalMap.values()) {
            mask = or(mask, signal.getMask());
        }
        try {
            didController.returnControlToECU(mask);
        } catch (FdtCommsException e) {
            LOG.info("Return control of the DID failed", e);
            nrcOrError = NRCHandler.handleFdtCommsExceptions(e);
            return false;
        }
        clearAllSignals();
        return true;
    }

    /** Forgets the controlled signals, listing them as released, without telling the module. */
    public boolean clearAllSignals() {
        releasedSignals.clear();
        for (final SuperSignal signal : signalMap.values()) {
            signal.setControlEnabled(false);
            releasedSignals.add(signal.getSignal());
        }
        signalMap.clear();
        return true;
    }

    private static ByteCollection or(final ByteCollection first, final ByteCollection second) {
        if (first == null) {
            return second == null ? null : new ByteCollection(second.toArray(), second.getSize());
        }
        return second == null ? first : first.or(second);
    }
}

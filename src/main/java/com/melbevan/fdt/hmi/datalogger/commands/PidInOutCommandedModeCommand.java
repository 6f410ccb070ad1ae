/*
 * Puts one signal into commanded mode or releases it, through an
 * OutputStateControlCommandReceiver, and reports the outcome to an optional originator. The
 * intoMode flag picks the path in execute. Entering uses enterCommandedModeSpecial when a special
 * HMI signal was set beforehand, otherwise enterCommandedMode with the HMI signal of a
 * live-display originator. Releasing uses exitCommandedMode. Each path ends in an integer code
 * where 0 means success: the originator then gets success with the items the receiver listed as
 * released, and any other code gets error. equals and hashCode cover only the mode flag, signal ID
 * and current value.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayWidgetCommandedModeCommandOriginator;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.mdx.MdxServiceException;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.MDLItem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command to put a Runtime signal into commanded mode / release from commanded mode
 */
public class PidInOutCommandedModeCommand extends AbstractCommand<OutputStateControlCommandReceiver, Integer, RuntimeException> {
    private static final transient Logger LOG = LoggerFactory.getLogger(PidInOutCommandedModeCommand.class);
    private boolean intoMode;
    private SignalId signalID;
    private ByteCollection currentValue;
    private PidInOutCommandedModeCommandOriginator pidInOutCommandedModeCommandOriginator;
    /**
     * Written only by the release path of execute; entering commanded mode leaves it as it was, so
     * it reflects the last release rather than the last run.
     */
    private boolean commandSuccessfullyExecuted = false;
    /**
     * A non-zero value makes execute report an error to the originator instead of success; each run
     * sets it.
     */
    private int commandSuccessfullyExecutedCode = 0;
    /**
     * When non-null, execute enters commanded mode through enterCommandedModeSpecial with this
     * signal and does not ask the originator for one; it has no effect on release.
     */
    private HmiSignal specialHMISignal = null;

    /**
     * The originator may be null; execute then reports the outcome only through its return value.
     */
    public PidInOutCommandedModeCommand(boolean intoMode, SignalId signalID, ByteCollection currentValue,
            PidInOutCommandedModeCommandOriginator pidInOutCommandedModeCommandOriginator) {
        this.intoMode = intoMode;
        this.signalID = signalID;
        this.currentValue = currentValue;
        this.pidInOutCommandedModeCommandOriginator = pidInOutCommandedModeCommandOriginator;
    }

    public boolean isIntoMode() {
        return intoMode;
    }

    public void setIntoMode(boolean intoMode) {
        this.intoMode = intoMode;
    }

    public SignalId getSignalID() {
        return signalID;
    }

    public void setSignalID(SignalId signalID) {
        this.signalID = signalID;
    }

    public ByteCollection getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(ByteCollection currentValue) {
        this.currentValue = currentValue;
    }

    public boolean isCommandSuccessfullyExecuted() {
        return commandSuccessfullyExecuted;
    }

    /**
     * Must be called before execute to change the path that execute takes.
     */
    public void setSpecialSignal(HmiSignal specialHMISignal) {
        this.specialHMISignal = specialHMISignal;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        // Example: into mode with member hashes 10 and 20 gives 1 + 1 + 10 + 20 = 32.
        hash += (isIntoMode() ? 1 : 0);
        hash += getSignalID().hashCode();
        hash += getCurrentValue().hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PidInOutCommandedModeCommand other = (PidInOutCommandedModeCommand) obj;
        return (this.isIntoMode() == other.isIntoMode() && this.getSignalID() == other.getSignalID() && this.getCurrentValue() == other.getCurrentValue());
    }

    public String getLoggingDetails() {
        return isIntoMode() + ", " + getSignalID() + getCurrentValue().toString();
    }

    @Override
    public Integer execute(OutputStateControlCommandReceiver outputStateControlCommandReceiver) {
        // The receiver fills this list while entering commanded mode; the release path never
        // passes it on, so the originator's success call then gets it empty.
        List<MDLItem> releasedRuntimeCommandsAndSignals = new ArrayList<MDLItem>();
        if (intoMode) {
            try {
                if (specialHMISignal != null) {
                    commandSuccessfullyExecutedCode = outputStateControlCommandReceiver.enterCommandedModeSpecial(signalID, currentValue,
                            releasedRuntimeCommandsAndSignals, specialHMISignal);
                } else {
                    HmiSignal hmiSignal = null;
                    // Only a live-display originator supplies an HMI signal; any other originator,
                    // or none, leaves it null for the receiver.
                    if (pidInOutCommandedModeCommandOriginator instanceof LiveDisplayWidgetCommandedModeCommandOriginator) {
                        hmiSignal = ((LiveDisplayWidgetCommandedModeCommandOriginator) pidInOutCommandedModeCommandOriginator).getHmiSignal();
                    }
                    commandSuccessfullyExecutedCode = outputStateControlCommandReceiver.enterCommandedMode(signalID, currentValue,
                            releasedRuntimeCommandsAndSignals, hmiSignal);
                }
            } catch (MdxResolutionException | MdxServiceException e) {
                // The failure is logged, not rethrown, and the code is set to a non-zero value,
                // which decides what the originator is told.
                LOG.error("Unable to retrieve signal MDX", e);
                commandSuccessfullyExecutedCode = -1;
            }
        } else {
            // Release returns only a boolean, so the code is derived from it and still decides what
            // the originator hears.
            commandSuccessfullyExecuted = outputStateControlCommandReceiver.exitCommandedMode(signalID, currentValue);
            commandSuccessfullyExecutedCode = commandSuccessfullyExecuted ? 0 : -1;
        }
        if (pidInOutCommandedModeCommandOriginator != null) {
            if (commandSuccessfullyExecutedCode == 0) {
                pidInOutCommandedModeCommandOriginator.success(this, releasedRuntimeCommandsAndSignals);
            } else {
                pidInOutCommandedModeCommandOriginator.error(this);
            }
        }
        // Returns 0 on success, otherwise the receiver's non-zero code or -1.
        return commandSuccessfullyExecutedCode;
    }
}

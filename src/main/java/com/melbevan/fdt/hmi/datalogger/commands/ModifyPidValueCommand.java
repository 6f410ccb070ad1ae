/*
 * Carries a PID modify request to an OutputStateControlCommandReceiver: an increment-or-set flag,
 * a signal id and a byte value. The receiver's modifyPidValue answer becomes the command's Boolean
 * result. The setters can replace the three fields until execute runs, and equals, hashCode and
 * the logging text are all built from those fields.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.user.config.SignalId;

/**
 * This is a CommandObject used to send a modify  value  request to any of the receivers on the stream.
 */
public class ModifyPidValueCommand extends AbstractCommand<OutputStateControlCommandReceiver, Boolean, RuntimeException>
{
    private boolean incValue;
    private SignalId   signalID;
    private ByteCollection newValue;

    /**
     * Starts true and is overwritten with the receiver's answer on each execute call.
     */
    private boolean executedSuccessFully = true;

    public ModifyPidValueCommand(boolean incValue, SignalId signalID, ByteCollection newValue)
    {
        this.incValue = incValue;
        this.signalID = signalID;
        this.newValue = newValue;
    }

    public boolean isIncValue()
    {
        return incValue;
    }

    public void setIncValue(boolean incValue)
    {
        this.incValue = incValue;
    }

    public SignalId getSignalID()
    {
        return signalID;
    }

    public void setSignalID(SignalId signalID)
    {
        this.signalID = signalID;
    }

    public ByteCollection getNewValue()
    {
        return newValue;
    }

    public void setNewValue(ByteCollection newValue)
    {
        this.newValue = newValue;
    }

    @Override
    public int hashCode()
    {
        // Sums 1, the flag as 0 or 1, and the two field hashes. For example, flag true, signal
        // hash 10 and value hash 20 give 1 + 1 + 10 + 20 = 32. A null signal or value makes this
        // throw.
        int hash = 1;

        hash += isIncValue() ? 1 : 0;
        hash += getSignalID().hashCode();
        hash += getNewValue().hashCode();

        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null)
        {
            return false;
        }

        if (this.getClass() != obj.getClass())
        {
            return false;
        }

        ModifyPidValueCommand other = (ModifyPidValueCommand) obj;

        // The flag is compared by value, while the signal id and new value must be the very same
        // instances rather than merely equal ones.
        return ((isIncValue() == other.isIncValue())
                && (this.getSignalID() == other.getSignalID())
                && (this.getNewValue() == other.getNewValue()));

    }

    protected String getLoggingDetails()
    {
        // Produces text such as "true, <signal>, <value>"; the new value must be non-null because
        // toString is called on it.
        return (isIncValue()) + ", " + getSignalID() + ", " + getNewValue().toString();
    }

    @Override
    public Boolean execute(OutputStateControlCommandReceiver outputStateControlCommandReceiver)
    {
        executedSuccessFully = outputStateControlCommandReceiver.modifyPidValue(incValue, signalID, newValue);
        return executedSuccessFully;
    }
}

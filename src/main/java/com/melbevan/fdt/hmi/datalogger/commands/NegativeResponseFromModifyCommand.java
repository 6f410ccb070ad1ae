package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command Object that retrieves the current negative response code from the receiver, or 0 if there is none.
 */
public class NegativeResponseFromModifyCommand extends AbstractCommand<OutputStateControlCommandReceiver, Integer, RuntimeException>
{

    @Override
    public Integer execute(OutputStateControlCommandReceiver receiver)
    {
        // 0 is returned when no NRCodeOrError is stored; the getter is called twice.
        if (receiver.getCurrentNrCodeOrError() != null)
        {
            return receiver.getCurrentNrCodeOrError().getNegResCode();
        }
        return 0;
    }
}

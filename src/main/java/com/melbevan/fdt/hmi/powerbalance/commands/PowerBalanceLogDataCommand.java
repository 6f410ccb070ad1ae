/*
 * Command that, when executed, calls logData on its receiver, ignores the boolean result and
 * returns null.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * PowerBalanceLogDataCommand
 * 
 *
 */
public class PowerBalanceLogDataCommand extends AbstractCommand<PowerBalanceLogDataCommandReceiver, Void, RuntimeException>
{
    @Override
    public Void execute(PowerBalanceLogDataCommandReceiver receiver)
    {
        receiver.logData();
        return null;
    }
}

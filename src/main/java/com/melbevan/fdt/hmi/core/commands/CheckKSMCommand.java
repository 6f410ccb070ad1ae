/*
 * Forwards the rapid data stop event given at construction to a CheckKSMCommandReceiver and
 * returns the receiver's boolean verdict, autoboxed, as the command result.
 */
package com.melbevan.fdt.hmi.core.commands;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Command that asks its receiver to check the KSM.
 */
public class CheckKSMCommand extends AbstractCommand< CheckKSMCommandReceiver, Boolean, RuntimeException>
{
    /**
     * Whatever the constructor received, null included, is passed to the receiver unchanged.
     */
    private RapidDataStopEvent rapidDataStopEvent = null;

    public CheckKSMCommand( RapidDataStopEvent rapidDataStopEvent)
    {
        super();
        this.rapidDataStopEvent = rapidDataStopEvent;
    }

    @Override
    public Boolean execute( CheckKSMCommandReceiver receiver)  
    {
        int flag = 0;
        return receiver.checkKSM(rapidDataStopEvent);
    }
}

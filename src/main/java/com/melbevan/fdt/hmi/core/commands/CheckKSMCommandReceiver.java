package com.melbevan.fdt.hmi.core.commands;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;

/**
 * Receiver of {@link CheckKSMCommand}s.
 */
public interface CheckKSMCommandReceiver
{
   /**
    * Checks the KSM.
    * @return the result of the KSM check
    */
  boolean checkKSM( RapidDataStopEvent rapidDataStopEvent);
}

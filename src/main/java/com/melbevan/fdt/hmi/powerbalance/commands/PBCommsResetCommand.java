/*
 * Stateless command that asks its communications receiver to reset comms and returns no value.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

public class PBCommsResetCommand extends AbstractCommand<PBCommsCommandReceiver, Void, RuntimeException>
{

   @Override
   public Void execute(PBCommsCommandReceiver pbReceiver) {
      pbReceiver.resetComms();
      return null;
   }
}

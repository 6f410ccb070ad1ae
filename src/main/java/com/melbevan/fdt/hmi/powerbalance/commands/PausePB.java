/*
 * Stateless command that asks the communications receiver to pause the power balance run.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

public class PausePB extends AbstractCommand<PBCommsCommandReceiver, Void, RuntimeException>
{
   @Override
   public Void execute(PBCommsCommandReceiver receiver) throws RuntimeException
   {
      receiver.pausePowerBalance();
      return null;
   }
}

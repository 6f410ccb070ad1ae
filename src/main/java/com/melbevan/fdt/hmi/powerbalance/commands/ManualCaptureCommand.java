/*
 * Command that triggers a manual recording on its receiver; the boolean that record returns is
 * discarded.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

public class ManualCaptureCommand extends AbstractCommand<ManualCaptureCommandReceiver, Void, RuntimeException>
{

   @Override
   public Void execute(ManualCaptureCommandReceiver commandReceiver)
   {
      commandReceiver.record();
      return null;
   }
}

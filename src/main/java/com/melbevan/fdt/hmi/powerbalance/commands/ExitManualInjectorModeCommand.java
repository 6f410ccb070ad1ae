/*
 * Command that leaves manual injector mode by having its receiver cancel every disabled injector;
 * it carries no state of its own.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

public class ExitManualInjectorModeCommand
   extends AbstractCommand<ManualInjectorCommandReceiver, Void, RuntimeException>
{
   @Override
   public Void execute(ManualInjectorCommandReceiver manualInjectorCommandReceiver)
   {
      manualInjectorCommandReceiver.cancelAllDisabledInjectors();
      return null;
   }
}

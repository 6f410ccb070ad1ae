/*
 * Stateless command that has an AC status receiver raise its AC-on notification;
 * HideNotificationPopUpCommand targets the same receiver to hide it.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command to launch AC status notification dialog
 */
public class NotifyACStatusCommand extends AbstractCommand<NotifyACStatusReceiver, Void, RuntimeException>
{

   @Override
   public Void execute(NotifyACStatusReceiver notifyACStatusReceiver)
   {
      notifyACStatusReceiver.notifyACOn();
      return null;
   }
}

/*
 * Stateless command that has an AC status receiver hide its notification popup;
 * NotifyACStatusCommand targets the same receiver to show it.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command to launch AC status hide popup dialog
 */
public class HideNotificationPopUpCommand extends AbstractCommand<NotifyACStatusReceiver, Void, RuntimeException>
{

   @Override
   public Void execute(NotifyACStatusReceiver notifyACStatusReceiver)
   {
      notifyACStatusReceiver.hideNotificationPopUp();
      return null;
   }
}

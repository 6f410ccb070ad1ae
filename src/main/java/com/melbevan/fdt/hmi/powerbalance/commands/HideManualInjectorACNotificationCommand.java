/*
 * Asks a manual injector mode receiver to hide its AC notification; it holds no fields, so every
 * instance behaves the same and returns no value.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command to launch hide notification from manual injector mode
 */
public class HideManualInjectorACNotificationCommand extends AbstractCommand<NotifyManualInjectorModeReceiver, Void, RuntimeException>
{

   @Override
   public Void execute(NotifyManualInjectorModeReceiver notifyManualInjectorModeReceiver)
   {
      notifyManualInjectorModeReceiver.hideManualInjectorACNotification();
      return null;
   }
}

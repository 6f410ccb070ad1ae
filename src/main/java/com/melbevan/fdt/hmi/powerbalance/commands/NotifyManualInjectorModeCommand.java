package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Tells power balance that the user has started manual injector mode.
 * HideManualInjectorACNotificationCommand goes to the same receiver.
 */
public class NotifyManualInjectorModeCommand extends AbstractCommand<NotifyManualInjectorModeReceiver, Void, RuntimeException>
{
   @Override
   public Void execute(NotifyManualInjectorModeReceiver notifyManualInjectorModeReceiver)
   {
      notifyManualInjectorModeReceiver.notifyManualInjectorMode();
      return null;
   }
}

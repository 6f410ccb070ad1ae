package com.melbevan.fdt.hmi.powerbalance.commands;

/**
 * This interface declares 2 methods;
 * 1) notifyManualInjectorMode in order to notify Manual Injector mode is in start
 *
 * 2) hideManualInjectorACNotification in order to hide the manual injector AC notification
 */
public interface NotifyManualInjectorModeReceiver
{
   /**
    * HideManualInjectorACNotificationCommand uses only the second method of this interface.
    */
   public void notifyManualInjectorMode();
   public void hideManualInjectorACNotification();
}

/*
 * Receiver targeted by both NotifyACStatusCommand and HideNotificationPopUpCommand.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

public interface NotifyACStatusReceiver
{
   public void notifyACOn();
   public void hideNotificationPopUp();
}

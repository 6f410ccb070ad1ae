/*
 * Receiver contract shared by NotifyACStatusCommand and HideNotificationPopUpCommand, one method
 * each.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

public interface NotifyACStatusReceiver {
  void notifyACOn();

  void hideNotificationPopUp();
}

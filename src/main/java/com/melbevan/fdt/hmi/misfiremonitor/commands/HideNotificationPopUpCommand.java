/*
 * Command that asks a NotifyACStatusReceiver to hide its notification pop-up;
 * NotifyACStatusCommand drives that receiver's other method.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.otx.command.AbstractCommand;

public class HideNotificationPopUpCommand extends AbstractCommand<NotifyACStatusReceiver, Void, RuntimeException> {

  @Override public Void execute(NotifyACStatusReceiver notifyACStatusReceiver) {
    notifyACStatusReceiver.hideNotificationPopUp();
    return null;
  }
}

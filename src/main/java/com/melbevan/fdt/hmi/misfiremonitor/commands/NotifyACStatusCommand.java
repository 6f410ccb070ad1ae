/*
 * Command that calls notifyACOn on a NotifyACStatusReceiver; HideNotificationPopUpCommand uses
 * that receiver's other method.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.otx.command.AbstractCommand;

public class NotifyACStatusCommand extends AbstractCommand<NotifyACStatusReceiver, Void, RuntimeException> {

  @Override
  public Void execute(NotifyACStatusReceiver notifyACStatusReceiver) {
    notifyACStatusReceiver.notifyACOn();
    return null;
  }
}

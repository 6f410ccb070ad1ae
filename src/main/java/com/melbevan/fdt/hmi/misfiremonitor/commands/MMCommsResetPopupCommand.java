/*
 * Command that calls showPopup on an MMCommsCommandReceiver; the boolean that call returns is
 * dropped and execute returns null.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.otx.command.AbstractCommand;

public class MMCommsResetPopupCommand extends AbstractCommand<MMCommsCommandReceiver, Void, RuntimeException> {

  @Override
  public Void execute(MMCommsCommandReceiver commandStatusReceiver) {
    commandStatusReceiver.showPopup();
    return null;
  }
}

/*
 * Command that asks an MMCommsCommandReceiver to reset comms through resetComms and returns no
 * result.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.otx.command.AbstractCommand;

public class MMCommsResetCommand extends AbstractCommand<MMCommsCommandReceiver, Void, RuntimeException> {

  @Override
  public Void execute(MMCommsCommandReceiver mmReceiver) {
    mmReceiver.resetComms();
    return null;
  }
}

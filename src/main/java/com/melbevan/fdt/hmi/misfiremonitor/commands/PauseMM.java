/*
 * Command that calls pauseMisfire on an MMCommsCommandReceiver; its declared RuntimeException
 * matches the command's failure type.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.otx.command.AbstractCommand;

public class PauseMM extends AbstractCommand<MMCommsCommandReceiver, Void, RuntimeException>{

  @Override
  public Void execute(MMCommsCommandReceiver receiver) throws RuntimeException {
    receiver.pauseMisfire();
    return null;
  }
}

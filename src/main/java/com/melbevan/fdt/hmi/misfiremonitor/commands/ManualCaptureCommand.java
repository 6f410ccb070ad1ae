/*
 * Command that calls record on a ManualCaptureCommandReceiver and drops the boolean that call
 * returns.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.otx.command.AbstractCommand;

public class ManualCaptureCommand extends AbstractCommand<ManualCaptureCommandReceiver, Void, RuntimeException>{

  @Override
  public Void execute(ManualCaptureCommandReceiver receiver) {
    receiver.record();
    return null;
  }
}

/*
 * Command that calls logData on its receiver; the boolean logData returns is dropped and execute
 * returns null.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.otx.command.AbstractCommand;

public class MisfireMonitorLogDataCommand
    extends AbstractCommand<MisfireMonitorLogDataCommandReceiver, Void, RuntimeException> {

  @Override
  public Void execute(MisfireMonitorLogDataCommandReceiver receiver) {
    receiver.logData();
    return null;
  }
}

/*
 * Command that forwards a device-error flag to its receiver's error handler and returns null.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

import com.melbevan.otx.command.AbstractCommand;

public class TransmissionClutchLeakTestRestartCommand
    extends
    AbstractCommand<TransmissionClutchLeakTestRestartCommandReceiver, Void, RuntimeException> {
  
  /**
   * Fixed at construction and handed unchanged to handleDeviceError on every execute.
   */
  private boolean pvtError;

  public TransmissionClutchLeakTestRestartCommand(boolean pvtError) {
    super();
    this.pvtError = pvtError;
  }

  @Override
  public Void execute(TransmissionClutchLeakTestRestartCommandReceiver recordingStatusReceiver) {
    recordingStatusReceiver.handleDeviceError(pvtError);
    return null;
  }

}

/*
 * Command carrying one exception fixed at construction and handing it to the receiver's
 * saveLastException when executed.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.otx.command.AbstractCommand;

public class MMCommsSaveExceptionCommand extends AbstractCommand<MMCommsCommandReceiver, Void, RuntimeException> {

  private final Exception lastException;

  public MMCommsSaveExceptionCommand(Exception lastException) {
    this.lastException = lastException;
  }

  @Override
  public Void execute(MMCommsCommandReceiver receiver) {
    // A null exception makes execution a no-op, so the receiver never receives
    // saveLastException(null).
    if (lastException != null) {
      receiver.saveLastException(lastException);
    }
    return null;
  }
}

/*
 * Command that calls callRegister on its receiver, returning null; it declares Exception as its
 * failure type.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.otx.command.AbstractCommand;

public class CallingRegisterCommand extends AbstractCommand<CallingRegisterCommandReceiver, Void, Exception> {
  @Override
  public Void execute(CallingRegisterCommandReceiver receiver) throws Exception{
    receiver.callRegister();
    return null;
  }
}

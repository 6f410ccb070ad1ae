/*
 * Receiver contract driven by CallingRegisterCommand through a single callRegister call.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

public interface CallingRegisterCommandReceiver {
  void callRegister();
}

/*
 * Receiver contract for ManualCaptureCommand: one record operation returning a boolean.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

public interface ManualCaptureCommandReceiver {
  boolean record();
}

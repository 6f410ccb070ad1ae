/*
 * Receiver contract with one operation taking a boolean that sets the auto-record mode.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

public interface EnableDisableAutoRecordCommandReceiver {
  void setAutoRecord(boolean isAutoRecord);
}

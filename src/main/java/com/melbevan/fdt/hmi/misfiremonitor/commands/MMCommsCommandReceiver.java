/*
 * Receiver contract for misfire comms control; PauseMM and the MMComms commands each call one of
 * its operations.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

public interface MMCommsCommandReceiver {

  void pauseMisfire();

  void resumeMisfire();

  void restartMisfire();

  void resetComms();

  void saveLastException(Exception exception);

  boolean showPopup();
}

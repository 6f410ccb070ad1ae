/*
 * Receiver contract exposing a single operation that clears misfire counts.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

public interface ClearMisfireCountsCommandReceiver {
  void clearMisfireCounts();
}

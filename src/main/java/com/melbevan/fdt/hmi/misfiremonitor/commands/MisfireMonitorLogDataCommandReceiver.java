/*
 * Receiver contract for MisfireMonitorLogDataCommand: a single logData operation returning a
 * boolean.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

public interface MisfireMonitorLogDataCommandReceiver {
  boolean logData();
}

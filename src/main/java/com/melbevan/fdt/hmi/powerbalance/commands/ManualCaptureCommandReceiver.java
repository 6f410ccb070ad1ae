/*
 * Target of ManualCaptureCommand; record reports its outcome as a boolean.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

public interface ManualCaptureCommandReceiver
{
   boolean record();
}

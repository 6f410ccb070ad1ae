/*
 * Receiver for the communications reset, popup, saved exception and pause, resume or restart
 * commands.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

public interface PBCommsCommandReceiver
{
   void resetComms();
   boolean showPopup();
   void saveLastException(Exception e);
   void resumePowerBalance();
   void pausePowerBalance();
   void restartPowerBalance();
}

/*
 * Command that stops IO control for one DID number on the receiver. Equality and hash depend only
 * on that number, so two stop commands for the same DID count as duplicates.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

public class PBStopIOControlCommand
   extends AbstractCommand<PowerBalanceIOControlCommandReceiver, Void, RuntimeException>
{
   private int didNumber;

   public PBStopIOControlCommand(int didNumber)
   {
      this.didNumber = didNumber;
   }

   @Override
   public int hashCode()
   {
      // The DID number itself serves as the hash, which matches equals comparing only that number.
      return didNumber;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      PBStopIOControlCommand other = (PBStopIOControlCommand)obj;
      return getDidNumber() == other.getDidNumber();
   }

   @Override
   public String getLoggingDetails()
   {
      // Logs only the DID number; for example, 7 becomes "7".
      return String.valueOf(getDidNumber());
   }

   public int getDidNumber()
   {
      return didNumber;
   }

   public void setDidNumber(int didNumber)
   {
      this.didNumber = didNumber;
   }

   @Override
   public Void execute(PowerBalanceIOControlCommandReceiver receiver)
   {
      receiver.stopIOControl(didNumber);
      return null;
   }
}

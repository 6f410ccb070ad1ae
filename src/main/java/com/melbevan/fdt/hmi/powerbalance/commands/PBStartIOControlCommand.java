/*
 * Command that starts IO control on a receiver for one DID number and one injector number. Two
 * commands are equal, and hash alike, when both numbers match, so a hash-based collection treats
 * repeats as one entry. Because the setters change those numbers, they also change the hash after
 * construction.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

public class PBStartIOControlCommand
   extends AbstractCommand<PowerBalanceIOControlCommandReceiver, Void, RuntimeException>
{
   private int didNumber;
   private int injectorNum;

   public PBStartIOControlCommand(int didNumber, int injectorNum)
   {
      this.didNumber = didNumber;
      this.injectorNum = injectorNum;
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      // The hash uses a multiplier of 31; for example, DID 5 and injector 2 give 31*(31*1+5)+2 =
      // 1118.
      result = prime * result + didNumber;
      result = prime * result + injectorNum;
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Classes are compared exactly, so a subclass instance never equals an instance of this
      // class.
      if (getClass() != obj.getClass())
         return false;
      PBStartIOControlCommand other = (PBStartIOControlCommand)obj;
      return getDidNumber() == other.getDidNumber() &&
         getInjectorNum() == other.getInjectorNum();
   }

   @Override
   public String getLoggingDetails()
   {
      // Logs the DID, then "== ", then the injector number; for example, 5 and 2 give "5== 2".
      return getDidNumber() + "== " + getInjectorNum();
   }

   public int getDidNumber()
   {
      return didNumber;
   }

   public void setDidNumber(int didNumber)
   {
      this.didNumber = didNumber;
   }

   public int getInjectorNum()
   {
      return injectorNum;
   }

   public void setInjectorNum(int injectorNum)
   {
      this.injectorNum = injectorNum;
   }

   @Override
   public Void execute(PowerBalanceIOControlCommandReceiver receiver)
   {
      receiver.startIOControl(didNumber, injectorNum);
      return null;
   }
}

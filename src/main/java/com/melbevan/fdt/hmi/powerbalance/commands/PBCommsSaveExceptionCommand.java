/*
 * Command that hands an exception captured at construction to the communications receiver for
 * saving.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

public class PBCommsSaveExceptionCommand extends AbstractCommand<PBCommsCommandReceiver, Void, RuntimeException>
{
   private final Exception lastException;

   public PBCommsSaveExceptionCommand(Exception lastException)
   {
      this.lastException = lastException; 
   }

   @Override
   public Void execute(PBCommsCommandReceiver receiver)
   {
      // A null exception makes execute a no-op, so the receiver is never given null.
      if(lastException != null)
      {
         receiver.saveLastException(lastException);
      }
      return null;
   }
}

/*
 * Command that invokes callRegister on its receiver and returns nothing; execute is declared to
 * throw Exception.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

public class CallingRegisterCommand extends AbstractCommand<CallingRegisterCommandReceiver, Void, Exception>
{

   @Override
   public Void execute(CallingRegisterCommandReceiver receiver) throws Exception
   {
      receiver.callRegister();
      return null;
   }

}

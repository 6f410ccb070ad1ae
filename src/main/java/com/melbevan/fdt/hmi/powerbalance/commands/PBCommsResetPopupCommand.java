/*
 * Command that asks the communications receiver to show its popup; the boolean that showPopup
 * returns is discarded.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

public class PBCommsResetPopupCommand extends AbstractCommand<PBCommsCommandReceiver, Void, RuntimeException>
{

   @Override
   public Void execute(PBCommsCommandReceiver commandStatusReceiver) {
      commandStatusReceiver.showPopup();
      return null;
   }
}

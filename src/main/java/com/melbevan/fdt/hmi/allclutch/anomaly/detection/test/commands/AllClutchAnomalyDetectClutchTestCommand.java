/*
 * A command that, when executed against a receiver, asks it to open the precondition screen. It
 * forwards the selection-screen flag fixed at construction and returns no value.
 */
package com.melbevan.fdt.hmi.allclutch.anomaly.detection.test.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * The command used to open the pre-cond screen.
 *
 */
public class AllClutchAnomalyDetectClutchTestCommand
      extends AbstractCommand<AllClutchAnomalyDetectClutchTestCommandReceiver, Void, RuntimeException> {

   /**
    * The only constructor always overwrites this false initializer.
    */
   private boolean selectionScreen = false;

   public AllClutchAnomalyDetectClutchTestCommand(boolean isSelectionScreen) {
      selectionScreen = isSelectionScreen;
   }

   @Override
   public Void execute(AllClutchAnomalyDetectClutchTestCommandReceiver receiver) throws RuntimeException {
      receiver.openPreconditionScreen(selectionScreen);
      return null;
   }
}

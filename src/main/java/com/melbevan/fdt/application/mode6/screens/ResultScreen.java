/*
 * Displays the Mode 6 results screen for a set of combined test data on a dedicated worker thread.
 * showScreen starts that thread, which runs doResultScreen to open the screen with the data bound
 * as a bidirectional argument and remember it. waitForThread lets the caller block until that work
 * finishes.
 */
package com.melbevan.fdt.application.mode6.screens;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.mode6.Mode6Impl;
import com.melbevan.fdt.hmi.mode6.CombinedMode6TestData;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultScreen extends Common implements Runnable
{
   private final Mode6Impl mode6Impl;
   private static final String MODE_6_RESULT_DISPLAY = "Mode6Results";
   private Thread thread = null;
   private final CombinedMode6TestData mode6TestData;

   private static final transient Logger LOG = LoggerFactory.getLogger(ResultScreen.class);

   private static final String M6_DISPLAY_THREAD_NAME = "M6-Results-Display";
    // Save a copy of the current screen
   private Screen currScreen = null;

   public ResultScreen(Mode6Impl mode6Impl, CombinedMode6TestData mode6TestData)
   {
      this.mode6Impl = mode6Impl;
      this.mode6TestData = mode6TestData;
   }

   /**
    * Entry point of the worker thread. A ResourceException from doResultScreen is logged here,
    * since its other two exceptions are already caught inside it.
    */
   public void run()
   {
      try
      {
         doResultScreen();
      }
      catch (FordEtisRuntimeException | InterruptedException | ResourceException e)
      {
         LOG.error("doResultScreen failed", e);
      }
   }


   protected void doResultScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException{
      LOG.info("Doing ResultScreen..");

      //Guarded Value
      GuardedValue<CombinedMode6TestData> obdTestVariable = new GuardedValue<>(mode6TestData);

      ScreenReference mode6ResultScreen = new ScreenReference();
      

      try {
         // Opens the screen with the test data wrapped in a GuardedValue under the
         // OBD_TEST_RESULTS argument name.
         Screen screen = mode6Impl.getComplexToolApplication().openScreen((new StringLiteral( MODE_6_RESULT_DISPLAY )).getValue(),
                 new Argument[] { new BidiArgument((new StringLiteral( "OBD_TEST_RESULTS" )).getValue(), obdTestVariable ) } );

         //always remember the current screen
         currScreen = screen;

         mode6ResultScreen.setValue(screen);       

         // Passes the screen reference with a count of one to the inherited
         // runLatchParallelExecutor.
         runLatchParallelExecutor(1,mode6ResultScreen);
      }
      catch (InterruptedException | FordEtisRuntimeException e) {
         LOG.error("doResultsScreen failed", e);
      }

      return;
   }
   
   public void showScreen()
   {
      // The thread is created at most once per instance; later calls do nothing, even after it has
      // finished.
      if(thread == null)
      {
         LOG.info("Creating thread for Mode 6 results screen");
         thread = new Thread(this, M6_DISPLAY_THREAD_NAME);
         thread.start();
      }
   }

   /**
    * Wait until the result screen thread is complete before return (before closing the screen)
    */
   public void waitForThread()
   {
      if(thread != null)
      {
         try
         {
            thread.join();
         }
         catch (InterruptedException e)
         {
            // On interruption only a log entry is made, and the method returns before the thread
            // has finished.
            LOG.error("waitForThread was interrupted");
         }
      }
   }

   public Thread getThread()
   {
      return(thread);
   }

   /**
    * Stays null until the worker thread has opened the screen.
    */
   public Screen getCurrentScreen(){
      return(currScreen);
   }
}

/*
 * Runs the battery health view's requests, either as diagnostic commands off the caller's thread
 * or as tab removals on the view. Each execute or update method turns its argument into a string
 * and starts a named HmiThread. That thread gets the CommandInvoker from CommandHelper, invokes
 * one command and logs any CommandInvokerException. The close methods work on the view given to
 * the constructor, which is state shared with the worker threads. Each removes one tab inside
 * DisplayUtils.syncExec, then clears that tab view reference and the view's shared browser
 * function.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth;

import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.commands.HVHybridFuncSelectCommand;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.commands.HVParamInfoCommand;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.commands.HVUpdateChecksumCommand;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HighvoltageBattHealthProgrammingApplicationViewHelper
{

   /**
    * Log entries are written under the view class's name, not this helper's.
    */
   private static final transient Logger LOG =
         LoggerFactory.getLogger(HighvoltageBattHealthProgrammingApplicationView.class);
   /**
    * Every method here reads or changes this view's tabs and browser function, so it must be set
    * through the constructor; the close methods use it without a null check.
    */
   private HighvoltageBattHealthProgrammingApplicationView instance = null;
   /**
    * Screen name passed to the view's closeScreen once a hybrid function command has run.
    */
   private static final String BATT_HYBRID_FUNC_SELECT = "HVBatteryHealthHybridFuncSelect";

   public HighvoltageBattHealthProgrammingApplicationViewHelper(HighvoltageBattHealthProgrammingApplicationView highvoltageBattHealthProgrammingApplicationView)
   {
      this.instance = highvoltageBattHealthProgrammingApplicationView;
   }

   /**
    * Returns at once, and the checksum command runs later on the thread started here. The argument
    * is converted on the caller's thread, so a null argument throws NullPointerException here and
    * no thread starts.
    */
   @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
   public void updateChecksum(Object arguments)
   {
      LOG.info("Checksum called from result screen");
      final String checksum = arguments.toString();
      HmiThread t = new HmiThread(new Runnable() {
         @Override
         public void run()
         {
            checksumThreadProc(checksum);

         }
      }, "Update_Checksum_Thread");
      t.start();
   }

   /**
    * With no invoker available this does nothing. A CommandInvokerException is only logged, not
    * rethrown, so the caller never learns that the command failed.
    */
   private void checksumThreadProc(String argument)
   {
      LOG.info("HMI Separate Thread update checksum");
      final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
      if (commandInvoker != null)
      {
         try
         {
            commandInvoker.invoke(new HVUpdateChecksumCommand(argument));

         }
         catch (CommandInvokerException e)
         {
            LOG.error("UpdateChecksumCommand failed", e);
         }
      }
   }
   
   /**
    * Starts the hybrid function command on its own thread. hybridFuncSelectThreadProc skips a
    * missing invoker and swallows CommandInvokerException, so the screen close at the end of run
    * happens whether or not the command succeeded.
    */
   @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
   public void executeHybridFuncSelect(Object arguments)
   {
      LOG.info("Hybrid Function Selected is called from inputScreen screen");
      final String hybridFuncOptionSelected = arguments.toString();
      HmiThread t = new HmiThread(new Runnable() {
         @Override
         public void run()
         {
            hybridFuncSelectThreadProc(hybridFuncOptionSelected);
            // Closed once the chosen function has run: the tool waits on this screen.
            instance.closeScreen(BATT_HYBRID_FUNC_SELECT);
         }
      }, "Hybrid_Func_Select_Thread");
      t.start();
   }

   /**
    * Same pattern as checksumThreadProc, with the selected option wrapped in an
    * HVHybridFuncSelectCommand.
    */
   private void hybridFuncSelectThreadProc(String hybridFuncOptionSelected)
   {
      LOG.info("HMI Separate Thread ");
      final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
      if (commandInvoker != null)
      {

         try
         {
           
            commandInvoker.invoke(new HVHybridFuncSelectCommand(hybridFuncOptionSelected));

         }
         catch (CommandInvokerException e)
         {
            LOG.error("HVHybridFuncCommand failed", e);
         }
      }
   }
   
   /**
    * Like updateChecksum: nothing follows the command on the worker thread, so no screen is closed
    * afterwards.
    */
   @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
   public void executeParamInfo(Object arguments)
   {
      LOG.info("Param Info is called from inputScreen screen");      
      final String paramInfo = arguments.toString();
      HmiThread t = new HmiThread(new Runnable() {
         @Override
         public void run()
         {
            paramInfoThreadProc(paramInfo);

         }
      }, "Param_Info_Thread");
      t.start();
   }

   private void paramInfoThreadProc(String paramInfo)
   {
      LOG.info("HMI Separate Thread ");
      final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
      if (commandInvoker != null)
      {

         try
         {
           
            commandInvoker.invoke(new HVParamInfoCommand(paramInfo));

         }
         catch (CommandInvokerException e)
         {
            LOG.error("HVParamInfoCommand failed", e);
         }
      }
   }
   /**
    * If the view holds no results tab view, nothing changes, not even the browser function. If it
    * holds one but the tab bar has no matching tab, the removal is skipped and both references are
    * still cleared.
    */
   public void closeResultScreen()
   {
      DisplayUtils.syncExec(new Runnable() {
         @Override
         public void run()
         {
            LOG.info("Close result. screen.");
            if (instance.getResultsTabView() != null)
            {
               TabItem resultTabItem = instance.getTabBar().findTab(instance.getResultsTabView());
               if (resultTabItem != null)
               {
                  instance.getTabBar().removeTab(resultTabItem, false);
               }
               
              // All four screens share this browser function, so closing any one of them clears it
              // for the others as well.
              instance.setHighVoltageBattHealthProgrammingBrowserFunction(null);
              instance.setResultsTabView(null);
             
            }
         }
      });
   }
   
   /**
    * Same steps as closeResultScreen, applied to the previous tab view.
    */
   public void closeExistingPreviousScreen()
   {
      DisplayUtils.syncExec(new Runnable() {
         @Override
         public void run()
         {
            LOG.info("Close prev. screen.");
            if (instance.getPreviousTabView() != null)
            {
               TabItem resultTabItem = instance.getTabBar().findTab(instance.getPreviousTabView());
               if (resultTabItem != null)
               {
                  instance.getTabBar().removeTab(resultTabItem, false);
               }
               
              instance.setHighVoltageBattHealthProgrammingBrowserFunction(null);
              instance.setPreviousTabView(null);
             
            }
         }
      });
   }
   /**
    * Same steps as closeResultScreen, applied to the hybrid function select tab view.
    */
   public void closeHybridFuncSelectScreen()
   {
      DisplayUtils.syncExec(new Runnable() {
         @Override
         public void run()
         {
            LOG.info("Close hybrid func select screen.");
            if (instance.getHybridFuncSelectTabView() != null)
            {
               TabItem resultTabItem = instance.getTabBar().findTab(instance.getHybridFuncSelectTabView());
               if (resultTabItem != null)
               {
                  instance.getTabBar().removeTab(resultTabItem, false);
               }
               
              instance.setHighVoltageBattHealthProgrammingBrowserFunction(null);
              instance.setHybridFuncSelectTabView(null);
             
            }
         }
      });
   }
   
   /**
    * Same steps as closeResultScreen, applied to the parameter info tab view.
    */
   public void closeParamInfoScreen()
   {
      DisplayUtils.syncExec(new Runnable() {
         @Override
         public void run()
         {
            LOG.info("Close param info screen.");
            if (instance.getParamInfoTabView() != null)
            {
               TabItem resultTabItem = instance.getTabBar().findTab(instance.getParamInfoTabView());
               if (resultTabItem != null)
               {
                  instance.getTabBar().removeTab(resultTabItem, false);
               }
               
              instance.setHighVoltageBattHealthProgrammingBrowserFunction(null);
              instance.setParamInfoTabView(null);
             
            }
         }
      });
   }
   
  
   
}

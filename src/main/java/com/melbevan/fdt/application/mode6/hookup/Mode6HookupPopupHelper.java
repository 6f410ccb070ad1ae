/*
 * Shows Mode 6 instruction and popup hookup screens from a tilde-separated reference string and
 * reports whether the user chose to continue. Each public show method parses the string with
 * getScreenNameAndParameters. It then passes the name and parameters to showHookupOrPopupScreen,
 * which builds the hookup, attaches a listener that sets the two flags, displays it and blocks
 * until its thread ends. The flags are instance state reset on each show call, so isHookupExit
 * reflects only the most recent screen and should be read after that call returns.
 */
package com.melbevan.fdt.application.mode6.hookup;

import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.hookup.KeyStateManagerPopupHookup;
import com.melbevan.fdt.application.mode6.Mode6Impl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.GetConnectivityMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Mode6HookupPopupHelper
{

   private static final transient Logger LOG = LoggerFactory.getLogger(Mode6HookupPopupHelper.class);
   private static final String MODE6_INSTRUCTIONS = "Mode6Instructions";
   private static final String RELATIVE_COMPRESSION_POPUP = "SelfTestPopUp";
   private final Mode6Impl mode6Impl;
   private boolean hookupContinue = false;
   private boolean hookupExit = false;
   
   public Mode6HookupPopupHelper(Mode6Impl mode6Impl){
      this.mode6Impl = mode6Impl;
   }

   /**
    * Returns true without showing anything when the reference yields fewer than two entries, so
    * callers proceed as though the user had continued.
    */
   public boolean showGeneralHookupScreen(String hookupMmlRef){
      AuthorLogUtil.createAuthorLogInfo(mode6Impl.getApplication(),"Mode 6 Instructions Screen started");
      List<String> screen = getScreenNameAndParameters(hookupMmlRef);
      if(screen.size() > 1){
         return showHookupOrPopupScreen(MODE6_INSTRUCTIONS,screen,false);
      }else{
         LOG.error("Hookup parameter for : {} not found in MML.",hookupMmlRef);
      }
      return true;
   }

   public boolean showPopupHookupScreen(String hookupMmlRef){
      List<String> screenNameAndParameter = getScreenNameAndParameters(hookupMmlRef);
      if(screenNameAndParameter.size() > 1){
         // Unlike the general screen, the popup also receives the parsed parameter string.
         return showHookupOrPopupScreen(RELATIVE_COMPRESSION_POPUP,screenNameAndParameter,true);
      }else{
         LOG.error("Missing or incomplete parameter value for popup : {} in MML.",hookupMmlRef);
      }
      return true;
   }

   /**
    * Splits on tildes with any surrounding whitespace. The first token becomes the screen name
    * unless it is empty or contains NULL, and the rest are uppercased and each followed by a
    * tilde. For example "Pop ~ a ~ b" gives ["Pop", "A~B~"], "Pop" alone gives ["Pop", ""],
    * "NULL~a" gives just ["A~"], and an empty string gives an empty list.
    */
   public List<String> getScreenNameAndParameters(String hookupMmlRef)
   {
      ArrayList<String> screenNameAndParameter = new ArrayList<String>();
      LOG.info("Popup name from MML: " + hookupMmlRef);
      if(!hookupMmlRef.isEmpty()){
         List<String> screenList = Arrays.asList(hookupMmlRef.split("\\s*~\\s*"));
         String screen = screenList.get(0);
         if(!screen.isEmpty() && !screen.contains("NULL")){
            screenNameAndParameter.add(screen);
         }
         StringBuilder screenParams = new StringBuilder();
         for(int i=1; i< screenList.size(); i++){
            screenParams.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
         }
         // The parameter entry is added even when empty, so a usable name always yields a
         // two-entry list.
         screenNameAndParameter.add(screenParams.toString());
      }
      return screenNameAndParameter;
   }

   private boolean showHookupOrPopupScreen(String applicationTag, List<String> screenNameAndParameter, boolean isPopup)
   {
      // Cleared first so results from an earlier screen do not carry into this one.
      hookupContinue = false;
      hookupExit = false;

      Hookup hookup;
      if (isPopup)
      {
         hookup = new KeyStateManagerPopupHookup(mode6Impl.getComplexToolApplication(), applicationTag,
                 screenNameAndParameter.get(0), new StringBuilder(screenNameAndParameter.get(1)));
      }
      else
      {
         // The general hookup is built without the parameter entry.
         hookup = new GeneralHookup(mode6Impl.getComplexToolApplication(), applicationTag,
                 screenNameAndParameter.get(0), true);
      }

      hookup.addHookupListener(new HookupListener()
      {
         @Override
         public void onHookupContinue(HookupEvent e)
         {
               hookupContinue = true;
               ConnectivityMode connectivityMode = CommandHelper.getCommandInvoker().invoke(new GetConnectivityMode());
               // When offline, a continue also records a tool action event against the
               // application's process id.
               if(connectivityMode == ConnectivityMode.OFFLINE) {
                  ToolActionType toolActionType = new ToolActionType();
                  toolActionType.setActionType("Selected Test(Mode 6)");
                  toolActionType.setToolName("Mode 6 Offline");
                  LOG.info("===================================Selected Test(Mode 6)============================================");
                  ToolActionEventLogger.generateEventForToolAction(toolActionType,mode6Impl.getApplication().getProcUid() );
               }
         }

         @Override
         public void onHookupCancel(HookupEvent e)
         {
            hookupContinue = false;
            hookupExit = true;
         }

         @Override
         public void onHookupApplicationAbort(HookupEvent e)
         {
            // Abort marks exit but leaves hookupContinue as it was last set.
            hookupExit = true;
         }
      });

      hookup.showScreen();
      LOG.info( "!!!!!!!!!!!!!!!!!!!!!!!!Doing RC Popup/Hookup screen!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" );
      // Blocks until the hookup thread ends, so the returned flag reflects the user's final
      // choice.
      hookup.waitForThread();
      return hookupContinue;
   }

   public boolean isHookupExit(){
      return hookupExit;
   }
}

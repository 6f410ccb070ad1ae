package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.template;

import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.hookup.KeyStateManagerPopupHookup;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.TransmissionClutchTest10r60Impl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.host.popups.SelectVcmiiDevicePopup;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreen;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreenListener;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.otx.services.deviceconnection.command.GetConnectedVci;
import com.melbevan.otx.services.vci.VCIDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HookupPopupScreen
{

   private static final transient Logger LOG = LoggerFactory.getLogger(HookupPopupScreen.class);

   private boolean hookupContinue = false;

   private boolean hookupExit = false;

   private boolean isTest = false;

   private TransmissionClutchTest10r60Impl transmissionClutchLeakTestimpl;

   private boolean bDivMgrPopupRetry = false;

   private boolean bDevicePopupCancelled = false;

   private boolean bVCMMDeviceConnected = false;

   private boolean connectionStatus = true;

   public HookupPopupScreen(TransmissionClutchTest10r60Impl object)
   {
      transmissionClutchLeakTestimpl = object;
   }

   private static final String TRANSMISSION_LEAK_TEST_HOOKUP = "TransmissionclutchCircuitleakTestHookup";

   private static final String FDRS_POPUP = "SelfTestPopUp";

   /**
    * This function is use to Prepare and show General Hook-up Screen
    * @param hookupMmlRef - Hook-up MML parameter name.
    * @return boolean to indicate if hook-up result is success or not.
    */
   public boolean showGeneralHookupScreen(String hookupMmlRef)
   {
      
      String applicationTag;
      boolean isPopup = false;
      List<String> screenNameAndParameter = getScreenNameAndParameters(hookupMmlRef);

      // A screen name is kept only alongside the parameter string, so a blank or NULL name leaves
      // one entry and is treated as missing.
      if (screenNameAndParameter.size() > 1)
      {
         applicationTag = TRANSMISSION_LEAK_TEST_HOOKUP;
         return showHookupOrPopupScreen(applicationTag, screenNameAndParameter, isPopup);
      }
      else
      {
         LOG.error("Hookup parameter for : {} not found in MML.", hookupMmlRef);
         // A missing MML entry returns true, so the caller carries on as if the hookup had
         // succeeded.
         return true;
      }

   }

   /**
    * This function is use to Prepare and show General Popup Screen
    * @param hookupMmlRef - Popup MML parameter name.
    * @return boolean to indicate if popup result is success or not.
    */
   public boolean showPopupHookupScreen(String hookupMmlRef)
   {
      boolean isPopup = true;
      List<String> screenNameAndParameter = getScreenNameAndParameters(hookupMmlRef);
      // Index 1 is read as the popup parameters, so both the name and the parameter entries are
      // required.
      if (screenNameAndParameter.size() > 1)
      {
         String hookupName = FDRS_POPUP;
         return showHookupOrPopupScreen(hookupName, screenNameAndParameter, isPopup);
      }
      else
      {
         LOG.error("Missing or incomplete parameter value for popup : {} in MML.", hookupMmlRef);
         return true;
      }
   }

   /**
    * This function is use to extract the screen name and it's parameters from the MML parameter.
    * @param hookupMmlRef - MML parameter name.
    * @return list of screen name and it's parameters.
    */
   public List<String> getScreenNameAndParameters(String hookupMmlRef)
   {
      // Splits on "~" with any surrounding whitespace. For "Pump ~ on ~ off" the result is
      // ["Pump", "ON~OFF~"]. An empty reference gives an empty list, and a null one throws.
      String parameterValue = "";
      List<String> screenList = new ArrayList<String>(), screenNameAndParameter = new ArrayList<String>();
      parameterValue = hookupMmlRef;
      LOG.info("Popup name from MML: " + parameterValue);
      if (!parameterValue.isEmpty()) {
         screenList = Arrays.asList(parameterValue.split("\\s*~\\s*"));
         String screen = screenList.get(0);
         // A first entry that is empty or contains "NULL" is not added, so the parameter string
         // then sits at index 0.
         if (!screen.isEmpty() && !screen.contains("NULL")) {
        	 screenNameAndParameter.add(screen);
         }		 
         StringBuilder screenParams = new StringBuilder();
         for (int i = 1; i < screenList.size(); i++) {
        	 screenParams.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
         }
         // The parameter string is always added, even as "" when there are no parameters, so a
         // named screen always yields two entries.
         screenNameAndParameter.add(screenParams.toString());
      }
	  return screenNameAndParameter;
   }

   /**
    * This function is used to prepare and show the Hook-up/Popup Screen.
    * @param applicationTag - Application tag of the hook-up/popup.
    * @param screenNameAndParameter - List of screen name and it's parameters.
    * @param isPopup - flag to check if it is Popup.
    * @return boolean to indicate if Hookup/Popup was successful or not.
    */
   private boolean showHookupOrPopupScreen(String applicationTag, List<String> screenNameAndParameter, boolean isPopup)
   {
      // The flags are reset because the same instance can show several screens in turn.
      hookupContinue = false;
      hookupExit = false;
      Hookup hookupScreen = null;

      if (isPopup)
      {
    	  hookupScreen = new KeyStateManagerPopupHookup(transmissionClutchLeakTestimpl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0),
               new StringBuilder(screenNameAndParameter.get(1)));
      }
      else
      {
    	  hookupScreen = new GeneralHookup(transmissionClutchLeakTestimpl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0), true);
      }

      hookupScreen.addHookupListener(new HookupListener()
      {

         @Override
         public void onHookupContinue(HookupEvent e)
         {
        	 // Continue counts only when a VCMM device is connected and its measurement connection
        	 // is valid. Otherwise the application is flagged to stop and the result stays false.
        	 checkVCMMConnection();
        	 if(bVCMMDeviceConnected && connectionStatus){
        		 hookupContinue = true;
        	 }else{
        		 transmissionClutchLeakTestimpl.setbStopApp(true);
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
            hookupExit = true;
         }
      });

      // When isTest is set, the screen is not shown, but the method still waits and returns the
      // flag.
      if (!isTest)
      {
         hookupScreen.showScreen();

      }

      LOG.info("!!Doing Popup/Hookup screen!!!");
      AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestimpl.getApplication(), "Starting Transmission Clutch Circuit Leak Test Screen...");
      hookupScreen.waitForThread();

      // The result is read only after waitForThread returns.
      return hookupContinue;
   }

   private void checkVCMMConnection()
   {
      // With a fake connection, device checks and measurement validation are skipped.
      if (!Common.checkFakeConnection())
      {

         verifyVCMMConnected(); 
         if (!bVCMMDeviceConnected)
         {
        	 showDeviceErrorMessage();
        	 // If the device is still missing after the error popup, validation is skipped and the
        	 // cancelled flag is set.
        	 if (!bVCMMDeviceConnected)
             {
                bDevicePopupCancelled = true;
                return;
             }
             else if (bDevicePopupCancelled)
             {
                bDevicePopupCancelled = false;
            }
         }
         
         validateVCMMConnection();
      }
      else
      {
         bVCMMDeviceConnected = true;
      }
   }

   private void showDeviceErrorMessage()
   {
      boolean bShowDevMgrPopup = false;
      // The error popup repeats while no VCMM is found and the user keeps choosing the device
      // manager. Cancel ends the loop.
      do
      {
         String title = "settings.choosedevice.VCMM";
         String[] messages = { "vcmm.not.connected" };
         
         bShowDevMgrPopup = SimplePopupRunnable.showPopup(title, messages, "fdt.cancel", "fdt.open.device.mgr");

         if (bShowDevMgrPopup)
         {
        	 displaySelectDevicePopup();
            // Check if Retry was successful. 
            if (bDivMgrPopupRetry)
            {
               LOG.info("Retry for connection");
               // Retry for connection to VCMM
               verifyVCMMConnected();
            }
            else
            {
               // No connection for VCMM connection
               break;
            }
         }
      }
      while (!bVCMMDeviceConnected && bShowDevMgrPopup);
   }

   /**
    * Popup displayed for selection of device. 
    */
   private void displaySelectDevicePopup()
   {
      // Reset first, so a popup that closes without reporting counts as no retry.
      bDivMgrPopupRetry = false;
      // syncExec runs the modal dialog on the UI thread and blocks this thread until it closes, so
      // the retry flag is set before it is read.
      Display.getDefault().syncExec(new Runnable()
      {

         @Override
         public void run()
         {
            SelectVcmiiDevicePopup selectDevicePopup = new SelectVcmiiDevicePopup();
            ((SelectDeviceScreen) selectDevicePopup).setListener(new SelectDeviceScreenListener()
            {
               @Override
               public void onClose(boolean result, String deviceName, String deviceInstanceName)
               {
                  bDivMgrPopupRetry = result;
               }
            });

            selectDevicePopup.doModal();
         }

      });

   }

   /**
    * Function to verify if VCMM device is connected.
    */
   void verifyVCMMConnected()
   {
      // Cleared first, so a failed lookup leaves the flag false.
      bVCMMDeviceConnected = false;
      VCIDevice vciDevice = CommandHelper.getCommandInvoker().invoke(new GetConnectedVci());
      // Only a device whose name contains "VCMM" counts.
      if (vciDevice != null && vciDevice.getName().contains("VCMM"))
      {
         bVCMMDeviceConnected = true;
      }
   }

   /**
    * Function to validate the VCMM measurement connection.
    */
   private void validateVCMMConnection()
   {
      VcmmManager vcmmManager = VcmmManager.getInstance();
      if (vcmmManager != null)
      {
    	  // If the manager is null, connectionStatus keeps its previous value.
    	  connectionStatus = vcmmManager.validateMeasurementConection();
      }
      else
      {
         LOG.error("VcmmManager is null !!");
      }
   }

   public void clearObjects()
   {
	   // After this call the screen methods must not be used, since they dereference this field.
	   transmissionClutchLeakTestimpl = null;
   }
}

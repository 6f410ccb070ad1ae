package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuEntryData;
import com.melbevan.fdt.hmi.host.commands.SecurityWindowPopupCommand;
import com.melbevan.fdt.hmi.host.popups.DealerServerPopup;
import com.melbevan.fdt.hmi.host.popups.NetworkSettingsPopup;
import com.melbevan.fdt.hmi.host.popups.NetworkTestPopup;
import com.melbevan.fdt.hmi.host.popups.SystemMenuPopup;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import java.util.List;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;

public class ApplicationHostHeader extends Composite implements HmiApplicationHostHeader, ThemeEngineListener, 
		LoginUIType
{
   private static final Logger LOG;
   private ApplicationHostFrame applicationHostFrame = null;

   public static int menuCounter = 47;
   public static int menuFlag = 0;
   public static int modulus = 2;
   public static int stepOne = 1;

   /**
    * Dispatches a selected menu entry by its id. Ids are compared exactly, case included, and only
    * the first matching branch runs.
    */
   private void menuItemSelected(final AccordionMenuEntryData accordionMenuEntryData)
   {
      final String data = accordionMenuEntryData.getId();
      // Entries without an id are ignored. Ids that match no branch below also do nothing, apart
      // from the log line.
      if (data != null)
      {
         LOG.info("User has selected: \"{}\"", data);
         if ("QUIT".equals(data))
         {
            // On quit, author logs are closed for the running applications before the frame is
            // closed.
            cleanUpErrorAuthorLogs();
            applicationHostFrame.close();
         }
         else if ("NETWORK_SETTINGS".equals(data))
         {
            showNetworkSettingsPopup();
         }
         else if ("NETWORK_TEST".equals(data))
         {
            showNetworkTestPopup();
         }
         else if ("DEALER_SERVER".equals(data))
         {
            showDealerServerPopup();
         }
         else if ("VCI_DEVICE_LIST".equals(data))
         {
            showVciDeviceListPopup();
         }
         else if ("DOWNLOAD_MANAGER".equals(data))
         {
            showDownloadManagerPopup();
         }
         else if ("MEASUREMENT_EMULATION".equals(data))
         {
            showMeasurementEmulationPopup();
         }
         else if ("VALIDATION_CLIENT".equals(data))
         {
            applicationHostFrame.launchValidationClient();
         }
         else if ("SECURITY_OVERRIDE".equals(data))
         {
            showSecurityWindowPopup();
         }
         else if ("LOGOUT".equals(data))
         {
            doLogout();
         }
         else if ("USER_SETTINGS".equals(data))
         {
            showUserSettingsPopup();
         }
         else if ("FILEMANAGER_SETTINGS".equals(data))
         {
            showFileManagerPopup();
         }
         else if ("SUBSCRIPTION".equals(data))
         {
            showSubscriptionPopup();
         }
         else if ("SYSTEM_REQUIREMENTS".equals(data))
         {
            showSystemRequirementsPopup();
         }
         else if ("SCREEN_CAPTURE".equals(data))
         {
            showScreenCapturePopup(false);
         }
         else if (("HELP_MENU".equals(data)) || (SystemMenuPopup.isServiceGroupMenuId(data)))
         {
            // Service group menu ids open the same help tab as the plain help entry.
            launchHelpTab();
         }
         else if ("ABOUT_MENU".equals(data))
         {
            showAboutPopup();
         }
         else if ("VIDEOS_MENU".equals(data))
         {
            // Only this branch passes the whole entry on, not just its id.
            showHelpVideos(accordionMenuEntryData);
         }
      }
   }

   private void cleanUpErrorAuthorLogs()
   {
      LOG.info("Clean up error and user logs");

      // The invoke result is cast to a list of applications without a check. Each one is then
      // closed in the author log.
      final CommandInvoker invoker = CommandHelper.getCommandInvoker();
      //get all running applications
      final List<Application> runningApplications =
         (List<Application>) invoker.invoke(new GetRunningApplications());
      //close each running application in the author log
      for (final Application runningApplication : runningApplications)
      {
         AuthorLogUtil.closeApplication(runningApplication);
      }
   }

   private void showNetworkSettingsPopup()
   {
      final NetworkSettingsPopup networkPopup = new NetworkSettingsPopup();
      networkPopup.doModal();

   }

   private void showNetworkTestPopup()
   {
      final NetworkTestPopup networkTestPopup = new NetworkTestPopup();
      networkTestPopup.doModal();

   }

   private void showDealerServerPopup()
   {
      final DealerServerPopup dealerServerPopup = new DealerServerPopup();
      dealerServerPopup.doModal();
   }

   public void showSecurityWindowPopup()
   {
      // Without a command invoker, the security popup is skipped without any log entry.
      if (CommandHelper.getCommandInvoker() != null)
      {
         try
         {
            CommandHelper.getCommandInvoker().invoke(new SecurityWindowPopupCommand());
         }
         catch (final Exception e)
         {
            // Any failure from the command is logged with its stack trace and not passed on to the
            // caller.
            LOG.error("", e);
         }
      }
   }

}

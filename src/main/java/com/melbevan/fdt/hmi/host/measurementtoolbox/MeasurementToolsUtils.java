package com.melbevan.fdt.hmi.host.measurementtoolbox;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.vms.command.GetVmsTools;
import com.melbevan.otx.services.vms.command.StartVms;
import com.melbevan.otx.services.vms.model.VmsStatus;
import com.melbevan.otx.services.vms.model.VmsTool;
import com.melbevan.otx.services.vms.model.VmsToolConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to return tools list and to run tool and to return results as JSON which inturn act as a Service For Toolbox Kit
 * webpages.
  @ingroup MeasurementToolbox 
 */
public class MeasurementToolsUtils {
  private static final Logger LOG = LoggerFactory.getLogger(MeasurementToolsUtils.class);

 // Busy screen shown for a short time after a tool has been started
  private static BusyScreenData busyScreenData = null;

// Constructor defined as private to avoid Instantiation of class
  private MeasurementToolsUtils() {
  }
  
  /**
   * Function used to fetch toolbox data from OTX vms  module.
   * @return List List of VmsTool configuration
   * @ingroup MeasurementToolbox 
   */
  public static List<VmsTool> getToolBoxData() {

    // Callers get an empty list, not null, when no invoker exists or GetVmsTools throws.
    List<VmsTool> vmsToolList = new ArrayList<VmsTool>();
    
    CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
    // Checking Command Invoker is not null
    if (commandInvoker != null) {
      try {
        // Fetching the tool list
        vmsToolList = commandInvoker.invoke(new GetVmsTools());
      } catch (CommandInvokerException ex) {
        LOG.error("GetVmsTools failed", ex);
      }
    }
    return vmsToolList;
  }
  
  /**
   * This method is using start vms command which is invoked from browser function RunToolFunction by java script 
   * This function starts the specific measurement tool selected from the list displayed in Toolbox
   * @param toolConfig tool_info_object
   * @return status of the run tool attempt
   * @ingroup MeasurementToolbox 
   */
  public static boolean runTool(VmsToolConfiguration toolConfig) {
    // Only the default branch of the switch sets this to true.
    boolean success = false;
    String statusMsg = "";
    // Get the Command Invoker used to call the command
    CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
	// Check if the Command Invoker is not null and invoke runTool Command
    if (commandInvoker != null) {
      try {
		// invoke StartVms command  
		VmsStatus vmsStatus = commandInvoker.invoke(new StartVms(toolConfig));
        // Any status not listed here, including the success status, counts as started. A new
        // failure status added to VmsStatus needs its own case, or it is reported as success.
        switch (vmsStatus) {
          case VCMM_NOT_DETECTED: // VCMM is not detected
            statusMsg = Translator.getMessage("measurement.toolbox.vcmm.not.detected");
            break;
          case NOT_INSTALLED:  // Software is not installed
            statusMsg = Translator.getMessage("measurement.toolbox.not.installed");
            break;
          case CONFIG_FILE_INVALID: // Configuration file is corrupt or has wrong format
            statusMsg = Translator.getMessage("measurement.toolbox.config.file.invalid");
            break;
          case FAILED_TO_START: // The tool failed to start
            statusMsg = Translator.getMessage("measurement.toolbox.failed.to.start");
            break;
          case UNKNOWN: // Log the unknown error
            statusMsg = Translator.getMessage("measurement.toolbox.unknown.error");
            break;
          default: // Tool started successfully
            success = true;
            break;
            
        }
	// if tool does not started successfully ,show the pop up with the error message
        if (!success) {
          // NOT_INSTALLED gets the install popup with the download link instead of the generic
          // message popup.
          if (vmsStatus == VmsStatus.NOT_INSTALLED) // If tool is not found, Installation of toolkit pops up
          {
            final InstallSoftwarePopup installSoftwarePopup = new InstallSoftwarePopup();
            installSoftwarePopup.doModal();
          } else {
            // show the pop-up for all unsuccessful status'
            String[] messages = {statusMsg};
            // The tool name is the popup title, and the single status message is its body.
            final SimplePopup simplePopup =
                    new SimplePopup(toolConfig.getName(), messages, "fdt.ok", true);
            simplePopup.doModal();
          }
        } else {
          // Show the busy screen while the measurement tool is starting
          HmiThread showBusyThread = new HmiThread(new Runnable() {
            public void run() {
              showBusyThreadProc();
            }
          });

          // The busy screen runs on its own thread, so runTool returns to the page without waiting
          // out the delay.
          showBusyThread.start();
        }
      } catch (CommandInvokerException ex) {
        LOG.error("GetVmsTools failed", ex);
      }
    }
    return success;
  }
  
  /* (non-javadoc)
   * 
   * Show "Please Wait" message while tool does not take screen ownership
   */
  private static void showBusyThreadProc() {

    // Busy screen calls touch widgets, so they run on the UI thread through syncExec.
    // busyScreenData is written here and read by the second syncExec.
    DisplayUtils.syncExec(new Runnable() {
      public void run() {
        busyScreenData = BusyScreenManager.getInstance().showBusyScreen(Translator.getMessage("measurement.toolbox.title"),
                                                                        Translator.getMessage("device.manager.busy.pleasewait"));
      }
    });
    
    // Show the "please wait" dialog for 2 seconds
    try {
      // 2000 ms is 2 seconds. An interrupt ends the wait early, and the busy screen is still
      // closed below.
      Thread.sleep(2000);
    }
    catch (InterruptedException e) {
      LOG.info("Busy timer ", e);
    }

    DisplayUtils.syncExec(new Runnable() {
      public void run() {
        // Runs whether the sleep finished or was interrupted.
        BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
      }
    });
  }
  
}

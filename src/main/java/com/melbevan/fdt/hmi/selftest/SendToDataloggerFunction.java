package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.ApplicationManagerView;
import com.melbevan.fdt.hmi.host.moduletoolbox.Tool;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.selftest.commands.CloseDLLiveDisplayCommand;
import com.melbevan.fdt.hmi.selftest.commands.SendToDataLoggerCommand;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;
import com.melbevan.fdt.hmi.tools.commands.ArchivingPopupCommand;
import com.melbevan.otx.services.application.command.GetRunningApplications;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.command.ShowPopup;

import java.io.IOException;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class provides the self test function to open data logger application.
 *
 */
public class SendToDataloggerFunction extends BrowserFunction {

    /**
     * Define a logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(SendToDataloggerFunction.class);

    /**
     * Name the page script calls; it must match the function name used in the HTML page exactly.
     */
    private static final String JS_FUNCTION_NAME = "__fdtSendToDatalogger";

    private SelfTestHmiApplication hmiApplication;

    /**
     * Constructor of {@link SendToDataloggerFunction}.
     * 
     * @param browser
     *            the SWT HTML Browser
     * @param selfTestHmiApplication
     *            the selftest host application
     */
    public SendToDataloggerFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication) {
        // Registering with the browser in the super call makes the function callable from page
        // script once construction finishes.
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);

        hmiApplication = selfTestHmiApplication;
    }

    /**
     * Expects arguments[0] as a JSON string for SortModuleTestData and arguments[1] as the
     * snapshotOrFFId string. A null array does nothing. Fewer than two elements, or non-string
     * values, throw before any parsing.
     */
    @Override
    public Object function(Object[] arguments) {

        LOG.info("Attempting SendToDataloggerFunction");       
        if (arguments != null) {
            String snapshotOrFFId = (String) arguments[1];
            LOG.info("selectedTab "+snapshotOrFFId);
            ObjectMapper mapper;
            try {
                mapper = new ObjectMapper();
                // Unknown JSON properties are ignored, so extra fields sent by the page do not
                // make the parse fail.
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                SortModuleTestData sortModuleTestData = mapper.readValue((String) arguments[0], SortModuleTestData.class);
                saveSendToDlConfiguration(sortModuleTestData,snapshotOrFFId);
            } catch (IOException e) {
                // A parse failure is only logged. Nothing is stored or sent, and the script still
                // gets null.
                LOG.error("Failed to read a TypeReference",e);
            }
        }
        // The script always receives null; the launch outcome is reported only through popups.
        return null;
    }
     
    /**
     * Acts only when the current view is a SelfTestApplicationView and the config has at least one
     * PID. Otherwise the request is dropped without a message.
     */
    private void saveSendToDlConfiguration(SortModuleTestData dtcData,String snapshotOrFFId){
        HmiApplicationView applicationView = hmiApplication.getHmiApplicationView();
        if (applicationView instanceof SelfTestApplicationView) {
            SelfTestApplicationView view = (SelfTestApplicationView) applicationView;
            final SelftestToDlConfig dlConfig = new SelftestToDlConfig(dtcData,snapshotOrFFId);
            if (!dlConfig.getPidsList().isEmpty()) {
                // The self test tab flag is cleared and the module screen refreshed before the
                // config is stored on the view and the launch is queued.
                ApplicationManagerView.setSelfTestTabSelected(false);
                ToolboxManagerSingleton.getInstance().refreshModuleScreen();
                view.setSelftestToDLConfig(dlConfig);
                startDataloggerApp(dlConfig);
            }
        }
    }
    
    /**
     * function to start the data logger application
     * 
     * @param dlConfig
     */
    public void startDataloggerApp(final SelftestToDlConfig dlConfig){
        // The launch is queued on the display thread, so this method returns before any tool check
        // or start has happened.
        DisplayUtils.asyncExec(new Runnable() {

            @Override
            public void run() {
                // Remote diagnostics sessions take a separate path with its own application limit
                // and popup text.
                if(RemoteDiagManager.isRemoteDiag()){
                runToolboxRdDataLoggerApplication("G1823197", dlConfig);
                }else{
                    runToolboxDataLoggerApplication("G1823197", dlConfig);
                }
              }
        });

    }
    /**
     * Function to execute toolbox tool for Data Logger application.
     * 
     * @param strUID
     *            the proc argument for the tool to be run
     * @param dlConfig
     */
    private void runToolboxDataLoggerApplication(String strUID, final SelftestToDlConfig dlConfig) {
        // An unknown tool UID yields null and the whole request is silently skipped.
        Tool tool = ToolboxUtils.getToolfromProcUid(strUID);

        if (tool != null) {
            // 1. Check whether selected tool is already running
            @SuppressWarnings("unchecked")
            List<Application> runningApplication = CommandHelper.getCommandInvoker().invoke(
                    new GetRunningApplications());
            // For a tool that is already running, the live display is closed, the flag is set and
            // the data is queued. The tool is then brought forward with runTool(tool, false), and
            // the application limit is not checked. Otherwise the running count is compared with
            // the system property running.applications.limit, which defaults to 2.
            if (tool.getToolStatus().equals(Tool.ToolStatus.RUNNING)) {
                // currently running, just close the previous instance and open it
                CommandHelper.getCommandInvoker().invoke(new CloseDLLiveDisplayCommand());

                // This flag stays true until sendCommandToDatalogger clears it, right after the
                // command is queued.
                ArchivingPopupCommand.setSendPidsToDL(true);
                //Passing PID list to Datalogger tool
                sendDataToDatalogger(dlConfig);
                ToolboxManagerSingleton.getInstance().runTool(tool, false);

                // 2. else, check whether the maximum limit of applications is reached
            } else if (runningApplication.size() == Integer.parseInt(System.getProperty(
                    "running.applications.limit", "2"))) {
                 
                    //if applications limit is reached, show popup and don't execute
                SimplePopupRunnable.showPopup("workflow.notavailable",
                        new String[] { "exception.running.apps.limit.reached" }, "fdt.ok");
                // 3. else check whether tool gets downloaded or not
            } else if (tool.getToolStatus().equals(Tool.ToolStatus.NOT_DOWNLOADED)) {
                //show popup if tool is not downloaded
                SimplePopupRunnable.showPopup("workflow.notavailable",
                        new String[] { "download.datalogger.and.retry" }, "fdt.ok");
            } else {
                // Sending tool UID for Data Logger Application to runTool.
                if (!ToolboxManagerSingleton.getInstance().runTool(tool)) {
                    //if not running, show error popup and do not execute interface
                    LOG.error("Failed to run DL from ST..");
                    // If the start fails, only a popup is shown and no data is sent.
                    SimplePopupRunnable.showPopup("app.title.datalogger",
                            new String[] { "exception.start.application.failed" }, "fdt.ok");
                }else {
                    // execute the data logger interface
                    sendDataToDatalogger(dlConfig);
                }
            }
        }
    }
    
    /**
     * Function to send the data to Data Logger.
     * @param dlConfig 
     */
    private void sendDataToDatalogger(final SelftestToDlConfig dlConfig) {
        // The send is posted back to the display thread from a separate HmiThread, so it never
        // runs inline within the caller's display task.
        HmiThread hmiThread = new HmiThread(new Runnable() {
            @Override
            public void run() {
               DisplayUtils.asyncExec(new Runnable() {
                  @Override
                  public void run() {
                      sendCommandToDatalogger(dlConfig);
                  }
              });
            }
        });
        hmiThread.start();
    }

    /**
     * The flag is cleared as soon as the command is queued asynchronously, not when the command
     * completes.
     */
    private void sendCommandToDatalogger(final SelftestToDlConfig dlConfig) {
        CommandUtil.invokeCommandAsync(new SendToDataLoggerCommand(dlConfig));
        //After sending the dtAttributes to DL new command will get executed 
        ArchivingPopupCommand.setSendPidsToDL(false);     
    }
    
    /**
     * method to Run Tool Box Remote Diagnostics DataLogger Application
     * 
     * @param strUID
     * @param dlConfig
     */
    private void runToolboxRdDataLoggerApplication(String strUID, SelftestToDlConfig dlConfig) {
        // Same flow as runToolboxDataLoggerApplication, except for the limit check. Here the limit
        // comes from rd.running.applications.limit. If that property is unset, the
        // RD_RUNNING_APPLICATIONS_LIMIT value from SystemProperties is used instead.
        Tool tool = ToolboxUtils.getToolfromProcUid(strUID);

        if (tool != null) {
            // 1. Check whether selected tool is already running
            @SuppressWarnings("unchecked")
            List<Application> runningApplication = CommandHelper.getCommandInvoker().invoke(
                    new GetRunningApplications());
            if (tool.getToolStatus().equals(Tool.ToolStatus.RUNNING)) {
                // currently running, just close the previous instance and open it
                CommandHelper.getCommandInvoker().invoke(new CloseDLLiveDisplayCommand());

                ArchivingPopupCommand.setSendPidsToDL(true);
                //Passing PID list to Datalogger tool
                sendDataToDatalogger(dlConfig);
                ToolboxManagerSingleton.getInstance().runTool(tool, false);

                // 2. else, check whether the maximum limit of applications is reached
            } else if (runningApplication.size() == Integer.parseInt(System.getProperty(
                    "rd.running.applications.limit",
                    SystemProperties.getProperty(SystemPropertyType.RD_RUNNING_APPLICATIONS_LIMIT)))) {
             
                // The title and message are translated here, because the message is formatted
                // before being passed to ShowPopup.
                String title = Translator.getMessage("workflow.notavailable");
                // The count shown to the user is read from SystemProperties, not from the System
                // property used in the comparison above.
                String noOfApplications =SystemProperties.getProperty(SystemPropertyType.RD_RUNNING_APPLICATIONS_LIMIT);
                String msg = Translator.getMessage("exception.running.apps.limit.reached");
               
                // The translated text acts as a format pattern. For example, if it contains "%s"
                // and the limit is "3", the popup shows 3 in that place.
                String[] message = new String[] { String.format(msg, noOfApplications) };
                ShowPopup showPopup = new ShowPopup(title, message, "fdt.ok", true);
                CommandHelper.getCommandInvoker().invoke(showPopup);

                // 3. else check whether tool gets downloaded or not
            } else if (tool.getToolStatus().equals(Tool.ToolStatus.NOT_DOWNLOADED)) {
            	//Popup for Data logger not downloaded
                SimplePopupRunnable.showPopup("workflow.notavailable",
                        new String[] { "download.datalogger.and.retry" }, "fdt.ok");
            } else {
                // Sending tool UID for Datalogger Application to runTool.
                if (!ToolboxManagerSingleton.getInstance().runTool(tool)) {
                	//Not running, show error popup and do not execute iterface
                    LOG.error("Failed to run DL from ST..");
                    SimplePopupRunnable.showPopup("app.title.datalogger",
                            new String[] { "exception.start.application.failed" }, "fdt.ok");
                } else {
                    // execute the data logger interface
                    sendDataToDatalogger(dlConfig);
                }
            }
        }
    }
}

/*
 * Handles the self-test Continue button called from page script. Each call first logs a tool
 * action event when the tool is offline, then starts a named worker thread and returns the
 * arguments array to the page without waiting. In remote diagnosis the worker checks the remote
 * vehicle status and shows an error popup on failure. It proceeds only on success or when a fake
 * connection is configured; outside remote diagnosis it always proceeds to
 * SelfTestContinueFunctionImpl.
 */
package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.host.remotediag.RDD100StatusType;
import com.melbevan.fdt.hmi.host.remotediag.RemoteDiagUtils;
import com.melbevan.fdt.hmi.selftestImpl.SelfTestContinueFunctionImpl;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.system.command.GetConnectivityMode;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this will create the CONTINUE button functionality.
 */
@SuppressFBWarnings( {"SIC_INNER_SHOULD_BE_STATIC_ANON", "REC_CATCH_EXCEPTION"} )
public class SelfTestContinueFunction extends BrowserFunction
{

    private static final String JS_FUNCTION_NAME = "__fdtSelfTestContinue";
    private static final transient Logger LOG = LoggerFactory.getLogger(SelfTestContinueFunction.class);
    private final SelfTestContinueFunctionImpl selfTestContinueFunctionImpl;

    /**
     * D100 retry duration
     */
    private final int d100RetryDuration = PropertyManager.getIntProperty("retry.timeout.d100", 30000);

    // Read from properties once per instance, with 30000 and 1000 as defaults when unset.
    private final int d100RetryInterval = PropertyManager.getIntProperty("retry.timediff.d100", 1000);
    // Integer division gives 30000 / 1000 = 30 with the defaults; an interval of 0 would throw
    // ArithmeticException during construction.
    private final int retryLimit = d100RetryDuration / d100RetryInterval;
    private BusyScreenData busyScreenData;
    private int retry = 0;

    /**
     * Constructor
     * 
     * @param browser -
     * @param selfTestHmiApplication -
     */
    public SelfTestContinueFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication)
    {
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        selfTestContinueFunctionImpl = new SelfTestContinueFunctionImpl(selfTestHmiApplication);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Override
    public Object function(final Object[] arguments)
    {
        // Runs on the caller's thread before the worker starts, so the event is recorded even if
        // the worker later fails.
        logToolActionEvent();

        // The status check and the continue step run off the calling thread, so the page's call
        // returns at once instead of waiting for them.
        final HmiThread thread = new HmiThread(new Runnable()
        {
            @Override
            public void run()
            {
                retry = 0;
                boolean vehicleConnect = false;
                RemoteDiagUtils rdVinStatusCheck = new RemoteDiagUtils(null);
                try
                {
                    if( RemoteDiagManager.isRemoteDiag() )
                    {
                        RDD100StatusType rdd100StatusType = rdVinStatusCheck.checkRDVINStatus();

                        // vehicleConnect stays false for any status other than SUCCESS, and only
                        // FAILED also shows the popup, so other statuses stop silently.
                        vehicleConnect = rdd100StatusType.equals(RDD100StatusType.SUCCESS);

                        if( rdd100StatusType.equals(RDD100StatusType.FAILED) )
                        {
                            showErrorPopup();
                        }
                    }
                    // Example: in remote diagnosis with status FAILED and the fake-connection
                    // property "true", the popup shows and the continue step still runs; with the
                    // property unset, parseBoolean gives false and nothing continues.
                    if( !RemoteDiagManager.isRemoteDiag()
                            || Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))
                            || vehicleConnect == true )
                    {
                        selfTestContinueFunctionImpl.function(arguments);
                    }

                }
                catch( Exception e )
                {

                    // An exception from the status check or from the delegate ends the run with
                    // only a log entry; the page is not told.
                    LOG.error("RD Vin Status Check error ", e);

                }
            }
        }, "SELFTEST_CONTNUE_FUNCTION");
        thread.start();

        // The page receives its own arguments back, not the outcome of the continue step, which is
        // still running.
        return arguments;
    }

    /**
     * Shows a popup telling that the remote vehicle could not be connected.
     */
    public static void showErrorPopup()
    {
        // The popup is built and shown inside a runnable passed to DisplayUtils.syncExec, not
        // directly on the worker thread.
        DisplayUtils.syncExec(new Runnable()
        {

            @Override
            public void run()
            {
                final String[] messageKeys = {"rd.vehicle.connect.error1", "rd.vehicle.connect.error2"};
                SimplePopup popup = new SimplePopup("selftest.title", messageKeys, "fdt.ok");
                popup.doModal();

            }
        });
    }

    /**
     * Helper method to generate tool action event.
     */
    private void logToolActionEvent()
    {
        ConnectivityMode connectivityMode = CommandHelper.getCommandInvoker()
                .invoke(new GetConnectivityMode());

        // Only OFFLINE produces an event; any other mode skips logging entirely.
        if( connectivityMode == ConnectivityMode.OFFLINE )
        {
            // Generate tool action event for the selected test
            ToolActionType toolActionType = new ToolActionType();
            toolActionType.setActionType("Selected Test(Run All CMDTC's)");
            LOG.info(
                    "===================================Selected Test(Run All CMDTC's)===========================================");
            toolActionType.setToolName("SelfTest Offline");
            ToolActionEventLogger.generateEventForToolAction(toolActionType, "G1823198");
        }
    }
}

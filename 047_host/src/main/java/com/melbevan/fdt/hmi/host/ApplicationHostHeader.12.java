package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.fdt.hmi.host.popups.ReportAProblemPopup;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.SetConnectivityMode;
import com.melbevan.otx.services.vehicle.command.DeleteVehicles;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import java.util.Collections;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;

public class ApplicationHostHeader extends Composite implements HmiApplicationHostHeader, ThemeEngineListener, LoginUIType
{

    /** Logger */
    private static final Logger LOG;

    private ApplicationHostFrame applicationHostFrame = null;
    private Label goOnOfflineLabel = null;
    private Image goOfflineimage;
    /** Sync exec busy screen type */
    protected BusyScreenData busyScreenData;

    /** The report problem popup object **/
    private ReportAProblemPopup reportProblemPopup = null;

    /**
     * Shows or closes the busy screen on the UI thread.
     */
    private void showBusyScreen(final boolean showScreen, final String title, final String message)
    {
        /* Show busy screen in sync exec */
        DisplayUtils.syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the UI thread and waits for it, so busyScreenData is only read and
                // written there. The title and message are translation keys, not display text.
                if (showScreen)
                {
                    busyScreenData = BusyScreenManager.getInstance().showBusyScreen(Translator.getMessage(title),
                            Translator.getMessage(message));
                }
                else if (busyScreenData != null) {
                    BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
                    // Cleared so that a second close request finds nothing and does nothing.
                    busyScreenData = null;
                }
            }
        });

    }

    /**
     * Returns the VIN chosen in the report problem popup, or the current VIN if the user selected none.
     */
    private String getSelectedVIN()
    {
        String currentVin;
        // Requires reportProblemPopup to be set; otherwise this throws a NullPointerException.
        if (!reportProblemPopup.isVehicleSelectedByUser())
        {
            // With no vehicle chosen by the user, this falls back to the VIN that GetCurrentVin
            // returns.
            currentVin = (String) CommandHelper.getCommandInvoker().invoke(new GetCurrentVin());
        }
        else
        {
            currentVin = reportProblemPopup.getFAPPopupSelectedVin();
        }

        return currentVin;
    }

    /**
     * @param vin
     */
    private void deleteVehicleData(final String vin)
    {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        // The list holds exactly this one VIN.
        DeleteVehicles deleteVehicleDataCommand = new DeleteVehicles(Collections.singletonList(vin), true, true);
        commandInvoker.invoke(deleteVehicleDataCommand);
    }

    /**
     * In a remote diagnosis flow with the go-offline image shown, switches back online;
     * otherwise sets the connectivity mode to offline.
     */
    private void checkIfRdFlow()
    {
        if (RemoteDiagManager.isRemoteDiag() || RemoteDiagManager.isRemoteDiagTab())
        {
            // The label must already carry an image, because a null image throws on the next line.
            Image image = goOnOfflineLabel.getImage();
            // The label's image marks the button state: only the go-offline image sends a remote
            // diagnosis flow back online.
            if (image.equals(goOfflineimage))
            {
                HmiApplicationManager hmiApplicationManager = applicationHostFrame.getHmiApplicationManager();
                RemoteDiagManager.setOfflineButtonClicked(true);
                hmiApplicationManager.broadcastConnectivityModeChanged(ConnectivityMode.ONLINE);
                // Returns before the offline command below, so this path never sets OFFLINE.
                return;
            }
        }
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        SetConnectivityMode setConnectivityMode = new SetConnectivityMode(ConnectivityMode.OFFLINE);
        commandInvoker.invoke(setConnectivityMode);
        // Called only after the offline mode command has been invoked.
        setupOnOfflineLabel();
    }

    /**
     * Logs and reports a tool action event for the vehicle id tool.
     */
    private void logToolActionEvent(final String actionType, final String originatingApplication)
    {
        ToolActionType toolActionType = new ToolActionType();
        toolActionType.setActionType(actionType);
        // The tool name is fixed, whatever originatingApplication is.
        toolActionType.setToolName("Vehicle Id");
        LOG.info("===================================" + actionType + "=============================================");
        ToolActionEventLogger.generateEventForToolAction(toolActionType, originatingApplication);
    }

}

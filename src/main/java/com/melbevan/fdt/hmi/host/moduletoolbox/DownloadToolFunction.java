/*
 * Browser function the page calls with a tool procUid to start that tool's download through the
 * toolbox manager. The GPREORCH id does not download anything. Instead it registers a
 * VEHICLE_UPDATE push listener and asks for a module update check. Status changes are then
 * forwarded to the page via updateVdrStatus until a FINISH or ERROR state deregisters the
 * listener. If no tool matches, it logs all known procUids and returns false.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.command.DeregisterPushNotificationListener;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;
import com.melbevan.otx.services.notifier.command.RegisterPushNotificationListener;
import com.melbevan.otx.services.notifier.notifications.VehicleUpdateNotification;
import com.melbevan.otx.services.vehicle.command.CheckModuleUpdates;
import com.melbevan.otx.services.vehicle.command.GetUpdateModuleData;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadToolFunction extends BrowserFunction {

    private static final String JS_FUNCTION_NAME = "__fdtDownloadTool";

    /**
     * The procUid that sends the request to the VDR update check instead of a toolbox lookup.
     */
    private static final String SW_UPDATE_PROC_UID = "GPREORCH";

    private static final Logger LOG = LoggerFactory.getLogger(DownloadToolFunction.class);

    public DownloadToolFunction(Browser browser) {
        super(browser, JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] args) {
        // The first argument must be a String procUid. A missing or differently typed argument
        // throws here.
        String toolProcUid = (String)args[0];
        LOG.info("Searching toolbox for entry: " + toolProcUid);

        if (SW_UPDATE_PROC_UID.equals(toolProcUid)) {
            return requestVdrUpdate();
        }

        Tool toolToDwldAndExec = ToolboxUtils.getToolfromProcUid(toolProcUid);
        if (toolToDwldAndExec != null) {
            // Whatever downloadTool returns is passed back to the page unchanged.
            return ToolboxManagerSingleton.getInstance().downloadTool(toolToDwldAndExec);
        }

        LOG.error("Failed to find tool in toolbox: " + toolProcUid);
        logAvailableTools();

        return Boolean.FALSE;
    }

    /**
     * The listener is registered before CheckModuleUpdates is invoked, so no notification from the
     * check can be missed. Returns true once the check is requested. It reports ERROR to the page
     * and returns false if registration or the request fails.
     */
    private boolean requestVdrUpdate() {
        LOG.info("Re-requesting VDR module update check for SW Update tool.");
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        final UUID[] uuidHolder = new UUID[1];

        // Register a one-shot VEHICLE_UPDATE listener before issuing the request so the
        // pushed notification can flow back to the browser as __fdtVdrStatus.
        uuidHolder[0] = registerVdrStatusListener(commandInvoker);
        if (uuidHolder[0] == null) {
            LOG.error("Could not register VEHICLE_UPDATE listener.");
            ToolboxManagerSingleton.getInstance().updateVdrStatus("ERROR");
            return false;
        }

        try {
            commandInvoker.invoke(new CheckModuleUpdates());
            return true;
        } catch (Exception e) {
            LOG.error("Failed to re-request VDR module updates", e);
            // A failed request deregisters the listener first, so no listener from the attempt is
            // left registered.
            deregisterListener(commandInvoker, uuidHolder[0]);
            ToolboxManagerSingleton.getInstance().updateVdrStatus("ERROR");
            return false;
        }
    }

    /**
     * The one-element array lets the anonymous listener read the id that invoke returns after the
     * listener object is built. A notification handled before that assignment passes null, which
     * deregisterListener ignores. Returns null when registration throws NotifierException.
     */
    private UUID registerVdrStatusListener(final CommandInvoker commandInvoker) {
        final UUID[] uuidHolder = new UUID[1];
        try {
            uuidHolder[0] = commandInvoker.invoke(
                    new RegisterPushNotificationListener(PushNotificationType.VEHICLE_UPDATE,
                            new PushNotificationListener<VehicleUpdateNotification>() {
                                @Override
                                public void notify(VehicleUpdateNotification notification) {
                                    handleVdrStatusNotification(notification, commandInvoker, uuidHolder[0]);
                                }
                            }));
            return uuidHolder[0];
        } catch (NotifierException e) {
            LOG.warn("Unable to register VEHICLE_UPDATE listener for VDR retry", e);
            return null;
        }
    }

    /**
     * Sends the state name to the page. For example, RUNNING is forwarded as is. FINISH becomes
     * FINISH_NO_UPDATES when GetUpdateModuleData gives null or an empty set. If that lookup
     * throws, plain FINISH is sent.
     */
    private void handleVdrStatusNotification(VehicleUpdateNotification notification,
            CommandInvoker commandInvoker, UUID listenerId) {
        String vdrStatus = notification.getState().name();
        LOG.info("VDR retry notification received: state={}", vdrStatus);
        if (VehicleUpdateNotification.State.FINISH == notification.getState()) {
            // Distinguish "finished but no modules" from a real update.
            try {
                Set<?> updateModuleData = commandInvoker.invoke(new GetUpdateModuleData());
                if (updateModuleData == null || updateModuleData.isEmpty()) {
                    vdrStatus = "FINISH_NO_UPDATES";
                }
            } catch (Exception e) {
                LOG.error("Failed to get update module data", e);
            }
        }
        ToolboxManagerSingleton.getInstance().updateVdrStatus(vdrStatus);
        // Only FINISH and ERROR end the listener's life. Other states leave it registered for
        // further notifications.
        if (VehicleUpdateNotification.State.FINISH == notification.getState()
                || VehicleUpdateNotification.State.ERROR == notification.getState()) {
            deregisterListener(commandInvoker, listenerId);
        }
    }

    /**
     * A null id is skipped. Failures are logged and not rethrown, so cleanup never breaks the
     * caller.
     */
    private void deregisterListener(CommandInvoker commandInvoker, UUID id) {
        if (id == null) {
            return;
        }
        try {
            commandInvoker.invoke(new DeregisterPushNotificationListener(id));
        } catch (Exception e) {
            LOG.warn("Failed to deregister VDR retry listener {}", id, e);
        }
    }

    /**
     * Logs the procUids as a comma-separated line, such as A, B, C for three tools.
     */
    private void logAvailableTools() {
        List<Tool> tools = ToolboxUtils.getTools();
        StringBuilder builder = new StringBuilder();
        boolean firstTool = true;
        for (Tool tool : tools) {
            if (!firstTool) {
                builder.append(", ");
            }
            builder.append(tool.getApp().getProcUid());
            firstTool = false;
        }
        LOG.info("Available Toolbox tools: " + builder);
    }
}

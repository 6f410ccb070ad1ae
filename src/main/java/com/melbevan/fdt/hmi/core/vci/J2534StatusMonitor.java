/*
 * Polls the J2534 USB connection status through a periodic notifier and passes each change on to
 * registered listeners. getInstance hands out one shared monitor. startMonitoring registers it
 * with the notifier through a command invoker that is looked up lazily, and the notifier then
 * calls notify with each status. notify drops a status equal to the last one seen, asks for a
 * vehicle connection when the status is CONNECTED or NEWCONNECTION, and then sends a
 * J2534StatusEvent to every listener. Connection failures can stop monitoring and record
 * battery-voltage errors against the baton owner's application. isStarted, the notification ID and
 * the last status are state shared by these calls.
 */
package com.melbevan.fdt.hmi.core.vci;

import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.command.CheckRunningApplications;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.deviceconnection.command.GetVehicleConnection;
import com.melbevan.otx.services.deviceconnection.exception.BatteryVoltageException;
import com.melbevan.otx.services.deviceconnection.exception.VehicleConnectionException;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.notifier.PeriodicNotificationType;
import com.melbevan.otx.services.notifier.command.CancelPeriodicNotification;
import com.melbevan.otx.services.notifier.command.PeriodicNotificationListener;
import com.melbevan.otx.services.notifier.command.RequestPeriodicNotification;
import com.melbevan.otx.services.vci.UsbDeviceConnectionStatus;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.UUID;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class J2534StatusMonitor implements PeriodicNotificationListener {
    private final static transient Logger LOG = LoggerFactory.getLogger(J2534StatusMonitor.class);

    /**
     * A Vector makes add, remove and toArray each synchronized; notifyJ2534Status dispatches from
     * a snapshot taken by toArray.
     */
    private Vector<J2534StatusListener> listeners = new Vector<J2534StatusListener>();

    private transient CommandInvoker commandInvoker;
    /**
     * ID returned by the notifier when registration succeeds; stopMonitoring cancels the
     * notification with it.
     */
    private UUID periodicNotificationListenerID;
    /**
     * Interval handed to RequestPeriodicNotification; the unit is whatever the notifier defines.
     */
    private static final int J2534_STATUS_UPDATE_INTERVAL = 5;
    private static J2534StatusMonitor j2534StatusMonitorInstance;

    
    /**
     * Set only after the request succeeds and cleared only after a cancel succeeds, so it stops a
     * second registration.
     */
    private boolean isStarted = false;

    /**
     * Starts null, so the first non-null status passed to notify always counts as a change.
     */
    private UsbDeviceConnectionStatus j2534LastConnectionStatus;

    private J2534StatusMonitor() {
    }

    /** Single monitor instance, held by this class. */
    public synchronized static J2534StatusMonitor getInstance() {
        // The method is synchronized, so two first callers cannot create two monitors.
        if (j2534StatusMonitorInstance == null) {
            j2534StatusMonitorInstance = new J2534StatusMonitor();
        }
        return j2534StatusMonitorInstance;
    }

    public void addJ2534StatusListener(J2534StatusListener listener) {
        listeners.add(listener);
    }

    public void removeJ2534StatusListener(J2534StatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts polling for J2534 device status if not already started.
     */
    public void startMonitoring() {
        // A failed request leaves isStarted false, so a later call tries to register again.
        if(!isStarted) {
            try {
                periodicNotificationListenerID = getCommandInvoker()
                        .invoke(new RequestPeriodicNotification(
                            PeriodicNotificationType.J2534_USB_CONNECTION_STATUS,
                            J2534_STATUS_UPDATE_INTERVAL,
                            this));

                isStarted = true;
            } catch (ServiceNotAvailableException | ServiceManagerNotFoundException | CommandInvokerException e) {
                LOG.error("startMonitoring failed", e);
            } catch (NotifierException e) {
                LOG.error("Unable to register for notification type: " + PeriodicNotificationType.J2534_USB_CONNECTION_STATUS);
                LOG.error("RequestPeriodicNotification failed", e);
            }
        }
    }

    /**
     * Stops polling for J2534 device status.
     */
    
    public void stopMonitoring() {
        LOG.info("Stopping j2534 connection status monitoring...");

        // If the cancel fails, isStarted stays true, so startMonitoring will not register again.
        try {
            getCommandInvoker().invoke(new CancelPeriodicNotification(
                    periodicNotificationListenerID));
            isStarted = false;
        } catch (ServiceNotAvailableException | ServiceManagerNotFoundException | CommandInvokerException e) {
            LOG.error("stopMonitoring failed", e);
        } catch (NotifierException e) {
            LOG.error("Unable to cancel notification type: " + PeriodicNotificationType.J2534_USB_CONNECTION_STATUS);
            LOG.error("CancelPeriodicNotification failed", e);
        }
    }

    private CommandInvoker getCommandInvoker() throws ServiceNotAvailableException, ServiceManagerNotFoundException {
        // Looked up once and cached. A failed lookup throws to the caller and leaves the field
        // null, so the next call tries again.
        if (commandInvoker == null) {
            commandInvoker = ServiceManagerFactory
                    .getInstance().getServiceManager()
                    .getService(CommandInvoker.class);
        }
        return commandInvoker;
    }

    private void notifyJ2534Status(UsbDeviceConnectionStatus j2534Status) {
        // Iterates over an array copy, so a listener may add or remove listeners during dispatch;
        // each listener gets its own event object.
        for (J2534StatusListener j2534StatusListener : listeners.toArray(new J2534StatusListener[0])) {
            j2534StatusListener.j2534Status(new J2534StatusEvent(this,
                    j2534Status));
        }
    }

    @Override
    public void notify(PeriodicNotificationType notificationType, Object object) {
        UsbDeviceConnectionStatus j2534Status = (UsbDeviceConnectionStatus) object;
        // Enum values are compared by identity. Example: CONNECTED, CONNECTED, NEWCONNECTION does
        // work on the first and third calls only; the second returns before listeners hear of it.
        if(j2534LastConnectionStatus == j2534Status) {
            // no status change so do nothing.
            return;
        }
        // Recorded before the connection attempt, so a repeat of this status is ignored even if
        // the attempt below fails.
        j2534LastConnectionStatus = j2534Status;

        // attempt to obtain a connection to the vci.
        if (j2534Status.equals(UsbDeviceConnectionStatus.CONNECTED)) {
            // A battery-voltage failure is caught first and stops monitoring only when
            // applications are running; any other listed failure stops monitoring outright.
            try {
                // leave the j2534 connections open.
                    getCommandInvoker().invoke(
                            new GetVehicleConnection(DeviceConnection.class, true));

            } catch (BatteryVoltageException e) {
                LOG.error("Unable to obtain vehicle connection", e);
                // checkRunningApplications returns false when it cannot ask, and monitoring then
                // continues.
                if (checkRunningApplications()) {
                    stopMonitoring();
                }
                logBatteryVoltageError(e);
            } catch (ServiceManagerNotFoundException | VehicleConnectionException | ServiceNotAvailableException | FdrsRuntimeException e2) {
                LOG.error("Unable to obtain vehicle connection ", e2);
                stopMonitoring();
            }
            // any case if we have a new connection attempt to connect
        } else if (j2534Status.equals(UsbDeviceConnectionStatus.NEWCONNECTION)) {
            // Unlike the CONNECTED branch, failures here never stop monitoring, but a
            // BatteryVoltageException is still recorded.
            try {
                getCommandInvoker().invoke(
                        new GetVehicleConnection(DeviceConnection.class, true));

            } catch (ServiceManagerNotFoundException | VehicleConnectionException | ServiceNotAvailableException | FdrsRuntimeException e) {
                LOG.error("Unable to obtain vehicle connection ", e);
                if (e instanceof BatteryVoltageException) {
                    logBatteryVoltageError(e);
                }
            }
        }
        // Reached after any caught connection failure as well, even one where stopMonitoring ran
        // above, so listeners still hear of the change.
        notifyJ2534Status((UsbDeviceConnectionStatus) object);
    }

    /**
     * Files a battery-voltage failure against the baton owner's application when that application
     * is a complex tool. It chooses LOW_BATTERY_VOLTAGE if the cause's message has the
     * minimum-requirement text and BATTERY_VOLTAGE_NULL otherwise; both paths also take an author
     * error-log snapshot. With no such owner, a TEST_FAIL error is stored against a vehicle-ID
     * application instead. Service lookup failures are only logged.
     */
    private void logBatteryVoltageError(Exception ex) {
        try {
            BatonOwner owner = getCommandInvoker().invoke(new GetBatonOwner());
            if(owner != null && owner.getApplication() != null && owner.getApplication().isComplexTool()) {
                if (ex.getCause().getMessage()
                        .contains("Battery voltage does not meet minimum requirement")) {
                    AuthorLogUtil.createAuthorErrorLogSnapshot(owner.getApplication(),
                            "BatteryVoltageException " + ex.getMessage(), ex);
                    AuthorLogUtil.storeApplicationError(owner.getApplication(),
                            ex, ApplicationState.APP_ERROR,
                            Severity.MEDIUM,
                            ApplicationStateSubtype.LOW_BATTERY_VOLTAGE);
                } else {
                    AuthorLogUtil.createAuthorErrorLogSnapshot(owner.getApplication(),
                            "BatteryVoltageException " + ex.getMessage(), ex);
                    AuthorLogUtil.storeApplicationError(owner.getApplication(),
                            ex, ApplicationState.APP_ERROR,
                            Severity.MEDIUM,
                            ApplicationStateSubtype.BATTERY_VOLTAGE_NULL);
                }
            } else {
                ApplicationBuilder builder = new ApplicationBuilder("G1906396", null, null);
                AuthorLogUtil.storeApplicationError(builder.buildVehicleIDApplication(),
                        ex, ApplicationState.APP_ERROR,
                        Severity.MEDIUM,
                        ApplicationStateSubtype.TEST_FAIL);
            }
        } catch (ServiceNotAvailableException | ServiceManagerNotFoundException e) {
            LOG.error("ServiceNotAvailableException ", e);
        }
    }

    @Override
    public void notifyOfError(PeriodicNotificationType notificationType,
                              NotifierException noteException) {

    }

    /**
     * Check if Applications are currently running
     * @return true if applications are running, false otherwise or on failure
     */
    private boolean checkRunningApplications() {
        boolean result = false;
        try {
            result = getCommandInvoker().invoke(new CheckRunningApplications());
        } catch (ServiceManagerNotFoundException | ServiceNotAvailableException e) {
            LOG.error("Unable to obtain running Applications ", e);
        }
        return result;
    }

}

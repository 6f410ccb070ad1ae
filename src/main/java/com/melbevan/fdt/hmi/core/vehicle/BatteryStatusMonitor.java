/*
 * Subscribes to periodic vehicle battery voltage reports through a command invoker fetched lazily
 * from the service manager. Each reported value is cached and forwarded to registered listeners as
 * a BatteryStatusEvent. startMonitoring stores the subscription ID that stopMonitoring later
 * cancels with, so start must come before stop. Failures in either step are logged rather than
 * thrown.
 */
package com.melbevan.fdt.hmi.core.vehicle;

import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.notifier.PeriodicNotificationType;
import com.melbevan.otx.services.notifier.command.CancelPeriodicNotification;
import com.melbevan.otx.services.notifier.command.PeriodicNotificationListener;
import com.melbevan.otx.services.notifier.command.RequestPeriodicNotification;

import java.util.UUID;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides monitoring for vehicle battery status.
 *
 */

public class BatteryStatusMonitor implements PeriodicNotificationListener {

	private final static transient Logger LOG = LoggerFactory.getLogger(BatteryStatusMonitor.class);
	
	/**
	 * Vector is synchronized, so listeners may register from other threads while notifications are
	 * being delivered.
	 */
	private Vector<BatteryStatusListener> listeners = new Vector<BatteryStatusListener>();
	private transient CommandInvoker commandInvoker;
	// represents the last known battery voltage
	private int batteryVoltage = -1;
	// the listener ID...used to cancel the system monitor when we are done...
	private UUID periodicNotificationListenerID;
	private final static int  BATTERY_STATUS_UPDATE_INTERVAL = 5;
	
	public void addBatteryStatusListener(BatteryStatusListener listener) {	
		listeners.add(listener);
	}

	public void removeBatteryStatusListener(BatteryStatusListener listener) {
		listeners.remove(listener);
	}
	
	public void startMonitoring() {
		LOG.info("Starting battery status monitoring...");
		// The returned UUID is kept for cancellation; if the request fails, the field keeps its
		// previous value.
		try {
			// This will ask the system to give us periodic voltage notification
			periodicNotificationListenerID = getCommandInvoker().invoke(new RequestPeriodicNotification(PeriodicNotificationType.VEHICLE_BATTERY_VOLTAGE, BATTERY_STATUS_UPDATE_INTERVAL, this));
		} catch (ServiceNotAvailableException | ServiceManagerNotFoundException | CommandInvokerException e1) {
			LOG.error("startMonitoring failed", e1);
		} catch (NotifierException e) {
			LOG.error("Unable to register for notification type: " + PeriodicNotificationType.VEHICLE_BATTERY_VOLTAGE);
			LOG.error("RequestPeriodicNotification failed", e);
		}
	}
	
	public void stopMonitoring() {
		LOG.info("Stopping battery status monitoring...");
		try {
			// This will ask the system to cancel our periodic voltage notification
			getCommandInvoker().invoke(new CancelPeriodicNotification(periodicNotificationListenerID));
		} catch (ServiceNotAvailableException | ServiceManagerNotFoundException | CommandInvokerException e1) {
			LOG.error("stopMonitoring failed", e1);
		} catch (NotifierException e) {
			LOG.error("Unable to cancel notification type: " + PeriodicNotificationType.VEHICLE_BATTERY_VOLTAGE);
			LOG.error("CancelPeriodicNotification failed", e);
		}
		// Runs whether or not the cancellation succeeded, resetting the cached voltage to the
		// unknown value -1.
		batteryVoltage = BatteryStatusEvent.UNKNOWN_BATTERY_VOLTAGE;
	}
	
	private CommandInvoker getCommandInvoker() throws ServiceNotAvailableException, ServiceManagerNotFoundException{
		// The invoker is looked up once and reused. A lookup failure propagates to start or stop,
		// which log it, and because the field stays null the next call retries.
		if (commandInvoker == null) {
			commandInvoker = ServiceManagerFactory.getInstance().getServiceManager().getService(CommandInvoker.class);
		}
		return commandInvoker;
	}

	private void notifyBatteryStatus(int batteryVoltage) {
		// Iterating over a snapshot array lets a listener add or remove listeners from inside its
		// callback without disturbing this loop. Each listener receives its own event object.
		for (BatteryStatusListener listener : listeners.toArray(new BatteryStatusListener[0])) {
			listener.batteryStatus(new BatteryStatusEvent(this, batteryVoltage));
		}
	}

	// The system reports battery voltage changes
	@Override
	public void notify(PeriodicNotificationType notificationType, Object result) {
		// The result must be an Integer voltage; a null would fail on unboxing.
		batteryVoltage = (Integer) result;
		notifyBatteryStatus(batteryVoltage);
	}

	/**
	 * Notifier errors are dropped, so listeners hear nothing and the cached voltage is kept.
	 */
	@Override
	public void notifyOfError(PeriodicNotificationType notificationType, NotifierException e) {
	}
}

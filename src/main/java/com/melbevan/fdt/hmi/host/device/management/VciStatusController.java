/*
 * Forwards device-list change events to a single VCI status listener. register() makes this object
 * the receiver for VciStatusNotificationControl commands on the shared command invoker.
 * startNotification stores the listener and subscribes this object to device-list changes by
 * invoking an AddDeviceListener command. stopNotification unsubscribes through
 * RemoveDeviceListener. Each listChanged call is then passed on to the stored listener. Invoker
 * failures in start or stop are only logged as warnings and are not rethrown.
 */
package com.melbevan.fdt.hmi.host.device.management;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.commands.VciStatusNotificationControl;
import com.melbevan.fdt.hmi.core.commands.VciStatusNotificationListener;
import com.melbevan.fdt.services.deviceselection.DeviceListChangeEvent;
import com.melbevan.fdt.services.deviceselection.DeviceListChangeListener;
import com.melbevan.fdt.services.deviceselection.commands.AddDeviceListener;
import com.melbevan.fdt.services.deviceselection.commands.RemoveDeviceListener;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VciStatusController implements VciStatusNotificationControl,
		DeviceListChangeListener {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(VciStatusController.class);
	/**
	 * Set by startNotification. While it is still null, listChanged only logs a warning.
	 */
	private VciStatusNotificationListener listener = null;

	public void register() {
		CommandHelper.getCommandInvoker().registerReceiver(
				VciStatusNotificationControl.class, this);
	}

	@Override
	public void startNotification(VciStatusNotificationListener listener) {
		try {
			// The listener is stored before subscribing. It is kept even if the invoke fails, and
			// events that arrive right after subscription find it already set.
			this.listener = listener;
			CommandHelper.getCommandInvoker().invoke(
					new AddDeviceListener(this));
		} catch (CommandInvokerException e) {
			LOGGER.warn("Could not register for device events", e);
		}

	}

	@Override
	public void stopNotification() {
		try {
			CommandHelper.getCommandInvoker().invoke(
					new RemoveDeviceListener(this));
		} catch (CommandInvokerException e) {
			LOGGER.warn("Could not unregister for device events", e);
		}

	}

	@Override
	public void listChanged(DeviceListChangeEvent event) {
		if (listener != null) {
			listener.listChanged(event);
		} else {
			LOGGER.warn("Null LISTENER, list change notification not sent");
		}

	}

}

package com.melbevan.fdt.hmi.core.network;

import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.manager.ServiceManagerFactory;
import com.melbevan.otx.services.manager.exception.ServiceManagerNotFoundException;
import com.melbevan.otx.services.manager.exception.ServiceNotAvailableException;
import com.melbevan.otx.services.system.command.RequestNetworkConnectivityStatus;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkStatusMonitor {

	private static final Logger LOG = LoggerFactory
			.getLogger(NetworkStatusMonitor.class);
	private Vector<NetworkStatusListener> listeners;
	private static NetworkStatusMonitor instance;
	private CommandInvoker commandInvoker;
	private NetworkStatus networkStatus;

	private NetworkStatusMonitor() {
		listeners = new Vector<NetworkStatusListener>();
		networkStatus = NetworkStatus.UNKNOWN;
	}
	
	/**
	 * After removeSingleton this builds a fresh monitor with no listeners and UNKNOWN status.
	 */
	public static synchronized NetworkStatusMonitor createSingleton() {
		if(instance != null) {
			return instance;
		}
		
		LOG.trace("Network : Creating Network Status Monitor view singleton...");
		instance = new NetworkStatusMonitor();
		
		return(instance);
	}

	public static synchronized void removeSingleton() {
		if(instance == null) {
			return;
		}

		instance = null;
	}
	
	/**
	 * Returns null before createSingleton or after removeSingleton.
	 */
	public static synchronized NetworkStatusMonitor getSingleton() {
		return(instance);
	}


	private CommandInvoker getCommandInvoker()
			throws ServiceNotAvailableException, ServiceManagerNotFoundException {
		if (commandInvoker == null) {
			// Resolved once and cached; if lookup throws, the field stays null and the next call
			// retries.
			commandInvoker = ServiceManagerFactory.getInstance()
					.getServiceManager().getService(CommandInvoker.class);
		}
		return commandInvoker;
	}

	/**
	 * Adds a Network Status Listener to the monitor
	 * @param listener The Network Status Listener to be added
	 */
	public void addNetworkStatusListener(NetworkStatusListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes the given Network Status Listener from the monitor
	 * @param listener The Network Status Listener to be removed
	 */
	public void removeNetworkStatusListener(NetworkStatusListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Requests the current Network Status, notifies the listeners asynchronously
	 * and returns the status
	 * @param restart Flag passed on to the connectivity status request
	 * @return The current Network Status, or the last known one if the request failed
	 */
	public NetworkStatus getNetworkStatus(boolean restart) {

		try {
			CommandInvoker invoker = getCommandInvoker();
			RequestNetworkConnectivityStatus requestNetworkState = new RequestNetworkConnectivityStatus(restart);
			// A null or non-Boolean result throws a RuntimeException here, which is caught below
			// and leaves the previous status in place.
			boolean isConnected = invoker.invoke(requestNetworkState);
			if (isConnected) {
				networkStatus = NetworkStatus.CONNECTED;
			} else {
				networkStatus = NetworkStatus.NOT_CONNECTED;
			}

			DisplayUtils.asyncExec(new Runnable() {
				public void run() {
					// The field is read when the runnable runs, so listeners get whatever status
					// is current then, not necessarily the one just set.
					notifyNetworkStatus(networkStatus);

				}
			});

		} catch (ServiceNotAvailableException | ServiceManagerNotFoundException | RuntimeException e) {
			// On failure listeners are not notified and the last known status, UNKNOWN before any
			// success, is returned.
			LOG.error("getNetworkStatus failed : ", e);
		}
		return networkStatus;
	}
	public NetworkStatus getNetworkStatus() {
		return this.getNetworkStatus(false);
	}

	private void notifyNetworkStatus(NetworkStatus status) {
		for (NetworkStatusListener networkListener : listeners.toArray(new NetworkStatusListener[0])) {
			networkListener.networkStatus(new NetworkStatusEvent(this, status));
		}
	}

}

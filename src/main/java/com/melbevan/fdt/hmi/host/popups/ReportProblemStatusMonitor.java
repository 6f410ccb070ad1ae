package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenData;
import com.melbevan.fdt.hmi.host.busyscreen.BusyScreenManager;
import com.melbevan.otx.command.exception.OnlineModeRequiredException;
import com.melbevan.otx.services.soap.client.exception.ClientException;
import com.melbevan.otx.services.system.SDSCResponse;
import com.melbevan.otx.services.system.ServiceStatus;
import com.melbevan.otx.services.system.ServiceStatuses;
import com.melbevan.otx.services.system.command.GetSDSCServiceStatus;
import com.melbevan.otx.services.system.exception.SystemException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class used to periodically monitor the SDSC Service statuses This class
 * updates the service status values, updates the report a problem pop up and
 * displays the busy screen while refreshing service statuses.
 *
 */
public class ReportProblemStatusMonitor {
	
	public static final String SERVICE_NAME_AUTHORIZATION = "Authorization";
	public static final String SERVICE_NAME_VEHICLEMODEL = "VehicleModel";
	public static final String SERVICE_NAME_SOFTWARELIST = "SoftwareList";
	public static final String SERVICE_NAME_APPPACKAGING = "AppPackaging";
	public static final String SERVICE_NAME_VEHICLESECURITY = "VehicleSecurity";
	public static final String SERVICE_NAME_SESSIONMANAGEMENT = "SessionManagement";
	public static final String SERVICE_NAME_FDSPFEEDBACK = "FdspFeedback";
	public static final String SERVICE_NAME_FDSPRESOURCE = "FdspResource";
	public static final String SERVICE_NAME_GVMSPROXY = "GVMSProxy";

	private static final Logger LOG = LoggerFactory.getLogger(ReportProblemStatusMonitor.class);

	private static Set<String> serviceNames = new HashSet<String>();

	/**
	 * The pause follows each update, so a full cycle is fetch time plus 5 s; with the fake
	 * responder's 1 s delay that is about 6 s.
	 */
	private static final int MONITOR_POLLING_PERIOD_MS = 5000;
	private ReportProblemBasePopup systemMenuPopup;
	private HmiThread monitorThread;
	/**
	 * Written by the thread calling start or stop and read by the monitor thread, hence volatile.
	 */
	private volatile boolean running = false;
	/**
	 * Counts the monitor threads started; a thread keeps polling only while its own count is current.
	 */
	private volatile int monitorGeneration = 0;
	private boolean useFakeSDSCServiceStatus = false;
	private FakeSDSCServiceResponder fakeSDSCServiceResponder;

	private BusyScreenData busyScreenData;
	private ReportAProblemPopup rapPopup;

	/**
	 * Constructor
	 * 
	 * @param systemMenuPopup
	 *            - the report a problem popup
	 * @param rapPopup
	 *            - the report a problem popup the busy screen is shown for
	 */
	public ReportProblemStatusMonitor(ReportProblemBasePopup systemMenuPopup, ReportAProblemPopup rapPopup) {
		super();
		this.systemMenuPopup = systemMenuPopup;
		this.rapPopup = rapPopup;
		useFakeSDSCServiceStatus = FdtConfiguration.isUseFakeSDSCServiceResponseEnabled();
		if (useFakeSDSCServiceStatus) {
			fakeSDSCServiceResponder = new FakeSDSCServiceResponder();
		}

		// The monitor starts as soon as it is constructed.
		menuSelected(true);
	}

	/**
	 * Disposes the monitor thread
	 */
	public void dispose() {
		stop();
	}

	/**
	 * Starts or stops the monitor
	 * 
	 * @param isShown
	 *            - true to start the monitor, false to stop it.
	 */
	public void menuSelected(boolean isShown) {
		if (isShown) {
			start();

		} else {
			stop();

		}
	}

	/**
	 * Starts the service status monitor thread
	 */
	private void start() {
		// At most one monitor thread exists. A repeated start only wakes threads waiting on the
		// popup's lock object.
		if (monitorThread == null) {
			LOG.info("Starting SDSC service monitor...");
			final int generation = ++monitorGeneration;
			monitorThread = new HmiThread(new Runnable() {
				@Override
				public void run() {
					monitorThreadProc(generation);
				}
			}, "Service monitor");
			running = true;
			// Cleared before the thread starts; notifyThread sets it back to true before
			// notifying.
			systemMenuPopup.setRefreshServiceStatus(false);
			monitorThread.start();
		} else {
			// Need to update Report A problem pop up
			notifyThread();
		}
	}

	/**
	 * Stops the service status monitor thread
	 */
	private void stop() {
		if (monitorThread != null) {
			LOG.info("Stopping SDSC service monitor...");
			// running drops before the interrupt, so the loop exits at its next check instead of
			// starting another fetch, and the interrupt cuts the sleep short. Nulling the field
			// lets a later start create a fresh thread.
			running = false;
			monitorThread.interrupt();
			monitorThread = null;

			notifyThread();
		}
	}

	/**
	 * Notify wait object so that the service status thread can start or stop
	 * 
	 */

	private void notifyThread() {
		systemMenuPopup.setRefreshServiceStatus(true);
		synchronized (systemMenuPopup.getObject()) {
			systemMenuPopup.getObject().notifyAll();
		}
	}

	/**
	 * This method will periodically monitor the service status. It reads the
	 * service status from the GetSDSCServiceStatus command and updates the
	 * table.
	 */
	private void monitorThreadProc(int generation) {

		LOG.info("SDSC service monitor - started!");

		while (running && generation == monitorGeneration) {
			SDSCResponse sdscResponse = null;
			try {
				// The busy screen opens and closes on the UI thread for every poll. After an
				// exception, each catch closes it instead.
				startBusyScreen();
				if (useFakeSDSCServiceStatus) {
					sdscResponse = fakeSDSCServiceResponder.getSDSCServiceStatus();
				} else {
					sdscResponse = CommandHelper.getCommandInvoker()
							.invoke(new GetSDSCServiceStatus());
				}
				stopBusyScreen();
			} catch (SystemException e) {
				/**
				 * On SystemException, Remove the statuses from the table and
				 * notify the thread
				 */
				notifyThread();
				LOG.error("Failed to get SDSC Service Status!", e);
				stopBusyScreen();
			} catch (OnlineModeRequiredException e1) {
				notifyThread();
				LOG.error("Online mode required Exception! Could not fetch service status",e1);
				stopBusyScreen();
			} catch (ClientException e2) {
				LOG.error("Client Exception occured while fetching Service status",e2);
				stopBusyScreen();
				// The network popup is modal and syncExec waits for it, so this thread blocks
				// until the user dismisses it. Only then is the report-a-problem popup disposed.
				DisplayUtils.syncExec(new Runnable() {
					public void run() {
						new SimplePopup("fdt.network", new String[] { "network.required", "check.network" }, "fdt.ok")
								.doModal();
						rapPopup.dispose();
					}
				});
				notifyThread();
			}

			// Need to exit thread immediately.
			if (running && generation == monitorGeneration) {
				updateServiceStatusesUi(sdscResponse);
				try {
					Thread.sleep(MONITOR_POLLING_PERIOD_MS);
				} catch (InterruptedException ex) {
					// Restores the interrupt flag; the loop still ends only once running is false
					// or a newer monitor thread has been started.
					notifyThread();
					Thread.currentThread().interrupt();
				}
			}
		}
		LOG.info("SDSC service monitor - stopped!");
	}

	/**
	 * Update the service Statuses table
	 * 
	 * @param sdscResponse
	 *            - SDSC Response
	 */
	private void updateServiceStatusesUi(SDSCResponse sdscResponse) {

		List serviceStatusesList = null;
		if (sdscResponse != null) {
			// A non-null response must carry non-null statuses, or this throws on the monitor
			// thread.
			serviceStatusesList = sdscResponse.getServiceStatuses().getServiceStatusesList();

			if (!serviceStatusesList.isEmpty()) {
				if (LOG.isInfoEnabled()) {
					LOG.info("SDSCResponse - Start");
					for (ServiceStatus serviceStatus : (List<ServiceStatus>) (List) sdscResponse.getServiceStatuses()
							.getServiceStatusesList()) {

						LOG.info(String.format("Service: %s : %s", serviceStatus.getService(),
								serviceStatus.getStatus()));
					}
					LOG.info("SDSCResponse - End");
				}
			} else {
				LOG.error("SDSCResponse - List is empty!");

			}
		} else {

			LOG.error("Failed to get SDSC Service Status!");
			serviceStatusesList = Collections.emptyList();
		}

		final List tempServiceStatusesList = serviceStatusesList;
		/* Need to run on SWT thread */
		DisplayUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				systemMenuPopup.updateServiceStatuses(tempServiceStatusesList);
				systemMenuPopup.checkContinueButton();
			}
		});

	}

	/**
	 * Start the busy screen
	 */
	private void startBusyScreen() {
		DisplayUtils.syncExec(new Runnable() {

			@Override
			public void run() {
				busyScreenData = BusyScreenManager.getInstance().showBusyScreen(
						Translator.getMessage("fdt.refresh"), Translator.getMessage("service.statuses"), rapPopup, true);

			}
		});
	}

	/**
	 * Stops the busy screen
	 */
	private void stopBusyScreen() {
		DisplayUtils.syncExec(new Runnable() {

			@Override
			public void run() {
				BusyScreenManager.getInstance().closeBusyScreen(busyScreenData);
			}
		});
	}

	/**
	 * Used to provide a fake sdsc service status response for testing.
	 *
	 */
	private static class FakeSDSCServiceResponder {
		/**
		 * Flips on every call, so each service alternates between "UP" and "405". The first call
		 * gives Authorization "UP", VehicleModel "405" and GVMSProxy "UP".
		 */
		private boolean toggle = false;

		public SDSCResponse getSDSCServiceStatus() {

			/* Simulate a delay */
			try {
				// An interrupt cuts the delay short and restores the flag, and a response is still
				// returned.
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}

			toggle = !toggle;
			SDSCResponse sdscResponse = new SDSCResponse();
			ServiceStatuses serviceStatuses = new ServiceStatuses();
			List serviceStatusesList = new ArrayList<ServiceStatus>();
			serviceStatusesList.add(createServiceStatus(SERVICE_NAME_AUTHORIZATION, toggle));
			serviceStatusesList.add(createServiceStatus(SERVICE_NAME_VEHICLEMODEL, !toggle));
			serviceStatusesList.add(createServiceStatus(SERVICE_NAME_SOFTWARELIST, toggle));
			serviceStatusesList.add(createServiceStatus(SERVICE_NAME_APPPACKAGING, !toggle));
			serviceStatusesList.add(createServiceStatus(SERVICE_NAME_VEHICLESECURITY, toggle));
			serviceStatusesList.add(createServiceStatus(SERVICE_NAME_SESSIONMANAGEMENT, !toggle));
			serviceStatusesList.add(createServiceStatus(SERVICE_NAME_FDSPFEEDBACK, toggle));
			serviceStatusesList.add(createServiceStatus(SERVICE_NAME_FDSPRESOURCE, !toggle));
			serviceStatusesList.add(createServiceStatus(SERVICE_NAME_GVMSPROXY, toggle));
			serviceStatuses.setServiceStatusesList(serviceStatusesList);
			sdscResponse.setServiceStatuses(serviceStatuses);

			return sdscResponse;
		}

		/**
		 * Creates the service status
		 * 
		 * @param service
		 *            - the service name
		 * @param up
		 *            - Is service up or down
		 * @return - the service status
		 */
		private ServiceStatus createServiceStatus(String service, boolean up) {
			ServiceStatus serviceStatus = new ServiceStatus();
			serviceStatus.setService(service);
			serviceStatus.setStatus(up ? "UP" : "405");
			return serviceStatus;
		}
	}

}

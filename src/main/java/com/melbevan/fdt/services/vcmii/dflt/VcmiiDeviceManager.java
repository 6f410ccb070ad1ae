/*
 * Wraps a native runtime API manager behind the DeviceManager interface and also serves as the
 * receiver for VcmiiDeviceListCommand. startDeviceManager creates the native manager and
 * initializes the runtime chosen by a system property. The query and configuration methods then
 * delegate to it, map ApiCallException codes to DeviceException, and throw a FAILURE
 * DeviceException while no manager exists. Event subscriptions keep a bit mask of native codes and
 * a per-type handler map, and native callbacks come back through one shared
 * DeviceManagerApiEventHandler into dispatch. stopDeviceManager clears the handlers and shuts the
 * runtime down.
 */
package com.melbevan.fdt.services.vcmii.dflt;

import com.melbevan.fdt.services.vcmii.AdaptInfoList;
import com.melbevan.fdt.services.vcmii.ApStateItem;
import com.melbevan.fdt.services.vcmii.ApiEventListener;
import com.melbevan.fdt.services.vcmii.ApiManager;
import com.melbevan.fdt.services.vcmii.AppPcItem;
import com.melbevan.fdt.services.vcmii.AppPcItem3;
import com.melbevan.fdt.services.vcmii.VciItem;
import com.melbevan.fdt.services.vcmii.VersionInfo;
import com.melbevan.fdt.services.vcmii.core.ApiCallException;
import com.melbevan.fdt.services.vcmii.core.ErrorDecoder;
import com.melbevan.fdt.services.vcmii.device.Device;
import com.melbevan.fdt.services.vcmii.device.DeviceErrorDecoder;
import com.melbevan.fdt.services.vcmii.device.DeviceEvent;
import com.melbevan.fdt.services.vcmii.device.DeviceEventHandler;
import com.melbevan.fdt.services.vcmii.device.DeviceEventType;
import com.melbevan.fdt.services.vcmii.device.DeviceException;
import com.melbevan.fdt.services.vcmii.device.DeviceManager;
import com.melbevan.fdt.services.vcmii.devicelist.DeviceManagerAccessor;
import com.melbevan.fdt.services.vcmii.devicelist.VcmiiDeviceListCommand;
import com.melbevan.fdt.vcmii.api.jni.VcmiiApiManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.user.command.ShowPopup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VcmiiDeviceManager implements DeviceManagerSink, DeviceManager,
		VcmiiDeviceListCommand, ClassPathConstants {

	/**
	 * Becomes false for good once loading the native library fails, so later startDeviceManager
	 * calls only log the device type and do not retry or show the popup again.
	 */
	private boolean vcmiiLibraryLoadable = true;

	/**
	 * Null until startDeviceManager creates it and again after stopDeviceManager; the null check
	 * in each API method turns that state into a FAILURE DeviceException.
	 */
	private ApiManager apiMgr = null;

	/**
	 * Bitwise OR of the native codes currently subscribed: 1 for System, 2 for PcWifi and 16 for
	 * Ap. For example, System plus Ap gives 0x11, and that whole mask is sent again on each
	 * registration.
	 */
	private long currentEventMask = 0;

	/**
	 * Keyed by event type; a removed subscription stays as a key with a null value, and
	 * stopDeviceManager empties the map.
	 */
	private final Map<DeviceEventType, DeviceEventHandler> eventHandlers;

	private final static Logger LOG = LoggerFactory
			.getLogger(VcmiiDeviceManager.class);

	private final CommandInvoker commandInvoker;

	public VcmiiDeviceManager(CommandInvoker invoker) {
		commandInvoker = invoker;
		eventHandlers = new HashMap<DeviceEventType, DeviceEventHandler>();
		// Registering here makes this object the target of VcmiiDeviceListCommand invocations,
		// which arrive at getDeviceManager.
		invoker.registerReceiver(VcmiiDeviceListCommand.class, this);
	}

	/**
	 * Target of native-side logging, because startDeviceManager passes this class and this method
	 * name to setLogClassMethod; renaming either one breaks that link.
	 */
	public static void log(String message) {
		LOG.debug("[VCMII-API] " + message);
	}

	@Override
	public void dispatch(long deviceHandle, long eventCode, long subEventType) {

		// Any code other than 0x0001, 0x0002, 0x0010 or 0x200 stays None, and combined bits are
		// not split: 0x0010 becomes Ap, but 0x0011 matches no branch. setSystemEventCallback never
		// stores None as a key, so such events are dropped.
		DeviceEventType event = DeviceEventType.None;

		if (eventCode == 0x0001) {
			event = DeviceEventType.System;
		} else if (eventCode == 0x0002) {
			event = DeviceEventType.PcWifi;
		} else if (eventCode == 0x0010) {
			event = DeviceEventType.Ap;
		} else if (eventCode == 0x200) {
			event = DeviceEventType.SD;
		}

		// Try to find a handler for the specific event
		if (eventHandlers.containsKey(event)) {
			DeviceEventHandler handler = eventHandlers.get(event);

			// A key can map to null because removal in setSystemEventCallback stores null, so the
			// containsKey test alone is not enough.
			if (handler != null) {

				Map<String, Object> parameters = new HashMap<String, Object>();

				// The raw native code and sub-type reach the handler as boxed Long values under
				// these two keys, alongside the translated type.
				parameters.put("EventType", eventCode);
				parameters.put("EventSubType", subEventType);
				try {
					// Waits half a second on the thread that delivered the native event before the
					// handler runs, so each dispatched event holds that thread for at least 500
					// ms.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					LOG.error("", e);
				}
				handler.onEvent(new DeviceEvent(event, parameters));

			}
		}

	}

	/**
	 * Created on the first handler registration and reused afterwards, so every registration with
	 * a listener passes this same object.
	 */
	private DeviceManagerApiEventHandler evtDispatcher = null;

	@Override
	public List<Device> listDevices() throws DeviceException {
		if (apiMgr != null) {
			try {
					List<Device> devices = new ArrayList<>();

					// The native manager is queried again on each call; a null or empty array
					// gives an empty list, not an exception.
					VciItem[] vcis = apiMgr.getModuleIds();

					if ((vcis != null) && (vcis.length > 0)) {
						for (VciItem vci : vcis) {
							// Each device gets its signal state from a separate
							// getDeviceSignalStrength call, which returns null when Wi-Fi
							// statistics are unavailable. Any other error there is thrown as a
							// DeviceException and ends the whole listing.
							devices.add(new VcmiiDevice(apiMgr, vci,
									getDeviceSignalStrength(vci
											.getSerialNumber())));
						}
					}
					return devices;
				
			} catch (ApiCallException e) {
				LOG.error("Getting Lists Of Device Failed :", e);
				throw new DeviceException(
						DeviceErrorDecoder.mapFromVcmiiRuntime(e.getCode()));
			}
		} else {
			throw new DeviceException(DeviceErrorDecoder.FAILURE);
		}
	}

	@Override
	public Device findDevice(long serialNumber) throws DeviceException {
		if (apiMgr != null) {
			try {
			
					Device foundDevice = null;

					// Returns null when no module has the given serial number; the loop stops at
					// the first match, so with duplicate serial numbers the earliest entry wins.
					VciItem[] vcis = apiMgr.getModuleIds();

					if ((vcis != null) && (vcis.length > 0)) {
						boolean found = false;

						for (int i = 0; i < vcis.length && !found; i++) {
							if (vcis[i].getSerialNumber() == serialNumber) {
								foundDevice = new VcmiiDevice(apiMgr,
										vcis[i],
										getDeviceSignalStrength(vcis[i]
												.getSerialNumber()));
								found = true;
							}
						}
					}
					return foundDevice;
				
			} catch (ApiCallException e) {
				throw new DeviceException(
						DeviceErrorDecoder.mapFromVcmiiRuntime(e.getCode()));
			}
		} else {
			throw new DeviceException(DeviceErrorDecoder.FAILURE);
		}
	}

	@Override
	public void setSystemEventCallback(DeviceEventType event,
			DeviceEventHandler handler) throws DeviceException {
		LOG.debug("Installing handler");
		// Only System, PcWifi and Ap map to native codes; any other type leaves the code at 0, and
		// the call then neither registers nor stores the handler.
		long vcmiiEvent = 0;

		switch (event) {
		case System:
			vcmiiEvent = 1;
			break;
		case PcWifi:
			vcmiiEvent = 2;
			break;
		case Ap:
			vcmiiEvent = 16;
			break;
		default:
			vcmiiEvent = 0;
			break;
		}

		// Register only if the event has a valid event
		if (vcmiiEvent != 0) {
			// Remove handler and remove the event to the event mask
			if (handler == null) {
				if (apiMgr != null) {
					try {
						// Re-registers the remaining codes, or this single code with a null listener
						// when none remain. currentEventMask loses the bit only if this native call
						// succeeds.
						long remainingMask = currentEventMask & ~vcmiiEvent;
						// Example: with currentEventMask 0x13, removing PcWifi (2) gives
						// remainingMask 0x11, which is registered again with the dispatcher; with
						// mask 0x02 the same removal leaves 0, so code 2 is sent with a null
						// listener.
						apiMgr.registerForEvents(0xFFFFFFFFL,
								remainingMask == 0 ? vcmiiEvent : remainingMask,
								remainingMask == 0 ? null : this.evtDispatcher);
					} catch (ApiCallException e) {
						throw new DeviceException(
								DeviceErrorDecoder.mapFromVcmiiRuntime(e.getCode()));
					}

				} else {
					throw new DeviceException(DeviceErrorDecoder.FAILURE);
				}
				// Reached only after the native call succeeds, because a DeviceException leaves
				// the method above; a failed removal keeps both the bit and the old handler.
				long eventMask = ~vcmiiEvent;
				currentEventMask = currentEventMask & eventMask;
			} else {
				// Add a new or replace new event handler
				if (this.evtDispatcher == null) {
					this.evtDispatcher = new DeviceManagerApiEventHandler(this);
				}

				long eventMaskToSet = vcmiiEvent;
				// The bit is set before the native call, so if registration throws, the mask keeps
				// the bit while the handler map is not updated. Example: mask 0x01 plus Ap gives
				// 0x11, and eventMaskToSet below is that same 0x11.
				currentEventMask = currentEventMask | vcmiiEvent;

				// Combine current event mask with additional event needed
				eventMaskToSet = currentEventMask | vcmiiEvent;

				// Select the correct dispatcher to pass on the handling.
				ApiEventListener evtDispatcherToUse = this.evtDispatcher;

				// Register with the VCM II through the api
				if (this.apiMgr != null) {
					try {
						// The full mask is sent on every add, so one call covers all codes
						// subscribed so far; a second handler for the same type just replaces the
						// map entry.
						apiMgr.registerForEvents(0xFFFFFFFFL, eventMaskToSet,
								evtDispatcherToUse);
					} catch (ApiCallException e) {
						throw new DeviceException(
								DeviceErrorDecoder.mapFromVcmiiRuntime(e.getCode()));
					}
				} else {
					throw new DeviceException(DeviceErrorDecoder.FAILURE);
				}
			}

			// Add the event handler to a map
			this.eventHandlers.put(event, handler);
		}

	}

	@Override
	public void configureUsb() throws DeviceException {
		// This method and the three setters below follow one pattern: delegate to the native
		// manager, map an ApiCallException code through DeviceErrorDecoder, and throw FAILURE when
		// no runtime manager exists.
		if (this.apiMgr != null) {
			try {
				this.apiMgr.configureUsbInterface();
			} catch (ApiCallException e) {
				throw new DeviceException(
						DeviceErrorDecoder.mapFromVcmiiRuntime(e.getCode()));
			}
		} else {
			throw new DeviceException(DeviceErrorDecoder.FAILURE);
		}

	}

	@Override
	public void configureWifi() throws DeviceException {
		if (this.apiMgr != null) {
			try {
				this.apiMgr.configureWifiInterface();
			} catch (ApiCallException e) {
				throw new DeviceException(
						DeviceErrorDecoder.mapFromVcmiiRuntime(e.getCode()));
			}
		} else {
			throw new DeviceException(DeviceErrorDecoder.FAILURE);
		}
	}

	@Override
	public void setAutoWifi(boolean state) throws DeviceException {
		if (this.apiMgr != null) {
			try {

				this.apiMgr.enableAutoWifi(state);
			} catch (ApiCallException e) {
				throw new DeviceException(
						DeviceErrorDecoder.mapFromVcmiiRuntime(e.getCode()));
			}
		} else {
			throw new DeviceException(DeviceErrorDecoder.FAILURE);
		}
	}

	@Override
	public void setManualScan(boolean state) throws DeviceException {
		if (this.apiMgr != null) {
			try {
				this.apiMgr.enableManualScan(state);
			} catch (ApiCallException e) {
				throw new DeviceException(
						DeviceErrorDecoder.mapFromVcmiiRuntime(e.getCode()));
			}
		} else {
			throw new DeviceException(DeviceErrorDecoder.FAILURE);
		}
	}

	@Override
	public AppPcItem[] listAppsOnPc() throws DeviceException {
		if (apiMgr != null) {
			try {
				return this.apiMgr.getAppsPc();
			} catch (ApiCallException e) {
				throw new DeviceException(
						DeviceErrorDecoder.mapFromVcmiiRuntime(e.getCode()));
			}
		} else {
			throw new DeviceException(DeviceErrorDecoder.FAILURE);
		}
	}

	@Override
	public AppPcItem[] listAppsOnPc2() throws DeviceException {
		if (apiMgr != null) {
			try {
				return this.apiMgr.getAppsPc2();
			} catch (ApiCallException e) {
				throw new DeviceException(
						DeviceErrorDecoder.mapFromVcmiiRuntime(e.getCode()));
			}
		} else {
			throw new DeviceException(DeviceErrorDecoder.FAILURE);
		}
	}

	@Override
	public VersionInfo getClientFirmwareVersion() throws DeviceException {
		if (this.apiMgr != null) {
			try {
				return this.apiMgr.getVersionInformation(0, 0);
			} catch (ApiCallException e) {
				throw new DeviceException(
						DeviceErrorDecoder.mapFromVcmiiRuntime(e.getCode()));
			}
		} else {
			throw new DeviceException(DeviceErrorDecoder.FAILURE);
		}
	}

	@Override
	public AppPcItem isApplicationInstalledOnPc(String application)
			throws DeviceException {
		if (apiMgr != null) {
			try {
				
					AppPcItem pcAppInfo = null;
					AppPcItem[] items = apiMgr.getAppsPc();

					if ((items != null) && (items.length > 0)) {
						boolean found = false;

						// Names are compared ignoring case and the loop stops at the first match;
						// null means no listed application has that name, and a null or empty list
						// also gives null.
						for (int i = 0; i < items.length && !found; i++) {
							found = (items[i].getName().compareToIgnoreCase(
									application) == 0);
							if (found) {
								pcAppInfo = items[i];
							}
						}
					}
					return pcAppInfo;
				
			} catch (ApiCallException e) {
				throw new DeviceException(
						DeviceErrorDecoder.mapFromVcmiiRuntime(e.getCode()));
			}
		} else {
			throw new DeviceException(DeviceErrorDecoder.FAILURE);
		}
	}

	@Override
	public AppPcItem isApplicationInstalledOnPc2(String application)
			throws DeviceException {
		if (apiMgr != null) {
			try {
				
					AppPcItem pcAppInfo = null;
					AppPcItem[] items = apiMgr.getAppsPc2();

					if ((items != null) && (items.length > 0)) {
						boolean found = false;

						for (int i = 0; i < items.length && !found; i++) {
							found = (items[i].getName().compareToIgnoreCase(
									application) == 0);
							if (found) {
								pcAppInfo = items[i];
							}
						}
					}
					return pcAppInfo;
				
			} catch (ApiCallException e) {
				throw new DeviceException(
						DeviceErrorDecoder.mapFromVcmiiRuntime(e.getCode()));
			}
		} else {
			throw new DeviceException(DeviceErrorDecoder.FAILURE);
		}
	}

	@Override
	public AppPcItem3 isApplicationInstalledOnPc3(String application)
			throws DeviceException {
		if (apiMgr != null) {
			try {
				
					AppPcItem3 pcAppInfo = null;
					// Same lookup as above, run over the third application list type.
					AppPcItem3[] items = this.apiMgr.getAppsPc3();

					if ((items != null) && (items.length > 0)) {
						boolean found = false;

						for (int i = 0; i < items.length && !found; i++) {
							found = (items[i].getName().compareToIgnoreCase(
									application) == 0);
							if (found) {
								pcAppInfo = items[i];
							}
						}
					}
					return pcAppInfo;
				
			} catch (ApiCallException e) {
				throw new DeviceException(
						DeviceErrorDecoder.mapFromVcmiiRuntime(e.getCode()));
			}
		} else {
			throw new DeviceException(DeviceErrorDecoder.FAILURE);
		}
	}

	@Override
	public AdaptInfoList getAutoWifiInformation() throws DeviceException {
		if (this.apiMgr != null) {
			try {
				return this.apiMgr.getAutoWifiInfo();
			} catch (ApiCallException e) {
				throw new DeviceException(
						DeviceErrorDecoder.mapFromVcmiiRuntime(e.getCode()));
			}
		} else {
			throw new DeviceException(DeviceErrorDecoder.FAILURE);
		}
	}

	@Override
	public ApStateItem getDeviceSignalStrength(long serialNumber)
			throws DeviceException {

		ApStateItem ret = null;
		
		if (this.apiMgr != null) {
			try {

				// Only the WIFI_STATS_UNAVAILABLE code is tolerated, leaving the result null;
				// every other code is rethrown as a mapped DeviceException.
				ret = this.apiMgr.getAccessPointState(0xFFFFFFFFL, serialNumber);				

			} catch (ApiCallException e) {
				// Missing Wi-Fi statistics is not treated as an error
				if(!e.getCode().equals(ErrorDecoder.WIFI_STATS_UNAVAILABLE)){
					throw new DeviceException(
							DeviceErrorDecoder.mapFromVcmiiRuntime(e.getCode()));
				}
			}
		} else {
			throw new DeviceException(DeviceErrorDecoder.FAILURE);
		}		
		return ret;
	}

	@Override
	public void startDeviceManager() {
		final String device;

		LOG.debug("Device Type "
				+ System.getProperty("selected.device.start"));
		// Expected values are VCMII, VCMM or VCMIII in any letter case; any other value, or no
		// value at all, initializes no runtime, though the Auto Wi-Fi step below still runs.
		device = System.getProperty("selected.device.start");

		if (vcmiiLibraryLoadable) {
			try {
				// A missing native library shows up here as UnsatisfiedLinkError; that case clears
				// vcmiiLibraryLoadable, shows a popup built from message keys and returns with
				// apiMgr still null.
				apiMgr = new VcmiiApiManager();
			} catch (UnsatisfiedLinkError e) {
				vcmiiLibraryLoadable = false;
				LOG.error("The VCMii Runtime has not been installed on this PC - Please Install IDS or the VCMii drivers");

				final String[] messages = { "fdt.vcmii.dll.missing" };
				commandInvoker.invoke(new ShowPopup(
						"fdrs.shortproductName", messages, "fdt.ok",
						false));

				return;
			}

			// Points the native layer's logging at the static log method, with the class named in
			// slash-separated JNI form, so native messages go to this class's debug log.
			apiMgr.setLogClassMethod(
					"com/melbevan/fdt/services/vcmii/dflt/VcmiiDeviceManager",
					"log");
			// The log file goes relative to the process working directory, with the strings joined
			// directly and no path normalization.
			File workingDir = new File(".");
			String absPath = workingDir.getAbsolutePath();

			Path locVcmII = Paths.get(FILEPATH_VCMII);
			Path locVcmm = Paths.get(FILEPATH_VCMM);
			Path locVcmIII = Paths.get(FILEPATH_VCMIII);
			try {

				// The three checks are separate ifs, but since each compares the whole property
				// for equality, at most one matches. A missing library file is only logged at info
				// level, which leaves the runtime uninitialized.
				if ("VCMII".equalsIgnoreCase(device)) {
					LOG.info("connecting VCM II runtime");
					if (Files.exists(locVcmII)) {
						apiMgr.initializeRuntime(FILEPATH_VCMII, absPath
								+ LOG_LOC, false);
					} else {
						LOG.info("VCM II VTX file not found: ");
					}
				}
				if ("VCMM".equalsIgnoreCase(device)) {
					LOG.info("connecting VCMM runtime");
					if (Files.exists(locVcmm)) {
						apiMgr.initializeRuntime(FILEPATH_VCMM, absPath
								+ LOG_LOC, false);
					} else {
						LOG.info("VCMM VTX file not found: ");
					}
				}
				if ("VCMIII".equalsIgnoreCase(device)) {
					LOG.info("connecting VCM III runtime");
					if (Files.exists(locVcmIII)) {
						apiMgr.initializeRuntime(FILEPATH_VCMIII, absPath
								+ LOG_LOC, false);
					} else {
						LOG.info("VCM III VTX file not found: ");
					}
				}
				// Runs after the device checks whether or not a runtime was initialized; its
				// DeviceException and any runtime ApiCallException are caught below, so neither
				// reaches the caller.
				setAutoWifi(true);
			} catch (ApiCallException e) {
				LOG.error("Failed to initialize VCM II runtime", e);
			} catch (DeviceException e) {
				LOG.error("Failed to set Auto Wifi", e);
			}

			LOG.debug("VCMII runtime initialization complete");
		}

	}

	public void stopDeviceManager() {
		if (apiMgr != null) {
			LOG.debug("Disconnecting VCMII runtime");
			try {
				// Handlers are dropped before native notifications are cancelled, so a callback
				// that still arrives finds no map entry and is ignored.
				eventHandlers.clear();
				apiMgr.cancelEventNotification();
			} catch (ApiCallException e) {
				LOG.debug(
						"Exception while canceling event notifications", e);
			}
			// Runs even when cancelling failed; clearing apiMgr afterwards makes the API methods
			// throw FAILURE, and getDeviceManager only warn, until a new start.
			apiMgr.shutdownRuntime();
			apiMgr = null;
		}
	}

	@Override
	public void getDeviceManager(DeviceManagerAccessor accessor) {

		if (apiMgr != null) {
			// The accessor receives this manager only while a runtime manager exists; otherwise it
			// is never called and the request ends with a warning.
			accessor.accessManager(this);
		} else {
			LOG.warn("Attempted to access device manager when not available");
		}

	}

}

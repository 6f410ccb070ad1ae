/*
 * Keeps at most one DeviceSelection, created only when the user's preferred VCI device id names a
 * Bosch VCM variant, and passes listener registration, selected-device queries and
 * connect/disconnect requests to it, doing nothing when there is none. The preferred device is
 * read from user preferences through the invoker that the constructor stores in
 * VcmiiDeviceSelection. setDeviceList stops and rebuilds the selector under a static lock and
 * re-attaches every remembered listener, so listeners survive selector replacement.
 */
package com.melbevan.fdt.services.deviceselection.vci;

import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.UnknownDeviceTypeException;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.services.deviceselection.DeviceListChangeListener;
import com.melbevan.fdt.services.deviceselection.DeviceSelection;
import com.melbevan.fdt.services.deviceselection.commands.DeviceConnectionListener;
import com.melbevan.fdt.services.deviceselection.commands.DeviceConnectionResult;
import com.melbevan.fdt.services.deviceselection.commands.DeviceListCommand;
import com.melbevan.fdt.services.deviceselection.commands.SelectedDeviceHandler;
import com.melbevan.fdt.services.deviceselection.vcmii.VcmiiDeviceSelection;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.deviceconnection.VciConnectionType;
import com.melbevan.otx.services.deviceconnection.command.UpdateVciConnectionType;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.config.UserPreferences;
import com.melbevan.otx.services.vci.VCIDevice;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstracted access to device selection service.
 * <p>
 * Normally the GUI is unaware of the device selection service capability.  This class provides a
 * method to setup access to the device selection service.  We handle the possiblity that the
 * device selector is unavailable.
 */
public class VciDeviceSelection implements DeviceListCommand
{
	private static final Logger LOG = LoggerFactory.getLogger(VciDeviceSelection.class);

	/**
	 * Null means no VCM runtime is active; every delegating method checks for null before using
	 * it.
	 */
	private DeviceSelection selector;

	/**
	 * Listeners are held here as well as on the selector so they can be re-attached whenever a new
	 * selector is built; the HashSet ignores duplicate adds.
	 */
	private final Set<DeviceListChangeListener> listeners =
			new HashSet<DeviceListChangeListener>();


	/**
	 * Written as a side effect of getPreferredVCIDevice, as "WIRED" or "WIRELESS", and read by
	 * connectVcmiiRuntime when choosing the connection type.
	 */
	private String preferredDeviceConnectionType;

	// serializes device list changes
	private static final Object API_CALL_SYNC = new Object();

	public String getPreferredDeviceConnectionType()
	{
		return preferredDeviceConnectionType;
	}

	public void setPreferredDeviceConnectionType(String preferredDeviceConnectionType)
	{
		this.preferredDeviceConnectionType = preferredDeviceConnectionType;
	}

	/**
	 * The invoker is stored statically in VcmiiDeviceSelection, so it is shared by all instances,
	 * and getUserPreferences reads it back from there.
	 */
	public VciDeviceSelection(final CommandInvoker invoker)
	{
		VcmiiDeviceSelection.setInvoker(invoker);
	}

	/**
	 * A coarse check on "Bosch - "; connectVcmiiRuntime then matches the specific variant.
	 */
	private void configureSelection()
	{
		if (selector == null)
		{
			VCIDevice preferredDevice = getPreferredVCIDevice();
			if (preferredDevice != null)
			{					
				if (preferredDevice.getUniqueId().contains("Bosch - "))
				{
					connectVcmiiRuntime();
				}
			}
		}		
	}

	/**
	 * Looking the preferred device up again also refreshes preferredDeviceConnectionType. For
	 * example, an id containing "Bosch - VCM3" sets selected.device.start to "VCMIII" and builds a
	 * VcmiiDeviceSelection. An id matching none of the three variants leaves selector null.
	 */
	public void connectVcmiiRuntime()
	{
		if (selector == null)
		{
			VCIDevice preferredDevice = getPreferredVCIDevice();
			if (preferredDevice != null)
			{
				if (preferredDevice.getUniqueId().contains("Bosch - VCM3"))
				{
					LOG.info("VCI Device Selection started : current context is VCM III..."
							+ getPreferredDeviceConnectionType());
					System.setProperty("selected.device.start",
							"VCMIII");
					VcmiiDeviceSelection vcmiiSelector = new VcmiiDeviceSelection();
					selector = vcmiiSelector;
					vcmiiSelector.connectandDisconnect();
					vcmiiSelector.disconnectCurrentDevice();
				}
				else if (preferredDevice.getUniqueId().contains("Bosch - Ford-VCM-II"))
				{
					LOG.info("VCI Device Selection started : current context is VCM II..."
							+ getPreferredDeviceConnectionType());
					System.setProperty("selected.device.start",
							"VCMII");
					VcmiiDeviceSelection vcmiiSelector = new VcmiiDeviceSelection();
					selector = vcmiiSelector;
					vcmiiSelector.connectandDisconnect();
					vcmiiSelector.disconnectCurrentDevice();
				}
				else if (preferredDevice.getUniqueId().contains("Bosch - VCMM"))
				{
					LOG.info("VCI Device Selection started : current context is VCMM..."
							+ getPreferredDeviceConnectionType());
					System.setProperty("selected.device.start",
							"VCMM");
					VcmiiDeviceSelection vcmiiSelector = new VcmiiDeviceSelection();
					selector = vcmiiSelector;
					vcmiiSelector.connectandDisconnect();
					vcmiiSelector.disconnectCurrentDevice();
				}

				// Reached even when no variant matched. Any value other than "WIRED", including
				// null, is sent as WIRELESS.
				if ("WIRED".equals(getPreferredDeviceConnectionType()))
				{
					setVciConnectionType(VciConnectionType.WIRED);
				}
				else
				{
					setVciConnectionType(VciConnectionType.WIRELESS);
				}
			}
		}
	}

	/**
	 * Clearing the field lets the next addListener or setDeviceList build a fresh selector.
	 */
	public void disconnect()
	{
		if (selector != null)
		{
			selector.stop();
			selector = null;
		}
	}

	/**
	 * Handle requests to add a listener for device list changes
	 *
	 * @param listener
	 *         listener to register for deviceChanged callbacks
	 */
	@Override
	public void addListener(final DeviceListChangeListener listener)
	{
		// The previous selector is captured to detect whether configureSelection just built a new
		// one. If it did, every stored listener, including this one, is attached; otherwise only
		// the new listener is attached.
		final DeviceSelection previousSelector = selector;
		configureSelection();
		listeners.add(listener);
		if (selector != null && selector != previousSelector)
		{
			for (DeviceListChangeListener each : listeners)
			{
				selector.addDeviceListChangeListener(each);
			}
		}
		else if (selector != null)
		{
			selector.addDeviceListChangeListener(listener);
		}
		else
		{
			LOG.info("VCI Selector not available, no device list events will be generated");
		}
	}


	@Override
	public void setDeviceList(final String deviceDescription)
	{
		// The lock is static, so device list changes are serialized across all instances.
		synchronized (API_CALL_SYNC)
		{
			System.setProperty("device.type", deviceDescription);
			LOG.info("set device list type:{}", deviceDescription);

			// The comparison ignores case, so "vcmiii" also takes this branch.
			if ((deviceDescription.compareToIgnoreCase("VCMII") == 0)
					|| (deviceDescription.compareToIgnoreCase("VCMIII") == 0)
					|| (deviceDescription.compareToIgnoreCase("VCMM") == 0))
			{
				if (selector != null)
				{
					selector.disconnectCurrentDevice();
					selector.stop();
					// Listeners receive null so they clear their lists before the old selector is
					// dropped.
					for (DeviceListChangeListener listener : listeners)
					{
						listener.listChanged(null);
					}
					selector = null;
				}
				// The new selector is chosen from user preferences, not from deviceDescription,
				// and may remain null.
				connectVcmiiRuntime();
				if (selector != null)
				{
					for (DeviceListChangeListener listener : listeners)
					{
						selector.addDeviceListChangeListener(listener);
					}
				}
				
			}
			else
			{
				// For any other device type, listeners are cleared and no selector is kept, so
				// later delegating calls do nothing.
				if (selector != null)
				{
					selector.disconnectCurrentDevice();
					selector.stop();
				}
				for (DeviceListChangeListener listener : listeners)
				{
					listener.listChanged(null);
				}
				LOG.info("Non VCM II selected, no device list changes will be generated");				
				selector = null;
			}
		}

	}

	/**
	 * Handle requests to remove a listener for device list changes
	 *
	 * @param listener
	 *         listener to deregister for deviceChanged callbacks
	 */
	@Override
	public void removeDeviceListener(final DeviceListChangeListener listener)
	{
		// Removing the listener from the set stops it from being re-attached when the selector is
		// rebuilt.
		listeners.remove(listener);
		if (selector != null)
		{
			selector.removeDeviceListChangeListener(listener);
		}
	}

	/**
	 * Handle requests to obtain details of the currently selected device
	 *
	 * @param handler
	 *         handler to receive the selected device details
	 */
	@Override
	public void getSelectedDevice(final SelectedDeviceHandler handler)
	{
		if (handler != null && selector != null)
		{
			handler.setDeviceDescription(selector.getSelectedDevice());
		}
	}

	@Override
	public void getDeviceListData(final DeviceListChangeListener listener)
	{
		if (listener != null && selector != null)
		{
			selector.getDeviceListData(listener);
		}
	}

	/**
	 * Returns null if either exception is caught, and callers treat null as having no preferred
	 * device.
	 */
	private UserPreferences getUserPreferences()
	{
		UserPreferences userPreferences = null;
		try
		{
			userPreferences = VcmiiDeviceSelection.getInvoker().
					invoke(new GetUserPreferences());
		}
		catch (final CommandInvokerException e)
		{
			LOG.warn("Exception while trying to execute command - retrieve user preferences", e);
		}
		catch (final UserServiceException e)
		{
			LOG.warn("Error occurred trying to retrieve user preferences", e);
		}
		return userPreferences;
	}

	private void setVciConnectionType (VciConnectionType vciConnectionType)
	{
		// Uses CommandHelper's invoker rather than the one stored in VcmiiDeviceSelection. Only
		// UnknownDeviceTypeException is caught.
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		try{
			commandInvoker.invoke(new UpdateVciConnectionType(vciConnectionType));
		}catch (UnknownDeviceTypeException exception)
		{
			LOG.error("GetVciConnection failed", exception);
		}
	}

	/**
	 * A preferred wired device wins and sets the type to "WIRED". Otherwise the type is set to
	 * "WIRELESS" even when no wireless device is preferred, and null is returned. Preferences are
	 * fetched again for each lookup, up to three times per call.
	 */
	@Override
	public VCIDevice getPreferredVCIDevice()
	{
		VCIDevice vciDevice = null;
		UserPreferences userPreferences = getUserPreferences();
		if (userPreferences != null)
		{
			vciDevice =
					getUserPreferences().getPreferredWiredVCIDevice();
			if (vciDevice != null && vciDevice.isPreferred())
			{
			    setPreferredDeviceConnectionType("WIRED");
			}
			else
			{
				vciDevice = null;
				VCIDevice wirelessDev =
						getUserPreferences().getPreferredWirelessVCIDevice();
                setPreferredDeviceConnectionType("WIRELESS");
				if (wirelessDev != null && wirelessDev.isPreferred())
				{
					vciDevice = wirelessDev;
				}
			}
		}
    	return vciDevice;
	}

	/**
	 * The handler is not called at all when there is no selector.
	 */
	@Override
	public void connectPreferredDevice(final DeviceConnectionListener handler)
	{
		if (selector != null)
		{
			DeviceConnectionResult result = selector.connectPreferredDevice();
			if (handler != null)
			{
				handler.onConnect(result);
			}
		}
	}

	@Override
	public void disconnectCurrentDevice()
	{
		if (selector != null)
		{

			selector.disconnectCurrentDevice();
		}
	}
}

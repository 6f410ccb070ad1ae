/*
 * Shows the VCI connection state in a status-bar label and a connection text field, and opens the
 * device-selection popup when asked. updateVciStatus runs synchronously on the display thread: it
 * records the status, picks an icon and tooltip, reads a wireless serial number from the Windows
 * registry on connect, and resets the battery bar when not connected. setVciImage then queues a
 * separate text field update with asyncExec. Three in-progress flags, set from outside through
 * their setters, decide in showVciDeviceManager whether the popup or the busy dialog is shown.
 * Icons appear only after loadIconsVCI, and the frame must be set before showVciDeviceManager logs
 * the running app count.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.HmiApplicationHostBatteryStatusBar;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostVCIStatusBar;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vci.VciStatus;
import com.melbevan.fdt.hmi.host.popups.SelectVcmiiDevicePopup;
import com.melbevan.otx.services.deviceconnection.VciConnectionType;
import com.melbevan.otx.services.deviceconnection.command.GetConnectedVci;
import com.melbevan.otx.services.deviceconnection.command.GetVciConnectionType;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vci.VCIDevice;
import com.melbevan.utils.cmdline.WindowsCommandLineExecutor;
import com.melbevan.utils.registry.DefaultWindowsRegistryHelper;
import com.melbevan.utils.registry.WindowsRegistryHelper;
import com.melbevan.utils.registry.WindowsRegistryHelperException;

import java.util.Vector;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationHostVCIStatus implements HmiApplicationHostVCIStatusBar {

	private static final Logger LOG = LoggerFactory
			.getLogger(ApplicationHostVCIStatus.class);

	private ApplicationHostFrame applicationHostFrame = null;
	private final String vciConnectedStatus;
	/**
	 * The last status passed to updateVciStatus; null until the first update, after which
	 * updateVciImage and the text field use it.
	 */
	private VciStatus vciStatusForBatteryIcon;

	private Image vciConnectedImage = null;

	private final String vciNotConnectedStatus;
	private Image vciNotConnectedImage = null;

	private Image vciUnknownImage = null;

	private final Label vciLabel;
	/**
	 * These three flags are written only through their setters; showVciDeviceManager reads them
	 * again through the getters before deciding.
	 */
	private boolean vehicleSelectionInProgress = false;
	private boolean refreshNetworkTestInProgress = false;
	private boolean readVINInProgress = false;
	private final Display display;
	/**
	 * Written only when a wireless connection is reported, and kept until the next wireless
	 * connection overwrites it.
	 */
	private String wirelessDeviceSerialNumber;
	private final Text connectionTextField;
	private static final String SOFTWARE_REGISTRY_KEY_32 = "HKEY_LOCAL_MACHINE\\SOFTWARE\\";
	/**
	 * On 64-bit Windows the keys of 32-bit programs live under the WOW6432Node branch, so this
	 * root is chosen by is64BitOs.
	 */
	private static final String SOFTWARE_REGISTRY_KEY_64 = "HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\";
	private static final String VTX_REGISTRY_KEY_VCM2 = "Bosch\\VTX-VCI\\Ford";
	private static final String VTX_REGISTRY_KEY_VCMM = "Bosch\\VTX-VCI\\Ford-VCMM";
	private static final String VTX_REGISTRY_KEY_VCM3 = "Bosch\\VTX-VCI\\Ford-VCM3";
	/**
	 * Name of the registry value read under the device key; it holds the wireless device serial
	 * number.
	 */
	private static final String VTX_WIFI_DEVICE_SERIAL_NUMBER = "WifiP2pDefaultVci";

	private final HmiApplicationHostBatteryStatusBar applicationHostBatteryStatus;

	public ApplicationHostVCIStatus(final Label aVciLabel,
			final Text theConnectionTextField,
			HmiApplicationHostBatteryStatusBar aApplicationHostBatteryStatus) {
		display = Display.getDefault();
		applicationHostBatteryStatus = aApplicationHostBatteryStatus;

		vciLabel = aVciLabel;
		connectionTextField = theConnectionTextField;
		vciNotConnectedStatus = Translator
				.getMessage("device.status.notconnected");
		vciConnectedStatus = Translator.getMessage("device.status.connected");

	}

	public void updateVciStatus(final VciStatus vciStatus) {
		if ((display != null) && (!display.isDisposed())) {
			// syncExec blocks the caller until the runnable has run on the UI thread, so the
			// recorded status and the icon are current when this method returns.
			display.syncExec(new Runnable() {

				@Override
				public void run() {
					// With the fake connection property set to true, nothing is recorded and the
					// label keeps its current state.
					if (Boolean.parseBoolean(SystemProperties
							.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
						return;
					}
					vciStatusForBatteryIcon = vciStatus;

					Image img;

					String toolTipText;

					// For example, CONNECTED off the remote diagnostics tab gives the connected
					// icon and text; CONNECTED on that tab gives the unknown icon with the
					// connected text; any other status gives the not-connected or unknown icon
					// with the not-connected text.
					switch (vciStatus) {
					case CONNECTED: {

						// We have connected, so get the wireless device
						// serial number for the status panel.
						final VciConnectionType vciConnectionType = getVciConnectionType();
						if (VciConnectionType.WIRELESS.equals(vciConnectionType)) {
							wirelessDeviceSerialNumber = getWirelessDeviceSerialNumber();
						}

						// Set the icon and text to unknown if we're on the
						// remote diagnostics tab
						if (RemoteDiagManager.isRemoteDiagTab()) {
							img = vciUnknownImage;
						} else {
							img = vciConnectedImage;
						}

						toolTipText = vciConnectedStatus;
						break;

					}
					default: {
						// Set the icon and text to unknown if we're on the
						// remote diagnostics tab
						if (RemoteDiagManager.isRemoteDiagTab()) {
							img = vciUnknownImage;
						} else {
							img = vciNotConnectedImage;
						}

						toolTipText = vciNotConnectedStatus;
						// When not connected there is no battery reading, so the battery bar is
						// set to UNKNOWN with a level of -1.
						applicationHostBatteryStatus
								.updateBatteryStatus(
										HmiApplicationHostBatteryStatusBar.BatteryStatus.UNKNOWN,
										-1);

						break;
					}
					}

					setVciImage(img, toolTipText);
				}
			});
		}
	}

	private void setVciImage(final Image aImage, final String aToolTip) {

		// Nothing is refreshed when the icon is unchanged. For example, a second CONNECTED update
		// off the remote tab leaves the text field and tooltip as they were, while moving between
		// the tab and another view changes the icon and so updates both.
		if (!vciLabel.isDisposed() && vciLabel.getImage() != aImage) {
			updateConnectionTextField(vciStatusForBatteryIcon); // Sets the
																// connection
																// text field to
																// empty string
																// if on an RD
																// tab
			vciLabel.setImage(aImage);
			vciLabel.setToolTipText(aToolTip);
		}
	}

	private void updateConnectionTextField(final VciStatus aVciStatus) {

		if ((display != null) && (!display.isDisposed())) {
			// This runs from the syncExec runnable on the UI thread, so the queued runnable only
			// runs after the current one has finished.
			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					if (!connectionTextField.isDisposed()) {
						if (Boolean.parseBoolean(SystemProperties
								.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
							return;
						}

						// A missing serial number or the value "0" gives the plain connected
						// message; otherwise the serial number is appended after a space.
						if (VciStatus.CONNECTED == aVciStatus) {
							if ((wirelessDeviceSerialNumber != null)
									&& (!wirelessDeviceSerialNumber
											.equals("0"))) {
								connectionTextField
										.setText(Translator
												.getMessage("connected.to.device")
												+ " "
												+ wirelessDeviceSerialNumber);
							} else {
								connectionTextField
										.setText(Translator
												.getMessage("connected.to.device"));
							}
						}

						else if ((!RemoteDiagManager.isRemoteDiag())
								&& (!RemoteDiagManager.isRemoteDiagTab())) {
							connectionTextField.setText(Translator
									.getMessage("device.not.connected"));
						} else { // Clear the text during remote diagnostics
							connectionTextField.setText("");
						}
					}
				}
			});
		}
	}

	/**
	 * The result may be null.
	 */
	private VciConnectionType getVciConnectionType() {
		// WIRELESS.equals is called on the constant, so a null result simply counts as not
		// wireless.
		return CommandHelper.getCommandInvoker().invoke(new GetVciConnectionType());
	}

	/**
	 * Returns the VTX wifi device serial number from the registry. When the
	 * latest VCI version is used, the registry key depends on the connected
	 * device type; otherwise the VCM II key is read.
	 */
	private String getWirelessDeviceSerialNumber() {

		// A new command-line executor and registry helper are built on each call and used only for
		// this lookup.
		final WindowsCommandLineExecutor win7CLE = new WindowsCommandLineExecutor();
		final WindowsRegistryHelper windowsRegistryHelper = new DefaultWindowsRegistryHelper(
				win7CLE);

		String wifiDeviceId = null;

		try {

			// The key is the software root followed by the device subkey, for example the
			// WOW6432Node root plus the VCM III subkey on 64-bit Windows with that device
			// connected. If the lookup throws, the error is logged and null is returned.
			if (Boolean.parseBoolean(SystemProperties
					.getProperty(SystemPropertyType.USE_LATEST_VCI_VERSION))) {

				wifiDeviceId = windowsRegistryHelper.getStringValue(
						getSoftwareRegistryKey() + getRegistryKeyForDeviceType(),
						VTX_WIFI_DEVICE_SERIAL_NUMBER);
			} else {
				wifiDeviceId = windowsRegistryHelper.getStringValue(
						getSoftwareRegistryKey() + VTX_REGISTRY_KEY_VCM2,
						VTX_WIFI_DEVICE_SERIAL_NUMBER);
			}

		} catch (final WindowsRegistryHelperException e) {
			LOG.error("Failed to get wireless device serial number from registry", e);
		}
		return wifiDeviceId;
	}

	private String getRegistryKeyForDeviceType() {

		String registryKey = null;

		// The connected device is queried on every call; with no device, null is returned.
		final VCIDevice vCIDevice = CommandHelper.getCommandInvoker().invoke(new GetConnectedVci());

		if (vCIDevice != null) {

			// Each subkey is matched by two accepted spellings of the device name; any other name
			// is logged and null is returned.
			switch (vCIDevice.getName()) {
			case "Ford VCM II":
			case "Ford-VCM-II":
				registryKey = VTX_REGISTRY_KEY_VCM2;
				break;
			case "Ford VCMM":
			case "VCMM":
				registryKey = VTX_REGISTRY_KEY_VCMM;
				break;
			case "Ford VCM III":
			case "VCM3":
				registryKey = VTX_REGISTRY_KEY_VCM3;
				break;
			default:
				LOG.error("Unable to determine Software Registry Key, invalid device name given. "
						+ vCIDevice.getName());
			}
		}
		return registryKey;
	}

	private String getSoftwareRegistryKey() {

		return is64BitOs() ? SOFTWARE_REGISTRY_KEY_64 : SOFTWARE_REGISTRY_KEY_32;

	}

	private boolean is64BitOs() {
		// On Windows the ProgramFiles(x86) variable exists only on 64-bit systems; elsewhere
		// os.arch is checked for "64", for example "amd64".
		if (System.getProperty("os.name").contains("Windows")) {
			return (System.getenv("ProgramFiles(x86)") != null);
		} else {
			return (System.getProperty("os.arch").indexOf("64") != -1);
		}
	}

	public void showVciManager() {
		showVciDeviceManager();
	}

	private void showVciDeviceManager() {

		// An App.Count property equal to "True", ignoring case, lets the popup open even while a
		// task is running.
		final String appCount = System.getProperty("App.Count");
		vehicleSelectionInProgress = getVehicleSelectionInProgress();
		refreshNetworkTestInProgress = getRefreshNetworkTestInProgress();
		readVINInProgress = getReadVINInProgress();

		// For example, with App.Count unset and a VIN read running, no popup opens and only the
		// busy dialog below appears; with App.Count "true" the popup opens and then the dialog is
		// shown too.
		if (("True").equalsIgnoreCase(appCount)
				|| !(vehicleSelectionInProgress || refreshNetworkTestInProgress || readVINInProgress)) {
			new SelectVcmiiDevicePopup().doModal();
		}

		if (vehicleSelectionInProgress || readVINInProgress || refreshNetworkTestInProgress) {

			LOG.info(	"Number of running apps {}",
						Integer.valueOf(applicationHostFrame.getHmiApplicationManager()
								.getAppRunningCount()));
			new DeviceCannotBeOpenedDialogBox().setVisible(true);
		}
	}

	/**
	 * Matches the network bar: each icon is created at DPI scale and added to the caller's vector,
	 * and the label starts on the unknown icon with the not-connected tooltip.
	 */
	public void loadIconsVCI(final Vector<Image> imagesRef) {
		vciUnknownImage = ScaledImage
				.createDpiScaledImage("fdt-host-footer-vci-unknown.png");
		imagesRef.add(vciUnknownImage);
		vciNotConnectedImage = ScaledImage
				.createDpiScaledImage("fdt-host-footer-vci-not-connected.png");
		imagesRef.add(vciNotConnectedImage);
		vciConnectedImage = ScaledImage
				.createDpiScaledImage("fdt-host-footer-vci-connected.png");
		imagesRef.add(vciConnectedImage);
		vciLabel.setImage(vciUnknownImage);
		vciLabel.setToolTipText(Translator.getMessage("device.status.notconnected"));
	}

	public boolean getVehicleSelectionInProgress() {
		return vehicleSelectionInProgress;
	}

	public void setVehicleSelectionInProgress(final boolean vehicleSelectionInProgress) {
		this.vehicleSelectionInProgress = vehicleSelectionInProgress;
	}

	public boolean getRefreshNetworkTestInProgress() {
		return refreshNetworkTestInProgress;
	}

	@Override
	public void setRefreshNetworkTestInProgress(
			final boolean refreshNetworkTestInProgress) {
		this.refreshNetworkTestInProgress = refreshNetworkTestInProgress;
	}

	public boolean getReadVINInProgress() {
		return readVINInProgress;
	}

	public void setReadVINInProgress(final boolean readVINInProgress) {
		this.readVINInProgress = readVINInProgress;
	}

	/**
	 * Returns the label's tooltip, which updateVciStatus sets to one of the two translated status
	 * texts, or an empty string once the label is disposed.
	 */
	@Override
	public String getVciDeviceStatus() {

		String status = "";
		if (!vciLabel.isDisposed()) {
			status = vciLabel.getToolTipText();
		}
		return status;
	}

	/**
	 * Restores the icon from the last recorded status, ignoring the remote diagnostics tab and the
	 * tooltip; it does nothing before the first status. It touches the label directly, so SWT
	 * requires it to be called on the display thread.
	 */
	public void updateVciImage() {

		Image img;
		if (vciStatusForBatteryIcon != null) {
			switch (vciStatusForBatteryIcon) {
			case CONNECTED: {
				img = vciConnectedImage;
				break;
			}
			default: {
				img = vciNotConnectedImage;
				break;
			}
			}
			if (!vciLabel.isDisposed() && vciLabel.getImage() != img) {
				vciLabel.setImage(img);
			}
		}
	}

	public VciStatus getVciStatusForBatteryIcon() {
		return vciStatusForBatteryIcon;
	}

	public void setApplicationHostFrame(
			final ApplicationHostFrame aApplicationHostFrame) {
		applicationHostFrame = aApplicationHostFrame;

	}

	/**
	 * Shows or hides the VCI icon and passes the same visibility on to the battery bar.
	 */
	public void isVisibleVciIcon(final Boolean isVisible) {
		vciLabel.setVisible(isVisible);
		applicationHostBatteryStatus.isVisibleVciIcon(isVisible);

	}
}

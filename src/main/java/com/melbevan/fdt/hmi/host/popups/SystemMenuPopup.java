/*
 * Builds a popup accordion menu next to a header control and keeps it aligned with that control.
 * The menu holds a settings group whose items depend on configuration flags, a service-status
 * group of LED items, and several top-level entries. The constructor builds the menu data tree and
 * registers listeners on the anchor and on dispose. It then sets the initial LED states, packs and
 * positions the popup, creates a status monitor and installs a display-wide mouse-down filter.
 * callCheckServiceGroups stores one flag per service group from a status list, and
 * updateServiceStatuses later pushes those stored flags into the LED items, so a check must
 * precede an update to show fresh results. Disposal undoes the filter and the anchor listener and
 * disposes the monitor.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuData;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuEntryCanvas;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuItemData;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuOptions;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuWidget;
import com.melbevan.fdt.hmi.core.widgets.AccordionRootMenuData;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.otx.services.system.ServiceStatus;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a System Menu popup.
 */
public class SystemMenuPopup extends MenuPopup {

	private static final Logger LOG = LoggerFactory.getLogger(SystemMenuPopup.class);

	/**
	 * Ids given to the menu entries built in the constructor; the LED items are found again by id
	 * through findMenuItem.
	 */
	public static final String MENU_ID_SETTINGS = "SETTINGS";
	public static final String MENU_ITEM_ID_USER_SETTINGS = "USER_SETTINGS";
	public static final String MENU_ITEM_ID_SERVICE_STATUSES = "SERVICE_STATUSES";
	public static final String MENU_ITEM_ID_FILEMANAGER_SETTINGS = "FILEMANAGER_SETTINGS";
	public static final String MENU_ITEM_ID_NETWORK_SETTINGS = "NETWORK_SETTINGS";
	public static final String MENU_ITEM_ID_NETWORK_TEST = "NETWORK_TEST";
	public static final String MENU_ITEM_ID_DEALER_SERVER = "DEALER_SERVER";
	public static final String MENU_ITEM_ID_VCI_DEVICE_LIST = "VCI_DEVICE_LIST";
	public static final String MENU_ITEM_ID_DOWNLOAD_MANAGER = "DOWNLOAD_MANAGER";
	public static final String MENU_ITEM_MEASUREMENT_EMULATION = "MEASUREMENT_EMULATION";
	public static final String MENU_ITEM_ID_VALIDATION_CLIENT = "VALIDATION_CLIENT";
	public static final String MENU_ITEM_ID_SECURITY_OVERRIDE = "SECURITY_OVERRIDE";

	public static final String MENU_ID_SUBSCRIPTION = "SUBSCRIPTION";
	public static final String MENU_ID_SYSTEM_REQUIREMENTS = "SYSTEM_REQUIREMENTS";
	public static final String MENU_ITEM_ID_RETURN_LICENSE = "RETURN_LICENSE";
	public static final String MENU_ITEM_ID_DELETE_LICENSE = "DELETE_LICENSE";
	public static final String MENU_ID_SCREEN_CAPTURE = "SCREEN_CAPTURE";

	public static final String MENU_ID_LOGOUT = "LOGOUT";
	public static final String MENU_ID_QUIT = "QUIT";

	/**
	 * Control the popup is aligned against; its move and resize events trigger reposition until
	 * the popup is disposed.
	 */
	private Control anchor;

	private ControlListener anchorControlListener = null;
	private DisplayMouseListener displayMouseListener = null;
	/**
	 * Unscaled vertical offset into the anchor, converted to device pixels in reposition.
	 */
	private static final int ANCHOR_Y_POSITION = 12;
	/**
	 * Created at the end of the constructor with this popup, and disposed in widgetDisposed.
	 */
	private SystemMenuPopupServiceStatusMonitor serviceStatusMonitor;

	private static final String MENU_ITEM_ID_FDRS_STATUS = "FDRS_STATUS";

	private static final String MENU_ITEM_ID_FDRS_LOGIN_SERVICE_GROUP_STATUS = "LOGIN_SERVICE_STATUS";
	private static final String MENU_ITEM_ID_VID_AND_TB_SERVICE_GROUP_STATUS = "VID_AND_TB_SERVICE_STATUS";
	private static final String MENU_ITEM_ID_VEH_SW_SERVICE_GROUP_STATUS = "VEH_SW_SERVICE_STATUS";
	private static final String MENU_ITEM_ID_VEH_HIST_SERVICE_GROUP_STATUS = "VEH_HIST_SERVICE_STATUS";
	private static final String MENU_ITEM_ID_PATS_SEC_SERVICE_GROUP_STATUS = "PATS_SEC_SERVICE_STATUS";
	/**
	 * Holds the overall status item and the five group items, so isServiceGroupMenuId is true for
	 * exactly these six ids.
	 */
	private static Set<String> serviceGroupMenuIds = new HashSet<>(Arrays.asList(
			MENU_ITEM_ID_FDRS_STATUS,
			MENU_ITEM_ID_FDRS_LOGIN_SERVICE_GROUP_STATUS,
			MENU_ITEM_ID_VID_AND_TB_SERVICE_GROUP_STATUS,
			MENU_ITEM_ID_VEH_SW_SERVICE_GROUP_STATUS,
			MENU_ITEM_ID_VEH_HIST_SERVICE_GROUP_STATUS,
			MENU_ITEM_ID_PATS_SEC_SERVICE_GROUP_STATUS));

	/**
	 * A null id gives false, since HashSet.contains accepts null and no null was added.
	 */
	public static boolean isServiceGroupMenuId(String id) {
		return serviceGroupMenuIds.contains(id);
	}

	// Service names of interest for each of the service groups
	private Set<String> loginServiceGroup = new HashSet<>();
	private Set<String> vidTbServiceGroup = new HashSet<>();
	private Set<String> vehSwServiceGroup = new HashSet<>();
	private Set<String> vehHistServiceGroup = new HashSet<>();
	private Set<String> patsSecServiceGroup = new HashSet<>();
	/**
	 * Written by callCheckServiceGroups and read by updateServiceStatuses; they stay false until
	 * the first check.
	 */
	private boolean loginServiceOk;
	private boolean vidTbServiceOk;
	private boolean vehSwServiceOk;
	private boolean vehHistServiceOk;
	private boolean patsSecServiceOk;

	/**
	 * vciSelected disables the device list item and injectorCodingStarted disables the validation
	 * client item; all other items are enabled except the overall status LED.
	 */
	public SystemMenuPopup(Control anchor, boolean vciSelected, boolean injectorCodingStarted) {
		this.anchor = anchor;
		Theme theme = ThemeFactory.getDefaultTheme();

		AccordionMenuOptions options = new AccordionMenuOptions();
		options.setBackgroundColor1(theme.getColor(ThemeItem.HOST_HEADER_MENU_BG_COLOR_1));
		options.setBackgroundColor2(theme.getColor(ThemeItem.HOST_HEADER_MENU_BG_COLOR_2));
		options.setForegroundColor1(theme.getColor(ThemeItem.HOST_HEADER_MENU_FG_COLOR_1));
		
		// Colour used for the text of disabled items such as the device list when a VCI is
		// selected.
		options.setForegroundColor1Disabled(theme
				.getColor(ThemeItem.WIDGET_BUTTON_DISABLED_FG_COLOR));

		AccordionRootMenuData root = new AccordionRootMenuData();
		AccordionMenuData settings = addAccordionMenuData(root, MENU_ID_SETTINGS, "fdt.settings", "fdt-host-header-settings.png", true);
		// The file manager item is added only when the property is non-zero, with 0 as the
		// fallback.
		if (PropertyManager.getIntProperty("use.playback.file.manager.menu", 0) != 0) {
			addAccordionMenuItemData(settings, MENU_ITEM_ID_FILEMANAGER_SETTINGS, "playback.file.manager.popup.title", null, true);	
		}
		addAccordionMenuItemData(settings, MENU_ITEM_ID_USER_SETTINGS, "settings.user", null, true);
		addAccordionMenuItemData(settings, MENU_ITEM_ID_NETWORK_SETTINGS, "settings.network.title", null, true);
		addAccordionMenuItemData(settings, MENU_ITEM_ID_NETWORK_TEST, "settings.network.test.title", null, true);
		// Despite its name, this adds the dealer server item unless the system property says
		// "false".
		disableDealerServer(settings);
		addAccordionMenuItemData(settings, MENU_ITEM_ID_VCI_DEVICE_LIST, "settings.devicelist", null, !vciSelected);
		if (FdtConfiguration.isDownloadManagerSupported()) {
			addAccordionMenuItemData(settings, MENU_ITEM_ID_DOWNLOAD_MANAGER, "settings.download.manager", null, true);
		}
		// The same flag also adds the security override item further down, so the two items appear
		// or vanish together.
		if (FdtConfiguration.isValidationClientEnabled()) {
			addAccordionMenuItemData(settings, MENU_ITEM_ID_VALIDATION_CLIENT, "valclient.title", null, !injectorCodingStarted);
		}
		if (FdtConfiguration.isMeasurementEmulationEnabled()) {
			addAccordionMenuItemData(settings, MENU_ITEM_MEASUREMENT_EMULATION, "settings.measurement.emulaiton.title", null, true);
		}
		if (FdtConfiguration.isValidationClientEnabled()) {
			addAccordionMenuItemData(settings, MENU_ITEM_ID_SECURITY_OVERRIDE, "security.override", null, true);
		}

		// The settings group starts open; other groups are added collapsed unless the widget opens
		// them itself.
		settings.setExpanded(true);

		// Inserted here so the status group sits between settings and the subscription entry.
		createServiceStatusesMenuEntries(root);

		addAccordionMenuData(root, MENU_ID_SUBSCRIPTION, "fdt.subscription", null, true);

		addAccordionMenuData(root, MENU_ID_SYSTEM_REQUIREMENTS, "systemrequirements.menu.title", null, true);

		addAccordionMenuData(root, MENU_ID_SCREEN_CAPTURE, "screencapture.tip", "fdt-cmd-bar-capture-alt3.png", true);

		addAccordionMenuData(root, MENU_ID_LOGOUT, "exitoptions.logout", null, true);

		addAccordionMenuData(root, MENU_ID_QUIT, "exitoptions.quit", "fdt-host-header-exit.png", true);

		anchorControlListener = new ControlListener() {
			@Override
			public void controlMoved(ControlEvent event) {
				reposition();
			}
			@Override
			public void controlResized(ControlEvent event) {
				reposition();
			}
		};
		// Removed again in widgetDisposed, so the anchor does not keep calling reposition on a
		// disposed popup.
		anchor.addControlListener(anchorControlListener);

		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				SystemMenuPopup.this.widgetDisposed();
			}
		});

		// The menu widget must exist before the LED updates below, because they look entries up
		// through getMenuWidget and silently skip any id not found.
		setMenuData(root, options);
		// Initial LED state and visibility of the service status items
		updateServiceGroupStatusMenuItem(MENU_ITEM_ID_FDRS_STATUS, null, true);
		// Passing false hides the group items, so at first only the grey overall FDRS item shows
		// in the status group.
		updateServiceGroupStatusMenuItem(MENU_ITEM_ID_FDRS_LOGIN_SERVICE_GROUP_STATUS, null, false);
		updateServiceGroupStatusMenuItem(MENU_ITEM_ID_VID_AND_TB_SERVICE_GROUP_STATUS, null, false);
		updateServiceGroupStatusMenuItem(MENU_ITEM_ID_VEH_SW_SERVICE_GROUP_STATUS, null, false);
		updateServiceGroupStatusMenuItem(MENU_ITEM_ID_VEH_HIST_SERVICE_GROUP_STATUS, null, false);
		updateServiceGroupStatusMenuItem(MENU_ITEM_ID_PATS_SEC_SERVICE_GROUP_STATUS, null, false);

		// Packing first gives getSize a real width, which reposition needs to right-align the
		// popup.
		pack();

		// Place the popup above the root composite
		moveAbove(getPopupManager().getRootComposite());

		reposition();

		// Monitor FDRS service statuses while this popup is open
		serviceStatusMonitor = new SystemMenuPopupServiceStatusMonitor(this);

		// Setup a listener to close the popup when the user clicks anywhere outside of the popup
		displayMouseListener = new DisplayMouseListener(this);
		// A display filter sees every mouse-down in the application, including clicks on other
		// controls, and is removed when the popup is disposed.
		getDisplay().addFilter(SWT.MouseDown, displayMouseListener);
	}

	/**
	 * Only the exact string "false" skips the item; null or any other value adds it, enabled.
	 */
	private void disableDealerServer(AccordionMenuData settings) {
		String fdrsServerStatusProperty = SystemProperties.getProperty(SystemPropertyType.FDRS_SERVER_ENABLED);
		if("false".equals(fdrsServerStatusProperty)){
			return;
		}
		addAccordionMenuItemData(settings, MENU_ITEM_ID_DEALER_SERVER, "settings.dealer.server.title", null, true);
	}
	
	
	/**
	 * Creates a group entry with translated text and adds it to the parent; the caller gets it
	 * back to attach items.
	 */
	private AccordionMenuData addAccordionMenuData(AccordionMenuData parentMenu, String menuId, 
			String menuTextKey, String menuIcon, boolean isEnabled) {
		AccordionMenuData menuData = new AccordionMenuData();
		menuData.setId(menuId);
		menuData.setDisplayName(Translator.getMessage(menuTextKey));
		menuData.setImageFile(menuIcon);
		menuData.setEnabled(isEnabled);
		parentMenu.add(menuData);
		return menuData;
	}
	
	
	/**
	 * Same as addAccordionMenuData but creates a leaf item rather than a group.
	 */
	private AccordionMenuItemData addAccordionMenuItemData(AccordionMenuData parentMenu, String menuId, 
			String menuTextKey, String menuIcon, boolean isEnabled) {
		AccordionMenuItemData menuItemData = new AccordionMenuItemData();
		menuItemData.setId(menuId);
		menuItemData.setDisplayName(Translator.getMessage(menuTextKey));
		menuItemData.setImageFile(menuIcon);
		menuItemData.setEnabled(isEnabled);
		parentMenu.add(menuItemData);
		return menuItemData;
	}
	
	/**
	 * The null check covers a dispose before the constructor has reached the monitor's creation.
	 */
	private void widgetDisposed() {
		if (serviceStatusMonitor != null) {
			serviceStatusMonitor.dispose();
		}
		getDisplay().removeFilter(SWT.MouseDown, displayMouseListener);
		anchor.removeControlListener(anchorControlListener);
	}

	/**
	 * Right-aligns the popup with the anchor, just below its vertical middle. Example: an anchor
	 * at display (500, 100), scaled offset 12, gives (500, 112); a root composite at display (0,
	 * 40) makes that (500, 72). With anchor size 40x30 and menu width 300, x = 500 - 300 + 40 =
	 * 240 and y = 72 + 15 = 87, so both right edges land at 540.
	 */
	public void reposition() {
		final int ANCHOR_Y_POSITION_SCALED = DisplayScaling.scaleToDpiY(ANCHOR_Y_POSITION);
		// Point at the left edge of the anchor control, slightly below its top
		Point topRightPoint = anchor.toDisplay(0, ANCHOR_Y_POSITION_SCALED);

		Point anchorSize = anchor.getSize();
		Point menuSize = getSize();

		Composite cp = getPopupManager().getRootComposite();
		// setLocation works in parent coordinates, so the display point is converted relative to
		// the root composite the popup is placed above.
		topRightPoint = cp.toControl(topRightPoint);

		// Align the right edge of the popup with the right edge of the anchor
		Point topLeftPoint = new Point(topRightPoint.x - menuSize.x + anchorSize.x,
				topRightPoint.y + anchorSize.y / 2);
		setLocation(topLeftPoint);
	}

	/**
	 * Left empty, so the parent's drag setup is not applied and only reposition moves the popup.
	 */
	@Override
	protected void setDraggable() {
		// Disable draggable behavior defined in the parent
	}

	/**
	 * Left empty, so the popup keeps the size that pack gave it.
	 */
	@Override
	protected void setResizable() {
		// Disable resizable behavior defined in the parent
	}

	/**
	 * The overall FDRS item is created disabled, and every LED starts grey. The name sets overlap:
	 * "Resource Service" is in three groups and "Application Packaging Service" in two, so one
	 * service reported down turns each group holding it red.
	 */
	private void createServiceStatusesMenuEntries(AccordionRootMenuData root) {
		AccordionMenuData serviceStatuses = addAccordionMenuData(root, MENU_ITEM_ID_SERVICE_STATUSES,
				"service.statuses", null, true);

		addAccordionMenuItemData(serviceStatuses, MENU_ITEM_ID_FDRS_STATUS, "service.status.fdrs", 
				"fdt-led-grey.png", false);
		
		addAccordionMenuItemData(serviceStatuses, MENU_ITEM_ID_FDRS_LOGIN_SERVICE_GROUP_STATUS,
				"service.status.login", "fdt-led-grey.png", true);
		addAccordionMenuItemData(serviceStatuses, MENU_ITEM_ID_VID_AND_TB_SERVICE_GROUP_STATUS,
				"service.status.vid.and.tb", "fdt-led-grey.png", true);
		addAccordionMenuItemData(serviceStatuses, MENU_ITEM_ID_VEH_SW_SERVICE_GROUP_STATUS,
				"service.status.vehicle.software", "fdt-led-grey.png", true);
		addAccordionMenuItemData(serviceStatuses, MENU_ITEM_ID_VEH_HIST_SERVICE_GROUP_STATUS,
				"service.status.vehicle.history", "fdt-led-grey.png", true);
		addAccordionMenuItemData(serviceStatuses, MENU_ITEM_ID_PATS_SEC_SERVICE_GROUP_STATUS,
				"service.status.pats.security", "fdt-led-grey.png", true);

		loginServiceGroup.add("Authorization Aftermarket Service");
		loginServiceGroup.add("Authorization Service");
		loginServiceGroup.add("Resource Service");

		vidTbServiceGroup.add("Vehicle Model Service");
		vidTbServiceGroup.add("Application Packaging Service");
		vidTbServiceGroup.add("Software List Service");
		vidTbServiceGroup.add("Resource Service");

		vehSwServiceGroup.add("Application Packaging Service");
		vehSwServiceGroup.add("Resource Service");

		vehHistServiceGroup.add("Session Management Service");

		patsSecServiceGroup.add("Vehicle Security Service");
	}

	/**
	 * Recomputes and stores all five group flags and returns their AND. Example: if only "Vehicle
	 * Security Service" is not "UP", the PATS flag is false and the result is false. It changes no
	 * widget, so updateServiceStatuses must follow to show the flags. An empty list leaves every
	 * group, and the result, true.
	 */
	public boolean callCheckServiceGroups(final List<ServiceStatus> services) {
		LOG.info("Checking Service Groups...");
		boolean fdrsStatusOk;
		loginServiceOk = checkServiceGroup(services, MENU_ITEM_ID_FDRS_LOGIN_SERVICE_GROUP_STATUS, loginServiceGroup);
		vidTbServiceOk = checkServiceGroup(services, MENU_ITEM_ID_VID_AND_TB_SERVICE_GROUP_STATUS, vidTbServiceGroup);
		vehSwServiceOk = checkServiceGroup(services, MENU_ITEM_ID_VEH_SW_SERVICE_GROUP_STATUS, vehSwServiceGroup);
		vehHistServiceOk = checkServiceGroup(services, MENU_ITEM_ID_VEH_HIST_SERVICE_GROUP_STATUS, vehHistServiceGroup);
		patsSecServiceOk = checkServiceGroup(services, MENU_ITEM_ID_PATS_SEC_SERVICE_GROUP_STATUS, patsSecServiceGroup);
		fdrsStatusOk = loginServiceOk && vidTbServiceOk && vehSwServiceOk && vehHistServiceOk && patsSecServiceOk;
		LOG.info("Overall fdrsStatusOk : {}", 
				fdrsStatusOk ? "UP" : "DOWN");
		return fdrsStatusOk;
	}

	/**
	 * While the server is initialising, the overall item shows with a green LED and every group
	 * item is hidden. Otherwise the overall item is hidden and only failing groups show, each red.
	 * Example: not initialising with loginServiceOk false shows just the red login item.
	 */
	public void updateServiceStatuses(boolean fdrsServerInitialising) {
		if (getMenuWidget().isDisposed()) {
			return;
		}
		updateServiceGroupStatusMenuItem(MENU_ITEM_ID_FDRS_STATUS, fdrsServerInitialising, fdrsServerInitialising);
		updateServiceGroupStatusMenuItem(MENU_ITEM_ID_FDRS_LOGIN_SERVICE_GROUP_STATUS, loginServiceOk, 
				!fdrsServerInitialising && !loginServiceOk);
		updateServiceGroupStatusMenuItem(MENU_ITEM_ID_VID_AND_TB_SERVICE_GROUP_STATUS, vidTbServiceOk, 
				!fdrsServerInitialising && !vidTbServiceOk);
		updateServiceGroupStatusMenuItem(MENU_ITEM_ID_VEH_SW_SERVICE_GROUP_STATUS, vehSwServiceOk, 
				!fdrsServerInitialising && !vehSwServiceOk);
		updateServiceGroupStatusMenuItem(MENU_ITEM_ID_VEH_HIST_SERVICE_GROUP_STATUS, vehHistServiceOk, 
				!fdrsServerInitialising && !vehHistServiceOk);
		updateServiceGroupStatusMenuItem(MENU_ITEM_ID_PATS_SEC_SERVICE_GROUP_STATUS, patsSecServiceOk, 
				!fdrsServerInitialising && !patsSecServiceOk);
		// Relayouts all descendants so that hidden or shown items reflow the menu.
		layout(true, true);
	}

	/**
	 * A service counts as up only when its status equals "UP" exactly, so null or other casing
	 * counts as down. Services absent from the list are ignored, so a group with no matching
	 * entries reports up. Each matching service is listed in the log message with its state.
	 */
	private boolean checkServiceGroup(final List<ServiceStatus> services, String serviceGroupName,
			Set<String> serviceGroup) {
		boolean serviceGroupStatusOk = true;
		StringBuilder sb = new StringBuilder();
		for (ServiceStatus serviceStatus : services) {
			String serviceName = serviceStatus.getService();
			if (serviceGroup.contains(serviceName)) {
				boolean serviceOk = "UP".equals(serviceStatus.getStatus());
				serviceGroupStatusOk &= serviceOk;
				sb.append(String.format("\t\t%s : %s", serviceName, serviceOk ? "UP" : "DOWN"));
			}
		}
		LOG.info("Service Group {} : {}\n{}", serviceGroupName, 
				(serviceGroupStatusOk ? "UP" : "DOWN"), sb.toString());
		return serviceGroupStatusOk;
	}

	/**
	 * A null isOk gives a grey LED and a Boolean gives green or red; isDefault decides visibility.
	 * Missing or disposed entries are ignored.
	 */
	private void updateServiceGroupStatusMenuItem(String menuId, Boolean isOk, boolean isDefault) {
		AccordionMenuWidget menuWidget = getMenuWidget();
		AccordionMenuEntryCanvas menuEntry = menuWidget.findMenuItem(menuId);
		if ((menuEntry != null) && (!menuEntry.isDisposed())) {
			// Grey while the status is unknown, otherwise green or red
			String ledColorFile = "fdt-led-grey.png";
			if (isOk != null) {
				ledColorFile = isOk ? "fdt-led-green.png" : "fdt-led-red.png";
			}
			menuEntry.setImage(ledColorFile);
			menuEntry.setHidden(!isDefault);
		}
	}

	/**
	 * Closes the popup on a mouse-down that lands outside it by walking the parent chain from the
	 * clicked control.
	 */
	private static class DisplayMouseListener implements Listener {

		private Control systemMenuControl;

		public DisplayMouseListener(Control systemMenuControl) {
			this.systemMenuControl = systemMenuControl;
		}

		@Override
		public void handleEvent(Event event) {
			// Starts true, so events whose widget is not a Control also close the popup.
			boolean shouldClose = true;
			// check if the event is in any of the children of
			// systemMenuControl
			if (event.widget instanceof Control) {
				Control w = (Control) event.widget;
				while (w != null) {
					if (w.equals(systemMenuControl)) {
						shouldClose = false;
						break;
					}
					w = w.getParent();
				}
			}
			// close the popup if outside of systemMenuControl
			if (shouldClose) {
				// Disposing fires the popup's dispose listener, which removes this filter from the
				// display.
				systemMenuControl.dispose();
			}
		}
	}
	
	public static int stateValue = 74;
	public static int stateOne = 1;
	public static int stateModulus = 2;
	/**
	 * Each of these returns a fixed value and has no side effects.
	 */
	public static int one()  { return 1      ; }
	public static int two()  { return 2      ; }
	public static int fiftyOne() { return 51     ; }
	public static int zero() { return 0      ; }
	/**
	 * Set to 0 through zero() during static initialisation.
	 */
	public static int stateTarget = zero();
}

/*
 * Builds the host window's status strip: a read-only connection text field and a row of icon
 * labels for VCI, network, battery (with an optional voltage readout), memory, metabaton release
 * and dealer server, each driven by a helper object that is handed its label. The constructor
 * creates the widgets and helpers, loads every icon into one shared image list and wires the mouse
 * clicks. Callers then start the network, memory and VCI/battery monitors, which register
 * push-notification listeners, keep their UUIDs and route each notification into a helper's update
 * method. Battery readings under the minimum are also written to the author log of the application
 * that holds the baton. A theme change reloads the images and refreshes the icons, and disposal
 * deregisters the listeners, stops VCI monitoring and frees the images; listeners call the host
 * frame, so setApplicationHostFrame needs to run before notifications arrive.
 */
package com.melbevan.fdt.hmi.host;

import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostBatteryStatusBar;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostBatteryStatusBar.BatteryStatus;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostDealerServerStatusBar;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostMemoryStatusBar;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostNetworkStatusBar;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostStatusBar;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostVCIStatusBar;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.IMetabatonIconStatusListener;
import com.melbevan.fdt.hmi.core.batonmanager.MetabatonIconStatusHandler;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.network.NetworkStatus;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vci.J2534StatusMonitor;
import com.melbevan.fdt.hmi.core.vci.VciStatus;
import com.melbevan.fdt.hmi.core.widgets.WidgetDataHelper;
import com.melbevan.fdt.hmi.host.device.management.VciStatusController;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.popups.MetabatonReleasePopup;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.CheckRunningApplications;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.deviceconnection.VehicleEventCode;
import com.melbevan.otx.services.deviceconnection.command.CloseVehicleConnection;
import com.melbevan.otx.services.deviceconnection.exception.BatteryVoltageException;
import com.melbevan.otx.services.deviceconnection.notifications.BatteryVoltageNotification;
import com.melbevan.otx.services.deviceconnection.notifications.VehicleConnectionNotification;
import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.command.DeregisterPushNotificationListener;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;
import com.melbevan.otx.services.notifier.command.RegisterPushNotificationListener;
import com.melbevan.otx.services.notifier.notifications.MemoryNotification;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.measure.Quantity;
import javax.measure.quantity.ElectricPotential;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.NumberQuantity;
import tec.units.ri.unit.Units;

/**
 * The {@link ApplicationHostStatusBar} is a StatusBar that is added to the
 * {@link ApplicationHostFrame}.
 * 
 */
/*
 * Device connection and Vehicle connection are handled based on listeners defined in this class. When the states of
 * device connection or vehicle connection change, then notifications are delivered to this class and based on the
 * notification the related icon and the status in the text are displayed.
 */
public class ApplicationHostStatusBar extends Composite implements HmiApplicationHostStatusBar, ThemeEngineListener,
		IMetabatonIconStatusListener {
	private static final Logger LOG = LoggerFactory.getLogger(ApplicationHostStatusBar.class);

	/**
	 * Widget names passed to WidgetDataHelper.setNameData so that each label can be identified by
	 * name.
	 */
	private static final String NETWORK_LABEL_NAME = "NetworkLabel";
	private static final String BATTERY_LABEL_NAME = "BatteryLabel";
	private static final String BATTERY_VOLTAGE_LABEL_NAME = "BatteryVoltageLabel";
	private static final String VCI_LABEL_NAME = "VciLabel";
	private static final String MEMORY_LABEL_NAME = "MemoryLabel";
	private static final String BATON_RELEASE_NAME = "BatonReleaseLabel";

	/**
	 * Threshold for logBatteryVoltageError, compared against the raw numeric value of the voltage
	 * quantity whatever its unit: a reading of 4000.0 is below it and counts as low.
	 */
	private static final Double MINIMUM_BATT_VOLTAGE = 5000.0;

	/**
	 * Sentinel passed to the battery helper with BatteryStatus.UNKNOWN when a vehicle connection
	 * error arrives; logBatteryVoltageError also skips readings equal to it.
	 */
	private static final int UNKNOWN_BATTERY_MONITORING = -1;
	/**
	 * Sentinel meaning battery monitoring is paused: a BATTERY_VOLTAGE notification equal to this
	 * many volts switches the icon to PAUSED, and logBatteryVoltageError never treats it as low.
	 */
	private static final int PAUSED_BATTERY_MONITORING = -2;

	/**
	 * Owns every icon image loaded by this bar and its helpers; loadIconImages disposes and
	 * refills it, and widgetDisposed disposes what it holds.
	 */
	private Vector<Image> images = new Vector<Image>();

	private ThemeEngine themeEngine = null;

	private Display display = null;
	private Label networkLabel;
	/**
	 * Shown on the release label by notifyIconStatus when the baton owner reports isFdrs; the
	 * disabled image is shown otherwise.
	 */
	private Image releaseMetabatonImage = null;

	private Label dealerServerStatusLabel = null;

	private Image releaseMetabatonImageDisabled = null;

	/**
	 * Its "WIDGET_STATUS" data is set to "ENABLED" or "DISABLED" by notifyIconStatus, and the
	 * click handler acts only on "ENABLED".
	 */
	private Label releaseMetabatonLabel = null;
	private Label batteryLabel;
	private BatteryVoltageLabel batteryVoltageLabel;
	/**
	 * Spacer labels, 5 and 25 pixels wide, created only inside the battery-monitor block of the
	 * constructor, so they can stay null.
	 */
	private Label dummyLabel;
	private Label memoryLabel;
	private Label dummyLabel2;
	private Label vciLabel;
	/**
	 * Created and registered in the constructor before any widget is built.
	 */
	private final VciStatusController vciStatusController;
	private ApplicationHostFrame applicationHostFrame = null;
	private BatteryStatus currentBatteryStatus = BatteryStatus.UNKNOWN;
	private int currentBatteryVoltage;

	private Text connectionTextField;

	private static final int MID_VOLTAGE_VALUE = 11000;

	private static final int HIGH_VOLTAGE_VALUE = 15500;

	private static final int LOW_VOLTAGE_VALUE = 10000;

	/**
	 * Set by startVciAndBatteryMonitoring; the vehicle connection listener and the metabaton
	 * release click both use it.
	 */
	private J2534StatusMonitor j2534StatusMonitor;

	/**
	 * Listener IDs returned by RegisterPushNotificationListener; null means the listener was never
	 * registered, and deregistration skips null IDs.
	 */
	private UUID vehicleConnectionListenerId = null;
	private UUID batteryVoltageListenerId = null;

	/**
	 * Replaced by a new RowData when the dealer server label is created; its exclude flag decides
	 * whether that label takes space in the row.
	 */
	private RowData rowDataIcon = new RowData();

	private UUID memoryMonitorListenerId = null;
	private UUID networkConnectionListenerId = null;

	/**
	 * Read once when the class loads; only the exact string "false" suppresses the dealer server
	 * label, so a missing property or any other value keeps it.
	 */
	private static final String SERVER_ENABLED = SystemProperties.getProperty(SystemPropertyType.FDRS_SERVER_ENABLED);

	/**
	 * Helpers that own the icon logic; each is built in the constructor around the label it
	 * updates.
	 */
	private HmiApplicationHostNetworkStatusBar applicationHostNetworkStatusBar = null;
	private HmiApplicationHostDealerServerStatusBar applicationHostDealerServerStatusBar = null;
	private HmiApplicationHostBatteryStatusBar applicationHostBatteryStatusBar = null;
	private HmiApplicationHostMemoryStatusBar applicationHostMemoryStatusBar = null;
	private ApplicationHostVCIStatus applicationHostVciStatusBar = null;

	/**
	 * Boolean.parseBoolean returns true only for "true", ignoring case, so an absent property or
	 * any other value leaves memory monitoring off.
	 */
	private static final boolean MEMORY_MONITOR_ENABLED = Boolean
			.parseBoolean(System.getProperty("memory.monitor.enabled", "false"));

	/**
	 * Widgets are created in their display order, the helpers only after their labels exist, and
	 * loadIconImages only after the helpers, because it loads images through them and then
	 * refreshes the release label.
	 */
	public ApplicationHostStatusBar(Composite parent) {
		super(parent, SWT.NONE);
		vciStatusController = new VciStatusController();
		vciStatusController.register();
		themeEngine = ThemeEngine.getInstance();
		// Registers for theme events so themeChanged can reload the icons; widgetDisposed removes
		// the registration.
		themeEngine.addThemeEngineListener(this);

		this.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BACKGROUND));

		this.setForeground(themeEngine.getColor(ThemeColor.HOST_HEADER_FOREGROUND));

		// One column with no margins or spacing, so the inner row composite sits flush against the
		// edges of the bar.
		GridLayout compositeOneLayout = new GridLayout();
		compositeOneLayout.numColumns = 1;
		compositeOneLayout.marginHeight = 0;
		compositeOneLayout.marginWidth = 0;
		compositeOneLayout.verticalSpacing = 0;
		compositeOneLayout.horizontalSpacing = 0;
		compositeOneLayout.marginLeft = 0;
		compositeOneLayout.marginRight = 0;
		this.setLayout(compositeOneLayout);

		// Used below to allocate the enlarged battery voltage font.
		display = Display.getDefault();

		Composite compositeTwo = new Composite(this, SWT.NONE);
		GridData gridDataCompositeTwo = new GridData();
		gridDataCompositeTwo.grabExcessHorizontalSpace = true;
		gridDataCompositeTwo.grabExcessVerticalSpace = true;
		gridDataCompositeTwo.verticalAlignment = SWT.CENTER;
		compositeTwo.setLayoutData(gridDataCompositeTwo);

		// Horizontal row with vertically centred children; the widgets appear in the order they
		// are created below.
		RowLayout compositeTwoLayout = new RowLayout();
		compositeTwoLayout.type = SWT.HORIZONTAL;
		compositeTwoLayout.marginHeight = 0;
		compositeTwoLayout.marginWidth = 0;
		compositeTwoLayout.fill = false;
		compositeTwoLayout.center = true;
		compositeTwo.setLayout(compositeTwoLayout);

		// Read-only, right-aligned field fixed at 500 pixels wide, handed to the VCI helper
		// together with the VCI label.
		connectionTextField = new Text(compositeTwo, SWT.RIGHT);
		connectionTextField.setEditable(false);
		connectionTextField.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD));
		connectionTextField.setBackground(this.themeEngine.getColor(ThemeColor.HOST_FOOTER_BACKGROUND));
		connectionTextField.setForeground(this.themeEngine.getColor(ThemeColor.HOST_FOOTER_FOREGROUND));
		RowData rowData = new RowData();
		rowData.width = 500;
		connectionTextField.setLayoutData(rowData);

		vciLabel = new Label(compositeTwo, SWT.NONE);
		RowData rowDataVciIcon = new RowData();
		vciLabel.setLayoutData(rowDataVciIcon);
		/*
		 * sets the name and data parameters on the widget
		 */
		WidgetDataHelper.setNameData(vciLabel, VCI_LABEL_NAME);

		networkLabel = new Label(compositeTwo, SWT.NONE);
		RowData rowDataNetworkIcon = new RowData();
		networkLabel.setLayoutData(rowDataNetworkIcon);
		/*
		 * sets the name and data parameters on the widget
		 */
		WidgetDataHelper.setNameData(networkLabel, NETWORK_LABEL_NAME);

		batteryLabel = new Label(compositeTwo, SWT.NONE);
		// Always created, but it gets its font and widget name only when the block below runs.
		batteryVoltageLabel = new BatteryVoltageLabel(compositeTwo, SWT.NONE);
		RowData rowDataBatteryIcon = new RowData();
		batteryLabel.setLayoutData(rowDataBatteryIcon);
		/*
		 * sets the name and data parameters on the widget
		 */
		WidgetDataHelper.setNameData(batteryLabel, BATTERY_LABEL_NAME);

		// Boolean.valueOf turns a missing property into false, so the voltage readout and spacers
		// need BATTERY_MONITOR_ENABLED set to "true" and FAKE_CONNECTION not set to "true".
		if (!Boolean.valueOf(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))
				&& Boolean.valueOf(SystemProperties.getProperty(SystemPropertyType.BATTERY_MONITOR_ENABLED))) {
			dummyLabel = new Label(compositeTwo, SWT.NONE);
			RowData rowDataDummyIcon = new RowData();
			rowDataDummyIcon.width = 5;
			dummyLabel.setLayoutData(rowDataDummyIcon);

			// The label first takes the theme's bold font so that its font data can be copied,
			// resized to 15 points and turned into a new Font.
			batteryVoltageLabel.setFont(ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD));
			FontData fontData[] = batteryVoltageLabel.getFont().getFontData();
			fontData[0].setHeight(15);
			final Font batteryVoltageFont = new Font(display, fontData[0]);
			batteryVoltageLabel.setFont(batteryVoltageFont);
			// The font allocated here belongs to this label, so its dispose listener frees it when
			// the label goes away.
			batteryVoltageLabel.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					batteryVoltageFont.dispose();
				}
			});
			/*
			 * sets the name and data parameters on the widget
			 */
			WidgetDataHelper.setNameData(batteryVoltageLabel, BATTERY_VOLTAGE_LABEL_NAME);

			dummyLabel2 = new Label(compositeTwo, SWT.NONE);
			RowData rowDataDummyIcon1 = new RowData();
			rowDataDummyIcon1.width = 25;
			dummyLabel2.setLayoutData(rowDataDummyIcon1);
		}

		memoryLabel = new Label(compositeTwo, SWT.NONE);
		RowData rowDataMemoryIcon = new RowData();
		memoryLabel.setLayoutData(rowDataMemoryIcon);
		/*
		 * sets the name and data parameters on the widget
		 */
		if (MEMORY_MONITOR_ENABLED) {
			WidgetDataHelper.setNameData(memoryLabel, MEMORY_LABEL_NAME);
		} else {
			rowDataMemoryIcon.exclude = true;
			memoryLabel.setVisible(false);
		}

		releaseMetabatonLabel = new Label(compositeTwo, SWT.NONE);
		RowData rowDataMetabatonIcon = new RowData();
		releaseMetabatonLabel.setLayoutData(rowDataMetabatonIcon);
		/*
		 * sets the name and data parameters on the widget
		 */
		WidgetDataHelper.setNameData(releaseMetabatonLabel, BATON_RELEASE_NAME);

		// Add the Metabaton icon status listener
		addMetabatonIconStatusListener(this);
		// The dealer server status label is created unless disabled using a system property
		if (!"false".equals(SERVER_ENABLED)) {
			dealerServerStatusLabel = new Label(compositeTwo, SWT.NONE);
			rowDataIcon = new RowData();
			dealerServerStatusLabel.setLayoutData(rowDataIcon);
			rowDataIcon.exclude = true;
			dealerServerStatusLabel.setVisible(!rowDataIcon.exclude);
			WidgetDataHelper.setNameData(dealerServerStatusLabel, "dealerServerStatusLabel");
		}

		// When SERVER_ENABLED is "false" the label is still null here, so the dealer server helper
		// receives null.
		this.applicationHostDealerServerStatusBar = new ApplicationHostDealerServerStatusBar(this.dealerServerStatusLabel);
		this.applicationHostNetworkStatusBar = new ApplicationHostNetworkStatusBar(this.networkLabel);
		this.applicationHostMemoryStatusBar = new ApplicationHostMemoryStatusBar(memoryLabel);
		// The battery helper gets both the icon and the voltage label; the VCI helper also gets
		// the battery helper.
		this.applicationHostBatteryStatusBar = new ApplicationHostBatteryStatus(batteryLabel, batteryVoltageLabel);
		this.applicationHostVciStatusBar = new ApplicationHostVCIStatus(this.vciLabel, this.connectionTextField, this.applicationHostBatteryStatusBar);

		// Clicking the VCI icon opens the VCI manager and clicking the battery icon opens the
		// battery SOC view, both through the helpers.
		this.vciLabel.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				applicationHostVciStatusBar.showVciManager();
			}
		});

		this.batteryLabel.addMouseListener(new MouseAdapter() {

			public void mouseDown(MouseEvent event) {
				applicationHostBatteryStatusBar.showBatterySOC();
			}
		});

		// A click on an enabled release icon asks for confirmation in a modal popup; on YES a
		// background thread stops the battery monitor, closes the vehicle connection and stops VCI
		// monitoring, then releases the baton on the UI thread.
		this.releaseMetabatonLabel.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				if (releaseMetabatonLabel.getData("WIDGET_STATUS").equals("ENABLED")) {
					MetabatonReleasePopup metabatonReleasePopup = new MetabatonReleasePopup();
					metabatonReleasePopup.doModal();
					if (SWT.YES == metabatonReleasePopup.getUserSelection()) {
						// A fresh single-thread executor per confirmed click keeps the blocking
						// stop and close commands off the UI thread.
						ExecutorService releaseExecutor = Executors.newSingleThreadExecutor();
						releaseExecutor.execute(new Runnable() {

							@Override
							public void run() {
								ToolboxManagerSingleton.getInstance().stopBatteryMonitor();
								// close the vehicle connection after battery monitoring stop..
								CommandHelper.getCommandInvoker().invoke(new CloseVehicleConnection());

								// stop the vci monitoring
								j2534StatusMonitor.stopMonitoring();
								// The baton release and the icon status notification run on the UI
								// thread through syncExec, which makes the worker wait until they
								// finish.
								Display.getDefault().syncExec(new Runnable() {
									@Override
									public void run() {
										BatonManager.releaseMetaBaton();
										MetabatonIconStatusHandler.getInstance().postNotification();
									}
								});
							}
						});
						// shutdown does not cancel the queued task; it lets it run and then ends
						// the thread.
						releaseExecutor.shutdown();
					}
				}
			}
		});

		// Release listeners and images when the status bar is disposed
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				ApplicationHostStatusBar.this.widgetDisposed(event);
			}
		});

		// Runs after every helper exists; it also calls notifyIconStatus, which needs the release
		// label built above.
		loadIconImages();
		// Register to receive status change notifications
		this.applicationHostDealerServerStatusBar.registerForNotifications();
	}

	/**
	 * This method sets the {@link ApplicationHostFrame} that parents this ApplicationHostStatusBar
	 * 
	 * @param applicationHostFrame The {@link ApplicationHostFrame}
	 */
	public void setApplicationHostFrame(ApplicationHostFrame applicationHostFrame) {
		// The frame is also passed to the VCI helper; the notification listeners call
		// updateTrayItemToolTip and showBatteryLowVoltage on it.
		this.applicationHostFrame = applicationHostFrame;
		this.applicationHostVciStatusBar.setApplicationHostFrame(applicationHostFrame);
	}

	/**
	 * This method prepares the status bar by loading the icon images.
	 */
	private void loadIconImages() {
		// Images from an earlier load are disposed before the list is cleared, so reloading on a
		// theme change frees their native handles; on the first call the list is empty.
		for (Image image : images) {
			image.dispose();

		}
		images.clear();
		applicationHostNetworkStatusBar.loadNetworkStatusImages(images);

		// Battery icons load only when BATTERY_MONITOR_ENABLED is "true" and memory icons only
		// when memory monitoring is on; network, VCI, metabaton and dealer server images always
		// load.
		if (Boolean.valueOf(SystemProperties.getProperty(SystemPropertyType.BATTERY_MONITOR_ENABLED))) {
			applicationHostBatteryStatusBar.loadIconsBattery(images);
		}
		applicationHostVciStatusBar.loadIconsVCI(images);

		if (MEMORY_MONITOR_ENABLED) {
			applicationHostMemoryStatusBar.loadIconsMemoryStatus(images);
		}

		releaseMetabatonImage = ScaledImage.createDpiScaledImage("Metabaton.png");
		images.add(releaseMetabatonImage);
		releaseMetabatonImageDisabled = ScaledImage.createDpiScaledImage("Metabaton_disabled.png");
		images.add(releaseMetabatonImageDisabled);
		applicationHostDealerServerStatusBar.loadDealerServerImages(images);
		// Refreshes the release label at once so it uses the newly loaded images.
		notifyIconStatus();
	}

	/**
	 * This method starts monitoring the network connection.
	 */
	public void startNetworkConnectionMonitoring() {
		try {
			// The returned UUID is kept for widgetDisposed; the listener maps false to
			// NOT_CONNECTED and true to CONNECTED.
			networkConnectionListenerId = CommandHelper.getCommandInvoker()
					.invoke(new RegisterPushNotificationListener(PushNotificationType.NETWORK_CONNECTIVITY_CHANGED,
							new PushNotificationListener<Boolean>() {
								@Override
								public void notify(Boolean isConnected) {
									if (!isConnected) {
										applicationHostNetworkStatusBar.updateNetworkStatus(NetworkStatus.NOT_CONNECTED);
									} else {
										applicationHostNetworkStatusBar.updateNetworkStatus(NetworkStatus.CONNECTED);
									}
								}
							}));
		} catch (NotifierException e) {
			// Registration failure is only logged; the ID stays null, so nothing is deregistered
			// later.
			LOG.warn("Unable to notify Network Connection Monitor", e);
		}
	}

	/**
	 * This method sets up a listener on the memory monitor
	 */
	public void startMemoryMonitoring() {
		// Register to receive memory status change notifications
		LOG.debug("Starting memory monitoring");
		try {
			// With memory monitoring off no listener is registered and the ID stays null, though
			// the debug line above is still logged.
			if (MEMORY_MONITOR_ENABLED) {
				memoryMonitorListenerId = CommandHelper.getCommandInvoker().invoke(
						new RegisterPushNotificationListener(PushNotificationType.MEMORY_STATUS,
								new PushNotificationListener<MemoryNotification>() {
									@Override
									public void notify(MemoryNotification notification) {
										// The available memory is passed straight to the helper,
										// which chooses the memory image.
										long freeMemory = notification.getAvailableMemory();
										applicationHostMemoryStatusBar.updateMemoryImage(freeMemory);
									}
								}));
			}

		} catch (NotifierException e) {
			LOG.warn("Unable to notify Memory Monitor", e);
		}
	}

	/**
	 * This method sets up a listener on the VCI as well as the battery
	 */
	public void startVciAndBatteryMonitoring() {
		LOG.debug("Starting VCI and Battery monitoring");

		// Captured before the listeners are registered, because the vehicle connection listener
		// and the release click use this field.
		j2534StatusMonitor = J2534StatusMonitor.getInstance();

		// The VCI icon shows NOT_CONNECTED until the first vehicle connection notification
		// arrives.
		applicationHostVciStatusBar.updateVciStatus(VciStatus.NOT_CONNECTED);

		try {
			CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
			vehicleConnectionListenerId = commandInvoker
					.invoke(new RegisterPushNotificationListener(PushNotificationType.VEHICLE_CONNECTION,
							new PushNotificationListener<VehicleConnectionNotification>() {
								@Override
								public void notify(VehicleConnectionNotification notification) {
									// When FAKE_CONNECTION is "true" every notification is
									// ignored, including the tooltip update.
									if (!Boolean.valueOf(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
										// An event code other than null, NONE and VIN_MISMATCH
										// counts as an error and resets VCI and battery; NONE and
										// VIN_MISMATCH fall through to the CONNECTED check, so
										// VIN_MISMATCH with state CONNECTED reaches the battery
										// voltage error branch below.
										if (notification.getVehicleEventCode() != null
												&& notification.getVehicleEventCode() != VehicleEventCode.NONE
												&& notification.getVehicleEventCode() != VehicleEventCode.VIN_MISMATCH) {
											applicationHostVciStatusBar.updateVciStatus(VciStatus.NOT_CONNECTED);
											applicationHostBatteryStatusBar.updateBatteryStatus(BatteryStatus.UNKNOWN,
													UNKNOWN_BATTERY_MONITORING);
											LOG.debug("Vehicle Connection error "
													+ notification.getVehicleEventCode().toString());
										} else if (notification.getConnectionState().toString().equals("CONNECTED")) {
											// Only the change into CONNECTED starts J2534
											// monitoring, so repeated CONNECTED notifications do
											// not start it again.
											if (applicationHostVciStatusBar.getVciStatusForBatteryIcon() != VciStatus.CONNECTED) {
												applicationHostVciStatusBar.updateVciStatus(VciStatus.CONNECTED);
												j2534StatusMonitor.startMonitoring();
											}

											// Only a null event code carries a usable voltage;
											// NONE and VIN_MISMATCH log a battery voltage error
											// instead.
											if (notification.getVehicleEventCode() == null) {
												Quantity<ElectricPotential> batteryVoltage = notification.getBatteryVoltage();
												if (batteryVoltage != null) {
													// intValue truncates the reading, so a value of
													// 12450.7 is passed to the helper as 12450.
													applicationHostBatteryStatusBar.updateBatteryStatus(BatteryStatus.AVAILABLE,
															batteryVoltage.getValue().intValue());
													logBatteryVoltageError(batteryVoltage);
												} else {
													LOG.debug("Battery Voltage error");
													showLowBatteryVoltage(null);
												}
											} else {
												LOG.debug("Battery Voltage error "
														+ notification.getVehicleEventCode().toString());
												showLowBatteryVoltage(null);
											}
										}
										// Runs for every handled notification, including states
										// other than CONNECTED that carry no error code.
										applicationHostFrame.updateTrayItemToolTip();
									}
								}
							}));
			// Registered with the same invoker; both registrations share one try block, so if the
			// first throws this one is skipped.
			batteryVoltageListenerId = commandInvoker.invoke(
					new RegisterPushNotificationListener(PushNotificationType.BATTERY_VOLTAGE,
							new PushNotificationListener<BatteryVoltageNotification>() {
								@Override
								public void notify(BatteryVoltageNotification notification) {
									if (!Boolean.valueOf(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION))) {
										Quantity<ElectricPotential> batteryVoltage = notification.getBatteryVoltage();
										if (batteryVoltage != null) {
											// Matches only when both the value and the unit equal
											// the paused sentinel in volts; any other reading is
											// shown as AVAILABLE with its truncated value.
											if (batteryVoltage.equals(NumberQuantity.of(PAUSED_BATTERY_MONITORING, Units.VOLT))) {
												applicationHostBatteryStatusBar.updateBatteryStatus(BatteryStatus.PAUSED,
														PAUSED_BATTERY_MONITORING);
											} else {
												applicationHostBatteryStatusBar.updateBatteryStatus(
														BatteryStatus.AVAILABLE, batteryVoltage.getValue().intValue());
											}
											applicationHostFrame.updateTrayItemToolTip();
											// The low-voltage check runs after the icon and
											// tooltip update; a paused reading always ends in its
											// else branch.
											logBatteryVoltageError(batteryVoltage);
										} else {
											// A null voltage changes neither the icon nor the
											// tooltip.
											showLowBatteryVoltage(null);
										}
									}
								}
							}));
		} catch (NotifierException e) {
			LOG.warn("Unable to register Vehicle Connection Notification listener - ", e);
		}

	}

	/**
	 * This method logs the battery levels to determine errors
	 * 
	 * @param batteryVoltage Battery Voltage
	 */
	@SuppressWarnings("boxing")
	private void logBatteryVoltageError(Quantity<ElectricPotential> batteryVoltage) {

		// Example: 4000.0 is below 5000.0 and is neither -2 nor -1, so it takes the warning path;
		// -1.0 is below the threshold but excluded, so it goes to the else branch; 0.0 takes the
		// warning path with the zero-voltage subtype.
		double batteryVoltageDouble = batteryVoltage.getValue().doubleValue();

		if (batteryVoltageDouble < MINIMUM_BATT_VOLTAGE
				&& batteryVoltage.getValue().intValue() != PAUSED_BATTERY_MONITORING
				&& batteryVoltage.getValue().intValue() != UNKNOWN_BATTERY_MONITORING) {
			LOG.warn("Battery Voltage returned : {}", batteryVoltageDouble);
			// Show warning if Battery Voltage is below the minimum voltage
			showLowBatteryVoltage(Translator.getMessage("low.battery.voltage.warning"));

			// The baton owner's application is the one the error is logged against; nothing is
			// stored when there is no owner or it has no application.
			BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(
					new GetBatonOwner());
			String errorMessage = "Battery voltage does not meet minimum voltage";
			ApplicationStateSubtype applicationStateSubtype = ApplicationStateSubtype.LOW_BATTERY_VOLTAGE;

			// Double.compare checks for exact zero, which switches the message and subtype from
			// low voltage to zero voltage.
			if (Double.compare(batteryVoltageDouble, 0.0d) == 0) {
				errorMessage = "Battery voltage is zero";
				applicationStateSubtype = ApplicationStateSubtype.BATTERY_VOLTAGE_ZERO;
			}

			if (batonOwner != null) {
				Application application = batonOwner.getApplication();
				if (application != null) {
					// Writes an info entry with the raw value, then stores the error as APP_ERROR
					// with MEDIUM severity and the subtype chosen above.
					AuthorLogUtil.createAuthorLogInfo(batonOwner.getApplication(), "Battery Voltage returned ::"
							+ batteryVoltageDouble);
					AuthorLogUtil.storeApplicationError(batonOwner.getApplication(), new BatteryVoltageException(
							errorMessage), ApplicationState.APP_ERROR, Severity.MEDIUM, applicationStateSubtype);
				}
			}

		} else {
			// Readings at or above the threshold, and the two sentinels, pass null to the frame
			// instead of the warning text.
			showLowBatteryVoltage(null);
		}
	}

	/**
	 * This method shows battery low message if it is enabled in system property
	 * 
	 * @param message the message to show
	 */
	private void showLowBatteryVoltage(String message) {
		// show hidden property.
		if (Boolean.parseBoolean(System.getProperty("show.low.volt.message", "false"))) {
			applicationHostFrame.showBatteryLowVoltage(message);
		}

	}

	/**
	 * This method remove vehicle connection and battery voltage listeners.
	 */
	private void stopVciAndBatteryMonitoring() {
		// Each listener is deregistered on its own, so a failure on one is logged and does not
		// stop the other.
		CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
		if (vehicleConnectionListenerId != null) {
			try {
				commandInvoker.invoke(new DeregisterPushNotificationListener(vehicleConnectionListenerId));
			} catch (NotifierException e) {
				LOG.error("", e);
				LOG.warn("Unable to unregister Vehicle Connection Notification Listener");
			}
		}

		if (batteryVoltageListenerId != null) {
			try {
				commandInvoker.invoke(new DeregisterPushNotificationListener(batteryVoltageListenerId));
			} catch (NotifierException e) {
				LOG.error("", e);
				LOG.warn("Unable to unregister Battery Voltage Notification Listener");
			}
		}

		// Uses the singleton instead of the field, so this call does not depend on
		// startVciAndBatteryMonitoring having run; the VCI icon is then set to UNKNOWN.
		J2534StatusMonitor.getInstance().stopMonitoring();
		applicationHostVciStatusBar.updateVciStatus(VciStatus.UNKNOWN);
	}

	/**
	 * This method removes all of the push notification listeners
	 * 
	 * @param disposeEvent the dispose event
	 */
	private void widgetDisposed(DisposeEvent disposeEvent) {
		// Stops VCI and battery first, then removes the network and memory listeners, frees the
		// images and finally leaves the theme engine; the stored IDs are not cleared.
		stopVciAndBatteryMonitoring();
		deregisterListener(networkConnectionListenerId);
		deregisterListener(memoryMonitorListenerId);

		// Only the images in the shared list are freed here; the battery voltage font is freed by
		// its own label's dispose listener.
		for (Image image : images) {
			image.dispose();
		}
		themeEngine.removeThemeEngineListener(this);
	}

	/**
	 * Null IDs are skipped, and a failed deregistration is only logged.
	 */
	private void deregisterListener(UUID listenerId) {
		if (listenerId != null) {
			try {
				CommandHelper.getCommandInvoker().invoke(new DeregisterPushNotificationListener(listenerId));
			} catch (NotifierException e) {
				LOG.warn("Unable to unregister Notification Listener", e);
			}
		}
	}

	/**
	 * This method responds to the 'Theme' changed events and updates the label images.
	 * 
	 * @param event Themeengine event
	 */
	public void themeChanged(ThemeEngineEvent event) {
		// Images are reloaded before the helpers refresh, so each icon is redrawn with the new
		// theme's images.
		loadIconImages();
		this.setBackground(themeEngine.getColor(ThemeColor.HOST_HEADER_BACKGROUND));
		this.setForeground(themeEngine.getColor(ThemeColor.HOST_HEADER_FOREGROUND));
		// The icons are theme specific, so after reloading them the status icons are refreshed
		redraw();
		// Each helper re-applies its current status using the freshly loaded images.
		applicationHostNetworkStatusBar.refreshNetworkStatus();
		applicationHostVciStatusBar.updateVciImage();
		applicationHostBatteryStatusBar.updateBatteryImage();

	}

	/**
	 * This method notify the status bar that the metabaton icon needs to be updated.
	 */
	public void notifyIconStatus() {
		// Check whether any applications are running
		Object idObject = CommandHelper.getCommandInvoker().invoke(new CheckRunningApplications());
		boolean idValue = (boolean) idObject;
		BatonOwner batonOwner = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
		if (releaseMetabatonLabel.isDisposed()) {
			return;
		}

		if (batonOwner == null || !batonOwner.isFdrs()) {
			releaseMetabatonLabel.setImage(releaseMetabatonImageDisabled);
			releaseMetabatonLabel.setData("WIDGET_STATUS", "DISABLED");

			releaseMetabatonLabel.setToolTipText(Translator.getMessage("acquire.metabaton.tooltip.text"));
		} else {
			if (batonOwner.isFdrs()) {
				releaseMetabatonLabel.setImage(releaseMetabatonImage);
				releaseMetabatonLabel.setData("WIDGET_STATUS", "ENABLED");
				releaseMetabatonLabel.setToolTipText(Translator.getMessage("release.metabaton.tooltip.text"));
			}
		}

		// The parent is redrawn and laid out again after the visibility change so the row reflects
		// the new state.
		if (idValue) {
			releaseMetabatonLabel.setVisible(false);
			releaseMetabatonLabel.getParent().redraw();
			releaseMetabatonLabel.getParent().layout();
		} else {
			releaseMetabatonLabel.setVisible(true);
			releaseMetabatonLabel.getParent().redraw();
			releaseMetabatonLabel.getParent().layout();
		}

	}

	/**
	 * This method adds the Metabaton icon status listener to the metabaton icon status handler.
	 * 
	 * @param listener Metabaton icon status listener
	 */
	private void addMetabatonIconStatusListener(IMetabatonIconStatusListener listener) {
		// Adds the listener to the singleton handler that posts metabaton icon status
		// notifications.
		MetabatonIconStatusHandler instance =  MetabatonIconStatusHandler.getInstance();
		instance.addIconStatusListener(listener);
	}

	/**
	 * Returns the {@link HmiApplicationHostDealerServerStatusBar}
	 * 
	 * @return the application host dealer server status bar
	 */
	public HmiApplicationHostDealerServerStatusBar getApplicationHostDealerServerStatusBar() {
		// Each getter returns the helper built in the constructor, so none of them returns null
		// once construction has finished.
		return applicationHostDealerServerStatusBar;
	}

	@Override
	public HmiApplicationHostBatteryStatusBar getApplicationHostBatteryStatusBar() {
		return applicationHostBatteryStatusBar;
	}

	public HmiApplicationHostNetworkStatusBar getApplicationHostNetworkStatusBar() {
		return applicationHostNetworkStatusBar;
	}

	public HmiApplicationHostMemoryStatusBar getApplicationHostMemoryStatusBar() {
		return applicationHostMemoryStatusBar;
	}

	@Override
	public HmiApplicationHostVCIStatusBar getApplicationHostVciStatusBar() {
		return applicationHostVciStatusBar;
	}
}

package com.melbevan.fdt.hmi.host;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.HmiApplicationEvent;
import com.melbevan.fdt.hmi.core.application.HmiApplicationListener;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerEvent;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManagerListener;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationView;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.batonmanager.command.NotifyReleaseResourceEvent;
import com.melbevan.fdt.hmi.core.batonmanager.command.NotifyToolChangeEvent;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.network.NetworkStatus;
import com.melbevan.fdt.hmi.core.network.NetworkStatusMonitor;
import com.melbevan.fdt.hmi.core.product.VersionInformation;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabPane;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabPaneViewProvider;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionListener;
import com.melbevan.fdt.hmi.host.commands.RefreshUnitCommand;
import com.melbevan.fdt.hmi.host.moduletoolbox.GenericPlaybackStatusHelper;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxHmiApplicationView;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.CannotProceedPopup;
import com.melbevan.fdt.hmi.host.popups.DealerServerIconStatusHandler;
import com.melbevan.fdt.hmi.host.popups.DealerServerPreferencesHelper;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.host.popups.OTXAbortAppPopup;
import com.melbevan.fdt.hmi.host.popups.ReportExceptionPopup;
import com.melbevan.fdt.hmi.host.popups.ScreenCapture;
import com.melbevan.fdt.hmi.host.popups.SelectVcmiiDevicePopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.host.popups.UserSettingsPopup;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.resource.command.GetDealerServerConfigs;
import com.melbevan.otx.resource.command.ReconnectDealerServer;
import com.melbevan.otx.services.application.AbortFailedException;
import com.melbevan.otx.services.application.command.AbortApplication;
import com.melbevan.otx.services.application.command.CheckAnyApplicationActive;
import com.melbevan.otx.services.application.command.CheckRunningApplications;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.application.model.ComplexToolApplication;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetUser;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.config.DealerServerConfig;
import com.melbevan.otx.services.user.config.UserPreferences;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of the Application Manager view.
 */
public class ApplicationManagerView extends Composite implements TabPaneViewProvider, ThemeEngineListener,
		LoginScreenListener {
	private static final Logger LOG = LoggerFactory.getLogger(ApplicationManagerView.class);
	/**
	 * Fallback maximum tab item width, used when the tabMaxWidth property is not set.
	 */
	private static final int DEFAULT_TAB_MAX_SIZE = 190;

	private HmiApplicationManager hmiApplicationManager;
	private ThemeEngine themeEngine = null;

	// Application Tab Bar
	private TabBar tabBar;	
	private Composite tabBarPaneSeparator;
	private TabPane tabPane;
	private TabOptions options;
	private Composite rhsContents;
	private Composite lowerSashContents;
	private ApplicationHostHeader applicationHostHeader;
	private ApplicationHostFooter applicationHostFooter;
	/**
	 * Stays null when the debug console is disabled; lowerSashContents and both resize handlers
	 * then do not exist either.
	 */
	private SashForm sashForm;    // used to separate debug console from the menu and app areas
	private ApplicationHostDebugConsole applicationHostDebugConsole;

	
	/**
	 * The last lower pane weight handled, compared on each resize to detect user drags.
	 */
	private int lowerSashContentsWeight;
	/**
	 * Lower pane height in pixels, clamped to at least the footer height by sashFormResized.
	 */
	private int lowerSashHeight;

	// Ford Logo Image
	private Image fordLogoImage;
	private CLabel fordLogoImageLabel;

	// Labels for popup dialogs
	private static final String CLOSE_OPTION = "fdt.close";

	//List of UIDs used in application processes
	private String[] appProcUids = {"G1823198", "G1823197", "G1823199", "G1828988", "G1847348", "G1908287", "G1847349",
			"G1823201", "G1823200", "G2123875", "G2124959", "G1962104", "G1913058", "G1840660", "G2291077", "G2276768",
			"G2379360", "G2444949", "G2471112", "G2526938", "G1886073", "G1886074", "G2398633", "G2392545", "G2544180",
			"G2551329", "G2556883", "G2534232", "G2503928", "G2600001", "G2269510"};

	// Boolean flag for checking if Vehicle ID page is selected
    private static boolean isVehicleIdTabSelected = false;
    
    // Boolean flag for checking if Self Test TSB is selected
    private static boolean isSelfTestTabSelected = false;
    
	// Boolean flag for checking if Toolbox TSB is selected
    private static boolean isToolboxTabSelected = false;
    
    // Boolean flag indicating the first load; the unit refresh on Vehicle ID selection is skipped while set
    private static boolean isFirstLoad = true;
    
	/**
	 * Constructs the view
	 *
	 * @param parent               the parent window.
	 * @param hmiApplicationManager the application manager.
	 */
	public ApplicationManagerView(final Composite parent, final HmiApplicationManager hmiApplicationManager) {
		super(parent, SWT.NONE);
		this.hmiApplicationManager = hmiApplicationManager;
		this.themeEngine = ThemeEngine.getInstance();
		this.themeEngine.addThemeEngineListener(this);
		// The listener is registered before create(), so application events may arrive while the
		// view is still being built.
		hmiApplicationManager.addApplicationManagerListener(new AppManListener());
		create();
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent event) {
				ApplicationManagerView.this.widgetDisposed(event);
			}
		});
	}

	/**
	 * Returns whether this is still the first load.
	 * 
	 * @return isFirstLoad
	 */
	public static boolean getIsFirstLoad() {
		return isFirstLoad;
	}

	/**
	 * This method is used to set the isFirstLoad flag
	 * 
	 * @param isFirstLoad - true if this is still the first load, false otherwise
	 */
	public static void setIsFirstLoad(boolean isFirstLoad) {
		ApplicationManagerView.isFirstLoad = isFirstLoad;
	}

	/**
	 * Getter method to check if the Vehicle ID page is displayed
	 * 
	 * @return isVehicleIdTabSelected
	 */
	public static boolean isVehicleIdTabSelected() {
		return isVehicleIdTabSelected;
	}

	/**
	 * This method is used to set the isVehicleIdTabSelected flag
	 * 
	 * @param isVehicleIdTabSelected - true if the Vehicle ID tab is selected, false otherwise
	 */
	public static void setVehicleIdTabSelected(boolean isVehicleIdTabSelected) {
		ApplicationManagerView.isVehicleIdTabSelected = isVehicleIdTabSelected;
	}

	/**
	 * Getter method to check if the toolbox is opened
	 * 
	 * @return isToolboxTabSelected
	 */
	public static boolean isToolboxTabSelected() {
		return isToolboxTabSelected;
	}

	/**
	 * This method is used to set the IsToolboxTabSelected flag
	 * 
	 * @param isToolboxTabSelected - true if the toolbox tab is selected, false otherwise
	 */
	public static void setToolboxTabSelected(boolean isToolboxTabSelected) {
		ApplicationManagerView.isToolboxTabSelected = isToolboxTabSelected;
	}
	
	/**
	 * Getter method to check if the Self Test TSB is displayed
	 * 
	 * @return isSelfTestTabSelected
	 */
	public static boolean isSelfTestTabSelected() {
		return isSelfTestTabSelected;
	}

	/**
	 * This method is used to set the isSelfTestTabSelected flag
	 * 
	 * @param isSelfTestTabSelected - true if the Self Test TSB tab is selected, false otherwise
	 */
	public static void setSelfTestTabSelected(boolean isSelfTestTabSelected) {
		ApplicationManagerView.isSelfTestTabSelected = isSelfTestTabSelected;
	}

	/**
	 * Returns the host window status bar.
	 * @return the host window status bar
	 */
	public ApplicationHostStatusBar getStatusBar() {
		return this.applicationHostFooter.getStatusBar();
	}

	/**
	 * Gets the application host header
	 * 
	 * @return the applicationHostHeader
	 */
	public ApplicationHostHeader getApplicationHostHeader() {
		return this.applicationHostHeader;
	}

	
	/**
	 * Returns the application host footer.
	 * @return the application host footer
	 */
	public ApplicationHostFooter getApplicationHostFooter() {
		return this.applicationHostFooter;
	}

	/**
	 * Called when view is disposed.
	 * @param event the dispose event.
	 */
	private void widgetDisposed(final DisposeEvent event) {
		// The logo image is created by this view, so it is disposed here together with the view.
		if (this.fordLogoImage != null) {
			this.fordLogoImage.dispose();
		}
		// The theme engine holds listeners, so this one is removed when the view is disposed.
		this.themeEngine.removeThemeEngineListener(this);
	}

	/**
	 * Creates the view UI.
	 *
	 */
	private void create() {
		GridLayout grid;
		GridData data;

		grid = new GridLayout();
		// Three columns hold the logo, tab bar and header on the first row. The separator and the
		// content area span all three.
		grid.numColumns = 3;
		grid.marginHeight = 0;
		grid.marginWidth = 0;
		grid.horizontalSpacing = 0;
		grid.verticalSpacing = 0;
		setLayout(grid);

		// Create logo and trademark
		createLogoAndTrademark();

		options = new TabOptions();
		options.setOrientation(TabOptions.Orientation.HORIZONTAL);
		options.setTabBarBackgroundColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_BAR_BACKGROUND));
		options.setTabItemBackgroundColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_BACKGROUND));
		options.setTabItemSelectedBackgroundColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_SELECTED_BACKGROUND));
		options.setTabItemSelectedForegroundColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_SELECTED_FOREGROUND));
		options.setTabItemForegroundColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_FOREGROUND));
		options.setTabItemDisabledForegroundColor(this.themeEngine.getColor(ThemeColor.APP_TAB_ITEM_DISABLED_FOREGROUND));
		options.setTabPaneBackgroundColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_PANE_BACKGROUND));
		options.setTabItemBorderColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_BORDER));
		options.setTabItemRightSeparatorColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_RIGHT_SEPARATOR));
		options.setTabItemLeftSeparatorColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_LEFT_SEPARATOR));
		// The separator and the selected tab border use the selected tab background, so all three
		// share one color.
		options.setTabPaneSeparatorColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_SELECTED_BACKGROUND));
		options.setTabItemSelectedBorderColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_SELECTED_BACKGROUND));
		options.setTabPaneMargin(SWT.TOP, 0);
		options.setTabPaneMargin(SWT.BOTTOM, 0);
		options.setTabPaneMargin(SWT.LEFT, 0);
		options.setTabPaneMargin(SWT.RIGHT, 0);
		options.setTabItemMargin(SWT.LEFT, DisplayScaling.scaleToDpiX(8));
		options.setTabItemMargin(SWT.RIGHT, DisplayScaling.scaleToDpiX(8));
		options.setTabItemMargin(SWT.TOP, DisplayScaling.scaleToDpiY(4));
		options.setTabItemMargin(SWT.BOTTOM, DisplayScaling.scaleToDpiY(4));
		options.setTabPaneViewProvider(this);
		// The property overrides the maximum tab width; DEFAULT_TAB_MAX_SIZE applies when it is
		// absent.
		int tabMaxSize = PropertyManager.getIntProperty("ApplicationManagerView.tabMaxWidth", DEFAULT_TAB_MAX_SIZE);
		options.setTabItemMaxWidth(tabMaxSize);

		this.tabBar = new TabBar(this, SWT.NONE, options);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = false;
		data.verticalAlignment = GridData.FILL;
		data.horizontalSpan = 1;
		this.tabBar.setLayoutData(data);
		BasePopup.getPopupManager().setApplicationViewTabBar(this.tabBar);

		// Listen to tab selection events
		this.tabBar.addTabSelectionListener(new TabSelectionListener() {
			public void tabSelected(TabSelectionEvent event) {
				// Selection is ignored entirely while the tab bar has its tabs disabled.
				if(!ApplicationManagerView.this.tabBar.isDisableTabs()) {
					ApplicationManagerView.this.tabSelected(event);
				}
			}

			public void tabClosed(TabSelectionEvent event) {
				// The tab data is the application stored by createTabPaneView. Tabs without an
				// application are not closed here.
				final HmiApplication hmiApplication = (HmiApplication) event.getTabItem().getData();
				if (hmiApplication != null) {
					// If the application agrees to close, it is removed directly. Otherwise the
					// user is asked to abort, through a popup that depends on the application
					// type.
					if (hmiApplication.queryClose()) {
						// Just remove the application
						ApplicationManagerView.this.hmiApplicationManager.closeApplication(hmiApplication);
					} else {
						Application application = hmiApplication.getBundleApplication();
						// A missing bundle application or a ComplexToolApplication takes the
						// non-OTX abort path.
						if (application == null || application instanceof ComplexToolApplication) {
							abortNonOtxApp(hmiApplication);
						} else {
							abortOTXApp(hmiApplication, application);
						}
					}
				}
			}
		});

		// Create the Network Status Monitor.
		NetworkStatusMonitor.createSingleton();

		// Create the Application Host Header
		this.applicationHostHeader = new ApplicationHostHeader(this);
		data = new GridData();
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = SWT.END;
		data.horizontalSpan = 1;
		data.verticalAlignment = GridData.FILL;
		this.applicationHostHeader.setLayoutData(data);

		this.tabBarPaneSeparator = new Composite(this, SWT.NONE);
		this.tabBarPaneSeparator.setBackground(options.getTabPaneSeparatorColor());
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.heightHint = DisplayScaling.scaleToDpiY(3);
		data.horizontalSpan = 3;
		this.tabBarPaneSeparator.setLayoutData(data);


		if (FdtConfiguration.isDebugConsoleEnabled()) {
			LOG.debug("Debug console enabled.");
			// Create the sash form
			this.sashForm = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
			this.sashForm.setBackground(this.themeEngine.getColor(ThemeColor.CONTROL_BACKGROUND));
			data = new GridData();
			data.grabExcessHorizontalSpace = true;
			data.grabExcessVerticalSpace = true;
			data.horizontalSpan = 3;
			data.horizontalAlignment = GridData.FILL;
			data.verticalAlignment = GridData.FILL;
			this.sashForm.setLayoutData(data);
			this.sashForm.addControlListener(new ControlListener() {
				public void controlMoved(final ControlEvent event) {
				}

				public void controlResized(final ControlEvent event) {
					sashFormResized(event);
				}
			});
		}

		// With the debug console enabled, the content area is the sash form's first child and so
		// the upper pane (weights index 0). It must be created before lowerSashContents to keep
		// that order.
		this.rhsContents = new Composite(this.sashForm != null ? this.sashForm : this, SWT.TRANSPARENT);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalSpan = 3;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		this.rhsContents.setLayoutData(data);

		grid = new GridLayout();
		grid.numColumns = 1;
		grid.marginHeight = 0;
		grid.marginWidth = 0;
		grid.horizontalSpacing = 0;
		grid.verticalSpacing = 0;
		this.rhsContents.setLayout(grid);

		// Create the Tab Pane
		this.tabPane = new TabPane(this.rhsContents, SWT.NONE, options);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		// The tab pane starts out excluded; showApplicationTabBarPane switches it on once an
		// application tab is added.
		data.exclude = true;
		this.tabPane.setLayoutData(data);
		this.tabBar.setTabPane(this.tabPane);

		if (this.sashForm != null) {
			this.lowerSashContents = new Composite(this.sashForm, SWT.NONE);
			grid = new GridLayout();
			grid.numColumns = 1;
			grid.marginHeight = 0;
			grid.marginWidth = 0;
			grid.horizontalSpacing = 0;
			grid.verticalSpacing = 0;
			this.lowerSashContents.setLayout(grid);
			this.lowerSashContents.addControlListener(new ControlListener() {
				public void controlMoved(final ControlEvent event) {
				}

				public void controlResized(final ControlEvent event) {
					lowerSashContentsResized(event);
				}
			});
		}

		// The footer lives in the lower sash pane when the sash form exists, and in this composite
		// otherwise.
		this.applicationHostFooter = new ApplicationHostFooter(this.lowerSashContents != null ? this.lowerSashContents : this);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 3;
		data.grabExcessVerticalSpace = false;
		data.verticalAlignment = GridData.BEGINNING;
		this.applicationHostFooter.setLayoutData(data);

		// Starts with the login layout: tab pane hidden and logo shown.
		showApplicationTabBarPane(false);

		if (this.sashForm != null) {
			if (FdtConfiguration.isValidationClientEnabled()) {
				this.lowerSashHeight = DisplayScaling.scaleToDpiY(250);
				// The second weight is a pixel height used as a raw weight. Once real sizes are
				// known, sashFormResized rescales both weights to parts of 1000.
				this.sashForm.setWeights(new int[]{990, this.lowerSashHeight});
				if (this.applicationHostDebugConsole == null) {
					LOG.info("Creating debug console.");
					createDebugConsole();
				}
			} else { // min possible position when the debug console is not created
				// With the validation client off, the lower pane starts at a 10 pixel scaled
				// height. The console is then created only when the user drags the sash open.
				this.lowerSashHeight = DisplayScaling.scaleToDpiY(10);
				this.sashForm.setWeights(new int[]{990, this.lowerSashHeight});
			}
		}   

		NetworkStatusMonitor networkStatusMonitor = NetworkStatusMonitor.getSingleton();
		NetworkStatus networkStatus = networkStatusMonitor.getNetworkStatus();
		if (LOG.isInfoEnabled()) {
			LOG.info("Startup network status = {}", networkStatus);
		}

	}

	/**
	 * Activate this method when FDTC gets a response that the target application is Complex Tool.
	 * @param hmiApplication kill the HMI application.
	 */
	private void abortNonOtxApp(HmiApplication hmiApplication) {
		CannotProceedPopup cannotProceedPopup = new CannotProceedPopup(hmiApplication);
		cannotProceedPopup.doModal();
		// The application is closed only when the user picks abort. Any other choice leaves the
		// tab open.
		if(cannotProceedPopup.getUserSelection() == SWT.ABORT) {
			// The datalogger PIDs notification is faded out before the application closes.
			checkDataloggerPidsNotification();
			this.hmiApplicationManager.closeApplication(hmiApplication);
		}
	}

	/**
	 * Activate this method when FDTC gets a response that the target application is OTX.
	 * @param hmiApplication get the HMI application.
	 * @param application get the OTX command application.
	 */
	private void abortOTXApp(HmiApplication hmiApplication, Application application) {
		boolean abortFailed = false;
		OTXAbortAppPopup otxAbortApp = new OTXAbortAppPopup(hmiApplication);
		otxAbortApp.doModal();
		if(otxAbortApp.getUserSelection() == SWT.ABORT) {
			boolean isActiveTool = (boolean) CommandHelper.getCommandInvoker().invoke(new CheckRunningApplications());
			boolean isAnyApplicationActive = (boolean) CommandHelper.getCommandInvoker().invoke(new CheckAnyApplicationActive());

			// The abort command is sent only when one of the two checks reports an active
			// application. If neither does, confirming the popup has no further effect.
			if(isActiveTool || isAnyApplicationActive) {
				try {
					CommandHelper.getCommandInvoker().invoke(new AbortApplication(application, otxAbortApp.getUserComment()));
					abortFailed = false;
				} catch (AbortFailedException e) {
					LOG.error("Failed to abort application", e);
					abortFailed = true;
					// On failure an error popup is shown and the tab stays open, since
					// closeApplication is not called on this path.
					handleAbortFailure(application, e);
				}
			}
		}
	}

	/**
	 * Create Ford logo and title and other details.
	 *
	 */
	private void createLogoAndTrademark() {
		GridData data;

		this.fordLogoImageLabel = new CLabel(this, SWT.NONE);
		this.fordLogoImageLabel.setBackground(this.themeEngine.getColor(ThemeColor.HOST_HEADER_BACKGROUND));
		this.fordLogoImageLabel.setForeground(this.themeEngine.getColor(ThemeColor.HOST_HEADER_FOREGROUND));
		String fordLogoImageFileName = "ford-oval-small.png";
		this.fordLogoImage = ScaledImage.createDpiScaledImage(fordLogoImageFileName);
		VersionInformation versionInformation = new VersionInformation();
		String copyright = String.format("%s%n%s", Translator.getMessage("fdrs.longProductName"),
				versionInformation.getCopyright());
		this.fordLogoImageLabel.setImage(this.fordLogoImage);
		this.fordLogoImageLabel.setText(copyright);

		data = new GridData();
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = GridData.BEGINNING;
		data.verticalAlignment = GridData.FILL;
		this.fordLogoImageLabel.setLayoutData(data);
		
	}

	/**
	 * Activate this method only when the OTX application abort procedure fails.
	 * @param application get the OTX command application.
	 * @param exception get the OTX exception.
	 * 
	 */
	private void handleAbortFailure(final Application application, Exception exception) {
		if (exception instanceof AbortFailedException) {
			String description = String.format(Translator.getMessage("otx.abort.failed"), application);
			new ReportExceptionPopup("fdt.error", Translator.getMessage("otx.abort"),
					description, exception).doModal();
		} else if (exception instanceof DeviceConnectionException) {
			String description = String.format(Translator.getMessage("otx.close.connect.failed"), application);
			new ReportExceptionPopup("fdt.error", Translator.getMessage("otx.close.connections"),
					description, exception).doModal();
		}
	}

	/**
	 * Private method that is invoked when the lower sash is resized causing the contents to be resized.  It will
	 * determine how much space the footer requires, plus a fixed margin.  If that space is available and the
	 * debug console does not exist yet, then it will be created.  If the space is no larger than the footer,
	 * the console is disposed and the reference to it is cleared.
	 * @param event the control event.
	 */
	private void lowerSashContentsResized(final ControlEvent event) {
		int[] weights = this.sashForm.getWeights();
		// Recomputes only when the lower weight has changed since the last pass. sashFormResized
		// stores the weight it applies, so the resize it triggers on the lower contents is skipped
		// here.
		if (this.lowerSashContentsWeight != weights[1]) {
			this.lowerSashContentsWeight = weights[1];
			// Converts the lower pane's share of the sash into pixels. For example, a client
			// height of 800 with weights {800, 200} gives round(800 * 200 / 1000) = 160 pixels.
			this.lowerSashHeight = (int) Math.round(((double) this.sashForm.getClientArea().height * weights[1]) / (weights[0] + weights[1]));
			Point footerSize = this.applicationHostFooter.getSize();
			// The create and dispose thresholds differ, so the console does not flicker while the
			// sash is dragged. With a 40 pixel footer, the console is created above 72 pixels and
			// disposed at 40 or less; between those heights its state is left as it is.
			if (this.lowerSashHeight > (footerSize.y + 32)) {
				if (this.applicationHostDebugConsole == null) {
					LOG.info("Creating debug console.");
					createDebugConsole();
				}
			} else if (this.lowerSashHeight <= footerSize.y) {
				if (this.applicationHostDebugConsole != null) {
					LOG.info("Closing debug console.");
					this.applicationHostDebugConsole.dispose();
					this.applicationHostDebugConsole = null;
				}
			}
		}
	}

	/**
	 * Adjust the lower sash such that the lower half of it is covered by the footer.
	 * @param event the control event.
	 */
	private void sashFormResized(final ControlEvent event) {
		Point footerSize = this.applicationHostFooter.getSize();
		// Before the first layout the footer reports a height of 0, so its preferred size is used
		// to size the lower pane instead.
		if (footerSize.y == 0) {
			footerSize = this.applicationHostFooter.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		}
		int sashFormHeight = this.sashForm.getClientArea().height;
		int[] weights = this.sashForm.getWeights();
		// The lower pane is never made shorter than the footer, so the footer stays fully visible.
		if (this.lowerSashHeight < footerSize.y) {
			this.lowerSashHeight = footerSize.y;
		}
		// Weights are rewritten only while the pane fits, which also skips a zero client height.
		// For example, 160 pixels in a 1000 pixel sash gives weights[1] = (int)(0.16 * 1000) = 160
		// and weights[0] = 840; the fraction is truncated, not rounded.
		if (this.lowerSashHeight < sashFormHeight) {
			weights[1] = (int) (((double) this.lowerSashHeight / sashFormHeight) * 1000d);
			weights[0] = 1000 - weights[1];
		}
		// Recording the applied weight keeps lowerSashContentsResized from treating this
		// programmatic change as a user drag.
		this.lowerSashContentsWeight = weights[1];
		this.sashForm.setWeights(weights);
	}

	/**
	 * Creates the debug console.
	 */
	public void createDebugConsole() {
		this.applicationHostDebugConsole = new ApplicationHostDebugConsole(this.lowerSashContents);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessVerticalSpace = true;
		data.verticalAlignment = SWT.FILL;
		this.applicationHostDebugConsole.setLayoutData(data);
	}

	/**
	 * Show or hide the application tab pane.  The tab pane is not displayed on the login screen.
	 * The Ford logo is hidden while the tab pane is shown.
	 * @param show true for shown, false for hidden.
	 */
	private void showApplicationTabBarPane(boolean show) {
		// The tab pane is excluded from layout, not only hidden, so the hidden pane takes no
		// space.
		GridData data = (GridData) this.tabPane.getLayoutData();
		data.exclude = !show;
		this.tabPane.setVisible(!data.exclude);
		this.tabPane.setLayoutData(data);

		data = (GridData) this.tabBar.getLayoutData();
		// The grid has three columns: logo, tab bar and header. With the logo excluded, the tab
		// bar spans two columns so the row still fills all three.
		data.horizontalSpan = show ? 2 : 1;
		this.tabBar.setLayoutData(data);

		data = (GridData) this.fordLogoImageLabel.getLayoutData();
		data.exclude = show;
		this.fordLogoImageLabel.setVisible(!data.exclude);
		this.fordLogoImageLabel.setLayoutData(data);

		
	}

	/**
	 * Creates the context content for the application in the specified tab
	 *
	 * @param tabItem  the tab item.
	 * @param tabPane  the tab pane.
	 * @param tabData  the tab data.
	 * @return the newly created context content.
	 */
	public Composite createTabPaneView(TabItem tabItem, TabPane tabPane, Object tabData) {
		Composite composite = null;
		// Tab data that is not an HmiApplication produces no view, and null is returned.
		if (tabData instanceof HmiApplication) {
			HmiApplication hmiApplication = (HmiApplication) tabData;
			if (LOG.isDebugEnabled()) {
				LOG.debug("Adding new tab pane view for application {}", hmiApplication);
			}
			composite = hmiApplication.createView(tabPane);
			// This helps with bidirectional interaction.
			hmiApplication.setHmiApplicationView((HmiApplicationView) composite);
			// Storing the application on the tab lets the close, exclusivity and lookup handlers
			// recover it from the tab.
			tabItem.setData(hmiApplication);
		}
		return composite;
	}

	/**
	 * Show the tab content for the given tab.
	 *
	 * @param tabItem the tab selection event.
	 */
	private void tabSelected(TabSelectionEvent tabItem) {
		Composite tabSelectionEvent = getTabSelectionEvent(tabItem);
		boolean isObOtx = false;
		String procId = null;
		// A tab whose id is in appProcUids is announced to the tool-change listeners by its tab id
		// and becomes the current proc id. Any other tab is announced by its title, and the
		// current proc id is set to null.
		if (tabItem.getTabItem().getTabId() != null) {
			for (int i = 0; i < appProcUids.length; i++) {
				if (tabItem.getTabItem().getTabId().equals(appProcUids[i])) {
					isObOtx = true;
					procId = appProcUids[i];
					break;
				}
			}
		}
		// The screen capture file name is reset on every selection, so a capture never carries
		// over the previous tab's name.
		ScreenCapture.setFileName(null);
		if (isObOtx == true) {
			invokeTabListeners(tabItem.getTabItem().getTabId());
		} else {
			// Before switching to a tab outside appProcUids, a baton held by a non-OTX application
			// is released and its lock marked free. A baton held by an OTX application is left
			// alone.
			BatonOwner tool = CommandHelper.getCommandInvoker().invoke(new GetBatonOwner());
			if (null != tool && null != tool.getApplication() && !tool.getApplication().isOtx()) {
				BatonManager.releaseApplicationBaton(tool.getApplication());
				ToolApplicationBatonListener.getInstance(tool.getApplication().getProcUid()).setLockFreeStatus(true);
			}
			invokeTabListeners(tabItem.getTabItem().getTitle());
		}
		this.hmiApplicationManager.setCurrentApplicationProcId(procId);
		this.hmiApplicationManager.setFocusOnSelectedTab(tabSelectionEvent);
	}

	private Composite getTabSelectionEvent(TabSelectionEvent tabItem) {
		// All three static flags are cleared first, so after each selection at most the flag
		// matching the new tab is true.
		this.setVehicleIdTabSelected(false);
		this.setToolboxTabSelected(false);
		this.setSelfTestTabSelected(false);
		Composite tabSelectionEvent = tabItem.getTabItem().getView();
		if (tabSelectionEvent instanceof ToolboxHmiApplicationView) {
			LOG.debug("Toolbox Tab clicked");
			this.setToolboxTabSelected(true);
			// The toolbox screen is refreshed before the selected parent view is recorded, and the
			// view's own tabSelected runs after it.
			ToolboxManagerSingleton.getInstance().refreshModuleScreen();
		}
		this.hmiApplicationManager.setSelectedParentTabView(tabSelectionEvent);
		if (tabSelectionEvent instanceof ToolboxHmiApplicationView) {
			((ToolboxHmiApplicationView) tabSelectionEvent).tabSelected(tabItem);
		}
		// Self Test and Vehicle ID tabs are recognized by comparing the title with the translated
		// message, so both sides follow the current language.
		if(tabItem.getTabItem().getTitle().equals(Translator.getMessage("selftest.title"))) {
			this.setSelfTestTabSelected(true);
			ToolboxManagerSingleton.getInstance().refreshModuleScreen();
		}
		if (tabItem.getTabItem().getTitle().equals(Translator.getMessage("vehicleid.title"))) {
			this.setVehicleIdTabSelected(true);
			// The unit refresh is skipped while this is still the first load; only later
			// selections of the Vehicle ID tab trigger it.
			if(! this.getIsFirstLoad()) {
			   CommandHelper.getCommandInvoker().invoke(new RefreshUnitCommand());
			}
			// The vehicle info screen is not refreshed while the toolbox reports an OTA negative
			// response status.
			if (!ToolboxManagerSingleton.getInstance().getOTANegResStatus()) {
				this.hmiApplicationManager.refreshVehicleInfoScreen(tabSelectionEvent);
			}
		}
		return tabSelectionEvent;
	}

	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	private void invokeTabListeners(String tool) {
		// Listeners are notified only when the selected parent view differs from the previous one.
		// Reselecting the same tab sends nothing.
		if ((((this.hmiApplicationManager.getPreviousTabView() == null) || (!this.hmiApplicationManager.getPreviousTabView().equals(this.hmiApplicationManager.getSelectedParentTabView())))) ) {
			if(null != this.hmiApplicationManager.getPreviousTool()) {
				// The previous tool's resources are released synchronously, before the new tool is
				// recorded and announced.
				CommandHelper.getCommandInvoker().invoke(new NotifyReleaseResourceEvent(this.hmiApplicationManager.getPreviousTool()));
			}
			this.hmiApplicationManager.setPreviousTabView(this.hmiApplicationManager.getSelectedParentTabView());
			this.hmiApplicationManager.setPreviousTool(tool);
			// The tool change is announced asynchronously, and both its success and its error are
			// ignored.
			CommandHelper.getCommandInvoker().invokeAsync(new NotifyToolChangeEvent(tool), new RequestOriginator<Void>() {
				@Override
				public void onCommandExecutionSuccess(Void result) {
				}

				public void onCommandExecutionError(Exception exception) {
				}
			});
		}
	}


	/**
	 * Get the background color of the tab pane.
	 * @param tabItem the composite of the tab item.
	 * @return the fill color.
	 */
	public Color getTabPaneBackgroundColor(Composite tabItem) {
		return null;
	}

	/**
	 * In response to theme changed events, this method is responsible for applying the theme colors
	 * to the various controls that comprise the view.
	 *
	 * @param themeEngineEvent the theme change event.
	 */
	public void themeChanged(ThemeEngineEvent themeEngineEvent) {
		// The composite background follows the theme only while the tab pane is shown.
		if (this.tabPane.isVisible()) {
			setBackground(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_SELECTED_BACKGROUND));
		}
		this.fordLogoImageLabel.setBackground(this.themeEngine.getColor(ThemeColor.HOST_HEADER_BACKGROUND));
		this.fordLogoImageLabel.setForeground(this.themeEngine.getColor(ThemeColor.HOST_HEADER_FOREGROUND));

		options.setTabBarBackgroundColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_BAR_BACKGROUND));
		options.setTabItemBackgroundColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_BACKGROUND));
		options.setTabItemSelectedBackgroundColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_SELECTED_BACKGROUND));
		options.setTabItemSelectedForegroundColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_SELECTED_FOREGROUND));
		options.setTabItemForegroundColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_FOREGROUND));
		options.setTabItemDisabledForegroundColor(this.themeEngine.getColor(ThemeColor.APP_TAB_ITEM_DISABLED_FOREGROUND));
		options.setTabPaneBackgroundColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_PANE_BACKGROUND));
		options.setTabItemBorderColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_BORDER));
		options.setTabItemRightSeparatorColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_RIGHT_SEPARATOR));
		options.setTabItemLeftSeparatorColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_LEFT_SEPARATOR));
		options.setTabPaneSeparatorColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_SELECTED_BACKGROUND));
		options.setTabItemSelectedBorderColor(this.themeEngine.getColor(ThemeColor.HOST_TAB_ITEM_SELECTED_BACKGROUND));
		// The shared options object is updated in place. Both widgets are then told to reapply it
		// before the full relayout.
		this.tabBar.optionsUpdated();
		this.tabPane.optionsUpdated();
		this.tabBarPaneSeparator.setBackground(options.getTabPaneSeparatorColor());
		layout(true, true);
	}

	/**
	 * This method will show the login screen for the application host.
	 * @param listener the login screen listener to be associated to the login screen.
	 * @param skipSubscriptionCheck true to skip the check of the user's subscription, false to perform the check.
	 */
	public void showLoginScreen(LoginScreenListener listener, boolean skipSubscriptionCheck) {
		if (this.applicationHostDebugConsole != null) {
			this.applicationHostDebugConsole.refreshLogLevelCombo();
			this.applicationHostDebugConsole.refreshLogIOData();
		}
		// Start the various monitoring of statuses in the status bar.
		ApplicationHostStatusBar statusBar = this.applicationHostFooter.getStatusBar();
		// Status bar monitoring starts before the login screen is built, so the status bar is live
		// during login.
		statusBar.startVciAndBatteryMonitoring();
		statusBar.startMemoryMonitoring();
		statusBar.startNetworkConnectionMonitoring();

		LoginScreen loginScreen = new LoginScreen(this.rhsContents, this.hmiApplicationManager);
		loginScreen.addLoginScreenListener(listener);
		loginScreen.addLoginScreenListener(this);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.FILL;
		loginScreen.setLayoutData(data);
		layout(true, true);
		SoftwareVersionCheck softwareVersionCheck = new SoftwareVersionCheck();
		// The IE version check runs only when the registry can be read.
		if (softwareVersionCheck.checkRegistryReadability()) {
			loginScreen.checkIEVersion();
		}
		if (!skipSubscriptionCheck) {
			loginScreen.checkSubscriptionDetails();
		}
		// The ETIS check runs whatever the subscription flag is.
		loginScreen.checkEtisCall();
	}

	/**
	 * {@inheritDoc}
	 */
	public void onLoginSuccessful(LoginScreenEvent event) {
		if(this.applicationHostDebugConsole !=null) {
			this.applicationHostDebugConsole.refreshLogLevelCombo();
			this.applicationHostDebugConsole.refreshLogIOData();
		}

		SoftwareVersionCheck softwareVersionCheck = new SoftwareVersionCheck();
		// Version comparisons need registry access; when the registry cannot be read, the registry
		// popup is shown instead.
		if (softwareVersionCheck.checkRegistryReadability()) {
			softwareVersionCheck.compareMLVersion();
			softwareVersionCheck.compareFPGVersion();
			softwareVersionCheck.compareVCM3FPGVersion();
			softwareVersionCheck.compareVCISoftwarePackage();
			softwareVersionCheck.compareVCILauncherVersion();
			softwareVersionCheck.checkVCIVersionMismatch();
		} else {
			softwareVersionCheck.showRegistryPopup();
		}
		// The popup-shown state is reset after the checks, so the next login can show version
		// popups again.
		softwareVersionCheck.setPopupDisplayed(false);
		showDeviceExplorerPopup(event);
		// Dealer server configurations are not checked on a first-time login.
		if (!event.isFirstTimeLogin()) {
			checkDealerServerConfig();
		}
		DealerServerIconStatusHandler.getInstance().postNotification();
	}

	private void showDeviceExplorerPopup(LoginScreenEvent event) {
		// On a first-time login the device popup is always shown, even in emulation mode. Later
		// logins show it only below, so it appears at most once per login.
		if (event.isFirstTimeLogin()) {
			new SelectVcmiiDevicePopup().doModal();
		}
		// A missing property parses as false, so the absence of the property means real
		// connections.
		boolean emuMode = Boolean.valueOf(SystemProperties.getProperty(SystemPropertyType.FAKE_CONNECTION));
		if (!emuMode && isShowDeviceExplorerOnLoginEnabled()) {
			// The settings popup is shown on a first-time login only when no preferences were
			// downloaded. A UserServiceException from it is logged and login continues.
			if (event.isFirstTimeLogin() && !event.isUserPreferencesDownloaded()) {
				try {
					new UserSettingsPopup(true, this.applicationHostHeader, true).doModal();
				} catch (UserServiceException e) {
					LOG.error("Unable to read user settings or preferences", e);
				}
			}
			// After a language change the device popup is not shown on a repeat login.
			if(!LoginScreen.isLanguageChanged()) {
				if (!event.isFirstTimeLogin()) {
					new SelectVcmiiDevicePopup().doModal();
				}
			}
		}
	}

	private void checkUserAndShowConfigPopup(DealerServerConfig dealerServerConfig) {
		ViewUserData user = CommandHelper.getCommandInvoker().invoke(new GetUser());
		// A null account is treated as empty, so the popup is shown for it.
		String userAccount = user.getAccount() != null ? user.getAccount() : "";
		// Accounts containing the literal here never see the dealer server popup.
		if (!userAccount.contains("4FORD")) {
			showDealerServerConfigPopup(dealerServerConfig);
		}
	}


	private void checkDealerServerConfig() {
		CommandHelper.getCommandInvoker().invokeAsync(new GetDealerServerConfigs(true), new RequestOriginator<List<DealerServerConfig>>() {
			@Override
			public void onCommandExecutionSuccess(final List<DealerServerConfig> dealerServerConfigs) {
				LOG.debug("LIST OF CONFIGS: " + dealerServerConfigs);
				final String preSelectedConfig = DealerServerPreferencesHelper.getInstance().getConfig();
				final String preSavedHost = DealerServerPreferencesHelper.getInstance().getHost();
				final int preSavedPort = DealerServerPreferencesHelper.getInstance().getPort();
				// Runs on the UI thread because the popup that may follow is modal.
				DisplayUtils.syncExec(new Runnable() {
					public void run() {
						try {
							for (DealerServerConfig config : dealerServerConfigs) {
								// Matches an available configuration whose name differs from the
								// saved one, or whose name matches but host or port differs. Only
								// the first match is offered to the user.
								if (((config.isAvailable() && !config.getServerName().equalsIgnoreCase(preSelectedConfig))
										|| (config.isAvailable() && config.getServerName().equalsIgnoreCase(preSelectedConfig)
										&& (!config.getServerIp().equalsIgnoreCase(preSavedHost)
										|| config.getServerPort() != preSavedPort)))) {
									checkUserAndShowConfigPopup(config);
									return;
								}
							}
						} catch (Exception e) {
							// Any failure while scanning is logged, and no popup is shown.
							LOG.error("Couldn't process Dealer Server configurations:", e);
						}
					}
				});
			}

			public void onCommandExecutionError(Exception exception) {
				// Only the cause is logged, which may be null when the error has none.
				LOG.error("Couldn't get Dealer Server configurations:", exception.getCause());
			}
		});
	}

	private void showDealerServerConfigPopup(DealerServerConfig dealerServerConfig) {
		String[] message = {String.format(Translator.getMessage("dealerServer.new.config"), dealerServerConfig.getServerName())};
		String title = Translator.getMessage("dealerServer.config.title");
		SimplePopup popup = new SimplePopup(title, message, "fdt.no", "fdt.yes", true);
		popup.doModal();
		// Only an explicit yes applies the configuration; any other choice keeps the saved
		// settings.
		boolean isOption = popup.getUserSelection() == SWT.YES ? true : false;
		if (isOption) {
			DealerServerPreferencesHelper.getInstance().setConfigName(dealerServerConfig.getServerName());
			DealerServerPreferencesHelper.getInstance().setHost(dealerServerConfig.getServerIp());
			DealerServerPreferencesHelper.getInstance().setPort(dealerServerConfig.getServerPort());
			DealerServerPreferencesHelper.getInstance().setIsServerEnabled(true);
			// Preferences are saved before the reconnect command is invoked, and the status icon
			// is notified afterwards.
			DealerServerPreferencesHelper.getInstance().saveApplicationPreferences();
			CommandHelper.getCommandInvoker().invoke(new ReconnectDealerServer());
			DealerServerIconStatusHandler.getInstance().postNotification();
		}
	}

	private boolean isShowDeviceExplorerOnLoginEnabled() {
		// When preferences cannot be read, the device explorer is shown by default.
		boolean isShowDeviceExplorerOnLoginEnabled = true;
		try {
			UserPreferences userPreferences = CommandHelper.getCommandInvoker().invoke(new GetUserPreferences());
			isShowDeviceExplorerOnLoginEnabled = userPreferences.isShowDeviceExplorerOnLogin();
		} catch (UserServiceException exception) {
			LOG.error("There was a problem with user preferences.", exception);
		}
		return isShowDeviceExplorerOnLoginEnabled;
	}

	/**
	 * {@inheritDoc}
	 */
	public void onLoginCancelled(LoginScreenEvent event) {

	}

	/**
	 * {@inheritDoc}
	 */
	public void onLoginDisposedByEtis(LoginScreenEvent event) {

	}

	@SuppressFBWarnings("BC_UNCONFIRMED_CAST_OF_RETURN_VALUE")
	public static boolean confirmAndSwitchToVehicleIDPage(HmiApplicationManager hmiApplicationManager, String autoPopulateVin) {
		boolean bShowVidPage = false;
		// A null VIN switches directly without asking. A non-null VIN first asks whether to
		// proceed with the different VIN.
		if ((autoPopulateVin == null) || showDifferentVinPopup()) {
			HmiApplication hmiApplication = hmiApplicationManager.findApplication("FDT_APPLICATION_VEHICLE_ID_MAIN_TABBED_APP");
			if (hmiApplication != null) {
				HmiApplicationView hmiApplicationView = hmiApplication.getHmiApplicationView();
				ServiceProcessor serviceProcessor = ServiceHelper.getService(ServiceProcessor.class);
				// The VIN is handed to the service processor before the switch, so the Vehicle ID
				// view can use it.
				serviceProcessor.setAutoPopulateVin(autoPopulateVin);
				hmiApplicationManager.switchApplication(hmiApplication);
				// Returns true once the switch is made, even if the view is not a
				// TabbedSwtApplicationView. Returns false when the user declines or the
				// application is absent.
				bShowVidPage = true;
				if (hmiApplicationView instanceof TabbedSwtApplicationView) {
					TabbedSwtApplicationView tabbedSwtApplicationView = (TabbedSwtApplicationView) hmiApplicationView;
					tabbedSwtApplicationView.refreshLastSelectedVehiclesTableList();
					tabbedSwtApplicationView.switchToVehicleIDTab(autoPopulateVin);

				}
			}
		}
		return bShowVidPage;
	}

	private static boolean showDifferentVinPopup() {
		String[] message = {"vin.mismatch.imported.files"};
		SimplePopup popup = new SimplePopup("fdt.file.import", message, "fdt.close", "fdt.ok");
		popup.doModal();
		// Any choice other than CANCEL counts as proceeding.
		boolean isProceed = popup.getUserSelection() != SWT.CANCEL;

		// The playback helpers receive the decision whether the user proceeds or not.
		GenericPlaybackStatusHelper.updateVidScreen(isProceed);
		GenericPlaybackStatusHelper.isCFRUploadVin(isProceed);
		return isProceed;
	}

	public void checkDataloggerPidsNotification() {
		// Close the datalogger PIDs notification if it is shown
		if (NotifierDialogPopup.isNotificationPresent()) {
			NotifierDialogPopup.fadeOutDataloggerPidsSelect();
		}
	}
		/**
	 * This internal class is used to monitor changes in the state of the displayed applications so that the
	 * presentation can be updated appropriately.
	 */
	private class AppManListener implements HmiApplicationManagerListener {
		/** The collection of apps that should have their tab disabled for made exclusive selection. */
		private Set<HmiApplication> selectionDisabledApps = new HashSet<HmiApplication>();
		/** The boolean flag indicating if an application is exclusive. */
		private boolean anAppIsExclusive = false;
		/** The boolean flag indicating a Customer Flight Recorder tab is being closed. */
		private boolean closingCfrPlaybackFlag = false;

		/**
		 * Returns the priority of this listener.
		 * @return the priority.
		 */
		public int getPriority() {
			// Fixed priority of this listener with the application manager.
			return 1;
		}

		/**
		 * Makes the specified application exclusive.
		 * @param hmiApplication the application.
		 */
		private void makeAppExclusive(final HmiApplication hmiApplication) {
			Display display = Display.getDefault();
			if (display != null && !display.isDisposed()) {
				// Tab state is changed on the UI thread, so the exclusive flag becomes true only
				// when this runnable runs and finds the application's tab.
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						for (TabItem tabItem : ApplicationManagerView.this.tabBar.getTabItems()) {
							if (!tabItem.isDisposed()) {
								HmiApplication tabApp = (HmiApplication) tabItem.getData();
								try {
									if (tabApp.equals(hmiApplication)) {
										AppManListener.this.anAppIsExclusive = true;
										tabItem.setEnabled(true);
										tabItem.setSelected(true);
									} else {
										tabItem.setEnabled(false);
									}
								} catch(SWTException e) {
									// Ignore
								}
							}
						}
					}
				});
			}
		}

		/**
		 * Removes exclusivity for all apps.
		 */
		private void removeAppExclusive() {
			// The flag is cleared at once, while tabs are re-enabled later on the UI thread.
			anAppIsExclusive = false;
			Display display = Display.getDefault();
			if (display != null && !display.isDisposed()) {
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						Set<TabItem> permanentlyDisabledTabs = getSelectionDisabledAppTabs();
						for (TabItem tabItem : ApplicationManagerView.this.tabBar.getTabItems()) {
							if (!tabItem.isDisposed()) {
								// Tabs whose applications asked for selection to be disabled stay
								// disabled after exclusivity ends.
								if (!permanentlyDisabledTabs.contains(tabItem)) {
									try {
										tabItem.setEnabled(true);
									} catch(SWTException e) {
										// Ignore
									}
								}
							}
						}
					}
				});
			}
		}

		/**
		 * Contains the logic to destroy an application's UI.
		 *
		 * @param hmiApplication hmi application
		 */

		private void destroyApplicationView(HmiApplication hmiApplication) {

			// Destroy the tab item associated with the application
			TabItem tabItem = findApplicationTab(hmiApplication);
			if (tabItem != null) {
				// The tab title is compared, ignoring case, with the literal here. The flag set
				// lets switchSelectionToVehicleIdOrToolbox rebuild the Vehicle ID view once.
				if(tabItem.getTitle().equalsIgnoreCase("Customer Flight Recorder")) {
					closingCfrPlaybackFlag = true;
				}
				ApplicationManagerView.this.tabBar.removeTab(tabItem, false);
			}

			// When the last tab is closed, the tab pane is hidden and the logo is shown again.
			if (ApplicationManagerView.this.tabBar.getTabItems().isEmpty()) {
				showApplicationTabBarPane(false);
			} else {
				// Picks which tab to select next, in order: auto-populated VIN, parent OTX tab,
				// configured parent, then the fallback chain.
				if (hmiApplication.getAutoPopulateVin() != null) {
					boolean bShowVidPage = confirmAndSwitchToVehicleIDPage(hmiApplicationManager, hmiApplication.getAutoPopulateVin());
					// If the user declines the VIN switch, or no Vehicle ID application exists,
					// the toolbox is shown instead.
					if (!bShowVidPage) {
						showToolBoxApplication(hmiApplication);
					}
				} else if (hmiApplication.getConfiguration().isSwitchToParentOTX()) {
					switchSelectionToParentOTXTab();
				} else if (hmiApplication.getConfiguration().getParentApplicationId() != null) {
					switchSelectionToParentTab(hmiApplication.getConfiguration().getParentApplicationId());
				} else {
					switchSelectionToVehicleIdOrToolbox(hmiApplication);
				}
			}
		}

		private void switchSelectionToParentTab(String parentApplicationId) {
				HmiApplication parentApplication = hmiApplicationManager.findApplication(parentApplicationId);
				if (parentApplication != null) {
					hmiApplicationManager.switchApplication(parentApplication);
				}
		}

		private void switchSelectionToParentOTXTab() {
				HmiApplication otxApplication = hmiApplicationManager.findApplication("FDT_OTX_WEB_APP");
				if (otxApplication != null) {
					hmiApplicationManager.switchApplication(otxApplication);
				}
			}

		private void switchSelectionToVehicleIdOrToolbox(HmiApplication hmiApplication) {
			HmiApplication validationClientApp = hmiApplicationManager.findApplication("FDT_VALIDATION_CLIENT_APP");
			// Returns to the validation client only when it launched the OTX application and is
			// not the one being closed. The flag is cleared so that later closes do not return
			// there.
			if (validationClientApp != null && validationClientApp != hmiApplication && hmiApplicationManager.isOtxAppLaunchedByValidationClient()) {
	                                hmiApplicationManager.setOtxLaunchedByValidationClient(false);
	                                hmiApplicationManager.switchApplication(validationClientApp); 
			} else {  
				HmiApplication toolboxApp = hmiApplicationManager.findApplication("APPLICATION_HOST_TOOLBOX");
				// The toolbox is chosen when present and not the application being closed;
				// otherwise the Vehicle ID application is selected.
				if (toolboxApp != null && toolboxApp != hmiApplication) {
					hmiApplicationManager.switchApplication(toolboxApp);
				} else {
					HmiApplication vehicleIdApp = hmiApplicationManager.findApplication("FDT_APPLICATION_VEHICLE_ID_MAIN_TABBED_APP");
					if (vehicleIdApp != null) {
						// The Vehicle ID view is recreated before switching only when the playback
						// helper asks for an update and the closed tab was the flagged one. The
						// flag is reset on that path.
						if(GenericPlaybackStatusHelper.isUpdateVidScreen() && closingCfrPlaybackFlag) {
							closingCfrPlaybackFlag = false;							
							vehicleIdApp.createView(vehicleIdApp.getHmiApplicationView());
							hmiApplicationManager.switchApplication(vehicleIdApp);
						} else {
							hmiApplicationManager.switchApplication(vehicleIdApp);
						}
					}
				}
		     }
          }
		
		
		private void showToolBoxApplication(HmiApplication hmiApplication) {
			HmiApplication toolboxApp = hmiApplicationManager.findApplication("APPLICATION_HOST_TOOLBOX");
			if (toolboxApp != null && toolboxApp != hmiApplication) {
				hmiApplicationManager.switchApplication(toolboxApp);
			}
		}

		/**
		 * Contains the logic to create an application's UI.
		 *
		 * @param hmiApplication the application.
		 */
		private void createApplicationView(final HmiApplication hmiApplication) {
			// The tab pane is shown before the tab is added, which also hides the logo.
			showApplicationTabBarPane(true);

			// Create the view
			LOG.debug("Creating application view for {}", hmiApplication);

			String tabImageName = hmiApplication.getConfiguration().getApplicationTabImage();
			if (tabImageName == null) {
				// Applications without a configured tab image use this default image.
				tabImageName = "fdt-host-tool-bar-tools.png";
			}
			// This must run before addTab, because it sets the proc UID that addTab reads from the
			// tab bar.
			String tabName = checkTsbTabName(hmiApplication);
			// Create the tab item
			
			Composite control = ApplicationManagerView.this.tabBar.addTab(tabName, tabImageName, hmiApplication, null,
					hmiApplication.getConfiguration().isSelectedOnStart(), hmiApplication.getConfiguration().isCloseAppEnabled());
			// checkTsbTabName may have stored a proc UID on the tab bar for addTab to use. It is
			// cleared after the tab is added so the next tab does not inherit it.
			ApplicationManagerView.this.tabBar.setTabProcUid(null);
			if (control instanceof WebApplicationView) {
				WebApplicationView webView = (WebApplicationView) control;
				ApplicationManagerBrowserFunctions functions = new ApplicationManagerBrowserFunctions(hmiApplicationManager,
						hmiApplication);
				webView.registerCustomBrowserFunctions(functions);
			}

			// Add the application listener (so we can detect when the app is terminated).
			hmiApplication.addApplicationListener(new AppListener());
		}

		/**
		 * Determines the tab name: appends a playback suffix for the playback tool, uses the configuration
		 * title for Self Test TSBs, and records the proc UID on the tab bar for known application processes.
		 * @param hmiApplication the application.
		 * @return the tab name
		 */
		private String checkTsbTabName(HmiApplication hmiApplication) {
			   String title = hmiApplication.getTitle();
	           if (hmiApplication.getConfiguration().getApplicationId().equalsIgnoreCase("APPLICATION_HOST_PLAYBACK_TOOL")) {
	        	   title = title + " - Playback";
	           }
		            // The Self Test TSB title replaces the whole title, including any playback
		            // suffix added above.
		            if (hmiApplication.getConfiguration().getIsSelfTestTSB()) {
			           title =  hmiApplication.getConfiguration().getApplicationTitle();
		            }
			          // A proc UID is recorded only for applications whose bundle proc UID is in
			          // appProcUids; other tabs get none.
			          if (hmiApplication.getBundleApplication() != null) {
				         for (String appProcUid : appProcUids) {
				        	  if (hmiApplication.getBundleApplication().getProcUid().equals(appProcUid)) {
					    		   ApplicationManagerView.this.tabBar.setTabProcUid(hmiApplication.getBundleApplication().getProcUid());
					    		   return title;
					    	  }
				          }
			          }
			         return title;
		 }

		/**
		 * Selects the tab associated with the given application.
		 *
		 * @param hmiApplication the application.
		 */
		private void switchApplication(HmiApplication hmiApplication) {
			TabItem tabItem = findApplicationTab(hmiApplication);
			// Switch to associated tab item
			if (tabItem != null) {
				ApplicationManagerView.this.tabBar.setSelection(tabItem);
			}
		}

		/**
		 * Finds the tab associated with the given application.
		 * @param hmiApplication the application to find the tab for.
		 * @return the tab item for the specified application, or null if not found.
		 */
		private TabItem findApplicationTab(HmiApplication hmiApplication) {
			// Returns the first tab whose data equals the application, or null when none matches.
			TabItem result = null;
			List<TabItem> tabItems = ApplicationManagerView.this.tabBar.getTabItems();
			for (TabItem tabItem : tabItems) {
				HmiApplication tabApp = (HmiApplication) tabItem.getData();
				if (tabApp.equals(hmiApplication)) {
					result = tabItem;
					break;
				}
			}
			return result;
		}

		/**
		 * Responds to applications being added.
		 * @param e the application manager event.
		 */
		public void applicationAdded(HmiApplicationManagerEvent e) {
			createApplicationView(e.getApplication());
		}

		/**
		 * Responds to applications being removed.
		 * @param e the application manager event.
		 */
		public void applicationRemoved(HmiApplicationManagerEvent e) {
			checkDataloggerPidsNotification();
			destroyApplicationView(e.getApplication());
		}

		/**
		 * Responds to applications being switched.
		 * @param e the application manager event.
		 */
		public void applicationSwitched(HmiApplicationManagerEvent e) {
			switchApplication(e.getApplication());
		}

		/**
		 * Responds to an application being made exclusive.
		 * @param e the application manager event.
		 */
		public void applicationMakeExclusive(HmiApplicationManagerEvent e) {
			makeAppExclusive(e.getApplication());
		}

		/**
		 * Responds to exclusivity being removed.
		 */
		public void applicationRemoveExclusive() {
			removeAppExclusive();
		}

		/**
		 * Enables the selection of the tab associated with the specified application.
		 * @param e the HMI application manager event.
		 */
		public void applicationEnableSelection(HmiApplicationManagerEvent e) {
			final HmiApplication application = e.getApplication();
			// The enabled/disabled set is always updated. The tab itself is touched only when no
			// application is exclusive, so an exclusive layout is not undone; removeAppExclusive
			// applies the recorded set later.
			selectionDisabledApps.remove(application);
			if (!anAppIsExclusive) {
		        DisplayUtils.asyncExec(new Runnable() {
					public void run() {
						TabItem tabItem = findApplicationTab(application);
						if (tabItem != null) {
							tabItem.setEnabled(true);
						}
					}
				});
			}
		}

		/**
		 * Disables the selection of the tab associated with the specified application.
		 * @param e the HMI application manager event.
		 */
		public void applicationDisableSelection(HmiApplicationManagerEvent e) {
			final HmiApplication application = e.getApplication();
			// The application is recorded even while another is exclusive, so that
			// removeAppExclusive keeps its tab disabled.
			selectionDisabledApps.add(application);
			if (!anAppIsExclusive) {
		        DisplayUtils.asyncExec(new Runnable() {
					public void run() {
						TabItem tabItem = findApplicationTab(application);
						if (tabItem != null) {
							tabItem.setEnabled(false);
						}
					}
				});
			}
		}

		/**
		 * Get the tab items for the apps disallowing selection.
		 *
		 * @return the tab items.
		 */
		private Set<TabItem> getSelectionDisabledAppTabs() {
			// Applications whose tab no longer exists are skipped, so the result may be smaller
			// than selectionDisabledApps.
			Set<TabItem> result = new HashSet<TabItem>();
			for (HmiApplication app : selectionDisabledApps) {
				TabItem tabItem = findApplicationTab(app);
				if (tabItem != null) {
					result.add(tabItem);
				}
			}
			return result;
		}


		public void closeHostFrame() {
		}
	}

	/**
	 * This private inner class is used to handle applications starting and terminating, for logging and tracing purposes.
	 */
	private static class AppListener implements HmiApplicationListener {
		public void applicationCreated(HmiApplicationEvent event) {
		}

		public void applicationStarting(HmiApplicationEvent event) {

		}

		public void applicationStarted(HmiApplicationEvent event) {
			HmiApplication hmiApplication = (HmiApplication) (event.getSource());
			String appId = hmiApplication.getConfiguration().getApplicationId();
			LOG.debug("ApplicationManagerView.AppListener: {} started!", appId);
		}

		public void applicationEnding(HmiApplicationEvent event) {

		}

		public void applicationEnded(HmiApplicationEvent event) {
			HmiApplication hmiApplication = (HmiApplication) (event.getSource());
			String appId = hmiApplication.getConfiguration().getApplicationId();
			LOG.debug("ApplicationManagerView.AppListener: {} ended!", appId);
		}
	}
}

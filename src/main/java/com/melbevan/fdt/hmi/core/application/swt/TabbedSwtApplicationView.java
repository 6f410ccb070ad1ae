/*
 * Builds an SWT application view with a tab bar above a tab pane, whose colours come from the
 * theme engine and whose banner text follows the connectivity mode, simulation mode and remote
 * diagnostic state. The constructor fills default tab options from the theme when none are given,
 * lays out the bar and the pane, asks a command invoker for the current connectivity mode, and
 * listens for theme changes until the view is disposed. Callers add plain or browser-backed tabs,
 * and the nested provider picks the kind of pane from the data object passed with each tab. Theme
 * and connectivity callbacks rewrite the one shared options object and then have the tab bar
 * reapply it. Context help shows mp4 videos in a browser tab and opens other resources in the
 * desktop's default application.
 */
package com.melbevan.fdt.hmi.core.application.swt;

import com.melbevan.fdt.hmi.core.FdtConfiguration;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.images.ImageResource;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.fdt.hmi.core.theme.ThemeAttribute;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vci.VciStatus;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.WidgetDataHelper;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBarHelperOptions;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabPane;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabPaneViewProvider;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionListener;
import com.melbevan.otx.services.system.ConnectivityMode;
import com.melbevan.otx.services.system.command.GetConnectivityMode;

import java.awt.Desktop;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TabbedSwtApplicationView extends SwtApplicationView implements TabSelectionListener
{
    /**
     * Used for the mode-update info line and for logging failures while opening context help
     * resources.
     */
    private static final Logger LOG = LoggerFactory.getLogger(TabbedSwtApplicationView.class);

    /*
     * defaults
     */
    private static final int DEFAULT_TAB_MAX_SIZE = 140;
    /**
     * Passed with the tab id to WidgetDataHelper.setNameData for every browser-option tab these
     * methods add.
     */
    private static final String TAB_BAR_NAME_SUFFIX = "TabBar";

    /*
     * listeners
     */
    private ThemeEngine themeEngine = null;

    /*
     * views
     */
    private TabOptions options;
    /**
     * Created in createTabbedView during construction, so every method that touches it relies on
     * the constructor having run.
     */
    protected TabBar tabBar;
    /**
     * Starts as ONLINE, but createTabbedView replaces it with the command invoker's answer and
     * onConnectivityModeChanged replaces it again later.
     */
    private ConnectivityMode connectivityMode = ConnectivityMode.ONLINE;

    public TabOptions getTabOptions()
    {
        return options;
    }

    public TabBar getTabBar()
    {
        return tabBar;
    }

    /*
     * help buttons
     */
    private List<String> helpIDs = new ArrayList<String>();
    /**
     * Stays null until the first mp4 help request creates the tab; later requests reuse and
     * reselect it.
     */
    private WebApplicationTabPaneView contextHelpView;

    /**
     * Re-read from FdtConfiguration on every call to updateViewForConnectivityMode, so it reflects
     * the configuration at the last update.
     */
    private boolean isSimulation;

    public TabbedSwtApplicationView(Composite parent, final TabOptions options)
    {
        super(parent);
        /*
         * get the theme info
         */
        this.themeEngine = ThemeEngine.getInstance();
        // Registered before any widget is built; widgetDisposed removes it, which keeps the engine
        // from calling back into a disposed view.
        this.themeEngine.addThemeEngineListener(this);
        setBackground(this.themeEngine.getColor(ThemeColor.APP_BORDER));

        /*
         * set the options
         */
        this.options = options;
        // Options from the caller are used as they are; only a null argument gets theme defaults.
        // themeChanged later overwrites colours on whichever options object is held, including one
        // the caller supplied.
        if (this.options == null)
        {
            /*
             * create default options
             */
            this.options = new TabOptions();

            // The remote diagnostic bar colour is set only in this default block; themeChanged
            // does not refresh it.
            this.options.setRdTabBarBackgroundColor(this.themeEngine.getColor(ThemeColor.RD_COLOR));

            this.options
                .setTabBarBackgroundColor(this.themeEngine.getColor(ThemeColor.APP_TAB_BAR_BACKGROUND));
            this.options
                .setTabItemBackgroundColor(this.themeEngine.getColor(ThemeColor.APP_TAB_ITEM_BACKGROUND));
            this.options
                .setTabItemSelectedBackgroundColor(this.themeEngine
                    .getColor(ThemeColor.APP_TAB_ITEM_SELECTED_BACKGROUND));
            this.options
                .setTabItemSelectedForegroundColor(this.themeEngine
                    .getColor(ThemeColor.APP_TAB_ITEM_SELECTED_FOREGROUND));
            this.options
                .setTabItemForegroundColor(this.themeEngine.getColor(ThemeColor.APP_TAB_ITEM_FOREGROUND));
            this.options
                .setTabItemDisabledForegroundColor(this.themeEngine
                    .getColor(ThemeColor.APP_TAB_ITEM_DISABLED_FOREGROUND));
            this.options.setTabPaneBackgroundColor(this.themeEngine.getColor(ThemeColor.APP_TAB_PANE_BACKGROUND));
            this.options.setTabItemBorderColor(this.themeEngine.getColor(ThemeColor.APP_TAB_ITEM_BORDER));
            this.options.setTabOutlineEnabled(this.themeEngine.getBooleanAttribute(ThemeAttribute.APP_TAB_OUTLINE_SHOW,
                false));
            this.options.setTabOutlineColor(this.themeEngine.getColor(ThemeColor.APP_TAB_OUTLINE));
            // The provider decides for each tab whether its pane is a browser view or a plain
            // composite.
            this.options.setTabPaneViewProvider(new ApplicationTabProvider(this));

            // Falls back to 140 when the property is not set.
            final int tabMaxWidth =
                PropertyManager.getIntProperty("TabbedSwtApplicationView.tabMaxWidth", DEFAULT_TAB_MAX_SIZE);
            this.options.setTabItemMaxWidth(tabMaxWidth);
        }

        /*
         * create the tabbed view
         */
        createTabbedView(this.options);

        /*
         * add a dispose listener
         */
        addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent event)
            {
                // Delegates to the private method so the listener removal stays in one place.
                TabbedSwtApplicationView.this.widgetDisposed();
            }
        });

        // The help id list set here replaces the field's initial empty list, so getHelpIDs returns
        // this one-entry list until setupContextHelpButton is called again.
        final List<String> helpIds = new ArrayList<>();
        helpIds.add("help_videos_resource");

        setupContextHelpButton(helpIds);
    }

    /**
     * Called when this view is disposed.
     */
    private void widgetDisposed()
    {
        /*
         * stop listening for theme changes
         */
        this.themeEngine.removeThemeEngineListener(this);
    }

    /**
     * Creates the tabbed view.
     * @param options The options for the tabbed view.
     */
    @SuppressWarnings("boxing")
    private void createTabbedView(final TabOptions options)
    {
        // With two columns the bar takes the first cell of the top row; the pane spans two
        // columns, so it starts on the row below the bar.
        int numColumnsToUse = 2;

        if (FdtConfiguration.isValidationClientEnabled())
        {
            numColumnsToUse = 1;
        }

        /*
         * set a grid layout for this view
         */
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = numColumnsToUse;
        // Margins of 2 are scaled separately for vertical and horizontal DPI.
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(2);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(2);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        setLayout(gridLayout);

        /*
         * create the tab bar
         */
        this.tabBar = new TabBar(this, SWT.NONE, options);
        final GridData tabBarGridData = new GridData();
        tabBarGridData.grabExcessHorizontalSpace = true;
        tabBarGridData.horizontalAlignment = SWT.FILL;
        this.tabBar.setLayoutData(tabBarGridData);

        /*
         * create the tab pane
         */
        final TabPane tabPane = new TabPane(this, SWT.NONE, options);
        final GridData tabPaneGridData = new GridData();
        tabPaneGridData.horizontalSpan = 2;
        tabPaneGridData.grabExcessHorizontalSpace = true;
        tabPaneGridData.grabExcessVerticalSpace = true;
        tabPaneGridData.horizontalAlignment = SWT.FILL;
        tabPaneGridData.verticalAlignment = SWT.FILL;
        tabPane.setLayoutData(tabPaneGridData);

        /*
         * set the tab pane on the tab bar
         */
        this.tabBar.setTabPane(tabPane);

        // The mode is queried only once, here; later changes arrive through
        // onConnectivityModeChanged.
        this.connectivityMode = CommandHelper.getCommandInvoker().invoke(
            new GetConnectivityMode());

        /*
         * Initial setup here
         */
        updateViewForConnectivityMode();
    }

    public Composite addTabView(final String name, final String id, final String imageName)
    {
        // Same as the four-argument form with the tab visible.
        return addTabView(name, id, imageName, true);
    }

    /**
     * Returns the pane composite made by the tab bar, given the application background and
     * foreground; themeChanged reapplies these two colours to every tab view.
     */
    @SuppressWarnings("boxing")
    public Composite addTabView(final String name, final String id, final String imageName, boolean visible)
    {
        /*
         * add the tab
         */
        final Composite tabView =
            this.tabBar.addTab(name, id, imageName, false, null, visible, false);

        /*
         * theme the tab
         */
        tabView.setBackground(this.themeEngine.getColor(ThemeColor.APP_BACKGROUND));
        tabView.setForeground(this.themeEngine.getColor(ThemeColor.APP_FOREGROUND));
        return tabView;
    }

    public WebApplicationTabPaneView addWebApplicationTabView(final String name, final String id,
        final String imageName)
    {
        // Delegates to the four-argument overload, which leaves the help tool hidden.
        return addWebApplicationTabView(name, id, imageName, true);
    }

    /**
     * Returns null when the tab bar's composite is not a WebApplicationTabPaneView, but the name
     * data is still set on that composite either way.
     */
    public WebApplicationTabPaneView addWebApplicationTabView(final String name, final String id,
        final String imageName, boolean visible, boolean fdtHelpToolVisible)
    {

        WebApplicationTabPaneView retVal = null;

        /*
         * add the tab
         */
        final Composite tabView =
            this.tabBar.addTabWithBrowserOption(name, id, imageName, true, null, visible, new TabBarHelperOptions(
                fdtHelpToolVisible));

        // The cast is guarded, so a plain composite yields null instead of a ClassCastException.
        if (tabView instanceof WebApplicationTabPaneView)
        {
            retVal = (WebApplicationTabPaneView)tabView;
        }

        WidgetDataHelper.setNameData(tabView, id, TAB_BAR_NAME_SUFFIX);

        return retVal;
    }

    @SuppressWarnings("boxing")
    public WebApplicationTabPaneView addWebApplicationTabView(final String name, final String id,
        final String imageName, boolean visible)
    {
        // Forwards to addWebApplicationTabPaneView, which passes false for the help tool option.
        return addWebApplicationTabPaneView(name, id, imageName, visible);
    }

    /**
     * Works like the five-argument addWebApplicationTabView with the help tool hidden.
     */
    @SuppressWarnings("boxing")
    public WebApplicationTabPaneView addWebApplicationTabPaneView(final String name, final String id,
        final String imageName, boolean visible)
    {

        WebApplicationTabPaneView retVal = null;

        /*
         * add the tab
         */
        final Composite tabView =
            this.tabBar.addTabWithBrowserOption(name, id, imageName, true, null, visible, new TabBarHelperOptions(
                false));

        if (tabView instanceof WebApplicationTabPaneView)
        {
            retVal = (WebApplicationTabPaneView)tabView;
        }

        WidgetDataHelper.setNameData(tabView, id, TAB_BAR_NAME_SUFFIX);

        return retVal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void themeChanged(ThemeEngineEvent event)
    {

        /*
         * set the background for this view
         */
        setBackground(this.themeEngine.getColor(ThemeColor.APP_BORDER));

        /*
         * copy the themed tab pane options
         */
        this.options
            .setTabBarBackgroundColor(this.themeEngine.getColor(ThemeColor.APP_TAB_BAR_BACKGROUND));
        this.options
            .setTabItemBackgroundColor(this.themeEngine.getColor(ThemeColor.APP_TAB_ITEM_BACKGROUND));
        this.options
            .setTabItemSelectedBackgroundColor(this.themeEngine
                .getColor(ThemeColor.APP_TAB_ITEM_SELECTED_BACKGROUND));
        this.options
            .setTabItemSelectedForegroundColor(this.themeEngine
                .getColor(ThemeColor.APP_TAB_ITEM_SELECTED_FOREGROUND));
        this.options
            .setTabItemForegroundColor(this.themeEngine.getColor(ThemeColor.APP_TAB_ITEM_FOREGROUND));
        this.options
            .setTabItemDisabledForegroundColor(this.themeEngine
                .getColor(ThemeColor.APP_TAB_ITEM_DISABLED_FOREGROUND));
        this.options.setTabPaneBackgroundColor(this.themeEngine.getColor(ThemeColor.APP_TAB_PANE_BACKGROUND));
        this.options.setTabItemBorderColor(this.themeEngine.getColor(ThemeColor.APP_TAB_ITEM_BORDER));
        this.options.setTabOutlineEnabled(this.themeEngine.getBooleanAttribute(ThemeAttribute.APP_TAB_OUTLINE_SHOW,
            false));
        // The connectivity update below must come after this copy: it overwrites the tab bar
        // background just set with red or the remote diagnostic colour when the mode calls for it,
        // so the offline or remote banner survives a theme switch.
        this.options.setTabOutlineColor(this.themeEngine.getColor(ThemeColor.APP_TAB_OUTLINE));

        /*
         * update the tab bar mode and options
         */
        updateViewForConnectivityMode();

        /*
         * update the themed tab bar options
         */
        this.tabBar.optionsUpdated();

        // Tabs whose view has not been created yet are skipped by the null check.
        for (TabItem tabItem : this.tabBar.getTabItems())
        {
            /*
             * theme tab backgrounds
             */
            Composite tabbedView = tabItem.getView();
            if (tabbedView != null)
            {
                tabbedView.setBackground(this.themeEngine.getColor(ThemeColor.APP_BACKGROUND));
                tabbedView.setForeground(this.themeEngine.getColor(ThemeColor.APP_FOREGROUND));
            }
        }

        /*
         * layout and redraw
         */
        layout(true, true);
    }

    /**
     * Empty here; left for subclasses to override.
     */
    public void setContentState(boolean isEnabled)
    {
    }

    /**
     * Prints the SWT screen through the application host header.
     * @param applicationName String
     */
    public void printScreen(final String applicationName)
    {
        // The application name plays no part; printing goes through the host header of the owning
        // application manager.
        getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader().printSWTScreen(true);
    }

    /**
     * Refreshes the vehicle info screen in the application host header.
     */
    public void refreshVehicleInfoScreen()
    {
        getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader().refreshVehicleInfoScreen();
    }

    /**
     * Refreshes the last selected vehicles table list in the application host header.
     */
    public void refreshLastSelectedVehiclesTableList()
    {
        getHmiApplication().getHmiApplicationManager().getHmiApplicationHostHeader()
            .refreshLastSelectedVehiclesTableList();
    }

    /**
     * Empty here; left for subclasses to override.
     */
    public void switchToVehicleIDTab(final String inSelectedValue)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnectivityModeChanged(final ConnectivityMode cMode)
    {
        // The superclass handles the change first; then the stored mode is replaced and the banner
        // rebuilt, and layout(true, true) lays out all descendants again.
        super.onConnectivityModeChanged(cMode);

        /*
         * Hard set
         */
        this.connectivityMode = cMode;

        /*
         * update the view
         */
        updateViewForConnectivityMode();

        /*
         * Redraw
         */
        layout(true, true);
    }

    /**
     * Updates the view for the connectivity mode.
     */
    private void updateViewForConnectivityMode()
    {
        // Read fresh here so a change in simulation configuration shows up on the next update.
        this.isSimulation = FdtConfiguration.isSimulationMode();

        // Only the first block checks options; the online-simulation block further down uses
        // options and the tab bar without that check.
        if (this.options != null)
        {
            LOG.info("Updating view {} for {} mode!", this, this.connectivityMode);

            // Online goes through the remote diagnostic, simulation and in-person rules; any other
            // mode paints the bar red.
            if (ConnectivityMode.ONLINE == this.connectivityMode)
            {
                connectivityOnlineMode();
            }

            else
            {
                // For offline in simulation the text joins both messages, as in "<offline>
                // (<simulation>)"; offline without simulation shows just the offline message.
                if (ConnectivityMode.ONLINE != this.connectivityMode && this.isSimulation)
                {
                    /*
                     * offline simulation mode set the bar to red and add text
                     */
                    this.options.setTabBarBackgroundColor(this.themeEngine.getColor(ThemeColor.RED));
                    this.tabBar.setTabBarText(Translator.getMessage("login.offline") + " ("
                        + Translator.getMessage("simulation.mode") + ")");
                }
                else if (ConnectivityMode.ONLINE != this.connectivityMode)
                {
                    /*
                     * set the bar to offline mode set the bar to red and add text
                     */
                    this.options.setTabBarBackgroundColor(this.themeEngine.getColor(ThemeColor.RED));
                    this.tabBar.setTabBarText(Translator.getMessage("login.offline"));
                }
            }

            /*
             * update the tab bar with the new options
             */
            this.tabBar.optionsUpdated();
        }

        // This second pass runs after connectivityOnlineMode and overrides its result whenever the
        // mode is online and simulation is on. Example: online, simulation and remote diagnostic
        // active gives the RD colour with "<remote diag> (<simulation>)", not the plain remote
        // diag text set earlier; without remote diagnostic, the simulation text is set again and
        // optionsUpdated runs a second time.
        if (ConnectivityMode.ONLINE == this.connectivityMode && this.isSimulation)
        {
            /*
             * simulation mode set the bar color and add text
             */
            if (RemoteDiagManager.isRemoteDiag())
            {
                this.options.setTabBarBackgroundColor(this.themeEngine.getColor(ThemeColor.RD_COLOR));
                this.tabBar.setTabBarText(Translator.getMessage("remote.diag") + " ("
                    + Translator.getMessage("simulation.mode") + ")");
            }
            else
            {
                this.options.setTabBarBackgroundColor(this.themeEngine.getColor(ThemeColor.APP_TAB_BAR_BACKGROUND));
                this.tabBar.setTabBarText(Translator.getMessage("simulation.mode"));
            }
            /*
             * update the tab bar with the new options
             */
            this.tabBar.optionsUpdated();
        }
    }

    /**
     * Cases are tried in order: remote diagnostic, then simulation, then remote diagnostic enabled
     * with a vehicle selected, then the blank ready state. Example: RD enabled, vehicle selected,
     * not remote, no simulation shows the in-person text; RD enabled with no vehicle selected
     * falls to the blank text. This method does not call optionsUpdated; its caller does.
     */
    private void connectivityOnlineMode()
    {
        /*
         * Remote Diag Mode
         */
        if (RemoteDiagManager.isRemoteDiag())
        {
            this.options.setTabBarBackgroundColor(this.themeEngine.getColor(ThemeColor.RD_COLOR));
            this.tabBar.setTabBarText(Translator.getMessage("remote.diag"));

            // The status bar is reached through the application, which is checked for null because
            // this method also runs from the constructor.
            if (getHmiApplication() != null)
            {
                getHmiApplication().getHmiApplicationManager().getHmiApplicationHostStatusBar()
                    .getApplicationHostVciStatusBar().updateVciStatus(VciStatus.UNKNOWN);
            }
        }
        /*
         * Simulation, Online, no RD Mode
         */
        else if (!RemoteDiagManager.isRemoteDiag() && this.isSimulation)
        {
            this.options.setTabBarBackgroundColor(this.themeEngine.getColor(ThemeColor.APP_TAB_BAR_BACKGROUND));
            this.tabBar.setTabBarText(Translator.getMessage("simulation.mode"));
        }
        /*
         * In-Person Online
         */
        else if (RemoteDiagManager.isIsRdEnabled() && RemoteDiagManager.isVehicleSelected())
        {
            /*
             * In Person Mode
             */
            if (RemoteDiagManager.isIsRdEnabled() && !RemoteDiagManager.isRemoteDiag()
                && RemoteDiagManager.isVehicleSelected())
            {
                this.options.setTabBarBackgroundColor(this.themeEngine.getColor(ThemeColor.APP_TAB_BAR_BACKGROUND));
                this.tabBar.setTabBarText(Translator.getMessage("inperson.mode"));
            }
        }
        else
        {
            /* Ready state before anything is selected */
            this.options.setTabBarBackgroundColor(this.themeEngine.getColor(ThemeColor.APP_TAB_BAR_BACKGROUND));
            // An empty string clears any earlier banner text.
            this.tabBar.setTabBarText("");
        }
    }

    /**
     * Sets the help IDs used by the context help button.
     * @param helpIDs the help IDs
     */
    public void setupContextHelpButton(final List<String> helpIDs)
    {
        // The list reference is stored as given, so later changes to the caller's list show
        // through getHelpIDs.
        this.helpIDs = helpIDs;
    }

    public List<String> getHelpIDs()
    {
        // Returns the stored list itself, not a copy.
        return this.helpIDs;
    }

    /**
     * Shows context help for the uri: mp4 videos are embedded in the help browser, other resources are copied to a
     * temporary file and opened with the default application.
     * @param uri URI to open
     */
    public void showContextHelpTab(final URI uri)
    {
        // A null URI is ignored without any log entry.
        if (uri != null)
        {
            // The test is a case-sensitive suffix match on the whole URI string:
            // "file:/help/intro.mp4" gets the embedded player, while "intro.MP4" or
            // "intro.mp4?x=1" take the file-copy branch.
            if (uri.toString().endsWith("mp4"))
            {
                /*
                 * For very simple html video embedding
                 */
                String htmlWrapper;
                String html;
                String vidTag;
                String streamURI;
                String videoName;

                htmlWrapper = "<HTML>";
                htmlWrapper += "<HEAD><TITLE>HTML Test</TITLE></HEAD>";
                htmlWrapper += "<BODY>";

                videoName = "<video width=\"100%\" height=\"100%\" controls>";
                html = htmlWrapper + videoName;

                // The URI text is placed as-is into the src attribute of the source tag.
                streamURI = "<source src=\"" + uri + "\" type=\"video/mp4\">";
                html += streamURI;

                vidTag = "</video>";
                html += vidTag;

                html += "</BODY></HTML>";

                // The first video opens the context help tab, which the tab bar keeps last; later
                // videos reuse it and select it again.
                if (this.contextHelpView == null)
                {
                    // Created through the four-argument overload, so the tab is visible and the
                    // help tool is hidden.
                    this.contextHelpView = addWebApplicationTabView(TabBar.CONTEXT_HELP_TAB_ID,
                        Translator.getMessage("fdrs.help.videos"), ImageResource.FDT_CONTEXT_HELP);
                }
                else
                {
                    // Reselects the existing help tab so the new video shows in front.
                    this.tabBar.setSelection(this.tabBar.findTab(this.contextHelpView));
                }

                // Replaces any earlier page, so only the latest video is kept in the tab.
                this.contextHelpView.getBrowser().setText(html, true);
            }
            else
            {
                try
                {
                    final URL url = uri.toURL();
                    // The temporary file name is fixed, and REPLACE_EXISTING below means each
                    // request overwrites the previous copy.
                    final Path tempFilePath =
                        Paths.get(System.getProperty("java.io.tmpdir"), "encyclopediahelp.mht");

                    // try-with-resources closes the stream before the file is handed to the
                    // desktop application.
                    try (InputStream input = url.openStream())
                    {
                        /*
                         * copy the resource to a temporary file
                         */
                        Files.copy(input, tempFilePath, StandardCopyOption.REPLACE_EXISTING);
                    }

                    /*
                     * open the file with the default application
                     */
                    Desktop.getDesktop().open(tempFilePath.toFile());
                }
                catch (Exception e)
                {
                    // Any failure, such as a malformed URL, an I/O error or a Desktop that cannot
                    // open files, is logged and not rethrown.
                    LOG.error(String.format("Invalid URL: %s", uri), e);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void tabSelected(TabSelectionEvent event)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void tabClosed(TabSelectionEvent tabSelection)
    {
        // A close event removes that tab from the bar.
        TabItem tabItem = tabSelection.getTabItem();
        this.tabBar.removeTab(tabItem);
    }

    /**
     * Clears a specified tab.
     * @param imRsn The tab ID.
     */
    public void clearTabItem(final String imRsn)
    {
        // Tab ids are compared ignoring case, and break stops right after the first removal, so at
        // most one tab goes.
        for (final TabItem tabItem : this.tabBar.getTabItems())
        {
            final String tabRsn = tabItem.getTabId();
            if (tabRsn.equalsIgnoreCase(imRsn))
            {
                this.tabBar.removeTab(tabItem);
                break;
            }
        }
    }

    /**
     * Only the first tab whose id matches ignoring case is renamed; later matches keep the old id.
     */
    public void updateTabId(final String oldImRsn, final String newImRsn)
    {
        for (final TabItem tabItem : this.tabBar.getTabItems())
        {
            final String tabRsn = tabItem.getTabId();
            if (tabRsn.equalsIgnoreCase(oldImRsn))
            {
                tabItem.setTabId(newImRsn);
                break;
            }
        }
    }

    /**
     * Application tab pane provider.
     */
    public static class ApplicationTabProvider implements TabPaneViewProvider
    {
        /**
         * The view argument is not stored; the provider works only from the arguments of each
         * call.
         */
        public ApplicationTabProvider(final TabbedSwtApplicationView hmiApplicationView)
        {
        }

        /**
         * Only a Boolean data value of true yields a browser view that fills the pane; null, false
         * or any other type gives a plain composite with no layout data.
         */
        @SuppressWarnings({
            "boxing"
        })
        public Composite createTabPaneView(final TabItem tabItem, final TabPane tabPane, final Object data)
        {

            boolean isCreateBrowser = false;

            Composite view;

            if (data instanceof Boolean)
            {
                isCreateBrowser = (Boolean)data;
            }

            if (isCreateBrowser)
            {
                view = new WebApplicationTabPaneView(tabPane, SWT.NONE);

                final GridData gridData = new GridData();
                gridData.grabExcessHorizontalSpace = true;
                gridData.grabExcessVerticalSpace = true;
                gridData.horizontalAlignment = GridData.FILL;
                gridData.verticalAlignment = GridData.FILL;

                view.setLayoutData(gridData);
            }
            else
            {
                /*
                 * create the view
                 */
                view = new Composite(tabPane, SWT.NONE);
            }
            return view;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Color getTabPaneBackgroundColor(final Composite parent)
        {
            // Returns null for every parent.
            return null;
        }
    }

    /**
     * Called when the user leaves a tab, so that a view can stop the work of that tab's page. Does
     * nothing here.
     */
    public void tabChanged(final TabItem tabItem)
    {
    }

    /**
     * Called for each tab of the bar when a view releases its tabs. Does nothing here.
     */
    public void tabChanged(final TabItem tabItem, final TabBar tabBar)
    {
    }
}

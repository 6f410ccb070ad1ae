/*
 * Builds an SWT panel with one tab per module, where each tab's view holds a
 * ModuleSignalSelectionPanel, and keeps track of which panel is active as tabs are selected. Most
 * public methods pass the same request on to every panel in the order the modules were added, or
 * only to the active one. PID usage goes through updatePidsInUse: the command's per-node
 * percentages reach the widgets, the panels and the tabs, and any value over 100 locks the other
 * tabs and the command bar until it falls back. Selecting a VMM tab starts a background connection
 * check that may show blocking popups and then fills the VCMM table on the UI thread. Save and
 * retrieve build a signal-to-configuration map from every selected signal and pass it to a popup.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.fdsp.quantity.unitspec.NoSuchUnitSpecElementException;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeAttribute;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItemViewProvider;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabPane;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionListener;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries.PlotType;
import com.melbevan.fdt.hmi.datalogger.commands.GetPIDinUseCommand;
import com.melbevan.fdt.hmi.datalogger.commands.ModulePidsInUsePercentageCommand;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplaySignalConfig;
import com.melbevan.fdt.hmi.datalogger.playback.FilterDisplayPopupData;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineNewHmiRDStrategy;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.host.popups.SelectVcmiiDevicePopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreen;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreenListener;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.hmi.tools.common.VMMDevice;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.deviceconnection.command.GetConnectedVci;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.user.config.UserPreferences;
import com.melbevan.otx.services.vci.VCIDevice;
import com.melbevan.otx.services.vehicle.model.AcquireMode;
import com.melbevan.otx.services.vehicle.model.CalibrateMode;
import com.melbevan.otx.services.vehicle.model.ChannelCoupling;
import com.melbevan.otx.services.vehicle.model.ChannelMathFunction;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.Filter;
import com.melbevan.otx.services.vehicle.model.InstrumentationSettingsConfiguration;
import com.melbevan.otx.services.vehicle.model.Invert;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.ScopeMode;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The composite holding the tabs containing the modules.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class ModulesPanel extends Composite implements TabSelectionListener, ThemeEngineListener {
    private static final Logger LOG = LoggerFactory.getLogger(ModulesPanel.class);
    /**
     * Used as the tab item maximum width when the "ModulesPanel.tabMaxWidth" property is not set.
     */
    private static final int DEFAULT_TAB_MAX_SIZE = 100;
    /**
     * Set only by verifyVCMMConnected, which runs on an HmiThread, and read by the device popup
     * loop and by checkVCMMConnection on that same thread.
     */
    private boolean bVCMMDeviceConnected = false;
    private ThemeEngine themeEngine = null;
    private TabOptions options;
    private TabBar tabBar;
    /**
     * One entry for each module tab, in the order the add methods were called. Most methods loop
     * over it, and clearObjects sets it to null, so those methods must not run after clearObjects.
     */
    private List<ModuleSignalSelectionPanel> moduleSignalSelectionPanels = new ArrayList<>();
    /**
     * Kept only to be handed to the save and retrieve popups. clearObjects swaps it for a new
     * empty Vector rather than null, so adding and removing listeners still works afterwards.
     */
    private List<SignalsRetrievalListener> listeners = new Vector<>();
    /**
     * Overwritten from the user's stored preferred view each time toggleListGridView runs, before
     * it is inverted.
     */
    private boolean isListView = true;
    private ModulesControlPanel modulesControlPanel;
    /**
     * Set to the last module added by addHmiModule and replaced on every tab selection. Many
     * methods use it without a null check, so at least one module must have been added first.
     */
    private ModuleSignalSelectionPanel selectedModuleSignalSelectionPanel = null;
    /**
     * Filled only by ModuleTabProvider.createTabItem, keyed by node address and only for modules
     * that have a runtime module. A second module with the same address replaces the first one's
     * entry.
     */
    private Map<Integer, ModuleTabItem> tabMap = new HashMap<>();
    /**
     * Holds the last percentage map given to setPercentageMap, which is the same map object the
     * widgets were given.
     */
    private Map<Integer, Integer> percentMap = new HashMap<>();
    /**
     * Every module passed to any of the three add methods, in call order, with no duplicate check.
     * It is given to the save and retrieve popups as the module list.
     */
    private List<HmiModule> selectedModuleList = new ArrayList<HmiModule>();
    private boolean isCFRMode;
    private static final String LISTVIEW = "ListView";
    /**
     * Set from outside. tabSelected reads it through isVCMMDataMissing, which also shows an error
     * popup when it is true.
     */
    private boolean isVcmmDataMissing = false;
    /**
     * Starts true and changes only when validateVCMMConnection gets a manager to validate.
     * populatetablevalues fills the VCMM table only while it is true.
     */
    private boolean connectionStatus = true;
    /**
     * Takes the result passed to the select-device popup's onClose. It is reset to false before
     * each popup, so closing without that callback leaves it false.
     */
    private boolean bDivMgrPopupRetry = false;
    /**
     * True when the last connection check ended with no VCMM device. reloadVCMMtab retries only in
     * that state, and selecting a non-VMM tab clears it.
     */
    private boolean bDevicePopupCancelled = false;
    /**
     * A parameterSelectLayout value of 1 puts the modules control panel inside the command bar's
     * custom control. The same constant is also passed to SaveRetrievalConfigPopup.
     */
    private static final int PARAM_SELECT = 1;
    /**
     * Overwritten by each addHmiModule and addHmiModuleNoData call, so it holds the signals of the
     * module added last.
     */
    private List<HmiSignal> hmiSignals;
    private ParameterSelectCommandBar commandBar;
    private HmiApplication hmiApplication;
    private Set<RecordingMetaVehicleFile> allAvailableRecordingMetaVehicleFiles;
    /**
     * The tab that stays enabled while the over-limit lock is on. It is compared by identity with
     * the tab passed to checkPercentage to decide when to release the lock.
     */
    private TabItem tabItemSelected = null;
    /**
     * Recorded in tabSelectedDisable when the lock starts and passed back to the strategy when
     * checkPercentage releases the lock.
     */
    private boolean playbackTabStatus;
    /**
     * Makes tabSelectedDisable enter exclusive mode and disable tabs only once per lock.
     * checkPercentage clears it on release.
     */
    private boolean exclusiveEnable = false;
    private boolean limitPopupShowing = false;
    private boolean isTabDisable = false;




    /**
     * The constructor for the ModulesPanel.
     * @param parent the parent composite that this modules panel belongs to.
     * @param isCFRMode the CFR mode flag.
     * @param style the SWT style of the composite.
     * @param commandBar the parameter select command bar.
     */
    public ModulesPanel(Composite parent, boolean isCFRMode, int style, ParameterSelectCommandBar commandBar) {
        super(parent, style);
        this.isCFRMode = isCFRMode;
        this.commandBar = commandBar;
        // Chosen with the constructor's CFR flag. Later exclusive-mode calls go through this
        // application, while most other code asks getCFRMode for the current global state.
        hmiApplication = DetermineHmiRDStrategy.getStrategy(isCFRMode).getHmiApplication(isCFRMode);

        themeEngine = ThemeEngine.getInstance();
        // The theme engine is a shared instance, so the listener is removed in widgetDisposed to
        // stop themeChanged from reaching a disposed panel.
        themeEngine.addThemeEngineListener(this);

        // The layout value, default 3, picks where the modules control panel goes. A value of 1
        // puts it in the command bar, 2 or 3 puts it to the right of the tab bar, and any other
        // value creates no control panel, so every use of it checks for null.
        int parameterSelectLayout = PropertyManager.getIntProperty("ParameterSelectScreen.parameterSelectLayout", 3);

        if (parameterSelectLayout == PARAM_SELECT) {
            // If the custom control is not a Composite, modulesControlPanel stays null. That
            // is why later uses check it for null.
            Control customControl = commandBar.findControl(ParameterSelectCommandBar.COMMAND_CUSTOM_CONTROL);
            if (customControl instanceof Composite) {
                Composite customComposite = (Composite) customControl;
                // A single column with no margins or spacing, so the control panel created below
                // spans the whole width of the custom control.
                GridLayout gridLayout = new GridLayout();
                gridLayout.numColumns = 1;
                gridLayout.marginHeight = 0;
                gridLayout.marginWidth = 0;
                gridLayout.horizontalSpacing = 0;
                gridLayout.verticalSpacing = 0;
                customComposite.setLayout(gridLayout);

                modulesControlPanel = new ModulesControlPanel(customComposite, SWT.NONE);
                GridData gd = new GridData();
                gd.grabExcessHorizontalSpace = true;
                gd.horizontalAlignment = GridData.FILL;
                modulesControlPanel.setLayoutData(gd);
            }
        }

        // The panel's own grid has one column and contains only lowerPanel, which takes all the
        // space.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.horizontalSpacing = 8;
        gridLayout.verticalSpacing = 0;
        setLayout(gridLayout);

        // Example: with layout 3 the lower panel has 2 columns. Row one holds the tab bar and then
        // the control panel, and row two holds the tab pane, which spans both columns.
        int numColumns = 1;
        if (parameterSelectLayout == 2 || parameterSelectLayout == 3) {
            numColumns = 2;
        }

        Composite lowerPanel = new Composite(this, SWT.NONE);
        gridLayout = new GridLayout();
        gridLayout.numColumns = numColumns;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        lowerPanel.setLayout(gridLayout);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        lowerPanel.setLayoutData(gd);

        // override the tab view options
        options = new TabOptions();
        // These colours are read only once here. themeChanged sets the same ten options again, so
        // an option added here must also be added there.
        options.setTabBarBackgroundColor(themeEngine.getColor(ThemeColor.APP_TAB_BAR_BACKGROUND));
        options.setTabItemBackgroundColor(themeEngine.getColor(ThemeColor.APP_TAB_ITEM_BACKGROUND));
        options.setTabItemSelectedBackgroundColor(themeEngine.getColor(ThemeColor.APP_TAB_ITEM_SELECTED_BACKGROUND));
        options.setTabItemSelectedForegroundColor(themeEngine.getColor(ThemeColor.APP_TAB_ITEM_SELECTED_FOREGROUND));
        options.setTabItemForegroundColor(themeEngine.getColor(ThemeColor.APP_TAB_ITEM_FOREGROUND));
        options.setTabItemDisabledForegroundColor(themeEngine.getColor(ThemeColor.APP_TAB_ITEM_DISABLED_FOREGROUND));
        options.setTabPaneBackgroundColor(themeEngine.getColor(ThemeColor.APP_TAB_PANE_BACKGROUND));
        options.setTabItemBorderColor(themeEngine.getColor(ThemeColor.APP_TAB_ITEM_BORDER));
        options.setTabOutlineEnabled(themeEngine.getBooleanAttribute(ThemeAttribute.APP_TAB_OUTLINE_SHOW, false));
        options.setTabOutlineColor(themeEngine.getColor(ThemeColor.APP_TAB_OUTLINE));
        // The tab bar asks this provider for each new tab item. The provider also records module
        // tabs in tabMap, which the PID percentage updates use.
        options.setTabItemViewProvider(new ModuleTabProvider(this));
        int tabMaxWidth = PropertyManager.getIntProperty("ModulesPanel.tabMaxWidth", DEFAULT_TAB_MAX_SIZE);
        options.setTabItemMaxWidth(tabMaxWidth);

        // The grid fills cells in the order children are created, so the tab bar has to come
        // before the control panel and the tab pane.
        tabBar = new TabBar(lowerPanel, SWT.NONE, options);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.END;
        gd.horizontalIndent = 4;
        gd.horizontalSpan = 1;
        tabBar.setLayoutData(gd);
        // Tab changes come back into tabSelected, which updates the active panel.
        tabBar.addTabSelectionListener(this);

        if (parameterSelectLayout == 2 || parameterSelectLayout == 3) {
            // Created after the tab bar so it takes the second column, right-aligned and only as
            // wide as it needs.
            modulesControlPanel = new ModulesControlPanel(lowerPanel, SWT.NONE);
            gd = new GridData();
            gd.grabExcessHorizontalSpace = false;
            gd.horizontalAlignment = SWT.END;
            gd.horizontalSpan = 1;
            modulesControlPanel.setLayoutData(gd);
            // Sub-tab theme colours. themeChanged applies them again when the theme changes.
            modulesControlPanel.setBackground(themeEngine.getColor(ThemeColor.APP_SUB_TAB_PANE_BACKGROUND));
            modulesControlPanel.setForeground(themeEngine.getColor(ThemeColor.APP_SUB_TAB_ITEM_FOREGROUND));
        }

        // Created third, so it starts a new row. Its horizontal span of numColumns makes it cover
        // the whole width under the tab bar.
        TabPane tabPane = new TabPane(lowerPanel, SWT.NONE, options);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        gd.horizontalSpan = numColumns;
        tabPane.setLayoutData(gd);

        tabBar.setTabPane(tabPane);

        // Forwards disposal to the private widgetDisposed, which unregisters the theme listener
        // and disposes the command bar passed to the constructor.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                ModulesPanel.this.widgetDisposed(e);
            }
        });
    }

    /**
     * Adds a <code>SignalSelectWidgetListener</code> to the signal select tables.
     *
     * @param listener The listener to add
     */
    public void addSignalSelectTableListener(SignalSelectWidgetListener listener) {
        // Only panels that already exist get the listener. A module added later does not, so call
        // this after the modules are added.
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            moduleSignalSelectionPanel.addSignalSelectTableListener(listener);
        }
    }

    /**
     * Removes a <code>SignalSelectWidgetListener</code> from the signal select table.
     *
     * @param listener The listener to remove
     */
    public void removeSignalSelectionListener(SignalSelectWidgetListener listener) {
        // Like addSignalSelectTableListener, this reaches only the panels that exist when it is
        // called.
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            moduleSignalSelectionPanel.removeSignalSelectTableListener(listener);
        }
    }

    private void widgetDisposed(DisposeEvent e) {
        // The command bar is disposed together with this panel even though the caller created it,
        // so it must not be used once this panel is gone.
        themeEngine.removeThemeEngineListener(this);
        commandBar.dispose();
    }

    /**
     * Adds a module tab to the modules panel.
     *
     * @param vmmDevice the VMM device.
     */
    public void addVMMModule(VMMDevice vmmDevice) {
        // The tab title is the device title as given. The HMI module methods use the runtime
        // module's acronym instead.
        String title = vmmDevice.getTitle();
        LOG.debug("Adding module sub-tab for [{}]", title);
        selectedModuleList.add(vmmDevice);
        // The device is the tab's data. ModuleTabProvider casts it to HmiModule, which works
        // because VMMDevice is also an HmiModule, as selectedModuleList accepts it.
        Composite composite = tabBar.addTab(title, null, null, vmmDevice, false, false);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        composite.setLayout(gridLayout);
        // Unlike addHmiModule, this does not make the new panel the active one or attach a PID
        // usage indicator.
        ModuleSignalSelectionPanel moduleSignalSelectionPanel =
                new ModuleSignalSelectionPanel(composite, getCFRMode(), SWT.NONE, modulesControlPanel, vmmDevice,
                        commandBar);
        moduleSignalSelectionPanels.add(moduleSignalSelectionPanel);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        moduleSignalSelectionPanel.setLayoutData(gd);
    }

    /**
     * Reports the global running state from DetermineHmiRDStrategy, not the flag given to the
     * constructor, so the two can differ.
     */
    public final boolean getCFRMode() {
        return DetermineHmiRDStrategy.isCFRRunning();
    }

    public void resetTabSelection(boolean isVcmm) {
        // Does nothing when there are no tabs. With isVcmm it selects the last tab, otherwise the
        // first; selectActiveTab uses the same last-tab rule for a VMM panel.
        if (!tabBar.getTabItems().isEmpty()) {
            if (isVcmm) {
                tabBar.setSelection(tabBar.getTabItems().get((tabBar.getTabItems().size() - 1)));
            } else {
                tabBar.setSelection(tabBar.getTabItems().get(0));
            }
        }
    }

    /**
     * Adds a module tab to the modules panel.
     *
     * @param hmiModule the Hmi module.
     * @param isResponded whether the module responded.
     */
    public void addHmiModule(HmiModule hmiModule, boolean isResponded) {
        selectedModuleList.add(hmiModule);
        // Uses the acronym when there is one, otherwise the title. selectActiveTab finds tabs
        // again using the same rule.
        String title = hmiModule.getRuntimeModule().getAcronym() != null ? hmiModule.getRuntimeModule().getAcronym() : hmiModule
                .getRuntimeModule().getTitle();
        LOG.debug("Adding module sub-tab for [{}]", title);
        Composite composite = tabBar.addTab(title, null, null, hmiModule, false, false);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        composite.setLayout(gridLayout);

        // Only the signals of the module being added decide below whether the selection panel is
        // replaced by messages.
        hmiSignals = hmiModule.getHmiSignals();
        ModuleSignalSelectionPanel moduleSignalSelectionPanel =
                new ModuleSignalSelectionPanel(composite, getCFRMode(), SWT.NONE, modulesControlPanel, hmiModule,
                        commandBar);
        moduleSignalSelectionPanels.add(moduleSignalSelectionPanel);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        moduleSignalSelectionPanel.setLayoutData(gd);
        // Each new module becomes the active panel, even though this does not change the selected
        // tab.
        selectedModuleSignalSelectionPanel = moduleSignalSelectionPanel;
        // Same steps as setPidUsageIndicator: the active module's PID usage indicator is given to
        // its signal select widget.
        if (modulesControlPanel != null) {
            PidUsageIndicator pidusageInd =
                    modulesControlPanel.getPidUsageIndicator(selectedModuleSignalSelectionPanel.getHmiModule());
            SignalSelectWidget signalSelectWidget = selectedModuleSignalSelectionPanel.getSignalSelectWidget();
            if (signalSelectWidget != null) {
                signalSelectWidget.setPidUsageIndicator(pidusageInd);
            }
        }

        // This GridData is already the selection panel's layout data and is reused for the labels
        // below, so changes made to it here apply to all of them.
        if (hmiSignals.isEmpty()) {
            gd.horizontalSpan = 3;
            Label label;
            Font font;
            // Not responding and no signals: a single centred label with the not-responding
            // message.
            if (isResponded == false) {
                label = new Label(composite, SWT.CENTER);
                font = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_HEADER_BOLD);
                label.setText(Translator.getMessage("selftest.test.module.not.responding"));
                // The dispose listener is registered again further down for the same label. It
                // checks isDisposed, so the label is disposed only once.
                disposeResources(composite, label);
            } else {
                // Responded but has no signals: a bold header and then a numbered list of recovery
                // steps built from translated lines.
                Font headerFont = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_HEADER_BOLD);
                Label headerLabel = new Label(composite, SWT.NONE);
                headerLabel.setText(Translator.getMessage("no.pids.to.display"));
                font = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_BOLD);
                label = new Label(composite, SWT.NONE);
                label.setText(Translator.getMessage("module.or.data.faulty") + "\n\n"
                        + Translator.getMessage("try.the.following") + "\n\n" + "\t1."
                        + Translator.getMessage("close.datalogger") + "\n" + "\t2."
                        + Translator.getMessage("run.network.test") + "\n" + "\t3."
                        + Translator.getMessage("select.refresh.in.run.button") + "\n" + "\t4."
                        + Translator.getMessage("restart.datalogger") + "\n" + "\t5."
                        + Translator.getMessage("contact.support"));
                // Switches off space-grabbing so the header and steps keep their natural size.
                gd.grabExcessVerticalSpace = false;
                gd.grabExcessHorizontalSpace = false;

                headerLabel.setFont(headerFont);
                headerLabel.setLayoutData(gd);
            }
            label.setFont(font);
            label.setLayoutData(gd);
            // The panel stays first among the composite's children but is hidden, so only the
            // messages can be seen.
            moduleSignalSelectionPanel.setVisible(false);
            disposeResources(composite, label);
        }


        // This does not depend on the empty-signals branch above, so a non-responding module with
        // no signals shows both messages.
        if (isResponded == false) {
            Font font = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_HEADER_BOLD);
            Color fgCol = themeEngine.getColor(ThemeColor.HOST_FOREGROUND);
            Label label = new Label(composite, SWT.CENTER);
            label.setText(Translator.getMessage("datalogger.moduledidnotrespond"));
            label.setFont(font);
            label.setLayoutData(gd);
            label.setForeground(fgCol);
            moduleSignalSelectionPanel.setVisible(false);
        }

    }

    private static void disposeResources(Composite composite, Label label) {
        // When the tab composite is disposed, the label is disposed too. The null and isDisposed
        // checks let the listener run safely more than once.
        composite.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                if (label != null && !label.isDisposed()) {
                    label.dispose();
                }
            }
        });
    }

    /**
     * Adds a module tab to the modules panel when signal is not available.
     *
     * @param hmiModule the Hmi module.
     * @param signalPresent whether the module has signals.
     */
    public void addHmiModuleNoData(HmiModule hmiModule, boolean signalPresent) {
        // Adds a tab the same way addHmiModule does, but always hides the selection panel and
        // shows a single message in its place.
        selectedModuleList.add(hmiModule);
        String title = hmiModule.getRuntimeModule().getAcronym() != null ? hmiModule.getRuntimeModule().getAcronym() : hmiModule
                .getRuntimeModule().getTitle();
        LOG.debug("Adding module sub-tab for [{}]", title);
        Composite composite = tabBar.addTab(title, null, null, hmiModule, false, false);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        composite.setLayout(gridLayout);
        hmiSignals = hmiModule.getHmiSignals();
        ModuleSignalSelectionPanel moduleSignalSelectionPanel =
                new ModuleSignalSelectionPanel(composite, getCFRMode(), SWT.NONE, modulesControlPanel, hmiModule,
                        commandBar);
        moduleSignalSelectionPanels.add(moduleSignalSelectionPanel);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.CENTER;
        gd.verticalAlignment = GridData.FILL;
        gd.horizontalSpan = 5;
        gd.verticalSpan = 5;
        Font font;
        Label messageLabel;
        font = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_HEADER_BOLD);
        messageLabel = new Label(composite, SWT.CENTER);
        messageLabel.setFont(font);
        // Without signals it shows the no-signal text. With signals it shows the data-missing text
        // and the support information.
        if (!signalPresent) {
            messageLabel.setText(Translator.getMessage("datalogger.modulenosignal"));
        } else {
            messageLabel.setText(Translator.getMessage("fdrs.data.missing") + "\n\r\n"
                    + Translator.getMessage("fap.support.info"));
        }
        messageLabel.setLayoutData(gd);
        moduleSignalSelectionPanel.setVisible(false);
        disposeResources(composite, messageLabel);
    }

    /**
     * Handler for an update of the PIDs in Use Percentage.
     *
     * @param modulePidsInUsePercentageCommand the command containing the PIDs in Use Percentage.
     */
    public void updateModulePidsInUsePercentage(ModulePidsInUsePercentageCommand modulePidsInUsePercentageCommand) {
        // Applies each percentage to the matching panel and tab but does not check the limit. Only
        // the map-based overload calls checkPercentage.
        Set<Entry<Integer, Integer>> entrySet =
                modulePidsInUsePercentageCommand.getPidsInUsePercentageResults().entrySet();
        for (Entry<Integer, Integer> entry : entrySet) {
            int nodeAddress = entry.getKey();
            int percentage = entry.getValue();
            // All probe nodes map to one probe address, so their entries update the same panel and
            // tab, and the last one in map iteration order wins.
            if (MeasurementHelper.isProbeNode(nodeAddress)) {
                nodeAddress = MeasurementHelper.getProbeNodeAddress();
            }
            ModuleSignalSelectionPanel moduleSignalSelectionPanel = findModuleSignalSelectionPanel(nodeAddress);
            if (moduleSignalSelectionPanel != null) {
                moduleSignalSelectionPanel.setPidsInUsePercentage(percentage);
            }
            // Non-null only for modules that got a ModuleTabItem from ModuleTabProvider.
            ModuleTabItem tabItem = tabMap.get(nodeAddress);
            if (tabItem != null) {
                tabItem.setPidsInUsePercentage(percentage);
            }
        }
    }

    /**
     * Handler for an update of the PIDs in Use Percentage.
     *
     * @param percentagesMap the Map containing the PIDs in Use Percentage.
     * @param targetHmiModule the HmiModule for checking the PIDs in-use for input signals.
     */
    public void updateModulePidsInUsePercentage(Map<Integer, Integer> percentagesMap, HmiModule targetHmiModule) {
        for (Entry<Integer, Integer> entry : percentagesMap.entrySet()) {

            int nodeAddress = entry.getKey();
            int percentage = entry.getValue();

            if (MeasurementHelper.isProbeNode(nodeAddress)) {
                nodeAddress = MeasurementHelper.getProbeNodeAddress();
            }

            // With a target module, only the entry for the target's node address updates a panel,
            // and it returns at once, skipping its tab and the limit check. Example: target 16 and
            // entries 32→50 then 16→80. Entry 32 updates its tab and checks 50; entry 16 sets 80
            // on the panel and stops.
            if (targetHmiModule != null) {

                if (targetHmiModule.getNodeAddress() == nodeAddress) {
                    ModuleSignalSelectionPanel moduleSignalSelectionPanel = findModuleSignalSelectionPanel(nodeAddress);
                    if (moduleSignalSelectionPanel != null) {
                        moduleSignalSelectionPanel.setPidsInUsePercentage(percentage);
                    }
                    return;
                }
            } else {

                ModuleSignalSelectionPanel moduleSignalSelectionPanel = findModuleSignalSelectionPanel(nodeAddress);
                if (moduleSignalSelectionPanel != null) {
                    moduleSignalSelectionPanel.setPidsInUsePercentage(percentage);
                }
            }

            ModuleTabItem tabItem = tabMap.get(nodeAddress);
            if (tabItem != null) {
                tabItem.setPidsInUsePercentage(percentage);
            }

            // Runs for every entry that reaches this point, even when no tab exists for the
            // address, so tabItem may be null.
            checkPercentage(tabItem, percentage);
        }

    }


    /**
     * Method to check the percentage of the tab and display the popup.
     * 
     * @param tabItem : Selected modules tab item
     * @param percentage : Selected tab percentage
     * 
     */
    private void checkPercentage(ModuleTabItem tabItem, int percentage) {
        // The limit is strict: 101 locks the screen and exactly 100 does not. Locking remembers
        // the tab, disables the other tabs, shows the notice and disables the font, save and
        // retrieve buttons.
        if (percentage > 100) {
            tabItemSelected = tabItem;
            tabSelectedDisable();
            showNotificationPopup();
            commandBar.getFontIncButton().setEnabled(false);
            commandBar.getFontDecButton().setEnabled(false);
            commandBar.getSaveButton().setEnabled(false);
            commandBar.getRetrieveButton().setEnabled(false);
            isTabDisable = true;
        } else if (DetermineHmiRDStrategy.getStrategy(getCFRMode()).isExclusive() && tabItem == tabItemSelected) {
            disableNotification();
            commandBar.getFontIncButton().setEnabled(true);
            commandBar.getFontDecButton().setEnabled(true);
            commandBar.getSaveButton().setEnabled(true);
            commandBar.getRetrieveButton().setEnabled(true);
            isTabDisable = false;
            exclusiveEnable = false;
            hmiApplication.getHmiApplicationManager().removeAppExclusive();
            DetermineNewHmiRDStrategy.getStrategy(getCFRMode()).updatePlaybackTabStatus(playbackTabStatus);
            tabItemSelected = null;
            for (TabItem tabItem1 : tabBar.getTabItems()) {
                tabItem1.setEnabled(true);
            }
        }
        else {
        	LOG.info("Neither the percentage is greater than 100 nor the tabItem is equal to tabItem selected.");
        }
    }

    /**
     * Method to make modules tab active.
     * 
     */
    private void tabSelectedDisable() {
        // Without a remembered tab, or when already exclusive, nothing happens. Outside CFR mode
        // the playback tab's enabled state is recorded first, but if the strategy already reports
        // exclusive, the earlier recorded value is kept.
        if (tabItemSelected != null && exclusiveEnable == false) {
            if (getCFRMode() == false) {
                playbackTabStatus = DetermineHmiRDStrategy.getStrategy(getCFRMode()).isExclusive() ? playbackTabStatus
                        : DetermineHmiRDStrategy.getStrategy(getCFRMode()).getPlayBackTabItem().isEnabled();
            }
            hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);
            DetermineNewHmiRDStrategy.getStrategy(getCFRMode()).makeExclusiveDatalogger();
            // Tabs are compared by identity, so only the remembered tab stays enabled.
            for (TabItem tabItem1 : tabBar.getTabItems()) {
                if (tabItem1 != tabItemSelected) {
                    tabItem1.setEnabled(false);
                }
            }
            exclusiveEnable = true;
        }
    }


    /**
     * Method to show the live display is enabled popup once user reaches 100% limit.
     * 
     */
    private void showNotificationPopup() {
        // limitPopupShowing is true while the limit popup is showing. It keeps repeated over-limit
        // updates from opening the popup again until disableNotification has faded it out.
        if (limitPopupShowing == false) {
            limitPopupShowing = true;
            String message =
                    Translator.getMessage("limit.reached") + "\n" + Translator.getMessage("remove.some.continue");
            NotifierDialogPopup.notifyMain(Translator.getMessage("datalogger.parameterselect"), message, 400, 100, true);
        }
    }

    /**
     * Method to disable live display is enabled popup once user decreases limit to less than 100%.
     * 
     */
    private void disableNotification() {
        // The flag is cleared before the fade, so the next time the limit is exceeded the popup
        // opens again.
        if (limitPopupShowing == true) {
            limitPopupShowing = false;
            NotifierDialogPopup.fadeOutDataloggerPidsSelect();
        }
    }

    /**
     * Finds the <code>ModuleSignalSelectionPanel</code> with the given node address.
     *
     * @param nodeAddress the node address to search for.
     * @return the found <code>ModuleSignalSelectionPanel</code> or null if it was not found.
     */
    public ModuleSignalSelectionPanel findModuleSignalSelectionPanel(int nodeAddress) {
        // A linear search in the order modules were added. It returns the first panel whose module
        // has this node address, or null, and every panel must have a non-null module.
        LOG.trace("Searching for module with node address: " + nodeAddress);
        ModuleSignalSelectionPanel foundModuleSignalSelectionPanel = null;
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            HmiModule hmiModule = moduleSignalSelectionPanel.getHmiModule();
            if (hmiModule.getNodeAddress() == nodeAddress) {
                foundModuleSignalSelectionPanel = moduleSignalSelectionPanel;
                break;
            }
        }
        return foundModuleSignalSelectionPanel;
    }

    /**
     * Adds a selection listener.
     *
     * @param listener the selection listener to add.
     */
    public void addSelectionListener(SelectionListener listener) {
        // Does nothing when there is no control panel. That happens for layouts other than 1, 2
        // and 3, or when the command bar's custom control is not a Composite.
        if (modulesControlPanel != null) {
            modulesControlPanel.addSelectionListener(listener);
        }
    }

    /**
     * Removes a selection listener.
     *
     * @param listener the selection listener to remove.
     */
    public void removeSelectionListener(SelectionListener listener) {
        if (modulesControlPanel != null) {
            modulesControlPanel.removeSelectionListener(listener);
        }
    }

    @Override
    public void tabClosed(TabSelectionEvent e) {
        LOG.trace("TabClosed not implementated");
    }

    @Override
    public void tabSelected(TabSelectionEvent e) {
        LOG.debug("{}", e);

        TabItem selectedTabItem = e.getTabItem();
        Composite selectedView = selectedTabItem.getView();
        // The add methods create the selection panel before any message label, so it is always the
        // view's first child and the cast holds.
        Control[] selectedViewChildren = selectedView.getChildren();
        if (selectedViewChildren.length > 0) {
            selectedModuleSignalSelectionPanel = (ModuleSignalSelectionPanel) selectedViewChildren[0];
            // Everything below, including the VCMM connection check, runs only when a control
            // panel exists.
            if (modulesControlPanel != null) {
                modulesControlPanel.setActivePanel(selectedModuleSignalSelectionPanel.getHmiModule());

                // Clears highlights on every panel, not only the newly selected one.
                for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
                    moduleSignalSelectionPanel.clearHighlightedSignal(true);
                }

                selectedModuleSignalSelectionPanel.setFocusOnSearchText();
                SignalSelectTable.setMainSliderFocus(true);
                if (selectedTabItem instanceof ModuleTabItem) {
                    // Moving to a non-VMM tab drops a pending cancelled state, so reloadVCMMtab
                    // will not retry the connection.
                    if ((selectedModuleSignalSelectionPanel.isVmmPanel() == false) && (bDevicePopupCancelled == true)) {
                        bDevicePopupCancelled = false;
                    }
                    // vmm panel selected by user
                    if ((selectedModuleSignalSelectionPanel.isVmmPanel() == true) && (isVCMMDataMissing() == false)) {
                        // create new thread to invoke error popups
                        new HmiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on an HmiThread because checkVCMMConnection can loop
                                // through popups and waits for the device dialog through syncExec.
                                // It is skipped while the filter display is on.
                                if (!FilterDisplayPopupData.getSingleton().getFilterDisplay()) {
                                    checkVCMMConnection();
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    void verifyVCMMConnected() {
        // Reset first so a failed lookup reads as disconnected. Connected means the VCI device
        // exists and its name contains "VCMM"; no device gives false.
        bVCMMDeviceConnected = false;
        VCIDevice vciDevice = CommandHelper.getCommandInvoker().invoke(new GetConnectedVci());
        if (vciDevice != null && vciDevice.getName().contains("VCMM")) {
            bVCMMDeviceConnected = true;
        }
    }

    /**
     * Display modal dialog to allow user to select a device
     */
    private void displaySelectDevicePopup() {
        // syncExec runs the dialog on the display thread and waits for the runnable to finish, so
        // the retry flag holds the onClose result when the caller continues.
        bDivMgrPopupRetry = false;
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                SelectVcmiiDevicePopup selectDevicePopup = new SelectVcmiiDevicePopup();
                ((SelectDeviceScreen) selectDevicePopup).setListener(new SelectDeviceScreenListener() {
                    @Override
                    public void onClose(boolean result, String deviceName, String deviceInstanceName) {
                        bDivMgrPopupRetry = result;
                    }
                });
                selectDevicePopup.doModal();
            }
        });
    }

    /**
     * Display a popup to user which allows them to configure a device if desired.
     */
    private void showDeviceErrorMessage() {
        String title = "settings.choosedevice.VCMM";
        String[] messages = {"vcmm.not.connected"};
        boolean bShowDevMgrPopup;
        // Keeps asking while there is still no VCMM device and showPopup returns true. A retry
        // checks the connection again, and a device dialog result of false ends the loop. When
        // showPopup returns false the loop ends after one pass.
        do {
            bShowDevMgrPopup =
                    SimplePopupRunnable.showPopup("settings.choosedevice.VCMM", messages, "fdt.cancel",
                            "fdt.open.device.mgr");

            if (bShowDevMgrPopup == true) {
                displaySelectDevicePopup();
                if (bDivMgrPopupRetry) {
                    LOG.info("Retry for connection");
                    verifyVCMMConnected();
                } else {
                    break;
                }
            }
        } while ((bVCMMDeviceConnected == false) && (bShowDevMgrPopup == true));
    }


    /**
     * Attempt to validate and then populate the vcmm signal select controls.
     */
    private void checkVCMMConnection() {
        // With a fake connection the device checks are skipped, but the table is still filled
        // using the current connectionStatus.
        if (!Common.checkFakeConnection()) {
            verifyVCMMConnected();
            if (bVCMMDeviceConnected == false) {
                // In fast-track mode no popup is shown, so a missing device goes straight to the
                // cancelled state.
                if (!DetermineNewHmiRDStrategy.getStrategy(getCFRMode()).isFastTrack()) {
                    showDeviceErrorMessage();
                }
                // Checked again because the popup loop may have connected a device. If it is still
                // missing, the table is not filled and reloadVCMMtab can retry later.
                if (bVCMMDeviceConnected == false) {
                    bDevicePopupCancelled = true;
                    return;
                } else if (bDevicePopupCancelled) {
                    bDevicePopupCancelled = false;
                }
            }
            // Reached only with a device connected or a fake connection.
            validateVCMMConnection();
        }
        populatetablevalues();
    }

    private void validateVCMMConnection() {
        VcmmManager vcmmManager = VcmmManager.getInstance();
        // When there is no manager, connectionStatus keeps its previous value.
        if (vcmmManager != null) {
            connectionStatus = vcmmManager.validateMeasurementConection();
        } else {
            LOG.error("VcmmManager is null !!");
        }
    }

    private void populatetablevalues() {
        // Queued on the UI thread. The runnable reads connectionStatus and the active panel when
        // it runs, not when it was queued, so a tab change in between fills whichever panel is
        // active then.
        DisplayUtils.asyncExec(new Runnable() {

            @Override
            public void run() {
                boolean status = connectionStatus;
                if (status) {
                    SignalSelectWidget ssw = selectedModuleSignalSelectionPanel.getSignalSelectWidget();
                    if (ssw instanceof VCMMTable) {
                        ((VCMMTable) ssw).autoPopulatetableItem();
                    }
                }
            }

        });
    }

    /**
     * Clears all configuration details of VCMM select signals when it detects change in device selected.
     */
    public void clearAllConfiguration() {
        // Only panels whose widget is a VCMMTable are affected. Other widgets are skipped.
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            SignalSelectWidget ssw = moduleSignalSelectionPanel.getSignalSelectWidget();
            if (ssw instanceof VCMMTable) {
                ((VCMMTable) ssw).clearAllConfiguration();
            }
        }
    }

    /**
     * Clears selected signal configuration details of VCMM select signals when it detects live display is stopped
     * manually.
     * 
     * @param signals List of VMM signals available in live display.
     */
    public void clearSelectedSignalConfiguration(List<HmiSignal> signals) {
        for (ModuleSignalSelectionPanel panel : moduleSignalSelectionPanels) {
            SignalSelectWidget ssw = panel.getSignalSelectWidget();
            if (ssw instanceof VCMMTable) {
                ((VCMMTable) ssw).clearSelectedSignalConfiguration(signals);
            }
        }
    }

    /**
     * Gets the selected module signal selection panel.
     *
     * @return the selected module signal selection panel.
     */
    public ModuleSignalSelectionPanel getSelectedModuleSignalSelectionPanel() {
        return selectedModuleSignalSelectionPanel;
    }

    /**
     * Get all Selected signals.
     * 
     * @return List of selected signals.
     */
    public List<HmiSignal> getSelectedSignals() {
        // Returns a new list, but only with the active panel's selections. getAllSelectedSignals
        // collects them from every panel.
        List<HmiSignal> allSelectedSignals = new ArrayList<HmiSignal>();
        allSelectedSignals.addAll(selectedModuleSignalSelectionPanel.getSelectedSignals());
        return allSelectedSignals;
    }

    /**
     * Updating an HMI signal select state across all widgets.
     * 
     * @param hmiSignal the HMI signal to update the select state of.
     * @param state the new select state of the HMI signal.
     */
    public void updateSelectedState(HmiSignal hmiSignal, boolean state) {
        // Passed to every panel, so the same signal shown in more than one panel stays in step.
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            moduleSignalSelectionPanel.updateSelectedState(hmiSignal, state);
        }
    }

    /**
     * Get all Signals selected in each slider and map.
     * 
     * @return list of signals.
     */
    public List<HmiSignal> getModuleSelectedSignals() {
        return selectedModuleSignalSelectionPanel.getModuleSelectedSignals();
    }

    /**
     * Clears all selected signals in each slider and map.
     */
    public void clearAllModuleSelectedSignals() {
        // Besides clearing each panel, this sets the signal-added counter of every
        // SignalSelectTable widget back to 0.
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            moduleSignalSelectionPanel.clearModuleSelectedSignals();
            SignalSelectWidget moduleSignalSelectWidget = moduleSignalSelectionPanel.getSignalSelectWidget();
            if (moduleSignalSelectWidget instanceof SignalSelectTable) {
                ((SignalSelectTable) moduleSignalSelectWidget).setSignalAddedCounter(0);
            }
        }
    }

    /**
     * Clears the selected signals of the active module panel.
     */
    public void clearModuleSelectedSignals() {
        selectedModuleSignalSelectionPanel.clearModuleSelectedSignals();
    }

    /**
     * Resets the select all checkbox of the active module panel.
     */
    public void resetSelectAllCheckBox() {
        selectedModuleSignalSelectionPanel.resetingSelectAllCheckBox();
    }

    /**
     * Gets the current highlighted HmiSignal.
     * 
     * @return always null
     */
    public HmiSignal getHighlightedSignal() {
        return null;
    }

    /**
     * Indicator that the current number of selected signals has exceeded the maximum number allowed.
     * 
     * @param exceeded whether or not the number of selected signals has exceeded the maximum.
     */
    public void exceededSignalSelectWidget(boolean exceeded) {
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            moduleSignalSelectionPanel.exceededSignalSelectWidget(exceeded);
        }
    }

    /**
     * Refresh the Signal Select Widget
     */
    public void refreshSignalSelectWidget() {
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            moduleSignalSelectionPanel.refreshSignalSelectWidget();
        }
    }

    /**
     * Adds a <code>SignalsRetrievalListener</code> to the signal select panels.
     *
     * @param listener The listener to add
     */
    public void addSignalRetrievalListener(SignalsRetrievalListener listener) {
        // Stored here and passed to the save and retrieve popups only. Panels never get it
        // directly.
        listeners.add(listener);
    }

    /**
     * Removes a <code>SignalsRetrievalListener</code> from the signal select panels.
     *
     * @param listener The listener to remove
     */
    public void removeSignalRetrievalListener(SignalsRetrievalListener listener) {
        listeners.remove(listener);
    }

    /**
     * Saves the selected signals across all module panels.
     * 
     * @param isLiveDisplayPresent true if livedisplay configurations are available;else false
     * @param captureSettings the capture settings to modify after comparision of config objects.
     */
    public void saveSignals(boolean isLiveDisplayPresent, CaptureSettings captureSettings) {
        Map<Signal, SignalLiveDisplayConfiguration> signalSelectionConfigurations =
                new HashMap<Signal, SignalLiveDisplayConfiguration>();
        // Gathers every selected signal across all modules, together with its configuration,
        // before any popup is shown.
        boolean saveCheckBoxenabled = entryLiveDisplay(signalSelectionConfigurations);

        // Capture settings are updated from the VCMM signals only when no live display was open.
        if (!isLiveDisplayPresent) {
            // Set configuration objects and capture settings only when live display was not opened
            LiveDisplayHelper.updateCaptureSettingBasedOnVcmmSignals(signalSelectionConfigurations, captureSettings);
        }
        // A non-zero "use.showRetreive.popup" property selects the combined save/retrieve popup in
        // save mode. Otherwise the plain save popup gets the map and the capture settings.
        if (PropertyManager.getIntProperty("use.showRetreive.popup", 0) != 0) {
            Set<LiveDisplayConfiguration> configs = LiveDisplaySignalConfig.getAllConfigs();
            com.melbevan.fdt.hmi.datalogger.parameterselect.SaveRetrievalConfigPopup saveSignalSelectionPopup =
                    new SaveRetrievalConfigPopup(selectedModuleList, listeners, signalSelectionConfigurations,
                            saveCheckBoxenabled, false, configs, null, PARAM_SELECT, getCFRMode());
            saveSignalSelectionPopup.doModal();
        } else {
            SaveSignalSelectionPopup saveSignalSelectionPopup =
                    new SaveSignalSelectionPopup(signalSelectionConfigurations, captureSettings, saveCheckBoxenabled, getCFRMode());
            saveSignalSelectionPopup.doModal();
        }
    }

    /**
     * Stores the configuration of a selected signal, reusing the one of the current live display if it has one.
     */
    private void saveSignalConfiguration(Map<Signal, SignalLiveDisplayConfiguration> signalSelectionConfigurations,
            List<SignalId> lastLiveDisplayConfigSignalIds, HmiSignal hmiSignal, SignalId signalID) {
        // Example: the live display holds A then B. Selecting B skips A, reaches B and reuses B's
        // stored configuration under the live display's own Signal key. Selecting C fails the
        // contains test at the first entry and builds a new configuration.
        Map<Signal, SignalLiveDisplayConfiguration> lastLiveDisplaySignalConfiguration =
                getCurrentSignalLiveDisplayConfiguration();
        if (lastLiveDisplaySignalConfiguration != null && !lastLiveDisplaySignalConfiguration.isEmpty()) {

            for (Entry<Signal, SignalLiveDisplayConfiguration> entry : lastLiveDisplaySignalConfiguration.entrySet()) {
                Signal lastSignal = entry.getKey();
                SignalId lastSignalID =
                        new SignalId(lastSignal.getNodeAddress(), lastSignal.getName(), lastSignal.getSignalId(), lastSignal.getLsb(),
                                lastSignal.getMsb());
                // This test does not change between iterations, so a signal absent from the live
                // display always takes the new-configuration path at the first entry.
                if (!lastLiveDisplayConfigSignalIds.contains(signalID)) {

                    checkSignalTypeAndSaveConfig(signalSelectionConfigurations, hmiSignal);
                    return;
                } else if (lastSignalID.equals(signalID)) {
                    signalSelectionConfigurations.put(lastSignal, entry.getValue());
                    return;
                }
            }

        } else {

            checkSignalTypeAndSaveConfig(signalSelectionConfigurations, hmiSignal);

        }
    }

    /**
     * Returns null when there is no current live display configuration. Callers treat null and an
     * empty map the same way.
     */
    private Map<Signal, SignalLiveDisplayConfiguration> getCurrentSignalLiveDisplayConfiguration() {
        LiveDisplayConfiguration lastLiveDisplayConfig = LiveDisplaySignalConfig.getCurrentLiveDisplayConfig();
        Map<Signal, SignalLiveDisplayConfiguration> lastLiveDisplaySignalConfiguration = null;
        if (lastLiveDisplayConfig != null) {
            lastLiveDisplaySignalConfiguration = lastLiveDisplayConfig.getSignalLiveDisplayConfigurations();
        }
        return lastLiveDisplaySignalConfiguration;
    }

    private void handleSaveForCFRMode(Map<Signal, SignalLiveDisplayConfiguration> signalSelectionConfigurations,
            HmiSignal hmiSignal) {
        // In CFR mode this runs after saveSignalConfiguration and puts a newly built configuration
        // under the diagnostic signal key, for every signal type. Any equal key stored just before
        // is replaced.
        if (getCFRMode()) {
            createConfigurationInParameterSelect(signalSelectionConfigurations, hmiSignal);
        }
    }

    private void checkSignalTypeAndSaveConfig(Map<Signal, SignalLiveDisplayConfiguration> signalSelectionConfigurations,
            HmiSignal hmiSignal) {
        // VMM signals get a newly built configuration. Other signals are added with a null
        // configuration, so only the signal is stored.
        if (hmiSignal instanceof VMMSignal) {
            createConfigurationInParameterSelect(signalSelectionConfigurations, hmiSignal);
        } else {
            signalSelectionConfigurations.put(hmiSignal.getDiagnosticSignal(), null);
        }
    }

    private void createConfigurationInParameterSelect(Map<Signal, SignalLiveDisplayConfiguration> signalSelectionConfigurations,
            HmiSignal hmiSignal) {
        SignalLiveDisplayConfiguration config = createSignalConfiguration(hmiSignal);
        signalSelectionConfigurations.put(hmiSignal.getDiagnosticSignal(), config);
    }

    /**
     * @return the signal ids of the current live display configuration
     */
    public List<SignalId> getCurrentLiveDisplayConfigSignalIds() {
        // Returns an empty list when no live display configuration exists. Each id is built from
        // the same five fields, in the same order, as the ids entryLiveDisplay builds for selected
        // signals.
        List<SignalId> lastLiveDisplayConfigSignalIds = new ArrayList<SignalId>();
        Map<Signal, SignalLiveDisplayConfiguration> lastLiveDisplaySignalConfiguration =
                getCurrentSignalLiveDisplayConfiguration();
        if (lastLiveDisplaySignalConfiguration != null && !lastLiveDisplaySignalConfiguration.isEmpty()) {

            for (Entry<Signal, SignalLiveDisplayConfiguration> entry : lastLiveDisplaySignalConfiguration.entrySet()) {
                Signal lastSignal = entry.getKey();
                SignalId lastSignalID =
                        new SignalId(lastSignal.getNodeAddress(), lastSignal.getName(), lastSignal.getSignalId(), lastSignal.getLsb(),
                                lastSignal.getMsb());
                lastLiveDisplayConfigSignalIds.add(lastSignalID);

            }

        }
        return lastLiveDisplayConfigSignalIds;
    }

    /**
     * Retrieves the signals across all module panels.
     */
    public void retrieveSignals() {
        // The configuration map is built here as well. Only the combined popup path below passes
        // it on.
        Set<LiveDisplayConfiguration> configs = LiveDisplaySignalConfig.getAllConfigs();
        Map<Signal, SignalLiveDisplayConfiguration> signalSelectionConfigurations =
                new HashMap<Signal, SignalLiveDisplayConfiguration>();
        boolean saveCheckBoxenabled = entryLiveDisplay(signalSelectionConfigurations);

        if (PropertyManager.getIntProperty("use.showRetreive.popup", 0) != 0) {
            com.melbevan.fdt.hmi.datalogger.parameterselect.SaveRetrievalConfigPopup saveSignalSelectionPopup =
                    new SaveRetrievalConfigPopup(selectedModuleList, listeners, signalSelectionConfigurations,
                            saveCheckBoxenabled, true, configs, null, PARAM_SELECT, getCFRMode());
            saveSignalSelectionPopup.doModal();

        } else {
            // Fast track is switched off only on the plain retrieve path, before any popup opens.
            DetermineHmiRDStrategy.getStrategy(getCFRMode()).setFastTrack(false);
            // With no stored configurations, the user gets a notice instead of the retrieve popup.
            if (configs == null || configs.isEmpty()) {
                String messages[] = {"datalogger.parameterselect.retrieve.no.signals"};
                SimplePopup popup = new SimplePopup("datalogger.parameterselect.retrieve.selected.signals", messages, "fdt.ok");
                popup.doModal();
            } else {
                com.melbevan.fdt.hmi.datalogger.parameterselect.RetrieveSignalSelectionPopup retrieveSignalSelectionPopup =
                        new RetrieveSignalSelectionPopup(selectedModuleList, configs, listeners, null, false, getCFRMode());
                retrieveSignalSelectionPopup.doModal();
            }
        }

    }

    /**
     * Entryto Live-Display action for Parameter select screen.
     * 
     * @param signalSelectionConfigurations Signals in livedisplay.
     * @return whether check boxes in save retrieve popup are enabled/disabled.
     */
    public boolean entryLiveDisplay(Map<Signal, SignalLiveDisplayConfiguration> signalSelectionConfigurations) {
        boolean saveCheckBoxenabled = false;
        // The popup checkboxes are enabled only when the strategy reports entry to live display
        // and at least one signal is selected. With nothing selected the result is false even
        // after entry.
        boolean entryTolivedisplay = DetermineNewHmiRDStrategy.getStrategy(getCFRMode()).isEntrytoLiveDisplay();
        List<SignalId> lastLiveDisplayConfigSignalIds = getCurrentLiveDisplayConfigSignalIds();


        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            HmiModule module = moduleSignalSelectionPanel.getHmiModule();
            List<HmiSignal> hmiSignals = module.getHmiSignals();
            // Uses each signal's isSelected flag across every module, not the widgets' selection
            // lists.
            for (HmiSignal hmiSignal : hmiSignals) {
                if (hmiSignal.isSelected()) {
                    SignalId signalID =
                            new SignalId(hmiSignal.getNodeAddress(), hmiSignal.getName(), hmiSignal.getSignalID(), hmiSignal.getLsb(),
                                    hmiSignal.getMsb());
                    if (entryTolivedisplay) {
                        saveCheckBoxenabled = true;
                        LOG.debug("Entry to livedisplay has occurred");

                    }
                    saveSignalConfiguration(signalSelectionConfigurations, lastLiveDisplayConfigSignalIds, hmiSignal,
                            signalID);
                    handleSaveForCFRMode(signalSelectionConfigurations, hmiSignal);
                }
            }

        }
        return saveCheckBoxenabled;
    }

    /**
     * Toggles between the List and Grid view in the signal select widgets.
     */
    public void toggleListGridView() {
        List<HmiSignal> selectedSignals = new ArrayList<>();
        UserPreferences userPreferences = getUserPreferences();
        if (userPreferences != null && userPreferences.getPreferredView() != null) {
            // The stored preference, when there is one, overrides the current state before it is
            // inverted. Example: a stored "ListView" makes isListView true, and the toggle then
            // switches to grid view.
            isListView = LISTVIEW.equals(userPreferences.getPreferredView());
        }
        isListView = !isListView;
        if (modulesControlPanel != null) {
            modulesControlPanel.toggleGridListViewButton(isListView);
        }
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            // Selected signals are collected from each widget before its view is rebuilt, so they
            // can be applied again afterwards.
            selectedSignals.addAll(moduleSignalSelectionPanel.getSignalSelectWidget().getSelectedSignals());
            if (moduleSignalSelectionPanel.isVmmPanel()) {
                // VMM panels are always rebuilt as list view, whatever the toggle gives.
                moduleSignalSelectionPanel.createSignalSelectionView(true);
            } else {
                moduleSignalSelectionPanel.createSignalSelectionView(isListView);
                // Only list-view SignalSelectTable widgets get their header status refreshed.
                if (isListView && moduleSignalSelectionPanel.getSignalSelectWidget() instanceof SignalSelectTable) {
                    ((SignalSelectTable) moduleSignalSelectionPanel.getSignalSelectWidget()).updateHeaderStatus();
                }
            }
        }
        if (modulesControlPanel != null) {
            modulesControlPanel.getParent().layout(true);
        }
        // Read after the rebuild, so it is the active panel's new widget. The saved selections are
        // applied to that widget only.
        SignalSelectWidget signalSelectWidget = selectedModuleSignalSelectionPanel.getSignalSelectWidget();
        for (HmiSignal hmiSignal : selectedSignals) {
            selectedModuleSignalSelectionPanel.getSignalSelectWidget()
            .updatedSelectedSignal(hmiSignal, hmiSignal.isSelected());
        }
        if (signalSelectWidget != null) {
            signalSelectWidget.setFocus();
        }
        if (modulesControlPanel != null) {
            modulesControlPanel.setActivePanel(selectedModuleSignalSelectionPanel.getHmiModule());
        }
        // Clears highlights on every panel after the rebuild, as tabSelected does on a tab change.
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            moduleSignalSelectionPanel.clearHighlightedSignal(true);
        }
        if (modulesControlPanel != null) {
            modulesControlPanel.setActivePanel(selectedModuleSignalSelectionPanel.getHmiModule());
        }
        // Recomputes PID usage for the new views. This can start or release the over-limit lock.
        updatePidsInUse();
    }


    /**
     * Gets whether the parameter select should be list or grid view.
     *
     * @return true if the parameter select should be list view
     */
    public boolean isListView() {
        return isListView;
    }

    /**
     * Recreates the signal selection views so that they pick up the current fonts.
     */
    public void updateFonts() {
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            // Rebuilds every panel with the current isListView, including VMM panels, which
            // toggleListGridView always builds as list view.
            moduleSignalSelectionPanel.createSignalSelectionView(isListView);
        }
        if (modulesControlPanel != null) {
            modulesControlPanel.getParent().layout(true);
        }
    }

    /**
     * A static nested class holding an explicit reference to the panel. It reads the panel's tab
     * options and writes the panel's tabMap.
     */
    private static class ModuleTabProvider implements TabItemViewProvider {

        private ModulesPanel panel;

        /**
         * The constructor for the ModuleTabProvider.
         *
         * @param panel the parent modules panel.
         */
        public ModuleTabProvider(ModulesPanel panel) {
            this.panel = panel;
        }

        @Override
        public TabItem createTabItem(TabBar tabBar, String tabTitle, String tabImage, Object data) {
            // Every tab in this class is added with an HmiModule as its data, so this cast matches
            // all the add methods.
            HmiModule hmiModule = (HmiModule) data;
            // A module with a runtime module gets a ModuleTabItem that uses the runtime module's
            // spec as its protocol and is registered in tabMap. Other modules get a plain TabItem
            // that never receives PID percentages.
            if (hmiModule.getRuntimeModule() != null) {
                String protocol = hmiModule.getRuntimeModule().getSpec();
                ModuleTabItem item =
                        new ModuleTabItem(tabBar, SWT.NONE, panel.options, tabTitle, tabImage, protocol);
                panel.tabMap.put(hmiModule.getNodeAddress(), item);
                return item;
            }

            return new TabItem(tabBar, SWT.NONE, panel.options, tabTitle, tabImage, false);
        }

        @Override
        public Color getTabItemBackgroundColor(TabItem tabItem) {
            // All five colour hooks return null, so this provider sets no colour for any single
            // tab.
            return null;
        }

        @Override
        public Color getTabItemForegroundColor(TabItem tabItem) {
            return null;
        }

        @Override
        public Color getTabItemSelectedBackgroundColor(TabItem tabItem) {
            return null;
        }

        @Override
        public Color getTabItemSelectedForegroundColor(TabItem tabItem) {
            return null;
        }

        @Override
        public Color getTabItemBorderColor(TabItem tabItem) {
            return null;
        }

        @Override
        public void dispose() {
            // no-op
        }

    }

    @Override
    public void themeChanged(ThemeEngineEvent e) {
        // The same ten options the constructor sets, read again from the new theme. optionsUpdated
        // then passes them on to the tab bar.
        options.setTabBarBackgroundColor(themeEngine.getColor(ThemeColor.APP_TAB_BAR_BACKGROUND));
        options.setTabItemBackgroundColor(themeEngine.getColor(ThemeColor.APP_TAB_ITEM_BACKGROUND));
        options.setTabItemSelectedBackgroundColor(themeEngine.getColor(ThemeColor.APP_TAB_ITEM_SELECTED_BACKGROUND));
        options.setTabItemSelectedForegroundColor(themeEngine.getColor(ThemeColor.APP_TAB_ITEM_SELECTED_FOREGROUND));
        options.setTabItemForegroundColor(themeEngine.getColor(ThemeColor.APP_TAB_ITEM_FOREGROUND));
        options.setTabItemDisabledForegroundColor(themeEngine.getColor(ThemeColor.APP_TAB_ITEM_DISABLED_FOREGROUND));
        options.setTabPaneBackgroundColor(themeEngine.getColor(ThemeColor.APP_TAB_PANE_BACKGROUND));
        options.setTabItemBorderColor(themeEngine.getColor(ThemeColor.APP_TAB_ITEM_BORDER));
        options.setTabOutlineEnabled(themeEngine.getBooleanAttribute(ThemeAttribute.APP_TAB_OUTLINE_SHOW, false));
        options.setTabOutlineColor(themeEngine.getColor(ThemeColor.APP_TAB_OUTLINE));

        if (modulesControlPanel != null) {
            modulesControlPanel.setBackground(themeEngine.getColor(ThemeColor.APP_SUB_TAB_PANE_BACKGROUND));
            modulesControlPanel.setForeground(themeEngine.getColor(ThemeColor.APP_SUB_TAB_ITEM_FOREGROUND));
        }

        tabBar.optionsUpdated();
        LOG.info("ThemeChanged in ModulesPanel");
    }

    /**
     * @return the signals which are checked
     */
    public List<HmiSignal> getAllSelectedSignals() {
        // Collects the selections of every panel, in the order modules were added.
        List<HmiSignal> checkedHmiSignals = new ArrayList<HmiSignal>();
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            checkedHmiSignals.addAll(moduleSignalSelectionPanel.getSelectedSignals());
        }
        return checkedHmiSignals;
    }


    /**
     * Refresh the PID Usage information.
     */
    public void updatePidsInUse() {
        List<HmiSignal> checkedHmiSignals = getAllSelectedSignals();

        List<MDLItem> commandsAndSignals = new ArrayList<>();
        for (HmiSignal hmiSignal : checkedHmiSignals) {
            // Signals are filtered again by isSelected, and GPS module signals are left out, so
            // they never count toward any percentage.
            if (hmiSignal.isSelected() && !DetermineHmiRDStrategy.getStrategyHelper(getCFRMode()).isGPSModule(hmiSignal)) {
                commandsAndSignals.add(hmiSignal.getMDLItem());
            }
        }
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                Map<Integer, Integer> percentagesMap = new HashMap<>();
                // While the filter display is on, the command is not run and the empty map goes
                // through the steps below, so no panel or tab gets a percentage.
                if (!FilterDisplayPopupData.getSingleton().getFilterDisplay()) {
                    percentagesMap =
                            commandInvoker.invoke(new GetPIDinUseCommand(commandsAndSignals));
                }
                LOG.debug("{}", percentagesMap);
                // Thresholds are given to the widgets first. Then the panels and tabs are updated
                // and the over-limit check runs, with no target module.
                setPercentageMap(percentagesMap);
                updateModulePidsInUsePercentage(percentagesMap, null);
            } catch (CommandInvokerException e) {
                // If the command fails, the stored map and all percentages keep their previous
                // values.
                LOG.error("updatePidsInUse failed", e);
            }
        }
    }

    /**
     * Hands the PID usage indicator of the active module to its signal select widget.
     */
    public void setPidUsageIndicator() {

        if (modulesControlPanel != null) {
            // Assumes there is an active panel. The indicator is looked up by the active panel's
            // module.
            PidUsageIndicator pidusageInd =
                    modulesControlPanel.getPidUsageIndicator(selectedModuleSignalSelectionPanel.getHmiModule());
            SignalSelectWidget signalSelectWidget = selectedModuleSignalSelectionPanel.getSignalSelectWidget();
            if (signalSelectWidget != null) {
                signalSelectWidget.setPidUsageIndicator(pidusageInd);
            }
        }

    }

    /**
     * Method to return the list of all Module Signal Selection Panels
     *
     * @return the module signal selection panels
     */
    public List getModuleSignalSelectionPanels() {
        // Returns the internal list itself as a raw type, so changes made by callers affect this
        // panel.
        return moduleSignalSelectionPanels;
    }

    public Map<Integer, Integer> getpercentMap() {
        return this.percentMap;
    }

    public void setPercentageMap(Map<Integer, Integer> percentageMap) {
        // Stores the given map itself and shares it with every widget as its main PID thresholds,
        // then refreshes each panel.
        this.percentMap = percentageMap;
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            moduleSignalSelectionPanel.getSignalSelectWidget().setMainPidsThreshold(percentageMap);
            moduleSignalSelectionPanel.refreshSignalSelectWidget();
        }
    }

    /**
     * Updates the measurement user descriptions in all module panels.
     */
    public void updateMeasurementUserDescription() {
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            moduleSignalSelectionPanel.updateMeasurementUserDescription();
        }
    }

    public void changeToOldDescription(VMMSignal signal) {
        // Passed to every panel, and each one handles the signal itself.
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            moduleSignalSelectionPanel.changeToOldDescription(signal);
        }
    }

    /**
     * Update parameter select config map based on retrieve livedisplay configuration.
     * 
     * @param signal Signal to be added with retrieve configuration assigned
     */
    public void updateParameterSelectConfigMap(HmiSignal signal) {
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            SignalSelectWidget widget = moduleSignalSelectionPanel.getSignalSelectWidget();
            // Only VCMMTable widgets keep a parameter select configuration map, so other widgets
            // are skipped.
            if (widget instanceof VCMMTable) {
                VCMMTable table = (VCMMTable) widget;
                table.updateConfigMapWithRetrievedConfiguration(signal);
            }
        }

    }

    private UserPreferences getUserPreferences() {
        UserPreferences userPreferences = null;
        // Returns null if either exception is thrown. toggleListGridView then keeps its in-memory
        // view state.
        try {
            userPreferences = CommandHelper.getCommandInvoker().invoke(new GetUserPreferences());
        } catch (CommandInvokerException e) {
            LOG.error("Exception while trying to execute command - retrieve current user preferences", e);
        } catch (UserServiceException e) {
            LOG.error("Error occurred trying to retrieve current user preferences", e);
        }
        return userPreferences;
    }

    /**
     * Creates and returns Signal configuration after comparing the values
     * 
     * @param hmiSignal the signal to create the configuration for
     * @return the live display configuration of the signal
     */
    private SignalLiveDisplayConfiguration createSignalConfiguration(HmiSignal hmiSignal) {

        // Defaults used when the signal has no trigger settings: no trigger type, limits 0 to 100,
        // no transition, beep or auto capture, and state -1.
        int areaHeight = 10;
        // local declarations
        double minRange = hmiSignal.getDisplayRangeLow();
        double maxRange = hmiSignal.getDisplayRangeHigh();
        RangeLimitsType triggerType = RangeLimitsType.NONE;
        double triggerLowerLimit = 0.0;
        double triggerUpperLimit = 100.0;
        boolean isTransition = false;
        boolean beepFlag = false;
        boolean autocapture = false;
        int selectedState = -1;
        boolean stateNotEqualTo = false;
        Signal signal = hmiSignal.getDiagnosticSignal();
        Command command = hmiSignal.getDiagnosticCommand();
        Unit cachedUnit = null;
        // The user unit comes from the diagnostic command when there is no diagnostic signal,
        // otherwise from the signal.
        if (signal == null) {
            cachedUnit = Common.getUserUnit(command, hmiSignal.getApplication());
        } else {
            cachedUnit = Common.getUserUnit(signal, hmiSignal.getApplication());
        }

        Units units = null;
        try {
            // Units stay null when there is no user unit or the unit spec lookup fails, and the
            // configuration is then built with null units.
            if (cachedUnit != null) {
                units = cachedUnit.getMdxUnit();
            }
        } catch (NoSuchUnitSpecElementException e) {
            LOG.error("NoSuch Unit Spec Element Exception", e);
        }
        TriggerSettings trigSettings = hmiSignal.getTriggerSettings();
        // When trigger settings exist, every trigger value comes from them instead of the defaults
        // above.
        if (trigSettings != null) {
            triggerType = trigSettings.getTriggerType();
            triggerLowerLimit = trigSettings.getLowerLimit();
            triggerUpperLimit = trigSettings.getUpperLimit();
            isTransition = trigSettings.getTransitionFlag();
            beepFlag = trigSettings.getBeepFlag();
            autocapture = trigSettings.getAutoCapture();
            selectedState = trigSettings.getSelectedState();
            stateNotEqualTo = trigSettings.isStateNotEqualTo();

        }

        PlotType plotType = hmiSignal.getPlotType();
        InstrumentationSettingsConfiguration instrumentationConfiguration = null;
        // An instrumentation configuration is built only for VMM signals that have instrumentation
        // settings. All other signals get null.
        if (hmiSignal instanceof VMMSignal) {
            VMMSignal vmmSignal = (VMMSignal) hmiSignal;
            InstrumentationSettings instrSettings = vmmSignal.getInstrumentationSettings();

            if (instrSettings != null) {
                CalibrateMode calibrateMode = instrSettings.getCalibrateMode();
                ScopeMode scopeMode = instrSettings.getScopeMode();
                AcquireMode acquireMode = instrSettings.getAcquireMode();
                String sampleRateType = instrSettings.getSampleRateType();
                ChannelMathFunction channelMath = instrSettings.getChannelMath();
                double hardwareRange = instrSettings.getHardwareRange();
                long samplePeriod = instrSettings.getSamplePeriod();
                ChannelCoupling coupling = instrSettings.getCoupling();
                Filter filter = instrSettings.getFilter();
                Invert invert = instrSettings.getInvert();
                int offset = instrSettings.getOffset();

                instrumentationConfiguration =
                        new InstrumentationSettingsConfiguration(calibrateMode, scopeMode, hardwareRange, samplePeriod,
                                channelMath, coupling, acquireMode, filter, invert, offset);
                instrumentationConfiguration.setSampleRateType(sampleRateType);
                instrumentationConfiguration.setLiveSamplePeriod(instrSettings.getLiveSamplePeriodPS());
                instrumentationConfiguration.setVcmmBlockSize(instrSettings.getVcmmBlockSize());
                instrumentationConfiguration.setMinMaxType(instrSettings.getMinMaxType());
                instrumentationConfiguration.setMeasurementSignalUserDescription(vmmSignal.getMeasurementSignalUserDescription());
            }

        }
        LOG.trace("Datalogger : creating Signal LiveDisplay Configuration...");
        LOG.trace("triggerType  :{}", triggerType);
        LOG.trace("lowerLimit  :{}", triggerLowerLimit);
        LOG.trace("upperLimit  :{}", triggerUpperLimit);
        LOG.trace("isTransition  :{}", isTransition);
        LOG.trace("beepFlag  :{}", beepFlag);
        LOG.trace("autocapture  :{}", autocapture);
        LOG.trace("selectedState  :{}", selectedState);
        LOG.trace("stateNotEqualTo  :{}", stateNotEqualTo);

        // The fill flag is true only for PlotType.FILL. Display range, trigger values,
        // instrumentation, units and converter are all taken from the signal as gathered above.
        return new SignalLiveDisplayConfiguration(null, -1, areaHeight, minRange, maxRange,
                        plotType == PlotType.FILL ? true : false, triggerType, triggerLowerLimit,
                        triggerUpperLimit, isTransition, selectedState, stateNotEqualTo, instrumentationConfiguration,
                        units, hmiSignal.getConveter());
    }

    /**
     * Method to set isVmmDataMissing
     * 
     * @param isVcmmDataMissing whether the VCMM data is missing
     */
    public void setIsVcmmDataMissing(boolean isVcmmDataMissing) {
        this.isVcmmDataMissing = isVcmmDataMissing;
    }


    /**
     * Method to show error popup in case of no signals or len data is not present If error present then return true
     * 
     */
    private boolean isVCMMDataMissing() {
        // Shows the error popup every time it is called while data is missing. tabSelected calls
        // it on the UI thread before starting the connection check.
        if (isVcmmDataMissing == true) {
            String errorMessage[] = {"datalogger.vcmm.signal.error"};
            SimplePopupRunnable.showPopup("fdt.dataIssue", errorMessage, "fdt.ok");
        }
        return isVcmmDataMissing;
    }

    /**
     * Method calls the check connection method to reload the popup if previous popup was cancelled.
     */
    public void reloadVCMMtab() {
        // Retries only after a cancelled check and only while a VMM panel is active. The thread
        // checks the flag again because a tab change can clear it before the thread runs.
        if ((bDevicePopupCancelled == true) && (selectedModuleSignalSelectionPanel != null)
                && (selectedModuleSignalSelectionPanel.isVmmPanel() == true)) {
            new HmiThread(new Runnable() {
                @Override
                public void run() {
                    if (bDevicePopupCancelled == true) {
                        checkVCMMConnection();
                    }
                }
            }).start();
        }
    }

    /**
     * Returns the selected modules.
     *
     * @return the selected modules.
     */
    public List<HmiModule> getSelectedModuleList() {
        // Returns the internal list itself, so changes made by callers affect the module list
        // passed to the popups.
        return selectedModuleList;
    }

    /**
     * Method to populate corresponding table item
     * 
     * @param retrievedSignal the retrieved signal
     * @param signalLiveDisplayConfiguration the configuration of the retrieved signal
     */
    public void populateCorrespondingTableItem(HmiSignal retrievedSignal,
            SignalLiveDisplayConfiguration signalLiveDisplayConfiguration) {
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            // Passes the retrieved configuration to every VCMMTable, and each table picks its own
            // matching item.
            SignalSelectWidget signalSelectWidget = moduleSignalSelectionPanel.getSignalSelectWidget();
            if (signalSelectWidget instanceof VCMMTable) {
                ((VCMMTable) signalSelectWidget)
                .populateCorrespondingTableItem(retrievedSignal, signalLiveDisplayConfiguration);
            }
        }
    }

    /**
     * Updates the checkboxes of the VCMM tables.
     */
    public void unCheckBox() {
        for (ModuleSignalSelectionPanel moduleSignalSelectionPanel : moduleSignalSelectionPanels) {
            // Only VCMMTable widgets are updated. Other widgets keep their checkbox state.
            SignalSelectWidget signalSelectWidget = moduleSignalSelectionPanel.getSignalSelectWidget();
            if (signalSelectWidget instanceof VCMMTable) {
                ((VCMMTable) signalSelectWidget).updateChecboxes();
            }
        }
    }

    /**
     * Selects the tab corresponding to the active module signal selection panel.
     */
    public void selectActiveTab() {
        // The title is worked out with the same acronym-or-title rule the add methods use for tab
        // titles.
        Module runtimeModule = selectedModuleSignalSelectionPanel.getHmiModule().getRuntimeModule();
        String moduleAcronym =
                (runtimeModule.getAcronym() != null) ? runtimeModule.getAcronym() : runtimeModule.getTitle();
        Boolean isVCMM = selectedModuleSignalSelectionPanel.isVmmPanel();

        if (!tabBar.getTabItems().isEmpty()) {
            // A VMM panel selects the last tab. Otherwise every tab with a matching title is
            // selected in turn, so with duplicate titles the last one is left selected.
            if (isVCMM) {
                tabBar.setSelection(tabBar.getTabItems().get((tabBar.getTabItems().size() - 1)));
            } else {
                for (int i = 0; i < tabBar.getTabItems().size(); i++) {
                    TabItem tabItem = tabBar.getTabItems().get(i);

                    if (tabItem.getTitle().equals(moduleAcronym)) {
                        tabBar.setSelection(tabBar.getTabItems().get(i));
                    }
                }
            }
        }

    }

    /**
     * Release major data structures of the parameter select screen to save resources
     */
    public void clearObjects() {
        // Only the active panel gets clearObjects. After this, most methods here hit null fields,
        // but adding and removing retrieval listeners keeps working on the new empty Vector.
        modulesControlPanel = null;
        if (selectedModuleSignalSelectionPanel != null) {
            selectedModuleSignalSelectionPanel.clearObjects();
            selectedModuleSignalSelectionPanel = null;
        }

        selectedModuleList = null;
        moduleSignalSelectionPanels = null;
        listeners = new Vector<SignalsRetrievalListener>();
        hmiApplication = null;
    }

}

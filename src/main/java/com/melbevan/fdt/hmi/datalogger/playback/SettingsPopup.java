package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultRouteButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabPane;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsPanels;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsProperties;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsUpdateListener;
import com.melbevan.fdt.hmi.host.popups.DialogPopup;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings dialog for one signal with Plot Settings, Range, Triggers and Capture tabs. OK
 * validates the Y range and pushes it to the listeners. The anonymous listeners read and write
 * popup fields, which is why the static-inner warning is suppressed.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")

public class SettingsPopup extends DialogPopup {

    private static final transient Logger LOG = LoggerFactory.getLogger(SettingsPopup.class);

    private TabOptions options;

    protected TabBar tabBar;

    private Font inputFieldLabelFont;

    private Composite plotSettingsView;

    private double rangeHighSelection;
    private double rangeLowSelection;
    private double hardwareRange;
    private long samplePeriod;
    private String sampleRateType;
    private long liveSamplePeriod;
    private int vcmmBlockSize;
    /**
     * Cleared when the popup is disposed.
     */
    private Vector<SettingsUpdateListener> listeners = new Vector<>();
    private List<ConverterState> states;
    //State
    private org.eclipse.swt.widgets.List stateList;
    //Not Equal to Button
    private Button notEqualToButton;
    //State selection
    private int stateSelection = -1;
    //Not Equal To
    private boolean stateNotEqualTo = false;
    //Trigger status label
    private Label statuslabel;
    //Range status label
    private Label rangeStatusLabel;
    private SettingsPanels settingPanel;
    /**
     * Compared to the signal id ignoring case. A matching signal has its range rounded before it
     * is sent.
     */
    public static final String PVT_PRESSURE = "PVT_PRESSURE";

    /**
     * Create the settings popup
     *
     * @param title
     *            - The title of the popup
     * @param props
     *            - The settings properties to use in the initialization
     * @param isFilled
     *            - True if the settings are for fill graphs
     * @param plotSelection
     *            - Currently selected plot selection type
     * @param states
     *            - list of ConverterState
     * @param triggersPresent
     *            - true if triggers are present
     * @param isCurrentRecording
     *            - true if this popup is invoked from the currently recording
     *            session
     * @param ldConfig
     *            - The live display configuration
     * @param signal
     *            - The signal the settings are for
     */
    public SettingsPopup(String title, SettingsProperties props, boolean isFilled, PlotSelectionType plotSelection,
                         List<ConverterState> states, boolean triggersPresent, boolean isCurrentRecording,
                         LiveDisplayConfiguration ldConfig, HmiSignal signal) {
        super(new SettingsPopupOptions(title));
        this.states = states;
        // A VMMSignal gets the VCMM range tab and its getters. Any other signal uses the generic
        // range tab.
        boolean isVcmmSignal = (signal instanceof VMMSignal);
        options = new TabOptions();
        options.setTabBarBackgroundColor(theme.getColor(ThemeItem.APP_TAB_BAR_BG_COLOR_1));
        options.setTabItemBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_BG_COLOR_1));
        options.setTabItemSelectedBackgroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_SEL_BG_COLOR_1));
        options.setTabItemForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));
        options.setTabPaneBackgroundColor(theme.getColor(ThemeItem.APP_TAB_PANE_BG_COLOR_1));
        options.setTabItemDisabledForegroundColor(theme.getColor(ThemeItem.APP_TAB_ITEM_FG_COLOR_1));

        inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);

        // Create the shared widgets
        createTabbedView(options);

        // Must follow createTabbedView, which creates the tabBar the panels are added to.
        settingPanel = new SettingsPanels(tabBar, fieldLabelFont, inputFieldLabelFont, false, isVcmmSignal);
        // Add the Plot Settings tab
        plotSettingsView = settingPanel.createPlotSettingsTab(isFilled, plotSelection.ordinal(), signal);

        if (isVcmmSignal) {
            settingPanel.createVCMMRangeTab(props.getHighValue(), props.getLowValue(), props.getMaxHighRange(),
                    props.getMinLowRange(), signal, props.getUnitString(), props.getInstrumentationSettings(), false);
        } else {
            // Add the Range tab
            settingPanel.createRangeTab(props, states);
        }

        // Add the Triggers tab
        Composite triggerView = tabBar.addTab(Translator.getMessage("datalogger.settings.triggers.tabtitle"), null);
        // The Triggers and Capture tabs are shown but disabled. getTab returns null when there is
        // no tab bar.
        TabItem trigerrTabItem = getTab(triggerView);
        if (trigerrTabItem != null) {
            trigerrTabItem.setEnabled(false);
        }
        // Add the Capture tab
        Composite captureView = tabBar.addTab(Translator.getMessage("datalogger.settings.capture.tabtitle"), null);
        TabItem captureTabItem = getTab(captureView);
        if (captureTabItem != null) {
            captureTabItem.setEnabled(false);
        }

        // Create the label to show the problem with trigger info
        Composite contentArea = getDialogClientArea().getContentsArea();
        // Hidden at start. OK always reports the trigger data as valid, so this label stays
        // hidden.
        statuslabel = new Label(contentArea, SWT.NONE);
        statuslabel.setFont(fieldLabelFont);
        statuslabel.setText(Translator.getMessage("datalogger.settings.problemwithtrigger"));
        statuslabel.setForeground(theme.getColor(ThemeItem.RED_COLOR));
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = 8;
        // Fixed height of 18 px, DPI-scaled, so the layout keeps room for the label while it is
        // hidden.
        gd.heightHint = DisplayScaling.scaleToDpiY(18);
        statuslabel.setLayoutData(gd);
        statuslabel.setVisible(false);
        // Range status label
        Composite rangecontentArea = getDialogClientArea().getContentsArea();
        createRangeStatusLabel(rangecontentArea);

        // Create the OK and Cancel buttons
        createButtonAreaWithSetMarginWidth(2, DisplayScaling.scaleToDpiX(100));
        ButtonWidget okButton = new DefaultRouteButtonWidget(buttonsArea, SWT.NONE);
        okButton.setText(Translator.getMessage("fdt.ok"));
        setButtonLayout(okButton);
        okButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                //Check the input value entered by user and update the button status and display the label
                boolean bCanExit = true;
                // Starts false, so a parse failure in the no-state branch keeps the popup open and
                // shows the range error.
                boolean bRangeCanExit = false;
                RangeLimitsType limitType = null;
                // Without states, the range is checked. With states, it is accepted without any
                // comparison.
                if (states.isEmpty()) {
                    try {
                        if (isVcmmSignal) {
                            rangeHighSelection = settingPanel.getVCMMDisplayRangeHigh();
                            rangeLowSelection = settingPanel.getVCMMDisplayRangeLow();
                            // hardwareRange is only refreshed for VCMM signals. For other signals
                            // the listeners receive its earlier value, which is 0.0 until first
                            // set.
                            hardwareRange = settingPanel.getHardwareRangeSelection();
                        } else {
                            rangeHighSelection = settingPanel.getRangeHighSelection();
                            rangeLowSelection = settingPanel.getRangeLowSelection();
                        }

                        //The high value must be greater than the low value
                        if (rangeHighSelection <= rangeLowSelection) {
                            bRangeCanExit = false;
                        } else {
                            bRangeCanExit = true;
                        }

                    } catch (ParseException | NullPointerException ex) {
                        LOG.error("Invalid Range value." + ex);
                    }
                } else {
                    // get state-signal range limits
                    if (stateList != null) {
                        // getSelectionIndex gives -1 when nothing is selected.
                        stateSelection = stateList.getSelectionIndex();
                    }

                    if (notEqualToButton != null) {
                        stateNotEqualTo = notEqualToButton.getSelection();
                    }

                    try {
                        // Update Range values
                        rangeHighSelection = settingPanel.getRangeHighSelection();
                        rangeLowSelection = settingPanel.getRangeLowSelection();
                    } catch (ParseException | NullPointerException ex) {
                        LOG.error("Invalid Range value." + ex);
                    }
                    // With states, OK always closes. If parsing fails, the range fields keep their
                    // previous values and those are what gets sent.
                    bRangeCanExit = true;
                }

                if (bRangeCanExit) {
                    // PVT_PRESSURE range values are rounded off to whole numbers
                    if (signal.getMDLItem().getSignalId().equalsIgnoreCase(PVT_PRESSURE)) {

                        // %.0f rounds half up, so 12.5 becomes "13", which parses to 13.0, and
                        // -2.5 becomes -3.0.
                        rangeHighSelection = Double.parseDouble(String.format("%.0f", rangeHighSelection));
                        rangeLowSelection = Double.parseDouble(String.format("%.0f", rangeLowSelection));
                    }

                    //Notify the properties listeners of the new Y-range values
                    PlotSelectionType plotSelType = settingPanel.getPlotTypeSelection();

                    // Each listener receives the range, the plot type and the instrumentation
                    // settings in that order.
                    for (SettingsUpdateListener listener : listeners) {
                        listener.updateYRange(rangeHighSelection, rangeLowSelection);
                        listener.updatePlotType(settingPanel.getFillPlotSelection(), plotSelType);
                        listener.updateInstrumentationSettings(hardwareRange, samplePeriod, liveSamplePeriod,
                                sampleRateType, vcmmBlockSize, null);
                    }

                    // Done with this popup
                    dispose();
                } else {
                    // Shows the range error and leaves the popup open. The label is hidden again
                    // only when showHideStatusLabels is called with a valid range.
                    showHideStatusLabels(true, bRangeCanExit);
                }
            }
        });

        ButtonWidget cancelButton = createButton(SWT.NONE, "fdt.cancel");
        cancelButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Simply dispose of the dialog
                dispose();
            }
        });

        // Drops all listeners on dispose, so nothing is notified after the popup closes.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                SettingsPopup.this.widgetDisposed(e);
            }
        });

        // Set the Plot Settings tab as the starting visible tab.
        tabBar.setSelection(tabBar.findTab(plotSettingsView));

        // Pack after everything is added
        pack();
        // Positioned after pack(), so the final size is used.
        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }



    /**
     *
     * @param bCanExit
     *            - Is the trigger data correctly configured
     * @param bRangeCanExit
     *            - Is the graph range set (Low value should be less than high
     *            value)
     */
    private void showHideStatusLabels(boolean bCanExit, boolean bRangeCanExit) {
        // Each label is visible exactly when its flag is false.
        if (!bRangeCanExit) {
            rangeStatusLabel.setVisible(true);
        } else {
            rangeStatusLabel.setVisible(false);
        }

        if (!bCanExit) {
            statuslabel.setVisible(true);
        } else {
            statuslabel.setVisible(false);
        }
    }

    private void widgetDisposed(DisposeEvent e) {
        listeners.removeAllElements();
    }

    /**
     *
     * Creates a label that displays error message when an incorrect range is
     * provided
     *
     * @param rangecontentArea
     */
    private void createRangeStatusLabel(Composite rangecontentArea) {
        rangeStatusLabel = new Label(rangecontentArea, SWT.NONE);
        rangeStatusLabel.setFont(fieldLabelFont);
        rangeStatusLabel.setText(Translator.getMessage("datalogger.settings.problemwithrange"));
        rangeStatusLabel.setForeground(theme.getColor(ThemeItem.RED_COLOR));
        GridData rangeGd = new GridData();
        rangeGd.grabExcessHorizontalSpace = true;
        rangeGd.horizontalAlignment = SWT.FILL;
        rangeGd.verticalAlignment = 8;
        rangeGd.heightHint = DisplayScaling.scaleToDpiY(18);
        rangeStatusLabel.setLayoutData(rangeGd);
        rangeStatusLabel.setVisible(false);
    }

    /**
     * Create the tabs widgets
     */
    private void createTabbedView(TabOptions options) {
        // One-column layout: the tab bar on top and the tab pane filling the rest. It must run
        // before SettingsPanels is built on tabBar.
        Composite contentArea = getDialogClientArea().getContentsArea();

        // Create the layout
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiY(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiX(0);
        contentArea.setLayout(gridLayout);

        // Set it up so we have a tab bar
        tabBar = new TabBar(contentArea, SWT.NONE, options);

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        tabBar.setLayoutData(gd);

        // And save a spot for our tab contents
        TabPane tabPane = new TabPane(contentArea, SWT.NONE, options);

        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.grabExcessVerticalSpace = true;
        gd1.horizontalAlignment = SWT.FILL;
        gd1.verticalAlignment = SWT.FILL;
        tabPane.setLayoutData(gd1);

        // And tell the tabs where the pane is
        tabBar.setTabPane(tabPane);
    }

    /**
     * Add a listener for plot update settings changes
     *
     * @param listener
     *            - The listener to be added
     */
    public void addSettingsUpdateListener(SettingsUpdateListener listener) {
        listeners.add(listener);
    }

    /**
     * Gets the tab for a given view.
     * @param view
     */
    private TabItem getTab(Composite view) {
        // Null when the tab bar has not been created yet.
        TabItem tabItem = null;
        if(tabBar != null) {
            tabItem = tabBar.findTab(view);
        }
        return tabItem;
    }
}

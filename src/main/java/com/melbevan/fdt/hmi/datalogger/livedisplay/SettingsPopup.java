/*
 * Builds and runs a settings popup for one live-display signal, with tabs for plot style, display
 * range, triggers and capture timing on a tab bar whose panels mostly come from a SettingsPanels
 * helper. The full constructor builds either a limit-type trigger tab or, when the signal has
 * converter states, a state-list trigger tab. Its OK handler checks trigger values against bounds
 * taken from the properties, and checks the display range against the panel inputs or the VCMM
 * hardware range. When both checks pass, the new values go to every registered
 * SettingsUpdateListener, the popup disposes itself and a FeedbackConfigDataCommand is sent
 * asynchronously; otherwise red status labels show which check failed. A second constructor opens
 * the same popup with only the capture tab enabled and applies capture durations alone.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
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
import com.melbevan.fdt.hmi.datalogger.commands.FeedbackConfigDataCommand;
import com.melbevan.fdt.hmi.datalogger.livedisplay.popup.BaseSettingsPopup;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings dialog for a plotted signal. The OK handlers read widget state into the selection
 * fields, pass those fields to the registered listeners, and then dispose the popup.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class SettingsPopup extends BaseSettingsPopup {

    private static final Logger LOG = LoggerFactory.getLogger(SettingsPopup.class);

    /**
     * Width in unscaled pixels of the limit-type combo. It goes through DisplayScaling before use.
     */
    private static final int INPUT_FIELD_WIDTH = 230;

    /**
     * Tab bar that owns every tab. It is created in createTabbedView and handed to SettingsPanels,
     * so it must exist before any tab is built.
     */
    protected TabBar tabBar;

    private Font inputFieldLabelFont;
    private Composite plotSettingsView;

    /**
     * Capture durations are read from the panel only when OK is pressed, and are then compared
     * with the live-display configuration to decide whether recordings are affected.
     */
    private int durationSelection;
    private int preTriggerDurationSelection;

    private Composite triggerView;
    private Combo limitTypeCombo;

    /**
     * Display range chosen on OK, taken from the VCMM display range or from the range tab. For
     * PVT_PRESSURE it is rounded to whole numbers before it is applied.
     */
    private double rangeHighSelection;
    private double rangeLowSelection;
    /**
     * Hardware limit of a VCMM signal, set by getVCMMRanges. The accepted range is symmetric
     * around zero: for a limit of 20, values from -20 to 20 pass.
     */
    private double hardwareRange;
    /**
     * These instrumentation values are passed unchanged to each listener's
     * updateInstrumentationSettings when OK succeeds.
     */
    private long samplePeriod;
    private String sampleRateType;
    private long liveSamplePeriod;
    private int vcmmBlockSize;

    private Label triggerHighLabel;
    private Label triggerLowLabel;
    private Text triggerHighTextField;
    private Text triggerLowTextField;
    /**
     * Trigger bounds taken from the properties' max-high and min-low range, rounded to two
     * decimals in createTriggersTab. Both stay 0.0 when no properties are given.
     */
    private double triggerHighRange;
    private double triggerLowRange;

    private Group alertTypeGroup;
    private Group alertOnGroup;

    private Button autoCaptureButton;
    private Button beepButton;
    private Button transitionButton;
    private Button conditionButton;
    /**
     * Listeners registered through addSettingsUpdateListener. The list is cleared when the popup
     * is disposed, so notifying them has to happen before dispose().
     */
    private Vector<SettingsUpdateListener> listeners = new Vector<>();
    /**
     * Converter states of the signal. A non-empty list switches the trigger tab to state
     * selection, and the OK handler then reads the state list instead of the limit-type combo.
     */
    private List<ConverterState> states;
    private org.eclipse.swt.widgets.List stateList;
    private Button notEqualToButton;

    /**
     * Index last recorded by stateSelectionChanges, or -1 when no state is selected. Selecting the
     * recorded index again clears the selection.
     */
    private int stateListSelection = -1;
    /**
     * State trigger values written into the feedback data on OK. They keep -1 and false unless the
     * popup runs in state mode.
     */
    private int stateSelection = -1;
    private boolean stateNotEqualTo = false;

    /**
     * Red label shown when the trigger check fails. Any change to an alert checkbox or radio hides
     * it again.
     */
    private Label statuslabel;
    /**
     * Red label shown when the range check fails.
     */
    private Label rangeStatusLabel;
    private SettingsPanels settingPanel;
    private double triggerHighSelection;
    private double triggerLowSelection;
    private Composite captureTab;
    private Composite rangeView;
    /**
     * Default-locale parser for user-typed numbers. String.format also uses the default locale, so
     * text produced with "%.2f" parses back with the same decimal separator.
     */
    private NumberFormat nf = NumberFormat.getInstance();
    /**
     * Signal id compared without case on OK. The range of this signal is rounded to whole numbers
     * before it is applied.
     */
    public  static final String PVT_PRESSURE="PVT_PRESSURE";

    /**
     * Full settings popup. The tabs are built in tab-bar order (plot, range, triggers, capture),
     * then the status labels and buttons are added, and the popup is packed and moved above the
     * root composite.
     */
    public SettingsPopup(String title, SettingsProperties props, boolean isFilled, PlotSelectionType plotSelection, List<ConverterState> states,
                         boolean triggersPresent, boolean isCurrentRecording, LiveDisplayConfiguration ldConfig, HmiSignal signal) {
        super(title);

        boolean isVCMMSignal = signal instanceof VMMSignal;
        // Opening invokes SettingsCommand(false, false). OK invokes (true, true) and Cancel
        // invokes (true, false).
        CommandHelper.getCommandInvoker().invoke(new SettingsCommand(false, false));
        this.states = states;
        initialiseRangeLimitTypes();
        inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
        createTabbedView(options);

        // SettingsPanels receives the tab bar, so it can only be built after createTabbedView.
        settingPanel = new SettingsPanels(tabBar, fieldLabelFont, inputFieldLabelFont, false, isVCMMSignal);
        plotSettingsView = settingPanel.createPlotSettingsTab(isFilled, plotSelection.ordinal(),signal);
        // A VCMM signal gets a VCMM range tab built from the property limits and instrumentation
        // settings, and rangeView stays null. Every other signal gets the ordinary range tab,
        // whose composite is kept for tab enabling.
        if (isVCMMSignal) {
            settingPanel.createVCMMRangeTab(props.getHighValue(), props.getLowValue(), props.getMaxHighRange(), props.getMinLowRange(),
                                            signal, props.getUnitString(), props.getInstrumentationSettings(), true);
        } else  {
            rangeView = settingPanel.createRangeTab(props, states);
        }

        // With converter states the trigger is a state choice from a list; without them it is a
        // limit type with high and low values.
        if (!states.isEmpty()) {
            createStatesTriggersTab(props.getTriggerSettings(), isVCMMSignal);
        } else {
            createTriggersTab(props, isVCMMSignal);
        }

        // Sets the duration spinner maximum before createCaptureTab builds the capture tab.
        updateCaptureDurationLimit(props, ldConfig);
        captureTab = settingPanel.createCaptureTab(props.getCaptureSettings());
        final Composite contentArea = getDialogClientArea().getContentsArea();
        statuslabel = new Label(contentArea, SWT.NONE);
        statuslabel.setFont(fieldLabelFont);
        statuslabel.setText(Translator.getMessage("datalogger.settings.problemwithtrigger"));
        statuslabel.setForeground(theme.getColor(ThemeItem.RED_COLOR));
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = 8;
        gd.heightHint = DisplayScaling.scaleToDpiY(18);
        statuslabel.setLayoutData(gd);
        // Stays hidden until a failed OK shows it through showHideStatusLabels.
        statuslabel.setVisible(false);

        final Composite rangecontentArea = getDialogClientArea().getContentsArea();
        createRangeStatusLabel(rangecontentArea);
        createButtonAreaWithSetMarginWidth(2, DisplayScaling.scaleToDpiX(100));
        final ButtonWidget okButton = new DefaultRouteButtonWidget(buttonsArea, SWT.NONE);
        okButton.setText(Translator.getMessage("fdt.ok"));
        setButtonLayout(okButton);

        // OK keeps two flags. bCanExit covers the trigger settings and bRangeCanExit covers the
        // display range. Both start false and must end true before anything is applied.
        okButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(final MouseEvent e) {
                boolean bCanExit = false;
                boolean bRangeCanExit = false;

                int index;
                // The index comes from the limit-type combo without states and from the state list
                // with states. In both cases -1 means nothing is selected.
                if (states.isEmpty()) {
                    index = limitTypeCombo.getSelectionIndex();
                } else {
                    index = stateList.getSelectionIndex();
                }

                // With no selection the trigger check passes at once. With a selection it passes
                // only if the transition or condition radio is selected, and otherwise bCanExit
                // stays false.
                if (index > -1) {
                    if (transitionButton.getSelection() || conditionButton.getSelection()) {
                        if (states.isEmpty()) {
                            int limitTypeIndex = limitTypeCombo.getSelectionIndex();
                            RangeLimitsType rlt = rangeLimit[limitTypeIndex].getRangeType();
                            
                            // The high field passes when empty or within triggerHighRange. A
                            // larger value is clamped to the bound unless the type is UPPER,
                            // INSIDE or OUTSIDE, where it is rejected. Example: bound 100, entry
                            // 120: with UPPER the check fails, and with another type
                            // triggerHighSelection becomes 100.
                            String valueStr = triggerHighTextField.getText();
                            if (!valueStr.isEmpty()) {
                                try {
                                    // NumberFormat.parse reads only the leading number in the
                                    // text, so the stored value may cover only part of what was
                                    // typed.
                                    double value = nf.parse(valueStr).doubleValue();
                                    if (value <= triggerHighRange) {
                                        bCanExit = true;
                                        triggerHighSelection = value;
                                    } else if (rlt != RangeLimitsType.UPPER && rlt != RangeLimitsType.INSIDE && rlt != RangeLimitsType.OUTSIDE) {
                                        bCanExit = true;
                                        triggerHighSelection = triggerHighRange;
                                    }
                                } catch (ParseException | NullPointerException ex) {
                                    LOG.error("Invalid higher trigger value." + ex);
                                }
                            } else {
                                bCanExit = true;
                            }

                            // The low field is checked only when the high field passed. The flag
                            // is reset so the low field must pass on its own terms, with LOWER,
                            // INSIDE or OUTSIDE rejecting values below triggerLowRange.
                            if (bCanExit) {
                                bCanExit = false;
                                valueStr = triggerLowTextField.getText();
                                if (!valueStr.isEmpty()) {
                                    try {
                                        double value = nf.parse(valueStr).doubleValue();
                                        if (value >= triggerLowRange) {
                                            bCanExit = true;
                                            triggerLowSelection = value;
                                        } else if (rlt != RangeLimitsType.LOWER && rlt != RangeLimitsType.INSIDE && rlt != RangeLimitsType.OUTSIDE) {
                                            bCanExit = true;
                                            triggerLowSelection = triggerLowRange;
                                        }
                                    } catch (ParseException | NullPointerException ex) {
                                        LOG.error("Invalid lower trigger value." + ex);
                                    }
                                } else {
                                    bCanExit = true;
                                }
                            }

                            // For combo entries above index 2 the high trigger must be strictly
                            // above the low trigger. Example: high 5 and low 5 fail.
                            if (bCanExit && index > 2 && triggerHighSelection <= triggerLowSelection) {
                                // high value not above low value
                                bCanExit = false;
                            }
                        } else {
                            // In state mode a selected state with either radio selected is enough;
                            // no values are compared.
                            bCanExit = true;
                        }
                    }
                } else {
                    bCanExit = true;
                }

                double negHardwareRange;
                RangeLimitsType limitType = null;

                // Without states the range comes from the VCMM fields (which also set the hardware
                // bounds) or from the range tab. A parse failure leaves bRangeCanExit false.
                if (states.isEmpty()) {
                    try {
                        // 0 is the lower hardware bound only for non-VCMM signals, and for them
                        // checkVCMMRangesWithinHardwareRange does not read it.
                        negHardwareRange = 0;
                        if (isVCMMSignal) {
                            negHardwareRange = getVCMMRanges();
                        }
                        else {
                            rangeHighSelection = settingPanel.getRangeHighSelection();
                            rangeLowSelection = settingPanel.getRangeLowSelection();
                        }
                        if(index > -1) {
                            // limitType stays null when no limit type is selected, and that null
                            // is passed on to the feedback data and listeners.
                            limitType = rangeLimit[index].getRangeType();
                        }
                        // An empty or inverted range fails before the hardware check. Example:
                        // high 10 and low 10 fail.
                        if (rangeHighSelection <= rangeLowSelection) {
                            bRangeCanExit = false;
                        } else {
                            bRangeCanExit = checkVCMMRangesWithinHardwareRange(isVCMMSignal, negHardwareRange);
                        }
                    } catch (ParseException | NullPointerException ex) {
                        LOG.error("Invalid Range value." + ex);
                    }

                } else {
                    stateSelection = stateList.getSelectionIndex();
                    stateNotEqualTo = notEqualToButton.getSelection();
                    // In state mode a parse failure fails the range check. Otherwise the range
                    // check passes.
                    try {
                        rangeHighSelection = settingPanel.getRangeHighSelection();
                        rangeLowSelection = settingPanel.getRangeLowSelection();
                        bRangeCanExit = true;
                    } catch (ParseException e1) {
                        LOG.error("Invalid Range value." + e1);
                    }
                }

                if (bCanExit && bRangeCanExit) {
                    // Rounds both range ends to whole numbers. "%.0f" rounds half up, so 12.5
                    // becomes "13" and parses to 13.0.
                    if (signal.getMDLItem().getSignalId().equalsIgnoreCase(PVT_PRESSURE)) {
                        rangeHighSelection = Double.parseDouble(String.format("%.0f", rangeHighSelection));
                        rangeLowSelection = Double.parseDouble(String.format("%.0f", rangeLowSelection));
                    }
                    // Recording settings count as changed when the duration or the pre-trigger
                    // duration differs from the live-display configuration. Example: playback 30
                    // to 20 sets the flag.
                    boolean manualRecordingChanged = false;
                    durationSelection = settingPanel.getCaptureDurationSelection();
                    LOG.info("playBackDuration is.......  " + durationSelection);
                    preTriggerDurationSelection = settingPanel.getCapturePreTriggerDuration();
                    if(durationSelection != ldConfig.getPlaybackDuration() || !(preTriggerDurationSelection == ldConfig.getPreTriggerDuration())){
                        manualRecordingChanged = true;
                    }
                    LOG.info("pretriggerduration is.....   " + preTriggerDurationSelection);
                    PlotSelectionType plotSelType = settingPanel.getPlotTypeSelection();
                    // Feedback data starts from the original properties and plot choice, and the
                    // setters then add the values chosen in this dialog.
                    FeedbackConfigurationData feedbackData = new FeedbackConfigurationData(title, props, isFilled, plotSelection);
                    feedbackData.setNewPlotType(plotSelType);
                    feedbackData.setFillednew(settingPanel.getFillPlotSelection());
                    feedbackData.setCaptureSettings(durationSelection, preTriggerDurationSelection);
                    feedbackData.setNewRangeValue(rangeHighSelection, rangeLowSelection);
                    feedbackData.setTriggerSettings(triggerHighSelection, triggerLowSelection, limitType,
                            autoCaptureButton.getSelection(), beepButton.getSelection(), transitionButton.getSelection(), stateSelection, stateNotEqualTo);
                    // Each listener gets the previous playback duration first, then range,
                    // triggers, instrumentation, plot type and capture timing. Button states are
                    // read here, before dispose() runs.
                    for (SettingsUpdateListener listener : listeners) {
                        // The previous duration comes from the properties the popup opened with,
                        // not from the live-display configuration.
                        int previousDuration = props.getCaptureSettings().getPlayBackDuration();
                        listener.setPreviousDurationSelection(previousDuration);
                        listener.updateYRange(rangeHighSelection, rangeLowSelection);
                        listener.updateTriggers(triggerHighSelection, triggerLowSelection, limitType,
                                autoCaptureButton.getSelection(), beepButton.getSelection(), transitionButton.getSelection(), stateSelection, stateNotEqualTo);
                        listener.updateInstrumentationSettings(hardwareRange,samplePeriod,liveSamplePeriod,sampleRateType,vcmmBlockSize,null);
                        listener.updatePlotType(settingPanel.getFillPlotSelection(), plotSelType);
                        listener.updateCaptureSettings(durationSelection, preTriggerDurationSelection);
                    }
                    // dispose() runs widgetDisposed, which clears the listener list and disposes
                    // the trigger text fields. All widget reads above must therefore happen before
                    // this call.
                    dispose();
                    // Tells the user that recordings are affected, but only when triggers or a
                    // current recording exist and the capture timing changed. The popup is shown
                    // before the feedback command is sent.
                    if ((triggersPresent || isCurrentRecording) && manualRecordingChanged) {
                        String[] messages = { "datalogger.settings.affect.recordings" };
                        SimplePopup globalSettingsPopup = new SimplePopup("fdt.settings", messages, "fdt.ok");
                        globalSettingsPopup.doModal();
                    }
                    // Sends the feedback asynchronously, so the application may receive it after
                    // this handler returns.
                    passFeedbackDataToApplication(feedbackData);
                    CommandHelper.getCommandInvoker().invoke(new SettingsCommand(true,true));
                }else {
                    // On failure the popup stays open and each status label shows or hides
                    // according to its own check.
                    showHideStatusLabels(bCanExit,bRangeCanExit);
                }
            }
        });

        final Shell popupShell = this.getShell();
        // Enter on the popup shell is routed to the OK button's mouse-down listener as long as the
        // button still exists. Setting doit to false stops the default Return traversal.
        final TraverseListener returnListener = new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent e) {
                if ((e.detail == SWT.TRAVERSE_RETURN) &&
                    !((okButton == null) || okButton.isDisposed())) {
                    Event event = new Event();
                    event.widget = okButton;
                    okButton.notifyListeners(SWT.MouseDown, event);
                    e.doit = false;
                }
            }
        };
        // Added to the shell rather than to the popup, so the dispose listener below removes it
        // again.
        popupShell.addTraverseListener(returnListener);

        final ButtonWidget cancelButton = createButton(SWT.NONE, "fdt.cancel");
        setButtonLayout(cancelButton);
        cancelButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(final MouseEvent e) {
                // Cancel applies nothing and only signals the close with the (true, false) flags.
                dispose();
                CommandHelper.getCommandInvoker().invoke(new SettingsCommand(true,false));
            }
        });

        // On disposal the text fields and listeners are released, and the Return listener is
        // detached from the shell if the shell is still alive.
        this.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                SettingsPopup.this.widgetDisposed();
                if (!popupShell.isDisposed()) {
                    popupShell.removeTraverseListener(returnListener);
                }
            }
        });

        // Tabs are selected and disabled only after every tab exists, because setSelectionTab
        // looks them up by composite.
        setSelectionTab(plotSelection);
        // Packing uses computeSize, which enforces the 300 by 400 minimum.
        pack();

        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }

    /**
     * A table plot opens on the trigger tab with the plot and range tabs disabled; every other
     * plot opens on the plot tab. When static signals are present the trigger tab is disabled with
     * a tooltip, and a table plot falls back to the capture tab.
     */
    private void setSelectionTab(PlotSelectionType plotSelection) {
        TabItem triggerTab = tabBar.findTab(triggerView);
        if (plotSelection == PlotSelectionType.TABLE_ITEM) {
            tabBar.setSelection(triggerTab);
            disableTab(plotSettingsView, rangeView);
        } else {
            tabBar.setSelection(tabBar.findTab(plotSettingsView));
        }
        // The tooltip is set on the trigger tab's parent.
        if (triggerTab != null && LiveDisplayHelper.isStaticSignalsPresent()) {
            triggerTab.setEnabled(false);
            triggerTab.getParent().setToolTipText(Translator.getMessage("not.available.with.ff.or.ss.data"));
            if (plotSelection == PlotSelectionType.TABLE_ITEM) {
                tabBar.setSelection(tabBar.findTab(captureTab));
            }
        }
    }

    /**
     * rangeView is only assigned for non-VCMM signals, so the range lookup may be given null. Each
     * lookup result is null-checked before it is disabled.
     */
    private void disableTab(Composite plotSettingsView, Composite rangeView) {
        TabItem plotTab = tabBar.findTab(plotSettingsView);
        if (plotTab != null) {
            plotTab.setEnabled(false);
        }
        TabItem rangeTab = tabBar.findTab(rangeView);
        if (rangeTab != null) {
            rangeTab.setEnabled(false);
        }
    }

    /**
     * Sets the capture duration spinner maximum from the VCMM signals in the live configuration.
     * DLC_PINS gives 5. A VCMM signal with sample period at most 1,000,000 gives 10. Any other
     * VCMM signal gives 30, and no VCMM signals give 120.
     */
    private void updateCaptureDurationLimit(SettingsProperties props, LiveDisplayConfiguration ldConfig) {
        boolean modifyCaptureSettings = false;
        boolean vcmmSignalsPresent = false;
        boolean isDLCPresent = false;
        double highValue;
        Map<Signal,SignalLiveDisplayConfiguration> configMap = ldConfig.getSignalLiveDisplayConfigurations();
        // Non-VCMM entries are skipped. The first DLC_PINS entry ends the loop, because its limit
        // of 5 wins whatever other entries would set.
        for(Map.Entry<Signal, SignalLiveDisplayConfiguration> entry: configMap.entrySet()){
            if(entry.getKey().isVcmm()){
                vcmmSignalsPresent = true;
            } else {
                continue;
            }
            if(entry.getKey().isVcmm() && entry.getKey().getSignalId().equals("DLC_PINS")){
                isDLCPresent = true;
                break;
            } else if(entry.getKey().isVcmm() && (entry.getValue().getInstrumentationConfiguration().getSamplePeriod() <= 1000000L)){
                modifyCaptureSettings = true;
            }
        }

        if(isDLCPresent){
            highValue = 5.0;
        } else if(vcmmSignalsPresent && modifyCaptureSettings){
            highValue = 10.0;
        } else if(vcmmSignalsPresent){
            highValue = 30.0;
        } else {
            highValue = 120.0;
        }

        settingPanel.setDurationSpinnerHigh(highValue);
    }

    /**
     * Only VCMM signals are bounded by hardware. Example: hardware range 20 rejects a high of 25
     * or a low of -21, and accepts 20 and -20.
     */
    private boolean checkVCMMRangesWithinHardwareRange(boolean isVCMMSignal, double negHardwareRange) {
        boolean bRangeCanExit;
        if (isVCMMSignal) {
            if (rangeHighSelection > hardwareRange || rangeLowSelection < negHardwareRange) {
                bRangeCanExit = false;
            }
            else {
                bRangeCanExit = true;
            }
        }
        else {
            bRangeCanExit = true;
        }
        return bRangeCanExit;
    }

    /**
     * Reads the VCMM display range into the selection fields and stores the hardware range as a
     * side effect. It returns the negated hardware range as the lower bound, so 50 gives -50.
     */
    private double getVCMMRanges() throws ParseException {
        rangeHighSelection = settingPanel.getVCMMDisplayRangeHigh();
        rangeLowSelection = settingPanel.getVCMMDisplayRangeLow();
        hardwareRange = settingPanel.getHardwareRange();
        return -1 * hardwareRange;
    }

    /**
     * Capture-only popup. All tabs are built so the layout matches, but only the capture tab stays
     * enabled and OK applies nothing except the durations.
     */
    public SettingsPopup(String title, SettingsProperties props, LiveDisplayConfiguration ldConfig) {
        super(title);
        CommandHelper.getCommandInvoker().invoke(new SettingsCommand(false, false));
        initialiseRangeLimitTypes();
        inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
        createTabbedView(options);

        settingPanel = new SettingsPanels(tabBar, fieldLabelFont, inputFieldLabelFont, false, false);
        updateCaptureDurationLimit(props, ldConfig);
        // Plot tab is built with fill off, plot index 1 and no signal. It is disabled below.
        plotSettingsView = settingPanel.createPlotSettingsTab(false, 1,null);
        rangeView = settingPanel.createRangeTab(props, null);
        // Null properties make the trigger tab use NONE defaults with zero bounds, so the tab
        // builds without a signal.
        createTriggersTab(null, false);
        captureTab = settingPanel.createCaptureTab(props.getCaptureSettings());
        final Composite contentArea = getDialogClientArea().getContentsArea();
        statuslabel = new Label(contentArea, SWT.NONE);
        statuslabel.setFont(fieldLabelFont);
        statuslabel.setText(Translator.getMessage("datalogger.settings.problemwithtrigger"));
        statuslabel.setForeground(theme.getColor(ThemeItem.RED_COLOR));
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = 8;
        gd.heightHint = DisplayScaling.scaleToDpiY(18);
        statuslabel.setLayoutData(gd);
        statuslabel.setVisible(false);
        
        final Composite rangecontentArea = getDialogClientArea().getContentsArea();
        createRangeStatusLabel(rangecontentArea);
        createButtonAreaWithSetMarginWidth(2,DisplayScaling.scaleToDpiX(100));
        final ButtonWidget okButton = new DefaultRouteButtonWidget(buttonsArea, SWT.NONE);
        okButton.setText(Translator.getMessage("fdt.ok"));
        setButtonLayout(okButton);

        // No validation happens here: the durations are read, passed to every listener, and the
        // popup closes with the (true, true) flags.
        okButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(final MouseEvent e) {
                durationSelection = settingPanel.getCaptureDurationSelection();
                LOG.info("playBackDuration is.......  " + durationSelection);
                preTriggerDurationSelection = settingPanel.getCapturePreTriggerDuration();
                LOG.info("pretriggerduration is.....   " + preTriggerDurationSelection);

                for (SettingsUpdateListener listener : listeners) {
                    // Each listener gets the previous playback duration before the new capture
                    // settings.
                    int previousDuration = props.getCaptureSettings().getPlayBackDuration();
                    listener.setPreviousDurationSelection(previousDuration);
                    listener.updateCaptureSettings(durationSelection, preTriggerDurationSelection);
                }

                dispose();
                CommandHelper.getCommandInvoker().invoke(new SettingsCommand(true,true));
            }
        });
        final ButtonWidget cancelButton = createButton(SWT.NONE, "fdt.cancel");
        setButtonLayout(cancelButton);
        cancelButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(final MouseEvent e) {
                dispose();
                CommandHelper.getCommandInvoker().invoke(new SettingsCommand(true,false));
            }
        });

        this.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                SettingsPopup.this.widgetDisposed();
            }
        });

        // The capture tab is selected first, then the other three tabs are disabled where they
        // were found.
        tabBar.setSelection(tabBar.findTab(captureTab));
        TabItem plotTab = tabBar.findTab(plotSettingsView);
        if(plotTab != null) {
            plotTab.setEnabled(false);
        }
        TabItem rangeTab = tabBar.findTab(rangeView);
        if(rangeTab != null) {
            rangeTab.setEnabled(false);
        }
        TabItem triggerTab = tabBar.findTab(triggerView);
        if(triggerTab != null) {
            triggerTab.setEnabled(false);
        }

        pack();

        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }

    /**
     * Each red label is shown exactly when its own check failed, so both can be visible at once.
     */
    private void showHideStatusLabels(boolean bCanExit,boolean bRangeCanExit){
        if (!bRangeCanExit) {
                rangeStatusLabel.setVisible(true);
            }else {
                rangeStatusLabel.setVisible(false);
            }
            if (!bCanExit) {
                statuslabel.setVisible(true);
            } else {
                statuslabel.setVisible(false);
            }
        }
    
    /**
     * Sends the feedback configuration asynchronously. Success and failure are only logged. If no
     * command invoker is available nothing is sent, and a synchronous invoker exception is logged.
     */
    public void passFeedbackDataToApplication(FeedbackConfigurationData data) {
        FeedbackConfigDataCommand fbCommand = new FeedbackConfigDataCommand(data);
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            try {
                LOG.info("Registering receiver FeedbackConfigDataCommand...");
                commandInvoker.invokeAsync(fbCommand, new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(Void result) {
                        LOG.info("passFeedbackDataToApplication ---- Command Success");
                    }

                    @Override
                    public void onCommandExecutionError(Exception e) {
                        LOG.error("passFeedbackDataToApplication ---- Command FAILED", e);
                    }
                });
            } catch (CommandInvokerException e) {
                LOG.error("passFeedbackDataToApplication ---- Command FAILED", e);
            }
        }

    }
    
    /**
     * Same layout as the trigger status label, hidden until a range check fails.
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
     * Builds the limit-type trigger tab: a limit-type combo, high and low fields labelled with
     * their bounds, and the alert groups. With null properties every value is zero and the type is
     * NONE.
     */
    private void createTriggersTab(SettingsProperties props, final boolean isVCMMSignal) {
        TriggerSettings  triggerSettings;
        double maxHigh;
        double minLow;
        double mdlRangeHigh;
        double mdlRangeLow;
        if (props != null) {
            triggerSettings = props.getTriggerSettings();
            maxHigh = props.getMaxHighRange();
            minLow = props.getMinLowRange();
            mdlRangeHigh = props.getDefaultDisplayRangeHigh();
            mdlRangeLow = props.getDefaultDisplayRangeLow();
        } else {
            triggerSettings = new TriggerSettings(0.0, 0.0, RangeLimitsType.NONE, false, false, false);
            maxHigh = 0.0;
            minLow = 0.0;
            mdlRangeHigh = 0.0;
            mdlRangeLow = 0.0;
        }

        // The enum ordinal is used directly as an index into rangeLimit, and the combo lists
        // rangeLimit in order. The enum order, rangeLimit and the combo must therefore agree.
        int rangeLimitsTypeIndex =triggerSettings.getTriggerType().ordinal();
        double upperLimit = triggerSettings.getUpperLimit();
        double lowerLimit = triggerSettings.getLowerLimit();

        try {
            // Rounds the bounds to two decimals through the same locale: a max-high of 99.996
            // becomes "100.00" and then 100.0.
            triggerHighRange = nf.parse(String.format("%.2f", maxHigh)).doubleValue();
            triggerLowRange = nf.parse(String.format("%.2f", minLow)).doubleValue();
        }catch (ParseException e1) {
        }
        // With no trigger type the fields start from the default display range instead of the
        // stored limits.
        if (triggerSettings.getTriggerType() == RangeLimitsType.NONE) {
                upperLimit = mdlRangeHigh;
                lowerLimit = mdlRangeLow;
        }

        triggerView = tabBar.addTab(Translator.getMessage("datalogger.settings.triggers.tabtitle"), null);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
        triggerView.setLayout(gridLayout);

        Label label = new Label(triggerView, SWT.NONE);
        label.setFont(fieldLabelFont);
        label.setText(Translator.getMessage("datalogger.settings.triggers.title"));
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        gd.widthHint = DisplayScaling.scaleToDpiX(120);
        gd.horizontalAlignment = 64;
        label.setLayoutData(gd);

        label = new Label(triggerView, SWT.NONE);
        label.setFont(fieldLabelFont);
        label.setText(Translator.getMessage("datalogger.settings.triggers.limittype"));
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        label.setLayoutData(gd);

        limitTypeCombo = new Combo(triggerView, SWT.READ_ONLY);
        limitTypeCombo.setFont(inputFieldLabelFont);
        // The first five rangeLimit entries become the combo items, so combo index i matches
        // rangeLimit[i] in the OK handler and limitTypeChanges.
        limitTypeCombo.setItems(getTriggerTypes(5));
        limitTypeCombo.setText(Translator.getMessage(rangeLimit[rangeLimitsTypeIndex].getMnemonic()));
        limitTypeCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        limitTypeCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
        gd.heightHint = DisplayScaling.scaleToDpiY(24);
        limitTypeCombo.setLayoutData(gd);
        // Changing the type shows only the value fields that type uses and hides or shows the
        // alert groups.
        limitTypeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                limitTypeChanges(isVCMMSignal);
            }
        });

        triggerHighLabel = new Label(triggerView, SWT.NONE);
        triggerHighLabel.setFont(fieldLabelFont);
        // The label shows the bound to two decimals, for example "High(100.00)" when the
        // translated text is "High".
        String labelStr  = String.format("%s(%.2f)",
                Translator.getMessage("datalogger.settings.high"), maxHigh);
        triggerHighLabel.setText(labelStr);
        triggerHighLabel.setForeground(theme.getColor(ThemeItem. HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(120);
        triggerHighLabel.setLayoutData(gd);

        triggerHighTextField = new Text(triggerView, SWT.BORDER);
        triggerHighTextField.setFont(inputFieldLabelFont);
        triggerHighTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        gd.grabExcessHorizontalSpace = true;
        triggerHighTextField.setLayoutData(gd);

        // The text is set before the verify listener is attached, so the initial formatted value
        // is not passed through the keystroke filter.
        triggerHighTextField.setText(String.format("%.2f", upperLimit));

        triggerHighTextField.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent evt) {
                triggerValueModified(evt);
            }
        });

        // On focus loss the field turns red for out-of-bounds or crossed values. This is only
        // colour; the OK handler does the actual validation.
        triggerHighTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                checkTriggerValue(evt);
            }
        });


        triggerLowLabel = new Label(triggerView, SWT.NONE);
        triggerLowLabel.setFont(fieldLabelFont);
        labelStr  = String.format("%s(%.2f)",
                Translator.getMessage("datalogger.settings.low"), minLow);
        triggerLowLabel.setText(labelStr);
        triggerLowLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(120);
        triggerLowLabel.setLayoutData(gd);

        triggerLowTextField = new Text(triggerView, SWT.BORDER);
        triggerLowTextField.setFont(inputFieldLabelFont);
        triggerLowTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        gd.grabExcessHorizontalSpace = true;
        triggerLowTextField.setLayoutData(gd);

        triggerLowTextField.setText(String.format("%.2f", lowerLimit));

        triggerLowTextField.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent evt) {
                triggerValueModified(evt);
            }
        });

        triggerLowTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                checkTriggerValue(evt);
            }
        });

        // The alert fields must exist before limitTypeChanges, which toggles their visibility and
        // selection to match the initial combo value.
        createTriggerAlertFields(triggerSettings, isVCMMSignal);
        limitTypeChanges(isVCMMSignal);
    }

    /**
     * Keystroke filter that allows digits, the locale decimal separator, '-', Backspace and Delete and rejects every other
     * character. It does not check the order of the characters.
     */
    private void triggerValueModified(VerifyEvent evt) {
        if (!Character.isDigit(evt.character)
                && (evt.character != DecimalFormatSymbols.getInstance().getDecimalSeparator())
                && (evt.character != '-') &&
            (evt.keyCode != SWT.BS) && (evt.keyCode != SWT.DEL)) {
            evt.doit = false;
        }
    }

    /**
     * A non-empty field turns red when outside triggerLowRange to triggerHighRange, or when it
     * crosses the other field while that field is visible. Example: bounds -10 to 100, high 5 and
     * low 8 color the focused field red; an unparsable entry also turns red.
     */
    private void checkTriggerValue(FocusEvent evt) {
        String valueStr = ((Text)evt.widget).getText();
        if (!valueStr.isEmpty()) {
            try {
                double value = nf.parse(valueStr).doubleValue();
                if (evt.widget == triggerHighTextField) {
                    if (value > triggerHighRange || value < triggerLowRange) {
                        triggerHighTextField.setForeground(theme.getColor(ThemeItem.RED_COLOR));
                    }  else if (triggerLowTextField.isVisible()) {
                        String lowStr = triggerLowTextField.getText();
                        if (!lowStr.isEmpty()) {
                            double lowValue = nf.parse(lowStr).doubleValue();
                            if (value < lowValue) {
                                triggerHighTextField.setForeground(theme.getColor(ThemeItem.RED_COLOR));
                            } else {
                                triggerHighTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                            }
                        } else {
                            triggerHighTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                        }
                    } else {
                        triggerHighTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                    }
                } else if (evt.widget == triggerLowTextField) {
                    if (value > triggerHighRange || value < triggerLowRange) {
                        triggerLowTextField.setForeground(theme.getColor(ThemeItem.RED_COLOR));
                    } else if (triggerHighTextField.isVisible()) {
                        String highStr = triggerHighTextField.getText();
                        if (!highStr.isEmpty()) {
                            double highValue = nf.parse(highStr).doubleValue();
                            if (value > highValue) {
                                triggerLowTextField.setForeground(theme.getColor(ThemeItem.RED_COLOR));
                            } else {
                                triggerLowTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                            }
                        } else {
                            triggerLowTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                        }
                    } else {
                        triggerLowTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                    }
                }
            } catch (ParseException | NullPointerException ex) {
                ((Text)evt.widget).setForeground(theme.getColor(ThemeItem.RED_COLOR));
                LOG.error("Invalid trigger value." + ex);
            }
        }
    }

    /**
     * Builds the state trigger tab in three columns: the state list spans two and the not-equal
     * checkbox takes the third. Alert fields follow, and stateSelectionChanges then sets their
     * visibility from the stored selected state.
     */
    private void createStatesTriggersTab(TriggerSettings triggerSettings, boolean isVCMMSignal) {
        int selectedState = triggerSettings.getSelectedState();
        boolean stateNotEqualTo = triggerSettings.isStateNotEqualTo();
        triggerView = tabBar.addTab(Translator.getMessage("datalogger.settings.triggers.tabtitle"), null);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
        triggerView.setLayout(gridLayout);

        Label label = new Label(triggerView, SWT.NONE);
        label.setFont(fieldLabelFont);
        label.setText(Translator.getMessage("datalogger.settings.triggers.states.title"));
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gd = new GridData();
        gd.horizontalSpan = 3;
        gd.widthHint = DisplayScaling.scaleToDpiX(120);
        gd.horizontalAlignment = 64;
        label.setLayoutData(gd);


        stateList = new org.eclipse.swt.widgets.List(triggerView, SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE);
        stateList.setFont(fieldLabelFont);
        stateList.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        stateList.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        gd = new GridData();
        gd.horizontalSpan = 2;
        gd.horizontalAlignment = SWT.FILL;
        stateList.setLayoutData(gd);

        // List rows follow the order of states, so a list index is also an index into states.
        for(int loopIndex = 0; loopIndex < states.size(); loopIndex++) {
            stateList.add(states.get(loopIndex).getTranslatedText());
        }

        stateList.addSelectionListener(
                new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        stateSelectionChanges();
                    }
                }
        );
        // The stored state index is selected before stateSelectionChanges runs. If it selects a
        // row the alert groups are shown; if nothing ends up selected the index equals the initial
        // -1 and the groups stay hidden with default alerts.
        stateList.setSelection(selectedState);

        notEqualToButton = new Button(triggerView, SWT.CHECK);
        notEqualToButton.setFont(fieldLabelFont);
        notEqualToButton.setText(Translator.getMessage("datalogger.settings.triggers.states.notequal"));
        notEqualToButton.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        notEqualToButton.setSelection(stateNotEqualTo);

        createTriggerAlertFields(triggerSettings, isVCMMSignal);
        stateSelectionChanges();
    }

    /**
     * Adds the alert-type checkboxes (auto capture, beep) and the alert-on radios (transition,
     * condition), both groups hidden. The caller decides visibility afterwards.
     */
    private void createTriggerAlertFields(TriggerSettings triggerSettings, final boolean isVCMMSignal) {
        boolean autoCapture = triggerSettings.getAutoCapture();
        boolean beep = triggerSettings.getBeepFlag();
        boolean transition = triggerSettings.getTransitionFlag();

        alertTypeGroup = new Group(triggerView, SWT.SHADOW_IN);
        alertTypeGroup.setText(Translator.getMessage("datalogger.settings.triggers.alerttype"));
        alertTypeGroup.setLayout(new RowLayout(SWT.HORIZONTAL));
        // statuslabel is assigned later in the constructor. This listener only reads it when a
        // user event arrives, and then hides the trigger error label on any alert change.
        SelectionListener selectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                statuslabel.setVisible(false);
                if (event.getSource() == autoCaptureButton && autoCaptureButton.getSelection() == true) {
                    LiveDisplayScreenUtil.logToolActionEvent("Datalogger Auto Capture","G1823197");
                }
            }
        };

        autoCaptureButton = new Button(alertTypeGroup, SWT.CHECK);
        autoCaptureButton.setText(Translator.getMessage("datalogger.settings.triggers.alerttype.auto"));
        autoCaptureButton.setSelection(autoCapture);
        autoCaptureButton.addSelectionListener(selectionListener);
        beepButton = new Button(alertTypeGroup, SWT.CHECK);
        beepButton.setText(Translator.getMessage("datalogger.settings.triggers.alerttype.beep"));
        beepButton.setSelection(beep);
        beepButton.addSelectionListener(selectionListener);
        alertOnGroup = new Group(triggerView, SWT.SHADOW_IN);
        alertOnGroup.setText(Translator.getMessage("datalogger.settings.triggers.alerton"));
        alertOnGroup.setLayout(new RowLayout(SWT.HORIZONTAL));
        transitionButton = new Button(alertOnGroup, SWT.RADIO);
        // A VCMM signal gets an unlabeled, hidden, unselected transition radio, so only the
        // condition choice is offered.
        if(isVCMMSignal){
            transitionButton.setVisible(false);
            transitionButton.setSelection(false);
        } else {
            transitionButton.setText(Translator.getMessage("datalogger.settings.triggers.alerton.transition"));
            transitionButton.setEnabled(true);
            transitionButton.setSelection(transition);
            transitionButton.addSelectionListener(selectionListener);
        }

        conditionButton = new Button(alertOnGroup, SWT.RADIO);
        conditionButton.setText(Translator.getMessage("datalogger.settings.triggers.alerton.condition"));
        // Condition starts as the opposite of the stored transition flag.
        conditionButton.setSelection(!transition);
        conditionButton.addSelectionListener(selectionListener);
        alertTypeGroup.setVisible(false);
        alertOnGroup.setVisible(false);
    }

    /**
     * NONE hides the value fields and alert groups and resets the alerts to auto capture on, beep
     * off and condition selected. UPPER shows only the high field, LOWER only the low field, and
     * every other type both.
     */
    protected void limitTypeChanges(boolean isVCMMSignal) {
        if (isVCMMSignal){
            transitionButton.setVisible(false);
        }
        int limitTypeIndex = limitTypeCombo.getSelectionIndex();
        // Reads the combo selection directly as a rangeLimit index, so a selection must exist when
        // this runs.
        RangeLimitsType rlt = rangeLimit[limitTypeIndex].getRangeType();
        if (rlt == RangeLimitsType.NONE) {
            triggerHighLabel.setVisible(false);
            triggerLowLabel.setVisible(false);
            triggerHighTextField.setVisible(false);
            triggerLowTextField.setVisible(false);
            alertTypeGroup.setVisible(false);
            alertOnGroup.setVisible(false);
            autoCaptureButton.setSelection(true);
            beepButton.setSelection(false);
            transitionButton.setSelection(false);
            conditionButton.setSelection(true);
        } else {
            // The auto-capture event is logged whenever a non-NONE type is applied with auto
            // capture on, including the call made while the tab is built.
            if(autoCaptureButton.getSelection()==true) {
                LiveDisplayScreenUtil.logToolActionEvent("Datalogger Auto Capture", "G1823197");
            }
            alertTypeGroup.setVisible(true);
            alertOnGroup.setVisible(true);
            if (rlt == RangeLimitsType.UPPER) {
                triggerHighLabel.setVisible(true);
                triggerLowLabel.setVisible(false);
                triggerHighTextField.setVisible(true);
                triggerLowTextField.setVisible(false);
            } else if (rlt == RangeLimitsType.LOWER) {
                triggerHighLabel.setVisible(false);
                triggerLowLabel.setVisible(true);
                triggerHighTextField.setVisible(false);
                triggerLowTextField.setVisible(true);
            } else {
                triggerHighLabel.setVisible(true);
                triggerLowLabel.setVisible(true);
                triggerHighTextField.setVisible(true);
                triggerLowTextField.setVisible(true);
            }
        }
    }

    /**
     * Toggles the state selection: a new index shows the alert groups and is recorded. The same
     * index again (including -1 when nothing is selected) hides the groups, resets the alert
     * defaults and clears the selection.
     */
    protected void stateSelectionChanges() {
        int newSelection = stateList.getSelectionIndex();
        if (stateListSelection != newSelection) {
            alertTypeGroup.setVisible(true);
            alertOnGroup.setVisible(true);
            stateListSelection = newSelection;
        } else {
            alertTypeGroup.setVisible(false);
            alertOnGroup.setVisible(false);
            autoCaptureButton.setSelection(true);
            beepButton.setSelection(false);
            transitionButton.setSelection(false);
            conditionButton.setSelection(true);
            stateList.deselectAll();
            stateListSelection = -1;
        }
    }

    /**
     * Runs from the dispose listener: it disposes the two trigger text fields that are still alive
     * and drops all listeners, so later events reach no one.
     */
    private void widgetDisposed() {
        disposeText(triggerHighTextField);
        disposeText(triggerLowTextField);
        listeners.removeAllElements();
    }

    private void disposeText(Text textField) {
        if (textField != null && !textField.isDisposed()) {
            textField.dispose();
        }
    }

    /**
     * Lays out the tab bar over a tab pane that takes the remaining space in one column, and links
     * the two so tab selection switches pane content.
     */
    private void createTabbedView(final TabOptions options) {
        final Composite contentArea = getDialogClientArea().getContentsArea();
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(0);
        contentArea.setLayout(gridLayout);
        tabBar = new TabBar(contentArea, SWT.NONE, options);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        tabBar.setLayoutData(gd);
        TabPane tabPane = new TabPane(contentArea, SWT.NONE, options);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        tabPane.setLayoutData(gd);
        tabBar.setTabPane(tabPane);
    }

    @Override
    public Point computeSize(final int wHint, final int hHint, final boolean changed) {
        Point computedSize = super.computeSize(wHint, hHint, changed);
        return new Point(Math.max(computedSize.x, 300), Math.max(computedSize.y, 400));
    }

    /**
     * Listeners are notified only by a successful OK and are dropped on dispose, so they must be
     * added before the popup closes.
     */
    public void addSettingsUpdateListener(final SettingsUpdateListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the translated names of the first options entries of rangeLimit, in order. The count
     * must not exceed the length of rangeLimit.
     */
    private String[] getTriggerTypes(int options) {
        String[] rangeTypes = new String[options];
        for (int i = 0; i < options; i++) {
            rangeTypes[i] = Translator.getMessage(rangeLimit[i].getMnemonic());
        }
        return rangeTypes;
    }
}

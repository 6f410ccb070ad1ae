/*
 * Builds a tabbed settings popup for one signal and, on OK, checks the entries and hands them to
 * every registered SettingsUpdateListener. The constructor picks one of two layouts by isCFRMode.
 * Without it, SettingsPanels supplies range and sample-rate tabs around a numeric triggers tab,
 * plus a pin tab for the DLC_PINS signal. With it, the signal's converter goes to
 * LiveDisplayHelper and either a state-list triggers tab or the numeric one is built. OK, or
 * Return in a trigger field, runs onclickOKButton, which checks triggers, display range and block
 * size, notifies listeners, closes the live display when something changed and disposes; a failed
 * check instead shows a red status label. A static flag, set in the constructor and cleared on
 * dispose, reports whether such a popup is open.
 */
package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabOptions;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabPane;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.DataLoggerRdApplicationView;
import com.melbevan.fdt.hmi.datalogger.commands.DataloggerGetConverterCommand;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsPanels;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsProperties;
import com.melbevan.fdt.hmi.datalogger.livedisplay.SettingsUpdateListener;
import com.melbevan.fdt.hmi.datalogger.livedisplay.popup.BaseSettingsPopup;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.services.vehicle.model.DlcSettingsConfig;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PopUp view for VCMM Display Settings.
 */
public class VcmmSettingsPopup extends BaseSettingsPopup {
    private static final Logger LOG = LoggerFactory.getLogger(VcmmSettingsPopup.class);

    // General fields
    private int scale;

    private boolean filterOnOff;
    private int filterValue;

    private Font inputFieldLabelFont;
    private Composite contentsArea = null;
    private Combo sourceCombo;
    private Combo scaleCombo;
    /**
     * Created by createTabbedView; it must exist before SettingsPanels or any create...Tab method
     * adds a tab to it, which is why the constructor builds it first.
     */
    protected TabBar tabBar;
    /**
     * Builds the range and sample-rate tabs and, outside CFR mode, is where onclickOKButton reads
     * display range, hardware range, sample rates and block size.
     */
    private SettingsPanels settingPanel;
    // Trigger fields
    private Label triggerHighLabel;
    private Label triggerLowLabel;
    /**
     * Both trigger fields stay null when the state-list triggers tab is built instead, so
     * addKeyListeners and widgetDisposed test them for null.
     */
    private Text triggerHighTextField;
    private Text triggerLowTextField;
    /**
     * Bounds copied from the properties' max high and min low in createTriggersTab; they appear in
     * the field labels and drive both the focus-lost colouring and the OK checks.
     */
    private double triggerHighRange;
    private double triggerLowRange;

    // Trigger view
    private Composite triggerView;
    /**
     * Exists only outside CFR mode; in CFR mode limitList holds the limit type instead, and every
     * reader chooses between the two by isCFRMode.
     */
    private Combo limitTypeCombo;

    // DLC Pins view
    private Composite dlcPinsView;
    private Combo dlcModeCombo;
    private Combo pinACombo;
    private Combo pinBCombo;
    /**
     * Filled and returned by getDLCModeTypes and getDLCPins; createDlcPinsTab indexes these fields
     * right after setItems to preselect the saved entry.
     */
    private String[] modes;
    private String[] dlcPin;

    /**
     * Width in unscaled pixels for the limit-type combo; DisplayScaling converts it for the screen
     * DPI.
     */
    private static final int INPUT_FIELD_WIDTH = 230;

    private Group alertTypeGroup;
    private Group alertOnGroup;
    private Button autoCaptureButton;
    private Button beepButton;
    private Button conditionButton;
    private Button transitionButton;

    /**
     * The three red status labels start hidden and are toggled together by showHideStatusLabels
     * after a failed OK.
     */
    private Label statuslabel;
    private Label rangeStatusLabel;
    private Label vcmmBlockSizestatuslabel;
    /**
     * Values accepted by the last OK check; they start at 0.0, keep their old value when a text
     * field is empty, and are what listeners receive and anySettingChanged compares.
     */
    private double triggerHighSelection;
    private double triggerLowSelection;
    private double rangeHighSelection;
    private double rangeLowSelection;
    private double hardwareRange;
    private long sampleRate;
    private String sampleRateType;
    private long liveSampleRate;
    private int vcmmBlockSize;
    private Text rangeHighTextField;
    private Text rangeLowTextField;

    private double rangeHighRange;
    private double rangeLowRange;

    /**
     * Snapshot of the incoming range and trigger settings, taken in the constructor so
     * anySettingChanged can tell whether OK altered anything.
     */
    private double oldRangeHigh;
    private double oldRangeLow;
    private TriggerSettings oldTriggerSettings;
    /**
     * Notified in order of addition, only after all OK checks pass, and emptied in widgetDisposed.
     */
    private Vector<SettingsUpdateListener> listeners = new Vector<SettingsUpdateListener>();
    /**
     * Set once in the constructor; it selects the layout, the limit-type widget and which OK
     * checks run.
     */
    private boolean isCFRMode;
    private boolean okPressed = false;
    /**
     * Parses with the default locale, the same locale whose decimal separator triggerValueModified
     * lets through and that String.format uses to prefill the fields. parse reads only the leading
     * number, so "1.5-" yields 1.5.
     */
    private NumberFormat nf = NumberFormat.getInstance();
    // For discrete
    private List<ConverterState> states = new ArrayList<ConverterState>();
    private org.eclipse.swt.widgets.List stateList;
    private Button notEqualToButton;
    /**
     * Row that stateSelectionChanges last saw selected, or -1; a click on that same row again is
     * taken as a deselect.
     */
    private int stateListSelection = -1;
    private int stateSelection = -1;
    private boolean stateNotEqualTo = false;
    /**
     * True only for a VCMM signal whose id is DLC_PINS; it adds the pin tab, builds a
     * DlcSettingsConfig on OK and skips the hardware range bound.
     */
    private boolean isDLC = false;
    private org.eclipse.swt.widgets.List limitList;

    /**
     * Static, so it is shared by every instance: opening any popup sets it and disposing any popup
     * clears it.
     */
    private static boolean isPopupActive = false;

    /**
     * Creates a new popup object for VCMM settings.
     *
     *
     * @param title description
     * @param props settings properties
     * @param isVcmmSignal if true, use all VCMM settings fields
     * @param isCFRMode if true, use all CFR settings fields
     * @param signal HmiSignal object
     */
    public VcmmSettingsPopup(String title, final SettingsProperties props, boolean isVcmmSignal, boolean isCFRMode,
            HmiSignal signal) {
        super(title);
        this.isCFRMode = isCFRMode;
        // Marked active first, before any widget is built, and cleared again only through the
        // dispose path.
        VcmmSettingsPopup.setPopupActive(true);
        // Check if this is a DLC popup
        isDLC = isVcmmSignal && signal.getMDLItem().getSignalId().equals("DLC_PINS");
        // Must run before any triggers tab is built, because createTriggersTab and getTriggerTypes
        // read the inherited rangeLimit array.
        initializeTriggerLimitTypes();
        setFonts();
        // The tab bar has to exist before SettingsPanels receives it on the next line.
        createTabbedView(options);

        // Create the Range view and its contents
        settingPanel = new SettingsPanels(tabBar, fieldLabelFont, inputFieldLabelFont, true, isVcmmSignal);
        // Non-CFR tabs are added in this order: range, triggers, DLC pins for the DLC signal only,
        // then sample rate.
        if (!isCFRMode) {
            settingPanel.createVCMMRangeTab(props.getHighValue(), props.getLowValue(), props.getMaxHighRange(),
                    props.getMinLowRange(), signal, props.getUnitString(), props.getInstrumentationSettings(), false);

            // Create the Triggers view and its contents
            createTriggersTab(props.getTriggerSettings(), props.getMaxHighRange(), props.getMinLowRange());
            if (isDLC) {
                createDlcPinsTab(props.getInstrumentationSettings().getDlcSettingsConfig());
            }
            // create Sample Rate Tab for VcmmSignals
            settingPanel.createSampleRateTab(signal, props.getInstrumentationSettings());
        } else {

            // Get the converter for the signal
            Converter<?> converter = CommandUtil
                    .invokeCommand(new DataloggerGetConverterCommand(signal.getDiagnosticSignal()));

            List<Converter<?>> converters = new ArrayList<Converter<?>>();
            converters.add(converter);
            LiveDisplayHelper.setHmiSignalConverter(signal.getMDLItem(), converters, signal, isCFRMode);

            // Rebuilt from scratch; a variable that is not a StateVariable leaves the list empty,
            // which selects the numeric triggers tab below.
            states.clear();
            Variable var = signal.getAppVariable();
            if (var instanceof StateVariable) {
                states.addAll(((StateVariable) var).getStates().values());
            }

            // For Discrete signal, show states trigger tab
            if (states.size() != 0) {
                createStatesTriggersTab(props.getTriggerSettings(), isVcmmSignal);
            } else {

                createTriggersTab(props.getTriggerSettings(), props.getMaxHighRange(), props.getMinLowRange());
            }
        }

        // Saved for anySettingChanged, so OK can compare the edits against what the popup opened
        // with.
        oldRangeHigh = props.getHighValue();
        oldRangeLow = props.getLowValue();
        oldTriggerSettings = props.getTriggerSettings();
        // Hidden until showHideStatusLabels reports a failed trigger check; heightHint reserves
        // one DPI-scaled 18-pixel row for it.
        Composite contentArea = getDialogClientArea().getContentsArea();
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

        // Same pattern for the block-size message, shown when the VCMM block size falls outside 10
        // to 255.
        Composite vcmmBlocSizecontentArea = getDialogClientArea().getContentsArea();
        vcmmBlockSizestatuslabel = new Label(vcmmBlocSizecontentArea, SWT.NONE);
        vcmmBlockSizestatuslabel.setFont(fieldLabelFont);
        vcmmBlockSizestatuslabel.setText(Translator.getMessage("datalogger.settings.problemwithvcmmblocksize"));
        vcmmBlockSizestatuslabel.setForeground(theme.getColor(ThemeItem.RED_COLOR));
        GridData gdata = new GridData();
        gdata.grabExcessHorizontalSpace = true;
        gdata.horizontalAlignment = SWT.FILL;
        gdata.verticalAlignment = 8;
        gdata.heightHint = DisplayScaling.scaleToDpiY(18);
        vcmmBlockSizestatuslabel.setLayoutData(gdata);
        vcmmBlockSizestatuslabel.setVisible(false);

        Composite rangecontentArea = getDialogClientArea().getContentsArea();

        // Range message label, built by the helper with the same layout as the two labels above.
        createRangeStatusLabel(rangecontentArea);

        createButtonArea(2);
        // okPressed is set before the checks run, so it stays true even when they keep the popup
        // open; only Cancel sets it back to false.
        ButtonWidget okButton = createButton(SWT.NONE, "fdt.ok");
        okButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                okPressed = true;
                onclickOKButton();
            }
        });
        // Called after the trigger fields exist; it skips them when the state-list tab left them
        // null.
        addKeyListeners();
        ButtonWidget cancelButton = createButton(SWT.NONE, "fdt.cancel");
        setButtonLayout(cancelButton);
        cancelButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                okPressed = false;
                // Just close the dialog
                dispose();
            }
        });
        // Runs on any dispose, whether from OK, Cancel or elsewhere, so the active flag and the
        // listener list are reset every time the popup goes away.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                checkActivePopup();
                VcmmSettingsPopup.this.widgetDisposed(e);
            }
        });

        // Only non-CFR popups have range and sample-rate views to select or hide.
        if (!isCFRMode) {
            // select the Range tab by default
            tabBar.setSelection(tabBar.findTab(settingPanel.getRangeView()));
            // The sample-rate tab stays hidden unless the property MmSettings.sampleratetab.enable
            // is set to a non-zero value; when absent it defaults to 0.
            if (PropertyManager.getIntProperty("MmSettings.sampleratetab.enable", 0) == 0) {
                tabBar.findTab(settingPanel.getSampleRateView()).setVisible(false);
            }
        }

        // The popup is sized first, then raised above the manager's root composite and
        // repositioned.
        pack();
        moveAbove(getPopupManager().getRootComposite());
        reposition();
    }

    /**
     * Sends Return in either numeric trigger field to enterKeyPressed, so Enter acts like the OK
     * button; fields that were never created are skipped.
     */
    private void addKeyListeners() {
        if (triggerHighTextField != null) {
            triggerHighTextField.addTraverseListener(e -> {
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    enterKeyPressed(e);
                }
            });
        }

        if (triggerLowTextField != null) {
            triggerLowTextField.addTraverseListener(e -> {
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    enterKeyPressed(e);
                }
            });
        }
    }

    /**
     * Acts only on the main or keypad Return key; clearing doit stops SWT's own Return traversal,
     * and okPressed is set before the same checks the OK button runs.
     */
    private void enterKeyPressed(KeyEvent e) {
        if ((e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR)) {
            okPressed = true;
            e.doit = false;
            onclickOKButton();
        }
    }

    /**
     * Invoked when the popup is disposed. Marks this popup as not active.
     */
    private static void checkActivePopup() {
        // Runs twice on each dispose, from the listener and from widgetDisposed; setting false
        // again has no further effect.
        isPopupActive = false;
    }

    /**
     * Chooses the inherited initialiser for the limit types by mode, which is why isCFRMode is
     * assigned before this call in the constructor.
     */
    private void initializeTriggerLimitTypes() {
        if (isCFRMode) {
            initialiseCFRRangeLimitTypes();
        } else {
            initialiseRangeLimitTypes();
        }
    }

    /**
     * Sets the popup status.
     *
     * @param isActive true if a VCMM popup is displayed
     */
    public static void setPopupActive(boolean isActive) {
        // Also called with true by the constructor; no other line here sets the flag to true.
        isPopupActive = isActive;
    }

    /**
     * Returns the current status of the popup. Returns true if a VCMM popup is displayed.
     *
     * @return True if VCMM popup is displayed.
     */
    public static boolean isPopupActive() {
        return isPopupActive;
    }

    /**
     * Creates a new popup object.
     *
     * @param title             description
     * @param props         settings properties
     * @param isVcmmSignal      if true, use all VCMM settings fields
     * @param vmmSignal         VMMSignal object
     */
    public VcmmSettingsPopup(String title, final SettingsProperties props, boolean isVcmmSignal, VMMSignal vmmSignal) {
        // Delegates with isCFRMode false, so this form always builds the non-CFR layout.
        this(title, props, isVcmmSignal, false, vmmSignal);
    }

    /**
     * Checks three independent parts: trigger (bCanExit), display range (bRangeCanExit) and block
     * size (bSampleRateCanExit). Only when all three pass are listeners notified and the popup
     * disposed; otherwise the matching status labels are shown and the popup stays open.
     */
    private void onclickOKButton() {
        // Built only for the DLC signal; otherwise listeners receive null. Combo row i holds pin i
        // + 1, so picking "6" at row 5 stores pin 6, while the mode is stored as its row index, 0
        // to 2.
        DlcSettingsConfig dlcSettingsConfig = null;
        if (isDLC) {
            dlcSettingsConfig = new DlcSettingsConfig();
            dlcSettingsConfig.setDlcMode(dlcModeCombo.getSelectionIndex());
            dlcSettingsConfig.setDlcPinA(pinACombo.getSelectionIndex() + 1);
            dlcSettingsConfig.setDlcPinB(pinBCombo.getSelectionIndex() + 1);
        }

        boolean bCanExit = false;
        boolean bRangeCanExit = false;
        boolean bSampleRateCanExit = false;
        // limitType stays null on the state-list path; index is the chosen limit row or the chosen
        // state row.
        RangeLimitsType limitType = null;
        int index = -1;
        if (states.isEmpty()) {
            if (isCFRMode) {
                index = limitList.getSelectionIndex();
            } else {
                index = limitTypeCombo.getSelectionIndex();
            }
            // The selected row indexes rangeLimit directly, so combo and list rows must follow
            // rangeLimit order, as getTriggerTypes and createTriggersTab build them.
            limitType = rangeLimit[index].getRangeType();
        } else {
            index = stateList.getSelectionIndex();
        }

        // Validate the the values
        if (index > -1) {
            // Outside CFR mode at least one alert type (auto capture or beep) and one alert-on
            // choice must be ticked; otherwise bCanExit stays false and the trigger message
            // appears.
            if (isCFRMode || ((autoCaptureButton.getSelection() || beepButton.getSelection())
                    && (transitionButton.getSelection() || conditionButton.getSelection()))) {
                if (states.isEmpty()) {
                    // Check the trigger upper range
                    String valueStr = triggerHighTextField.getText();
                    // High value: at or below triggerHighRange it is taken as typed. Above it, it
                    // is still accepted but clamped to the bound when the type is not UPPER,
                    // INSIDE or OUTSIDE. With a range of 10, "12" with LOWER gives 10, while "12"
                    // with UPPER fails. Empty text passes and keeps the previous selection.
                    if (!valueStr.isEmpty()) {
                        try {
                            double value = nf.parse(valueStr).doubleValue();
                            if (value <= triggerHighRange) {
                                bCanExit = true;
                                triggerHighSelection = value;
                            } else if (limitType != RangeLimitsType.UPPER && limitType != RangeLimitsType.INSIDE
                                    && limitType != RangeLimitsType.OUTSIDE) {
                                // Value not complete yet
                                bCanExit = true;
                                triggerHighSelection = triggerHighRange;
                            }
                        } catch (ParseException | NullPointerException ex) {
                            LOG.error("Invalid higher trigger value." + ex);
                        }
                    } else {
                        // Value not complete yet
                        bCanExit = true;
                    }

                    // Check the trigger lower range
                    if (bCanExit) {
                        // Reset so that the low check decides on its own; it runs only if the high
                        // check passed.
                        bCanExit = false;
                        valueStr = triggerLowTextField.getText();
                        if (!valueStr.isEmpty()) {
                            try {
                                double value = nf.parse(valueStr).doubleValue();
                                // Mirror of the high check: at or above triggerLowRange the value
                                // is kept; below it, it is clamped to the bound unless the type is
                                // LOWER, INSIDE or OUTSIDE.
                                if (value >= triggerLowRange) {
                                    bCanExit = true;
                                    triggerLowSelection = value;
                                } else if (limitType != RangeLimitsType.LOWER && limitType != RangeLimitsType.INSIDE
                                        && limitType != RangeLimitsType.OUTSIDE) {
                                    // Value not complete yet
                                    bCanExit = true;
                                    triggerLowSelection = triggerLowRange;
                                }
                            } catch (ParseException | NullPointerException ex) {
                                LOG.error("Invalid lower trigger value." + ex);
                            }
                        } else {
                            // Value not complete yet
                            bCanExit = true;
                        }
                    }

                    // Check that triggerHighSelection is > triggerLowSelection for all range limits types except ">" and "<"
                    if (bCanExit) {
                        // Only limit rows 3 and up are checked for order; equal values fail too,
                        // so high 5.00 with low 5.00 is rejected.
                        if (index > 2) {
                            if (triggerHighSelection <= triggerLowSelection) {
                                bCanExit = false;
                            }
                        }
                    }
                } else {
                    // Trigger state changed, adding new setting if we exist the popup
                    bCanExit = true;
                }
            }
        } else {
            // No trigger selected, nothing to validate
            bCanExit = true;
        }

        // Range and sample-rate checks apply only outside CFR mode. Any exception here is thrown
        // before either flag is assigned, so it leaves both false and both messages appear.
        if (!isCFRMode) {
            // check if range values are valid, e.g. numerics etc.
            try {
                rangeHighSelection = settingPanel.getVCMMDisplayRangeHigh();
                rangeLowSelection = settingPanel.getVCMMDisplayRangeLow();
                /*
                 * for DLC signal, get hardware range from the Range selection. The hardware range is not used for DLC
                 * signal.
                 */
                if (!isDLC) {
                    hardwareRange = settingPanel.getHardwareRangeSelection();
                } else {
                    hardwareRange = settingPanel.getVCMMDisplayRangeHigh();
                }
                liveSampleRate = settingPanel.getLiveSampleRate();
                sampleRate = settingPanel.getSampleRate();
                sampleRateType = settingPanel.getSampleRateType();
                vcmmBlockSize = Integer.parseInt(settingPanel.getVcmmBlockSize());
                // The hardware range is treated as symmetric about zero. With 20, the display
                // range must lie within -20 to 20 and high must exceed low, so 25 over -5 fails
                // and 15 over -5 passes.
                final double negHardwareRange = -1.0 * hardwareRange;
                // Block size must be 10 to 255 inclusive; 9 or 256 fails.
                if (vcmmBlockSize >= 10 && vcmmBlockSize <= 255) {
                    bSampleRateCanExit = true;
                } else {
                    bSampleRateCanExit = false;
                }
                if (rangeHighSelection <= rangeLowSelection) {
                    bRangeCanExit = false;
                } else if (!isDLC && (rangeHighSelection > hardwareRange || rangeLowSelection < negHardwareRange)) {
                    bRangeCanExit = false;
                } else {
                    bRangeCanExit = true;
                }
            } catch (ParseException | NullPointerException | NumberFormatException ex) {
                LOG.error("Invalid Range value." + ex);
            }
        } else {
            // CFR mode has no range or sample-rate tab, so both parts count as valid.
            bRangeCanExit = true;
            bSampleRateCanExit = true;
        }

        // Range, Trigger, VcmmBlock size and SampleRate values are valid
        if (bCanExit && bRangeCanExit && bSampleRateCanExit) {
            // Provide the new values to the listener
            for (SettingsUpdateListener listener : listeners) {
                // Every listener gets the trigger values. The numeric path passes -1 and false for
                // the state index and not-equal; the state path passes the chosen row and the
                // checkbox. Range and instrumentation updates go out only outside CFR mode.
                if (states.isEmpty()) {
                    listener.updateTriggers(triggerHighSelection, triggerLowSelection, limitType,
                            autoCaptureButton.getSelection(), beepButton.getSelection(), transitionButton.getSelection(),
                            -1, false);
                } else {
                    listener.updateTriggers(triggerHighSelection, triggerLowSelection, limitType,
                            autoCaptureButton.getSelection(), beepButton.getSelection(), transitionButton.getSelection(),
                            index, notEqualToButton.getSelection());
                }

                if (!isCFRMode) {
                    listener.updateYRange(rangeHighSelection, rangeLowSelection);
                    listener.updateInstrumentationSettings(hardwareRange, sampleRate, liveSampleRate, sampleRateType,
                            vcmmBlockSize, dlcSettingsConfig);
                }
            }

            // If any range or trigger setting has been changed, close the LiveDisplay
            if (anySettingChanged(limitType)) {

                DataLoggerApplicationView appView = DataLoggerApplicationView.getSingleton(isCFRMode);
                DataLoggerRdApplicationView rdAppView = DataLoggerRdApplicationView.getSingleton(isCFRMode);
                if (appView != null) {
                    appView.closeExistingLiveDisplayScreen();
                } else if (rdAppView != null) {
                    rdAppView.closeExistingLiveDisplayScreen();
                }
            }
            // Close the dialog
            dispose();
        } else {
            // Each label follows its own flag, so a message from an earlier failed attempt
            // disappears once that part passes.
            showHideStatusLabels(bCanExit, bRangeCanExit, bSampleRateCanExit);
        }
    }

    /**
     * Row i of the mode combo is stored DLC mode i, because onclickOKButton saves the selection
     * index as the mode.
     */
    private String[] getDLCModeTypes() {
        modes = new String[3];
        modes[0] = Translator.getMessage("datalogger.dlc.single.ended");
        modes[1] = Translator.getMessage("datalogger.dlc.added");
        modes[2] = Translator.getMessage("datalogger.dlc.differential");
        return modes;
    }

    /**
     * Produces "1" to "15", so entry i is pin i + 1.
     */
    private String[] getDLCPins() {
        dlcPin = new String[15];
        for (int pinNum = 1; pinNum < 16; pinNum++) {
            dlcPin[pinNum - 1] = Integer.toString(pinNum);
        }

        return dlcPin;
    }

    /**
     * Outside CFR mode the saved range values are rounded to two decimals and compared exactly
     * with the new, unrounded selections. A saved 9.996 becomes 10.0 and matches a new 10.0, while
     * a new 10.004 counts as a change.
     */
    private boolean anySettingChanged(RangeLimitsType limitType) {
        boolean changed = false;

        if (isCFRMode) {
            if (anyTriggerSettingChanged(limitType)) {
                changed = true;
            }
        } else {
            // round off to 2 decimal places for comparison
            double oldRangeHighRoundedoff = Math.round(oldRangeHigh * 100.0) / 100.0;
            double oldRangeLowRoundedOff = Math.round(oldRangeLow * 100.0) / 100.0;

            if (Double.compare(oldRangeHighRoundedoff, rangeHighSelection) != 0
                    || Double.compare(oldRangeLowRoundedOff, rangeLowSelection) != 0
                    || anyTriggerSettingChanged(limitType)) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Compares rounded limits, limit type, auto capture and beep; the transition flag and the
     * state settings are not part of this comparison.
     */
    private boolean anyTriggerSettingChanged(RangeLimitsType limitType) {
        // check in Trigger Settings
        boolean triggerSettingsChanged = false;

        // round off to 2 decimal places for comparison
        double oldUpperLimit = Math.round(oldTriggerSettings.getUpperLimit() * 100.0) / 100.0;
        double oldLowerLimit = Math.round(oldTriggerSettings.getLowerLimit() * 100.0) / 100.0;

        if (Double.compare(oldUpperLimit, triggerHighSelection) != 0
                || Double.compare(oldLowerLimit, triggerLowSelection) != 0
                || oldTriggerSettings.getTriggerType() != limitType
                || oldTriggerSettings.getAutoCapture() != autoCaptureButton.getSelection()
                || oldTriggerSettings.getBeepFlag() != beepButton.getSelection()) {
            triggerSettingsChanged = true;
        }

        // When both the old and new types are NONE nothing counts as changed, whatever the limits
        // or alert buttons say.
        if (oldTriggerSettings.getTriggerType() == RangeLimitsType.NONE && limitType == RangeLimitsType.NONE) {
            triggerSettingsChanged = false;
        }

        return triggerSettingsChanged;
    }

    private void showHideStatusLabels(boolean bCanExit, boolean bRangeCanExit, boolean bSampleRateCanExit) {
        if (!bRangeCanExit) {
            // Show the message for range
            rangeStatusLabel.setVisible(true);
        } else {
            // hide the message for range
            rangeStatusLabel.setVisible(false);
        }

        if (!bCanExit) {
            // Show the message
            statuslabel.setVisible(true);
        } else {
            statuslabel.setVisible(false);
        }

        if (!bSampleRateCanExit) {
            vcmmBlockSizestatuslabel.setVisible(true);
        } else {
            vcmmBlockSizestatuslabel.setVisible(false);
        }
    }

    /**
     * Only the input-field font is set here; fieldLabelFont is inherited.
     */
    private void setFonts() {
        inputFieldLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.REGULAR_NORMAL);
    }

    /**
     * One-column grid: the tab bar fills the width on top, and the tab pane below takes all spare
     * space; setTabPane links the pane to the bar.
     */
    private void createTabbedView(TabOptions options) {
        Composite contentArea = getDialogClientArea().getContentsArea();
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiY(0);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiX(0);
        contentArea.setLayout(gridLayout);

        tabBar = new TabBar(contentArea, SWT.NONE, options);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        tabBar.setLayoutData(gd);

        TabPane tabPane = new TabPane(contentArea, SWT.NONE, options);

        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.grabExcessVerticalSpace = true;
        gd1.horizontalAlignment = GridData.FILL;
        gd1.verticalAlignment = GridData.FILL;
        tabPane.setLayoutData(gd1);

        tabBar.setTabPane(tabPane);
    }

    /**
     * Builds the numeric triggers tab for both modes. In CFR mode the limit type is a list of
     * every rangeLimit entry; otherwise it is a combo of the first five.
     */
    private void createTriggersTab(TriggerSettings triggerSettings, double maxHigh, double minLow) {

        // The enum ordinal is used as an index into rangeLimit for the combo's initial text, so
        // rangeLimit has to list types in RangeLimitsType order.
        int rangeLimitsTypeIndex = triggerSettings.getTriggerType().ordinal();
        double upperLimit = triggerSettings.getUpperLimit();
        double lowerLimit = triggerSettings.getLowerLimit();

        // Set max and min ranges for the range checks if value is out of range
        triggerHighRange = maxHigh;
        triggerLowRange = minLow;
        // If no trigger has been set in the previous range, set the value to max/min range
        if (triggerSettings.getTriggerType() == RangeLimitsType.NONE) {
            upperLimit = triggerHighRange;
            lowerLimit = triggerLowRange;
        }

        // Create Triggers tab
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
        gd.horizontalAlignment = SWT.WRAP;
        label.setLayoutData(gd);

        Label label1 = new Label(triggerView, SWT.NONE);
        label1.setFont(fieldLabelFont);
        label1.setText(Translator.getMessage("datalogger.settings.triggers.limittype"));
        label1.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gd1 = new GridData();
        gd1.widthHint = DisplayScaling.scaleToDpiX(100);
        label1.setLayoutData(gd1);

        // create popup for CFR mode
        if (isCFRMode) {

            limitList = new org.eclipse.swt.widgets.List(triggerView, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
            limitList.setFont(fieldLabelFont);
            limitList.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            limitList.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
            GridData gd2 = new GridData();
            gd2.horizontalSpan = 2;
            gd2.horizontalAlignment = SWT.FILL;
            limitList.setLayoutData(gd2);
            for (int loopIndex = 0; loopIndex < rangeLimit.length; loopIndex++) {
                limitList.add(Translator.getMessage(rangeLimit[loopIndex].getMnemonic()));
            }

            limitList.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    limitTypeChanges();
                }
            });
            // The CFR list starts on row 0, not on the saved trigger type.
            limitList.select(0);
        } else {
            // This is not the CFR mode, so create dropdown values
            limitTypeCombo = new Combo(triggerView, SWT.READ_ONLY);
            limitTypeCombo.setFont(inputFieldLabelFont);
            limitTypeCombo.setItems(getTriggerTypes());
            // Setting the text of a read-only combo selects the matching item, which restores the
            // saved limit type.
            limitTypeCombo.setText(Translator.getMessage(rangeLimit[rangeLimitsTypeIndex].getMnemonic()));
            limitTypeCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            limitTypeCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
            GridData gd2 = new GridData();
            gd2.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
            gd2.heightHint = DisplayScaling.scaleToDpiY(24);
            limitTypeCombo.setLayoutData(gd2);
            limitTypeCombo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    limitTypeChanges();
                }
            });
        }

        triggerHighLabel = new Label(triggerView, SWT.NONE);
        triggerHighLabel.setFont(fieldLabelFont);
        // The label shows the bound with two decimals after the translated text, for example the
        // high text followed by (10.00).
        String labelStr = String.format("%s(%.2f)", Translator.getMessage("datalogger.settings.high"),
                triggerHighRange);
        triggerHighLabel.setText(labelStr);
        triggerHighLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        GridData gd2 = new GridData();
        gd2.widthHint = DisplayScaling.scaleToDpiX(100);
        triggerHighLabel.setLayoutData(gd2);

        triggerHighTextField = new Text(triggerView, SWT.BORDER);
        triggerHighTextField.setFont(inputFieldLabelFont);
        triggerHighTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gd3 = new GridData();
        gd3.widthHint = DisplayScaling.scaleToDpiX(100);
        gd3.grabExcessHorizontalSpace = true;
        triggerHighTextField.setLayoutData(gd3);
        // Prefilled before the verify filter is attached, so this text is not passed through
        // triggerValueModified.
        triggerHighTextField.setText(String.format("%.2f", upperLimit));
        triggerHighTextField.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent evt) {
                triggerValueModified(evt);
            }
        });
        // Focus loss only recolours the field; the OK checks decide whether values are accepted.
        triggerHighTextField.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent evt) {
                checkTriggerValue(evt);
            }

            @Override
            public void focusGained(FocusEvent evt) {
            }
        });

        triggerLowLabel = new Label(triggerView, SWT.NONE);
        triggerLowLabel.setFont(fieldLabelFont);
        labelStr = String.format("%s(%.2f)", Translator.getMessage("datalogger.settings.low"), triggerLowRange);
        triggerLowLabel.setText(labelStr);
        triggerLowLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gd4 = new GridData();
        gd4.widthHint = DisplayScaling.scaleToDpiX(100);
        triggerLowLabel.setLayoutData(gd4);

        triggerLowTextField = new Text(triggerView, SWT.BORDER);
        triggerLowTextField.setFont(inputFieldLabelFont);
        triggerLowTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gd5 = new GridData();
        gd5.widthHint = DisplayScaling.scaleToDpiX(100);
        gd5.grabExcessHorizontalSpace = true;
        triggerLowTextField.setLayoutData(gd5);
        triggerLowTextField.setText(String.format("%.2f", lowerLimit));
        triggerLowTextField.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent evt) {
                triggerValueModified(evt);
            }
        });
        triggerLowTextField.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent evt) {
                checkTriggerValue(evt);
            }

            @Override
            public void focusGained(FocusEvent evt) {
            }
        });

        // The alert fields must exist before limitTypeChanges, which changes their visibility and
        // selection.
        createTriggerAlertFields(triggerSettings);

        // set the controls visible
        limitTypeChanges();
    }

    /**
     * @param dlcSettingsConfig
     *            : it is used to select the previous setting which was set by the user
     */
    private void createDlcPinsTab(DlcSettingsConfig dlcSettingsConfig) {
        int dlcMode;
        int dlcPinA;
        int dlcPinB;

        // Without a saved config, mode row 2 and pins 6 and 14 are preselected. Saved values must
        // be a mode of 0 to 2 and pins of 1 to 15, because they index the arrays below.
        if (dlcSettingsConfig != null) {
            dlcMode = dlcSettingsConfig.getDlcMode();
            dlcPinA = dlcSettingsConfig.getDlcPinA();
            dlcPinB = dlcSettingsConfig.getDlcPinB();
        } else {
            dlcMode = 2;
            dlcPinA = 6;
            dlcPinB = 14;
        }

        // Create the Dlc Pins view and its contents
        dlcPinsView = tabBar.addTab(Translator.getMessage("datalogger.settings.dlcPins.tabtitle"), null);

        GridLayout dlcPinsGridLayout = new GridLayout();
        // Four columns, so the title, mode and pin composites sit side by side in the first row.
        dlcPinsGridLayout.numColumns = 4;
        dlcPinsGridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        dlcPinsGridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        dlcPinsGridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        dlcPinsGridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        dlcPinsView.setLayout(dlcPinsGridLayout);

        // Pin composite label on the title
        Composite labelComposite = new Composite(dlcPinsView, SWT.NONE);
        GridLayout labelLayout = new GridLayout();
        labelLayout.numColumns = 1;
        labelLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        labelLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        labelLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        labelLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        labelComposite.setLayout(labelLayout);

        // Create the Label on the title
        Label label = new Label(labelComposite, SWT.WRAP);
        label.setFont(fieldLabelFont);
        label.setText(Translator.getMessage("use.dropdowns.to.select.pins"));
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gd = new GridData();
        gd.verticalSpan = 1;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalSpan = 64;
        gd.widthHint = DisplayScaling.scaleToDpiX(200);
        gd.horizontalAlignment = SWT.WRAP;
        label.setLayoutData(gd);

        // Create Combo box for Mode: Single Ended, Added, Differential
        Composite modeComposite = new Composite(dlcPinsView, SWT.NONE);
        GridLayout modeCompositeGridLayout = new GridLayout();
        modeCompositeGridLayout.numColumns = 2;
        modeCompositeGridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        modeCompositeGridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        modeCompositeGridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        modeCompositeGridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        modeComposite.setLayout(modeCompositeGridLayout);

        // Create modelabel of the mode
        Label modelabel = new Label(modeComposite, SWT.NONE);
        modelabel.setFont(fieldLabelFont);
        modelabel.setText(Translator.getMessage("datalogger.dlc.mode"));
        modelabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData displayModelabelgd = new GridData();
        displayModelabelgd.verticalSpan = 1;
        displayModelabelgd.horizontalSpan = 2;
        displayModelabelgd.horizontalAlignment = SWT.WRAP;
        displayModelabelgd.verticalAlignment = SWT.CENTER;
        modelabel.setLayoutData(displayModelabelgd);

        dlcModeCombo = new Combo(modeComposite, SWT.READ_ONLY);
        dlcModeCombo.setFont(inputFieldLabelFont);
        dlcModeCombo.setItems(getDLCModeTypes());
        // modes was filled by getDLCModeTypes inside the setItems call just above, so that call
        // must come first.
        dlcModeCombo.setText(modes[dlcMode]);
        dlcModeCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        dlcModeCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        GridData gd1 = new GridData();
        gd1.widthHint = DisplayScaling.scaleToDpiX(100);
        gd1.heightHint = DisplayScaling.scaleToDpiY(24);
        gd1.horizontalAlignment = SWT.WRAP;
        gd1.verticalAlignment = SWT.CENTER;
        dlcModeCombo.setLayoutData(gd1);

        // Row 0 (single-ended mode) disables pin B; its row is still read on OK.
        dlcModeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int selectedCombo = dlcModeCombo.getSelectionIndex();
                if (selectedCombo == 0) {
                    pinBCombo.setEnabled(false);
                } else {
                    pinBCombo.setEnabled(true);
                }
            };
        });

        // Composite for pins
        Composite pinsComposite = new Composite(dlcPinsView, SWT.NONE);
        GridLayout modeCompositeGridLayout1 = new GridLayout();
        modeCompositeGridLayout1.numColumns = 2;
        modeCompositeGridLayout1.marginHeight = DisplayScaling.scaleToDpiY(12);
        modeCompositeGridLayout1.marginWidth = DisplayScaling.scaleToDpiX(12);
        modeCompositeGridLayout1.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        modeCompositeGridLayout1.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        pinsComposite.setLayout(modeCompositeGridLayout1);

        // Create combo box for Pin A
        Label pinALabel = new Label(pinsComposite, SWT.NONE);
        pinALabel.setFont(fieldLabelFont);
        pinALabel.setText(Translator.getMessage("datalogger.dlc.pina"));
        pinALabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData displayModelabelgd1 = new GridData();
        displayModelabelgd1.horizontalSpan = 2;
        displayModelabelgd1.horizontalAlignment = SWT.WRAP;
        pinALabel.setLayoutData(displayModelabelgd1);

        pinACombo = new Combo(pinsComposite, SWT.READ_ONLY);
        pinACombo.setFont(inputFieldLabelFont);
        pinACombo.setItems(getDLCPins());
        // Saved pins are 1-based, so pin 6 selects entry 5, the text "6".
        pinACombo.setText(dlcPin[dlcPinA - 1]);
        pinACombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        pinACombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        GridData gd2 = new GridData();
        gd2.widthHint = DisplayScaling.scaleToDpiX(35);
        gd2.heightHint = DisplayScaling.scaleToDpiY(24);
        pinACombo.setLayoutData(gd2);

        // Create combo box for Pin B
        Label pinBLabel = new Label(pinsComposite, SWT.NONE);
        pinBLabel.setFont(fieldLabelFont);
        pinBLabel.setText(Translator.getMessage("datalogger.dlc.pinb"));
        pinBLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData displayPinlabelgd = new GridData();
        displayPinlabelgd.horizontalSpan = 2;
        displayPinlabelgd.horizontalAlignment = SWT.WRAP;
        pinBLabel.setLayoutData(displayPinlabelgd);

        pinBCombo = new Combo(pinsComposite, SWT.READ_ONLY);
        pinBCombo.setFont(inputFieldLabelFont);
        pinBCombo.setItems(getDLCPins());
        pinBCombo.setText(dlcPin[dlcPinB - 1]);
        // Applies the mode listener's rule to the initial mode.
        if (dlcMode == 0) {
            pinBCombo.setEnabled(false);
        }
        pinBCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        pinBCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        GridData gd3 = new GridData();
        gd3.widthHint = DisplayScaling.scaleToDpiX(35);
        gd3.heightHint = DisplayScaling.scaleToDpiY(24);
        pinBCombo.setLayoutData(gd3);

    }

    /**
     * Builds the triggers tab for a discrete signal: a single-choice state list, a not-equal
     * checkbox and the alert groups.
     */
    private void createStatesTriggersTab(TriggerSettings triggerSettings, boolean isVCMMSignal) {
        int selectedState = triggerSettings.getSelectedState();
        // This local, not the field of the same name, seeds the checkbox.
        boolean stateNotEqualTo = triggerSettings.isStateNotEqualTo();

        // Create Triggers tab
        triggerView = tabBar.addTab(Translator.getMessage("datalogger.settings.triggers.tabtitle"), null);
        GridLayout gridLayout = new GridLayout();
        // Three columns: the title spans all three, the list spans two, and the checkbox takes the
        // third.
        gridLayout.numColumns = 3;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(8);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
        triggerView.setLayout(gridLayout);

        // Create states title
        Label label = new Label(triggerView, SWT.NONE);
        label.setFont(fieldLabelFont);
        label.setText(Translator.getMessage("datalogger.settings.triggers.states.title"));
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gd = new GridData();
        gd.horizontalSpan = 3;
        gd.widthHint = DisplayScaling.scaleToDpiX(120);
        gd.horizontalAlignment = SWT.WRAP;
        label.setLayoutData(gd);

        /*
         * Create state list view, states list 2*2 (row1: columns1,2) (span) (row2: columns3,4: left alignment)
         */
        stateList = new org.eclipse.swt.widgets.List(triggerView, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        stateList.setFont(fieldLabelFont);
        stateList.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        stateList.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));
        gd = new GridData();
        gd.horizontalSpan = 2;
        gd.horizontalAlignment = SWT.FILL;
        stateList.setLayoutData(gd);
        // Rows follow the order of states, so a row index is the state index that OK passes to
        // listeners.
        for (int loopIndex = 0; loopIndex < states.size(); loopIndex++) {
            stateList.add(states.get(loopIndex).getTranslatedText());
        }

        stateList.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                stateSelectionChanges();
            }
        });
        // stateSelectionChanges runs at the end of this method and sets the alert groups to match
        // this selection.
        stateList.setSelection(selectedState);

        // Place NE button on beside the state list box 2*2 (row1: column 1) (row2:
        // columns1)(right alignment)
        notEqualToButton = new Button(triggerView, SWT.CHECK);
        notEqualToButton.setFont(fieldLabelFont);
        notEqualToButton.setText(Translator.getMessage("datalogger.settings.triggers.states.notequal"));
        notEqualToButton.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        notEqualToButton.setSelection(stateNotEqualTo);

        // The flag decides whether the transition radio is offered.
        createTriggerAlertFields(triggerSettings, isVCMMSignal);

        // set the controls visible
        stateSelectionChanges();
    }

    /**
     * Treats a click on the row already recorded as a deselect. With row 2 recorded, clicking row
     * 2 clears the list, hides the groups outside CFR mode and restores auto capture and
     * condition; clicking row 3 records 3 and shows the groups outside CFR mode. At build time
     * with no saved state, -1 equals -1, so the defaults are applied.
     */
    private void stateSelectionChanges() {
        int newSelection = stateList.getSelectionIndex();

        if (stateListSelection != newSelection) {
            if (!isCFRMode) {
                alertTypeGroup.setVisible(true);
                alertOnGroup.setVisible(true);
            } else {
                // If this is a CFR signal, enable visible to false, so no settings other settings options are needed to
                // show
                alertTypeGroup.setVisible(false);
                alertOnGroup.setVisible(false);
            }
            stateListSelection = newSelection;
        } else {
            // a state is being deselected
            if (!isCFRMode) {
                alertTypeGroup.setVisible(false);
                alertOnGroup.setVisible(false);
            }
            // back to the default values
            autoCaptureButton.setSelection(true);
            beepButton.setSelection(false);
            transitionButton.setSelection(false);
            conditionButton.setSelection(true);
            stateList.deselectAll();
            stateListSelection = -1;
        }
    }

    /**
     * Alert fields for the state-list tab; both groups start hidden, and stateSelectionChanges
     * decides whether to show them.
     */
    private void createTriggerAlertFields(TriggerSettings triggerSettings, boolean isVCMMSignal) {
        boolean autoCapture = triggerSettings.getAutoCapture();
        boolean beep = triggerSettings.getBeepFlag();
        boolean transition = triggerSettings.getTransitionFlag();

        // Create group for Alert type
        alertTypeGroup = new Group(triggerView, SWT.SHADOW_IN);
        alertTypeGroup.setText(Translator.getMessage("datalogger.settings.triggers.alerttype"));
        alertTypeGroup.setLayout(new RowLayout(SWT.HORIZONTAL));
        // 2-col x 2-rows (Auto & Beep)
        SelectionListener selectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                statuslabel.setVisible(false);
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

        // Create group for alert on
        alertOnGroup = new Group(triggerView, SWT.SHADOW_IN);
        alertOnGroup.setText(Translator.getMessage("datalogger.settings.triggers.alerton"));
        alertOnGroup.setLayout(new RowLayout(SWT.HORIZONTAL));
        // 2-col x 2-rows (Transition & Condition)
        transitionButton = new Button(alertOnGroup, SWT.RADIO);
        transitionButton.setText(Translator.getMessage("datalogger.settings.triggers.alerton.transition"));

        // Check if this is vehicle signal
        if (isVCMMSignal) {
            // allows only condition mode for vehicle signals
            transitionButton.setEnabled(false);
            transitionButton.setVisible(false); // we should not make it visible, since radio button selection still
                                                // selets even if it is disabled!
        } else {
            transitionButton.setEnabled(true); // enable it for all other signals
            transitionButton.setSelection(transition);
            transitionButton.addSelectionListener(selectionListener);

        }
        // Condition starts as the opposite of the saved transition flag.
        conditionButton = new Button(alertOnGroup, SWT.RADIO);
        conditionButton.setText(Translator.getMessage("datalogger.settings.triggers.alerton.condition"));
        conditionButton.setSelection(!transition);
        conditionButton.addSelectionListener(selectionListener);

        // Make invisible since the settings are invisible in this time
        alertTypeGroup.setVisible(false);
        alertOnGroup.setVisible(false);

    }

    /**
     * Filters single keystrokes only: digits, the locale decimal separator, '-', backspace (8) and delete (127) pass, and
     * everything else is dropped. The whole string is never checked here, so text such as "1-2."
     * can still get through. nf.parse then reads only the leading number ("1" here), and
     * checkTriggerValue and onclickOKButton catch text that does not parse.
     */
    private void triggerValueModified(VerifyEvent evt) {
        // Verify that only numeric value, the decimal separator or '-' is entered in the text fields
        if (!(Character.isDigit(evt.character)
                || evt.character == DecimalFormatSymbols.getInstance().getDecimalSeparator()
                || evt.character == '-' || evt.keyCode == SWT.BS
                || evt.keyCode == SWT.DEL)) {
            // Clearing doit drops the keystroke, so the text stays unchanged.
            evt.doit = false;
        }
    }

    /**
     * Alert fields for the numeric tab. The transition radio never gets the shared listener here;
     * outside CFR mode it also gets no text and is left unselected, and in CFR mode it shows the
     * saved flag.
     */
    private void createTriggerAlertFields(TriggerSettings triggerSettings) {
        boolean autoCapture = triggerSettings.getAutoCapture();
        boolean beep = triggerSettings.getBeepFlag();
        boolean transition = triggerSettings.getTransitionFlag();
        // Create group for Alert type
        alertTypeGroup = new Group(triggerView, SWT.SHADOW_IN);
        alertTypeGroup.setText(Translator.getMessage("datalogger.settings.triggers.alerttype"));
        alertTypeGroup.setLayout(new RowLayout(SWT.HORIZONTAL));
        // 2-col x 2-rows (Auto & Beep)
        SelectionListener selectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                statuslabel.setVisible(false);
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
        // Create group for alert on
        alertOnGroup = new Group(triggerView, SWT.SHADOW_IN);
        alertOnGroup.setText(Translator.getMessage("datalogger.settings.triggers.alerton"));
        alertOnGroup.setLayout(new RowLayout(SWT.HORIZONTAL));
        // 2-col x 2-rows (Transition & Condition)
        transitionButton = new Button(alertOnGroup, SWT.RADIO);
        if (!isCFRMode) {
            // Condition mode enabled for VCMM settings
            transitionButton.setVisible(false); // we should not make it visible, since radio button selection still
            // selets even
            // if it is disabled!
            transitionButton.setSelection(false);
        } else {
            // show the transition mode selection for CFR settings
            transitionButton.setText(Translator.getMessage("datalogger.settings.triggers.alerton.transition"));
            transitionButton.setSelection(transition);
        }

        conditionButton = new Button(alertOnGroup, SWT.RADIO);
        conditionButton.setText(Translator.getMessage("datalogger.settings.triggers.alerton.condition"));
        conditionButton.setSelection(!transition);
        conditionButton.addSelectionListener(selectionListener);
        // Make invisible since the settings are invisible in this time
        alertTypeGroup.setVisible(false);
        alertOnGroup.setVisible(false);
    }

    /**
     * Only the first five rangeLimit entries are offered in the non-CFR combo, so rangeLimit needs
     * at least five.
     */
    private String[] getTriggerTypes() {
        final int triggerLen = 5;
        String[] rangeTypes = new String[triggerLen];
        for (int i = 0; i < triggerLen; i++) {
            rangeTypes[i] = Translator.getMessage(rangeLimit[i].getMnemonic());
        }
        return rangeTypes;
    }

    /**
     * Runs on every limit-type change and once at the end of createTriggersTab. Because the
     * transition radio is hidden first on each call, the numeric tab never shows it.
     */
    protected void limitTypeChanges() {
        transitionButton.setVisible(false);
        int limitTypeIndex;
        if (isCFRMode) {
            limitTypeIndex = limitList.getSelectionIndex();
        } else {
            limitTypeIndex = limitTypeCombo.getSelectionIndex();
        }

        // NONE hides the fields and alert groups. UPPER shows only the high field, LOWER only the
        // low field, and any other type shows both.
        RangeLimitsType rlt = rangeLimit[limitTypeIndex].getRangeType();
        if (rlt == RangeLimitsType.NONE) {
            triggerHighLabel.setVisible(false);
            triggerLowLabel.setVisible(false);
            triggerHighTextField.setVisible(false);
            triggerLowTextField.setVisible(false);
            alertTypeGroup.setVisible(false);
            alertOnGroup.setVisible(false);
            // back to the default values
            autoCaptureButton.setSelection(true);
            beepButton.setSelection(false);
            transitionButton.setSelection(false);
            conditionButton.setSelection(true);
        } else {
            alertTypeGroup.setVisible(true);
            alertOnGroup.setVisible(true);
            // Hidden fields are still read on OK: with UPPER and a hidden low field below
            // triggerLowRange, the low value is clamped to the bound rather than rejected.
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
     * Recolours the field that lost focus. It turns red when outside triggerLowRange to
     * triggerHighRange, or when it crosses the other field while that field is visible and not
     * empty; otherwise it gets the normal colour. With a range of -10 to 10, high 4 against low 6
     * turns the high field red. Empty text leaves the colour as it was.
     */
    private void checkTriggerValue(FocusEvent evt) {
        String valueStr = ((Text) evt.widget).getText();
        if (!valueStr.isEmpty()) {
            try {
                // Check that the trigger values are with defined range
                double value = nf.parse(valueStr).doubleValue();
                if (evt.widget == triggerHighTextField) {
                    if (value > triggerHighRange || value < triggerLowRange) {
                        triggerHighTextField.setForeground(theme.getColor(ThemeItem.RED_COLOR));
                    } else {
                        if (triggerLowTextField.isVisible()) {
                            String lowStr = triggerLowTextField.getText();
                            if (!lowStr.isEmpty()) {
                                double lowValue = nf.parse(lowStr).doubleValue();
                                if (value < lowValue) {
                                    triggerHighTextField.setForeground(theme.getColor(ThemeItem.RED_COLOR));
                                } else {
                                    triggerHighTextField
                                    .setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                                }
                            } else {
                                triggerHighTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                            }
                        } else {
                            triggerHighTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                        }
                    }
                } else if (evt.widget == triggerLowTextField) {
                    if (value > triggerHighRange || value < triggerLowRange) {
                        triggerLowTextField.setForeground(theme.getColor(ThemeItem.RED_COLOR));
                    } else {
                        if (triggerHighTextField.isVisible()) {
                            String highStr = triggerHighTextField.getText();
                            if (!highStr.isEmpty()) {
                                double highValue = nf.parse(highStr).doubleValue();
                                if (value > highValue) {
                                    triggerLowTextField.setForeground(theme.getColor(ThemeItem.RED_COLOR));
                                } else {
                                    triggerLowTextField
                                    .setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                                }
                            } else {
                                triggerLowTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                            }
                        } else {
                            triggerLowTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                        }
                    }
                }
            } catch (ParseException | NullPointerException ex) {
                ((Text) evt.widget).setForeground(theme.getColor(ThemeItem.RED_COLOR));
                // Reached when either this field or the other one does not parse; the field that
                // lost focus turns red either way.
                LOG.error("Invalid trigger value." + ex);
            }
        }
    }

    /**
     * Same placement and hiding as the two status labels built in the constructor.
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
     * Adds a listener to be notified when new settings are applied.
     *
     * @param listener Object
     */
    public void addSettingsUpdateListener(SettingsUpdateListener listener) {
        // Listeners are called only after a successful OK and are cleared on dispose, so they must
        // be added before the user confirms.
        listeners.add(listener);
    }

    /**
     * Clears the static flag again, disposes the trigger text fields if they are still alive and
     * empties the listener list, so a disposed popup notifies nobody.
     */
    private void widgetDisposed(DisposeEvent e) {
        checkActivePopup();
        if (triggerHighTextField != null && !triggerHighTextField.isDisposed()) {
            triggerHighTextField.dispose();
        }
        if (triggerLowTextField != null && !triggerLowTextField.isDisposed()) {
            triggerLowTextField.dispose();
        }
        listeners.removeAllElements();
    }

    /**
     * Returns if this popup was selected with an OK button.
     * 
     * @return Returns okPressed boolean.
     */
    public boolean isOkPressed() {
        // True after an OK click or Return in a trigger field, even if the checks kept the popup
        // open; Cancel sets it to false.
        return okPressed;
    }

}

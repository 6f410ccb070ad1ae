package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DualThumbSlider;
import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.datalogger.parameterselect.VCMMResolution;
import com.melbevan.fdt.hmi.datalogger.parameterselect.VCMMTableHelper;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.otx.services.vehicle.model.AcquireMode;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the plot, range, VCMM range, sample rate and capture tabs on one TabBar and keeps their
 * widgets as fields, so the getters can read the user's choices back. Each create call adds a new
 * tab and replaces the fields, so the range getters and slider refer to the last range tab built.
 */
public class SettingsPanels
{
    /**
     * Logger instance for SettingsPanels
     */
    private static final Logger LOG = LoggerFactory.getLogger(SettingsPanels.class);

    /** Field width for the input boxes */
    private static final int INPUT_FIELD_WIDTH = 140;

    /** Maximum value of the block size field and slider */
    private static final int BLOCK_SIZE_MAX_VALUE = 255;

    /** Minimum value of the block size field and slider */
    private static final int BLOCK_SIZE_MIN_VALUE = 10;

    /** Container view for the Plots settings pop up */
    private Composite plotSettingsView;

    /** The Tab bar for the settings pop up */
    private TabBar tabBar;

    /** Font for the fieldlabels */
    private Font fieldLabelFont;

    /** Font for the input boxes */
    private Font inputFieldLabelFont;

    /** The Theme to use for this instance of the live display */
    private Theme theme = null;

    /** The Checkbox for the fill plot option */
    private Button fillPlotCheckbox;

    /** The label for the fill plot option */
    private Label fillPlotLabel;

    /** The Combo box for the plot types */
    private Combo plotTypeCombo;

    /** The list of available screen plot types */
    private PlotSelection[] plotSelectionType = new PlotSelection[5];

    /** Container view for the Range settings pop up */
    private Composite rangeView;

    /** The Text box for the upper limit of the range */
    private Text rangeHighTextField;

    /** The Text box for the lower limit of the range */
    private Text rangeLowTextField;

    /** The Text box for the upper limit of the vcmm range */
    private Text vcmmRangeHighTextField;

    /** The Text box for the lower limit of the vcmm range */
    private Text vcmmRangeLowTextField;

    /** The Text box for the vcmmBlocksize */
    private Text vcmmBlockSizeTextField;

    /** max value for the upper limit of the range */
    private double rangeHighRange;

    /** min value for the lower limit of the range */
    private double rangeLowRange;

    /** hardware maximum value */
    private double hardwareRange;

    /** The Display Range Slider */
    private DualThumbSlider displayRangeSlider;

    /** The Combo box for the hardware range */
    private Combo hardwareRangeCombo;

    /** Container view for the sample rate settings pop up */
    private Composite sampleRateView;

    /** The Combo box for the sample rate type */
    private Combo sampleRateTypeCombo;

    /** The Combo box for the Live sample rate values */
    private Combo sampleRateCombo;

    /** The Combo box for the main sample rate values */
    private Combo samplesPerSecondCombo;

    /** The slider for the vcmmblocksize */
    private DualThumbSlider vcmmBlockSizeSlider;

    /** Container view for the Capture Settings settings pop up */
    private Composite captureView;

    /** max value for the duration spinner box */
    private double durationSpinnerHigh;

    /** min value for the duration spinner box */
    private double durationSpinnerLow;

    /** step size for the duration spinner box */
    private double durationStepsize;

    /** current value of the duration spinner box */
    private double durationCurrent;

    /** current value of the pre spinner box */
    private double preCurrent;

    /** The Spinner box for the duration */
    private Spinner durationSpinner;

    /** The Spinner box for the Pre */
    private Spinner preSpinner;

    /** Minimum value for the pre spinner */
    private double preSpinnerminval;

    /** The Spinner box for the Post */
    private Spinner postSpinner;

    /** Minimum value for the post spinner */
    private double postSpinnerminval;

    /** Current value of the post spinner box */
    private double postCurrent;

    /** Number of decimal places for the duration spinner box */
    private int captureDecimalplaces;


    /** flag indicates that the signal selected is VCMM */
    private boolean isVcmmSignal = false;

    /** flag indicating that the value for the high range is valid */
    private boolean isHighValueValid = true;

    /** flag indicating that the value for the low range is valid */
    private boolean isLowValueValid = true;

    /** Formatter to parse the decimal separator for the locale */
    private NumberFormat nf = NumberFormat.getInstance();

    /** The live sample rate */
    private long liveSamplesPerSecond;

    /** The sample rate type*/
    private String sampleRateType;

    /** The main sample rate in samples per second */
    private long samplesPerSecond;

    /** true when the VCMM range tab is opened from the live display screen */
    private boolean callFromliveDisplayScreen;

    /** A String constant representing a Pressure signal type PVT. */
    public static final String PVT_PRESSURE = "PVT_PRESSURE";

    /** Flag indicating that the signal is a PVT pressure signal */
    private boolean pvtPressureFlag = false;

    /** Flag to indicate if the recording limit is set or not */
    private boolean setRecordingLimit = false;

    /**
     * Constructor.
     * 
     * @param tabBar the tab bar
     * @param fieldLabelFont the font for the fieldlabels
     * @param inputFieldLabelFont the font for the input boxes
     * @param isParamSelectPopup true if the settings panel is for parameter select, false otherwise
     * @param isVcmmSignal true is the signal is VCMM, false otherwise
     */
    public SettingsPanels(TabBar tabBar, Font fieldLabelFont, Font inputFieldLabelFont, boolean isParamSelectPopup,
            boolean isVcmmSignal)
    {
        // plotSelectionType is filled only when isParamSelectPopup is false. createPlotSettingsTab
        // and getPlotTypeSelection read it, so they rely on that case.
        this.tabBar = tabBar;
        this.fieldLabelFont = fieldLabelFont;
        this.inputFieldLabelFont = inputFieldLabelFont;
        this.isVcmmSignal = isVcmmSignal;
        if (isParamSelectPopup == false)
        {
            initialisePlotSelectionTypes();
        }
        // Every create method reads theme colours, so the theme must be set before any tab is
        // built.
        theme = ThemeFactory.getDefaultTheme();
    }
    /**
     * Gets VCMM hardwareRange value.
     * 
     * @return the VCMM hardwareRange.
     */
    public double getHardwareRange()
    {
        // Set only by createVCMMRangeTab, and 0 until then. It is in user units, rounded.
        return hardwareRange;
    }

    /**
     * Creates the Plot settings tab which contains the Fill Plot checkbox and the Screen Plot Type combo box.
     * 
     * @param isFilled true if a Fill Plot is in use, false otherwise
     * @param plotSelectionIndex the index of the currently selected Screen Plot Type
     * @param signal The HmiSignal to use
     * 
     * @return The container view for the Plot settings pop up
     * 
     */
    public Composite createPlotSettingsTab(boolean isFilled, int plotSelectionIndex, HmiSignal signal)
    {

        plotSettingsView = tabBar.addTab(Translator.getMessage("datalogger.settings.plots.tabtitle"), null);

        // Set up a grid layout
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        // Margins and spacing are scaled by DPI so the tabs keep the same proportions on high-DPI
        // displays.
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        plotSettingsView.setLayout(gridLayout);

        // Plot setting heading
        Label label = new Label(plotSettingsView, SWT.NONE);
        label.setFont(fieldLabelFont);
        label.setText(Translator.getMessage("datalogger.settings.plots.title"));
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_CENTER;
        label.setLayoutData(gd);

        // Checkbox to handle the fill plotting
        fillPlotLabel = new Label(plotSettingsView, SWT.NONE);
        fillPlotLabel.setFont(fieldLabelFont);
        fillPlotLabel.setText(Translator.getMessage("datalogger.settings.plots.fill"));
        fillPlotLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        fillPlotLabel.setLayoutData(gd);

        fillPlotCheckbox = new Button(plotSettingsView, SWT.CHECK);
        fillPlotCheckbox.setFont(fieldLabelFont);
        fillPlotCheckbox.setSelection(isFilled);
        // The fill controls must exist before this call. plotSelectionIndex indexes the full list
        // of five types, not the combo items.
        showHideFillPlotXYCheckbox(plotSelectionType[plotSelectionIndex].getPlotSelectionType() == PlotSelectionType.XY);

        Label labelPlotType = new Label(plotSettingsView, SWT.NONE);
        labelPlotType.setFont(fieldLabelFont);
        labelPlotType.setText(Translator.getMessage("datalogger.settings.plots.plottype"));
        labelPlotType.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        labelPlotType.setLayoutData(gd);

        plotTypeCombo = new Combo(plotSettingsView, SWT.READ_ONLY);
        plotTypeCombo.setFont(inputFieldLabelFont);

        if (null != signal)
        {
            plotTypeCombo.setItems(getPlotTypes(signal));
        }

        plotTypeCombo.setText(""); // On drop down Screen Plot Type list is Empty
        plotTypeCombo.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        plotTypeCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        GridData gdPlotType = new GridData();
        gdPlotType.widthHint = DisplayScaling.scaleToDpiX(INPUT_FIELD_WIDTH);
        gdPlotType.heightHint = DisplayScaling.scaleToDpiY(24);
        plotTypeCombo.setLayoutData(gdPlotType);
        // The combo is read-only, so this selects only if the translated mnemonic is among the
        // items from getPlotTypes. A null signal leaves the combo with no items.
        plotTypeCombo.setText(Translator.getMessage(plotSelectionType[plotSelectionIndex].getMnemonic()));
        plotTypeCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                showHideFillPlotXYCheckbox(getPlotTypeSelection() == PlotSelectionType.XY);
            }
        });

        return plotSettingsView;
    }

    /**
     * Creates the Display Range settings tab, which contains the range slider and the upper and lower limit fields.
     * 
     * @param props
     *            the HmiSignal properties
     * 
     * @param states
     *            the list of discrete states of the signal
     * 
     * @return The container view for the range settings pop up
     */
    public Composite createRangeTab(SettingsProperties props, List<ConverterState> states)
    {
        double highValue = props.getHighValue();
        double lowValue = props.getLowValue();
        rangeHighRange = props.getMaxHighRange();
        rangeLowRange = props.getMinLowRange();
        String unitString = props.getUnitString();

        rangeView = tabBar.addTab(Translator.getMessage("datalogger.settings.range.tabtitle"), null);

        // Set up a grid layout
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        rangeView.setLayout(gridLayout);

        /* Code for display range slider starts here */

        Composite displayRangeSliderComposite = new Composite(rangeView, SWT.NONE);

        // Set up a grid layout
        GridLayout displayRangeSliderGridLayout = new GridLayout();
        displayRangeSliderGridLayout.numColumns = 1;
        displayRangeSliderGridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        displayRangeSliderGridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        displayRangeSliderGridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        displayRangeSliderGridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);

        // The slider spans the default display range from props, and its thumbs start at highValue
        // and lowValue.
        this.displayRangeSlider = new DualThumbSlider(displayRangeSliderComposite, SWT.NONE,
                props.getDefaultDisplayRangeLow(), props.getDefaultDisplayRangeHigh(), highValue, lowValue, false, false);

        GridData slidergd = new GridData();
        slidergd.horizontalSpan = 1;
        slidergd.grabExcessHorizontalSpace = true;
        slidergd.verticalAlignment = SWT.CENTER;

        this.displayRangeSlider.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent selectionEvent)
            {
            }

            public void widgetSelected(SelectionEvent selectionEvent)
            {
                onDisplayRangeSliderPressed(selectionEvent, false);
            }
        });
        this.displayRangeSlider.setLayoutData(slidergd);

        displayRangeSliderComposite.setLayout(displayRangeSliderGridLayout);

        Composite displayRangeTextBoxComposite = new Composite(rangeView, SWT.NONE);
        /* Code for display range slider ends here */

        /* Code for display range digital box starts here */

        // Set up a grid layout
        GridLayout displayRangeTextBoxGridLayout = new GridLayout();
        displayRangeTextBoxGridLayout.numColumns = 1;
        displayRangeTextBoxGridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        displayRangeTextBoxGridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        displayRangeTextBoxGridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        displayRangeTextBoxGridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        displayRangeTextBoxComposite.setLayout(displayRangeTextBoxGridLayout);

        // Range Settings heading
        Label label = new Label(displayRangeTextBoxComposite, SWT.NONE);
        label.setFont(fieldLabelFont);
        String labelStr = Translator.getMessage("datalogger.settings.range.title");
        // unitString must not be null. A blank unit adds no suffix to the heading.
        if (!unitString.trim().isEmpty())
        {
            labelStr += " (" + unitString + ")"; // Add units
        }
        label.setText(labelStr);
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_CENTER;
        label.setLayoutData(gd);

        /* Code for the Display Range box starts here */

        // Range value upper limit settings
        Label labelRangeView = new Label(displayRangeTextBoxComposite, SWT.NONE);
        labelRangeView.setFont(fieldLabelFont);
        labelRangeView.setText(Translator.getMessage("datalogger.settings.high"));
        labelRangeView.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        labelRangeView.setLayoutData(gd);

        rangeHighTextField = new Text(displayRangeTextBoxComposite, SWT.BORDER);
        rangeHighTextField.setFont(inputFieldLabelFont);
        rangeHighTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        gd.grabExcessHorizontalSpace = true;
        rangeHighTextField.setLayoutData(gd);
        // Formatted in the default locale, which is also the locale nf uses to parse the value
        // back in checkRangeValue and the getters.
        rangeHighTextField.setText(String.format("%.2f", highValue));
        rangeHighTextField.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent evt)
            {
                rangeValueModified(evt);
            }

        });

        rangeHighTextField.addFocusListener(new FocusListener()
        {
            public void focusLost(FocusEvent evt)
            {
                if (!isVcmmSignal)
                {
                    checkRangeValue(evt);
                }

            }

            public void focusGained(FocusEvent evt)
            {
            }
        });

        // Range value lower limit settings
        Label label2 = new Label(displayRangeTextBoxComposite, SWT.NONE);
        label2.setFont(fieldLabelFont);
        label2.setText(Translator.getMessage("datalogger.settings.low"));
        label2.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        label2.setLayoutData(gd);

        rangeLowTextField = new Text(displayRangeTextBoxComposite, SWT.BORDER);
        rangeLowTextField.setFont(inputFieldLabelFont);
        rangeLowTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        gd.grabExcessHorizontalSpace = true;
        rangeLowTextField.setLayoutData(gd);
        rangeLowTextField.setText(String.format("%.2f", lowValue));
        rangeLowTextField.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent evt)
            {
                rangeValueModified(evt);
            }
        });

        rangeLowTextField.addFocusListener(new FocusListener()
        {
            public void focusLost(FocusEvent evt)
            {
                checkRangeValue(evt);

            }

            public void focusGained(FocusEvent evt)
            {
            }
        });

        /* Code for the Display Range box ends here */

        if (states != null && !states.isEmpty())
        {
            // Signals with discrete states keep the range given in props, so the text fields are
            // disabled. A null or empty list leaves them editable.
            rangeLowTextField.setEnabled(false);
            rangeHighTextField.setEnabled(false);
        }

        return rangeView;
    }

    /**
     * Creates the VCMM Range settings tab, which contains the hardware range, the display range slider and the upper
     * and lower limit fields.
     * 
     * @param high high value for the display range
     * 
     * @param low low value for the display range
     * 
     * @param maxHigh maxHigh value for the display range
     * 
     * @param minLow minLow value for the display range
     * 
     * @param signal the HmiSignal
     * 
     * @param unitString the selected unit string
     * 
     * @param instrSettings the InstrumentationSettings
     * 
     * @param callFromliveDisplay true if the tab is opened from the live display screen
     * 
     * @return The container view for the range settings pop up
     */
    public Composite createVCMMRangeTab(double high, double low, double maxHigh, double minLow, HmiSignal signal,
            String unitString, InstrumentationSettings instrSettings, boolean callFromliveDisplay)
    {
        rangeHighRange = maxHigh;
        rangeLowRange = minLow;
        this.callFromliveDisplayScreen = callFromliveDisplay;

        // Converted from MDX units to user units and then rounded to a whole number. For example,
        // a converted 12.6 becomes 13.0, so the combo shows "+/- 13.00" (or "+/- 13" for
        // PVT_PRESSURE).
        hardwareRange = Math.round(signal.convertValueMdxToUserUnitsInParamSelectScreen(instrSettings.getHardwareRange()));

        // The combo items and this list must stay in the same order, because
        // getHardwareRangeSelection uses the combo selection index to read this list.
        final List<Double> hardWareRangeValues = VCMMTableHelper.getHardWareRangeValues(signal);
        List<String> rangeComboStrings = VCMMTableHelper.getStringValuesOfRange(signal, hardWareRangeValues);

        rangeView = tabBar.addTab(Translator.getMessage("datalogger.instrumentation.settings.range.tabtitle"), null);

        // Set up a grid layout
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 4;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        rangeView.setLayout(gridLayout);

        GridData gd = new GridData();
        gd.horizontalSpan = 1;
        gd.horizontalAlignment = GridData.BEGINNING;
        // An exact, case-sensitive match, unlike the PVT checks in this method, which ignore case.
        boolean isDLC = signal.getMDLItem().isVcmm()
                && signal.getMDLItem().getSignalId().equals("DLC_PINS");

        /* The hardware range is only offered outside the live display and for non-DLC signals */
        if (!callFromliveDisplayScreen && !isDLC)
        {

            // Only in this branch are hardwareRangeCombo and pvtPressureFlag set. Outside it, the
            // combo stays null if this instance never built it.
            Composite hardwareRangeComposite = new Composite(rangeView, SWT.NONE);
            /* Code for hardware range starts here */

            /* combo box starts here */

            // hardware range combo box settings
            // Set up a grid layout
            GridLayout hardwareRangeGridLayout = new GridLayout();
            hardwareRangeGridLayout.numColumns = 1;
            hardwareRangeGridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            hardwareRangeGridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            hardwareRangeGridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            hardwareRangeGridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            hardwareRangeComposite.setLayout(hardwareRangeGridLayout);

            /* Hardware range label starts here */

            Label label = new Label(hardwareRangeComposite, SWT.NONE);
            label.setFont(fieldLabelFont);
            String labelStr = Translator.getMessage("datalogger.vcmm.rangeSettings.hardwareRange");
            label.setText(labelStr);
            label.setLayoutData(gd);
            label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

            hardwareRangeCombo = new Combo(hardwareRangeComposite, SWT.READ_ONLY);
            hardwareRangeCombo.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
            hardwareRangeCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

            gd = new GridData();
            gd.horizontalSpan = 1;
            gd.horizontalAlignment = SWT.LEFT;
            gd.grabExcessHorizontalSpace = false;
            hardwareRangeCombo.setLayoutData(gd);

            /* Hardware range label ends here */

            hardwareRangeCombo.setItems(rangeComboStrings.toArray(new String[rangeComboStrings.size()]));
            // The MDX-unit values are kept on the combo so the selection can be mapped back
            // without parsing the display text.
            hardwareRangeCombo.setData(hardWareRangeValues);
            // pvtPressureFlag is never cleared on this instance, so once set it also applies to
            // the block size slider in later tabs.
            if (signal.getMDLItem().getSignalId().equalsIgnoreCase(PVT_PRESSURE))
            {
                pvtPressureFlag = true;
                // On a read-only combo this selects an entry only if the string exactly matches
                // one of rangeComboStrings; otherwise the combo stays blank.
                hardwareRangeCombo.setText(String.format("+/- %.0f", hardwareRange) + " " + unitString);
            }
            else
            {
                hardwareRangeCombo.setText(String.format("+/- %.2f", hardwareRange) + " " + unitString);
            }
            // Added after the initial setText, so only a user selection resets the slider limits
            // and the high/low fields. The high field takes the new hardware range in user units,
            // and the low field takes minLow.
            hardwareRangeCombo.addModifyListener(new ModifyListener()
            {
                @Override
                public void modifyText(ModifyEvent e)
                {
                    try
                    {
                        double hwRange = getHardwareRangeSelection();
                        // Convert the mdx units to user selected units in case it is required.
                        double hwRangeConverted = signal.convertValueMdxToUserUnits(hwRange);
                        setMinMaxOnSlider(hwRangeConverted);
                        if (signal.getMDLItem().getSignalId().equalsIgnoreCase(PVT_PRESSURE))
                        {
                            pvtPressureFlag = true;
                            vcmmRangeHighTextField.setText(String.format("%.0f", hwRangeConverted));
                            vcmmRangeLowTextField.setText(String.format("%.0f", rangeLowRange));
                        }
                        else
                        {
                            vcmmRangeHighTextField.setText(String.format("%.2f", hwRangeConverted));
                            vcmmRangeLowTextField.setText(String.format("%.2f", rangeLowRange));
                        }
                    }
                    catch (IndexOutOfBoundsException ex)
                    {
                        // A selection index beyond the value list is logged, and the slider and
                        // fields keep their previous values.
                        LOG.error("IndexOutOfBoundsException", ex);
                    }
                }
            });
            /* combo box ends here */

            /* Code for hardware range ends here */
        }

        Composite displayRangeComposite = new Composite(rangeView, SWT.NONE);

        /* Code for Display Range starts here */

        // Set up a grid layout
        GridLayout displayRangeGridLayout = new GridLayout();
        displayRangeGridLayout.numColumns = 3;
        displayRangeGridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        displayRangeGridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        displayRangeGridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        displayRangeGridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        displayRangeComposite.setLayout(displayRangeGridLayout);

        /* Code for display range slider starts here */

        Composite sliderComposite = new Composite(displayRangeComposite, SWT.NONE);

        // Set up a grid layout
        GridLayout sliderCompositeGridLayout = new GridLayout();
        sliderCompositeGridLayout.numColumns = 1;
        sliderCompositeGridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        sliderCompositeGridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        sliderCompositeGridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        sliderCompositeGridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        sliderComposite.setLayout(sliderCompositeGridLayout);

        // The slider is symmetric about zero. For example, a hardware range of 5 gives -5..5.
        // PVT_VACUUM instead uses the minLow..maxHigh limits passed in.
        double negativeHardwareRange = hardwareRange * -1;
        if (signal.getMDLItem().getSignalId().equalsIgnoreCase("PVT_VACUUM"))
        {
            this.displayRangeSlider = new DualThumbSlider(sliderComposite, SWT.NONE, rangeLowRange, rangeHighRange, high, low, false, pvtPressureFlag);
        }
        else
        {
            this.displayRangeSlider = new DualThumbSlider(sliderComposite, SWT.NONE, negativeHardwareRange, hardwareRange, high, low, false,
                    pvtPressureFlag);
        }

        /* Code for display range slider ends here */

        GridData slidergd = new GridData();
        slidergd.horizontalSpan = 1;
        slidergd.grabExcessHorizontalSpace = true;
        slidergd.verticalAlignment = SWT.CENTER;

        this.displayRangeSlider.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent selectionEvent)
            {
            }

            public void widgetSelected(SelectionEvent selectionEvent)
            {
                onDisplayRangeSliderPressed(selectionEvent, true);
            }
        });
        displayRangeSlider.setLayoutData(slidergd);

        Composite displayRangeDigitalBoxComposite = new Composite(displayRangeComposite, SWT.NONE);

        /* Code for display range digital box starts here */

        // Set up a grid layout
        GridLayout digitalBoxCompositeGridLayout = new GridLayout();
        digitalBoxCompositeGridLayout.numColumns = 2;
        digitalBoxCompositeGridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        digitalBoxCompositeGridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        digitalBoxCompositeGridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        digitalBoxCompositeGridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        displayRangeDigitalBoxComposite.setLayout(digitalBoxCompositeGridLayout);

        /* Code for the Display Range box starts here */

        Label displayRangelabel = new Label(displayRangeDigitalBoxComposite, SWT.NONE);
        displayRangelabel.setFont(fieldLabelFont);
        String unitLabelStr = Translator.getMessage("datalogger.settings.display.range"); // "Display Range"
        if (!unitString.trim().isEmpty())
        {
            unitLabelStr += " (" + unitString + ")"; // Add units
        }
        displayRangelabel.setText(unitLabelStr);
        displayRangelabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData displayRangelabelgd = new GridData();
        displayRangelabelgd.horizontalSpan = 2;
        displayRangelabelgd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_CENTER;
        displayRangelabel.setLayoutData(displayRangelabelgd);

        // Display Range value upper limit settings
        Label highLabel = new Label(displayRangeDigitalBoxComposite, SWT.NONE);
        highLabel.setFont(fieldLabelFont);
        highLabel.setText(Translator.getMessage("datalogger.settings.high"));
        highLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        highLabel.setLayoutData(gd);

        vcmmRangeHighTextField = new Text(displayRangeDigitalBoxComposite, SWT.BORDER);
        vcmmRangeHighTextField.setFont(inputFieldLabelFont);
        vcmmRangeHighTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        gd.horizontalSpan = 1;
        gd.grabExcessHorizontalSpace = true;
        vcmmRangeHighTextField.setLayoutData(gd);
        // PVT_PRESSURE values are shown with no decimals; all others use two.
        if (signal.getMDLItem().getSignalId().equalsIgnoreCase(PVT_PRESSURE))
        {
            vcmmRangeHighTextField.setText(String.format("%.0f", high));
        }
        else
        {
            vcmmRangeHighTextField.setText(String.format("%.2f", high));
        }
        vcmmRangeHighTextField.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent evt)
            {
                rangeValueModified(evt);
            }

        });

        vcmmRangeHighTextField.addFocusListener(new FocusListener()
        {
            public void focusLost(FocusEvent evt)
            {
                checkRangeValue(evt);

            }

            public void focusGained(FocusEvent evt)
            {
            }
        });

        // Display Range value lower limit settings
        Label lowLabel = new Label(displayRangeDigitalBoxComposite, SWT.NONE);
        lowLabel.setFont(fieldLabelFont);
        lowLabel.setText(Translator.getMessage("datalogger.settings.low"));
        lowLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        lowLabel.setLayoutData(gd);

        vcmmRangeLowTextField = new Text(displayRangeDigitalBoxComposite, SWT.BORDER);
        vcmmRangeLowTextField.setFont(inputFieldLabelFont);
        vcmmRangeLowTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        gd.horizontalSpan = 1;
        gd.grabExcessHorizontalSpace = true;
        vcmmRangeLowTextField.setLayoutData(gd);
        if (signal.getMDLItem().getSignalId().equalsIgnoreCase(PVT_PRESSURE))
        {
            vcmmRangeLowTextField.setText(String.format("%.0f", low));
        }
        else
        {
            vcmmRangeLowTextField.setText(String.format("%.2f", low));
        }
        vcmmRangeLowTextField.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent evt)
            {
                rangeValueModified(evt);
            }
        });

        vcmmRangeLowTextField.addFocusListener(new FocusListener()
        {
            public void focusLost(FocusEvent evt)
            {
                checkRangeValue(evt);

            }

            public void focusGained(FocusEvent evt)
            {
            }
        });
        /* Code for the Display Range box ends here */

        /* Code for the Display Range ends here */
        return rangeView;
    }

    /**
     * Creates the SampleRate settings tab, which contains the sample rate type, the block size field and slider
     * (limited to 10..255), the samples per second and the live sample rate.
     * 
     * @param signal
     *            the HmiSignal
     * @param instrSettings
     *            the InstrumentationSettings
     * @return composite container view for the sampleRate settings pop up
     */
    public Composite createSampleRateTab(HmiSignal signal, InstrumentationSettings instrSettings)
    {
        // These fields are working copies: the combos update them and the getters return them.
        // They start from the instrumentation settings.
        liveSamplesPerSecond = instrSettings.getLiveSampleRateAsSamplesPerSecond();
        samplesPerSecond = instrSettings.getSampleRateAsSamplesPerSecond();
        // create new tab for Sample rate
        sampleRateView = tabBar.addTab(Translator.getMessage("datalogger.settings.sampleRate.tab"), null);
        sampleRateType = instrSettings.getSampleRateType();
        boolean isDLC = signal.getMDLItem().isVcmm()
                && signal.getMDLItem().getSignalId().equals("DLC_PINS");

        // Set up a grid layout
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        gridLayout.makeColumnsEqualWidth = false;
        sampleRateView.setLayout(gridLayout);

        // set Title for the Sample rate tab
        Label headingLabel = new Label(sampleRateView, SWT.NONE);
        headingLabel.setFont(fieldLabelFont);
        headingLabel.setText(Translator.getMessage("datalogger.settings.samplerate.tab.message"));
        headingLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData headingGridLabel = new GridData();
        headingGridLabel.horizontalAlignment = GridData.HORIZONTAL_ALIGN_CENTER;
        headingGridLabel.horizontalSpan = 3;
        headingLabel.setLayoutData(headingGridLabel);

        Composite vcmmblockSizeComposite = new Composite(sampleRateView, SWT.NONE);

        // Set up a grid layout
        GridLayout vcmmblockSizeGridLayout = new GridLayout();
        vcmmblockSizeGridLayout.numColumns = 1;
        vcmmblockSizeGridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        vcmmblockSizeGridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        vcmmblockSizeGridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        vcmmblockSizeGridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        vcmmblockSizeComposite.setLayout(vcmmblockSizeGridLayout);

        // set sample rate type label
        Label sampleRateTypeLabel = new Label(vcmmblockSizeComposite, SWT.NONE);
        sampleRateTypeLabel.setFont(fieldLabelFont);
        sampleRateTypeLabel.setText("Sample Rate Type");
        sampleRateTypeLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gdLabel = new GridData();
        gdLabel.widthHint = DisplayScaling.scaleToDpiX(140);
        gdLabel.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        gdLabel.verticalAlignment = SWT.BEGINNING;
        sampleRateTypeLabel.setLayoutData(gdLabel);

        sampleRateTypeCombo = new Combo(vcmmblockSizeComposite, SWT.READ_ONLY);
        sampleRateTypeCombo.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
        sampleRateTypeCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        GridData gd = new GridData();
        gd.horizontalSpan = 1;
        gd.horizontalAlignment = SWT.LEFT;
        gd.grabExcessHorizontalSpace = false;
        gd.widthHint = DisplayScaling.scaleToDpiX(180);
        sampleRateTypeCombo.setLayoutData(gd);

        // For DLC_PINS the disabled combo never fires, so sampleRateType keeps the value from
        // instrSettings. Otherwise the stored type is selected only if it is one of the items
        // offered for the acquire mode.
        if (isDLC)
        {
            // DLC has no selectable sample rate type
            sampleRateTypeCombo.setItems(new String[]
            { "Not Supported" });
            sampleRateTypeCombo.setText("Not Supported");
            sampleRateTypeCombo.setEnabled(false);
        }
        else
        {
            // Sample rate types available for the acquire mode
            sampleRateTypeCombo.setItems(getSampleRateTypeComboValues(instrSettings));
            // set selected sample rate type
            sampleRateTypeCombo.setText(getSampleRateType());
        }
        // To add the listener when user selects another sample rate in drop down values
        sampleRateTypeCombo.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent selectionEvent)
            {
            }

            public void widgetSelected(SelectionEvent selectionEvent)
            {
                int index = sampleRateTypeCombo.getSelectionIndex();
                // -1 means nothing is selected, and the stored type is then left unchanged.
                if (index != -1)
                {
                    // to fetch the selected sample rate drop down value
                    setSampleRateType(sampleRateTypeCombo.getText());
                }
            }
        });

        // vcmmblock size label
        Label vcmmblockSizeLabel = new Label(vcmmblockSizeComposite, SWT.NONE);
        vcmmblockSizeLabel.setFont(fieldLabelFont);
        vcmmblockSizeLabel.setText(Translator.getMessage("datalogger.settings.blocksize.label"));
        vcmmblockSizeLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gdLabelSampleType = new GridData();
        gdLabelSampleType.widthHint = DisplayScaling.scaleToDpiX(140);
        gdLabelSampleType.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        gdLabelSampleType.verticalAlignment = SWT.BEGINNING;
        vcmmblockSizeLabel.setLayoutData(gdLabelSampleType);

        // blocksize value field
        vcmmBlockSizeTextField = new Text(vcmmblockSizeComposite, SWT.BORDER);
        vcmmBlockSizeTextField.setFont(inputFieldLabelFont);
        vcmmBlockSizeTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        gd.horizontalSpan = 1;
        gd.grabExcessHorizontalSpace = true;
        vcmmBlockSizeTextField.setLayoutData(gd);
        // block size from the instrumentation settings
        int vcmmBlockSize = instrSettings.getVcmmBlockSize();
        // Taken from instrSettings without limiting it to 10..255. The slider starts at this value
        // as its max thumb.
        vcmmBlockSizeTextField.setText(String.valueOf(vcmmBlockSize));

        // samples per second label
        Label samplesPerSecondLabel = new Label(vcmmblockSizeComposite, SWT.NONE);
        samplesPerSecondLabel.setFont(fieldLabelFont);
        samplesPerSecondLabel.setText(Translator.getMessage("datalogger.settings.fpga.samplerate.label"));
        samplesPerSecondLabel.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        GridData gdLabel1 = new GridData();
        gdLabel1.widthHint = DisplayScaling.scaleToDpiX(140);
        gdLabel1.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
        gdLabel1.verticalAlignment = 2;
        samplesPerSecondLabel.setLayoutData(gdLabel1);
        // samples per second value combo box
        samplesPerSecondCombo = new Combo(vcmmblockSizeComposite, SWT.READ_ONLY);

        samplesPerSecondCombo.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
        samplesPerSecondCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        gd = new GridData();
        gd.horizontalSpan = 1;
        gd.horizontalAlignment = SWT.LEFT;
        gd.grabExcessHorizontalSpace = false;
        gd.widthHint = DisplayScaling.scaleToDpiX(180);
        samplesPerSecondCombo.setLayoutData(gd);

        // For DLC_PINS the combo shows the default FPGA rate, but samplesPerSecond keeps the value
        // from instrSettings, because the disabled combo never calls setSampleRate.
        if (isDLC)
        {
            // DLC always uses the default FPGA sample rate
            String sampleRateStr = String.valueOf(MeasurementHelper.DEFAULT_FPGA_SAMPLE_RATE);
            samplesPerSecondCombo.setItems(new String[]
            { VCMMResolution.name(sampleRateStr).toString() });
            samplesPerSecondCombo.setText(VCMMResolution.name(sampleRateStr).toString());
            samplesPerSecondCombo.setEnabled(false);
        }
        else
        {
            // Fetch values for the sample per second from the signal parameters
            samplesPerSecondCombo.setItems(getMainSampleRateCombValues(signal));
            // The current rate must be one that VCMMResolution.name recognises, because its result
            // is used here without a null check.
            samplesPerSecondCombo.setText(VCMMResolution.name(String.valueOf(getSampleRate())).toString());
        }

        // To add the listener when user selects another samplerate from the dropdown values
        samplesPerSecondCombo.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent selectionEvent)
            {
            }

            public void widgetSelected(SelectionEvent selectionEvent)
            {
                int index = samplesPerSecondCombo.getSelectionIndex();
                // The combo shows VCMMResolution names, and setSampleRate maps the chosen one back
                // to samples per second.
                if (index != -1)
                {
                    // setSamplesPerSecond to the selected value in the dropdown
                    setSampleRate(samplesPerSecondCombo.getItems()[index]);

                }
            }
        });

        Composite blockSizeSliderComposite = new Composite(sampleRateView, SWT.NONE);
        GridLayout sliderCompositeGridLayout = new GridLayout();
        sliderCompositeGridLayout.numColumns = 1;
        sliderCompositeGridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        sliderCompositeGridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        sliderCompositeGridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        sliderCompositeGridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        blockSizeSliderComposite.setLayout(sliderCompositeGridLayout);

        // create slider to drag the blocksize value within the limit
        vcmmBlockSizeSlider = new DualThumbSlider(blockSizeSliderComposite, SWT.NONE, BLOCK_SIZE_MIN_VALUE, BLOCK_SIZE_MAX_VALUE,
                vcmmBlockSize, 0, true, pvtPressureFlag);
        GridData slidergd = new GridData();
        slidergd.horizontalSpan = 1;
        slidergd.grabExcessHorizontalSpace = true;
        slidergd.verticalAlignment = SWT.CENTER;
        // The slider spans BLOCK_SIZE_MIN_VALUE..BLOCK_SIZE_MAX_VALUE, and only its max thumb
        // carries the block size. The text was just set from an int, so parseInt always succeeds
        // here.
        vcmmBlockSizeSlider.setMaxSliderSeekPosition(Integer.parseInt(vcmmBlockSizeTextField.getText()));
        vcmmBlockSizeSlider.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent selectionEvent)
            {
            }

            // The digits-only text this writes always passes the verify listener.
            public void widgetSelected(SelectionEvent selectionEvent)
            {
                // set the blocksize value in field should be same as the slider value
                vcmmBlockSizeTextField.setText(String.valueOf((int) vcmmBlockSizeSlider.getMaxSliderSeekPosition()));
            }
        });
        vcmmBlockSizeSlider.setLayoutData(slidergd);
        vcmmBlockSizeTextField.addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent evt)
            {
                rangeValueModified(evt);
            }

        });

        vcmmBlockSizeTextField.addFocusListener(new FocusListener()
        {
            public void focusLost(FocusEvent evt)
            {
                // checkRangeValue sends this field to checkVcmmBlockSizeText, which limits the
                // value and moves the slider.
                checkRangeValue(evt);
            }

            public void focusGained(FocusEvent evt)
            {
            }
        });

        /* Code for Sample Rate combo box starts here */

        Composite sampleRateComposite = new Composite(sampleRateView, SWT.NONE);

        // Live sample rate combo box settings
        // Set up a grid layout
        GridLayout sampleRateGridLayout = new GridLayout();
        sampleRateGridLayout.numColumns = 1;
        sampleRateGridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        sampleRateGridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        sampleRateGridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        sampleRateGridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        sampleRateComposite.setLayout(sampleRateGridLayout);

        // sample rate label
        Label label = new Label(sampleRateComposite, SWT.NONE);
        label.setFont(fieldLabelFont);
        label.setText(Translator.getMessage("datalogger.settings.samplerate.label")); // "Sample Rate"
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.horizontalSpan = 1;
        gd.horizontalAlignment = GridData.BEGINNING;
        label.setLayoutData(gd);

        sampleRateCombo = new Combo(sampleRateComposite, SWT.READ_ONLY);
        sampleRateCombo.setForeground(theme.getColor(ThemeItem.BLACK_COLOR));
        sampleRateCombo.setBackground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FIELD_BG_COLOR_1));

        gd = new GridData();
        gd.horizontalSpan = 1;
        gd.horizontalAlignment = SWT.LEFT;
        gd.grabExcessHorizontalSpace = false;
        gd.widthHint = DisplayScaling.scaleToDpiX(180);
        sampleRateCombo.setLayoutData(gd);

        // Fetch values for sample rate from the signal parameters
        sampleRateCombo.setItems(getLiveSampleRateCombValues(signal));
        // The read-only combo selects this only if the live rate is one of the signal's listed
        // rates.
        sampleRateCombo.setText(String.valueOf(getLiveSampleRate()));
        // To add the listener when user selects another samplerate from the dropdown values
        sampleRateCombo.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent selectionEvent)
            {
            }

            public void widgetSelected(SelectionEvent selectionEvent)
            {
                int index = sampleRateCombo.getSelectionIndex();
                if (index != -1)
                {
                    // Throws NumberFormatException if the item is not a plain integer.
                    setLiveSampleRate(sampleRateCombo.getItems()[index]);
                    // Integer division: 500 samples/s gives 10, and 2000 gives 40. The result is
                    // not limited to 10..255 here; only checkVcmmBlockSizeText limits it, when the
                    // field loses focus.
                    long newBlockSizeValue = (getLiveSampleRate() / 50);
                    vcmmBlockSizeTextField.setText(String.valueOf(newBlockSizeValue));
                    vcmmBlockSizeSlider.setMaxSliderSeekPosition(newBlockSizeValue);
                }
            }
        });
        /* Code for Sample rate combo box ends here */

        return sampleRateView;
    }

    /**
     * A public method to return sampleRateView.
     * 
     * @return sampleRateView the sampleRateView.
     */
    public Composite getSampleRateView()
    {
        return sampleRateView;
    }

    /**
     * A private method to fetch sample rate type values.
     * 
     * @param instrSettings
     *            the InstrumentationSettings
     * @return String[] sampleRateType array for drop down
     */
    private String[] getSampleRateTypeComboValues(InstrumentationSettings instrSettings)
    {
        String[] sampleRateType;

        // In MM_MIN_MAX mode only "Min/Max" is offered. These strings are both the display text
        // and the stored sample rate type.
        if (instrSettings.getAcquireMode().getAcquireMode() == AcquireMode.MM_MIN_MAX.getAcquireMode())
        {
            sampleRateType = new String[]
            { "Min/Max" };
        }
        else
        {
            sampleRateType = new String[]
            { "AVERAGE", "Min/Max", "RAW" };
        }
        return sampleRateType;
    }

    /**
     * A private method to return the low resolution (live) sample rates supported by the hardware
     * 
     * @return the string array of live sample rates supported by the VMM hardware.
     */
    private String[] getLiveSampleRateCombValues(HmiSignal signal)
    {
        String[] liveSampleRateComboValues = new String[]
        {};
        if (signal instanceof VMMSignal)
        {
            VMMSignal vmmSignal = (VMMSignal) signal;
            String mdlSampleRate = CommonParamUtils.getSignalParameter(vmmSignal.getMDLItem(),
                    "DATALOGGER_VCMM_LOWRES_SAMPLERATE");
            // split(" ") gives an empty entry for each doubled space. Every entry is later read
            // with Long.parseLong, so entries must be plain integers.
            liveSampleRateComboValues = mdlSampleRate.split(" ");

            return liveSampleRateComboValues;
        }
        else
        {
            return liveSampleRateComboValues;
        }
    }

    /**
     * A private method to return only the samplerates supported by the hardware
     * 
     * @return the string array of resolution for valid samplerate supported by the VMM hardware.
     */
    private String[] getMainSampleRateCombValues(HmiSignal signal)
    {
        String[] sampleRateComboValues = new String[]
        {};
        if (signal instanceof VMMSignal)
        {
            VMMSignal vmmSignal = (VMMSignal) signal;
            // Retrieve the supported sample rate values from the signal parameters
            String mdlSampleRate = CommonParamUtils.getSignalParameter(vmmSignal.getMDLItem(),
                    "DATALOGGER_VCMM_HIRES_SAMPLERATE_SUPPORTED");
            // Unknown rates map to null and are dropped. The rest keep their parameter order, and
            // a non-VMM signal gets no items.
            String[] sampleRateSupported = mdlSampleRate.split(" ");
            ArrayList<String> resolutionComboValues = new ArrayList<>();

            for (String sampleRate : sampleRateSupported)
            {
                VCMMResolution vcmmResolValue = VCMMResolution.name(sampleRate);
                if (vcmmResolValue != null)
                {
                    resolutionComboValues.add(vcmmResolValue.toString());
                }
            }
            return resolutionComboValues.toArray(new String[resolutionComboValues.size()]);
        }
        else
        {
            return sampleRateComboValues;
        }

    }

    /**
     * Sets the min max value on the display range slider
     * 
     * @param hwRange
     *            the hardware range for slider
     */
    public void setMinMaxOnSlider(double hwRange)
    {
        if (displayRangeSlider != null)
        {
            // For example, 10 gives -10..10. Before any range tab exists, this method does
            // nothing.
            double negativeRange = hwRange * -1;
            displayRangeSlider.setMinMax(negativeRange, hwRange);
        }
    }

    /**
     * Adds listener for the display range slider
     * 
     * @param selectionEvent
     *            the event object
     * @param isVCMM
     *            a boolean object to differentiate the VCMM display range from display range
     */
    public void onDisplayRangeSliderPressed(SelectionEvent selectionEvent, boolean isVCMM)
    {
        boolean isMaxSliderPressed = displayRangeSlider.isMaxSliderPressed();
        boolean isMinSliderPressed = displayRangeSlider.isMinSliderPressed();

        // Only one thumb is handled per event, and the max thumb wins if both report pressed.
        // Values are always written with two decimals, including PVT_PRESSURE fields that start
        // with none.
        if (isMaxSliderPressed)
        {
            double maxSliderSeekPosition = displayRangeSlider.getMaxSliderSeekPosition();
            if (isVCMM)
            {
                vcmmRangeHighTextField.setText(String.format("%.2f", maxSliderSeekPosition));
            }
            else
            {
                rangeHighTextField.setText(String.format("%.2f", maxSliderSeekPosition));
            }
        }
        else if (isMinSliderPressed)
        {
            double minSliderSeekPosition = displayRangeSlider.getMinSliderSeekPosition();
            if (isVCMM)
            {
                vcmmRangeLowTextField.setText(String.format("%.2f", minSliderSeekPosition));
            }
            else
            {
                rangeLowTextField.setText(String.format("%.2f", minSliderSeekPosition));
            }
        }
    }

    /**
     * Creates the Capture Settings tab, which contains the Duration, Pre and Post spinner boxes.
     * 
     * @param captureSettings
     *            the CaptureSettings
     * 
     * 
     * @return The container view for the capture settings pop up, or null if there are no capture settings
     * 
     */
    public Composite createCaptureTab(CaptureSettings captureSettings)
    {
        // With no capture settings no tab is added, and the capture fields and getters stay unset.
        if(captureSettings==null)
        {
            return null;
        }
        
        double duration = captureSettings.getPlayBackDuration();

        preCurrent = captureSettings.getPreTriggerDuration();
        // The limit applies only if setDurationSpinnerHigh was called before this tab is created;
        // otherwise 120 is used.
        if (setRecordingLimit)
        {
            durationSpinnerHigh = getDurationSpinnerHigh();
        }
        else
            durationSpinnerHigh = 120;
        durationSpinnerLow = 8;
        durationStepsize = 1;

        captureView = tabBar.addTab(Translator.getMessage("datalogger.settings.capture.tabtitle"), null);

        // Set up a grid layout
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        captureView.setLayout(gridLayout);

        // Capture Settings heading
        Label label = new Label(captureView, SWT.NONE);
        label.setFont(fieldLabelFont);
        label.setText(Translator.getMessage("datalogger.settings.capture.title")); // Capture Settings
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));

        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_CENTER;
        label.setLayoutData(gd);

        // Duration value
        label = new Label(captureView, SWT.NONE);
        label.setFont(fieldLabelFont);
        label.setText(Translator.getMessage("datalogger.settings.duration")); // Duration
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        label.setLayoutData(gd);
        durationSpinner = new Spinner(captureView, SWT.BORDER);
        durationSpinner.setFont(inputFieldLabelFont);
        durationSpinner.setMinimum(0);
        // The cast truncates, so a limit of 90.7 gives a maximum of 90. All three spinners share
        // this maximum and a minimum of 0.
        durationSpinner.setMaximum((int) durationSpinnerHigh);
        durationSpinner.setSelection((int) duration);
        durationSpinner.setIncrement((int) durationStepsize);
        durationCurrent = duration;
        // Spinner selections are integers scaled by 10^captureDecimalplaces, and the getters
        // divide the scale back out. For example, with 1 digit a selection of 125 shows as 12.5.
        durationSpinner.setDigits(captureDecimalplaces);
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        gd.grabExcessHorizontalSpace = true;
        durationSpinner.setLayoutData(gd);
        // The modify listeners are added only after the initial selections are set, so building
        // the tab does not run the pre/duration/post adjustments.
        durationSpinner.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent evt)
            {
                durationSpinnerModified(evt);
            }
        });

        // Pre value
        label = new Label(captureView, SWT.NONE);
        label.setFont(fieldLabelFont);
        label.setText("Pre"); // Pre
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        label.setLayoutData(gd);
        preSpinner = new Spinner(captureView, SWT.BORDER);
        preSpinner.setFont(inputFieldLabelFont);
        preSpinner.setMinimum(0);
        preSpinner.setMaximum((int) durationSpinnerHigh);
        preSpinner.setSelection((int) preCurrent);
        preSpinner.setIncrement((int) durationStepsize);
        preSpinner.setDigits(captureDecimalplaces);
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        gd.grabExcessHorizontalSpace = true;
        preSpinner.setLayoutData(gd);
        preSpinner.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent evt)
            {
                preSpinnerModified(evt);
            }
        });

        // Post value
        label = new Label(captureView, SWT.NONE);
        label.setFont(fieldLabelFont);
        label.setText("Post"); // Post
        label.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        label.setLayoutData(gd);
        // For example, a duration of 60 and pre 20 give post 40. If pre exceeds the duration the
        // result is negative, and the spinner raises it to its minimum of 0.
        postCurrent = duration - preCurrent;
        postSpinner = new Spinner(captureView, SWT.BORDER);
        postSpinner.setFont(inputFieldLabelFont);
        postSpinner.setMinimum(0);
        postSpinner.setMaximum((int) durationSpinnerHigh);
        // The spinner limits values outside 0..durationSpinnerHigh to the nearest bound.
        postSpinner.setSelection((int) postCurrent);
        postSpinner.setIncrement((int) durationStepsize);
        postSpinner.setDigits(captureDecimalplaces);
        gd = new GridData();
        gd.widthHint = DisplayScaling.scaleToDpiX(100);
        gd.grabExcessHorizontalSpace = true;
        postSpinner.setLayoutData(gd);
        postSpinner.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent evt)
            {
                postSpinnerModified(evt);
            }
        });

        return captureView;
    }

    /**
     * Initialises the list of Screen Plot Types
     */
    private void initialisePlotSelectionTypes()
    {
        // The order matters: getPlotTypes keeps only indexes 0 and 1 when static signals are
        // present. The array holds exactly five entries, so adding a type also requires a larger
        // array.
        int i = 0;

        plotSelectionType[i++] = new PlotSelection(PlotSelectionType.DIGITAL, "datalogger.settings.plots.plottype.digital"); // "Digital"
        plotSelectionType[i++] = new PlotSelection(PlotSelectionType.XY, "datalogger.settings.plots.plottype.xy"); // "XY"
        plotSelectionType[i++] = new PlotSelection(PlotSelectionType.HISTO, "datalogger.settings.plots.plottype.histo"); // "Histo"
        plotSelectionType[i++] = new PlotSelection(PlotSelectionType.BAR, "datalogger.settings.plots.plottype.bar"); // "Bar"
        plotSelectionType[i++] = new PlotSelection(PlotSelectionType.TABLE_ITEM, "datalogger.settings.plots.plottype.tableItem"); // "Table Item"
    }

    /**
     * Enables the display of the fill plot selection
     * 
     * @param show
     *            true if XY plot selected
     */
    private void showHideFillPlotXYCheckbox(boolean show)
    {
        fillPlotLabel.setVisible(show);
        fillPlotCheckbox.setVisible(show);
    }

    /**
     * Gets the Screen plot types from the global list that are supported for display by the signal. Only the first
     * two types are considered when static signals are present.
     * 
     * @param signal
     *            The HmiSignal to use
     * @return plotTypes the Screen plot types for the signal
     */
    private String[] getPlotTypes(HmiSignal signal)
    {
        String[] signalDisplaySupportedTypes = signal.getDisplayTypeSupported();
        ArrayList<String> plotTypes = new ArrayList<String>();

        // With static signals present, only the first two entries, DIGITAL and XY, are offered.
        // The items follow the order of plotSelectionType, not the signal's list.
        int length = LiveDisplayHelper.isStaticSignalsPresent() ? 2 : plotSelectionType.length;

        for (int i = 0; i < length; i++)
        {
            for (int j = 0; j < signalDisplaySupportedTypes.length; j++)
            {
                // The signal's supported types are compared, ignoring case, with the translated
                // mnemonics, so they must be in the same language as Translator's messages. A type
                // listed twice by the signal is added twice.
                if (signalDisplaySupportedTypes[j].equalsIgnoreCase(Translator.getMessage(plotSelectionType[i].getMnemonic())))
                {
                    plotTypes.add(Translator.getMessage(plotSelectionType[i].getMnemonic()));
                }
            }
        }

        return plotTypes.toArray(new String[plotTypes.size()]);
    }

    /**
     * Determine when the range value fields have been modified and checks if the value is numeric.
     * 
     * @param evt
     *            the VerifyEvent
     */
    private void rangeValueModified(VerifyEvent evt)
    {
        // Typed keys other than digits, '.', '-', Backspace and Delete are refused. The check
        // covers character set only, so "1-2" or "..", for example, can still be entered.
        if (!Character.isDigit(evt.character) && evt.character != '.' && evt.character != '-' && evt.keyCode != SWT.BS
                && evt.keyCode != SWT.DEL)
        {
            evt.doit = false; // Invalid character, so disallow the change
        }
        // Text set by code also reaches this check with character '\0', so every value written
        // with setText must hold only digits, '.' and '-'. An empty replacement with no key, such
        // as setText(""), is rejected because the first check leaves doit false and the loop never
        // runs.
        if (evt.character == '\0')
        {
            // Paste in a value that needs to be checked for numeric required
            String text = evt.text;
            for (int i = 0; i < text.length(); i++)
            {
                Character letter = text.charAt(i);
                if (!Character.isDigit(letter) && letter != '.' && letter != '-' && evt.keyCode != SWT.BS
                        && evt.keyCode != SWT.DEL)
                {
                    evt.doit = false;
                    break;
                }
                // doit ends true only if every character passes, because a failing character sets
                // it false and breaks out of the loop. For example, pasting "12.5" is accepted and
                // "12a" is refused.
                evt.doit = true;
            }
        }
    }

    /**
     * Checks the value entered in a range or block size field and updates its colour and the sliders
     * <ul>
     * <li>The high value must not be below the low value</li>
     * <li>The low value must not be above the high value</li>
     * <li>The block size is limited to its allowed range</li>
     * </ul>
     * 
     * @param evt
     *            the FocusEvent
     */
    private void checkRangeValue(FocusEvent evt)
    {
        double value;
        // This handler is attached only to Text fields, which makes the cast hold.
        String valueStr = ((Text) evt.widget).getText();

        // An empty field is skipped, so its colour and the slider are left as they were.
        if (!valueStr.isEmpty())
        {

            try
            {
                // nf reads the longest leading number in the default format locale, so "1-2" is
                // taken as 1. Text with no leading number, such as "-" or ".", throws
                // ParseException.
                value = nf.parse(valueStr).doubleValue();

                if (evt.widget.equals(rangeHighTextField))
                {
                    changeRangeHighForeground(value);
                }
                else if (evt.widget == rangeLowTextField)
                {
                    changeRangeLowForeground(value);
                }
                else if (evt.widget == vcmmRangeHighTextField)
                {
                    changeVCMMRangeHighForeground(value);
                }
                else if (evt.widget == vcmmRangeLowTextField)
                {
                    changeVCMMRangeLowForeground(value);
                }
                else if (evt.widget == vcmmBlockSizeTextField)
                {
                    checkVcmmBlockSizeText();
                }
            }
            catch (ParseException | NullPointerException ex)
            {
                ((Text) evt.widget).setForeground(theme.getColor(ThemeItem.RED_COLOR));
                // An unparsable value turns the field red and leaves the slider unchanged.
                LOG.error("Invalid Range value." + ex);
            }
        }
    }

    /**
     * Checks if blocksize value entered is out of range or not
     */
    private void checkVcmmBlockSizeText()
    {
        final int blockSizeVal = (int) nf.parse(vcmmBlockSizeTextField.getText(), new ParsePosition(0)).doubleValue();
        // Limits the value to 10..255. For example, 300 becomes 255 and 5 becomes 10, and the
        // field turns red whenever the value had to change.
        int newBlockSizeVal = (blockSizeVal < BLOCK_SIZE_MIN_VALUE) ? BLOCK_SIZE_MIN_VALUE
                : (blockSizeVal > BLOCK_SIZE_MAX_VALUE) ? BLOCK_SIZE_MAX_VALUE : blockSizeVal;

        if (newBlockSizeVal != blockSizeVal)
        {
            vcmmBlockSizeTextField.setForeground(theme.getColor(ThemeItem.RED_COLOR));
            vcmmBlockSizeTextField.setText(String.valueOf(newBlockSizeVal));
        }
        else
        {
            vcmmBlockSizeTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
        }
        // The slider always follows the limited value, not the typed one.
        vcmmBlockSizeSlider.setMaxSliderSeekPosition(newBlockSizeVal);
    }

    /**
     * Sets the vcmm range low foreground based on the value
     * 
     * <ul>
     * <li>The low value must be below the high value</li>
     * </ul>
     * 
     * @param value
     *            the value
     * @throws ParseException
     *             the exception object
     */
    private void changeVCMMRangeLowForeground(double value) throws ParseException
    {
        String highStr = vcmmRangeHighTextField.getText();
        if (!highStr.isEmpty())
        {
            double highValue = nf.parse(highStr).doubleValue();

            // For VCMM the low value must be strictly below the high value, so equal values are
            // shown red. A red value does not move the slider, and an empty high field accepts any
            // low value.
            if (value >= highValue)
            {
                vcmmRangeLowTextField.setForeground(theme.getColor(ThemeItem.RED_COLOR));
            }
            else
            {
                vcmmRangeLowTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                displayRangeSlider.setMinSliderposition(value);
            }
        }
        else
        {
            vcmmRangeLowTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            displayRangeSlider.setMinSliderposition(value);
        }

    }

    /**
     * Sets the vcmm range High foreground based on the value
     * 
     * <ul>
     * <li>The high value must be above the low value</li>
     * </ul>
     * 
     * @param value
     *            the value
     * @throws ParseException
     *             the exception object
     */
    private void changeVCMMRangeHighForeground(double value) throws ParseException
    {
        String lowStr = vcmmRangeLowTextField.getText();
        if (!lowStr.isEmpty())
        {
            double lowValue = nf.parse(lowStr).doubleValue();

            // Strict as well: a high value equal to the low value is shown red and the slider is
            // not moved.
            if (value <= lowValue)
            {
                vcmmRangeHighTextField.setForeground(theme.getColor(ThemeItem.RED_COLOR));
            }
            else
            {
                vcmmRangeHighTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                displayRangeSlider.setMaxSliderposition(value);
            }
        }
        else
        {
            vcmmRangeHighTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            displayRangeSlider.setMaxSliderposition(value);
        }
    }

    /**
     * This change the foreground color of the range low to red if the value is above the range high value.
     * 
     * @param value
     *            the value to be validated
     * @throws ParseException
     *             the Exception object
     */
    private void changeRangeLowForeground(double value) throws ParseException
    {
        String highStr = rangeHighTextField.getText();
        if (!highStr.isEmpty())
        {
            double highValue = nf.parse(highStr).doubleValue();

            // Unlike the VCMM fields, an equal low and high value is accepted here; only a low
            // value above the high value is red.
            if (value > highValue)
            {
                rangeLowTextField.setForeground(theme.getColor(ThemeItem.RED_COLOR));
            }
            else
            {
                rangeLowTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                displayRangeSlider.setMinSliderposition(value);
            }
        }
        else
        {
            rangeLowTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            displayRangeSlider.setMinSliderposition(value);
        }
    }

    /**
     * This change the foreground color of the range high to red if the value is below the range low value.
     * 
     * @param value
     *            the value to be validated
     * @throws ParseException
     *             the Exception object
     */
    private void changeRangeHighForeground(double value) throws ParseException
    {
        String lowStr = rangeLowTextField.getText();
        if (!lowStr.isEmpty())
        {
            double lowValue = nf.parse(lowStr).doubleValue();

            // Equal values are accepted; only a high value below the low value is red and leaves
            // the slider unmoved.
            if (value < lowValue)
            {
                rangeHighTextField.setForeground(theme.getColor(ThemeItem.RED_COLOR));
            }
            else
            {
                rangeHighTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
                displayRangeSlider.setMaxSliderposition(value);
            }
        }
        else
        {
            rangeHighTextField.setForeground(theme.getColor(ThemeItem.HOST_POPUP_CONTENT_FG_COLOR_1));
            displayRangeSlider.setMaxSliderposition(value);
        }
    }

    /**
     * This is called when the Capture Settings duration is modified. If it exceeds the limit, set to
     * durationSpinnerHigh. Adjusts the pre-trigger duration to keep the same pre/duration ratio.
     * 
     * @param evt
     *            the ModifyEvent
     */
    private void durationSpinnerModified(ModifyEvent evt)
    {
        try
        {
            // The spinner text is parsed in the default locale. A value above the limit is set
            // back to durationSpinnerHigh.
            double durationNew = nf.parse(durationSpinner.getText()).doubleValue();
            if (durationNew > this.durationSpinnerHigh)
            {
                durationSpinner.setSelection((int) durationSpinnerHigh);
                durationNew = this.durationSpinnerHigh;
            }
            // Keeps pre at the same share of the duration. For example, pre 20 of 60 gives a ratio
            // of 0.333, so a new duration of 90 gives pre 30 and then post 60. If durationCurrent
            // is 0, the ratio is NaN (pre 0) or Infinity (pre > 0); the cast gives 0 or
            // Integer.MAX_VALUE, which the spinner then limits to its maximum.
            double ratio = preCurrent / durationCurrent;
            double preNew = (int) (ratio * durationNew);
            // durationCurrent must be updated before the pre spinner is set. preSpinnerModified
            // computes post as durationCurrent minus pre and has to see the new duration.
            durationCurrent = durationNew;
            preSpinner.setSelection((int) preNew);
        }
        catch (ParseException e)
        {
            LOG.error("Bad duration spinner number", e);
        }
    }

    /**
     * Get range view
     * 
     * @return rangeView
     */
    public Composite getRangeView()
    {
        return rangeView;
    }

    /**
     * This is called when the Capture Settings post is modified. If is exceeds duration, set it to the duration. Adjust
     * the pre accordingly to make the total.
     * 
     * @param evt
     *            the ModifyEvent
     */
    private void postSpinnerModified(ModifyEvent evt)
    {
        try
        {
            double postNew = nf.parse(postSpinner.getText()).doubleValue();
            // A post above the duration is capped. The capped setSelection comes back through this
            // handler, which then sets pre to 0.
            if (postNew > durationCurrent)
            {
                postNew = durationCurrent;
                postSpinner.setSelection((int) postNew);
            }
            else
            {
                postCurrent = postNew;

                double preNew = durationCurrent - postNew;
                // preCurrent is re-read from the spinner so the comparison below uses what is
                // actually shown. For example, a duration of 60 with post 45 gives pre 15.
                preCurrent = nf.parse(preSpinner.getText()).doubleValue();
                // Sets pre only when its whole-number value differs. A value that already matches
                // is not written back, so the pre and post handlers do not keep setting each
                // other.
                if ((int) preCurrent != (int) preNew)
                {
                    preSpinner.setSelection((int) preNew);
                }
            }
        }
        catch (ParseException e)
        {
            LOG.error("Bad post spinner number", e);
        }
    }

    /**
     * This is called when the Capture Settings pre is modified. If is exceeds duration, set it to the duration. Adjust
     * the post accordingly to make the total.
     * 
     * @param evt
     *            the ModifyEvent
     */
    private void preSpinnerModified(ModifyEvent evt)
    {
        try
        {
            double preNew = nf.parse(preSpinner.getText()).doubleValue();
            if (preNew > durationCurrent)
            {
                preNew = durationCurrent;
                preSpinner.setSelection((int) preNew);
            }
            else
            {
                // For example, a duration of 60 with pre 25 gives post 35. Pre above the duration
                // is capped to the duration, which leaves post at 0.
                double postNew = durationCurrent - preNew;
                preCurrent = preNew;
                // Compared against the previous postCurrent, which is updated only in
                // postSpinnerModified once the post spinner has changed.
                if ((int) postCurrent != (int) postNew)
                {
                    postSpinner.setSelection((int) postNew);
                }
            }
        }
        catch (ParseException e)
        {
            LOG.error("Bad pre spinner number", e);
        }
    }

    /**
     * Returns the selection for the Screen Plot Type combo
     * 
     * @return plotSelType The PlotSelectionType selected.
     */
    public PlotSelectionType getPlotTypeSelection()
    {
        PlotSelectionType plotSelType = null;
        String selectedItem = plotTypeCombo.getText();

        // Returns null when the combo text matches no known type, for example an empty combo.
        // Matching ignores case.
        for (int i = 0; i < plotSelectionType.length; i++)
        {
            if (selectedItem.equalsIgnoreCase(Translator.getMessage(plotSelectionType[i].getMnemonic())))
            {
                plotSelType = plotSelectionType[i].getPlotSelectionType();
            }

        }

        return plotSelType;
    }

    /**
     * Returns the selection for the Fill Plot option
     * 
     * @return true is fill plot is selected, false otherwise.
     */
    public boolean getFillPlotSelection()
    {
        return (fillPlotCheckbox.getSelection());
    }

    /**
     * Gets the range high value selected.
     * 
     * @return the selected range high value
     * @throws ParseException
     *             exception while parsing the high value
     */
    public double getRangeHighSelection() throws ParseException
    {
        String valueStr = rangeHighTextField.getText();

        return nf.parse(valueStr).doubleValue();
    }

    /**
     * Gets the range low value selected.
     * 
     * @return the range value
     * @throws ParseException
     *             the exception object
     */
    public double getRangeLowSelection() throws ParseException
    {
        String valueStr = rangeLowTextField.getText();

        return nf.parse(valueStr).doubleValue();
    }

    /**
     * Gets the hardware range selected.
     * 
     * @return the hardware range selected, or 0 if nothing is selected
     */
    public double getHardwareRangeSelection()
    {
        if (hardwareRangeCombo != null)
        {
            int selectionIndex = hardwareRangeCombo.getSelectionIndex();
            // Holds the List<Double> set in createVCMMRangeTab, in MDX units. This differs from
            // getHardwareRange, which returns the converted, rounded value.
            List<Double> rangeOptions = (List<Double>) hardwareRangeCombo.getData();

            if (selectionIndex != -1 && rangeOptions != null)
            {
                // Valid because the combo items and the data list were built in the same order.
                return rangeOptions.get(selectionIndex);
            }
        }
        // Also returned when the hardware range combo was never built, for example when opened
        // from the live display or for DLC_PINS.
        return 0;
    }

    /**
     * Gets the max display range high selected.
     * 
     * @return the selected vcmm range high
     * @throws ParseException
     *             exception while parsing the high value
     */
    public double getVCMMDisplayRangeHigh() throws ParseException
    {

        String valueStr = vcmmRangeHighTextField.getText();

        return nf.parse(valueStr).doubleValue();
    }

    /**
     * Gets the Display Range low selected.
     * 
     * @return the selected vcmm low range
     * @throws ParseException
     *             exception while parsing the low value
     */
    public double getVCMMDisplayRangeLow() throws ParseException
    {

        String valueStr = vcmmRangeLowTextField.getText();

        return nf.parse(valueStr).doubleValue();
    }

    /**
     * Gets the value selected for the Capture Duration .
     * 
     * @return The selected duration
     */
    public int getCaptureDurationSelection()
    {
        // Integer truncation after removing the decimal scale. For example, 125 with 1 digit gives
        // 12, and with 0 digits the selection is returned unchanged.
        return (int) (durationSpinner.getSelection() / Math.pow(10, captureDecimalplaces));
    }

    /**
     * Gets the value selected for the Capture Pre-Trigger Duration .
     * 
     * @return the duration selected
     */
    public int getCapturePreTriggerDuration()
    {
        return (int) (preSpinner.getSelection() / Math.pow(10, captureDecimalplaces));
    }

    /**
     * A public method to return liveSampleRate.
     * 
     * @return liveSampleRate
     */
    public Long getLiveSampleRate()
    {
        return liveSamplesPerSecond;

    }

    /**
     * A public method to set liveSampleRates.
     * 
     * @param liveSampleRate
     */
    public void setLiveSampleRate(String liveSampleRate)
    {
        // Throws NumberFormatException for an empty or non-integer string.
        liveSamplesPerSecond = Long.parseLong(liveSampleRate);
    }

    /**
     * A public method to return sample rate type.
     *
     * @return sampleRateType the sampleRateType.
     */
    public String getSampleRateType()
    {
        return sampleRateType;
    }
    
    /**
     * A public method to set sampleRateType.
     *
     * @param sampleRateType the sample rate type.
     */
    public void setSampleRateType(String sampleRateType)
    {
        this.sampleRateType = sampleRateType;
    }

    /**
     * A public method to return samplerate.
     * 
     * @return samplerate the samples per second/resolution of VCMM.
     */
    public Long getSampleRate()
    {
        return samplesPerSecond;
    }

    /**
     * A public method to set vcmmResolution.
     * 
     * @param vcmmResolution the samples per second/resolution of VCMM.
     */
    public void setSampleRate(String vcmmResolution)
    {
        this.samplesPerSecond = Long.parseLong(VCMMResolution.valueOf(vcmmResolution).getResolution());
    }

    /**
     * A public method to return vcmmBlockSize.
     * 
     * @return vcmmBlockSize the vcmmBlockSize.
     */
    public String getVcmmBlockSize()
    {
        // The raw field text. It may be empty, and it is limited to 10..255 only after the field
        // has lost focus.
        return vcmmBlockSizeTextField.getText();
    }

    /**
     * Gets the maximum value for the Capture Duration.
     * 
     * @return durationSpinnerHigh the durationSpinnerHigh.
     */
    public double getDurationSpinnerHigh()
    {
        return durationSpinnerHigh;
    }

    /**
     * Sets the maximum Capture Duration and marks the recording limit as set.
     * 
     * @param durationHigh the maximum duration.
     */
    public void setDurationSpinnerHigh(double durationHigh)
    {
        // This is a flag to indicate recording limit is set
        setRecordingLimit = true;
        // Must be called before createCaptureTab for the spinners to get this maximum. A later
        // call changes only the cap in durationSpinnerModified, not the maximums already set on
        // the spinners.
        durationSpinnerHigh = durationHigh;

    }
}

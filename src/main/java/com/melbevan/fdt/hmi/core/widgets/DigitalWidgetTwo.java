/*
 * Shows one signal series as a compact readout: a title label above a bold value label in a
 * one-column grid. The constructor loads theme colours, the font, the cursor and the listeners. It
 * then reads the series' variable once to set string mode and to find the longest state text,
 * which computeSize measures to choose one or two value rows. refreshValue writes the current
 * value, or with the x indicator on the buffered sample at the indicator position, into the label
 * with a unit suffix, then updateControlColors recolours when the trigger flags differ from the
 * last pass. A click toggles selection and notifies listeners, beep flashes the widget yellow for
 * about half a second from a worker thread, and most plot methods of the interface do nothing
 * because there is no plot area.
 */
package com.melbevan.fdt.hmi.core.widgets;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.NumericVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.StringVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.animations.BeepAnimation;
import com.melbevan.fdt.hmi.core.widgets.xyplot.DataBuffer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotArea;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDataPoint;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings()
public class DigitalWidgetTwo extends Composite implements FdtPlotWidget, BeepAnimation {

    /**
     * Class logger, used here only to trace the title passed to the constructor.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(DigitalWidgetTwo.class);

    /**
     * Default width in unscaled pixels, used when the property "DigitalWidget.defaultwidth" is not
     * set; getDefaultWidth scales it to DPI.
     */
    private static final int DEFAULT_DIGITAL_WIDTH = 200;

    private static final int DEFAULT_TITLE_FONT_SIZE = 8;
    private static final int DEFAULT_MODULE_TITLE_FONT_SIZE = 7;
    /**
     * Value font size in points, used when the property "DigitalWidget.valuefontsize" is not set;
     * the constructor scales it vertically to DPI.
     */
    private static final int DEFAULT_VALUE_FONT_SIZE = 8;


    /**
     * Holds exactly the one series passed to the constructor; addXyPlotSeries and
     * removeXyPlotSeries leave it unchanged.
     */
    protected List<XyPlotSeries> dataSeriesList = new ArrayList<XyPlotSeries>();

    // the series shown by this widget
    protected XyPlotSeries activeDataSeries;

    private Color selectedBorderColor;

    private Theme theme = null;


    /**
     * Panel and title colours used when no trigger range is defined and the widget is not
     * selected.
     */
    private Color noRangeBgColor;
    private Color noRangeFgColor;

    /**
     * Value label colours used whenever no trigger range is defined.
     */
    private Color noRangeValueBgColor;
    private Color noRangeValueFgColor;

    /**
     * Panel and title colours once the variable has triggered; both come from the theme's red.
     */
    private Color triggerRangeBackgroundColor;
    private Color triggerRangeForegroundColor;

    /**
     * Value label colours while the current value lies inside the trigger range.
     */
    private Color inRangeValueBgColor;
    private Color inRangeValueFgColor;

    /**
     * Panel and title colours when a range is defined but the variable has not triggered.
     */
    private Color nonTriggerRangeBackgroundColor;
    private Color nonTriggerRangeForegroundColor;

    /**
     * Value label colours when a range is defined and the value lies outside it.
     */
    private Color outRangeValueBgColor;
    private Color outRangeValueFgColor;

    /**
     * Selection colours for the panel, and also for the title when no range is defined.
     */
    private Color bgSelCol;
    private Color fgSelCol;


    /**
     * Disposed in widgetDisposed only when non-null.
     */
    private Font legendFont = null;
    private Font modulelegendFont = null;

    /**
     * Bold value font from ThemeEngine; widgetDisposed disposes it together with the widget.
     */
    private Font valueFont = null;

    protected DigitalTitleLabel legendLabel = null;
    private ValueLabel valueLabel = null;

    /**
     * Trigger flags from the previous colour pass. Comparing against them lets refreshValue skip
     * recolouring when nothing changed. The start values match the no-range colours the
     * constructor paints.
     */
    private boolean lastHasPrevioulsyTriggered = false;
    private boolean lastIsValueInTriggeredRange = true;
    private boolean lastIsRangeDefined = false;
    /**
     * Whether trigger monitoring was on in the previous pass, so the numeric and state branches
     * can reset the colours once when monitoring is switched off.
     */
    private boolean lastIsTriggerMonitorEnabled;

    private boolean selected = false;
    /**
     * A Vector, so add and remove are synchronized; both notification paths iterate over it in
     * insertion order.
     */
    private List<SelectionListener> selectionListeners = new Vector<SelectionListener>();

    protected MouseListener selectionMouseListener;

    protected int defaultWidth;


    /**
     * Hidden while a beep runs and shown again when it stops; both steps are skipped while it is
     * null.
     */
    private Composite rhsPanel;

    private ControllerWidget controller;

    /**
     * Beep worker thread. While it is non-null a beep is in progress and further beep calls are
     * ignored.
     */
    private Thread beepAnimationThread = null;
    /**
     * Read by paintControl and written from code run by beep and by syncExec; volatile so each
     * thread sees the latest write.
     */
    private volatile boolean beepAnimationRunning = false;

    /**
     * When true, refreshValue shows the buffered sample at xIndicatorPosition instead of the
     * variable's live value.
     */
    private boolean xIndicatorEnabled = false;
    private double xIndicatorPosition = 0;

    /**
     * Copy of the title text last written by updateTitle.
     */
    private String updatetitle = "";
    /**
     * Cached unit suffix such as " (V)". An empty value means none was found yet, so
     * getSignalMdxUnit repeats the lookup on each call until a literal appears.
     */
    private String units = "";

    /**
     * DPI-scaled default width, read once at construction; computeSize uses it when no width hint
     * is given.
     */
    private int digitalDefaultWidth;

    /**
     * Extra gap in unscaled pixels that is added between the two rows in two-row mode.
     */
    private static final int VERTICAL_PADDING = 3;
    /**
     * Unscaled margin used for the grid margins and spacing, and for the text-fit test in
     * computeSize.
     */
    private static final int MARGIN = 2;

    /**
     * Written by computeSize and read by isDoubleHeight, so it reflects the most recent size
     * computation.
     */
    private boolean doubleHeight = false;

    /**
     * Longest translated state text. It stays empty unless the variable is a StateVariable, and
     * only a non-empty value can trigger two-row mode.
     */
    private String longestStateString = "";

    /**
     * Four-way move cursor shown over the title; created in the constructor and disposed in
     * widgetDisposed.
     */
    private Cursor moveCursor;

    private boolean isUnitsinSeconds;
    private boolean isUnitsinMins;
    private static final String CLOCK_FORMAT = " (hh:mm:ss)";

    /**
     * Constructor
     *
     * @param parent     SWT parent
     * @param style      SWT paint style
     * @param title      treat this as legend title
     * @param dataSeries signal info
     */
    public DigitalWidgetTwo(Composite parent, int style, String title, XyPlotSeries dataSeries) {

        super(parent, style);

        // Stored before the layout is built so computeSize has a width even when it is called
        // without a hint.
        digitalDefaultWidth = getDefaultWidth();

        int valueFontSizeInt = PropertyManager.getIntProperty("DigitalWidget.valuefontsize", DEFAULT_VALUE_FONT_SIZE);

        // Each colour is fetched once here from the default theme and kept in a field.
        theme = ThemeFactory.getDefaultTheme();
        noRangeBgColor = theme.getColor(ThemeItem.WIDGET_DIG_BG_COLOR);
        noRangeFgColor = theme.getColor(ThemeItem.WIDGET_DIG_FG_COLOR);

        noRangeValueBgColor = theme.getColor(ThemeItem.WIDGET_DIG_VALUE_BG_COLOR);
        noRangeValueFgColor = theme.getColor(ThemeItem.WIDGET_DIG_VALUE_FG_COLOR);

        // The trigger panel background and foreground, and the in-range value colours below, all
        // use the theme's red.
        triggerRangeBackgroundColor = theme.getColor(ThemeItem.RED_COLOR);
        triggerRangeForegroundColor = theme.getColor(ThemeItem.RED_COLOR);

        inRangeValueBgColor = theme.getColor(ThemeItem.RED_COLOR);
        inRangeValueFgColor = theme.getColor(ThemeItem.RED_COLOR);

        nonTriggerRangeBackgroundColor = theme.getColor(ThemeItem.WIDGET_DIG_NOT_IN_TRIGGER_RANGE_BG_COLOR);
        nonTriggerRangeForegroundColor = theme.getColor(ThemeItem.WIDGET_DIG_OUT_FG_COLOR);

        outRangeValueBgColor = theme.getColor(ThemeItem.WIDGET_DIG_VALUE_NOT_IN_TRIGGER_RANGE_BG_COLOR);
        outRangeValueFgColor = theme.getColor(ThemeItem.WIDGET_DIG_VALUE_OUT_FG_COLOR);

        bgSelCol = theme.getColor(ThemeItem.WIDGET_DEFAULT_SEL_BG_COLOR);
        fgSelCol = theme.getColor(ThemeItem.WIDGET_DEFAULT_SEL_FG_COLOR);

        selectedBorderColor = theme.getColor(ThemeItem.WIDGET_SEL_BORDER_COLOR);

        // fonts also are scaled
        int valueFontSc = DisplayScaling.scaleToDpiY(valueFontSizeInt);

        valueFont = ThemeEngine.getInstance().getCustomFont(DigitalWidgetTwo.this,
                valueFontSc, SWT.BOLD);

        // The cursor is an operating-system resource owned by this widget; widgetDisposed releases
        // it.
        moveCursor = new Cursor(getDisplay(), SWT.CURSOR_SIZEALL);

        // One column puts the title row above the value row; margins and vertical spacing are
        // scaled from MARGIN.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight =  DisplayScaling.scaleToDpiY(MARGIN);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(MARGIN);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(MARGIN);
        gridLayout.horizontalSpacing = 0;
        setLayout(gridLayout);

        // One listener instance is attached to the composite and to both labels. SWT delivers a
        // mouse event to the control under the pointer, so a click on any part toggles the
        // selection once.
        selectionMouseListener = new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                toggleSelection(e);
            }

        };

        addMouseListener(selectionMouseListener);

        // The list is cleared first so it holds only this series.
        dataSeriesList.clear();
        dataSeriesList.add(dataSeries);

        activeDataSeries = dataSeries;
        // Sets the colour on the passed series object itself, so other users of the same series
        // see dark blue.
        activeDataSeries.setColor(theme.getColor(ThemeItem.DARK_BLUE_COLOR));

        LOG.trace("title of the string in digital widget :" + title);

        legendLabel = new DigitalTitleLabel(DigitalWidgetTwo.this, SWT.CENTER);
        legendLabel.setText(title);
        legendLabel.setCursor(moveCursor);

        valueLabel = new ValueLabel(DigitalWidgetTwo.this, SWT.CENTER);
        valueLabel.setText("");
        valueLabel.setFont(valueFont);

        // The title row fills the width but not the height. The value row grabs the remaining
        // vertical space, so the extra height of two-row mode goes to the value.
        GridData gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = false;
        legendLabel.setLayoutData(gridData);
        legendLabel.addMouseListener(selectionMouseListener);

        gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = SWT.FILL;
        valueLabel.setLayoutData(gridData);
        valueLabel.addMouseListener(selectionMouseListener);

        // The first paint uses no-range colours, which matches the initial last-pass flags; the
        // first colour pass then repaints only if a flag differs.
        updateControlColors(false, false, false);

        // On dispose, the beep is stopped and the fonts and cursor are released.
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                DigitalWidgetTwo.this.widgetDisposed(e);
            }
        });

        // Painting here adds only the yellow beep fill; the labels draw their own text.
        addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent e) {
                DigitalWidgetTwo.this.paintControl(e);
            }
        });


        // Called after legendLabel exists, because updateTitle writes into it.
        updateTitle();

        // With a null variable, string mode and the state scan are skipped, and refreshValue later
        // leaves the label text empty.
        Variable var = activeDataSeries.getVariable();
        if (var != null) {
            valueLabel.setHighRange(var.stringHighRange());
            // Passes the label the variable's high-range text and whether the variable holds text
            // rather than a number.
            boolean isStringMode = var instanceof StringVariable || var instanceof StateVariable;
            valueLabel.setStringMode(isStringMode);

            if (var instanceof StateVariable) {
                // The scan keeps the first longest text because the comparison is strict; for
                // states "On", "Off" and "Fault" it keeps "Fault".
                TreeMap<?, ConverterState> states = ((StateVariable) var).getStates();

                ConverterState[] stateArray = states.values().toArray(new ConverterState[states.size()]);

                for (ConverterState converterState : stateArray) {
                    String curStateStr = converterState.getTranslatedText();
                    if (curStateStr.length() > longestStateString.length()) {
                        longestStateString = curStateStr;
                    }
                }
            }
        }

        // Shows the first value and runs the first colour pass.
        refreshValue();

    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {

        // Reset on each call so that a later, wider width can return to one row.
        doubleHeight = false;

        // A width hint wins over the default. A height hint is used as given, with no measuring,
        // and doubleHeight then stays false.
        int width = (wHint != SWT.DEFAULT) ? wHint : digitalDefaultWidth;
        int height;

        if (hHint != SWT.DEFAULT) {

            height = hHint;

        } else {

            // The superclass size for these hints gives the one-row height of the stacked labels.
            Point superSize = super.computeSize(wHint, hHint, changed);
            if (!longestStateString.isEmpty()) {

                // The GC measures with this composite's current font and must be disposed after
                // use.
                GC gc = new GC(DigitalWidgetTwo.this);

                // measure string
                Point longStatePoint = gc.stringExtent(longestStateString);

                // The text must fit within the width minus both side margins. For example, with a
                // width of 200 and a scaled margin of 2, 196 pixels are available, so a 210-pixel
                // state text sets doubleHeight.
                if (longStatePoint.x > width - (DisplayScaling.scaleToDpiX(MARGIN) * 2)) {
                    // string does not fit into one row
                    doubleHeight = true;
                }

                gc.dispose();
            }

            if (doubleHeight) {
                // Twice the one-row height plus the scaled padding; for example, a one-row height
                // of 40 with padding 3 gives 83.
                height = 2 * superSize.y + DisplayScaling.scaleToDpiY(VERTICAL_PADDING);
            } else {
                height = superSize.y;
            }
        }

        return new Point(width, height);
    }

    /**
     * If two-liner mode is active - we need more space for it.
     *
     * @return true if the value needs two rows.
     */
    public boolean isDoubleHeight() {
        return doubleHeight;
    }


    /**
     * Static so that callers can size layouts before any widget exists; the property value is in
     * unscaled pixels and is scaled horizontally.
     */
    public static int getDefaultWidth() {
        return DisplayScaling.scaleToDpiX(PropertyManager.getIntProperty("DigitalWidget.defaultwidth", DEFAULT_DIGITAL_WIDTH));
    }


    /**
     * @return title of the active series
     */
    public String getTitleString() {

        // Stays empty when there is no active series.
        String titleStr = "";

        XyPlotSeries series = getActiveXyPlotSeries();

        if (series != null) {
            titleStr = series.getTitle();
        }

        return titleStr;
    }

    /**
     * @return always an empty string
     */
    public String getModuleString() {

        return "";
    }

    /**
     * @return description of the active series
     */
    public String getDescriptionString() {

        String descStr = "";

        XyPlotSeries series = getActiveXyPlotSeries();

        if (series != null) {
            descStr = series.getDescription();
        }

        return descStr;
    }

    @Override
    public boolean getSelection() {
        return selected;
    }

    @Override
    public void setSelection(boolean selected) {

        // Forces a colour pass so the selection colours appear even when no trigger flag changed.
        this.selected = selected;
        updateControlColors(true);
    }

    @Override
    public void setSelection(boolean selected, boolean isNotify) {

        // Listeners are notified only when isNotify is true; this event carries the widget but no
        // mouse button, unlike notifySelection.
        setSelection(selected);

        if (isNotify) {

            Event event = new Event();
            event.widget = this;

            SelectionEvent selEvent = new SelectionEvent(event);

            for (SelectionListener listener : selectionListeners) {
                listener.widgetSelected(selEvent);
            }
        }
    }

    /**
     * Does nothing without an active series. With a null variable the label text is unchanged, and
     * the colour pass finds no matching branch.
     */
    public void refreshValue() {

        if (activeDataSeries != null) {
            Variable var = activeDataSeries.getVariable();
            if (var != null) {
                double val;
                String valStr;

                // In x-indicator mode, the buffered sample is written back into the variable,
                // overwriting its value, so that toString formats it like a live value.
                if (xIndicatorEnabled) {

                    DataBuffer buffer = activeDataSeries.getDataBuffer();

                    XyPlotDataPoint dataPoint;

                    // relative to the trigger if one was recorded
                    if (buffer.getTriggerTimestamp() != null) {
                        dataPoint = buffer.getPointRelativeToTrigger(xIndicatorPosition);
                    } else {
                        dataPoint = buffer.getLastPoint(xIndicatorPosition);
                    }

                    // A null point leaves the variable unchanged, so the previous value stays on
                    // screen.
                    if (dataPoint != null) {
                        val = dataPoint.getY();

                        // only float and state variables take the value
                        if (var instanceof FloatVariable) {
                            FloatVariable fltVar = (FloatVariable) var;
                            fltVar.setValue(val);
                        } else if (var instanceof StateVariable) {
                            StateVariable colorStateVariable = (StateVariable) var;
                            // The cast truncates toward zero, so a sample of 2.9 selects state 2.
                            colorStateVariable.setValue((int) val);
                        }
                    }

                }

                    // For example, if toString gives "12.5" and the unit literal is "V", the label
                    // reads "12.5 (V)".
                    valStr = var.toString();
                    valueLabel.setText(valStr + getSignalMdxUnit());

            }

            // Not forced, so only a change in the trigger flags, or a triggered numeric or state
            // variable, causes recolouring.
            updateControlColors(false);
        }
    }



    /**
     * Recolours from the variable's trigger state; force repaints even when no flag changed. There
     * are separate branches for numeric, state and string variables, and other types or a null
     * variable are left untouched. The active series must be non-null.
     */
    private void updateControlColors(boolean force) {

        boolean update = force;

        Variable var = activeDataSeries.getVariable();

        if (var instanceof NumericVariable) {

            NumericVariable numVar = (NumericVariable) var;

            if (numVar.isTriggerMonitoringEnabled()) {

                boolean hasPreviouslyTriggered = false;
                boolean valueInTriggerRange = true;

                // With no range defined, the flags keep their defaults of not triggered and in
                // range.
                boolean triggerRangeDefined = numVar.isRangeDefined();

                if (triggerRangeDefined) {
                    hasPreviouslyTriggered = numVar.isTriggeredState();
                    valueInTriggerRange = numVar.isValueInTriggerRange();
                }
                // A triggered variable is repainted on every pass; otherwise a repaint happens
                // only when a flag differs from the last pass. For example, a value leaving the
                // range flips valueInTriggerRange from true to false and causes one repaint, and
                // the next identical pass skips it.
                if (hasPreviouslyTriggered ||
                        hasPreviouslyTriggered != lastHasPrevioulsyTriggered ||
                        valueInTriggerRange != lastIsValueInTriggeredRange ||
                        triggerRangeDefined != lastIsRangeDefined) {
                    update = true;
                }

                if (update) {
                    updateControlColors(triggerRangeDefined, hasPreviouslyTriggered, valueInTriggerRange);
                }

                // The flags are stored even when nothing was repainted, so the next pass compares
                // against this one.
                lastHasPrevioulsyTriggered = hasPreviouslyTriggered;
                lastIsValueInTriggeredRange = valueInTriggerRange;
                lastIsRangeDefined = triggerRangeDefined;

            } else if (update || lastIsTriggerMonitorEnabled) {

                // var has changed or
                // trigger has been turned off
                updateControlColors(false, false, false);
            }

            // Stored after the branch so the reset above runs only on the first pass after
            // monitoring goes from on to off, or when forced.
            lastIsTriggerMonitorEnabled = numVar.isTriggerMonitoringEnabled();

        } else if (var instanceof StateVariable) {

            StateVariable stateVar = (StateVariable) var;

            if (stateVar.isTriggerMonitoringEnabled()) {

                boolean hasPreviouslyTriggered = false;
                boolean valueInTriggerRange = true;

                // For state variables, a range counts as defined when the set of trigger states is
                // non-null.
                boolean triggerRangeDefined = stateVar.getTriggerStates() != null;

                if (triggerRangeDefined) {
                    hasPreviouslyTriggered = stateVar.isTriggeredState();
                    valueInTriggerRange = stateVar.isValueInTriggerState();
                }

                // Same rule as the numeric branch: a triggered state repaints on every pass.
                if (hasPreviouslyTriggered ||
                        hasPreviouslyTriggered != lastHasPrevioulsyTriggered ||
                        valueInTriggerRange != lastIsValueInTriggeredRange ||
                        triggerRangeDefined != lastIsRangeDefined) {
                    update = true;
                }

                if (update) {
                    updateControlColors(triggerRangeDefined, hasPreviouslyTriggered, valueInTriggerRange);
                }

                lastHasPrevioulsyTriggered = hasPreviouslyTriggered;
                lastIsValueInTriggeredRange = valueInTriggerRange;
                lastIsRangeDefined = triggerRangeDefined;

            } else if (update || lastIsTriggerMonitorEnabled) {

                // var has changed or
                // trigger has been turned off
                updateControlColors(false, false, false);    // not defined
            }

            // Stored after the branch so the reset happens once when monitoring is turned off.
            lastIsTriggerMonitorEnabled = stateVar.isTriggerMonitoringEnabled();

        } else if (var instanceof StringVariable) {


            StringVariable stringVar = (StringVariable) var;

            if (stringVar.isTriggerMonitoringEnabled()) {

                boolean hasPreviouslyTriggered = false;
                boolean valueInTriggerRange = true;

                // For string variables, a range counts as defined when a trigger value is set.
                boolean triggerRangeDefined = stringVar.getTriggerValue() != null;

                if (triggerRangeDefined) {
                    hasPreviouslyTriggered = stringVar.isTriggeredState();
                    valueInTriggerRange = stringVar.isValueInTriggerState();
                }

                // Unlike the other branches, there is no triggered-repaints-always term here, so a
                // triggered string variable is recoloured only when a flag changes or the pass is
                // forced.
                if (hasPreviouslyTriggered != lastHasPrevioulsyTriggered ||
                        valueInTriggerRange != lastIsValueInTriggeredRange ||
                        triggerRangeDefined != lastIsRangeDefined) {
                    update = true;
                }

                if (update) {
                    updateControlColors(triggerRangeDefined, hasPreviouslyTriggered, valueInTriggerRange);
                }

                lastHasPrevioulsyTriggered = hasPreviouslyTriggered;
                lastIsValueInTriggeredRange = valueInTriggerRange;
                lastIsRangeDefined = triggerRangeDefined;

            } else if (update) {

                // var has changed and
                // trigger has been turned off
                updateControlColors(false, false, false);    // not defined
            }
        }
    }

    /**
     * Paints the panel and title background with the trigger colours when disable is true, and
     * with the not-in-trigger background otherwise. The title foreground and the value label get
     * the no-range colours in both cases. The last-pass flags are not touched, so a later colour
     * pass overwrites these colours only if it repaints.
     */
    public void disableColor(boolean disable) {

        Color bgSelColdis;
        Color fgSelColdis;
        Color noRangeBgColordis;

        if (disable) {
            bgSelColdis = triggerRangeBackgroundColor;
            fgSelColdis = triggerRangeForegroundColor;
            noRangeBgColordis = triggerRangeBackgroundColor;
        } else {
            bgSelColdis = nonTriggerRangeBackgroundColor;
            fgSelColdis = nonTriggerRangeBackgroundColor;
            noRangeBgColordis = nonTriggerRangeBackgroundColor;
        }
        Color noRangeFgColordis = noRangeFgColor;

        Color noRangeValueBgColordis = noRangeValueBgColor;
        Color noRangeValueFgColordis = noRangeValueFgColor;

        setBackground(bgSelColdis);
        setForeground(fgSelColdis);

        legendLabel.setBackground(noRangeBgColordis);
        legendLabel.setForeground(noRangeFgColordis);

        valueLabel.setBackground(noRangeValueBgColordis);
        valueLabel.setForeground(noRangeValueFgColordis);
    }


    /**
     * Maps three flags to six colours. With a range, the panel follows selection or trigger state,
     * the title ignores selection, and the value follows valueInTriggerRange. Without a range, the
     * panel and title share the selection or no-range colours, and the value uses the no-range
     * colours.
     */
    private void updateControlColors(boolean triggerRangeDefined, boolean hasPreviouslyTriggered, boolean valueInTriggerRange) {

        Color bgCol;
        Color fgCol;
        Color bgLabelCol;
        Color fgLabelCol;
        Color bgValueCol;
        Color fgValueCol;

        if (triggerRangeDefined) {
            if (selected) {
                bgCol = bgSelCol;
                fgCol = fgSelCol;
            } else {
                bgCol = hasPreviouslyTriggered ? triggerRangeBackgroundColor
                        : nonTriggerRangeBackgroundColor;
                fgCol = hasPreviouslyTriggered ? triggerRangeForegroundColor
                        : nonTriggerRangeForegroundColor;
            }

            bgLabelCol = hasPreviouslyTriggered ? triggerRangeBackgroundColor
                    : nonTriggerRangeBackgroundColor;
            fgLabelCol = hasPreviouslyTriggered ? triggerRangeForegroundColor
                    : nonTriggerRangeForegroundColor;

            bgValueCol = valueInTriggerRange ? inRangeValueBgColor : outRangeValueBgColor;
            fgValueCol = valueInTriggerRange ? inRangeValueFgColor : outRangeValueFgColor;

        } else {
            if (selected) {
                bgCol = bgSelCol;
                fgCol = fgSelCol;
                bgLabelCol = bgSelCol;
                fgLabelCol = fgSelCol;
            } else {
                bgCol = noRangeBgColor;
                fgCol = noRangeFgColor;
                bgLabelCol = noRangeBgColor;
                fgLabelCol = noRangeFgColor;
            }

            bgValueCol = noRangeValueBgColor;
            fgValueCol = noRangeValueFgColor;
        }

        setBackground(bgCol);
        setForeground(fgCol);

        legendLabel.setBackground(bgLabelCol);
        legendLabel.setForeground(fgLabelCol);

        valueLabel.setBackground(bgValueCol);
        valueLabel.setForeground(fgValueCol);
    }


    /**
     * Stopping the beep first interrupts the worker and clears the thread field, so the worker's
     * final syncExec finds nothing left to stop.
     */
    private void widgetDisposed(DisposeEvent e) {

        // stop the beep animation
        stopBeepAnimation();

        // Null checks are needed because only the value font is assigned in the constructor.
        if (legendFont != null) {
            legendFont.dispose();
        }
        if (modulelegendFont != null) {
            modulelegendFont.dispose();
        }
        if (valueFont != null) {
            valueFont.dispose();
        }

        // No null check is needed, since the constructor always creates the cursor.
        moveCursor.dispose();
    }

    /**
     * Draws only while a beep runs: it fills the client area yellow and then restores the GC
     * background, because the GC belongs to the paint event.
     */
    private void paintControl(PaintEvent e) {
        if (beepAnimationRunning) {

            GC gc = e.gc;

            Color originalBgColor = gc.getBackground();

            gc.setBackground(theme.getColor(ThemeItem.YELLOW_COLOR));
            gc.fillRectangle(getClientArea());

            gc.setBackground(originalBgColor);
        }
    }



    /**
     * Duplicates are allowed; a listener added twice is called twice, and remove drops only its
     * first occurrence.
     */
    public void addSelectionListener(SelectionListener listener) {

        selectionListeners.add(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {

        selectionListeners.remove(listener);
    }

    /**
     * The selection is flipped and recoloured before the listeners run, so they read the new state
     * through getSelection.
     */
    private void toggleSelection(MouseEvent e) {

        setSelection(!getSelection());
        notifySelection(e);
    }

    /**
     * The event carries the mouse button so listeners can tell which button clicked.
     */
    private void notifySelection(MouseEvent e) {

        Event event = new Event();
        event.button = e.button;
        event.widget = this;

        SelectionEvent selEvent = new SelectionEvent(event);

        for (SelectionListener listener : selectionListeners) {
            listener.widgetSelected(selEvent);
        }
    }

    protected ControllerWidget getAnchorWidget() {
        return controller;
    }



    /**
     * Starts a flash of about 500 ms. It hides rhsPanel, sets the running flag and starts the
     * worker, and it ignores calls while a beep is already running. The yellow fill shows whenever
     * the widget paints while the flag is set, and rhsPanel must be touched from the display
     * thread.
     */
    @Override
    public void beep() {

        if (beepAnimationThread == null) {

            if (rhsPanel != null) {
                rhsPanel.setVisible(false);
            }

            beepAnimationRunning = true;

            beepAnimationThread = new HmiThread(new Runnable() {

                @Override
                public void run() {
                    beepAnimationWorker();
                }
            });

            beepAnimationThread.start();
        }
    }

    private void beepAnimationWorker() {
        try {
            // An interrupt only ends the wait early; the worker still goes on to stop the
            // animation.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // can be ignored
        }

        // Controls may be changed only on the display thread, so the stop is sent through
        // syncExec, and it is skipped when the display is gone.
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {

            display.syncExec(new Runnable() {

                @Override
                public void run() {

                    // end the animation
                    stopBeepAnimation();
                }
            });
        }
    }

    /**
     * Does nothing when no beep is running, so repeated calls are harmless. Clearing the thread
     * field lets the next beep start.
     */
    private void stopBeepAnimation() {
        if (beepAnimationThread != null) {

            beepAnimationThread.interrupt();
            beepAnimationRunning = false;
            beepAnimationThread = null;

            // Control work is skipped once the widget is disposed; otherwise rhsPanel is restored
            // and a redraw removes the yellow fill.
            if (!isDisposed()) {


                if (rhsPanel != null) {
                    rhsPanel.setVisible(true);
                }

                // repaint after the beep
                redraw();
            }
        }
    }

    protected void updateTitle() {

        // The module string is empty, so the title is just the series title, and the same text is
        // kept in updatetitle.
        legendLabel.setText(getTitleString()+getModuleString());
        updatetitle = getTitleString()+getModuleString();
    }

    /**
     * Builds the suffix once and caches it. For example, the literal "mV" gives " (mV)". A missing
     * provider or a null or empty literal leaves "", which makes the lookup repeat on the next
     * call.
     */
    private String getSignalMdxUnit() {
        if (units.isEmpty()) {
            XyPlotAxisInformationProvider yAxisInformationProvider = activeDataSeries.getYAxisInformationProvider();
            if (yAxisInformationProvider != null) {
                units = yAxisInformationProvider.getUnitsLiteral();
            }
            if (units == null || units.equalsIgnoreCase("")) {
                units = "";
            }
            else{
                units=  " " + "(" + yAxisInformationProvider.getUnitsLiteral() + ")";
            }
        }
        return units;
    }


    @Override
    public List<XyPlotSeries> getXyPlotSeries() {
        // Returns the widget's own list rather than a copy, so changes made by callers affect this
        // widget.
        return dataSeriesList;
    }

    @Override
    public void removeXyPlotSeries(XyPlotSeries PlotSeries) {
        // not used
    }

    @Override
    public XyPlotSeries getActiveXyPlotSeries() {
        return activeDataSeries;
    }

    @Override
    public void addXyPlotSeries(XyPlotSeries dataSeries) {
        // may be not needed in digi widget
    }

    @Override
    public void renderPlot() {
        // we do not have plot area
    }

    @Override
    public void setXVisibleRange(double visibleRange) {

        // Forwarded to each series, which here is only the constructor's series.
        for (XyPlotSeries series : dataSeriesList) {
            series.setXVisibleRange(visibleRange);
        }
    }

    @Override
    public void clear() {
        // Clears only the series data; the label keeps its text until the next refreshValue.
        activeDataSeries.clear();
    }

    @Override
    public void invalidate() {
        // Guarded because redraw on a disposed SWT widget throws.
        if (!isDisposed()) {
            redraw();
        }
    }

    @Override
    public int getPlotAreaHeight() {
        // There is no plot area, so the height is 0 and the setter below ignores its argument.
        return 0;
    }

    @Override
    public void setPlotAreaHeight(int plotHeight) {
    }


    @Override
    public boolean isXIndicatorEnabled() {
        return xIndicatorEnabled;
    }

    @Override
    public void setXIndicatorEnabled(boolean xIndicatorEnabled) {
        // Takes effect on the next refreshValue; nothing is redrawn here.
        this.xIndicatorEnabled = xIndicatorEnabled;
    }

    @Override
    public void setXIndicatorPosition(double position) {
        this.xIndicatorPosition = position;
    }

    @Override
    public void shiftPlaybackZoomSegment() {
        // not used.
    }


    @Override
    public XyPlotArea getXyPlotArea() {
        // Returns null because there is no plot area, so callers must check for null.
        return null;
    }

    @Override
    public PlotSelectionType getPlotType() {
        return PlotSelectionType.DIGITAL;
    }
}

/*
 * Displays one signal's current value as a titled, colored box, optionally side by side with a
 * second Hss series obtained from the primary series. The constructor reads theme colors, builds a
 * legend label and a value label for each series, and arranges them in a grid. refreshValue then
 * formats each series' variable into its value label, recolors both halves through their
 * trigger-state histories, and rewrites the titles. Mouse clicks on the composite or any label
 * toggle selection and notify registered listeners, while painting adds the selection border, the
 * Hss border and the yellow beep flash. Unit text is resolved lazily from the primary series and
 * shared by both halves.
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
import com.melbevan.fdt.hmi.core.widgets.utils.DisplayClockTimeFormat;
import com.melbevan.fdt.hmi.core.widgets.xyplot.DataBuffer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotArea;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotAxisInformationProvider;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDataPoint;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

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
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A widget that is used to label and display value of a variable in a digital format
 *
 */
public class DigitalWidget extends Composite implements FdtPlotWidget, BeepAnimation {

    private static final Logger LOG = LoggerFactory.getLogger(DigitalWidget.class);
    /**
     * Width in unscaled pixels used when the property DigitalWidget.defaultwidth is not set;
     * getDefaultWidth scales it to the display DPI.
     */
    private static final int DEFAULT_DIGITAL_WIDTH = 200;
    /**
     * Point size for the bold value font when the property DigitalWidget.valuefontsize is not set.
     */
    private static final int DEFAULT_VALUE_FONT_SIZE = 8;

    // List of all series being displayed in this widget
    protected List<XyPlotSeries> dataSeriesList = new ArrayList<XyPlotSeries>();

    // The current active series
    protected XyPlotSeries activeDataSeries;
    /**
     * Second series taken from the primary series' getXyPlotSeriesHSS; null when absent. The Hss
     * labels are only created when it is non-null, and the methods that touch them check it first.
     */
    protected XyPlotSeries activeDataSeriesHss;
    //theme and color information
    protected Theme theme = null;
    /**
     * Composite and primary legend colors when no trigger range applies and the widget is
     * unselected.
     */
    protected Color noRangeBgColor;
    protected Color noRangeFgColor;
    /**
     * Value label colors for the no-range state, shared by both halves.
     */
    private Color noRangeValueBgColor;
    private Color noRangeValueFgColor;
    /**
     * Orange and black no-range colors used only for the unselected Hss legend, so the second half
     * stands apart from the primary one.
     */
    protected Color noRangeBgColorHss;
    protected Color noRangeFgColorHss;
    /**
     * Legend colors, and composite colors when unselected, while the variable is in its triggered
     * state.
     */
    private Color triggerRangeBackgroundColor;
    private Color triggerRangeForegroundColor;
    /**
     * Value label colors when the current value lies inside the trigger range or state.
     */
    private Color inRangeValueBgColor;
    private Color inRangeValueFgColor;
    /**
     * Legend colors while a range is defined but the variable is not triggered.
     */
    private Color nonTriggerRangeBackgroundColor;
    private Color nonTriggerRangeForegroundColor;
    /**
     * Value label colors when the value lies outside the trigger range.
     */
    private Color outRangeValueBgColor;
    private Color outRangeValueFgColor;
    /**
     * Selection colors; they always replace the composite colors when selected, and replace the
     * legend colors too when no range is defined.
     */
    private Color bgSelCol;
    private Color fgSelCol;
    /**
     * Color of the dashed border painted around the whole control while selected.
     */
    private Color selectedBorderColor;
    /**
     * Bold font obtained from ThemeEngine in the constructor and disposed together with the
     * widget.
     */
    private Font valueFont = null;

    protected DigitalTitleLabel legendLabel = null;
    protected DigitalTitleLabel legendLabelHss = null;

    /**
     * Value display for the primary series; updateTitle also copies its text into the legend
     * tooltip.
     */
    private ValueLabel valueLabel = null;
    private ValueLabel valueLabelHss = null;

    /**
     * Last trigger flags seen for each half, compared on each color update so labels are only
     * recolored when the state changes or a refresh is forced.
     */
    private final DigitalWidgetHistory digitalWidgetHistory = new DigitalWidgetHistory();
    private final DigitalWidgetHistory digitalWidgetHistoryHss = new DigitalWidgetHistory();

    //selected
    private boolean selected = false;
    /**
     * Notified on mouse-driven selection toggles and on programmatic selection with propagation.
     */
    private List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();
    protected MouseListener selectionMouseListener;

    // Beep Animation
    private Thread beepAnimationThread = null;
    /**
     * Read by paintControl to decide whether to flood the client area yellow; volatile so a change
     * made on one thread is visible to the painting thread.
     */
    private volatile boolean beepAnimationRunning = false;

    // X-AXIS INDICATOR: Used to show a marker for a particular point in time
    private boolean xIndicatorEnabled = false;
    /**
     * Position on the x axis whose buffered sample replaces the variable's value during refresh
     * while xIndicatorEnabled is true.
     */
    private double xIndicatorPosition = 0.0;

    /**
     * Cached unit suffix built by getSignalMdxUnit; an empty string means it has not been resolved
     * yet.
     */
    private String units = "";
    /**
     * DPI-scaled default width captured at construction; computeSize doubles it when an Hss series
     * is present.
     */
    private int digitalDefaultWidth;

    // Number of pixels to separate vertically aligned values
    private static final int VERTICAL_PADDING = 3;

    // Number of pixels to leave on each side of the content
    private static final int MARGIN = 2;

    // Indicates if a horizontal display is too short for multi-state variable names
    private boolean doubleHeight = false;

    // Indicates the longest state value for state variables
    private String longestStateString = "";

    /**
     * Move cursor shown over the legend labels; created in the constructor and disposed with the
     * widget.
     */
    private Cursor moveCursor;

    /**
     * Set by getSignalMdxUnit when the unit literal is s or min, choosing which clock conversion
     * the value formatter applies.
     */
    private boolean isUnitsinSeconds;
    private boolean isUnitsinMins;
    /**
     * Legend labels handed out by getAnchorWidgets; the value labels are not included.
     */
    private List<Control> anchorWidgets = new ArrayList<Control>();

    /**
     * Unit suffix substituted for time units; values carrying it are shown as clock text instead
     * of a number.
     */
    private static final String CLOCK_FORMAT = " (hh:mm:ss)";

    /**
     * Static, so setPlayBack switches the value formatting of all DigitalWidget instances at once.
     */
    private static boolean isPlayBack = false; // playback is disabled by default
    
    /**
     * Returns true if the digital widget represents a static signal in DV
     * @return boolean
     */
    public boolean hasStaticSignal() {
        // True exactly when the constructor found an Hss series on the primary series.
        return this.activeDataSeriesHss != null;
    }

    /**
     * Creates a new Digital widget
     * @param parent Swt.Widget
     * @param style
     */
    public DigitalWidget(Composite parent, int style, String title, XyPlotSeries activeDataSeries) {
        super(parent, style);

        // Read once here, so later changes to the width property do not alter this widget's
        // natural width.
        digitalDefaultWidth = getDefaultWidth();

        int valueFontSize = PropertyManager.getIntProperty("DigitalWidget.valuefontsize", DEFAULT_VALUE_FONT_SIZE);

        // Get the themed colors
        theme = ThemeFactory.getDefaultTheme();
        // All colors are read before any label exists because updateControlColors, called further
        // down, applies them straight away.
        noRangeBgColor = theme.getColor(ThemeItem.WIDGET_DIG_BG_COLOR);
        noRangeFgColor = theme.getColor(ThemeItem.WIDGET_DIG_FG_COLOR);
        noRangeValueBgColor = theme.getColor(ThemeItem.WIDGET_DIG_VALUE_BG_COLOR);
        noRangeValueFgColor = theme.getColor(ThemeItem.WIDGET_DIG_VALUE_FG_COLOR);
        triggerRangeBackgroundColor = theme.getColor(ThemeItem.WIDGET_DIG_IN_TRIGGER_RANGE_BG_COLOR);
        triggerRangeForegroundColor = theme.getColor(ThemeItem.WIDGET_DIG_IN_FG_COLOR);
        inRangeValueBgColor = theme.getColor(ThemeItem.WIDGET_DIG_VALUE_IN_TRIGGER_RANGE_BG_COLOR);
        inRangeValueFgColor = theme.getColor(ThemeItem.WIDGET_DIG_VALUE_IN_FG_COLOR);
        nonTriggerRangeBackgroundColor = theme.getColor(ThemeItem.WIDGET_DIG_NOT_IN_TRIGGER_RANGE_BG_COLOR);
        nonTriggerRangeForegroundColor = theme.getColor(ThemeItem.WIDGET_DIG_OUT_FG_COLOR);
        outRangeValueBgColor = theme.getColor(ThemeItem.WIDGET_DIG_VALUE_NOT_IN_TRIGGER_RANGE_BG_COLOR);
        outRangeValueFgColor = theme.getColor(ThemeItem.WIDGET_DIG_VALUE_OUT_FG_COLOR);
        bgSelCol = theme.getColor(ThemeItem.WIDGET_DEFAULT_SEL_BG_COLOR);
        fgSelCol = theme.getColor(ThemeItem.WIDGET_DEFAULT_SEL_FG_COLOR);
        selectedBorderColor = theme.getColor(ThemeItem.WIDGET_SEL_BORDER_COLOR);
        noRangeBgColorHss = theme.getColor(ThemeItem.ORANGE_COLOR);
        noRangeFgColorHss = theme.getColor(ThemeItem.BLACK_COLOR);
        

        // Store the series information
        dataSeriesList.clear();
        // Only the primary series is kept in the list, so list-based operations such as
        // setXVisibleRange do not reach the Hss series.
        dataSeriesList.add(activeDataSeries);
        this.activeDataSeries = activeDataSeries;
        this.activeDataSeries.setColor(theme.getColor(ThemeItem.DARK_BLUE_COLOR));
        this.activeDataSeriesHss = activeDataSeries.getXyPlotSeriesHSS();
        if (activeDataSeriesHss != null){
        	this.activeDataSeriesHss.setColor(theme.getColor(ThemeItem.DARK_BLUE_COLOR));
        }
        // Load font
        valueFont = ThemeEngine.getInstance().getCustomFont(this, valueFontSize, SWT.BOLD);

        // Create the cursors
        moveCursor = new Cursor(getDisplay(), SWT.CURSOR_SIZEALL);

        // Create Layout for widget
        GridLayout layout = new GridLayout();
        // With an Hss series the grid has two columns; because children fill the grid in creation
        // order, the two legends occupy the first row and the two value labels the second.
        layout.numColumns = activeDataSeriesHss != null ? 2 : 1;
        // Margins and vertical spacing are scaled to the display DPI; horizontal spacing is zero
        // so the two halves touch.
        layout.marginHeight = DisplayScaling.scaleToDpiY(MARGIN);
        layout.marginWidth = DisplayScaling.scaleToDpiX(MARGIN);
        layout.verticalSpacing = DisplayScaling.scaleToDpiY(MARGIN);
        layout.horizontalSpacing = 0;
        setLayout(layout);

        // Create the mouse listeners which will listen for selection events
        selectionMouseListener = new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                toggleSelection(event);

            }
        };

        // Selection of a digital widget depends on these mouse events
        addMouseListener(selectionMouseListener);

        //STRING
        LOG.trace("title of the string in digital widget :" + title);
        // The initial text is replaced by updateTitle at the end of the constructor with the
        // series title and module.
        legendLabel = new DigitalTitleLabel(this, SWT.CENTER);
        legendLabel.setText(title);
        legendLabel.setCursor(moveCursor);
        GridData legendGridData = new GridData();
        legendGridData.horizontalAlignment = GridData.FILL;
        legendGridData.grabExcessHorizontalSpace = true;
        legendGridData.grabExcessVerticalSpace = false;
        legendLabel.setLayoutData(legendGridData);
        legendLabel.addMouseListener(selectionMouseListener);
        anchorWidgets.add(legendLabel);
        if (activeDataSeries.getXyPlotSeriesHSS() != null){
	        legendLabelHss = new DigitalTitleLabel(this, SWT.CENTER);
	        legendLabelHss.setText(title);
	        legendLabelHss.setCursor(moveCursor);
	        GridData legendGridDataHss = new GridData();
	        legendGridDataHss.horizontalAlignment = GridData.FILL;
	        legendGridDataHss.grabExcessHorizontalSpace = true;
	        legendGridDataHss.grabExcessVerticalSpace = false;
	        legendLabelHss.setLayoutData(legendGridDataHss);
	        legendLabelHss.addMouseListener(selectionMouseListener);
	        anchorWidgets.add(legendLabelHss);
        }
        

        //DYNAMIC VALUE
        valueLabel = new ValueLabel(this, SWT.CENTER);
        // Starts empty; refreshValue(true) at the end of the constructor fills it.
        valueLabel.setText("");
        valueLabel.setFont(valueFont);
        GridData valueGridData = new GridData();
        valueGridData.horizontalAlignment = GridData.FILL;
        valueGridData.grabExcessHorizontalSpace = true;
        // The value label takes the extra vertical space, which is where the doubled height from
        // computeSize ends up.
        valueGridData.grabExcessVerticalSpace = true;
        valueGridData.verticalAlignment = GridData.FILL;
        valueLabel.setLayoutData(valueGridData);
        valueLabel.addMouseListener(selectionMouseListener);
        if (activeDataSeries.getXyPlotSeriesHSS() != null){
	        valueLabelHss = new ValueLabel(this, SWT.CENTER);
	        valueLabelHss.setText("");
	        valueLabelHss.setFont(valueFont);
	        GridData valueGridDataHss = new GridData();
	        valueGridDataHss.horizontalAlignment = GridData.FILL;
	        valueGridDataHss.grabExcessHorizontalSpace = true;
	        valueGridDataHss.grabExcessVerticalSpace = true;
	        valueGridDataHss.verticalAlignment = GridData.FILL;
	        valueLabelHss.setLayoutData(valueGridDataHss);
	        valueLabelHss.addMouseListener(selectionMouseListener);
        }

        // Establishes the unselected no-range colors for the primary half before any value has
        // been read.
        updateControlColors(false, false, false, false); // update with no range color

        // On disposal the pending beep is stopped and the font and cursor are released.
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                DigitalWidget.this.widgetDisposed();
            }
        });

        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent event) {
                DigitalWidget.this.paintControl(event);
            }
        });

        // Configure widget according to variable type
        Variable variable = this.activeDataSeries.getVariable();
        if (variable != null) {
            // String mode is switched on for string and state variables; the high range string is
            // handed to the value label as well.
            valueLabel.setHighRange(variable.stringHighRange());
            valueLabel.setStringMode(
                    (variable instanceof StringVariable) ||
                    (variable instanceof StateVariable));

            // Compute longest state string
            if (variable instanceof StateVariable) {
                // Scans the translated state texts and keeps the longest, which computeSize
                // measures to decide on double height; on equal lengths the earlier text is kept.
                final TreeMap stateTranslation = ((StateVariable)variable).getStates();
                final Collection col = stateTranslation.values();
                final ConverterState convList[] = ((ConverterState[]) col.toArray(new ConverterState[ stateTranslation.size() ]));
                for (ConverterState convlist : convList) {
                    String nextState = convlist.getTranslatedText();
                    if (nextState.length() > longestStateString.length()) {
                        longestStateString = nextState;
                    }
                }
            }
        }
        if (activeDataSeriesHss != null){
        	// The Hss series gets the same dark blue, and its controls receive the orange no-range
        	// colors.
        	this.activeDataSeriesHss.setColor(theme.getColor(ThemeItem.DARK_BLUE_COLOR));
            updateControlColors(false, false, false, true); //update static signal controls with no range color
            Variable variableHss = activeDataSeriesHss.getVariable();
            if (variableHss != null) {
            	valueLabelHss.setHighRange(variableHss.stringHighRange());
            	valueLabelHss.setStringMode(
                        (variableHss instanceof StringVariable) ||
                        (variableHss instanceof StateVariable));

                // Compute longest state string
                if (variableHss instanceof StateVariable) {
                    // The same scan runs over the Hss states and updates the shared longest
                    // string, so the longer text of both halves decides the height.
                    final TreeMap stateTranslation = ((StateVariable)variableHss).getStates();
                    final Collection col = stateTranslation.values();
                    final ConverterState convList[] = ((ConverterState[]) col.toArray(new ConverterState[ stateTranslation.size() ]));
                    for (ConverterState convlist : convList) {
                        String nextState = convlist.getTranslatedText();
                        if (nextState.length() > longestStateString.length()) {
                            longestStateString = nextState;
                        }
                    }
                }
            }            
        }

        updateTitle();
        // Force makes the colors apply even though no trigger state has changed since
        // construction.
        refreshValue(true);
    }
    /**
     * {@inheritDoc}
     *
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        int width;
        final int height;

        // Reset on every call, so isDoubleHeight reports only the result of the most recent size
        // computation.
        doubleHeight = false;

        // An explicit width hint wins; otherwise the default width is used, doubled for two
        // halves, e.g. 200 becomes 400 at unscaled DPI.
        if (wHint != SWT.DEFAULT) {
            width = wHint;
        } else {
            width = digitalDefaultWidth;
            if (activeDataSeriesHss != null) {
            	width = width * 2; 
            }
        }

        if (hHint != SWT.DEFAULT) {
            height = hHint;
        } else {
            // Natural height of the laid-out children, used as the single-row height.
            Point superSize = super.computeSize(wHint, hHint, changed);
            // Only a non-empty longest state string is measured, so widgets without state texts
            // skip the measurement.
            if (!longestStateString.isEmpty()) {
               GC gc = new GC(this);
               // At unscaled DPI, a width of 200 with margins of 2 leaves 196 pixels; a longest
               // state text measuring 210 pixels therefore sets doubleHeight.
               if (gc.stringExtent(longestStateString).x > width - 2 * DisplayScaling.scaleToDpiX(MARGIN) ) {
                  doubleHeight = true;
               }
               // The temporary GC holds a native resource and is released right after measuring.
               gc.dispose();
            }
            // Double height stacks two natural heights plus padding: a natural height of 40
            // becomes 2 * 40 + 3 = 83 at unscaled DPI.
            height = doubleHeight ? (2 * superSize.y) + DisplayScaling.scaleToDpiY(VERTICAL_PADDING) : superSize.y;
        }

        return new Point(width, height);
    }

    /**
     * Reflects the last computeSize call; it is false until the first one.
     */
    public boolean isDoubleHeight() {
        return doubleHeight;
    }
    
    /**
     * Reads the width property on every call and scales it by the display's horizontal DPI factor.
     */
    public static int getDefaultWidth() {
        return DisplayScaling.scaleToDpiX(PropertyManager.getIntProperty("DigitalWidget.defaultwidth", DEFAULT_DIGITAL_WIDTH)); 
    }

    public String getTitleString() {
       return getTitleStringFromSeries(this.activeDataSeries);
    }

    public String getTitleStringHss(){
    	return getTitleStringFromSeries(this.activeDataSeriesHss);
    }
    
    /**
     * A null series yields an empty title, which getTitleStringHss relies on when there is no Hss
     * series.
     */
    private String getTitleStringFromSeries(XyPlotSeries series){
    	 String titleStr;
         if (series != null) {
 			titleStr = series.getTitle();
         } else {
 			titleStr = "";
         }
 		
         return titleStr;
    }
    
    /**
     * Unlike the other helpers it dereferences the series, so callers pass only non-null series; a
     * missing axis provider yields an empty module acronym.
     */
    private String getModuleStringFromSeries(XyPlotSeries series){
   	 String moduleStr;
   	 XyPlotAxisInformationProvider provider = series.getYAxisInformationProvider();
        if (provider != null) {
 			moduleStr = provider.getModuleAcronym();
         } else {
 			moduleStr = "";
         }
 		
        return moduleStr;
   }
   
   private String getDescriptionStringFromSeries(XyPlotSeries series){
	   String descStr;
	   // A null series gives an empty description.
	   if(series != null){
		   descStr = series.getDescription();
	   } else {
		   descStr = "";
	   }
	   return descStr;
	   
   }

    @Override
    public boolean getSelection() {
        return selected;
    }

    @Override
    public void setSelection(boolean selected) {
        // Recolors both halves with force, since selection changes colors without any trigger
        // change; the Hss call returns at once when there is no Hss series.
        this.selected = selected;
        updateControlColors(false,true);
        updateControlColors(true,true);
    }


    /**
     * Used to simulate a selection from an outside source
     */
    @Override
    public void setSelection(boolean v, boolean propogate) {
        this.setSelection(v);
        if (propogate) {
            // The event carries only the widget and no mouse button, unlike the one built by
            // notifySelection.
            Event event = new Event();
            event.widget = this;

            SelectionEvent selectionEvent = new SelectionEvent(event);
            Iterator<SelectionListener> i = selectionListeners.iterator();
            while (i.hasNext()) {
                SelectionListener listener = i.next();
                listener.widgetSelected(selectionEvent);
            }
        }
    }

    /**
     * Refreshes the displayed values and titles. This call both sets the value and
     * updates the trigger semaphore color where applicable; force makes the colors
     * update even if the trigger state did not change. If no trigger
     * range is defined, then trigger semaphore color information will not be
     * displayed.
     */
    public void refreshValue(boolean force) {
    	// Primary half first, then the Hss half, which is skipped inside when its series is null.
    	refreshValue(this.activeDataSeries, 
    				this.valueLabel,
    				force);
    	refreshValue(this.activeDataSeriesHss, 
    			this.valueLabelHss,
    			force);
        // The title is updated last so the legend tooltip picks up the freshly written value text.
        updateTitle();
    }
    
    private void refreshValue(XyPlotSeries series,
    						  ValueLabel label,
    						  boolean force){
    	// Without a variable the label text is left as it is, but colors are still updated.
    	if (series != null) {
            Variable variable =  series.getVariable();
            if (variable != null) {
            	// The variable's current value is overwritten with the sample at the x indicator
            	// before formatting, so the label shows that moment rather than the live value.
            	if (xIndicatorEnabled) {
            		xindicatorEnabledInRefreshValue(series, variable);
            	}
            	// A unit literal of mpg shows the reciprocal rounded to two decimals: a value of
            	// 0.03 gives 33.33 and the label reads 33.33 (mpg).
            	if(getSignalMdxUnit().equals(" (mpg)")){
            		final FloatVariable floatVar = (FloatVariable) variable;
            		final double v = Math.round(1.0 / floatVar.getValue() * 100.0) / 100.0;
            		label.setText(v + getSignalMdxUnit());
            	}else{
            		xindicatorNotEnabledInRefreshValueAndNotMPG(series, label, variable);
            	}
            }

            // Both halves are recolored here whichever series was just formatted; the histories
            // keep repeated non-forced calls from repainting an unchanged untriggered state.
            updateControlColors(false,force);
            updateControlColors(true,force);
        }
    }
    
    /**
     * Reads the sample at xIndicatorPosition from the preferred buffer, relative to the trigger
     * time when the buffer has one and otherwise via getLastPoint; a missing point leaves the
     * variable unchanged.
     */
    private void xindicatorEnabledInRefreshValue(XyPlotSeries series, Variable variable) {
        DataBuffer activeBuffer = series.getPreferredDataBuffer();

        XyPlotDataPoint point = null;
        if (activeBuffer.getTriggerTimestamp() != null) {
        	point = activeBuffer.getPointRelativeToTrigger(xIndicatorPosition);
        } else {
        	point = activeBuffer.getLastPoint(xIndicatorPosition);
        }
        if (point != null) {
            double value = point.getY();
            // Only float and state variables are written; a state variable gets the truncated
            // integer, so 2.7 becomes state 2.
            if (variable instanceof FloatVariable) {
                FloatVariable floatVariable = (FloatVariable)variable;
                floatVariable.setValue(value);
            } else if (variable instanceof StateVariable) {
                StateVariable stateVariable = (StateVariable)variable;
                stateVariable.setValue((int)value);
            }
        }
    }
    
    private void xindicatorNotEnabledInRefreshValueAndNotMPG(XyPlotSeries series, ValueLabel label, Variable variable){
    	// Undefined values and non-float variables skip all conversion and show the variable's own
    	// text followed by the unit suffix.
    	if ((variable instanceof FloatVariable) && variable.isValueDefined() ) {
            final FloatVariable floatVar = (FloatVariable) variable;
            final double value = floatVar.getValue();
            // Minutes go straight to the clock converter and seconds are divided by 60 first, so
            // 90 s reaches it as 1.5; negative values fall through to numeric display.
            if((getSignalMdxUnit().equals(CLOCK_FORMAT)) && (value >= 0.0) && (isUnitsinMins)){
            	final String revertTime = DisplayClockTimeFormat.convertToStandardClockFormat(value);
            	label.setText(revertTime + CLOCK_FORMAT);
            } else if((getSignalMdxUnit().equals(CLOCK_FORMAT)) && (value >= 0.0) && (isUnitsinSeconds)){
            	final String revertTime = DisplayClockTimeFormat.convertToStandardClockFormat(value/60);
            	label.setText(revertTime + CLOCK_FORMAT);
            } else {
            	XyPlotAxisInformationProvider provider = series.getYAxisInformationProvider();
            	if (provider != null) {        
                    // Generate new float variable in selected units
                    FloatVariable converted = WidgetHelper.rescaleUnits(floatVar, 
                                getSignalMdxUnit(),
                                provider.useNativeUnits());
                    // In playback the rescaled variable is given back the variable's own value
                    // before it is formatted.
                    if(isPlayBack){
                    	converted.setValue(floatVar.getValue());
                    }	
                    // The provider formats the number and the converted variable supplies the unit
                    // text appended to it.
                    String strVal = provider.valueToString(series, converted.getValue() );
                    
                    label.setText(strVal + converted.getUnits());
                } else {
                    FloatVariable converted = WidgetHelper.rescaleUnits(floatVar, 
                            getSignalMdxUnit(),
                            false);
                    label.setText(converted.toString());
                }
            }
        } else {
            label.setText(variable.toString() + getSignalMdxUnit());
        }
    }
    
    public void setSearchString(String s) {
        // Only the primary legend receives the search string.
        legendLabel.setSearchString(s);
    }

    
    /**
     * removeOrAdd selects the half: true for Hss, false for the primary. It recolors only when
     * forced or when the trigger flags differ from that half's history, then records the new
     * flags; a null series does nothing.
     */
    private void updateControlColors(boolean removeOrAdd, boolean force) {
        boolean colorsNeedUpdate = force;
        final XyPlotSeries series = removeOrAdd ? activeDataSeriesHss : activeDataSeries;
        
        if(series == null) {
        	return;
        }
        
        final DigitalWidgetHistory history = removeOrAdd ? 
        									 digitalWidgetHistoryHss : 
        		  							 digitalWidgetHistory;
        Variable variable = series.getVariable();
        // NumericVariable is tested before StateVariable and StringVariable, so a numeric variable
        // always takes the range checks of this branch.
        if (variable instanceof NumericVariable) {
            NumericVariable floatVariable = (NumericVariable)variable;
            
            if (floatVariable.isTriggerMonitoringEnabled()) {
                boolean rangeDefined = false;
                boolean triggered = false;
                // The defaults describe the no-range case, untriggered and in range, and that is
                // what gets recorded when no range is defined.
                boolean valueIsInRange = true;
    
                rangeDefined = floatVariable.isRangeDefined();
                if (rangeDefined) {
                    triggered = floatVariable.isTriggeredState();
                    valueIsInRange = floatVariable.isValueInTriggerRange();
                }
                
                // Update colors if something changed
                if (triggered ||
                    (triggered != history.isLastHasPrevioulsyTriggered()) ||
                    (valueIsInRange != history.isLastIsValueInTriggeredRange()) ||
                    (rangeDefined != history.isLastIsRangeDefined())) {
                    colorsNeedUpdate = true;
                }
    
                if (colorsNeedUpdate) {
                    updateControlColors(rangeDefined, triggered, valueIsInRange, removeOrAdd);
                }
    
                history.setLastHasPrevioulsyTriggered(triggered);
                history.setLastIsValueInTriggeredRange(valueIsInRange);
                history.setLastIsRangeDefined(rangeDefined);

            } else {
                // If trigger monitoring disabled and it was previously enabled, then we need to update the display to remove
                // range information
                if (colorsNeedUpdate || history.isLastIsTriggerMonitorEnabled()) {
                    updateControlColors(false, false, false, removeOrAdd);
                }
            }

            // Recorded after both branches so the next call can detect monitoring being switched
            // off.
            history.setLastIsTriggerMonitorEnabled(floatVariable.isTriggerMonitoringEnabled());
        } else if (variable instanceof StateVariable) {
            StateVariable stateVariable = (StateVariable)variable;

            if (stateVariable.isTriggerMonitoringEnabled()) {
                boolean rangeDefined = false;
                boolean triggered = false;
                boolean valueIsInRange = true;

                // A state variable counts as having a range when trigger states are set.
                rangeDefined = (stateVariable.getTriggerStates()!=null);
                if (rangeDefined) {
                    triggered = stateVariable.isTriggeredState();
                    valueIsInRange = stateVariable.isValueInTriggerState();
                }
                
                // Update colors if something changed
                if (triggered ||
                    (triggered != history.isLastHasPrevioulsyTriggered()) ||
                    (valueIsInRange != history.isLastIsValueInTriggeredRange()) ||
                    (rangeDefined != history.isLastIsRangeDefined())) {
                    colorsNeedUpdate = true;
                }
    
                if (colorsNeedUpdate) {
                    updateControlColors(rangeDefined, triggered, valueIsInRange, removeOrAdd);
                }
    
                history.setLastHasPrevioulsyTriggered(triggered);
                history.setLastIsValueInTriggeredRange(valueIsInRange);
                history.setLastIsRangeDefined(rangeDefined);
            } else {
                // If trigger monitoring disabled and it was previously enabled, then we need to update the display to remove
                // range information
                if (colorsNeedUpdate || history.isLastIsTriggerMonitorEnabled()) {
                    updateControlColors(false, false, false, removeOrAdd);
                }
            }

            history.setLastIsTriggerMonitorEnabled(stateVariable.isTriggerMonitoringEnabled());
        } else if (variable instanceof StringVariable) {
            StringVariable stringVariable = (StringVariable)variable;

            if (stringVariable.isTriggerMonitoringEnabled()) {
                boolean rangeDefined = false;
                boolean triggered = false;
                boolean valueIsInRange = true;

                // For strings, a trigger value makes the range defined.
                rangeDefined = (stringVariable.getTriggerValue()!=null);
                if (rangeDefined) {
                    triggered = stringVariable.isTriggeredState();
                    valueIsInRange = stringVariable.isValueInTriggerState();
                }
                
                // Update colors if something changed
                if (triggered != history.isLastHasPrevioulsyTriggered() ||
                    valueIsInRange != history.isLastIsValueInTriggeredRange() ||
                    (rangeDefined != history.isLastIsRangeDefined())) {
                    colorsNeedUpdate = true;
                }
    
                if (colorsNeedUpdate) {
                    updateControlColors(rangeDefined, triggered, valueIsInRange, removeOrAdd);
                }
    
                history.setLastHasPrevioulsyTriggered(triggered);
                history.setLastIsValueInTriggeredRange(valueIsInRange);
                history.setLastIsRangeDefined(rangeDefined);
            } else {
                // If trigger monitoring is disabled, reset to the no range colors when forced
                if (colorsNeedUpdate) {
                    updateControlColors(false, false, false, removeOrAdd);
                }
            }
        }
   }

    /**
     * Updates the color of the controls according to the specified trigger range values
     */
    private void updateControlColors(boolean rangeDefined, boolean triggered, boolean valueIsInRange, boolean removeOrAdd) {
        // Summary
        // States:
        // No Range defined: default colors (static signal colors for the static signal controls)
        // Range Defined:
        //   Label uses the trigger / non trigger range colors
        //   Value uses the in / not in trigger range colors

        Color bgColor;
        // bgColor and fgColor go to the composite, the label colors to the legend, and the value
        // colors to the value label of the chosen half.
        Color fgColor;
        Color labelBgColor;
        Color labelFgColor;
        Color valueBgColor;
        Color valueFgColor;

        // With a range defined, the legend keeps its trigger colors even when selected; only the
        // composite switches to the selection colors.
        if (rangeDefined) {
            if (selected) {
               bgColor = bgSelCol;
               fgColor = fgSelCol;
            } else {
               bgColor = (triggered)?triggerRangeBackgroundColor:nonTriggerRangeBackgroundColor;
               fgColor = (triggered)?triggerRangeForegroundColor:nonTriggerRangeForegroundColor;
            }

            labelBgColor = (triggered)?triggerRangeBackgroundColor:nonTriggerRangeBackgroundColor;
            labelFgColor = (triggered)?triggerRangeForegroundColor:nonTriggerRangeForegroundColor;
            // Value colors follow whether the value lies in range, apart from triggering, so an
            // in-range but untriggered value shows in-range value colors beside a non-trigger
            // legend.
            valueBgColor = (valueIsInRange)?inRangeValueBgColor:outRangeValueBgColor;
            valueFgColor = (valueIsInRange)?inRangeValueFgColor:outRangeValueFgColor;
        } else {
            // Without a range, selection overrides both the composite and the legend colors.
            if (selected) {
               bgColor = bgSelCol;
               fgColor = fgSelCol;
               labelBgColor = bgSelCol;
               labelFgColor = fgSelCol;
            } else {
               // The unselected Hss legend uses orange and black; the primary legend uses the
               // themed no-range colors.
               if(removeOrAdd){
               	bgColor = noRangeBgColorHss;
                fgColor = noRangeFgColorHss;
                labelBgColor = noRangeBgColorHss;
                labelFgColor = noRangeFgColorHss;
               }else {
               	bgColor = noRangeBgColor;
            	fgColor = noRangeFgColor;
            	labelBgColor = noRangeBgColor;
            	labelFgColor = noRangeFgColor;
               }
               
            }

            // Without a range, value labels use the no-range value colors whether selected or not.
            valueBgColor = noRangeValueBgColor;
            valueFgColor = noRangeValueFgColor;
        }


        
        // The composite background belongs to the primary half; Hss calls never change it, so
        // bgColor and fgColor go unused for them.
        if(!removeOrAdd){
        	setBackground(bgColor);
        	setForeground(fgColor);
        }
        
        if(removeOrAdd){
        	// Requires the Hss labels, which exist exactly when there is an Hss series; callers
        	// pass true only in that case.
        	this.legendLabelHss.setBackground(labelBgColor);
        	this.legendLabelHss.setForeground(labelFgColor);
           
           	this.valueLabelHss.setBackground(valueBgColor);
           	this.valueLabelHss.setForeground(valueFgColor);
        } else {
        	legendLabel.setBackground(labelBgColor);
           	legendLabel.setForeground(labelFgColor);
           
           	this.valueLabel.setBackground(valueBgColor);
           	this.valueLabel.setForeground(valueFgColor);	
        }
    }

    private void widgetDisposed() {
        // Stop Beep Animations
        stopBeepAnimation();

        if (valueFont != null) {
           valueFont.dispose();
        }

        moveCursor.dispose();
    }
    
    private void paintControl(PaintEvent evt) {
        // Draws onto the composite itself, which shows in the margins and gaps around the child
        // labels.
        GC gc = evt.gc;

        // Draw background color if there is a beep animation running
        if (beepAnimationRunning) {
            // The yellow fill is drawn first and the original background restored so later drawing
            // is unaffected.
            Color bg = gc.getBackground();
            gc.setBackground(theme.getColor(ThemeItem.YELLOW_COLOR));
            gc.fillRectangle(getClientArea());
            gc.setBackground(bg);
        }

        // Draw box around whole control to denote selection
        if (selected) {
            // Width and height are reduced by one so the right and bottom edges of the rectangle
            // fall inside the client area.
            Rectangle borderRect = new Rectangle(0, 0, getClientArea().width - 1, getClientArea().height - 1);
            gc.setForeground(selectedBorderColor);
            gc.setLineStyle(SWT.LINE_DASH);
            gc.setLineWidth(DisplayScaling.scaleToDpiX(2));
            gc.drawRectangle(0, 0, borderRect.width, borderRect.height );
        }
        // The solid blue Hss border is drawn after the dashed selection border at the same spot
        // and width, so a selected widget with an Hss series shows the solid line over the dashes.
        if (activeDataSeriesHss != null){
        	Rectangle borderRect = new Rectangle(0, 0, getClientArea().width - 1, getClientArea().height - 1);
            gc.setForeground(theme.getColor(ThemeItem.BLUE_COLOR));
            gc.setLineStyle(SWT.LINE_SOLID);
            gc.setLineWidth(DisplayScaling.scaleToDpiX(2));
            gc.drawRectangle(0, 0, borderRect.width, borderRect.height );        	
        }
        
    }

    public void addSelectionListener(SelectionListener listener) {
        selectionListeners.add(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        selectionListeners.remove(listener);
    }

    private void toggleSelection(MouseEvent evt) {
        // The selection flips first, so listeners see the new value through getSelection.
        setSelection(!getSelection());
        notifySelection(evt);
    }

    private void notifySelection(MouseEvent evt) {
        // The mouse button is forwarded so listeners can tell which button caused the toggle.
        Event event = new Event();
        event.button = evt.button;
        event.widget = this;

        SelectionEvent selectionEvent = new SelectionEvent(event);
        Iterator<SelectionListener> i = selectionListeners.iterator();
        while (i.hasNext()) {
            SelectionListener listener = i.next();
            listener.widgetSelected(selectionEvent);
        }
    }

    protected List<Control> getAnchorWidgets() {
        // Returns the live list, not a copy.
        return anchorWidgets;
    }

    /**
     * Perform an animation (beep) on this widget. asynchronous & auto-stopping
     */
    @Override
    public void beep() {
        // A second beep while one is running is ignored; the flag is set before the thread starts,
        // so the next paint already shows yellow.
        if (beepAnimationThread == null) {
           beepAnimationRunning = true;

           beepAnimationThread = new HmiThread(new Runnable() {
              public void run() {
                  beepAnimationWorker();
              }
           });
           beepAnimationThread.start();
        }
    }

    /**
     * Used by the beep animation only.
     */
    private void beepAnimationWorker() {
        try{
            // Half a second of flash; an interrupt ends the sleep early and the stop still runs
            // afterwards.
            Thread.sleep(500);
        } catch (InterruptedException ie) {}

        // Stopping must run on the UI thread because it redraws; syncExec blocks this worker until
        // that is done.
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            display.syncExec(new Runnable() {
               public void run() {
                    stopBeepAnimation();
               }
            });
        }
    }

    private void stopBeepAnimation() {
       // A null thread means no beep is active, so a second call does nothing.
       if (beepAnimationThread != null) {
           beepAnimationThread.interrupt();
           beepAnimationRunning = false;
           beepAnimationThread = null;

           // The redraw removes the yellow fill; it is skipped when the widget is already
           // disposed.
           if (!isDisposed()) {
           	   redraw();
           }
       }
    }

    @Override
    public void setXVisibleRange(double range) {
        Iterator<XyPlotSeries> i = dataSeriesList.iterator();
        while (i.hasNext()) {
            XyPlotSeries dataSeries = i.next();
            dataSeries.setXVisibleRange(range);
        }
    }

    @Override
    public void clear() {
       // Clears only the primary series' data.
       activeDataSeries.clear();
    }
    
    protected void updateTitle() {

       // Legend text is the title, two spaces, a dash and the module acronym, e.g. Speed  -ABC;
       // the tooltip is description-module, a newline, then the current value text.
       legendLabel.setText(getTitleString() + "  -" + getModuleStringFromSeries(this.activeDataSeries));
       legendLabel.setToolTipText(this.getDescriptionStringFromSeries(this.activeDataSeries) + "-" + getModuleStringFromSeries(this.activeDataSeries) + "\n" + valueLabel.getText());
       legendLabel.redraw();
       if (this.activeDataSeriesHss != null){
	       legendLabelHss.setText(getTitleStringHss() + "  -" + getModuleStringFromSeries(this.activeDataSeriesHss));
	       legendLabelHss.setToolTipText(this.getDescriptionStringFromSeries(this.activeDataSeriesHss) + "-" + getModuleStringFromSeries(this.activeDataSeriesHss) + "\n" + valueLabelHss.getText());
	       legendLabelHss.redraw();
       }
    }

    /**
     * Resolves the suffix from the primary series' axis provider on first use and caches it; s or
     * min becomes the clock format and sets the matching flag, a single space is kept as is, and
     * other literals are wrapped, e.g. km/h becomes (km/h) with a leading space. With no provider
     * nothing is cached and the lookup repeats on the next call.
     */
    private String getSignalMdxUnit(){
        if (units.isEmpty()) {
            XyPlotAxisInformationProvider provider = this.activeDataSeries.getYAxisInformationProvider();
            if (provider != null) {
               this.units = provider.getUnitsLiteral();
               if(!" ".equalsIgnoreCase(units)){
                   if("s".equalsIgnoreCase(units)){
                    units = CLOCK_FORMAT;
                    isUnitsinSeconds = true;
                }else if("min".equalsIgnoreCase(units)){
                    units = CLOCK_FORMAT;
                    isUnitsinMins = true;
                }else{
                    units = " (" + provider.getUnitsLiteral() + ")";
                }
               }
            }
        }
        return this.units;
    }
    
    @Override
    public List<XyPlotSeries> getXyPlotSeries() {
        return dataSeriesList;
    }

    @Override
    public XyPlotSeries getActiveXyPlotSeries() {
        return activeDataSeries;
    }

    @Override
    public PlotSelectionType getPlotType() {
       return PlotSelectionType.DIGITAL;
    }

    @Override
    public int getPlotAreaHeight() {
        // Digital widgets have no plot area, so the height is reported as zero.
        return 0;
    }

    @Override
    public boolean isXIndicatorEnabled() {
        return xIndicatorEnabled;
    }

    @Override
    public void setXIndicatorEnabled(boolean enabled) {
        // Takes effect on the next refreshValue, which then reads the value at the indicator
        // position.
        this.xIndicatorEnabled = enabled;
    }

    @Override
    public void setXIndicatorPosition(double x) {
        // Used only while the indicator is enabled, on the next refreshValue.
        this.xIndicatorPosition = x;
    }

    @Override
    public void addXyPlotSeries(XyPlotSeries newSeries) {
        // NOT IMPLEMENTED
    }

    @Override
    public void removeXyPlotSeries(XyPlotSeries removeSeries) {
        // NOT IMPLEMENTED
    }

    @Override
    public void shiftPlaybackZoomSegment() {
        // NOT IMPLEMENTED
    }

    @Override
    public void renderPlot() {
        // NOT IMPLEMENTED
    }

    @Override
    public void invalidate() {
       // Redraw repaints only the borders and the beep fill; values change through refreshValue.
       if (!isDisposed()) {
          redraw();
       }
    }

    @Override
    public void setPlotAreaHeight(int newHeight) {
       // NOT IMPLEMENTED
    }

    @Override
    public XyPlotArea getXyPlotArea() {
       // Not Applicable
       return null;
    }
    
    public static void setPlayBack(boolean isPlayback){
    	// Affects all DigitalWidget instances from their next refresh on.
    	isPlayBack = isPlayback;
    }
    
}

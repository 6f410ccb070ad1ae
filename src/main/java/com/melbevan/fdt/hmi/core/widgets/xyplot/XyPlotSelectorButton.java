package com.melbevan.fdt.hmi.core.widgets.xyplot;

import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.variables.FloatVariable;
import com.melbevan.fdt.hmi.core.variables.StateVariable;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.WidgetHelper;
import com.melbevan.fdt.hmi.core.widgets.busyspinner.BusySpinnerPainter;
import com.melbevan.fdt.hmi.core.widgets.plots.Configuration;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Draws the series tag, an optional module acronym or busy spinner, and a value box. The value
 * text is rebuilt only every (limit + 1)-th update, but the control repaints on every update.
 */
public class XyPlotSelectorButton extends Canvas {

	// Theme engine
	private ThemeEngine themeEngine = null;

	// Series information.
	private XyPlotSeries xyPlotSeries;

	// Fonts.
	private Font tagFont;
	private Font tagIFont;
	private Font valueFont;

	// Images.
	private Image moveImage;

	// Constants.
	private static final int PADDING = 2;

	// DPI-scaled equivalent of padding
	private int dpiScaledPadding;

	// Selection flag.
	private boolean selected = false;

	private Cursor moveCursor;

	private boolean xIndicatorEnabled = false;
	private double xIndicatorPosition = 0.0;
	private boolean showModuleAcronym = true;

	private String units = "";
	private String moduleTag = "";

	// Text for the currently displayed value.
	private String displayValue = "---";

	// Define a deferral counter. The control redraw will be requested each n-th
	// time.
	private int deferredDisplayedValueUpdateCount = 0;
	private int deferredDisplayedValueUpdateCountLimit;

	/** Whether this is to be displayed in single plot configuration. */
	private boolean isSinglePlot = true;

	// Configuration options
	private Configuration.SeriesDescriptionMode seriesDescriptionMode;
	private String toolTipText;
	
	// Busy spinner painter.
	private BusySpinnerPainter busySpinnerPainter = null;
	
	// Search match colors.
    private Color searchMatchedBgCol;
    private Color searchMatchedFgCol;
    private Theme theme = null;

	/**
	 * Constructor.
	 * 
		 * @param xyPlotArea
		 *            The parent container.
		 * @param style
		 * @param xyPlotSeries
		 * @param deferredDisplayedValueUpdateCountLimit
		 */
	public XyPlotSelectorButton(Composite xyPlotArea, int style, XyPlotSeries xyPlotSeries,
			int deferredDisplayedValueUpdateCountLimit) {
		// DOUBLE_BUFFERED is added to the caller's style so the frequent repaints from value
		// updates do not flicker.
		super(xyPlotArea, style | SWT.DOUBLE_BUFFERED);

		this.deferredDisplayedValueUpdateCountLimit = deferredDisplayedValueUpdateCountLimit;
		// Set up button data.
		this.xyPlotSeries = xyPlotSeries;

		// Calculate DPI-scaled padding
		dpiScaledPadding = DisplayScaling.scaleToDpiX(PADDING);

		// Get theme engine
		themeEngine = ThemeEngine.getInstance();

		// Set foreground and background colors.
		this.setForeground(themeEngine.getColor(ThemeColor.WHITE));
		this.setBackground(xyPlotSeries.getColor());

		// Load fonts.
		tagFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_BOLD);
		tagIFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_ITALIC);
		valueFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_NORMAL);

		// Load images and icons.
		moveImage = ScaledImage.createDpiScaledImage("fdt-xy-move.png");

		// Set up the cursor.
		moveCursor = new Cursor(this.getDisplay(), SWT.CURSOR_SIZEALL);
		// The move cursor signals that the button can be dragged. It is replaced by
		// showSeriesDragAnchor(false), and the bar clears it for HSS series.
		this.setCursor(moveCursor);

		// Add dispose listeners.
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				XyPlotSelectorButton.this.widgetDisposed();
			}
		});

		// Add paint handler.
		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				XyPlotSelectorButton.this.paintControl(event);
			}
		});

		// Set the tool tip to show the series description if told to do so.
		seriesDescriptionMode = Configuration.getSeriesDescriptionMode();
		// Built once here. The y-axis provider is dereferenced without a null check, so the series
		// must have one when the button is created.
		toolTipText = xyPlotSeries.getTitle() + " - " + xyPlotSeries.getDescription() + "-"
                + xyPlotSeries.getYAxisInformationProvider().getModuleAcronym();
		
		enableToolTipBasedOnConfig();
		
		theme = ThemeFactory.getDefaultTheme();
		searchMatchedBgCol = theme.getColor(ThemeItem.WIDGET_FOUND_BG_COLOR);
        searchMatchedFgCol = theme.getColor(ThemeItem.WIDGET_FOUND_FG_COLOR);
	}
	
	/**
	 * Sets or clears the tooltip depending on the series description mode and
	 * the x-indicator state.
	 */
	private void enableToolTipBasedOnConfig() {
		// The tooltip is kept only in NOT_SHOWN mode, or in PLAYBACK mode while
		// the x-indicator is disabled.
		boolean skipTip = (seriesDescriptionMode != Configuration.SeriesDescriptionMode.NOT_SHOWN)
				&& ((seriesDescriptionMode != Configuration.SeriesDescriptionMode.PLAYBACK) || xIndicatorEnabled);
		if (skipTip) {
			setToolTipText(null);
		} else {
			setToolTipText(toolTipText);
		}
	}

	/**
	 * @param xIndicatorEnabled the xIndicatorEnabled to set
	 */
	public void setXIndicatorEnabled(boolean xIndicatorEnabled) {
		this.xIndicatorEnabled = xIndicatorEnabled;
		// Refresh configuration.
		enableToolTipBasedOnConfig();
		// Redraw to show the change.
		this.redraw();
	}

	/**
	 * @param xIndicatorPosition the xIndicatorPosition to set
	 */
	public void setXIndicatorPosition(double xIndicatorPosition) {
		this.xIndicatorPosition = xIndicatorPosition;
		this.redraw();
	}

	/**
	 * @param show whether the drag anchor cursor is to be kept.
	 */
	public void showSeriesDragAnchor(boolean show) {
		// Passing true only redraws. It never brings the move cursor back after it has been
		// switched to an arrow.
		if (show == false) {
			if (this.moveCursor != null) {
				// The previous cursor is disposed before it is replaced, so the button owns one
				// live cursor, which widgetDisposed releases.
				this.moveCursor.dispose();
			}
			this.moveCursor = new Cursor(this.getDisplay(), SWT.CURSOR_ARROW);
			this.setCursor(this.moveCursor);
		}
		this.redraw();
	}

	/**
	 * @param showModuleAcronym whether the module acronym is to be shown.
	 */
	public void showModuleAcronym(boolean showModuleAcronym) {
		this.showModuleAcronym= showModuleAcronym;
		this.redraw();
	}

	/**
	 * @return the plot series
	 */
	public XyPlotSeries getXyPlotSeries() {
		return xyPlotSeries;
	}

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected
	 *            the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		this.redraw();
	}

	/**
	 * Disposes of all resources after the button is disposed.
	 */
	private void widgetDisposed() {
		// The image and cursor are created per button, so they are freed here. Fonts come from
		// ThemeEngine and are not disposed here.
		moveImage.dispose();
		moveCursor.dispose();
	}

	/**
	 * Calculates the automatic size of the button.
	 */
	@Override
	public Point computeSize(int xHint, int yHint, boolean changed) {
		String tagText = this.getTag();

		// Get the various metrics.
		GC gc = new GC(this);

		gc.setFont(tagFont);
		Point tagExtent = gc.stringExtent(tagText);

		// Fixed width reserved for the value text.
		gc.setFont(valueFont);
		// The value width is fixed at 72 scaled pixels whatever the text, and its height is 0, so
		// only the tag and the image set the height.
		Point valueExtent = new Point(DisplayScaling.scaleToDpiX(72),
				DisplayScaling.scaleToDpiY(0));

		gc.dispose();

		Rectangle moveImageBounds = moveImage.getBounds();

		// Calculate the proper size.
		int height = Math.max(Math.max(tagExtent.y, valueExtent.y), moveImageBounds.height)
				+ (2 * dpiScaledPadding + DisplayScaling.scaleToDpiY(18));
		if (isSinglePlot) {
			height += 2 * dpiScaledPadding + DisplayScaling.scaleToDpiY(10);
		}
		// The width is always 180 scaled pixels; xHint is ignored.
		return super.computeSize(DisplayScaling.scaleToDpiX(180), height, changed);
	}

	/**
	 * Updates internal data used to draw a new value according to the current
	 * x-indicator position.
	 */
	public void updateCurrentValue() {
		// With a limit of 3, the text is rebuilt on the 4th, 8th, and so on call. A limit of 0 or
		// less rebuilds it every time. Until the first rebuild the value shows "---".
		deferredDisplayedValueUpdateCount++;
		if (deferredDisplayedValueUpdateCount > deferredDisplayedValueUpdateCountLimit) {
			deferredDisplayedValueUpdateCount = 0;
			updateDisplayString();
		}
		this.redraw();
	}

	/**
	 * Updates internal data used to draw a new value.
	 */
	private void updateDisplayString() {
		// Reset first so that a missing provider, a missing variable, or an unhandled variable
		// type shows the placeholder rather than a stale value.
		displayValue = "---";
		XyPlotAxisInformationProvider axisProvider = xyPlotSeries.getYAxisInformationProvider();
		if (axisProvider != null) {
			Variable variable = xyPlotSeries.getVariable();
			if (variable != null) {
				// An override string replaces all numeric formatting and leaves units untouched.
				String valueOverrideString = variable.getValueOverrideString();
				if (valueOverrideString != null) {
					displayValue = valueOverrideString;
				} else {
					if (variable instanceof FloatVariable) {
						FloatVariable floatVariable = (FloatVariable) variable;
						floatVariable = WidgetHelper.rescaleUnits(floatVariable, axisProvider.getUnitsLiteral(),
								axisProvider.useNativeUnits());
						units = floatVariable.getUnits();
						// A unit of a single space means no unit and is kept without parentheses.
						// For example, "km/h" becomes " (km/h)".
						if (" ".equalsIgnoreCase(floatVariable.getUnits()) == false) {
							units = " (" + floatVariable.getUnits() + ")";
						}
						displayValue = floatVariableToDisplayString(floatVariable, axisProvider);
					} else if (variable instanceof StateVariable) {
						StateVariable stateVariable = (StateVariable) variable;
						displayValue = stateVariableToDisplayString(stateVariable, axisProvider);
					}
				}
			}
		}
	}

	/**
	 * @param variable
	 * @param axisProvider
	 * @return a string with the value to be displayed from the provided
	 *         FloatVariable object.
	 */
	private String floatVariableToDisplayString(FloatVariable variable, XyPlotAxisInformationProvider axisProvider) {
		String result = "---";
		// An undefined value shows "---" even while the x-indicator could read the buffer history.
		if (variable.isValueDefined()) {
			if (xIndicatorEnabled) {
				DataBuffer dataBuffer = xyPlotSeries.getPreferredDataBuffer();

				XyPlotDataPoint dataPoint;
				// With a trigger timestamp the indicator position is taken as relative to the
				// trigger; otherwise it is passed to getLastPoint. A null point leaves "---".
				if (dataBuffer.getTriggerTimestamp() != null) {
					dataPoint = dataBuffer.getPointRelativeToTrigger(xIndicatorPosition);
				} else {
					dataPoint = dataBuffer.getLastPoint(xIndicatorPosition);
				}
				if (dataPoint != null) {
					double value = dataPoint.getY();
					result = axisProvider.valueToString(xyPlotSeries, value);
				}
			} else {
				// if we are receiving mpg, show it in mpg instead of
				// L/100km
				if (variable.getName().equals("4196") && units.equals(" (mpg)")) {
					result = axisProvider.valueToString(xyPlotSeries, 1.0/variable.getValue());
				} else {
					result = axisProvider.valueToString(xyPlotSeries, variable.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * @param variable
	 * @param axisProvider
	 * @return a string with the value to be displayed from the provided
	 *         StateVariable object.
	 */
	private String stateVariableToDisplayString(StateVariable variable, XyPlotAxisInformationProvider axisProvider) {
		String result = "---";
		if (variable.isValueDefined()) {
			if (xIndicatorEnabled) {
				DataBuffer dataBuffer = xyPlotSeries.getPreferredDataBuffer();

				XyPlotDataPoint dataPoint;
				if (dataBuffer.getTriggerTimestamp() != null) {
					dataPoint = dataBuffer.getPointRelativeToTrigger(xIndicatorPosition);
				} else {
					dataPoint = dataBuffer.getLastPoint(xIndicatorPosition);
				}
				if (dataPoint != null) {
					double value = dataPoint.getY();
					result = axisProvider.valueToString(xyPlotSeries, value);
				}
			} else {
				result = axisProvider.valueToString(xyPlotSeries, variable.getValue());
			}
		}
		return result;
	}

	/**
	 * Paint handler.
	 * 
	 * @param event
	 */
	private void paintControl(PaintEvent event) {

		GC gc = event.gc;
		// The GC belongs to the paint event, so its state is saved here and restored at the end.
		Color oldBackground = gc.getBackground();
		Color oldForeground = gc.getForeground();
		Font oldFont = gc.getFont();
		String tagText = this.getTag();
		Rectangle moveImageBounds = moveImage.getBounds();

		Point selectorButtonSize = this.getSize();

		gc.setBackground(xyPlotSeries.getColor());
		
		gc.fillRectangle(0, 0, selectorButtonSize.x, selectorButtonSize.y);

		// Draw the texts.
		gc.setFont(tagFont);
		// The whole tag is drawn first. The matched part is then drawn again over it in search
		// colors, offset by the width of the title text before the match. Example: title "Engine
		// Speed" and search "speed" give index 7, and "Speed" is drawn after the width of "Engine
		// ".
		if (!xyPlotSeries.getSearchString().isEmpty() && xyPlotSeries.titleContainsSearchString()) {
			gc.drawText(tagText, dpiScaledPadding, dpiScaledPadding);

			int searchIndex = xyPlotSeries.getTitle().toLowerCase(Locale.getDefault())
					.indexOf(xyPlotSeries.getSearchString().toLowerCase(Locale.getDefault()));
			String highlightedString = "...";
			if (searchIndex == -1) {
				// should never happen. Just make sure the index is still in
				// range.
				searchIndex = xyPlotSeries.getTitle().length() - 4;
			} else {
				highlightedString = xyPlotSeries.getTitle().substring(searchIndex, searchIndex+xyPlotSeries.getSearchString().length());
			}
			gc.setForeground(searchMatchedFgCol);
			gc.setBackground(searchMatchedBgCol);
			Point offsetFromStart = gc.stringExtent(xyPlotSeries.getTitle().substring(0, searchIndex));
			gc.drawText(highlightedString, dpiScaledPadding+offsetFromStart.x, dpiScaledPadding);
			gc.setForeground(oldForeground);
			// Reset to the series color, not the saved background, because the rest of the tag
			// area is painted in the series color.
			gc.setBackground(xyPlotSeries.getColor());
		} else {
			gc.drawText(tagText, dpiScaledPadding, dpiScaledPadding);
		}

		int w = 0;
		boolean dataShowing = true;
		// The spinner shows only while a busy reason is set and the data is not ready. It advances
		// one segment per paint, so it moves at the repaint rate.
		if ((xyPlotSeries.getBusyReason() != null) && (xyPlotSeries.getPreferredDataBuffer().isDataReady() == false)) {
			// Paint the busy spinner
			if (busySpinnerPainter == null) {
				busySpinnerPainter = new BusySpinnerPainter(this);
			}
			dataShowing = false;
			// Example: height 40 and padding 2 give r = 18 and w = 40. The value box below is
			// shortened by w.
			int r = (selectorButtonSize.y - 2 * dpiScaledPadding) / 2;
			w = ( 2 * (dpiScaledPadding + r) );
			int x = selectorButtonSize.x - w;
			int y = dpiScaledPadding;
			busySpinnerPainter.incrementSegment();
			busySpinnerPainter.paint(gc, x, y, r);
		} else if (showModuleAcronym) {
			// These fill moduleTag and units only while they are empty, so each is taken from the
			// provider once. A single-space acronym means none is shown.
			getModuleTag();
			getSignalMdxUnit();
			gc.setFont(tagIFont);
			
			gc.drawText(moduleTag, 
						getSize().x - gc.stringExtent(moduleTag).x - DisplayScaling.scaleToDpiX(3), 
						dpiScaledPadding);
		}

		gc.setFont(valueFont);

		// An unselected button draws its value box inverted, with the saved foreground as fill and
		// the series color as text. A selected one keeps the series-colored fill.
		if (selected == false) {
			gc.setBackground(oldForeground);
			gc.setForeground(xyPlotSeries.getColor());
		}

		// PADDING times the scaled padding gives twice the padding, matching the 2 * 2 padding
		// taken off the width.
		int x = PADDING * dpiScaledPadding;
		int y = moveImageBounds.height + (2 * dpiScaledPadding);
		int width = selectorButtonSize.x - 2 * (2 * dpiScaledPadding);
		int height = selectorButtonSize.y - y - (2 * dpiScaledPadding);
		gc.fillRectangle(x, y, width - w, height);
		String displayText = dataShowing?displayValue:"---";
		// The text starts 60 scaled pixels left of the box center, so longer values run past the
		// center.
		gc.drawText(displayText + units, (width / 2) - DisplayScaling.scaleToDpiX(60), y);

		gc.setBackground(oldBackground);
		gc.setForeground(oldForeground);
		gc.setFont(oldFont);
	}

	/**
	 * @return the series tag from the axis provider, or the series' own tag.
	 */
	private String getTag() {
		String tagText = null;
		XyPlotAxisInformationProvider axisProvider = xyPlotSeries.getYAxisInformationProvider();
		if (axisProvider != null) {
			tagText = axisProvider.getSeriesTag(xyPlotSeries);
		}
		if (tagText == null) {
			tagText = xyPlotSeries.getTag();
		}
		return tagText;
	}

	private void getModuleTag() {
		if (moduleTag.isEmpty()) {
			XyPlotAxisInformationProvider axisProvider = xyPlotSeries.getYAxisInformationProvider();
			if (axisProvider != null) {
				moduleTag = axisProvider.getModuleAcronym();
				if (" ".equalsIgnoreCase(moduleTag) == false) {
					moduleTag = " - "+axisProvider.getModuleAcronym();
				}
			}
		}
	}

	private void getSignalMdxUnit(){
		if (units.isEmpty()) {
			XyPlotAxisInformationProvider axisProvider = xyPlotSeries.getYAxisInformationProvider();
			if (axisProvider != null) {
				units = axisProvider.getUnitsLiteral();
				if (" ".equalsIgnoreCase(units) == false) {
					units = " (" + axisProvider.getUnitsLiteral() + ")";
				}
			}
		}
	}
	
	/**
	 * Tells this button if it is displayed in a single plot.
	 * 
	 * @param isSinglePlot set to true when there is only one plot.
	 */
	public void setSinglePlot(boolean isSinglePlot) {
		// This only swaps the value font. Both the extra height that computeSize adds and the new
		// font take effect on the next layout and paint.
		this.isSinglePlot = isSinglePlot;
		
		if(isSinglePlot){
			valueFont = ThemeEngine.getInstance().getFont(ThemeFonts.XLARGE_BOLD);
		}
		else {
			valueFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_NORMAL);		}
	}
}

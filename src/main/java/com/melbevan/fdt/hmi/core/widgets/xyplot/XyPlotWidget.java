/*
 * Builds an SWT XY plot widget whose right-hand panel holds a selector bar and a plot area. Both
 * work over the series list inherited as xyPlotSeriesList. Adding a series picks its color,
 * appends it to the list, registers it with the selector bar and makes it the active series.
 * Clicking a selector button makes that button's series active in both the area and the bar.
 * Changes to the X range and the X indicator are pushed to the base class, each series, the area
 * and the bar, after which the area is invalidated so it redraws.
 */
package com.melbevan.fdt.hmi.core.widgets.xyplot;

import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.ControllerWidget;
import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.plots.PlotsWidget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the plot area and the selector bar in step over one shared series list, so every method
 * that changes series or their data also refreshes the area.
 */
public class XyPlotWidget extends PlotsWidget {

    private static final Logger LOG = LoggerFactory.getLogger(XyPlotWidget.class);

    protected XyPlotSelectorBar xyPlotSelectorBar;
    protected XyPlotArea xyPlotArea;
    /**
     * Palette that setUnusedColor walks in order; it comes from the options, or from the four
     * theme plot colors when the options give none.
     */
    private List<Color> plotColors = null;
    /**
     * Built from the controller's anchor widget and only handed out through getPrimaryDragAnchor.
     */
    private XyPlotDragAnchor primaryDragAnchor = null;

    /**
     * Only reported by getXyPlotSeriesCapacity; addXyPlotSeries does not check it.
     */
    private static final int MAX_NUM_OF_SERIES = 4;

    public XyPlotWidget(Composite parent, int style, XyPlotOptions xyplotOptions) {
        super(parent, style);

        plotColors = xyplotOptions.getPlotColors();
        if (plotColors == null) {
            plotColors = createDefaultPlotColors();
        }

        // The same selectionMouseListener is attached to the controller, the selector bar, the
        // plot area and the widget itself, so a click on any of them reaches one handler.
        controller.addMouseListener(selectionMouseListener);
        ControllerWidget anchorWidget = getAnchorWidget();

        primaryDragAnchor = new XyPlotDragAnchor(anchorWidget);

        // Create a selector bar
        xyPlotSelectorBar = new XyPlotSelectorBar(rhsPanel, SWT.NONE,
                PropertyManager.getIntProperty("XyPlotArea.deferredDisplayedValueUpdateCountLimit", 5));
        // The selector bar keeps its natural width, centered, and fills the height; the property
        // read above sets its deferred update count limit, which defaults to 5.
        GridData xyPlotSelectorBarGridData = new GridData();
        xyPlotSelectorBarGridData.grabExcessHorizontalSpace = false;
        xyPlotSelectorBarGridData.grabExcessVerticalSpace = true;
        xyPlotSelectorBarGridData.horizontalSpan = 1;
        xyPlotSelectorBarGridData.verticalAlignment = GridData.FILL;
        xyPlotSelectorBarGridData.horizontalAlignment = GridData.CENTER;
        xyPlotSelectorBar.setLayoutData(xyPlotSelectorBarGridData);
        xyPlotSelectorBar.addMouseListener(selectionMouseListener);

        xyPlotSelectorBar.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only selector buttons are handled; other items are ignored. The button's series
                // becomes active in both the area and the bar before the widget is marked
                // selected.
                if (e.item instanceof XyPlotSelectorButton) {
                    XyPlotSelectorButton button = (XyPlotSelectorButton) e.item;
                    setActiveXyPlotSeries(button.getXyPlotSeries());
                    setSelection(true, true);
                }
            }
        });

        // Create a plot area to fill the remaining width
        xyPlotArea = new XyPlotArea(rhsPanel, SWT.NONE, xyPlotSeriesList, xyplotOptions.getXyPlotHeight());
        // The plot area takes the remaining width and is built with the shared series list and the
        // plot height from the options.
        GridData xyPlotAreaGridData = new GridData();
        xyPlotAreaGridData.horizontalSpan = 1;
        xyPlotAreaGridData.horizontalAlignment = GridData.FILL;
        xyPlotAreaGridData.grabExcessHorizontalSpace = true;
        xyPlotArea.setLayoutData(xyPlotAreaGridData);
        xyPlotArea.addMouseListener(selectionMouseListener);

        // Add the mouse listener to the graphic plot widget itself
        addMouseListener(selectionMouseListener);
    }

    @Override
    public void setXVisibleRange(double visibleRange) {
        // The base class stores the range first. With the X indicator on, each series gets a
        // playback range placed around the indicator position; otherwise it gets the plain range.
        // The area is then re-measured.
        super.setXVisibleRange(visibleRange);
        for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
            if (isXIndicatorEnabled()) {
                xyPlotSeries.setPlaybackXVisibleRange(visibleRange, xyPlotArea.getXIndicatorPosition());
            } else {
                xyPlotSeries.setXVisibleRange(visibleRange);
            }
        }
        xyPlotArea.invalidate();
        xyPlotArea.recalcSizes();
    }

    @Override
    public void shiftPlaybackZoomSegment() {
        boolean redraw = false;
        for (XyPlotSeries series : xyPlotSeriesList) {
            // The non-short-circuit |= makes every series shift even after one has reported a
            // change; the area redraws only if at least one did.
            redraw |= series.shiftPlaybackZoomSegment(xyPlotArea.getXIndicatorPosition());
        }

        if (redraw) {
            xyPlotArea.invalidate();
            xyPlotArea.recalcSizes();
        }
    }

    @Override
    public XyPlotSeries getActiveXyPlotSeries() {
        return xyPlotArea.getActiveXyPlotSeries();
    }

    /**
     * Returns true when c equals the current color or the preferred color of any series already in
     * the list. A preferred color therefore stays reserved for its series even when that series
     * was drawn in another color.
     */
    private boolean isColorUsed(Color c) {
        boolean inUse = false;
        for (XyPlotSeries series : xyPlotSeriesList) {
            if (series.getColor().equals(c) || (series.getPreferredColor() != null && series.getPreferredColor().equals(c))) {
                inUse = true;
                break;
            }
        }
        return inUse;
    }

    /**
     * Adds an XyPlotSeries to this plot.
     *
     * @param xyPlotSeries XyPlotSeries to add.
     */
    @Override
    public void addXyPlotSeries(XyPlotSeries xyPlotSeries) {

        LOG.trace("Adding: " + xyPlotSeries);

        // -1 marks an unset range, so the first series added supplies the widget's X range.
        if (Double.compare(getXVisibleRange(), -1) == 0) {
            // No X visible range set yet, take it from the series
            setXVisibleRange(xyPlotSeries.getXVisibleRange());
        }

        // use the preferred color if there is one and it is not already in use
        if (xyPlotSeries.getPreferredColor() != null) {
            Color preferredColor = xyPlotSeries.getPreferredColor();

            // For example, a series that prefers red, added after a series already drawn in red,
            // falls through to setUnusedColor. Because the new series is not yet in the list, its
            // own preference never blocks itself.
            if (!isColorUsed(preferredColor)) {
                xyPlotSeries.setColor(preferredColor);
            } else {
                setUnusedColor(xyPlotSeries);
            }
        } else {
            setUnusedColor(xyPlotSeries);
        }

        // allow dragging to compare series
        controller.isDraggable(true);

        // The series is added only after its color is chosen, so the next addition's color check
        // sees it.
        xyPlotSeriesList.add(xyPlotSeries);

        // refresh the plot selector bar to include the new series
        xyPlotSelectorBar.addXyPlotSeries(xyPlotSeries);
        // The newest series always becomes the active one.
        setActiveXyPlotSeries(xyPlotSeries);

        xyPlotArea.updatePlotHeight();
        // The plot height may have changed, so the parent is laid out again.
        getParent().layout(true, true);
    }

    private void setUnusedColor(XyPlotSeries xyPlotSeries) {
        // Used when every palette color is taken. For example, with the four default colors held
        // by four series, a fifth series is drawn in the theme's black.
        Color newCol = ThemeEngine.getInstance().getColor(ThemeColor.BLACK); //no match default

        for (Color c : plotColors) {
            if (!isColorUsed(c)) { // if not used
                newCol = c;
                break;
            }
        }

        xyPlotSeries.setColor(newCol);
    }

    /**
     * Removes a xyplot series from this plot.
     *
     * @param xyPlotSeries the xyplot series to remove.
     */

    @Override
    public void removeXyPlotSeries(XyPlotSeries xyPlotSeries) {
        // The series leaves the list first, so the replacement picked below can never be the
        // removed series.
        xyPlotSeriesList.remove(xyPlotSeries);
        xyPlotSelectorBar.removeXyPlotSeries(xyPlotSeries);

        if (xyPlotSeries == xyPlotArea.getActiveXyPlotSeries()) {
            // redirect the new selection area
            if (!xyPlotSeriesList.isEmpty()) {
                // The last series left in the list becomes active; when exactly one remains,
                // dragging to compare is switched off.
                setActiveXyPlotSeries(xyPlotSeriesList.get(xyPlotSeriesList.size() - 1));

                if (xyPlotSeriesList.size() == 1) {
                    controller.isDraggable(false);
                }
            } else {
                //Didn't have any series.
                setActiveXyPlotSeries(null);
            }
        }
        xyPlotArea.updatePlotHeight();
        this.getParent().getParent().getParent().layout(true, true);
    }

    /**
     * Sets the active xyPlot series.
     *
     * @param series the series to set active
     */
    public void setActiveXyPlotSeries(XyPlotSeries series) {
        // Once the area is disposed, neither the area nor the bar is touched.
        if (!xyPlotArea.isDisposed()) {
            xyPlotArea.setActiveXyPlotSeries(series);
            xyPlotSelectorBar.setActiveXyPlotSeries(series);
        }
    }

    /**
     * Called when a title of a series changes; does nothing.
     */
    public void notifyPlotSeriesTitleChange() {
    }

    /**
     * Gets the title of the active series.
     *
     * @return the title string
     */
    public String getTitleString() {
        // Returns an empty string when there is no active series.
        String title = "";
        XyPlotSeries activeSeries = getActiveXyPlotSeries();
        if (activeSeries != null) {
            title = activeSeries.getTitle();
        }
        return title;
    }

    @Override
    public List<XyPlotSeries> getXyPlotSeries() {
        // Returns the shared list itself, so changes made by callers affect this widget directly.
        return xyPlotSeriesList;
    }

    /**
     * Renders the xyPlot series (with axes).
     */
    @Override
    public void renderPlot() {
        // Skip rendering once the plot area is disposed
        if (!xyPlotArea.isDisposed()) {
            // Draws every series, then refreshes the values shown in the selector bar; nothing
            // happens after disposal.
            xyPlotArea.renderAllSeries();
            xyPlotSelectorBar.updateCurrentValues();
        }
    }

    /**
     * Clears all the datapoints in all series of this plot.
     */
    @Override
    public void clear() {
        // Only the data points are dropped; the series stay in the list and in the selector bar.
        for (XyPlotSeries series : xyPlotSeriesList) {
            series.clear();
        }
        xyPlotArea.invalidate();
    }

    @Override
    public void invalidate() {
        xyPlotArea.invalidate();
    }

    /** Toggles between plot types among the plot selectors.
     */
    public void togglePlotTypes() {
        // toggle between line and fill if only one. All others reset to line.
        if (xyPlotSeriesList.size() == 1) {
            for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
                if (xyPlotSeries.getPlotType() == XyPlotSeries.PlotType.LINE) {
                    xyPlotSeries.setPlotType(XyPlotSeries.PlotType.FILL);
                } else {
                    xyPlotSeries.setPlotType(XyPlotSeries.PlotType.LINE);
                }
            }
        } else {
            setPlotTypes(XyPlotSeries.PlotType.LINE);
        }
        xyPlotArea.invalidate();
    }


    /**
     * Sets the type of the plot.
     *
     * @param plotType the plot type.
     */
    public void setPlotTypes(XyPlotSeries.PlotType plotType) {
        for (XyPlotSeries s : xyPlotSeriesList) {
            s.setPlotType(plotType);
        }
        xyPlotArea.invalidate();
    }

    private List<Color> createDefaultPlotColors() {
        // set the colors to match the theme
        List<Color> colorList = new ArrayList<Color>();
        // The order here fixes the order in which unused colors are handed to new series.
        colorList.add(theme.getColor(ThemeItem.WIDGET_PLOT_1_COLOR));
        colorList.add(theme.getColor(ThemeItem.WIDGET_PLOT_2_COLOR));
        colorList.add(theme.getColor(ThemeItem.WIDGET_PLOT_3_COLOR));
        colorList.add(theme.getColor(ThemeItem.WIDGET_PLOT_4_COLOR));
        return colorList;
    }

    @Override
    public XyPlotArea getXyPlotArea() {
        return xyPlotArea;
    }

    @Override
    public int getPlotAreaHeight() {
        return xyPlotArea.getDefaultHeight();
    }

    @Override
    public void setPlotAreaHeight(int defaultPlotHeight) {
        // Stores the new default height, redraws, and lays out the grandparent so the surrounding
        // layout adopts the new size.
        xyPlotArea.setDefaultHeight(defaultPlotHeight);
        xyPlotArea.invalidate();
        redraw();
        getParent().getParent().layout(true);
    }

    /**
     * @return the primaryDragAnchor
     */
    public XyPlotDragAnchor getPrimaryDragAnchor() {
        return primaryDragAnchor;
    }

    /**
     * Retrieves the series drag anchors
     * @return series drag anchors
     */
    public List<XyPlotDragAnchor> getSeriesDragAnchors() {
        // The per-series drag anchors are owned by the selector bar.
        return xyPlotSelectorBar.getSeriesDragAnchors();
    }

    /**
     * Gets the XyPlot Selector Bar for the plot.
     */
    public XyPlotSelectorBar getXyPlotSelectorBar() {
        return xyPlotSelectorBar;
    }

    public int getXyPlotSeriesCapacity() {
        return MAX_NUM_OF_SERIES;
    }

    @Override
    public void setXIndicatorEnabled(boolean enabled) {
        // The flag is forwarded to the base class, the area and the bar so all three agree on
        // whether the indicator is shown.
        super.setXIndicatorEnabled(enabled);
        xyPlotArea.setXIndicatorEnabled(enabled);
        xyPlotSelectorBar.setXIndicatorEnabled(enabled);
    }

    @Override
    public void setXIndicatorPosition(double position) {
        // The position is forwarded to the same three parts; setXVisibleRange and
        // shiftPlaybackZoomSegment read it back from the area.
        super.setXIndicatorPosition(position);
        xyPlotArea.setXIndicatorPosition(position);
        xyPlotSelectorBar.setXIndicatorPosition(position);
    }

    @Override
    public PlotSelectionType getPlotType() {
        // Always reports XY.
        return PlotSelectionType.XY;
    }

    public void addDragHighlight() {
        // The drag highlight is drawn on the selector bar, not on the plot area.
        xyPlotSelectorBar.addDragHighlight();
    }

    public void removeDragHighlight() {
        xyPlotSelectorBar.removeDragHighlight();
    }
}

package com.melbevan.fdt.hmi.core.widgets.histogram;

import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.widgets.ControllerWidget;
import com.melbevan.fdt.hmi.core.widgets.PlotSelectionType;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.plots.PlotsWidget;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDragAnchor;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSelectorBar;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSelectorButton;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * This is the main widget for representing a histogram plot.
 */
public class HistogramWidget extends PlotsWidget {
    
    /** capacity is always 1 - a single series. */
    private static final int HISTOGRAM_SERIES_CAPACITY = 1;
    
    /** plot area displays plot. */
    private HistogramArea histogramArea;
    
    /** the {@link XyPlotSeries} data associated with this view. */
    protected XyPlotSeries histogramSeries;
    
    /** Plot selection bar. */
    protected XyPlotSelectorBar plotSelectorBar;
    
    /** Keep a handle to the primary drag anchor. */
    private XyPlotDragAnchor primaryDragAnchor = null;
    
    /**
     * Constructor.
     * @param parent the SWT parent container.
     * @param style the SWT style.
     * @param title the title string for the graph.
     */
    public HistogramWidget(Composite parent, int style, String title) {
        
        // The superclass supplies controller, rhsPanel, theme and xyPlotSeriesList, so they are
        // used only after this call.
        super(parent, style);
        
        // Listen for selection clicks on the controller.
        controller.addMouseListener(selectionMouseListener);
        
        ControllerWidget anchorWidget = getAnchorWidget();
        this.primaryDragAnchor = new XyPlotDragAnchor(anchorWidget);
        
        // add the plot selector bar, we will add the button as series added
        plotSelectorBar = new XyPlotSelectorBar(rhsPanel, 
                SWT.NONE, 
                PropertyManager.getIntProperty("HistogramArea.deferredDisplayedValueUpdateCountLimit", 5));
        GridData selectorData = new GridData();
        selectorData.grabExcessHorizontalSpace = false;
        selectorData.grabExcessVerticalSpace = true;
        selectorData.horizontalSpan = 1;
        selectorData.verticalAlignment = GridData.FILL;
        // The selector bar keeps its natural width, is centered, and stretches vertically.
        selectorData.horizontalAlignment = SWT.CENTER;
        plotSelectorBar.setLayoutData(selectorData);
        plotSelectorBar.addMouseListener(selectionMouseListener);
        plotSelectorBar.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                // Only clicks on a series button change the active series and select the plot.
                if (selectionEvent.item instanceof XyPlotSelectorButton) {
                    XyPlotSelectorButton item = (XyPlotSelectorButton) selectionEvent.item;
                    setActiveXyPlotSeries(item.getXyPlotSeries());
                    setSelection(true, true);
                }
            }
        });


        // create the main plot area
        histogramArea = new HistogramArea(rhsPanel, SWT.NONE);
        GridData areaData = new GridData();
        areaData.horizontalSpan = 1;
        areaData.verticalAlignment = GridData.FILL;
        areaData.horizontalAlignment = GridData.FILL;
        areaData.grabExcessHorizontalSpace = true;
        areaData.grabExcessVerticalSpace = true;
        // The plot area takes all spare space in rhsPanel beside the selector bar.
        histogramArea.setLayoutData(areaData);
        histogramArea.addMouseListener(selectionMouseListener);
        
        addMouseListener(selectionMouseListener);
    }

    /**
     * This is the top level method that the controller calls to initiate all
     * series rendering.
     */
    @Override
    public void renderPlot() {
        // After disposal, neither the area nor the selector bar is touched.
        if (!histogramArea.isDisposed()) {
            histogramArea.renderAllSeries();
            // Displayed values are refreshed after the plot is rendered.
            plotSelectorBar.updateCurrentValues();
        }
    }

    /**
     * Clear the image area.
     */
    @Override
    public void clear() {
        // setPlotSeries must have been called first, otherwise histogramSeries is null here.
        histogramSeries.clear();
        // Invalidation comes before recalcSizes, so the next render starts from a full redraw.
        histogramArea.invalidate();
        histogramArea.recalcSizes();
    }
    
    /**
     * Forces invalidation of drawing content, triggering full redraw operation.
     */
    @Override
    public void invalidate() {
        histogramArea.invalidate();
    }
    
    /**
     * {@inheritDoc}
     * @see com.melbevan.fdt.hmi.core.widgets.plots.PlotsWidget#getPlotAreaHeight()
     */
    @Override
    public int getPlotAreaHeight() {
        return histogramArea.getDefaultHeight();
    }
    
    /**
     * {@inheritDoc}
     * @see com.melbevan.fdt.hmi.core.widgets.plots.PlotsWidget#setPlotAreaHeight(int)
     */
    @Override
    public void setPlotAreaHeight(int pixels) {
        
        // Set the Default Plot Area Height.
        histogramArea.setDefaultHeight(pixels);
        // Invalidating forces the next render to redraw everything at the new height.
        histogramArea.invalidate();
        
        // Force a repaint.
        this.redraw();
        
        // Force a re-layout of the parent's parent.
        getParent().getParent().layout(true);
    }
    
    /**
     * Returns the plot area.
     * @return the {@link HistogramArea} instance.
     */
    public HistogramArea getArea() {
        return histogramArea;
    }
    
    /**
     * Sets the {@link XyPlotSeries}.
     * @param plotSeries a {@link XyPlotSeries}.
     */
    public void setPlotSeries(XyPlotSeries plotSeries) {
        // The new series' range is applied before the series is added. It goes to the series
        // already in xyPlotSeriesList and to the graph as a whole.
        setXVisibleRange(plotSeries.getXVisibleRange());
        
        // Each call appends to xyPlotSeriesList, while histogramSeries and getActiveXyPlotSeries
        // refer only to the latest series.
        xyPlotSeriesList.add(plotSeries);
        this.histogramSeries = plotSeries;
        
        if (this.histogramSeries.getPreferredColor() != null) {
            // A preferred color is used for both the series and the plot area's current-value
            // line. Without one, the series is dark blue and the area keeps its theme color.
            this.histogramSeries.setColor(this.histogramSeries.getPreferredColor());
            histogramArea.setPlotCol(this.histogramSeries.getPreferredColor());
        } else {
            this.histogramSeries.setColor(theme.getColor(ThemeItem.DARK_BLUE_COLOR));
        }
        
        histogramArea.setPlotSeries(plotSeries);
        
        // add the button to represent the primary series
        plotSelectorBar.addXyPlotSeries(plotSeries);

        // ensure that the primary is set as the active series so it is selected.
        setActiveXyPlotSeries(plotSeries);
    }
    
    /**
     * Notification of a series title change.
     */
    public void notifyPlotSeriesTitleChange() {
        // NO-OP.  This situation does not apply to this display.
    }
    
    /** Return the active series title string - or empty string 
     * if there is no active series set.
     * @return the title string.
     */
    public String getTitleString() {
        XyPlotSeries activeXyPlotSeries = getActiveXyPlotSeries();
        String title = "";
        // Before any series is set this returns an empty string.
        if (activeXyPlotSeries != null) {
            title = activeXyPlotSeries.getTitle();
        }
        return title;
    }
    
    /**
     * {@inheritDoc}
     * @see com.melbevan.fdt.hmi.core.widgets.plots.PlotsWidget#setXVisibleRange(double)
     */
    @Override
    public void setXVisibleRange(double xVisibleRange) {
        // set the visible range for this graph overall
        super.setXVisibleRange(xVisibleRange);
        
        // apply the range to each series
        for (XyPlotSeries plotSeries : xyPlotSeriesList) {
            // Every series gets the same range, so they share one visible x span.
            plotSeries.setXVisibleRange(xVisibleRange);
        }
    }
    
    /**
     * Return the active {@link XyPlotSeries}.
     * @return the {@link XyPlotSeries} associated with the histogram
     */
    @Override
    public XyPlotSeries getActiveXyPlotSeries() {
        // The result is the series last passed to setPlotSeries, whatever the selector bar shows,
        // and null before the first one.
        return histogramSeries;
    }
    
    /**
     * Set the active {@link XyPlotSeries} on the selector bar.
     * @param activeXyPlotSeries the {@link XyPlotSeries} data for this histogram.
     */
    public void setActiveXyPlotSeries(XyPlotSeries activeXyPlotSeries) {
        plotSelectorBar.setActiveXyPlotSeries(activeXyPlotSeries);
    }
    
    public XyPlotDragAnchor getPrimaryDragAnchor() {
        return primaryDragAnchor;
    }
    
    public List<XyPlotDragAnchor> getSeriesDragAnchors() {
        return plotSelectorBar.getSeriesDragAnchors();
    }

    /**
     * Show or hide the primary drag anchor associated with this plot.
     * @param show true to show - false to hide the anchor.
     */
    public void showPrimaryDragAnchor(boolean show) {
        controller.isDraggable(show);
    }
    
    public XyPlotSelectorBar getXyPlotSelectorBar() {
        return plotSelectorBar;
    }
    

    /**
     * @return the maximum amount of {@link XyPlotSeries} this plot could 
     * support.
     */
    public int getXyPlotSeriesCapacity() {
        return HISTOGRAM_SERIES_CAPACITY;
    }
    
    /**
     * Specifies whether or not the x-axis indicator is enabled.
     * 
     * @param enabled true if enabled, false otherwise.
     */
    @Override
    public void setXIndicatorEnabled(boolean enabled) {
        // Indicator state goes to the base widget, plot area and selector bar so all three agree.
        super.setXIndicatorEnabled(enabled);
        histogramArea.setXIndicatorEnabled(enabled);
        plotSelectorBar.setXIndicatorEnabled(enabled);
    }
    
    /**
     * Sets the position of the x-axis indicator. Relevant only when
     * x-indicator mode is enabled.
     * 
     * @param xIndicatorPositionSeconds position of the x-axis indicator.
     */
    @Override
    public void setXIndicatorPosition(double xIndicatorPositionSeconds) {
        super.setXIndicatorPosition(xIndicatorPositionSeconds);
        // The plot area uses this position to choose which point is drawn as the current value.
        histogramArea.setXIndicatorPosition(xIndicatorPositionSeconds);
        plotSelectorBar.setXIndicatorPosition(xIndicatorPositionSeconds);
    }

    @Override
    public PlotSelectionType getPlotType() {
        // This widget always reports the histogram plot type.
        return PlotSelectionType.HISTO;
    }

    @Override
    public void shiftPlaybackZoomSegment() {
    }
}

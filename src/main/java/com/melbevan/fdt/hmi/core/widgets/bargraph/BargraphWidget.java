package com.melbevan.fdt.hmi.core.widgets.bargraph;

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
 * This widget supplies: A bargraph.
 */

public class BargraphWidget extends PlotsWidget
{
    /**
     * A bargraph shows one series; this value is returned by getXyPlotSeriesCapacity.
     */
    private static final int BARGRAPH_SERIES_CAPACITY = 1;
    private BargraphArea bargraphArea;
    protected XyPlotSeries bargraphSeries;
    protected XyPlotSelectorBar plotSelectorBar;
    private XyPlotDragAnchor primaryDragAnchor = null;

    /**
     * Construct a BargraphWidget that hosts a number of widget controls.
     * 
     * @param parent
     *            The parent composite.
     * @param style
     *            The composite style bits.
     * @param title
     *            The widget title (unused).
     * @param staticVariable
     *            true to update the displayed value on every point.
     */
    public BargraphWidget(Composite parent, int style, String title, boolean staticVariable)
    {
        super(parent, style);
        // A static variable passes -1 to the selector bar. Otherwise the selector bar gets the
        // property limit, which defaults to 5.
        if (staticVariable)
        {
            this.plotSelectorBar = new XyPlotSelectorBar(rhsPanel, 0, -1);
            // Always update display with last point in buffer
        }
        else
        {
            this.plotSelectorBar = new XyPlotSelectorBar(rhsPanel, 0,
                    PropertyManager
                            .getIntProperty(
                                    "BargraphArea.deferredDisplayedValueUpdateCountLimit",
                                    5));
            // Update the display every x number of points
        }

        // Must run after plotSelectorBar is assigned, since it configures that bar.
        createXyPlotSelectorBar();

    }

    /**
     * Builds the selector bar the same way as the four-argument constructor with staticVariable
     * false.
     */
    public BargraphWidget(Composite parent, int style, String title)
    {
        super(parent, style);
        this.plotSelectorBar = new XyPlotSelectorBar(rhsPanel, 0,
                PropertyManager.getIntProperty(
                        "BargraphArea.deferredDisplayedValueUpdateCountLimit",
                        5));
        createXyPlotSelectorBar();
    }

    /**
     * This method is to create and initialize plot selector bar
     */
    private void createXyPlotSelectorBar()
    {
        // The same selection mouse listener is added to the controller, the selector bar, the bar
        // area and this widget, so a click on any of them selects the plot.
        this.controller.addMouseListener(selectionMouseListener);

        ControllerWidget anchorWidget = getAnchorWidget();
        this.primaryDragAnchor = new XyPlotDragAnchor(anchorWidget);

        // GridData single span, horizontally centered, vertically fills
        // the space
        GridData gridData = new GridData();
        // The selector bar keeps its natural width and fills the height. The bar area created
        // below takes the remaining space.
        gridData.grabExcessHorizontalSpace = false;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalSpan = 1;
        gridData.verticalAlignment = SWT.FILL;
        gridData.horizontalAlignment = SWT.CENTER;
        this.plotSelectorBar.setLayoutData(gridData);
        this.plotSelectorBar.addMouseListener(selectionMouseListener);
        this.plotSelectorBar
                .addSelectionListener(new SelectionAdapter()
                {

                    @Override
                    public void widgetSelected(SelectionEvent event)
                    {
                        // Only selector buttons carry a series; other selection items are ignored.
                        if (event.item instanceof XyPlotSelectorButton)
                        {
                            XyPlotSelectorButton button = (XyPlotSelectorButton) event.item;
                            setActiveXyPlotSeries(button.getXyPlotSeries());
                            setSelection(true, true);
                        }
                    }
                });

        // Created after the selector bar, so it follows the bar in the grid order of rhsPanel.
        bargraphArea = new BargraphArea(this.rhsPanel, 0);
        GridData gridData2 = new GridData();
        gridData2.horizontalSpan = 1;
        gridData2.verticalAlignment = SWT.FILL;
        gridData2.horizontalAlignment = SWT.FILL;
        gridData2.grabExcessHorizontalSpace = true;
        gridData2.grabExcessVerticalSpace = true;
        bargraphArea.setLayoutData(gridData2);
        bargraphArea.addMouseListener(selectionMouseListener);
        this.addMouseListener(selectionMouseListener);
    }

    @Override
    public void renderPlot()
    {
        // Renders only while the bar area still exists. The selector values are refreshed in the
        // same pass.
        if (!this.bargraphArea.isDisposed())
        {
            this.bargraphArea.renderAllSeries();
            this.plotSelectorBar.updateCurrentValues();
        }
    }

    @Override
    public void clear()
    {
        // supply the bargraph with empty data. This should MAKE THE BARGRAPH APPEAR AS EMPTY
        bargraphSeries.clear();
        this.bargraphArea.invalidate();	                // mark the off screen currently cached content as
                                                        // invalid so that it is rebuilt in
                                                        // renderPlot().
        this.bargraphArea.recalcSizes();	            // Recalc the scale factors, during layout() we might not
                                                        // have had a valid size for the
                                                        // bargraph.
    }

    /**
     * Invalidate the chart by simply triggering a re- draw.
     */
    @Override
    public void invalidate()
    {
        this.bargraphArea.invalidate();
    }

    @Override
    public int getPlotAreaHeight()
    {
        return this.bargraphArea.getDefaultHeight();
    }

    @Override
    public void setPlotAreaHeight(int h)
    {
        // The new height only shows after the image is invalidated and layout is redone two levels
        // up, where this widget's size is set.
        this.bargraphArea.setDefaultHeight(h);
        this.bargraphArea.invalidate();
        this.redraw();
        this.getParent().getParent().layout(true);
    }

    /**
     * Get the bargraph area.
     * 
     * @return The current bargraph area control object.
     */
    public BargraphArea getBargaphArea()
    {
        return this.bargraphArea;
    }

    /**
     * Set the plot series shown by the bargraph.
     * 
     */
    public void setPlotSeries(XyPlotSeries series)
    {
        // Applied before the series joins the list, so only the series already added are updated.
        // The new one keeps its own range.
        this.setXVisibleRange(series.getXVisibleRange());
        this.xyPlotSeriesList.add(series);
        // Each call appends to the list but replaces bargraphSeries, so the bar always shows the
        // most recently set series.
        bargraphSeries = series;
        // Falls back to the theme's dark blue when the series has no preferred color.
        if (series.getPreferredColor() != null)
        {
            this.bargraphSeries.setColor(series.getPreferredColor());
        }
        else
        {
            this.bargraphSeries.setColor(theme.getColor(ThemeItem.DARK_BLUE_COLOR));
        }
        // The bar area resets and recalculates the y ticks of this series.
        this.bargraphArea.setPlotSeries(bargraphSeries);

        this.plotSelectorBar.addXyPlotSeries(series);
        setActiveXyPlotSeries(series);
    }

    /**
     * This method is to notify the plot series title change. For xy plot area,
     * the assignment area does not use this method
     */
    public void notifyPlotSeriesTitleChange()
    {

    }

    /**
     * This method is to get the title of the assigned plot series
     * 
     * @return The title string
     */
    public String getTitleString()
    {
        String result;
        XyPlotSeries plotSeries = this
                .getActiveXyPlotSeries();
        // Returns an empty string, never null, when there is no active series.
        if (plotSeries != null)
        {
            result = plotSeries.getTitle();
        }
        else
        {
            result = "";
        }
        return result;
    }

    /**
     * Set the visible x- range in seconds, for all series supported by the widget.
     * 
     * @param xVisibleRange The visible x- range in seconds to be set for all series.
     */
    @Override
    public void setXVisibleRange(double xVisibleRange)
    {
        super.setXVisibleRange(xVisibleRange);
        for (XyPlotSeries addedXyPlotseries : xyPlotSeriesList)
        {
            addedXyPlotseries.setXVisibleRange(xVisibleRange);
        }
    }

    /**
     * Gets the XyPlotSeries that is currently "active" for operations like
     * cursor based data pointassist or assigning series <br>
     * 
     * @return The XyPlotSeries that is "active", null if no active series.
     */
    @Override
    public XyPlotSeries getActiveXyPlotSeries()
    {
        // Always the last series passed to setPlotSeries, whatever the selector bar marks as
        // active; null before the first call.
        return (bargraphSeries);
    }

    public void setActiveXyPlotSeries(XyPlotSeries activePlotSeries)
    {
        this.plotSelectorBar.setActiveXyPlotSeries(activePlotSeries);
    }

    public XyPlotDragAnchor getPrimaryDragAnchor()
    {
        return this.primaryDragAnchor;
    }

    public List<XyPlotDragAnchor> getSeriesDragAnchors()
    {
        return (this.plotSelectorBar.getSeriesDragAnchors());
    }

    public void showPrimaryDragAnchor(boolean show)
    {
        this.controller.isDraggable(show);
    }

    public void showSeriesDragAnchors(boolean show)
    {
        this.plotSelectorBar.showSeriesDragAnchors(show);
    }
    
    public void showModuleAcronym(boolean show)
    {
        this.plotSelectorBar.showModuleAcronym(show);
    }

    @Override
    public PlotSelectionType getPlotType()
    {
        return PlotSelectionType.BAR;
    }

    public XyPlotSelectorBar getXyPlotSelectorBar()
    {
        return this.plotSelectorBar;
    }

    /* (non-Javadoc)
     * @see com.melbevan.fdt.hmi.core.widgets.plots.PlotsWidget#setXIndicatorEnabled(boolean)
     */
    @Override
    public void setXIndicatorEnabled(boolean enabled)
    {
        // The indicator state goes to the widget, the bar area and the selector bar, so all three
        // use the same position.
        super.setXIndicatorEnabled(enabled);
        bargraphArea.setXIndicatorEnabled(enabled);
        this.plotSelectorBar.setXIndicatorEnabled(enabled);
    }

    /* (non-Javadoc)
     * @see com.melbevan.fdt.hmi.core.widgets.plots.PlotsWidget#setXIndicatorPosition(double)
     */
    @Override
    public void setXIndicatorPosition(double position)
    {
        super.setXIndicatorPosition(position);
        bargraphArea.setXIndicatorPosition(position);
        this.plotSelectorBar.setXIndicatorPosition(position);
    }

    public int getXyPlotSeriesCapacity()
    {
        return BARGRAPH_SERIES_CAPACITY;
    }

    @Override
    public void shiftPlaybackZoomSegment()
    {
    }

}

package com.melbevan.fdt.hmi.core.widgets.discretehistoplot;

import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineEvent;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.FdtWidget;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the main area of the plot display for representing a discrete bar plot.
 */
public class DiscreteHistoPlotWidget extends Composite implements FdtWidget, ThemeEngineListener {
    
    /** Static logger for this class. */
    private static final transient Logger LOG = LoggerFactory.getLogger(DiscreteHistoPlotWidget.class);
    
    /** Composite for layout. */
    protected Composite mainPanel;
    
    /** plot area displays plot. */
    protected DiscreteHistoPlotArea displayArea;
    
    /** The series associated with the displays. */
    protected List<XyPlotSeries> displaySeries = new ArrayList<XyPlotSeries>();
    
    /** Keep a handle to the theme engine instance. */
    protected ThemeEngine themeEngine = ThemeEngine.getInstance();
    
    /**
     * Constructor.
     * @param parent the SWT parent container.
     * @param style the SWT style.
     */
    public DiscreteHistoPlotWidget(Composite parent, int style) {
        
        // Theme colors are read only after the superclass constructor has created the control.
        super(parent, style);
        
        // Set the foreground for decoration.
        setForeground(themeEngine.getColor(ThemeColor.APP_FOREGROUND));
        
        // Add a grid data layout for control over the layout.
        GridData widgetData = new GridData();
        // The widget fills its parent cell and takes any spare space in both directions.
        widgetData.horizontalSpan = 1;
        widgetData.horizontalAlignment = GridData.FILL;
        widgetData.verticalAlignment = GridData.FILL;
        widgetData.grabExcessHorizontalSpace = true;
        widgetData.grabExcessVerticalSpace = true;
        setLayoutData(widgetData);
        
        // Add grid layout manager for control over the layout.
        GridLayout layout = new GridLayout();
        // The outer grid has zero margins so the main panel sits flush with the widget's edges.
        layout.numColumns = 2;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        
        // set up a main panel for layout out the views.
        mainPanel = new Composite(this, SWT.NONE);
        
        // Add a grid data layout for control over the layout.
        GridData panelData = new GridData();
        panelData.horizontalSpan = 1;
        panelData.horizontalAlignment = GridData.FILL;
        panelData.verticalAlignment = GridData.FILL;
        panelData.grabExcessHorizontalSpace = true;
        panelData.grabExcessVerticalSpace = true;
        mainPanel.setLayoutData(panelData);
        
        GridLayout panelLayout = new GridLayout();
        panelLayout.numColumns = 1;
        // A one-pixel margin scaled to the display DPI frames the plot area inside the main panel.
        panelLayout.marginHeight = DisplayScaling.scaleToDpiY(1);
        panelLayout.marginWidth = DisplayScaling.scaleToDpiX(1);
        // Zero spacing leaves no gap between the panel's children.
        panelLayout.verticalSpacing = 0;
        panelLayout.horizontalSpacing = 0;
        mainPanel.setLayout(panelLayout);

        // this is the main plot area.
        displayArea = new DiscreteHistoPlotArea(mainPanel, SWT.NONE);
        // The plot area fills the main panel, so resizing the widget resizes the plot.
        GridData areaData = new GridData();
        areaData.horizontalSpan = 1;
        areaData.verticalAlignment = GridData.FILL;
        areaData.horizontalAlignment = GridData.FILL;
        areaData.grabExcessHorizontalSpace = true;
        areaData.grabExcessVerticalSpace = true;
        displayArea.setLayoutData(areaData);
    }

    /**
     * This is the top level method that the controller calls to initiate all
     * series rendering.
     */
    public void renderPlot() {
        // All drawing is done by the plot area; this widget only forwards the call.
        displayArea.renderAllSeries();
    }

    /**
     * Clear the image area.
     */
    public void clear() {
        displayArea.recalcSizes();
    }

    /**
     * Returns the plot area.
     * @return the {@link DiscreteHistoPlotArea} instance.
     */
    public DiscreteHistoPlotArea getArea() {
        return displayArea;
    }

    /**
     * Sets the {@link List} of {@link XyPlotSeries}.
     * @param plotSeries a {@link List} of {@link XyPlotSeries}.
     */
    public void setPlotSeries(List<XyPlotSeries> plotSeries) {
        // Each call replaces the held series, and the first series of the new list is recolored black.
        displaySeries.clear();
        displaySeries.addAll(plotSeries);
        if (!displaySeries.isEmpty()) {
            displaySeries.get(0).setColor(themeEngine.getColor(ThemeColor.BLACK));
        }
        // The plot area gets the list passed in this call.
        displayArea.setPlotSeries(plotSeries);
    }
    
    /**
     * returns the series for the displays.
     * @return the list of series for this graph.
     */
    public List<XyPlotSeries> getPlotSeries() {
        // This returns the live internal list, so callers' changes affect this widget.
        return displaySeries;
    }
    
    /**
     * Notification of a series title change.
     */
    public void notifyPlotSeriesTitleChange() {
        // NO-OP.  This situation does not apply to this display.
    }
    
    /**
     * Return the Title String.
     * @return always an empty string.
     */
    public String getTitleString() {
        String title = "";
        return "";
    }
    
    /**
     * @return the maximum amount of {@link XyPlotSeries} this display could 
     * support.
     */
    public int getXyPlotSeriesCapacity() {
        // The display shows a single series.
        return 1;
    }
    
    // ==========FADE HISTORICAL FUNCTIONALITY=============================
    /**
     * Returns whether the feature to keep the historical plot values in the 
     * display relative to the current plot value is enabled.
     * 
     * @return true if enabled, false if disabled.
     */
    public boolean isFadeHistoricalEnabled() {
        // The fade settings live only in the plot area; this widget stores no copy.
        return displayArea.isFadeHistoricalEnabled();
    }
    
    /**
     * Enable/disable the feature to keep the historical plot values in the 
     * display relative to the current plot value.
     * 
     * @param value true to enable, false to disable.
     */
    public void setFadeHistoricalEnabled(boolean value) {
        displayArea.setFadeHistoricalEnabled(value);
    }
    
    /**
     * Gets how many samples at a time the fade historical processing should
     * perform.
     * 
     * @return number of samples to register for fade-related change.
     */
    public int getFadeSamplesCount() {
        return displayArea.getFadeSamplesCount();
    }
    
    /**
     * Sets how many samples at a time the fade historical processing should
     * perform.
     * 
     * @param fadeSamplesCount
     *            number of samples to register for fade-related change.
     */
    public void setFadeSamplesCount(int fadeSamplesCount) {
        displayArea.setFadeSamplesCount(fadeSamplesCount);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void themeChanged(ThemeEngineEvent themeEngineEvent) {
        
        // Set the foreground for decoration.
        setForeground(themeEngine.getColor(ThemeColor.APP_FOREGROUND));
    }
    
    /**
     * Forces invalidation of drawing content, triggering full redraw operation.
     */
    public void invalidate() {
        // The plot area does the invalidation, and the next render draws its content in full.
        displayArea.invalidate();
    }
    
    /**
     * X-indicator state and position are held by the plot area alone.
     */
    public boolean isXIndicatorEnabled() {
        return displayArea.isXIndicatorEnabled();
    }
    
    public void setXIndicatorEnabled(boolean enabled) {
        displayArea.setXIndicatorEnabled(enabled);
    }
    
    public void setGraphType(String graphType) {
        displayArea.setGraphType(graphType);
    }
    
    public void setXIndicatorPosition(double position) {
    	displayArea.setXIndicatorPosition(position);
    }
    
}

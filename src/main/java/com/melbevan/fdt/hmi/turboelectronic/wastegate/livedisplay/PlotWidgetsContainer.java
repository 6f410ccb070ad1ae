/*
 * Lays out live plot widgets in one vertical column and gives every plot drop targets, so signals
 * can be dragged onto its plot area or its selector bar. A plot is made either with a series
 * already attached (createXYPlot) or empty (createSingleXYPlot) and filled afterwards. Both paths
 * add the widget to xyplots. xyPlotSeriesList is a flat copy of the series across all plots; the
 * update, render and refresh paths synchronize on it, and refreshPlotSeries rebuilds it from the
 * plots. Painting or selecting a plot passes its active series to the inherited data-point step
 * and re-renders that plot.
 */
package com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay;

import com.melbevan.fdt.hmi.turbovane.charger.livedisplay.MultiLinePlotAreaDropTargetListener;
import com.melbevan.fdt.hmi.turbovane.charger.livedisplay.LiveDisplayXyPlotWidget;
import com.melbevan.fdt.hmi.core.theme.ThemeColor;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtWidgetTransfer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotOptions;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This container is used to layout all the plot widgets
 */

public class PlotWidgetsContainer extends CommonWidgetContainer
{
    private static final Logger LOG = LoggerFactory.getLogger(PlotWidgetsContainer.class);

    private static final String DROP_TARGET_MESSAGE = "datalogger.dropXY";

    private final Color messageCol;

    /**
     * Flat list of the series shown in all plots, in plot order after a refresh. Adds, the update
     * loop, rendering and rebuilding all synchronize on this list itself.
     */
    private final List<XyPlotSeries> xyPlotSeriesList = new ArrayList<>();

    /**
     * Plot widgets in creation order, which is also their top-to-bottom order in the one-column
     * grid. refreshPlotSeriesList walks these plots to rebuild xyPlotSeriesList.
     */
    private ArrayList<FdtPlotWidget> xyplots = new ArrayList<>();

    protected SignalWidgetSelectionListener signalWidgetSelectionListener;

    private FdtPlotWidget selectedWidget;
    private HmiSignal selectedSignal;

    public PlotWidgetsContainer(Composite parent, int style,
            SignalContainerListener signalContainerListener, DropTargetListener dropTargetListener)
    {
        super(parent, style);
        ThemeEngine theme = ThemeEngine.getInstance();

        setBackground(theme.getColor(ThemeColor.APP_PANEL_BACKGROUND));
        setForeground(theme.getColor(ThemeColor.APP_PANEL_FOREGROUND));
        messageCol = theme.getColor(ThemeColor.WHITE);

        Font plotFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_HEADER_BOLD);
        setFont(plotFont);
        // Single-column grid layout so the plots are stacked vertically
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);

        setLayout(gridLayout);
        // The container area accepts moved FdtWidgetTransfer drops. The built-in container
        // listener is added before the caller's listener, so both get every drop event, in that
        // order.
        final DropTarget dropTarget = new DropTarget(this, DND.DROP_MOVE);
        final Transfer[] transferTypes = new Transfer[] { new FdtWidgetTransfer() };
        dropTarget.setTransfer(transferTypes);
        dropTarget.addDropListener(new ContainerAreaDropTargetListener(this, signalContainerListener));
        dropTarget.addDropListener(dropTargetListener);

        addDisposeListener(this::widgetDisposed);
        addPaintListener(this::paintControl);
    }

    private void paintControl(PaintEvent e)
    {
    }

    private void widgetDisposed(DisposeEvent e)
    {
        LOG.info("Widget Disposed plotwidgets {}", e);
        xyplots = null;
    }

    /**
     * Delegates to the inherited createSeries. The returned series is not added to any plot or to
     * xyPlotSeriesList.
     */
    public XyPlotSeries createXYPlotSeries(HmiSignal hmiSignal)
    {
        return createSeries(hmiSignal);
    }

    /**
     * Builds a plot with a DPI-scaled 150-pixel height option that already holds the given series.
     * It also records the series in xyPlotSeriesList right away, so updateWidgetData reaches it
     * without a refresh.
     */
    public LiveDisplayXyPlotWidget createXYPlot(XyPlotSeries xyPlotSeries)
    {
        // Initialize the xyPlot options
        XyPlotOptions options = new XyPlotOptions();
        options.setXyPlotHeight(DisplayScaling.scaleToDpiY(150));

        final LiveDisplayXyPlotWidget xyPlotWidget = new LiveDisplayXyPlotWidget(this, SWT.NONE, options);

        // Each drop listener is bound to this container and to this specific plot, so a drop adds
        // to the plot it landed on.
        DropTarget dropTarget = new DropTarget(xyPlotWidget.getXyPlotArea(), DND.DROP_MOVE);
        final Transfer[] transferTypes = new Transfer[] { new FdtWidgetTransfer() };
        dropTarget.setTransfer(transferTypes);
        dropTarget.addDropListener(new MultiLinePlotAreaDropTargetListener(this, xyPlotWidget));

        // Add the DropTargetListener for the xyPlotSelectorBar so we can allow drag-n-drop
        // for the SignalViewer to this selector bar.
        DropTarget selectorBarDropTarget = new DropTarget(xyPlotWidget.getXyPlotSelectorBar(), DND.DROP_MOVE);
        final Transfer[] selectorBarTransferTypes = new Transfer[] { new FdtWidgetTransfer() };
        selectorBarDropTarget.setTransfer(selectorBarTransferTypes);
        selectorBarDropTarget.addDropListener(new MultiLinePlotAreaDropTargetListener(this, xyPlotWidget));

        // Only the width grabs spare space. Unlike createSingleXYPlot, these plots do not stretch
        // to share spare height.
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        xyPlotWidget.setLayoutData(gd);
        xyPlotWidget.addXyPlotSeries(xyPlotSeries);
        // Each paint of the plot runs updateWidget, which feeds the active series and calls
        // renderPlot.
        xyPlotWidget.addPaintListener(new org.eclipse.swt.events.PaintListener() {
            @Override
            public void paintControl(PaintEvent e)
            {
                updateWidget(xyPlotWidget);
            }
        });
        xyPlotWidget.addSelectionListener(new SignalWidgetSelectionListener(this));

        // Taken under the same lock that updateWidgetData and refreshPlotSeriesList hold while
        // they iterate the list.
        synchronized (xyPlotSeriesList)
        {
            xyPlotSeriesList.add(xyPlotSeries);
        }

        xyplots.add(xyPlotWidget);
        xyPlotWidget.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
            }
        });

        return xyPlotWidget;
    }

    /**
     * Creates one stretching plot per signal, top to bottom, in the ascending natural order of
     * getSignalId().getId(). The series are attached straight to the widgets, so the closing
     * refreshPlotSeriesList is what brings them into xyPlotSeriesList.
     */
    public void createPlots(List<HmiSignal> hmiSignals)
    {
        //sort by signal id
        List<HmiSignal> sortedhmiSignals = hmiSignals.stream()
                .sorted(Comparator.comparing(hmiSignal -> hmiSignal.getSignalId().getId())).collect(Collectors.toList());
        for (HmiSignal hmiSignal : sortedhmiSignals)
        {
            // createSingleXYPlot registers only the widget in xyplots. The series is attached two
            // lines down.
            final LiveDisplayXyPlotWidget xyPlotWidget = createSingleXYPlot();
            XyPlotSeries xyPlotSeries = createXYPlotSeries(hmiSignal);
            xyPlotWidget.addXyPlotSeries(xyPlotSeries);
        }

        refreshPlotSeriesList();
    }

    /**
     * Ignores which signal changed. Every tracked series is passed on with the signal stored in
     * its custom data, while holding the list lock.
     */
    @Override
    public void updateWidgetData(HmiSignal changedHmiSignal)
    {
        synchronized (xyPlotSeriesList)
        {
            unsafeUpdateWidgetData();
        }
    }

    /**
     * The caller must hold the xyPlotSeriesList lock. The signal is read from each series' custom
     * data under the HmiSignal class name key.
     */
    private void unsafeUpdateWidgetData()
    {
        for (XyPlotSeries xyPlotSeries : xyPlotSeriesList)
        {

            HmiSignal signal = (HmiSignal) xyPlotSeries.getCustomData(HmiSignal.class.getName());
            createExtendedCommandedPlotDataPoint(xyPlotSeries, signal);
        }

    }

    /**
     * Re-renders every plot while holding the xyPlotSeriesList lock, so rendering cannot overlap a
     * data update or a list rebuild started from this class.
     */
    @Override
    public void updateWidgetsView()
    {
        synchronized (xyPlotSeriesList)
        {
            for (FdtPlotWidget xyplot : xyplots)
            {
                xyplot.renderPlot();
            }
        }
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        // Keeps the computed width and only raises the height. A computed height of 40 becomes 64,
        // and 120 stays 120.
        Point size = super.computeSize(wHint, hHint, changed);
        // minimum height of 64
        size.y = Math.max(size.y, 64);
        return size;
    }

    /**
     * Rebuilds xyPlotSeriesList from the series the plots hold now. A copy of the old list, minus
     * each plot's series, leaves the series no plot holds any more. For example, old [a, b, c]
     * with plots holding [a] and [c, d] gives new [a, c, d] and detached [b]. Newly found series
     * are not marked.
     */
    public void refreshPlotSeriesList()
    {
        synchronized (xyPlotSeriesList)
        {
            List<XyPlotSeries> removedXyPlotSeriesList = new ArrayList<>(xyPlotSeriesList);
            xyPlotSeriesList.clear();
            for (FdtPlotWidget plot : xyplots)
            {
                xyPlotSeriesList.addAll(plot.getXyPlotSeries());
                removedXyPlotSeriesList.removeAll(plot.getXyPlotSeries());
            }

            // Set the series detached from plots back to "XY" type
            for (XyPlotSeries removedSeries : removedXyPlotSeriesList)
            {
                HmiSignal hmiSignal = (HmiSignal) removedSeries.getCustomData(HmiSignal.class.getName());
                // Detached series that have no stored signal are skipped.
                if (hmiSignal != null)
                {
                    hmiSignal.setDisplayType("XY");
                }
            }
        }
    }

    private XyPlotSeries findPlotSeries(HmiSignal hmiSignal)
    {
        XyPlotSeries foundPlotSeries = null;
        for (XyPlotSeries series : xyPlotSeriesList)
        {
            HmiSignal seriesHmiSignal = (HmiSignal) series.getCustomData(HmiSignal.class.getName());
            if (seriesHmiSignal == hmiSignal)
            {
                foundPlotSeries = series;
                break;
            }
        }
        return foundPlotSeries;
    }

    /**
     * Compares series by reference across all plots and returns null when no plot holds the
     * series.
     */
    public FdtPlotWidget findPlot(XyPlotSeries series)
    {
        FdtPlotWidget foundFdtPlotWidget = null;
        for (FdtPlotWidget plot : xyplots)
        {
            for (XyPlotSeries plotSeries : plot.getXyPlotSeries())
            {
                if (plotSeries == series)
                {
                    foundFdtPlotWidget = plot;
                    break;
                }
            }
        }
        return foundFdtPlotWidget;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes affect this container.
     */
    public ArrayList<FdtPlotWidget> getXYPlots()
    {
        return xyplots;
    }

    /**
     * Builds an empty plot with a DPI-scaled 50-pixel height option. Unlike createXYPlot, it grabs
     * spare space in both directions, so several such plots share the container's height. No
     * series is attached or tracked here. The caller adds one and then runs refreshPlotSeriesList,
     * as createPlots does.
     */
    public LiveDisplayXyPlotWidget createSingleXYPlot()
    {
        // Initialize the xyPlot options
        XyPlotOptions options = new XyPlotOptions();
        options.setXyPlotHeight(DisplayScaling.scaleToDpiY(50));

        final LiveDisplayXyPlotWidget xyPlotWidget = new LiveDisplayXyPlotWidget(this, SWT.NONE, options);

        // Add the DropTargetListener for the xyPlotArea so we can allow drag-n-drop
        // for the SignalViewer to this plot area.
        DropTarget dropTarget = new DropTarget(xyPlotWidget.getXyPlotArea(), DND.DROP_MOVE);
        final Transfer[] transferTypes = new Transfer[] { new FdtWidgetTransfer() };
        dropTarget.setTransfer(transferTypes);
        dropTarget.addDropListener(new MultiLinePlotAreaDropTargetListener(this, xyPlotWidget));

        // Add the DropTargetListener for the xyPlotSelectorBar so we can allow drag-n-drop
        // for the SignalViewer to this selector bar.
        DropTarget selectorBarDropTarget = new DropTarget(xyPlotWidget.getXyPlotSelectorBar(), DND.DROP_MOVE);
        final Transfer[] selectorBarTransferTypes = new Transfer[] { new FdtWidgetTransfer() };
        selectorBarDropTarget.setTransfer(selectorBarTransferTypes);
        selectorBarDropTarget.addDropListener(new MultiLinePlotAreaDropTargetListener(this, xyPlotWidget));

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        xyPlotWidget.setLayoutData(gd);

        // Registered right away so that refreshPlotSeriesList and updateWidgetsView include this
        // plot.
        xyplots.add(xyPlotWidget);

        xyPlotWidget.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
            }
        });

        xyPlotWidget.addSelectionListener(new SignalWidgetSelectionListener(this));

        xyPlotWidget.addPaintListener(new org.eclipse.swt.events.PaintListener() {
            @Override
            public void paintControl(PaintEvent e)
            {
                updateWidget(xyPlotWidget);
            }
        });

        return xyPlotWidget;
    }

    /**
     * Widgets that are not plots are ignored. For a plot, only its active series is passed on,
     * with the signal stored in that series, and then the plot is re-rendered.
     */
    public void updateWidget(FdtWidget widget)
    {
        if (widget instanceof FdtPlotWidget)
        {
            FdtPlotWidget plotWidget = (FdtPlotWidget) widget;
            HmiSignal hmiSignal = (HmiSignal) plotWidget.getActiveXyPlotSeries()
                    .getCustomData(HmiSignal.class.getName());
            createExtendedCommandedPlotDataPoint(plotWidget.getActiveXyPlotSeries(), hmiSignal);
            plotWidget.renderPlot();
        }
    }

    /**
     * Selecting a plot refreshes it the same way a repaint does.
     */
    public void selectSignalWidget(FdtWidget widget)
    {
        updateWidget(widget);
    }
}

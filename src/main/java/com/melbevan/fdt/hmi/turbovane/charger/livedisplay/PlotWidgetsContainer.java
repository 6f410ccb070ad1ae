package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtWidgetTransfer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotOptions;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//   CHECKSTYLE:OFF

public class PlotWidgetsContainer extends CommonWidgetContainer {
    /**
     * Hosts the live-display XY plots, stacked in one column, and accepts dragged signals.
     * Drawing, layout and disposal run on the SWT thread. xyPlotSeriesList is also read under its
     * own lock by the update methods.
     */
    private static final Logger LOG = LoggerFactory.getLogger(PlotWidgetsContainer.class);
    private static final String DROP_TARGET_MESSAGE = "datalogger.dropXY";
    private static final String HISTO = "HISTO";
    private Theme theme;
    private ArrayList<FdtPlotWidget> xyplots = new ArrayList<FdtPlotWidget>();
    private List<XyPlotSeries> xyPlotSeriesList = new ArrayList<XyPlotSeries>();
    private Font plotFont;
    private Color messageCol;
    /**
     * Picks the display type given to signals whose series no longer appear in any plot: true
     * gives DIGITAL, false gives XY.
     */
    private boolean resetDisplayType = true;

    /**
     * listener handed to the drop target of the container area
     **/
    private SignalContainerListener signalContainerListener;

    /**
     * @param parent parent container
     * @param style style
     **/
    public PlotWidgetsContainer(final Composite parent, final int style,
	    SignalContainerListener signalContainerListener, 
	    DropTargetListener dropTargetListener) {
        super(parent, style);
        theme = ThemeFactory.getDefaultTheme();
        setBackground(theme.getColor(ThemeItem.APP_PANEL_BG_COLOR));
        setForeground(theme.getColor(ThemeItem.APP_PANEL_FG_COLOR));
        messageCol = theme.getColor(ThemeItem.WHITE_COLOR);
        plotFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_HEADER_BOLD);
        setFont(plotFont);

        this.signalContainerListener = signalContainerListener;

        GridLayout gridLayout = new GridLayout();

        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(8);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(8);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);

        setLayout(gridLayout);
        // Only FdtWidgetTransfer data dropped as a move is accepted on the empty container area.
        // Both the container listener and the caller's listener receive each drop event.
        DropTarget dropTarget = new DropTarget(this, DND.DROP_MOVE);
        dropTarget.setTransfer(new Transfer[] { new FdtWidgetTransfer() });
        dropTarget.addDropListener(new ContainerAreaDropTargetListener(this, this.signalContainerListener));
        dropTarget.addDropListener(dropTargetListener);
        // add a dispose listener to the composite
        this.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                PlotWidgetsContainer.this.widgetDisposed(e);
            }
        });

        this.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                PlotWidgetsContainer.this.paintControl(e);
            }
        });
    }

    /**
     * Draws the drop hint only while there are no plots, centred in the client area. For example,
     * a width of 400 and a text width of 100 put the text at x = 150. A zero-sized control draws
     * nothing.
     */
    private void paintControl(PaintEvent e) {
        if (xyplots.isEmpty()) {
            GC gc = e.gc;
            Point clientSize = this.getSize();
            if ((clientSize.x != 0) && (clientSize.y != 0)) {
                Color oldForegroundCol = gc.getForeground();
                gc.setForeground(messageCol);
                Point textExtent = gc.stringExtent(Translator.getMessage(DROP_TARGET_MESSAGE));
                gc.drawText(Translator.getMessage(DROP_TARGET_MESSAGE), (clientSize.x - textExtent.x) / 2,
                        (clientSize.y - textExtent.y) / 2);
                gc.setForeground(oldForegroundCol);
            }
        }
    }

    private void widgetDisposed(DisposeEvent e) {
        LOG.info("Widget Disposed plotwidgets {}", e);
        // From here on, every method that walks xyplots or adds to it needs a live widget; none of
        // them may run after disposal.
        xyplots = null;
    }

    /**
     * Creates a series from the HMI signal and returns it
     * 
     * @param hmiSignal HMI signal
     * @return the created series
     */
    public XyPlotSeries createXYPlotSeries(HmiSignal hmiSignal) {
        // The new series is not put in xyPlotSeriesList; a later refreshPlotSeriesList brings it
        // in once it belongs to a plot.
        return createSeries(hmiSignal);
    }

    /**
     * Creates a plot widget holding the given series and returns it
     * 
     * @param xyPlotSeries series shown in the plot
     * @return the created plot widget
     */
    public LiveDisplayXyPlotWidget createXYPlot(XyPlotSeries xyPlotSeries) {
        // Builds a fixed-height plot that takes one series. It fills the width but, unlike
        // createSingleXYPlot, does not grab extra height.
        XyPlotOptions options = new XyPlotOptions();
        options.setXyPlotHeight(DisplayScaling.scaleToDpiY(150));
        LiveDisplayXyPlotWidget xyPlotWidget = new LiveDisplayXyPlotWidget(this, SWT.NONE, options);

        // create a target for the plot
        DropTarget dropTarget = new DropTarget(xyPlotWidget.getXyPlotArea(), DND.DROP_MOVE);
        dropTarget.setTransfer(new Transfer[] { new FdtWidgetTransfer() });
        dropTarget.addDropListener(new MultiLinePlotAreaDropTargetListener(this, xyPlotWidget));

        // create a target for the bar below the plot
        DropTarget selectorBarDropTarget = new DropTarget(xyPlotWidget.getXyPlotSelectorBar(), DND.DROP_MOVE);
        selectorBarDropTarget.setTransfer(new Transfer[] { new FdtWidgetTransfer() });
        selectorBarDropTarget.addDropListener(new MultiLinePlotAreaDropTargetListener(this, xyPlotWidget));

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        xyPlotWidget.setLayoutData(gd);
        xyPlotWidget.addXyPlotSeries(xyPlotSeries);
        // The same lock guards iteration in updateWidgetData, updateWidgetsView and
        // refreshPlotSeriesList, so the list cannot change while they run.
        synchronized (xyPlotSeriesList) {
            xyPlotSeriesList.add(xyPlotSeries);
        }
        xyplots.add(xyPlotWidget);

        xyPlotWidget.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
            }
        });
        return xyPlotWidget;
    }

    /**
     * Create one widget with many series pairs.
     * 
     * @param hmiSignals - list
     */
    public void createPlots(List<HmiSignal> hmiSignals) {
        // create just one plot
        LiveDisplayXyPlotWidget liveDisplayXyPlotWidget = this.createSingleXYPlot();
        // create a series for each signal
        for (HmiSignal hmiSignal : hmiSignals) {
            // Each signal gets its own series, and all of them share the one plot.
            XyPlotSeries xyPlotSeries = createXYPlotSeries(hmiSignal);
            liveDisplayXyPlotWidget.addXyPlotSeries(xyPlotSeries);
        }
        // Needed so that updateWidgetData feeds the new series. An empty signal list still leaves
        // one empty plot, which hides the drop hint.
        refreshPlotSeriesList();

    }

    /**
     * @return the series of all plots
     */
    @Override
    public List<XyPlotSeries> getXyPlotSeriesList() {
        // Returns the live list, not a copy; callers that iterate it must synchronize on it.
        return xyPlotSeriesList;
    }

    /**
     * @return the xyplots
     */
    public ArrayList<FdtPlotWidget> getXYPlots() {
        // Returns the live list, which is null once the container is disposed.
        return xyplots;
    }

    @Override
    /**Synchronized on the series list so it does not change in the middle of updating
     * */
    public void updateWidgetData(HmiSignal targetHmiSignal) {
        synchronized (xyPlotSeriesList) {
            // targetHmiSignal is ignored: every series of every plot gets a data point.
            unsafeUpdateWidgetData();
        }
    }

    /**
     * Adds a data point to every series of all plots; the caller must hold the lock on xyPlotSeriesList
     */
    private void unsafeUpdateWidgetData() {
        for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
            HmiSignal signal = (HmiSignal) xyPlotSeries.getCustomData(HmiSignal.class.getName());
            createExtendedCommandedPlotDataPoint(xyPlotSeries, signal);
        }
    }

    @Override
    public void updateWidgetsView() {
        // Holding the series lock while rendering stops a refresh from rebuilding the list during
        // a render pass.
        synchronized (xyPlotSeriesList) {
            for (FdtPlotWidget xyplot : xyplots) {
                xyplot.renderPlot();
            }
        }
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        Point size = super.computeSize(wHint, hHint, changed);
        // Keeps the container at least 64 pixels high, so that even with no plots it still has an
        // area for drops and the hint.
        size.y = Math.max(size.y, 64);
        return size;
    }

    /**
     * Rebuilds the series list from the series of all plots.
     */
    public void refreshPlotSeriesList() {
        synchronized (xyPlotSeriesList) {
            // Starts with every old series and drops each one still found in a plot. For example,
            // old [A, B, C] with plots holding [A, C] leaves only B to reset. Matching uses
            // equals, through removeAll.
            List<XyPlotSeries> removedXyPlotSeriesList = new ArrayList<XyPlotSeries>(xyPlotSeriesList);
            xyPlotSeriesList.clear();
            for (FdtPlotWidget plot : xyplots) {
                xyPlotSeriesList.addAll(plot.getXyPlotSeries());
                removedXyPlotSeriesList.removeAll(plot.getXyPlotSeries());
            }
            // series that are no longer in any plot: reset the display type of their signals
            for (XyPlotSeries removedSeries : removedXyPlotSeriesList) {
                HmiSignal hmiSignal = (HmiSignal) removedSeries.getCustomData(HmiSignal.class.getName());
                // A series with no attached signal is skipped.
                if (hmiSignal != null) {
                    if(resetDisplayType){
                    hmiSignal.setDisplayType("DIGITAL");
                    }else{
                        hmiSignal.setDisplayType("XY");
                    }
                }
            }
        }
    }

    /**
     * Finds if a target Hmi signal exists in the xyPlotSeriesList.
     * 
     * @param hmiSignal signal containing an associated XyplotSeries with this data
     * @return null if can't find, otherwise the found series corresponding to the signal
     */
    private XyPlotSeries findPlotSeries(HmiSignal hmiSignal) {
        XyPlotSeries foundPlotSeries = null;
        XyPlotSeries series;
        // Matches by identity and does not lock; callers must hold the lock on xyPlotSeriesList.
        // Returns null when no series carries the signal.
        for (Iterator<XyPlotSeries> iterator = xyPlotSeriesList.iterator(); iterator.hasNext();) {
            series = iterator.next();
            HmiSignal sigHmiSignal = (HmiSignal) series.getCustomData(HmiSignal.class.getName());
            if (sigHmiSignal == hmiSignal) {
                foundPlotSeries = series;
                break;
            }
        }
        return foundPlotSeries;
    }

    /**
     * Find the plot from a series
     * 
     * @param series series that is looked for in list of plot
     * @return FdtPlotWidget
     */
    public FdtPlotWidget findPlot(XyPlotSeries series) {
        FdtPlotWidget foundFdtPlotWidget = null;
        // The break ends only the inner loop. A series held by several plots therefore yields the
        // last of them, and null means no plot holds it.
        for (FdtPlotWidget plot : xyplots) {
            for (XyPlotSeries plotSeries : plot.getXyPlotSeries()) {
                if (plotSeries == series) {
                    foundFdtPlotWidget = plot;
                    break;
                }
            }
        }
        return foundFdtPlotWidget;
    }

    @Override
    public void updateWidgetDataMetaDataEvent(HmiSignal targetHmiSignal, long timeStamp) {
        synchronized (xyPlotSeriesList) {
            // Only the first series whose signal is targetHmiSignal, compared by identity, gets a
            // point; timeStamp is not used.
            for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
                HmiSignal signal = (HmiSignal) xyPlotSeries.getCustomData(HmiSignal.class.getName());
                if (signal == targetHmiSignal) {
                    createExtendedCommandedPlotDataPoint(xyPlotSeries, signal);
                    break;
                }
            }
        }
    }

    /**
     * @return a single xy plot widget
     */
    public LiveDisplayXyPlotWidget createSingleXYPlot() {
        // Builds a plot with no series that fills the free width and height. Its series must be
        // added and then pulled into the list with refreshPlotSeriesList.
        XyPlotOptions options = new XyPlotOptions();
        options.setXyPlotHeight(DisplayScaling.scaleToDpiY(150));
        LiveDisplayXyPlotWidget xyPlotWidget = new LiveDisplayXyPlotWidget(this, SWT.NONE, options);

        // create a target for the plot and add listeners
        DropTarget dropTarget = new DropTarget(xyPlotWidget.getXyPlotArea(), DND.DROP_MOVE);
        dropTarget.setTransfer(new Transfer[] { new FdtWidgetTransfer() });
        dropTarget.addDropListener(new MultiLinePlotAreaDropTargetListener(this, xyPlotWidget));

        // create a target for the bar below the plot and add listeners
        DropTarget selectorBarDropTarget = new DropTarget(xyPlotWidget.getXyPlotSelectorBar(), DND.DROP_MOVE);
        selectorBarDropTarget.setTransfer(new Transfer[] { new FdtWidgetTransfer() });
        selectorBarDropTarget.addDropListener(new MultiLinePlotAreaDropTargetListener(this, xyPlotWidget));

        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        xyPlotWidget.setLayoutData(gd);
        xyplots.add(xyPlotWidget);

        xyPlotWidget.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
            }
        });
        return xyPlotWidget;
    }
}

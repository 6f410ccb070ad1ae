/*
 * Handles a drag onto a multi-line XY plot and moves plot series into it, choosing the path by the
 * dragged object's runtime type. A digital widget gives its one active series, and only if the
 * signal supports the XY display type. Another XY plot gives all of its series or a single series,
 * depending on the drag anchor, through moveToTargetPlot. Any other FdtPlotWidget gives all of its
 * series. The highlight is added in dragOver only while the target has room, and it is removed on
 * drop and on dragLeave. In playback mode the signal's XY settings are written into
 * PlaybackLayout's shared maps.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtWidgetTransfer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDragAnchor;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.playback.PlaybackLayout;
import com.melbevan.fdt.hmi.datalogger.playback.UserChangedConfigurations;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.otx.services.vehicle.model.WidgetType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles dropping a signal onto the multi-line LiveDisplayXyPlotWidget.
 */
public class MultiLinePlotAreaDropTargetListener extends DropTargetAdapter {

    /**
     * The Common logger.
     */
    private static final Logger LOG = LoggerFactory
            .getLogger(MultiLinePlotAreaDropTargetListener.class);

    /**
     * The target multi-line XY plot widget.
     */
    private LiveDisplayXyPlotWidget targetXyPlotWidget;

    /**
     * The plots container which contains the plot widgets and the configuration info.
     */
    private PlotWidgetsContainer container;

    /**
     * The constant TOO_MANY_PLOTS.
     */
    private static final String TOO_MANY_PLOTS = "Target XY plot is full";

    /**
     * MultiLinePlotAreaDropTargetListener Constructor.
     * @param plotWidgetsContainer The plots container which contains the plot widgets and the configuration info.
     * @param xyPlotWidget The target multi-line XY plot widget.
     */
    public MultiLinePlotAreaDropTargetListener(final PlotWidgetsContainer plotWidgetsContainer, final LiveDisplayXyPlotWidget xyPlotWidget) {
        this.container = plotWidgetsContainer;
        this.targetXyPlotWidget = xyPlotWidget;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.dnd.DropTargetAdapter#drop(org.eclipse.swt.dnd.DropTargetEvent)
     */
    @Override
    public void drop(final DropTargetEvent event) {
        // While static signals are present, the drop returns before the drag highlight is removed,
        // so only dragLeave clears it then.
        if (LiveDisplayHelper.isStaticSignalsPresent()){
            return;
        }
        targetXyPlotWidget.removeDragHighlight();

        // Capacity and count are read once, before any series moves, so every branch checks
        // against the target as it was at drop time.
        final int targetCapacity = targetXyPlotWidget.getXyPlotSeriesCapacity();
        final int numTargetSeries = targetXyPlotWidget.getXyPlotSeries().size();

        // The dragged object comes from the static FdtWidgetTransfer holder, not from the SWT
        // event's data.
        final Object obj = FdtWidgetTransfer.getData();

        // A fresh config is built on every drop, but it is filled and stored only in playback
        // mode.
        final UserChangedConfigurations userConfig = new UserChangedConfigurations();
        HmiSignal hmiSignal = null;

        if (obj instanceof LiveDisplayDigitalWidget) {

            // A digital widget brings one series, so one free slot is enough: with capacity 4 and
            // 3 series, 3 < 4 and the drop is accepted.
            if (numTargetSeries < targetCapacity) {
                final LiveDisplayDigitalWidget sourceDigitalWidget = (LiveDisplayDigitalWidget) obj;
                // The moved flag is set before the display-type checks and is reset on both
                // rejection paths; when the target is full it is never set.
                sourceDigitalWidget.setMoved(true);
                final XyPlotSeries xyPlotSeries = sourceDigitalWidget.getActiveXyPlotSeries();
                // The signal travels on the series as custom data keyed by the HmiSignal class
                // name.
                hmiSignal = (HmiSignal) xyPlotSeries.getCustomData(
                        HmiSignal.class.getName());
                final String[] displayTypes =  hmiSignal.getDisplayTypeSupported();
                if (null != displayTypes) {
                    // The supported types are compared with the translated XY label, so they must
                    // hold the localized string for a match.
                    if (Arrays.asList(displayTypes).contains(
                            Translator.getMessage("datalogger.settings.plots.plottype.xy"))) {
                        // The stored display type is the literal "XY", whatever the current
                        // language.
                        hmiSignal.setDisplayType("XY");
                        targetXyPlotWidget.addXyPlotSeries(xyPlotSeries);
                        container.refreshPlotSeriesList();
                        targetXyPlotWidget.setSelection(true, true);
                        // In playback mode this records the XY type, the widget order and the
                        // series' Y range under the signal ID, then republishes the order map.
                        if (container.isPlayback()) {
                            userConfig.setWidgetType(WidgetType.XY);
                            userConfig.setOrder(container.getWidgetOrder(hmiSignal));
                            userConfig.setHighRange(xyPlotSeries.getYMax());
                            userConfig.setLowRange(xyPlotSeries.getYMin());
                            PlaybackLayout.getUserSignalConfig().put(hmiSignal.getSignalID(), userConfig);
                            PlaybackLayout.setOrderSignaMap(container.getOrderSignal(), false);
                        }
                    } else {
                        LOG.info("Cannot be moved to XY plot as it is not a supported display type");
                        sourceDigitalWidget.setMoved(false);
                    }

                } else {
                    sourceDigitalWidget.setMoved(false);
                }
            } else {
                LOG.info(TOO_MANY_PLOTS);
            }

        } else if (obj instanceof LiveDisplayXyPlotWidget) {

            final LiveDisplayXyPlotWidget sourceXyPlotWidget = (LiveDisplayXyPlotWidget) obj;
            final XyPlotSeries xyPlotSeries = sourceXyPlotWidget.getActiveXyPlotSeries();
            // The signal is read before the same-plot check, so the playback settings below are
            // recorded even when the plot is dropped on itself or the move is refused for
            // capacity.
            hmiSignal = (HmiSignal) xyPlotSeries.getCustomData(
                    HmiSignal.class.getName());

            // Source and Target are the same plot, nothing to move.
            if (sourceXyPlotWidget != targetXyPlotWidget) {
                moveToTargetPlot(targetCapacity, numTargetSeries, sourceXyPlotWidget);
            }
            if (container.isPlayback()) {
                userConfig.setWidgetType(WidgetType.XY);
                userConfig.setOrder(container.getWidgetOrder(hmiSignal));
                userConfig.setHighRange(xyPlotSeries.getYMax());
                userConfig.setLowRange(xyPlotSeries.getYMin());
                PlaybackLayout.getUserSignalConfig().put(hmiSignal.getSignalID(), userConfig);
                // The XY-specific order getter is used here, unlike the digital branch.
                PlaybackLayout.setOrderSignaMap(container.getOrderSignalFromXyPlot(), false);
            }
        } else if (obj instanceof FdtPlotWidget ) {
                final FdtPlotWidget sourcePlotWidget = (FdtPlotWidget) obj;
                LOG.info("Moving all series.");
                // The series are copied so that removing them from the source does not change the
                // list being iterated.
                final List<XyPlotSeries> sourceXyPlotSeriesList = new ArrayList<XyPlotSeries>(sourcePlotWidget.getXyPlotSeries());

                // The whole group moves or nothing does: with capacity 4, 3 series in the target
                // and 2 in the source, 3 + 2 = 5 > 4 and the drop is refused.
                if (numTargetSeries + sourceXyPlotSeriesList.size() <= targetCapacity) {
                    for (final XyPlotSeries xyPlotSeries : sourceXyPlotSeriesList) {
                        // Every series is removed from the source before any is added to the
                        // target.
                        sourcePlotWidget.removeXyPlotSeries(xyPlotSeries);
                    }

                    for (final XyPlotSeries xyPlotSeries : sourceXyPlotSeriesList) {
                        targetXyPlotWidget.addXyPlotSeries(xyPlotSeries);
                    }
                    ((LiveDisplayPlots) sourcePlotWidget).setMoved(true);
                    targetXyPlotWidget.setSelection(true, true);
                } else {
                    LOG.info(TOO_MANY_PLOTS);
                }

        }  else {
            // Any other dragged type, including null, is only logged.
            LOG.error("Unsupported type: " + obj);
        }
    }

    /**
     * Moves to target plot
     *
     * @param targetCapacity The target capacity
     * @param numTargetSeries The number of target series
     * @param sourceXyPlotWidget The source XY plot widget
     */
    private void moveToTargetPlot(final int targetCapacity, final int numTargetSeries,
                                  final LiveDisplayXyPlotWidget sourceXyPlotWidget) {

        // With no anchor recorded for the drag, nothing moves and nothing is logged.
        final XyPlotDragAnchor sourceXyPlotDragAnchor = FdtWidgetTransfer.getXyPlotDragAnchor();

        if (sourceXyPlotDragAnchor != null) {
            final List<XyPlotSeries> sourceXyPlotSeriesList = new ArrayList<XyPlotSeries>();

            // if primary was dragged, move all series
            if (sourceXyPlotDragAnchor.isPrimaryAnchor()) {
                LOG.info("Drag source is a primary anchor, moving all series.");
                sourceXyPlotSeriesList.addAll(sourceXyPlotWidget.getXyPlotSeries());
            } else { // if the series anchor was dragged, only move that one series.
                LOG.info("Drag source is a series anchor, moving single series.");
                sourceXyPlotSeriesList.add(sourceXyPlotDragAnchor.getXyPlotSeries());
            }

            // With capacity 4 and 2 target series, a primary-anchor drag of a 3-series plot needs
            // 5 slots and is refused. A series-anchor drag needs 3 and is accepted.
            if (numTargetSeries + sourceXyPlotSeriesList.size() <= targetCapacity) {
                for (final XyPlotSeries xyPlotSeries : sourceXyPlotSeriesList) {
                    sourceXyPlotWidget.removeXyPlotSeries(xyPlotSeries);
                }

                for (final XyPlotSeries xyPlotSeries : sourceXyPlotSeriesList) {
                    targetXyPlotWidget.addXyPlotSeries(xyPlotSeries);
                }
                // The source is marked moved only when the move succeeds.
                sourceXyPlotWidget.setMoved(true);
                targetXyPlotWidget.setSelection(true, true);
            } else {
                LOG.info(TOO_MANY_PLOTS);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.dnd.DropTargetAdapter#dragOver(org.eclipse.swt.dnd.DropTargetEvent)
     */
    @Override
    public void dragOver(final DropTargetEvent e) {

        if (LiveDisplayHelper.isStaticSignalsPresent()){
            return;
        }
        final int targetCapacity = targetXyPlotWidget.getXyPlotSeriesCapacity();
        final int numTargetSeries = targetXyPlotWidget.getXyPlotSeries().size();

        // The highlight shows whenever one slot is free, without counting how many series the drag
        // carries, so a highlighted target can still refuse a multi-series drop.
        if (numTargetSeries < targetCapacity) {
            targetXyPlotWidget.addDragHighlight();
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.dnd.DropTargetListener#dragLeave(org.eclipse.swt.dnd.DropTargetEvent)
     */
    @Override
    public void dragLeave(final DropTargetEvent event) {
        super.dragLeave(event);

        // The highlight is cleared here even while static signals are present, unlike drop and
        // dragOver.
        targetXyPlotWidget.removeDragHighlight();
    }
}

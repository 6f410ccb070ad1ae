package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.Variable;
import com.melbevan.fdt.hmi.core.widgets.DigitalWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtWidgetTransfer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.SignalsInCommandedMode;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.MeasurementModuleDataParser;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.PlaybackMeasurementModuleDataBuffer;
import com.melbevan.fdt.hmi.datalogger.playback.PlaybackLayout;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.WidgetType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container laying out the digital widgets of the live display in slots.
 */
public class DigitalWidgetsContainer extends CommonWidgetContainer {
    /** Logger for this class. */
    private static final Logger LOG = LoggerFactory.getLogger(DigitalWidgetsContainer.class);
    /** The text to display when drag data is over control */
    private static final String DROP_TARGET_MESSAGE = "datalogger.dropdigital";

    /** Display type for digital widget. */
    private static final String DIGITAL_DISPLAY_TYPE = "DIGITAL";

    /** The standard color theme to use for this widget */
    private Theme theme;

    /** The digital widgets contained in this panel. */
    private ArrayList<LiveDisplayDigitalWidget> digitalWidgets = new ArrayList<LiveDisplayDigitalWidget>();
    /** Signal selection listener; used here to pass to existing widgets */
    private SignalWidgetSelectionListener signalWidgetSelectionListener;
    /** Signal container listener; used here to pass to existing widgets */
    private SignalContainerListener signalContainerListener;

    /** The font to use for all text controls of this widget */
    private Font digitalFont;
    /** The color to use for the message text */
    private Color messageCol;

    /** Widget Lookup */
    private Map<HmiSignal, LiveDisplayDigitalWidget> widgetLookup = new HashMap<HmiSignal, LiveDisplayDigitalWidget>();

    /** OSC status event listener (each widget needs this to display itself) */
    private OscStatusListener oscStatusListener;

    /** Plot transformer (the context menu needs this for transform request) */
    private PlotTransformer plotTransformer;

    /**
     * When true, disposed widgets restore the signal's last display type; otherwise the signal is set to "DIGITAL".
     */
    private boolean resetDisplayType = true;

    /** Spacing between widgets */
    private static final int SPACING = 3;

    /** Default width of widgets */
    private int digitalDefaultWidth;
    /** Height of widget if not double height (40 by default) */
    private int digitalWidgetSingleHeight = DisplayScaling.scaleToDpiY(40);

    /** Highlighter rectangle (part of drop target behaviour) */
    private Composite highlighter = null;
    /** List containing content of each layout slot */
    private LinkedList<DigitalWidget> dwLayoutSlots = new LinkedList<DigitalWidget>();
    /** Index of layout slot where drag-drop location is */
    private int highlighterSlotIndex = -1;
    /** Widget right under drag-drop current location */
    private DigitalWidget widgetAtLastLocation = null;

    /** X axis SPACING representation */
    private int dpiScaledSpacingX;
    /** Y axis SPACING representation */
    private int dpiScaledSpacingY;

    private List<XyPlotSeries> digitalPlotSeriesList = new ArrayList<XyPlotSeries>();

    /** keep track of plots */
    private ArrayList<FdtPlotWidget> digitalPlots = new ArrayList<FdtPlotWidget>();

    /**
     * Set when a transformed series carries a "High speed Sampling" series; the next series is then skipped.
     */
    private boolean xyPlotSeriesHSSPresent = false;

    private VehicleManufacturer vehMan;

    /**
     * Constructor for DigitalWidgetsContainer.
     * 
     * @param parent
     * @param style
     * @param signalWidgetSelectionListener
     * @param signalContainerListener
     * @param dropTargetListener
     * @param oscStatusListener
     * @param plotTransformer
     * @param playback
     * 
     *            Control is playback
     */
    public DigitalWidgetsContainer(Composite parent, int style,
            SignalWidgetSelectionListener signalWidgetSelectionListener,
            SignalContainerListener signalContainerListener, DropTargetListener dropTargetListener,
            OscStatusListener oscStatusListener, PlotTransformer plotTransformer, boolean playback) {
        super(parent, style, playback);

        // Keep a reference to the listeners
        this.oscStatusListener = oscStatusListener;
        this.plotTransformer = plotTransformer;

        // Calculate DPI scaled x and y spacing
        this.dpiScaledSpacingX = DisplayScaling.scaleToDpiX(SPACING);
        this.dpiScaledSpacingY = DisplayScaling.scaleToDpiY(SPACING);

        // Set control background and foreground colors
        this.theme = ThemeFactory.getDefaultTheme();
        setBackground(theme.getColor(ThemeItem.APP_PANEL_BG_COLOR));
        setForeground(theme.getColor(ThemeItem.APP_PANEL_FG_COLOR));

        // Grab the standard font and color to use
        this.messageCol = theme.getColor(ThemeItem.WHITE_COLOR);
        digitalFont = ThemeEngine.getInstance().getFont(ThemeFonts.SMALL_HEADER_BOLD);
        this.setFont(digitalFont);

        // Keep a reference to the signal selection listener
        this.signalWidgetSelectionListener = signalWidgetSelectionListener;
        // Keep a reference to the signal container listener
        this.signalContainerListener = signalContainerListener;

        // Set the layout
        setLayout(null);

        // Add a listener for when the panel size changes
        addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                DigitalWidgetsContainer.this.controlResized();
            }
        });

        // Add a listener for when this widget is disposed
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                DigitalWidgetsContainer.this.widgetDisposed();
            }
        });

        // Add a paint listener to this container
        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                DigitalWidgetsContainer.this.paintControl(e);
            }
        });

        // Grab the default width of the digital widgets
        digitalDefaultWidth = DigitalWidget.getDefaultWidth();

        // Register drop delivery listener to receive drag/drop events
        DropTarget dropTarget = new DropTarget(this, DND.DROP_MOVE);
        // Only FdtWidgetTransfer data is accepted, and only as a move.
        dropTarget.setTransfer(new Transfer[] { new FdtWidgetTransfer() });
        // The container's own listener is registered before the one passed in.
        dropTarget.addDropListener(new DigitialContainerAreaDropTargetListener(this,
                signalContainerListener));
        dropTarget.addDropListener(dropTargetListener);
    }

    /**
     * Method paintControl.
     * 
     * @param e
     */
    private void paintControl(PaintEvent e) {
        // The drop prompt is painted only while the container has no widgets, centred in the
        // client area.
        if (digitalWidgets.isEmpty()) {
            final GC gc = e.gc;
            Point clientSize = getSize();
            // A zero-sized control has nowhere to centre the text.
            if (clientSize.x == 0 || clientSize.y == 0) {
                return;
            }

            Color oldForegroundCol = gc.getForeground();
            gc.setForeground(messageCol);
            Point textExtent = gc.stringExtent(Translator.getMessage(DROP_TARGET_MESSAGE));

            gc.drawText(Translator.getMessage(DROP_TARGET_MESSAGE), (clientSize.x - textExtent.x) / 2,
                    (clientSize.y - textExtent.y) / 2);
            gc.setForeground(oldForegroundCol);
        }
    }

    /**
     * Handler for when this widget and it's children are disposed. Releases the listeners and other references.
     */
    private void widgetDisposed() {
        LOG.debug("Digital Widgets container disposed.");

        // Release listeners and other references
        signalWidgetSelectionListener = null;
        plotTransformer = null;
        oscStatusListener = null;
    }

    /**
     * creates bare bones widget using XyplotSeries.
     * 
     * @param hmiSignal
     *            - The HMI signal defining this widget
     * @param playbackDurationSec
     * @param preTriggerTimeSec
     * 
     * @return created widget
     */
    public LiveDisplayDigitalWidget createDigitalWidget(HmiSignal hmiSignal, int playbackDurationSec,
            int preTriggerTimeSec, XyPlotSeries xyPlotSeriesHss) {
        // Create an XyPlotSeries data model for the signal
        XyPlotSeries xyPlotSeries = createSeries(hmiSignal, playbackDurationSec, preTriggerTimeSec);
        // Assign the HSS(HSS - High speed sampling) data model for the signal
        xyPlotSeries.setXyPlotSeriesHSS(xyPlotSeriesHss);
        digitalPlotSeriesList.add(xyPlotSeries);
        return createDigitalWidget(xyPlotSeries);
    }

    /**
     * Creates a new digital widget and adds to digital widget list
     * 
     * @param xyPlotSeries
     *            - the XyPlotSeries (data model) for the new widget
     * @return digital widget
     */
    public LiveDisplayDigitalWidget createDigitalWidget(XyPlotSeries xyPlotSeries) {
        // Retrieve an HMI signal for this series
        HmiSignal hmiSignal =
                (HmiSignal)xyPlotSeries.getCustomData(HmiSignal.class.getName());
        // Create a new digital widget for the signal
        final LiveDisplayDigitalWidget digitalWidget =
                new LiveDisplayDigitalWidget(this, 0, hmiSignal.getAcronym(), plotTransformer,
                        xyPlotSeries);
        // In playback the widget shows the x position indicator.
        if (isPlayback()) {
            digitalWidget.setXIndicatorEnabled(true);
        }

        // Add the OSC status listener (the digital widget needs this to display in the status bar).
        if (oscStatusListener != null) {
            digitalWidget.addOscStatusListener(oscStatusListener);
        }

        digitalWidgets.add(digitalWidget);

        // Update widget with current scaling (which may be different than physical range)
        digitalWidget.setModLowRange(xyPlotSeries, xyPlotSeries.getYMin());
        digitalWidget.setModHighRange(xyPlotSeries, xyPlotSeries.getYMax());
        // Add the widget to the map
        widgetLookup.put(hmiSignal, digitalWidget);
        // Add the signal selection listener to the digital widget
        digitalWidget.addSelectionListener(signalWidgetSelectionListener);
        // The dispose listener reads the signal from the active series, not from the captured
        // hmiSignal, so it acts on whichever series the widget shows at dispose time.
        digitalWidget.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                LiveDisplayDigitalWidget dw = (LiveDisplayDigitalWidget)e.getSource();
                HmiSignal hs =
                        (HmiSignal)dw.getActiveXyPlotSeries().getCustomData(HmiSignal.class.getName());
                String lastType =
                        (String)dw.getActiveXyPlotSeries().getCustomData("LAST_PLOT_TYPE");
                // This runs before the lookup entry is removed and uses the container-wide
                // resetDisplayType value in effect when the dispose happens.
                doResetDisplayType(hs, lastType);
                widgetLookup.remove(hs);
                digitalWidget.removeSelectionListener(signalWidgetSelectionListener);
                // fire signalRemoved event, enabling live display to know we disposed of this
                // digital
                Display display = getDisplay();
                // No display means no event loop is left to post the removal notice to.
                if (display == null) {
                    return;
                }
                if (!display.isDisposed()) {
                    // signalRemoved is posted to a later UI-thread cycle, not called inside the
                    // dispose callback.
                    display.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            SignalContainerEvent sce =
                                    new SignalContainerEvent(DigitalWidgetsContainer.this);
                            signalContainerListener.signalRemoved(sce);
                        }
                    });
                }
            }
        });
        return digitalWidget;
    }

    /**
     * Modifies the HMI signal display type if need be.
     * 
     * @param hmiSignal
     * @param lastType
     */
    public void doResetDisplayType(HmiSignal hmiSignal, String lastType) {
        // Let it know what signals were
        if (resetDisplayType) {
            hmiSignal.setDisplayType(lastType);
        }
        else {
            hmiSignal.setDisplayType(DIGITAL_DISPLAY_TYPE);
        }
    }

    /**
     * Creates new digital widgets and adds to digital widget list.
     * 
     * @param hmiSignals
     *            : List of HMI signal for which the digital widgets are added
     * @param playbackDuration
     * @param preTriggerTime
     * 
     */
    public void createDigitalWidget(List<HmiSignal> hmiSignals, int playbackDuration,
            int preTriggerTime) {
        // Creation is skipped once the container is gone, which also skips the vehicle data query.
        if (isDisposed()) {
            return;
        }

        // This map holds the configured signals keyed by their order
        Map<Integer, HmiSignal> map = new java.util.TreeMap<Integer, HmiSignal>();
        Map<String, HmiSignal> alphaSortedMap = new java.util.TreeMap<String, HmiSignal>();
        ArrayList<HmiStaticSignal> digitalStaticSignals = new ArrayList<HmiStaticSignal>();

        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();

        // The vehicle's VIN decides the manufacturer, and that decides how signals with clashing
        // configured orders are placed.
        GetVehicleData callUnlockAndRun = new GetVehicleData();
        VehicleData vehicleData = commandInvoker.invoke(callUnlockAndRun);
        VehicleManufacturer vehmanufacturer = VehicleManufacturer.fromVin(
                new Vin(vehicleData.getVehicle().getVin().getVin()), true);
        setVehMan(vehmanufacturer);

        for (HmiSignal hmiSignal : hmiSignals) {
            WidgetType widgetType = createDigitalWidgetThroughSortingSignal(map, hmiSignal, vehmanufacturer);
            // If the signal doesn't have configuration file and type is digital,
            // then sort the signals in alphabetical order
            if ((widgetType == null) &&
                    (hmiSignal.getDisplayType().equalsIgnoreCase(DIGITAL_DISPLAY_TYPE))) {
                // When static signals are present, static signals are held back to serve as high
                // speed sampling series for the matching non-static signals, not shown as widgets
                // themselves.
                if (LiveDisplayHelper.isStaticSignalsPresent() &&
                        hmiSignal instanceof HmiStaticSignal) {
                    digitalStaticSignals.add((HmiStaticSignal)hmiSignal);
                }
                else {
                    String mapKey = getmapKey(hmiSignal);
                    alphaSortedMap.put(mapKey, hmiSignal);
                }
            }
        }

        // Widgets for the alphabetically sorted signals are created before those from the
        // configuration file. Creation order sets the child order, which
        // assignDigitalWidgetsToLayoutSlots turns into slot order.
        createDigitalWidgetThroughOrdering(playbackDuration, preTriggerTime, map, alphaSortedMap,
                digitalStaticSignals);
        redraw();
    }

    /**
     * To add a map-key for digital widgets, based on hmi signal.
     * 
     * @param hmiSignal
     * @return
     *         this will helps to sort the digital widgets order as Acronym, IOControl, static marker, Node Address,
     *         Lsb, Msb.
     */
    private String getmapKey(HmiSignal hmiSignal) {
        // The TreeMap sorts these keys as strings, so widgets are ordered by acronym first. "#"
        // marks an IO-controlled signal, and ":" rather than a space marks a static signal. Node
        // address, lsb and msb are appended so the same acronym on different nodes or bit ranges
        // gets distinct keys. Identical keys replace one another.
        String isIOControlled = hmiSignal.getIOControlEnabled() ? "#" : "";
        return hmiSignal.getAcronym() + isIOControlled +
                (hmiSignal instanceof HmiStaticSignal ? ":" : " ") + hmiSignal.getNodeAddress() +
                hmiSignal.getLsb() + hmiSignal.getMsb();
    }

    /**
     * Create the digital widget through ordering
     * 
     * @param playbackDuration
     * @param preTriggerTime
     * @param map
     * @param alphaSortedMap
     * @param digitalStaticSignals
     * 
     */
    private void createDigitalWidgetThroughOrdering(int playbackDuration, int preTriggerTime,
            Map<Integer, HmiSignal> map, Map<String, HmiSignal> alphaSortedMap,
            ArrayList<HmiStaticSignal> digitalStaticSignals) {
        for (Map.Entry<String, HmiSignal> entry : alphaSortedMap.entrySet()) {
            HmiSignal thisSignal = entry.getValue();
            XyPlotSeries xyPlotSeriesHss = null;
            // Check the HSS signal, if the signal exists in the HMI
            String currentSignalName = thisSignal.getSignalID();
            // A static signal whose signal ID matches this one, ignoring case, supplies the high
            // speed sampling series. Only the first match is used. Static signals collected here
            // get no widget of their own.
            if (!digitalStaticSignals.isEmpty()) {
                for (HmiStaticSignal sig : digitalStaticSignals) {
                    if (currentSignalName.equalsIgnoreCase(sig.getSignalID())) {
                        xyPlotSeriesHss =
                                createSeries(sig, playbackDuration, preTriggerTime);
                        break;
                    }
                }
            }
            createDigitalWidget(thisSignal, playbackDuration, preTriggerTime, xyPlotSeriesHss);
        }
        // Configured signals follow in ascending order key, as the TreeMap iterates them.
        for (Map.Entry<Integer, HmiSignal> entry : map.entrySet()) {
            // Create the widget and add it at the end.

            HmiSignal thisSignal = entry.getValue();
            createDigitalWidget(thisSignal, playbackDuration, preTriggerTime, null);
        }
    }

    /**
     * Create digital widget through sorting the signals in the order
     * 
     * @param map
     * @param hmiSignal
     * @param vehmanufacturer
     * @return
     */
    private WidgetType createDigitalWidgetThroughSortingSignal(Map<Integer, HmiSignal> map, HmiSignal hmiSignal,
            VehicleManufacturer vehmanufacturer) {
        SignalLiveDisplayConfiguration config = getConfig(hmiSignal);

        WidgetType widgetType = null;

        // A null config leaves the widget type null, so the caller treats the signal as
        // unconfigured and sorts it by name when its display type is DIGITAL.
        if (config != null) {
            widgetType = config.getWidgetType();
        }
        // config can be null if the hmisignal variant does not have config values

        // If the configured widget type is digital, put the signal into the map keyed by its order
        if ((widgetType != null) && (widgetType == WidgetType.DIGITAL)) {

            int order = -1;
            if (config != null) {
                order = config.getOrder();
            }
            // The signals in the map will be sorted as per the configuration file
            // before their widgets are created

            if (vehmanufacturer == VehicleManufacturer.VW) {
                // For VW, signals sharing an order are shifted to later keys so none is dropped
                // from the map.
                addSignalsIntoMapForVW(order, map, hmiSignal);
            }
            else {
                // Outside the VW path, keys are unique. A later signal with the same configured
                // order replaces the earlier one, which then gets no widget.
                map.put(order, hmiSignal);
            }
        }
        return widgetType;
    }

    /**
     * To add the signals into the map for VW.
     * 
     * @param order
     * @param map
     * @param hmiSignal
     */
    private void addSignalsIntoMapForVW(int order, Map<Integer, HmiSignal> map,
            HmiSignal hmiSignal) {
        if (map != null) {
            // Signals sharing the same order value must not replace one another in the map,
            // so a signal whose order is taken is put at the next free order value.

            // if the diagnostic signals are same for the map key, put it at the next order
            if ((map.get(order) != null) &&
                    hmiSignal.getDiagnosticSignal().equals(map.get(order).getDiagnosticSignal())) {
                // A signal whose diagnostic signal equals that of the signal already at this order
                // goes to order + 1 without checking that key, so whatever sat at order + 1 is
                // replaced.
                map.put(order + 1, hmiSignal);
            }
            else if (map.get(order) == null) {
                // A free order key is used as configured.
                map.put(order, hmiSignal);
            }
            else if (map.get(order) != null) {
                // The order and the next one are both taken, so probe upward for the first free
                // key. For example, with 5 and 6 taken and order 5, keys 6 and 7 are probed and
                // the signal lands at 7.
                if (map.get(order + 1) != null) {
                    int freeOrder = order;
                    do {
                        freeOrder = freeOrder + 1;
                    }
                    while (map.get(freeOrder) != null);

                    map.put(freeOrder, hmiSignal);
                }
                else {
                    map.put(order + 1, hmiSignal);
                }
            }
            else {
                map.put(map.size() + 1, hmiSignal);
            }
        }
    }

    /**
     * Finds a FdtPlotWidget that uses the given XyPlotSeries.
     * 
     * @param series
     * 
     * @return plot
     */
    public FdtPlotWidget findPlot(XyPlotSeries series) {
        FdtPlotWidget foundFdtPlotWidget = null;

        for (FdtPlotWidget plot : digitalPlots) {
            for (XyPlotSeries plotSeries : plot.getXyPlotSeries()) {
                if (plotSeries == series) {
                    // Only the inner loop stops here, so if several plots hold the series, the
                    // last one in the list is returned.
                    foundFdtPlotWidget = plot;
                    break;
                }
            }
        }

        return foundFdtPlotWidget;
    }

    /**
     * Disposes all Digital Widgets.
     * 
     * @param reset
     *            - whether the disposed widgets restore the last display type of their signals
     * 
     */
    public void disposeAllDigitalWidgets(boolean reset) {
        // This must be set before the dispose calls, because each widget's dispose listener reads
        // it. It stays set afterwards and also governs later single disposals.
        resetDisplayType = reset;
        ArrayList<LiveDisplayDigitalWidget> copyDigW;
        // Iterates over a copy so that changes to digitalWidgets during the dispose callbacks
        // cannot break the loop.
        copyDigW = (ArrayList<LiveDisplayDigitalWidget>)digitalWidgets.clone();
        for (LiveDisplayDigitalWidget digitalWidget : copyDigW) {
            digitalWidget.dispose();
        }
        // The list is emptied here, since the dispose listeners only clear widgetLookup.
        digitalWidgets.clear();
    }

    /**
     * Updates the data model for a widget with the provided value.
     * 
     * @param targetHmiSignal
     */
    @Override
    public void updateWidgetData(final HmiSignal targetHmiSignal) {
        ArrayList<LiveDisplayDigitalWidget> copyDigW;
        copyDigW = (ArrayList<LiveDisplayDigitalWidget>)digitalWidgets.clone();
        for (LiveDisplayDigitalWidget digitalWidget : copyDigW) {

            // Exclude disposed widgets
            if (digitalWidget.isDisposed()) {
                // Disposed widgets are dropped from the real list while the copy is iterated.
                digitalWidgets.remove(digitalWidget);
                continue;
            }

            List<XyPlotSeries> xyPlotSeriesList = digitalWidget.getXyPlotSeries();
            for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
                HmiSignal signal =
                        (HmiSignal)xyPlotSeries.getCustomData(HmiSignal.class.getName());
                // Only the series plotting the target signal is updated.
                if (signal == targetHmiSignal) {
                    // Identity comparison: only the series holding this exact signal instance is
                    // updated.
                    if (signal.getIOControlEnabled()) {
                        createExtendedCommandedPlotDataPoint(xyPlotSeries, signal);
                    }
                    else {

                        Variable hmiVariable = signal.getAppVariable();
                        if (hmiVariable != null && hmiVariable.isValueDefined())
                        {
                            // check whether signal is write only or Diagnostic command and
                            // assign current time as
                            // timestamp.
                            if ((signal.isWriteOnly()) || (signal.isDiagnosticCommand())) {
                                // Write-only and diagnostic command signals are stamped with
                                // monotonic time in microseconds, not wall-clock time.
                                long currentMicroSeconds = System.nanoTime() / 1000;
                                signal.updateTimestamp(currentMicroSeconds);
                            }

                            // Pass the timestamp since latest envelope as provided by this
                            // signal's update.
                            long timestampMicroSeconds = signal.getTimestampMicroSeconds();
                            // The signal's stream timestamp is converted to device time before the
                            // series is refreshed.
                            long deviceTimestampMicroSeconds =
                                    LiveDisplayHelper.getCommsTimestampConverter().streamToDeviceTimestamp(timestampMicroSeconds);
                            xyPlotSeries.refreshSeries(deviceTimestampMicroSeconds, true);
                        }
                    }
                    // Only the first matching series in a widget is updated. Other widgets are
                    // still checked.
                    break;
                }
            }
        }
    }
    /**
     * Updates the data model for a widget with the provided Measurement module data parser.
     * 
     * @param measurementModuleDataParser
     * @param targetHmiSignal
     */
    public void updateMeasurementModuleDataParser(final MeasurementModuleDataParser measurementModuleDataParser, final HmiSignal targetHmiSignal) {
        ArrayList<LiveDisplayDigitalWidget> copyDigW;
        copyDigW = (ArrayList<LiveDisplayDigitalWidget>)digitalWidgets.clone();
        
        for (LiveDisplayDigitalWidget digitalWidget : copyDigW) {
            List<XyPlotSeries> xyPlotSeriesList = digitalWidget.getXyPlotSeries();
            for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
                HmiSignal signal = (HmiSignal) xyPlotSeries.getCustomData(HmiSignal.class.getName());
                if (signal == targetHmiSignal) {
                    // now with the MeasurementModuleDataParser provide the buffer for the series 
                    PlaybackMeasurementModuleDataBuffer measurementModuleDataBuffer =
                            new PlaybackMeasurementModuleDataBuffer(xyPlotSeries, measurementModuleDataParser, getZoomRanges().getLargestRange(), widestMonitorWidth);
                    // The buffer is sized for the largest zoom range and the widest monitor.
                    xyPlotSeries.setHighResolutionDataBuffer(measurementModuleDataBuffer);
                    // also need to set the minimum allowed low resolution visible range for the series
                    int allowedLowResZoomLevelsWithHighRes = getAllowedLowResZoomLevelsWithHighRes();
                    // Zero means no minimum low-resolution range is set. Otherwise the level count
                    // maps to a zero-based zoom index, so 3 uses range index 2.
                    if (allowedLowResZoomLevelsWithHighRes > 0) {
                        xyPlotSeries.setXVisibleRangeMinAllowedLowRes(getZoomRanges().getZoomRange(allowedLowResZoomLevelsWithHighRes - 1));
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Updates all of the widgets/bar chart views from their data models.
     */
    @Override
    public void updateWidgetsView() {
        ArrayList<LiveDisplayDigitalWidget> copyDigW =
                (ArrayList<LiveDisplayDigitalWidget>)digitalWidgets.clone();
        for (LiveDisplayDigitalWidget digitalWidget : copyDigW) {
            // Exclude disposed widgets
            if (digitalWidget.isDisposed()) {
                digitalWidgets.remove(digitalWidget);
                continue;
            }

            // After updating the view, update the label so it matches that of
            // the current plotted signal.
            digitalWidget.refreshValue(false);
            digitalWidget.updateWidgetTitle();
        }

        if (isPlayback()) {
            // Playback order uses the index in digitalWidgets, which is creation order, not layout
            // slot order.
            PlaybackLayout.setOrderSignaMap(getOrderSignalFromXyPlot(), true);
        }
    }

    /**
     * This method will apply a given zoom range to all widgets.
     * 
     * @param zoomRange
     */
    public void applyZoomRangeToAllWidgets(double zoomRange) {
        for (LiveDisplayDigitalWidget digitalWidget : digitalWidgets) {
            digitalWidget.setXVisibleRange(zoomRange);
        }
        applyZoomRangeToDownSamplingSeries(zoomRange);
    }

    /**
     * Forces widget to update it's view regardless of it's dirty flag.
     * 
     */
    @Override
    public void forceViewUpdate() {
        ArrayList<LiveDisplayDigitalWidget> copyDigW =
                (ArrayList<LiveDisplayDigitalWidget>)digitalWidgets.clone();
        for (LiveDisplayDigitalWidget digitalWidget : copyDigW) {
            if (!digitalWidget.isDisposed()) {
                digitalWidget.refreshValue(true);
            }
        }
    }

    /**
     * Deselects other Digital Widgets.
     * 
     * @param requestedDigitalWidget
     *            Digital Widget
     */
    public void deselectOtherDigitalWidget(LiveDisplayDigitalWidget requestedDigitalWidget) {
        for (LiveDisplayDigitalWidget digitalWidget : digitalWidgets) {
            if (!digitalWidget.equals(requestedDigitalWidget) && !digitalWidget.isDisposed()) {
                digitalWidget.setSelection(false);
            }
        }
    }

    /**
     * Utility method to grab the number of Digital Widgets currently being displayed by this
     * container.
     * 
     * @return int
     */
    public int numDigitalWidgets() {
        return digitalWidgets.size();
    }

    /**
     * Control resized event handler
     */
    private void controlResized() {
        Rectangle clientRect = getClientArea();
        int numSlotsWide = Math.max(1, clientRect.width / (digitalDefaultWidth + dpiScaledSpacingX));
        dwLayoutSlots = assignDigitalWidgetsToLayoutSlots();

        int highlighterXSlotIndex;
        int highlighterYSlotIndex;
        // The slot arithmetic divides by numSlotsWide, which is at least one even when the client
        // area is narrower than one widget width plus spacing. Example: width 200 plus spacing 3 gives 203 per slot,
        // and a 620-pixel client area holds 3 slots.
        if (highlighterSlotIndex != -1) {
            // Highlighter is in use
            highlighterXSlotIndex = highlighterSlotIndex % numSlotsWide;
            highlighterYSlotIndex = highlighterSlotIndex / numSlotsWide;
        }
        else {
            // With no highlighted slot, the highlighter goes to the first slot after the last
            // assigned one.
            int lastSlotIndex = dwLayoutSlots.size();
            highlighterXSlotIndex = lastSlotIndex % numSlotsWide;
            highlighterYSlotIndex = lastSlotIndex / numSlotsWide;
        }

        int dwY;
        int dwXSlotIndex;
        int dwYSlotIndex;
        int dwX;

        for (int i = 0; i < dwLayoutSlots.size(); i++) {
            DigitalWidget dwChild = dwLayoutSlots.get(i);

            if (dwChild != null) {
                // Resize each child and assign location
                Point computedChildSizePoint = dwChild.computeSize(-1, -1, false);
                // The single-slot height is then taken from this child. A double-height child
                // spans two rows plus one spacing gap, so an 83-pixel-tall child with 3 spacing
                // gives (83 - 3) / 2 = 40. The last child laid out sets the value used for empty
                // slots and for the highlighter.
                dwChild.setSize(computedChildSizePoint);

                // Record the single-slot height of this control so it can
                // be reused for slots that are unoccupied.
                digitalWidgetSingleHeight =
                        dwChild.isDoubleHeight() ?
                                (computedChildSizePoint.y - dpiScaledSpacingY) / 2
                                : computedChildSizePoint.y;

                // Update this digital widget's location
                dwXSlotIndex = i % numSlotsWide;
                dwX = dpiScaledSpacingX + dwXSlotIndex * (digitalDefaultWidth + dpiScaledSpacingX);

                dwYSlotIndex = i / numSlotsWide;
                dwY = dpiScaledSpacingY + (dwYSlotIndex * (digitalWidgetSingleHeight + dpiScaledSpacingY));

                // When the drag target location is on this row at or before this
                // slot, offset this control position to the right in order to
                // make space for the highlighter rectangle.
                if ((highlighter != null) && (highlighterSlotIndex != -1) &&
                        (dwYSlotIndex == highlighterYSlotIndex) && (dwXSlotIndex >= highlighterXSlotIndex)) {
                    // Widgets in the highlighter's row, at or right of its column, shift right by
                    // half a widget width to make room for the highlighter, which is half a width
                    // minus spacing wide.
                    dwX += digitalDefaultWidth / 2;
                }

                // Assign location
                dwChild.setLocation(dwX, dwY);
            }
        }

        // If we're currently dragging over this container display the
        // highlighter rectangle.
        if (highlighter != null) {
            int highlighterX = dpiScaledSpacingX
                    + (highlighterXSlotIndex * (digitalDefaultWidth + dpiScaledSpacingX));

            int highlighterY = dpiScaledSpacingY
                    + (highlighterYSlotIndex * (digitalWidgetSingleHeight + dpiScaledSpacingY));

            highlighter.setLocation(highlighterX, highlighterY);
            highlighter.setSize(digitalDefaultWidth / 2 - dpiScaledSpacingX,
                    digitalWidgetSingleHeight);
        }
    }

    /**
     * Assigns digital widgets to layout slots.
     * 
     * Widgets are either single-height or double-height; a double-height widget also occupies the slot below it.
     * 
     * @return LinkedList containing child controls at their respective layout slots
     */
    private LinkedList<DigitalWidget> assignDigitalWidgetsToLayoutSlots() {
        // Determine how many slots we can fit into one row
        Rectangle clientRect = this.getClientArea();
        int numSlotsWide = Math.max(1, clientRect.width / (digitalDefaultWidth + dpiScaledSpacingX));

        // Assign controls to layout slots. Empty slots are held as null.
        Control[] children = getChildren();
        DigitalWidget dwChild;
        LinkedList<DigitalWidget> layoutSlots = new LinkedList<DigitalWidget>();

        for (Control child : children) {
            if (child instanceof DigitalWidget) {
                dwChild = (DigitalWidget)child;
                allocateLayoutSlot(layoutSlots, numSlotsWide, dwChild);
            }
        }
        return layoutSlots;
    }

    /**
     * Determines an allocation for the given child control.
     * Child controls are either single or double-height.
     * Empty slots are represented by null entries.
     * 
     * This handles the case where a single height control sits on top of a double height one.
     */
    private void allocateLayoutSlot(List<DigitalWidget> layoutSlots, int numSlotsWide,
            DigitalWidget dwChild) {
        // Inspect the layoutSlots for the item at last index - numSlotsWide
        // and if it is isDoubleHeight then add a blank slot and try to add this one again
        // else if it is not isDoubleHeight then just add this item normally
        while (true) {
            // The loop pads layoutSlots with null entries until the next slot is free for dwChild.
            // Each null stands for an empty or covered slot, so list indices stay equal to slot
            // indices.
            DigitalWidget dwPrevious =
                    layoutSlots.isEmpty() ? null : layoutSlots.get(layoutSlots.size() - 1);

            // Check if dwPrevious has static signals
            if ((dwPrevious != null) && dwPrevious.hasStaticSignal()) {
                // leave the slot after a widget with static signals empty
                layoutSlots.add(null);
                // The slot after a widget with static signals is always left empty.
                continue;
            }

            // Next
            // Check if dwChild has static signals
            if (dwChild.hasStaticSignal() && (numSlotsWide > 1) &&
                ((layoutSlots.size() + 1) % numSlotsWide) == 0) {
                // fill the slot with null, so its shown in next row
                layoutSlots.add(null);
                // A widget with static signals never starts in the last column. With 4 slots per
                // row and 3 slots filled, the next slot is column 3, so a null is added and the
                // widget starts the next row.
                continue;
            }

            // Next
            // Retrieve control above (if any)
            int indexOfSlotAbove = layoutSlots.size() - numSlotsWide;
            // First row: nothing above can cover this slot.
            if (indexOfSlotAbove < 0) {
                // No control found above this position so just add at end
                layoutSlots.add(dwChild);
                return;
            }
            DigitalWidget dwControlAbove = layoutSlots.get(indexOfSlotAbove);

            // Check if the control above us is double-height
            boolean isControlAboveDoubleHeight = false;
            if (dwControlAbove != null) {
                isControlAboveDoubleHeight = dwControlAbove.isDoubleHeight();
            }

            // The slot is free unless the control one row up is double height. A null above counts
            // as free.
            if (isControlAboveDoubleHeight == false) {
                // Slot is free so we can add the control safely.
                break;
            }

            // Next
            // If control above is double-height then its lower half
            // occupies this slot, so leave it empty
            layoutSlots.add(null);
        }

        // Add the control
        layoutSlots.add(dwChild);

    }

    /**
     * Override of layout method so that we can re-arrange the widgets.
     * 
     * @param changed
     */
    @Override
    public void layout(boolean changed) {
        super.layout(changed);
        // Every layout variant ends in controlResized, since the null layout leaves placement to
        // this class.
        controlResized();
    }

    /**
     * Override of layout method so that we can re-arrange the widgets.
     * 
     * @param changed
     * @param all
     */
    @Override
    public void layout(boolean changed, boolean all) {
        super.layout(changed, all);
        controlResized();
    }

    /**
     * Override of layout method so that we can re-arrange the widgets.
     * 
     * @param changed
     * @param flags
     */
    @Override
    public void layout(Control[] changed, int flags) {
        super.layout(changed, flags);
        controlResized();
    }

    /**
     * Override of layout method so that we can re-arrange the widgets.
     * 
     * @param changed
     */
    @Override
    public void layout(Control[] changed) {
        super.layout(changed);
        controlResized();
    }

    /**
     * Override of computeSize() method for this container. Simply adding to allow layout manager to consider areas
     * that have no children.
     * 
     * @param wHint
     * @param hHint
     * @param changed
     * @return point Point class, same as in super
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        final int minHeight = 64;
        Point size = super.computeSize(wHint, hHint, changed);
        // Height never drops below 64 pixels, so an empty container still has room for the drop
        // message.
        size.y = Math.max(size.y, minHeight);
        return size;
    }

    /**
     * Displays highlighter rectangle at point and repositions other widgets appropriately. The slot index is
     * determined based on the number of digital widgets that fit along the x-axis.
     * 
     * @param displayX
     *            Absolute screen x-location
     * @param displayY
     *            Absolute screen y-location
     */
    public void showHighlighter(int displayX, int displayY) {
        Point dropPoint = toControl(displayX, displayY);
        // Calculate layout slot index while we're here
        Rectangle clientRect = getClientArea();
        // Slot arithmetic matches controlResized, so the slot found here is the one drawn for the
        // highlighter.
        int numSlotsWide = clientRect.width / (digitalDefaultWidth + dpiScaledSpacingX);
        highlighterSlotIndex = -1;

        // Highlighter x slot index
        int xSlotIndex = dropPoint.x / (digitalDefaultWidth + dpiScaledSpacingX);

        // Highlighter y slot index (only do this if a single height is known)
        if ((xSlotIndex < numSlotsWide) && (digitalWidgetSingleHeight != -1)) {
            // Row and column combine into a flat slot index. A drop point at (450, 90) with
            // 203-pixel slots, 43-pixel rows and 3 per row gives column 2, row 2, slot 8.
            int ySlotIndex = (dropPoint.y) / (digitalWidgetSingleHeight + dpiScaledSpacingY);
            highlighterSlotIndex = (numSlotsWide * ySlotIndex) + xSlotIndex;
        }

        // A slot index past the last layout slot means the drop is after the last control.
        if (highlighterSlotIndex >= dwLayoutSlots.size()) {
            // A position past the last slot, or outside the row width, means a drop after the last
            // widget.
            highlighterSlotIndex = -1;
        }

        DigitalWidget widgetAtLocation = getDigitalWidgetAtSlotIndex(highlighterSlotIndex);

        // Check to see if the drop target has context not equal to last iteration.
        if ((widgetAtLocation == null) || !widgetAtLocation.equals(widgetAtLastLocation)) {
            // The highlighter is rebuilt only when the widget under the pointer changes, and
            // always when there is none. The layout call re-runs controlResized through the
            // overrides below.
            widgetAtLastLocation = widgetAtLocation;
            if (highlighter != null) {
                highlighter.dispose();
            }
            highlighter = new Composite(this, 0);
            highlighter.setBackground(theme.getColor(ThemeItem.YELLOW_COLOR));
            // Relayout places the new highlighter and shifts the widgets beside it.
            layout(true, true);
        }
    }

    /**
     * Gets the DigitalWidget at a particular layout slot index.
     * 
     * @param slotIndex
     * @return DigitalWidget DigitalWidget instance, can be null.
     */
    public DigitalWidget getDigitalWidgetAtSlotIndex(int slotIndex) {
        // Nullify the widget we're hovering over if we're outside
        // the bounds of the current layout slots (ie. just
        // past the last widget in the container.
        // Or: a negative index.
        DigitalWidget dw = null;
        if ((slotIndex > -1) && (slotIndex < dwLayoutSlots.size())) {
            dw = dwLayoutSlots.get(slotIndex);
        }
        return dw;
    }

    /**
     * Hides highlighter rectangle.
     */
    public void hideHighlighter() {
        if (highlighter != null) {
            highlighter.dispose();
            highlighter = null;
        }

        // Clearing this makes the next showHighlighter rebuild the highlighter even over the same
        // widget.
        widgetAtLastLocation = null;
        layout(true, true);
    }

    /**
     * Moves the given digital widgets to the current highlighter location.
     * 
     * @param sourceDigitalWidgets
     *            list having the current Widgets that needs to be moved
     */
    public void moveDigitalWidgetsToDropTarget(List<DigitalWidget> sourceDigitalWidgets) {
        if (sourceDigitalWidgets != null) {
            // Find the current drop target control (widgetAtLocation)
            DigitalWidget widgetAtLocation = getDigitalWidgetAtSlotIndex(highlighterSlotIndex);
            
            // Logic to restrict the move of the digital widget, if the target digital widget is of 
            // half height (either left or right of the row)
            Boolean evenPosition = highlighterSlotIndex % 2 == 0;
            // If number of digital widget IS 1 invert the position logic
            if(sourceDigitalWidgets.size() == 1) {
                evenPosition = !evenPosition;
            }
            
            // At least one source widget is required, since its slot is read here. Moving forward
            // onto an even slot (an odd slot when one widget is moved), or backward onto an odd
            // slot, shifts the target one slot earlier. For example, two widgets from slot 0
            // dropped on slot 4 target slot 3.
            if((dwLayoutSlots.indexOf(sourceDigitalWidgets.get(0)) < highlighterSlotIndex && evenPosition)
                    || dwLayoutSlots.indexOf(sourceDigitalWidgets.get(0)) > highlighterSlotIndex && highlighterSlotIndex%2 != 0) {
                highlighterSlotIndex --;
                widgetAtLocation = getDigitalWidgetAtSlotIndex(highlighterSlotIndex);
            }
            
            //Need to deal with cases where it's moved above or below
            for (DigitalWidget sourceDigitalWidget : sourceDigitalWidgets) {
                moveDigitalWidgetsToDropLocation(widgetAtLocation, sourceDigitalWidget);
            }
            layout(true, true);
        }
    }

    /**
     * Moves a digital widget above or below the widget at the drop location.
     * 
     * @param widgetAtLocation
     *            widget at the drop location, null if after the last one
     * @param sourceDigitalWidget
     *            widget that has to be moved
     */
    private void moveDigitalWidgetsToDropLocation(DigitalWidget widgetAtLocation,
            DigitalWidget sourceDigitalWidget) {
        // If a control was found at the drop location then
        // move above or below it
        if (widgetAtLocation != null) {
            boolean moveAbove = true;
            int indexOfSourceInLayoutSlot = dwLayoutSlots.indexOf(sourceDigitalWidget);
            // A source at or before the target slot goes below the target. A source after it, or
            // one not in any slot, goes above. Child order is what
            // assignDigitalWidgetsToLayoutSlots lays out.
            if ((indexOfSourceInLayoutSlot != -1) &&
                    (indexOfSourceInLayoutSlot <= highlighterSlotIndex)) {
                moveAbove = false;
            }

            if (moveAbove) {
                sourceDigitalWidget.moveAbove(widgetAtLocation);
            }
            else {
                sourceDigitalWidget.moveBelow(widgetAtLocation);
            }
        }
        // Otherwise control is considered to be after the last one
        // in the current layout (dwLayoutSlots) so move this digital widget to
        // the end of of the container.
        else {
            try {
                // getLast throws NoSuchElementException on an empty slot list. It is logged and
                // the widget is left where it is.
                DigitalWidget lastDigitalWidget = dwLayoutSlots.getLast();
                sourceDigitalWidget.moveBelow(lastDigitalWidget);
            }
            catch (NoSuchElementException e) {
                LOG.error("No Such Element Exception ", e);
            }
        }
    }

    /**
     * Gets the index among this container's children of the widget for the given signal.
     * 
     * @param hmiSignal
     *            Signal to get real time digi widget of this particular signal
     * @return child index, -1 if not found
     */
    public int getWidgetOrder(HmiSignal hmiSignal) {
        int ans = -1;
        LiveDisplayDigitalWidget widget = widgetLookup.get(hmiSignal);

        if (widget != null) {
            Control[] children = getChildren();

            for (int i = 0; i < children.length; i++) {
                // The index counts every child control, not only digital widgets.
                if (children[i].equals(widget)) {
                    ans = i;

                    break;
                }
            }
        }

        return ans;
    }

    /**
     * Gets the child index of each series title.
     */
    public Map<String, Integer> getOrderSignal() {

        Map<String, Integer> map = new HashMap<String, Integer>();
        Control[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof LiveDisplayDigitalWidget) {
                LiveDisplayDigitalWidget plotWidget =
                        (LiveDisplayDigitalWidget)children[i];

                for (XyPlotSeries plot : plotWidget.getXyPlotSeries()) {
                    // The index counts all children, including non-digital ones such as the
                    // highlighter. A duplicate title keeps the last index.
                    map.put(plot.getTitle(), i);
                }
            }
        }
        return map;
    }

    /**
     * Get order signal from xyplot series.
     */
    public Map<String, Integer> getOrderSignalFromXyPlot() {

        Map<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < digitalWidgets.size(); i++) {
            if (digitalWidgets.get(i) instanceof LiveDisplayDigitalWidget) {
                LiveDisplayDigitalWidget plotWidget =
                        digitalWidgets.get(i);

                for (XyPlotSeries plot : plotWidget.getXyPlotSeries()) {
                    map.put(plot.getTitle(), i);
                }
            }
        }
        return map;
    }

    /**
     * Gets widget based on supplied signal.
     * 
     * @param hmiSignal
     *            The signal to get widget for
     * @return LiveDisplayDigitalWidget the widget in this container that is using that signal
     */
    public LiveDisplayDigitalWidget getWidget(HmiSignal hmiSignal) {
        return widgetLookup.get(hmiSignal);
    }

    /**
     * Finds the LiveDisplayDigitalWidget for a given HmiSignal.
     * 
     * @param hmiSignal
     * @return LiveDisplayWidget - will be null if there is no widget for the signal
     */
    public LiveDisplayWidget findLiveDisplayWidget(HmiSignal hmiSignal) {
        return getWidget(hmiSignal);
    }

    /**
     * Creates a digital widget for the sourcePlotWidget and disposes sourcePlotWidget.
     * 
     * @param sourcePlotWidget
     *            - what we are converting to Digital
     */
    public void transformToDigital(FdtPlotWidget sourcePlotWidget) {
        LOG.info("Transforming to digital...");
        // The list is copied because removeXyPlotSeries changes the source widget's own series
        // list during the loop.
        List<XyPlotSeries> sourceXyPlotSeriesList =
                new ArrayList<XyPlotSeries>(sourcePlotWidget.getXyPlotSeries());
        for (XyPlotSeries series : sourceXyPlotSeriesList) {
            sourcePlotWidget.removeXyPlotSeries(series);
            HmiSignal hmiSignal = (HmiSignal)series.getCustomData(HmiSignal.class.getName());
            if (hmiSignal != null)
            {
                // The flag pairs a series carrying a high speed sampling series with the entry
                // right after it. After a widget is built for a series with HSS data, the next
                // series in the list is removed from the plot but gets no widget, and the flag is
                // cleared. This relies on the HSS series directly following its primary series.
                if (xyPlotSeriesHSSPresent == false) {
                    // The previous display type is stored on the series so that the widget's
                    // dispose listener can restore it when resetDisplayType is true.
                    series.setCustomData("LAST_PLOT_TYPE", hmiSignal.getDisplayType());
                    hmiSignal.setDisplayType(DIGITAL_DISPLAY_TYPE);
                    LiveDisplayDigitalWidget newWidget = createDigitalWidget(series);
                    ((Control)newWidget).moveAbove((Control)sourcePlotWidget);
                    newWidget.beep();
                    newWidget.setSelection(true, true);
                    if (series.getXyPlotSeriesHSS() != null) {
                        this.xyPlotSeriesHSSPresent = true;
                    }
                } else {
                    // Only this skipped entry clears the flag, so the pairing covers just one
                    // following series.
                    this.xyPlotSeriesHSSPresent = false;
                }
            }
        }
        ((Control)sourcePlotWidget).dispose();
        // This container is laid out before its parent so the new widget has a size when the
        // parent arranges its children.
        layout(true);
        this.getParent().layout(true, true);
    }
    /**
     * 
     * @param xIndicatorPosition in micro seconds.
     */
    public void setXIndicatorPosition(final double xIndicatorPosition)
    {
        ArrayList<LiveDisplayDigitalWidget> copyDigW;
        copyDigW = (ArrayList<LiveDisplayDigitalWidget>)digitalWidgets.clone();
        for (LiveDisplayDigitalWidget digitalWidget : copyDigW) {
            digitalWidget.setXIndicatorPosition(xIndicatorPosition);
        }
    }
    
    /**
     * Updates the IO control state of the target signal and adds a commanded data point to its series.
     * 
     * @param targetHmiSignal
     *            - the signal to update
     * @param signalsInCommandedMode
     *            - the commanded mode state
     * @param timeStamp
     *            - the event timestamp
     */
    @Override
    public void updateWidgetDataMetaDataEvent(HmiSignal targetHmiSignal,
            SignalsInCommandedMode signalsInCommandedMode, long timeStamp) {

        ArrayList<LiveDisplayDigitalWidget> copyDigW;
        copyDigW = (ArrayList<LiveDisplayDigitalWidget>)digitalWidgets.clone();
        for (LiveDisplayDigitalWidget digitalWidget : copyDigW) {

            // Exclude disposed widgets
            if (digitalWidget.isDisposed()) {
                // Disposed widgets are pruned from the real list while the copy is iterated.
                digitalWidgets.remove(digitalWidget);
                continue;
            }
            List<XyPlotSeries> xyPlotSeriesList = digitalWidget.getXyPlotSeries();
            for (XyPlotSeries xyPlotSeries : xyPlotSeriesList) {
                HmiSignal signal =
                        (HmiSignal)xyPlotSeries.getCustomData(HmiSignal.class.getName());
                if (signal == targetHmiSignal) {
                    // The IO control state is set before the commanded point is added, since that
                    // point is built from the signal.
                    signal.setIoControlled(signalsInCommandedMode.isIoControlState());
                    createExtendedCommandedPlotDataPoint(xyPlotSeries, signal);
                    break;
                }
            }
        }
    }

    /**
     * Returns the list of digital widgets in this container
     * 
     * @return
     */
    public ArrayList<LiveDisplayDigitalWidget> getDigitalWidgets() {
        // This is the container's own list, not a copy.
        return digitalWidgets;
    }
    
    
    /**
     * Return the list of all series of the digital widgets that are not disposed.
     * 
     * @return
     */
    @Override
    public List<XyPlotSeries> getXyPlotSeriesList() {
        List<XyPlotSeries> allXyPlotSeriesList = new ArrayList<XyPlotSeries>();
        ArrayList<LiveDisplayDigitalWidget> copyDigW;
        copyDigW = (ArrayList<LiveDisplayDigitalWidget>)digitalWidgets.clone();
        for (LiveDisplayDigitalWidget digitalWidget : copyDigW) {

            if (!digitalWidget.isDisposed()) {
                List<XyPlotSeries> xyPlotSeriesList = digitalWidget.getXyPlotSeries();
                allXyPlotSeriesList.addAll(xyPlotSeriesList);
            }

        }
        return allXyPlotSeriesList;
    }

    /**
     * Invalidates all widgets in this container.
     */
    @Override
    public void invalidateWidgets() {

        ArrayList<LiveDisplayDigitalWidget> copyDigW;
        copyDigW = (ArrayList<LiveDisplayDigitalWidget>)digitalWidgets.clone();
        for (LiveDisplayDigitalWidget digitalWidget : copyDigW) {

            // exclude disposed widgets if any
            if (!digitalWidget.isDisposed()) {
                digitalWidget.invalidate();
            }

        }

    }

    /**
     * Invalidates all instrumentation widgets in this container.
     */
    @Override
    public void invalidateInstrumentationWidgets() {
        ArrayList<LiveDisplayDigitalWidget> copyDigW;
        copyDigW = (ArrayList<LiveDisplayDigitalWidget>)digitalWidgets.clone();
        for (LiveDisplayDigitalWidget digitalWidget : copyDigW)
        {
            // exclude disposed widgets if any
            if (!digitalWidget.isDisposed() && isInstrumentationSeries(digitalWidget.getActiveXyPlotSeries())) {
                digitalWidget.invalidate();
            }
        }
    }
    
    

    /**
     * @return the vehMan
     */
    public VehicleManufacturer getVehMan() {
        return vehMan;
    }

    /**
     * @param vehMan
     *            the vehMan to set
     */
    public void setVehMan(VehicleManufacturer vehMan) {
        this.vehMan = vehMan;
    }

}

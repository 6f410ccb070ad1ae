/*
 * Provides the shared base for live display screens, built as an SWT composite. createPlots builds
 * a stack-layout panel whose visible child is a vertical sash: digital widgets in a scrolled area
 * on top, plot widgets in a scrolled area below. Sibling table views can be added to the same
 * panel. Incoming data-acquisition events enter through updateData, which counts consecutive
 * no-response events and hands each event to a subclass hook for its type. When signals are added,
 * removed or resized, the scroll minimum sizes are recomputed. createSignalConfigurationMap reads
 * the widget state on the UI thread to build an ordered per-signal configuration. Subclasses must
 * fill hmiSignals and call createPlots before any method that touches the containers or scroll
 * areas.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.etis.runtime.mdx.Units;
import com.melbevan.fdsp.quantity.unitspec.NoSuchUnitSpecElementException;
import com.melbevan.fdsp.quantity.unitspec.Unit;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorkerListener;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.theme.Theme;
import com.melbevan.fdt.hmi.core.theme.ThemeFactory;
import com.melbevan.fdt.hmi.core.theme.ThemeItem;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.FdtPlotWidget;
import com.melbevan.fdt.hmi.core.widgets.FdtWidget;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.xyplot.DataBuffer;
import com.melbevan.fdt.hmi.core.widgets.xyplot.ExtendedCommandPlotDataPoint;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotDataPoint;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.DataLoggerApplicationView;
import com.melbevan.fdt.hmi.datalogger.SignalsInCommandedMode;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.TriggerSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.ErrorEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.EventType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MetaDataEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.TriggerEvent;
import com.melbevan.otx.services.vci.exception.VCIException;
import com.melbevan.otx.services.vehicle.model.AcquireMode;
import com.melbevan.otx.services.vehicle.model.CalibrateMode;
import com.melbevan.otx.services.vehicle.model.ChannelCoupling;
import com.melbevan.otx.services.vehicle.model.ChannelMathFunction;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.Filter;
import com.melbevan.otx.services.vehicle.model.InstrumentationSettingsConfiguration;
import com.melbevan.otx.services.vehicle.model.Invert;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.ScopeMode;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.WidgetType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the event hooks, the busy screen and stopDataBufferThread. This class handles
 * the layout, scrolling, widget selection, dispatch of events and no-response counting.
 */
public abstract class CommonLiveDisplayScreen extends Composite
    implements
        SignalContainerListener,
        DropTargetListener,
        PlotTransformer,
        DataBufferReaderWorkerListener
{
    private static final transient Logger LOG = LoggerFactory.getLogger(CommonLiveDisplayScreen.class);

    /**
     * Taken from ThemeFactory when the screen is constructed; supplies the sash background and the
     * plot area's background and foreground colours.
     */
    private Theme theme;

    /**
     * Holds plotsMainComposite; its minimum size is recomputed from plotsMainComposite at the
     * current client width whenever signals change or the area is resized.
     */
    protected ScrolledComposite plotScrolledComposite;
    /**
     * Vertical scroller around digitalWidgetsContainer; only assigned in createPlots.
     */
    protected ScrolledComposite digitalScroll;
    protected Composite plotsMainComposite;

    protected DigitalWidgetsContainer digitalWidgetsContainer;
    protected PlotWidgetsContainer xyplotContainer;

    /**
     * Holds the widget last passed to selectSignalWidget, which may be null.
     */
    protected LiveDisplayWidget selectedWidget;

    /**
     * Not assigned in this class; findHmiSignal, createSignalConfigurationMap,
     * processMetaDataEvent and updateXyPlotSeries iterate it directly, so a subclass must set it
     * first.
     */
    protected List<HmiSignal> hmiSignals;
    /**
     * Only read by isMeasurementSignalPresent here; a null list counts as no measurement signals.
     */
    protected List<VMMSignal> vmmSignals;

    protected SignalWidgetSelectionListener signalWidgetSelectionListener;

    protected SashForm sashForm;

    protected HmiApplication hmiApplication;
    /**
     * Maps a signal id to the commanded flag of the data point found at the last cursor position;
     * checkDataPoint overwrites earlier entries for the same id.
     */
    protected Map<String,Boolean> signalIsCommanded = new HashMap<String,Boolean>();
    /**
     * Filled by processMetaDataEvent with each matching signal once, in the order its metadata
     * first arrived.
     */
    protected List<HmiSignal> commandedHmiSignalList = new ArrayList<HmiSignal>();
    /**
     * Replaced on every run of createSignalConfigurationMap. A HashMap means there were no
     * signals; a LinkedHashMap means entries are in display order.
     */
    protected Map<Signal,SignalLiveDisplayConfiguration> configMap = new HashMap<Signal,SignalLiveDisplayConfiguration>();

    /**
     * Number of NO_RESPONSE events received in a row through the batch updateData. Any other event
     * type resets it, and so does reaching the close threshold in handleNoResponseEvent.
     */
    private int noResponseCount = 0;

    protected TableViewScreen tableViewScreen = null;
    /**
     * Layout of parentPanel. createPlots makes the sash the top control; the table view screens
     * are created as further children of the same panel so the stack can show them in its place.
     */
    protected final StackLayout layout = new StackLayout();
    protected Composite parentPanel = null;

    /**
     * Created only by createRdTableView; unlike tableViewScreen it is not torn down in
     * widgetDisposed.
     */
    protected RDTableViewScreen rdTableViewScreen = null;

    /**
     * Controls the signal drag feature; re-enabled when rapid data stops.
     */
    private static boolean isDraggable = true;

    /**
     * Registers the teardown through a dispose listener, so the child containers and table views
     * are released whenever SWT disposes this composite, whether directly or through its parent.
     */
    public CommonLiveDisplayScreen(Composite parent,
                                   HmiApplication hmiApplication)
    {
        super(parent, SWT.NONE);

        this.hmiApplication = hmiApplication;
        this.theme = ThemeFactory.getDefaultTheme();

        this.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e)
            {
                CommonLiveDisplayScreen.this.widgetDisposed();
            }
        });
    }

    /**
     * Releases resources in order: first the table view's images, tables and objects, then every
     * widget in each container, then the containers, the sash and the digital scroller. Each
     * disposed field except sashForm is set to null so later calls can see it is gone.
     */
    private void widgetDisposed()
    {
        if (tableViewScreen != null && !tableViewScreen.isDisposed())
        {
            // The table view's images and tables are released explicitly before the composite
            // itself is disposed.
            tableViewScreen.disposeImages();
            tableViewScreen.disposeTables();
            tableViewScreen.disposeObjects();
            tableViewScreen.dispose();
            tableViewScreen = null;

        }

        // Cleared so the selection listener no longer points back at this screen.
        signalWidgetSelectionListener = null;

        if (digitalWidgetsContainer != null)
        {
            // The true argument is passed to the container's own disposal of all its widgets
            // before the container is disposed.
            digitalWidgetsContainer.disposeAllDigitalWidgets(true);
            digitalWidgetsContainer.dispose();
            digitalWidgetsContainer = null;
        }

        if (xyplotContainer != null)
        {
            xyplotContainer.disposeAllPlotWidgets(true);
            xyplotContainer.dispose();
            xyplotContainer = null;
        }

        // The sash is the ancestor of both containers; it is disposed after they are, so their
        // explicit cleanup runs first.
        if (sashForm != null)
        {
            sashForm.dispose();
        }

        digitalScroll.dispose();
        digitalScroll = null;
    }


    public HmiApplication getHmiApplication()
    {
        return hmiApplication;
    }

    /**
     * Handle selection of signal widgets.  If a widget on the plots side is
     * selected, then deselect any widgets in the digital area.
     */
    public void selectSignalWidget(FdtWidget widget)
    {
        if (widget instanceof FdtPlotWidget)
        {
            FdtPlotWidget plotWidget = (FdtPlotWidget) widget;
            xyplotContainer.deselectOtherPlots(plotWidget);
        }
        else
        {
            // The widget is not a plot widget, so every plot is deselected.
            xyplotContainer.deselectOtherPlots(null);
        }

        if (widget instanceof LiveDisplayDigitalWidget)
        {
            LiveDisplayDigitalWidget digitalWidget = (LiveDisplayDigitalWidget) widget;
            digitalWidgetsContainer.deselectOtherDigitalWidget(digitalWidget);
        }
        else
        {
            // The widget is not a digital widget, so every digital widget is deselected.
            digitalWidgetsContainer.deselectOtherDigitalWidget(null);
        }

        selectedWidget = (LiveDisplayWidget) widget;

    }

    public LiveDisplayWidget getSelectedWidget()
    {
        return selectedWidget;
    }

    public SashForm getSashForm()
    {
        return sashForm;
    }

    public ScrolledComposite getPlotScrolledComposite()
    {
        return plotScrolledComposite;
    }

    public ScrolledComposite getDigitalScroll()
    {
        return digitalScroll;
    }

    /**
     * Only width is fixed when computing the content size; -1 (SWT.DEFAULT) lets the height follow
     * the content. For example, with a client area 800 wide and content that computes to 800 by
     * 1200 in a 600-high viewport, the minimum height becomes 1200 and the vertical bar appears.
     * If the content fits, no bar is shown.
     */
    @Override
    public void signalAdded(SignalContainerEvent e)
    {

        /* Skip if the screen is already disposed */
        if (!(isDisposed()))
        {
            // reset the minimum size for our scroll container to make sure the
            // widget contents are displayed properly (so we don't get a
            // vertical bar if not needed).
            Rectangle r = plotScrolledComposite.getClientArea();
            // Content size is computed at the visible width so that the wrapped height is correct.
            plotScrolledComposite.setMinSize(plotsMainComposite.computeSize(r.width, -1));
            // The layout is redone on all descendants so the newly added widget gets its bounds
            // straight away.
            plotScrolledComposite.layout(true, true);

            r = digitalScroll.getClientArea();
            Point pt = digitalWidgetsContainer.computeSize(r.width, -1);
            digitalScroll.setMinSize(pt);
            digitalScroll.layout(true, true);
        }
    }

    /**
     * Unlike signalAdded, this also checks both scroll areas, because removal can happen while
     * teardown is in progress. The subclass hook runs only after both areas have been laid out
     * again.
     */
    @Override
    public void signalRemoved(SignalContainerEvent e)
    {

        /* If the screen is already disposed OR scroll area is
         already disposed, return at the beginning */
        if (isDisposed() ||
                plotScrolledComposite.isDisposed() ||
                digitalScroll.isDisposed())
        {
            return;
        }

        // reset the minimum size for our scroll container to make sure the
        // widget contents are displayed properly (so we don't get a vertical
        // bar if not needed).
        Rectangle r = plotScrolledComposite.getClientArea();
        plotScrolledComposite.setMinSize(plotsMainComposite.computeSize(r.width, -1));
        plotScrolledComposite.layout(true, true);

        r = digitalScroll.getClientArea();
        Point pt = digitalWidgetsContainer.computeSize(r.width, -1);
        digitalScroll.setMinSize(pt);
        digitalScroll.layout(true, true);

        // Subclass hook; it runs only after both scroll areas have been resized for the smaller
        // content.
        postSignalRemovedActions();

    }

    // default action on signal removal
    public void postSignalRemovedActions()
    {
        // do nothing by default
    }

    /**
     * The drop target callbacks other than dragOver do nothing; this screen only provides
     * auto-scroll while something is dragged over the plot area.
     */
    public void dragEnter(DropTargetEvent e)
    {
        // do nothing
    }

    public void dragLeave(DropTargetEvent e)
    {
        // do nothing
    }

    public void dragOperationChanged(DropTargetEvent e)
    {
        // do nothing
    }

    public void dragOver(DropTargetEvent e)
    {
        // enable feedback checking
        e.feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_SELECT;

        // check for scrolling needs when the user is in close
        // proximity to the top or bottom of the scrolled composite.
        Point relativeMousePoint = plotScrolledComposite.toControl(e.x, e.y);

        // adjust vertical scrollbar position accordingly
        org.eclipse.swt.graphics.Point scrolledCompositeSize = plotScrolledComposite.getSize();
        // The event coordinates are in display space, so they were converted to plot-scroller
        // coordinates above, allowing them to be compared with its size.
        ScrollBar verticalBar = plotScrolledComposite.getVerticalBar();

        // scroll up?
        if (relativeMousePoint.y > -32
            && relativeMousePoint.y < 32)
        {
            // The pointer is within 32 pixels of the top edge (the band also reaches 32 pixels
            // above it), so the view moves up 10 pixels and is clamped at the bar's minimum.
            int selection = verticalBar.getSelection();
            selection -= 10;

            if (selection < verticalBar.getMinimum())
            {
                selection = verticalBar.getMinimum();
            }

            plotScrolledComposite.setOrigin(0, selection);

        }
        // scroll down?
        else if (relativeMousePoint.y > scrolledCompositeSize.y - 32)
        {
            // The pointer is within 32 pixels of the bottom edge. For example, with height 400 and
            // pointer y 380 (greater than 368), the view moves down 10 pixels, capped at the bar's
            // maximum.
            int selection = verticalBar.getSelection();
            selection += 10;

            if (selection > verticalBar.getMaximum())
            {
                selection = verticalBar.getMaximum();
            }

            plotScrolledComposite.setOrigin(0, selection);
        }
    }

    public void drop(DropTargetEvent e)
    {
        // do nothing
    }

    public void dropAccept(DropTargetEvent e)
    {
        // do nothing
    }

    /**
     * Matches by reference (==), so an MDLItem that is equal but a different object does not
     * match. Returns the first match, or null when no signal carries this item.
     */
    public HmiSignal findHmiSignal(MDLItem mdlItem)
    {
        HmiSignal foundHmiSignal = null;

        for (HmiSignal hmiSignal : hmiSignals)
        {

            if (hmiSignal.getMDLItem() == mdlItem)
            {
                foundHmiSignal = hmiSignal;
                break;
            }

        }

        return foundHmiSignal;
    }

    /**
     * Checks the digital area first and then the plots; returns null when neither area shows the
     * signal.
     */
    public LiveDisplayWidget findLiveDisplayWidget(HmiSignal hmiSignal)
    {
        LiveDisplayWidget liveDisplayWidget = digitalWidgetsContainer.findLiveDisplayWidget(hmiSignal);

        if (liveDisplayWidget == null)
        {
            liveDisplayWidget = xyplotContainer.findLiveDisplayWidget(hmiSignal);
        }

        return liveDisplayWidget;
    }

    /**
     * A plot becomes a digital widget in the digital container; the three calls below instead
     * convert it inside the plot container using the keys "BAR", "HISTO" and "XY".
     */
    @Override
    public void transformToDigital(FdtPlotWidget sourcePlotWidget)
    {
        digitalWidgetsContainer.transformToDigital(sourcePlotWidget);
    }

    @Override
    public void transformToBargraph(FdtPlotWidget sourcePlotWidget)
    {

        xyplotContainer.transformWidget(sourcePlotWidget, "BAR");

    }

    @Override
    public void transformToHistogram(FdtPlotWidget sourcePlotWidget)
    {

        xyplotContainer.transformWidget(sourcePlotWidget, "HISTO");
    }

    @Override
    public void transformToXyPlot(FdtPlotWidget sourcePlotWidget)
    {

        xyplotContainer.transformWidget(sourcePlotWidget, "XY");
    }

    /**
     * Casts each event to the class its type tag names, then calls the matching hook. The busy
     * screen is hidden on comms samples, errors and rapid-data stops; NO_RESPONSE can show it
     * through handleNoResponseEvent. Types not listed are ignored.
     */
    public void updateData(DaqEvent daqEvent) throws VCIException
    {
        switch (daqEvent.getType())
        {
            case MEASUREMENT_SAMPLE:
                MeasurementSample measurementSample = (MeasurementSample) daqEvent;
                processMeasurementSample(measurementSample);
                break;

            case COMMS_SAMPLE:
                // A comms sample shows the vehicle is answering again, so any busy overlay left by
                // no-response handling is removed before the sample is processed.
                showLiveDisplayBusyScreen(false);
                VehicleCommsSample vehicleCommsSample = (VehicleCommsSample) daqEvent;
                processCommsSample(vehicleCommsSample);
                break;

            case ERROR:
                showLiveDisplayBusyScreen(false);
                ErrorEvent errorEvent = (ErrorEvent) daqEvent;
                LOG.error(" ERROR EVENT RECEIVED !!!!!!");
                processError(errorEvent);
                break;

            case NEGATIVE_RESPONSE:
                NegativeResponseEvent negativeResponseEvent = (NegativeResponseEvent) daqEvent;
                LOG.error(" NEGATIVE RESPONSE RECEIVED !!!!!!");
                processNegativeResponse(negativeResponseEvent);
                break;

            case NO_RESPONSE:
                NoResponseEvent noResponseEvent = (NoResponseEvent) daqEvent;
                // The consecutive count is not updated here; only the batch overload maintains
                // noResponseCount, which this handler reads.
                handleNoResponseEvent(noResponseEvent);
                break;

            case RECORDING:
                LOG.error(" RECORDING EVENT RECEIVED !!!!!!");
                RecordingEvent recordingEvent = (RecordingEvent) daqEvent;
                processRecording(recordingEvent);
                break;
            case TRIGGER_STATUS:
                TriggerEvent triggerEvent = (TriggerEvent) daqEvent;
                processTrigger(triggerEvent);
                break;

            case TRIGGER_COLLECTION_CHANGE:

                // A collection change is only logged; it does not reach any subclass hook.
                if (daqEvent instanceof TriggerEvent)
                {
                    LOG.info("Trigger event");

                }

                if (daqEvent instanceof RecordingEvent)
                {
                    LOG.info("Recording event");
                }

                break;

            case RAPID_DATA_STOP:
                showLiveDisplayBusyScreen(false);
                LOG.info(" RAPID DATA STOP EVENT RECEIVED !!!!!!");
                RapidDataStopEvent rapidDataStopEvent = (RapidDataStopEvent) daqEvent;
                processRapidDataStopEvent(rapidDataStopEvent);
                // Dragging is re-enabled for all screens once the subclass has handled the stop.
                setDraggable(true);
                break;

            case MEASUREMENT_EVENT:
                MeasurementEvent mEvt = (MeasurementEvent) daqEvent;
                LOG.debug("Measurement Event : {}", mEvt);
                processMeasurementEvent(mEvt);
                break;

            case MEASUREMENT_ERROR:
                ErrorEvent mmError = (ErrorEvent) daqEvent;
                LOG.info("Measurement Error Event : {}", mmError);
                // Only measurement errors whose class name ends in MeasurementException are
                // forwarded to processError; all others are logged and dropped.
                if (mmError.getClassName().endsWith("MeasurementException"))
                {
                    processError(mmError);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Processes the first numEvents entries in order. The counter is updated before each dispatch,
     * so handleNoResponseEvent sees a count that includes the current event. For example, the
     * sequence NR, NR gives 2 on the second event; NR, COMMS, NR gives 1 on the last.
     */
    public void updateData(DaqEvent[] daqEventsBuffer, int numEvents) throws VCIException
    {
        for (int i = 0; i < numEvents; i++)
        {

            if (daqEventsBuffer[i].getType().equals(EventType.NO_RESPONSE))
            {
                noResponseCount++;
            }
            else
            {
                noResponseCount = 0;
            }
            updateData(daqEventsBuffer[i]);
        }
    }

    /**
     * The hooks below receive events already cast to their class by updateData.
     */
    public abstract void processMeasurementSample(MeasurementSample measurementSample);

    public abstract void processMeasurementEvent(MeasurementEvent mmevt);

    public abstract void processCommsSample(VehicleCommsSample vehicleCommsSample);

    public abstract void processError(ErrorEvent errorEvent) throws VCIException;

    public abstract void processNegativeResponse(NegativeResponseEvent negativeResponseEvent);

    public abstract void processNoResponse(NoResponseEvent noResponseEvent);

    public abstract void processRecording(RecordingEvent recordingEvent);

    public abstract void processTrigger(TriggerEvent triggerEvent);

    /**
     * Runs before updateData re-enables dragging and after it hides the busy screen.
     */
    public void processRapidDataStopEvent(RapidDataStopEvent rapidDataStopEvent)
    {
        //this method should be overridden in subclass wherever needed
    }

    /**
     * Default no-op; subclasses with write-only data override it.
     */
    public void updateWriteOnlyData()
    {
        // Empty by default

    }

    /**
     * Default no-op; subclasses override it to react when the comms data buffer is emptied.
     */
    public void onCommsDataBufferCleared()
    {
        // Empty by default

    }

    /**
     * Called with true only by handleNoResponseEvent; updateData and the no-response thresholds
     * call it with false.
     */
    public abstract void showLiveDisplayBusyScreen(boolean show);

    /**
     * Builds this tree: this, then parentPanel (stack), then the vertical sash. The sash holds the
     * digital composite, then the digital scroller, then the digital container; it also holds the
     * xy composite, then the plot scroller, then plotsMainComposite. The digital composite is
     * created first, so it is the top pane. Playback screens also get a table view.
     */
    protected void createPlots(
                               OscStatusListener oscStatusListener,
                               boolean isPlaybackScreen)
    {
        // create layout for plot container
        parentPanel = new Composite(this, SWT.NONE);
        GridData parentGrid = new GridData();
        parentGrid.grabExcessHorizontalSpace = true;
        parentGrid.horizontalAlignment = GridData.FILL;
        parentGrid.grabExcessVerticalSpace = true;
        parentGrid.verticalAlignment = GridData.FILL;
        parentPanel.setLayoutData(parentGrid);
        // A StackLayout shows one child at a time, which lets the sash and any table view take the
        // same space.
        parentPanel.setLayout(layout);

        // create sash form
        sashForm = new SashForm(parentPanel, SWT.VERTICAL | SWT.SMOOTH);
        sashForm.setBackground(theme.getColor(ThemeItem.BLACK_COLOR));
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        sashForm.setLayoutData(gd);

        // register the listener to adjust the layout when a widget is selected.
        signalWidgetSelectionListener = new SignalWidgetSelectionListener(this);

        // create digital area
        Composite digitalComposite = new Composite(sashForm, SWT.SINGLE);
        // Zero margins and spacing make the scroller fill the digital pane edge to edge.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        digitalComposite.setLayout(gridLayout);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        digitalComposite.setLayoutData(gd);

        // Create the scroll composites
        digitalScroll = new ScrolledComposite(digitalComposite, SWT.V_SCROLL);
        // With both expand flags set, the content fills the viewport until it is smaller than the
        // minimum size set by the resize handlers.
        digitalScroll.setExpandHorizontal(true);
        digitalScroll.setExpandVertical(true);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        digitalScroll.setLayoutData(gd);
        // One arrow step scrolls 30 pixels and one page step scrolls 100 pixels; the plot scroller
        // below uses the same values.
        digitalScroll.getVerticalBar().setIncrement(30);
        digitalScroll.getVerticalBar().setPageIncrement(100);

        // create the required adapter to properly handle the scrolling case
        // when a scrollbar is needed for the inner container
        ControlAdapter dwScrollAdapter = new ControlAdapter()
        {
            // This adapter is registered on both the scroller and the container, so a resize of
            // either recomputes the minimum height at the current width and lays the area out
            // again.
            public void controlResized(ControlEvent e)
            {
                Rectangle r = digitalScroll.getClientArea();
                // reset the minimum size for our scroll container to make sure
                // the widget contents are displayed properly (so we don't get a
                // vertical bar if not needed).
                Point pt = digitalWidgetsContainer.computeSize(r.width, -1);
                digitalScroll.setMinSize(pt);
                digitalScroll.layout(true, true);
            }
        };

        // register the resize adapter on the scroll area
        digitalScroll.addControlListener(dwScrollAdapter);
        // take focus when the scroll area is activated
        digitalScroll.addListener(SWT.Activate,
            new Listener()
            {
                public void handleEvent(Event e)
                {
                    // Taking focus on activation lets the mouse wheel and keyboard scroll this
                    // area.
                    digitalScroll.setFocus();
                }
            });

        // create digital widget container
        digitalWidgetsContainer = new DigitalWidgetsContainer(digitalScroll,
            SWT.NONE, signalWidgetSelectionListener,
            this, this, oscStatusListener, this, isPlaybackScreen);

        // The container fills horizontally but does not grab vertical space, so its height comes
        // from computeSize and the scroller provides scrolling beyond that.
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        digitalWidgetsContainer.setLayoutData(gd);

        // wire up the digital container
        digitalWidgetsContainer.addControlListener(dwScrollAdapter);

        // create xy composite
        Composite xyComposite = new Composite(sashForm, SWT.SINGLE);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        xyComposite.setLayout(gridLayout);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        xyComposite.setLayoutData(gd);

        // Create the scroll composites
        plotScrolledComposite = new ScrolledComposite(xyComposite,
            SWT.V_SCROLL);
        plotScrolledComposite.setExpandHorizontal(true);
        plotScrolledComposite.setExpandVertical(true);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        plotScrolledComposite.setLayoutData(gd);
        plotScrolledComposite.getVerticalBar().setIncrement(30);
        plotScrolledComposite.getVerticalBar().setPageIncrement(100);
        // On resize only the minimum size is reset here; the digital adapter also calls layout.
        plotScrolledComposite.addControlListener(new ControlAdapter()
        {
            public void controlResized(ControlEvent e)
            {
                // plotsMainComposite is read from the field when the resize happens, so it only
                // needs to exist by the first resize, not when this listener is registered.
                Rectangle r = plotScrolledComposite.getClientArea();
                // reset the minimum size for our scroll container to make sure
                // the widget contents are displayed properly (so we don't get a
                // vertical bar if not needed).
                plotScrolledComposite.setMinSize(plotsMainComposite.computeSize(r.width,
                    -1));
            }
        });
        // take focus when the scroll area is activated
        plotScrolledComposite.addListener(SWT.Activate,
            new Listener()
            {
                public void handleEvent(Event e)
                {
                    plotScrolledComposite.setFocus();
                }
            });

        // Plot widgets are added under this composite; its computed size drives the plot
        // scroller's minimum size.
        plotsMainComposite = new Composite(plotScrolledComposite, SWT.NONE);
        plotsMainComposite.setBackground(theme.getColor(ThemeItem.APP_BG_COLOR));
        plotsMainComposite.setForeground(theme.getColor(ThemeItem.APP_FG_COLOR));

        // create grid based layout for the plot widgets.
        gridLayout = new GridLayout();
        // A single column stacks the plot widgets vertically, one per row.
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        plotsMainComposite.setLayout(gridLayout);

        // show the sash form on top
        layout.topControl = sashForm;

        // Playback screens get their table view at construction; other screens create it later
        // through createTableView.
        if (isPlaybackScreen)
        {
            createTableView(isPlaybackScreen);
        }

    }

    /**
     * The helper is chosen by whether CFR is running, and receives this screen. Both table view
     * builders below create children of parentPanel, so createPlots must have run first.
     */
    public void createTableView(boolean isPlaybackScreen)
    {
        DetermineHmiRDStrategy.getStrategyHelper(DetermineHmiRDStrategy.isCFRRunning()).createTableView(isPlaybackScreen, this);
    }

    /**
     * The exception itself is not logged; any exception stops the application bootstrap, and
     * nothing happens when no application was supplied.
     */
    public void handleRuntimeException(Exception e)
    {

        if (hmiApplication != null)
        {
            hmiApplication.getFdtApplicationBootstrap().stop();
        }
    }

    /*
     * Generate the configuration list from the hmiSignal list
     */
    protected Map<Signal,SignalLiveDisplayConfiguration> createSignalConfigurationMap()
    {
        // The map is built inside a Runnable run with syncExec, because it reads widget state that
        // must be read on the UI thread. The caller blocks until the map is ready.
        Runnable createSignalConfigMapRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // A fresh empty map is in place before any early return, so when there are no
                // signals the method returns an empty map rather than stale entries.
                configMap = new HashMap<Signal,SignalLiveDisplayConfiguration>();

                List<HmiSignal> orderedXYPlotHmiSignals = new ArrayList<HmiSignal>();
                List<HmiSignal> digitalWidgetSignals = new ArrayList<HmiSignal>();
                List<HmiSignal> orderedHmiSignals = new ArrayList<HmiSignal>();

                // get xy plots from plot container and extract their signals in display order
                ArrayList<FdtPlotWidget> xyPlots = xyplotContainer.getXYPlots();
                // XY signals are collected by matching each series title against the signal id,
                // walking plots in container order and series in plot order. This gives the order
                // the plots are displayed in.
                if (xyPlots != null && !xyPlots.isEmpty())
                {
                    for (FdtPlotWidget xyPlotWidget : xyPlots)
                    {
                        for (XyPlotSeries xyPlotSeries : xyPlotWidget.getXyPlotSeries())
                        {
                            for (HmiSignal hmiSignal : hmiSignals)
                            {
                                if (xyPlotSeries.getTitle().equals(hmiSignal.getMDLItem().getSignalId()))
                                {
                                    orderedXYPlotHmiSignals.add(hmiSignal);
                                }
                            }
                        }
                    }
                }

                //get only digital widget signals
                for (HmiSignal hmiSignal : hmiSignals)
                {
                    // Every signal not already found in a plot is treated as a digital widget
                    // signal and keeps its order in hmiSignals.
                    if (!(orderedXYPlotHmiSignals.contains(hmiSignal)))
                    {
                        digitalWidgetSignals.add(hmiSignal);
                    }
                }

                //combine the ordered signal lists
                orderedHmiSignals.addAll(orderedXYPlotHmiSignals);
                orderedHmiSignals.addAll(digitalWidgetSignals);

                // With no signals the empty HashMap created above is returned.
                if (orderedHmiSignals.isEmpty())
                {
                    return;
                }

                // replace configuration map with linked hashmap for preserving sequence
                configMap = new LinkedHashMap<Signal,SignalLiveDisplayConfiguration>();

                // The values below are defaults. Minimum 0, maximum 100, height 10 and no trigger
                // remain only when neither container supplies a value and the signal has no
                // trigger settings.
                for (HmiSignal hmiSignal : orderedHmiSignals)
                {
                    WidgetType wt = WidgetType.DIGITAL;
                    int areaHeight = 10;
                    double minRange = 0;
                    double maxRange = 100;
                    RangeLimitsType triggerType = RangeLimitsType.NONE;
                    double triggerLowerLimit = 0;
                    double triggerUpperLimit = 100;
                    boolean isTransition = false;
                    boolean beepFlag = false;
                    boolean autocapture = false;
                    int selectedState = -1;
                    boolean stateNotEqualTo = false;
                    int triggerId = 0;
                    Signal diagSignal = hmiSignal.getDiagnosticSignal();
                    Command command = hmiSignal.getDiagnosticCommand();
                    Unit cachedUnit = null;

                    // Signals with no diagnostic signal are backed by a command, so the user unit
                    // is looked up from the command instead.
                    if (diagSignal == null)
                    {
                        cachedUnit = Common.getUserUnit(command, hmiSignal.getApplication());
                    }
                    else
                    {
                        cachedUnit = Common.getUserUnit(diagSignal, hmiSignal.getApplication());
                    }

                    // If the unit spec element is missing, the error is logged and units stay
                    // null; the configuration is still built.
                    Units units = null;
                    if (cachedUnit != null)
                    {
                        try
                        {
                            units = cachedUnit.getMdxUnit();
                        }
                        catch (NoSuchUnitSpecElementException e)
                        {
                            LOG.error("No Such Unit Spec Element Exception", e);
                        }
                    }

                    // The digital container returns -1 when the signal is not one of its widgets;
                    // the signal is then looked up in the plot container.
                    int ordering = digitalWidgetsContainer.getWidgetOrder(hmiSignal);

                    if (ordering != -1)
                    {
                        wt = WidgetType.DIGITAL;

                        LiveDisplayDigitalWidget dw = digitalWidgetsContainer.getWidget(hmiSignal);

                        // For digital widgets the modified range value itself is used. For
                        // example, a modified low of 5 with no modified high gives the range 5 to
                        // the signal's default high.
                        Double lowRange = dw.getModLowRange();
                        if (lowRange != null)
                        {
                            minRange = lowRange;
                        }
                        else
                        {
                            minRange = hmiSignal.getDefaultDisplayRangeLow();
                        }

                        Double highRange = dw.getModHighRange();
                        if (highRange != null)
                        {
                            maxRange = highRange;
                        }
                        else
                        {
                            maxRange = hmiSignal.getDefaultDisplayRangeHigh();
                        }
                    }
                    else
                    {
                        // For plots, order and height come from the plot container, and the
                        // widget's class picks the type; any other class keeps DIGITAL.
                        ordering = xyplotContainer.getWidgetOrder(hmiSignal);
                        areaHeight = xyplotContainer.getWidgetHeight(hmiSignal);

                        FdtPlotWidget widget = xyplotContainer.getWidget(hmiSignal);
                        if (widget instanceof LiveDisplayXyPlotWidget)
                        {
                            wt = WidgetType.XY;
                        }
                        else if (widget instanceof LiveDisplayBargraphWidget)
                        {
                            wt = WidgetType.BAR;
                        }
                        else if (widget instanceof LiveDisplayHistogramWidget)
                        {
                            wt = WidgetType.HISTO;
                        }

                        // For plots, a modified range only selects the signal's current display
                        // range over its default; the widget's own value is not read. Without a
                        // widget the defaults 0 to 100 remain.
                        LiveDisplayPlots dw = ((LiveDisplayPlots) xyplotContainer.getWidget(hmiSignal));

                        if (dw != null)
                        {
                            if (dw.getModLowRange() != null)
                            {
                                minRange = hmiSignal.getDisplayRangeLow();
                            }
                            else
                            {
                                minRange = hmiSignal.getDefaultDisplayRangeLow();
                            }

                            if (dw.getModHighRange() != null)
                            {
                                maxRange = hmiSignal.getDisplayRangeHigh();
                            }
                            else
                            {
                                maxRange = hmiSignal.getDefaultDisplayRangeHigh();
                            }
                        }
                    }

                    // Trigger fields are copied only when settings exist; otherwise the type NONE
                    // with limits 0 to 100 and state -1 remain.
                    TriggerSettings trigSettings = hmiSignal.getTriggerSettings();
                    if (trigSettings != null)
                    {
                        triggerType = trigSettings.getTriggerType();
                        triggerLowerLimit = trigSettings.getLowerLimit();
                        triggerUpperLimit = trigSettings.getUpperLimit();
                        isTransition = trigSettings.getTransitionFlag();
                        beepFlag = trigSettings.getBeepFlag();
                        autocapture = trigSettings.getAutoCapture();
                        selectedState = trigSettings.getSelectedState();
                        stateNotEqualTo = trigSettings.isStateNotEqualTo();
                        triggerId = trigSettings.getTriggerId();
                    }

                    com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries.PlotType plotType = hmiSignal.getPlotType();

                    // Command-backed signals need a Signal to use as the map key, so one is built
                    // from the command's fields. This creates a new object on every run.
                    if (diagSignal == null)
                    {
                        diagSignal = new Signal(command.getMdlId(),
                            command.getName(), command.getSignalId(),
                            command.getLsb(), command.getMsb(),
                            command.getSpec(), command.getModule(),
                            command.getParameters(),
                            command.getTitle(),
                            command.getHelpTextId());

                    }

                    InstrumentationSettingsConfiguration instrumentationConfiguration =
                        null;

                    // Only VMM signals with instrumentation settings get an instrumentation
                    // configuration; all other signals pass null.
                    if (hmiSignal instanceof VMMSignal)
                    {
                        VMMSignal vmmSignal = (VMMSignal) hmiSignal;
                        InstrumentationSettings instrSettings = vmmSignal.getInstrumentationSettings();
                        if (instrSettings != null)
                        {
                            CalibrateMode calibrateMode =
                                instrSettings.getCalibrateMode();
                            ScopeMode scopeMode = instrSettings.getScopeMode();
                            AcquireMode acquireMode =
                                instrSettings.getAcquireMode();
                            String sampleRateType =
                                instrSettings.getSampleRateType();

                            ChannelMathFunction channelMath =
                                instrSettings.getChannelMath();

                            double hwRange = instrSettings.getHardwareRange();

                            long samplePeriod =
                                instrSettings.getSamplePeriod();

                            ChannelCoupling coupling =
                                instrSettings.getCoupling();
                            Filter filter = instrSettings.getFilter();
                            Invert invert = instrSettings.getInvert();
                            int offset = instrSettings.getOffset();
                            instrumentationConfiguration =
                                new InstrumentationSettingsConfiguration(calibrateMode,
                                    scopeMode,
                                    hwRange,
                                    samplePeriod,
                                    channelMath,
                                    coupling,
                                    acquireMode,
                                    filter,
                                    invert,
                                    offset);

                            instrumentationConfiguration.setSampleRateType(sampleRateType);
                            instrumentationConfiguration.setLiveSamplePeriod(instrSettings.getLiveSamplePeriodPS());
                            instrumentationConfiguration.setVcmmBlockSize(instrSettings.getVcmmBlockSize());
                            instrumentationConfiguration.setMinMaxType(instrSettings.getMinMaxType());
                            instrumentationConfiguration.setMeasurementSignalUserDescription(vmmSignal.getMeasurementSignalUserDescription());
                            // The map key for such a signal becomes this new Signal, built from
                            // the previous one with its module and parameters.
                            diagSignal = new Signal(diagSignal, diagSignal.getModule(), diagSignal.getParameters());

                        }
                    }

                    LOG.trace("Datalogger : creating Signal LiveDisplay Configuration...");
                    LOG.trace("triggerType  :{}", triggerType);
                    LOG.trace("lowerLimit  :{}", triggerLowerLimit);
                    LOG.trace("upperLimit  :{}", triggerUpperLimit);
                    LOG.trace("isTransition  :{}", isTransition);
                    LOG.trace("beepFlag  :{}", beepFlag);
                    LOG.trace("autocapture  :{}", autocapture);
                    LOG.trace("selectedState  :{}", selectedState);
                    LOG.trace("stateNotEqualTo  :{}", stateNotEqualTo);

                    // The fill flag is true only for the FILL plot type. The trigger id is set
                    // separately after construction.
                    SignalLiveDisplayConfiguration config = new SignalLiveDisplayConfiguration(wt,
                        ordering,
                        areaHeight,
                        minRange,
                        maxRange,
                        plotType == XyPlotSeries.PlotType.FILL,
                        triggerType,
                        triggerLowerLimit,
                        triggerUpperLimit,
                        isTransition,
                        selectedState,
                        stateNotEqualTo,
                        instrumentationConfiguration,
                        units,
                        hmiSignal.getConveter());
                    config.setTriggerId(triggerId);
                    // A later signal with an equal key replaces the earlier entry, but keeps the
                    // earlier entry's position in the LinkedHashMap.
                    configMap.put(diagSignal, config);
                }
            }
        };

        // Blocks until the Runnable has finished, so the field read below holds this run's map.
        DisplayUtils.syncExec(createSignalConfigMapRunnable);

        return configMap;
    }

    protected void updateAcronymnAtPositionForDigital(double xPosition)
    {
        // Iterates over a shallow copy, so changes to the container's list during the loop do not
        // disturb iteration. The cast assumes the container returns an ArrayList.
        ArrayList<LiveDisplayDigitalWidget> copyDigW =
            (ArrayList<LiveDisplayDigitalWidget>) digitalWidgetsContainer.getDigitalWidgets().clone();

        for (LiveDisplayDigitalWidget liveDisplayDigitalWidget : copyDigW)
        {
            List<XyPlotSeries> xyPlotSeriesList = liveDisplayDigitalWidget.getXyPlotSeries();
            updateAcronymnAtPositionForXyPlot(xyPlotSeriesList, xPosition);

        }
    }

    /**
     * For each series, takes the point at xPosition, measured relative to the trigger, from the
     * preferred buffer, and records its commanded state through checkDataPoint.
     */
    protected void updateAcronymnAtPositionForXyPlot(List<XyPlotSeries> xyPlotSeriesList, double xPosition)
    {
        for (XyPlotSeries xyPlotSeries : xyPlotSeriesList)
        {
            DataBuffer dataBuffer = xyPlotSeries.getPreferredDataBuffer();
            XyPlotDataPoint dataPoint = dataBuffer.getPointRelativeToTrigger(xPosition);
            checkDataPoint(dataPoint);
        }
    }

    /**
     * Null points and points without command information are skipped; only extended command points
     * update signalIsCommanded.
     */
    private void checkDataPoint(XyPlotDataPoint dataPoint)
    {
        if(dataPoint != null)
        {
            if(dataPoint instanceof ExtendedCommandPlotDataPoint)
            {
            ExtendedCommandPlotDataPoint extendedCommandPlotDataPoint = (ExtendedCommandPlotDataPoint) dataPoint;
            String singalId = extendedCommandPlotDataPoint.getSignalId();
            boolean isCommanded = extendedCommandPlotDataPoint.isCommanded();
            signalIsCommanded.put(singalId, isCommanded);
            }
        }
    }

    /**
     * Deserializes one SignalsInCommandedMode from the event bytes and adds the first signal whose
     * id matches to commandedHmiSignalList, skipping duplicates. If reading fails, the error is
     * logged and a default-constructed object is returned instead.
     */
    public SignalsInCommandedMode processMetaDataEvent(MetaDataEvent metaDataEvent)
    {
        SignalsInCommandedMode signalsInCommandedMode = new SignalsInCommandedMode();
        try
        {
            InputStream fis = new ByteArrayInputStream(metaDataEvent.getContent());
            ObjectInputStream ois = createMetaDataInputStream(fis);
            // The filtering stream rejects any other class, so a wrong payload ends in the catch
            // block below rather than in a ClassCastException.
            signalsInCommandedMode = (SignalsInCommandedMode) ois.readObject();

            // getting HMiSignal Corresponding to the SignalID in the metaDataEvent
            for (HmiSignal hmiSignal : hmiSignals)
            {
                if (hmiSignal.getSignalID().equals(signalsInCommandedMode.getSignalId()))
                {
                    if (!commandedHmiSignalList.contains(hmiSignal))
                    {
                        commandedHmiSignalList.add(hmiSignal);
                    }
                    break;
                }
            }
            ois.close();
            fis.close();

            LOG.info("MetaDataEvent {} {} {}", metaDataEvent.getTimestamp(), signalsInCommandedMode.getSignalId(), signalsInCommandedMode.isIoControlState());

        }
        catch (ClassNotFoundException | IOException e)
        {
            LOG.error("ClassNotFoundException / IOException in RecordingLoaderWorker" + e);
        }
        return signalsInCommandedMode;
    }

    /**
     * Only classes directly in java.lang and SignalsInCommandedMode resolve. For example,
     * java.lang.String passes, while java.lang.reflect.Proxy and java.util.ArrayList fail, because
     * of the extra dot or the prefix. A rejected class raises InvalidClassException, an
     * IOException that processMetaDataEvent catches.
     */
    private static ObjectInputStream createMetaDataInputStream(InputStream in) throws IOException
    {
        return new ObjectInputStream(in)
        {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                String name = desc.getName();
                boolean isJavaLang = name.startsWith("java.lang.") && name.indexOf('.', "java.lang.".length()) < 0;
                if (!isJavaLang && !name.equals(SignalsInCommandedMode.class.getName()))
                {
                    throw new InvalidClassException(name, "Unexpected class in metadata content");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * True only when the list exists and has at least one VMM signal.
     */
    public boolean isMeasurementSignalPresent()
    {
        return (vmmSignals != null && !vmmSignals.isEmpty());
    }

    public List<HmiSignal> getHmiSignals()
    {
        return hmiSignals;
    }

    public PlotWidgetsContainer getPlotWidgetsContainer()
    {
        return xyplotContainer;
    }

    public DigitalWidgetsContainer getDigitalWidgetsContainer()
    {
        return digitalWidgetsContainer;
    }

    /**
     * Any non-zero value of the integer property dl.ld.tableView enables the table view; a missing
     * property counts as 0, which leaves it off.
     */
    public static boolean isTableViewEnabled()
    {
        return (PropertyManager.getIntProperty("dl.ld.tableView", 0) != 0);
    }

    public abstract void stopDataBufferThread();

    public void updateXyPlotSeries()
    {
        for (HmiSignal hmiSignal : hmiSignals)
        {
            xyplotContainer.getWidget(hmiSignal);
        }
    }

    public TableViewScreen getTableViewScreen()
    {
        return tableViewScreen;
    }

    /**
     * Adds the table to parentPanel as a stack child, but leaves the stack's top control
     * unchanged, so the sash stays visible until something switches it.
     */
    public void createRdTableView()
    {
        rdTableViewScreen = new RDTableViewScreen(parentPanel, SWT.NONE);
        GridData gdTableView = new GridData();
        gdTableView.grabExcessHorizontalSpace = true;
        gdTableView.horizontalAlignment = GridData.FILL;
        gdTableView.grabExcessVerticalSpace = true;
        gdTableView.verticalAlignment = GridData.FILL;
        rdTableViewScreen.setLayoutData(gdTableView);

        GridLayout gridLayoutTable = new GridLayout();
        gridLayoutTable.numColumns = 1;
        gridLayoutTable.marginHeight = 0;
        gridLayoutTable.marginWidth = 0;
        gridLayoutTable.marginTop = 0;
        gridLayoutTable.marginBottom = 0;
        gridLayoutTable.horizontalSpacing = 0;
        gridLayoutTable.verticalSpacing = 0;
        rdTableViewScreen.setLayout(gridLayoutTable);
    }

    /**
     * When the property is off, tableViewScreen stays null; widgetDisposed and getTableViewScreen
     * allow for that.
     */
    public void createInpersonTableView(boolean isPlaybackScreen)
    {
        if (LiveDisplayScreen.isTableViewEnabled())
        {
            tableViewScreen = new TableViewScreen(parentPanel, SWT.NONE, isPlaybackScreen, this);
            GridData gdTableView = new GridData();
            gdTableView.grabExcessHorizontalSpace = true;
            gdTableView.horizontalAlignment = GridData.FILL;
            gdTableView.grabExcessVerticalSpace = true;
            gdTableView.verticalAlignment = GridData.FILL;
            tableViewScreen.setLayoutData(gdTableView);

            GridLayout gridLayoutTable = new GridLayout();
            gridLayoutTable.numColumns = 1;
            gridLayoutTable.marginHeight = 0;
            gridLayoutTable.marginWidth = 0;
            gridLayoutTable.marginTop = 0;
            gridLayoutTable.marginBottom = 0;
            gridLayoutTable.horizontalSpacing = 0;
            gridLayoutTable.verticalSpacing = 0;
            tableViewScreen.setLayout(gridLayoutTable);
        }
    }

    /**
     * Show pop up on No Response
     */
    public static void showNoResponsePopup()
    {
        String messages[] = {Translator.getMessage("datalogger.no.response.message1") + "\n",
            Translator.getMessage("datalogger.no.response.message2")};

        SimplePopupRunnable.showPopup(Translator.getMessage("fdt.warn"), messages, "fdt.ok", true);
    }

    /**
     * When the live display tab is not selected, the display is paused and no threshold is
     * checked, although the count has already grown. Otherwise a count of 5 or more closes the
     * display, 2 to 4 refreshes it, and 1 just hides the busy screen. For example, five
     * no-responses in a row give hide, refresh, refresh, refresh, close.
     */
    private void handleNoResponseEvent(NoResponseEvent noResponseEvent)
    {
        String tabTitle = LiveDisplayHelper.getSelectedTab();
        if (!tabTitle.equals("DL_LIVE_DISPLAY_TAB"))
        {
            LOG.info("Live display paused (tab switched from Live-Display)");
            DataLoggerApplicationView.getSingleton(false).getLiveDisplayScreen().pauseLiveDisplay();
            return;
        }

        // The busy screen is shown first and stays visible in the refresh branch; the other two
        // branches hide it again.
        showLiveDisplayBusyScreen(true);
        LOG.error(" NO RESPONSE RECEIVED !!!!!!");
        LOG.info("no response recieved for:{} Raw message :{} count:{}", noResponseEvent.getAddress(), noResponseEvent.getRawMessage(), noResponseCount);
        // conditions to check five consecutive no-response
        if (noResponseCount >= 5)
        {
            // At five the counter is reset before the popup, so the next no-response starts a new
            // count.
            stopDataBufferThread();
            LOG.info("Received 5 consecutive No Response");
            noResponseCount = 0;
            showLiveDisplayBusyScreen(false);
            showNoResponsePopup();
            // Event to close live display and clear all the parameters and close the tab
            DisplayUtils.asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    DataLoggerApplicationView.getSingleton(false).closeLiveDisplayAndClearParamSelect();
                }
            });

        }
        // condition to clear data set after two consecutive no-response
        else if (noResponseCount >= 2)
        {
            // The buffer thread is stopped before processNoResponse, so no more data arrives while
            // the subclass clears the data set.
            stopDataBufferThread();
            LOG.info("Live display starts to refresh as there are two consecutive no response");
            processNoResponse(noResponseEvent);
        }
        else
        {
            showLiveDisplayBusyScreen(false);
        }
    }

    /**
     * This flag is static, so one value is shared by every screen instance; updateData sets it
     * back to true on each rapid-data stop.
     */
    public static boolean isDraggable()
    {
        return isDraggable;
    }

    public static void setDraggable(boolean draggable)
    {
        isDraggable = draggable;
    }

}

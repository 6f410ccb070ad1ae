/*
 * Builds a live display panel for the turbo-vane charger measurement: a bordered result strip with
 * retest and exit buttons, hidden at first, sits above a vertically scrolling area holding a plot
 * container filled with HMI signals built from the module signals. start creates an update worker
 * and a data buffer reader worker over the stream, and both report back to this screen.
 * processCommsSample feeds incoming sample signals into the HMI signals and plot widgets, and
 * updatePlotView redraws them; both lock on the hmiSignals list. setResult composes a pass or fail
 * message inside a runnable and reveals the strip. Disposing the screen detaches from and stops
 * both workers.
 */
package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.fdt.application.core.Signal.ApplicationSignal;
import com.melbevan.fdt.application.core.databufferreader.AppDataBufferProcessor;
import com.melbevan.fdt.application.core.databufferreader.DataBufferReaderWorker;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.ConverterState;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.CommandBarButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.tools.common.HmiCommandSignal;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiStaticSignal;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.hmi.turbovane.charger.TurboVaneChargerMeasurementApplicationView;
import com.melbevan.fdt.hmi.turbovane.charger.TurboVaneChargerMeasurementHmiApplication;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends CommonLiveDisplayScreen, whose scrolledComposite and mainComposite fields the
 * constructor assigns. It implements HmiUpdateWorkerListener so the update worker created in start
 * can call the update methods below.
 */
public class LiveDisplayScreen extends CommonLiveDisplayScreen implements HmiUpdateWorkerListener {
    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(LiveDisplayScreen.class);
    private ThemeEngine themeEngine = null;
    /**
     * A Vector, so each add from addLiveDisplayListener is synchronized.
     */
    private Vector<LiveDisplayScreenListener> listeners = new Vector<LiveDisplayScreenListener>();

    /**
     * Both worker fields stay null until start runs, and stop sets them back to null, so the next
     * start builds fresh workers instead of reusing stopped ones.
     */
    private DataBufferReaderWorker dataBufferReaderWorker;
    /**
     * Built once in the constructor and never null, because createHmiSignals always returns a new
     * list. It also serves as the lock object shared by processCommsSample and updatePlotView.
     */
    private List<HmiSignal> hmiSignals;
    private HmiUpdateWorker hmiUpdateWorker;
    private HmiApplication hmiApplication;

    private TabItem tabLiveDisplay;

    /**
     * Read once from the guarded wrapper at construction and handed to every
     * DataBufferReaderWorker that start creates.
     */
    private Stream stream;

    private PlotWidgetsContainer xyplotContainer;
    /**
     * An unscaled width; each use passes it through DisplayScaling.scaleToDpiX, so the buttons
     * keep the same physical size at any DPI.
     */
    protected static final int BUTTON_WIDTH = 100;

    /** Turbo vane charger measurement application view. */
    private TurboVaneChargerMeasurementApplicationView turbovaneChargerMeasurementApplicationView;

    /** Label to display result */
    private Label resultLabel;
    /** Composite to hold Result label & Buttons */
    private Composite resultComposite;
    /** Composite to Buttons */
    private Composite buttonComposite;
    /** Composite to result label */
    private Composite resultLabelComposite;

    /** Mouse listener. */
    private MouseListener mouseListener = null;

    /** To hold result label font */
    private Font resultLabelFont = null;

    /**
     * Constructor.
     *
     * @param hmiApplication
     *            HMI application
     * @param parent
     *            Live display parent component
     * @param moduleSignals
     *            Signal which need to be displayed
     * @param configMapWrapper
     *            Mapping between signal and the corresponding live display configurations
     * @param convertersListWrapper
     *            Signal converters
     * @param tabItemLiveDisplay
     *            tabItem
     * @param streamWrapper
     *            live data stream
     * @param applicationView
     *            Turbo vane charger measurement application view
     */
    public LiveDisplayScreen(final HmiApplication hmiApplication,
            final Composite parent, final List<MultiSignal> moduleSignals,
            MapWrapper<SignalId, SignalLiveDisplayConfiguration> configMapWrapper,
            ListWrapper<Converter<?>> convertersListWrapper, final TabItem tabItemLiveDisplay,
            GuardedValue<StreamWrapper> streamWrapper, TurboVaneChargerMeasurementApplicationView applicationView) {
        super(parent);
        this.tabLiveDisplay = tabItemLiveDisplay;
        this.hmiApplication = hmiApplication;
        // The wrapper's value is cast to Stream, so any other StreamWrapper type throws
        // ClassCastException here, before any widget is built.
        this.stream = (Stream) streamWrapper.getValue();
        this.turbovaneChargerMeasurementApplicationView = applicationView;
        LOG.info("LiveDisplayScreen");
        AuthorLogUtil.createAuthorLogInfo(hmiApplication.getBundleApplication(),
                "Turbocharger Variable Vane Measurement Test : LiveDisplayScreen.");
        this.themeEngine = ThemeEngine.getInstance();
        // Must run before createPlots further down, which receives this same list instance; the
        // workers later synchronize on it.
        this.hmiSignals = createHmiSignals(moduleSignals, convertersListWrapper, configMapWrapper);
        // The outer grid has one column, so the result strip stacks above the scrolled area. Every
        // margin and spacing is DPI-scaled, with extra room at the top.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(4);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(4);
        gridLayout.marginTop = DisplayScaling.scaleToDpiY(25);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(4);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(4);
        setLayout(gridLayout);

        // Add mouse listener to retest and exit button
        mouseListener = new MouseAdapter() {
            // One listener serves both buttons by comparing the clicked widget's text with the
            // translated labels. The cast means only ButtonWidget sources may register it. If both
            // translations were equal, retest would always win because it is tested first.
            public void mouseDown(MouseEvent e) {
                String buttonText = ((ButtonWidget) e.widget).getText();
                if (buttonText.equals(Translator.getMessage("fdt.retest"))) {
                    // Retest is delegated to the application view; this screen keeps no test state
                    // of its own.
                    LiveDisplayScreen.this.turbovaneChargerMeasurementApplicationView.performTurboVaneRetest();
                }
                else if (buttonText.equals(Translator.getMessage("fdt.exit"))) {
                    // Close the TurboVane Measurement Application
                    TurboVaneChargerMeasurementHmiApplication hmiApplication = (TurboVaneChargerMeasurementHmiApplication) LiveDisplayScreen.this.turbovaneChargerMeasurementApplicationView
                            .getHmiApplication();
                    // The view's HMI application is cast to
                    // TurboVaneChargerMeasurementHmiApplication, so a view owned by another
                    // application type would throw ClassCastException on exit.
                    hmiApplication.closeApplicationView();
                }
            }
        };
        // The result strip uses a six-column grid: the label spans five columns and the button
        // column takes the sixth. Both use a 75-pixel scaled height hint.
        resultComposite = new Composite(this, SWT.BORDER);
        GridLayout resultCompositegd = new GridLayout();
        resultCompositegd.numColumns = 6;
        resultCompositegd.marginHeight = DisplayScaling.scaleToDpiY(2);
        resultCompositegd.marginWidth = DisplayScaling.scaleToDpiX(2);
        resultComposite.setLayout(resultCompositegd);
        GridData gdResultComposite = new GridData();
        gdResultComposite.grabExcessHorizontalSpace = true;
        gdResultComposite.horizontalAlignment = GridData.FILL;
        gdResultComposite.grabExcessVerticalSpace = false;
        gdResultComposite.verticalAlignment = GridData.FILL;
        gdResultComposite.heightHint = DisplayScaling.scaleToDpiY(75);
        resultComposite.setLayoutData(gdResultComposite);

        // SWT.WRAP lets the multi-line messages from setResult wrap inside the five label columns
        // instead of being clipped sideways.
        resultLabel = new Label(resultComposite, SWT.WRAP);
        resultLabelFont = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_BOLD);
        GridData gdResultLabel = new GridData();
        gdResultLabel.grabExcessHorizontalSpace = true;
        gdResultLabel.horizontalSpan = 5;
        gdResultLabel.horizontalAlignment = GridData.FILL;
        gdResultLabel.grabExcessVerticalSpace = false;
        gdResultLabel.verticalAlignment = GridData.FILL;
        gdResultLabel.heightHint = DisplayScaling.scaleToDpiY(75);
        resultLabel.setLayoutData(gdResultLabel);
        resultLabel.setFont(resultLabelFont);

        // A single-column, equal-width grid stacks retest above exit, each right-aligned in its
        // cell.
        buttonComposite = new Composite(resultComposite, SWT.NONE);
        buttonComposite.setLayout(new GridLayout(1, true));
        GridData gdButtonComposite = new GridData();
        gdButtonComposite.grabExcessHorizontalSpace = false;
        gdButtonComposite.horizontalAlignment = GridData.FILL;
        gdButtonComposite.grabExcessVerticalSpace = false;
        gdButtonComposite.horizontalSpan = 1;
        gdButtonComposite.verticalAlignment = GridData.FILL;
        gdButtonComposite.heightHint = DisplayScaling.scaleToDpiY(75);
        buttonComposite.setLayoutData(gdButtonComposite);
        ButtonWidget retestButton = new ButtonWidget(buttonComposite, SWT.NONE);
        retestButton.setEnabled(true);
        retestButton.setText(Translator.getMessage("fdt.retest"));
        retestButton.setVisible(true);
        GridData gdRetestButton = new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1);
        retestButton.setLayoutData(gdRetestButton);
        // The width hint is set after setLayoutData but still takes effect, because the GridData
        // object is shared by reference and read only when layout runs.
        gdRetestButton.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
        retestButton.addMouseListener(mouseListener);
        // Exit button
        ButtonWidget exitButton = new CommandBarButtonWidget(buttonComposite, SWT.NONE);
        exitButton.setEnabled(true);
        exitButton.setText(Translator.getMessage("fdt.exit"));
        exitButton.setVisible(true);
        GridData gdButton = new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1);
        gdButton.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
        exitButton.setLayoutData(gdButton);
        exitButton.addMouseListener(mouseListener);
        // Hidden controls keep their grid cell unless GridData.exclude is set, so the strip's
        // space is reserved even before setResult shows it.
        resultComposite.setVisible(false);
        // Scrolled composite
        scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);
        // With both expansions on, the content fills the viewport. The vertical bar appears only
        // when the minimum size set in the resize listener exceeds the visible height.
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = GridData.FILL;

        scrolledComposite.setLayoutData(gd);
        // Set the scroll step size
        scrolledComposite.getVerticalBar().setIncrement(30);
        scrolledComposite.getVerticalBar().setPageIncrement(100);
        scrolledComposite.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(final ControlEvent e) {
                Rectangle r = scrolledComposite.getClientArea();
                // The minimum size is recomputed from mainComposite at the current client width
                // with unconstrained height, so the content wraps to the width and scrolling
                // covers its full height. For example, a client width of 800 sets the minimum to
                // the height the plots need when 800 pixels wide.
                scrolledComposite.setMinSize(mainComposite.computeSize(r.width, SWT.DEFAULT));
            }
        });
        // Give the scrolled composite focus when it is activated, so arrow keys reach it
        scrolledComposite.addListener(SWT.Activate, new Listener() {
            @Override
            public void handleEvent(final Event event) {
                scrolledComposite.setFocus();
            }
        });

        // SignalInfo Composite
        mainComposite = new Composite(scrolledComposite, SWT.NONE);
        // The local variable is reassigned to a new GridLayout; the outer composite keeps the
        // instance it was given earlier, so changing these values does not touch it.
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = DisplayScaling.scaleToDpiY(2);
        gridLayout.marginWidth = DisplayScaling.scaleToDpiX(2);
        gridLayout.marginTop = DisplayScaling.scaleToDpiY(2);
        gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(2);
        gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(2);
        mainComposite.setLayout(gridLayout);

        xyplotContainer = new PlotWidgetsContainer(mainComposite, 4, this, this);
        xyplotContainer.setSignalConfigurations(null);
        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.horizontalAlignment = GridData.FILL;
        gd1.verticalAlignment = GridData.FILL;
        // -1 equals SWT.DEFAULT, so the container's height comes from its own computed size, while
        // the width fills the row.
        gd1.heightHint = -1;
        xyplotContainer.setLayoutData(gd1);

        // Plots are created from the same hmiSignals list that processCommsSample later updates,
        // so widgets and signals stay paired.
        xyplotContainer.createPlots(hmiSignals);

        // The content is attached only after the plots exist, so the scrolled composite sees the
        // full content.
        scrolledComposite.setContent(mainComposite);
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                // Forwards to the private handler, which detaches this screen from the reader and
                // stops both workers.
                LiveDisplayScreen.this.widgetDisposed(e);
            }
        });

        // A final layout applies the grids built above in one pass.
        layout();
    }

    /**
     * Add live display screen listener.
     *
     * @param listener
     *            The live display screen listener
     */
    public void addLiveDisplayListener(final LiveDisplayScreenListener listener) {
        // Duplicates are not checked, so registering the same listener twice stores it twice.
        this.listeners.add(listener);
    }

    /**
     * Stop the workers when the screen is disposed.
     *
     * @param e
     *            The dispose event
     */
    private void widgetDisposed(final DisposeEvent e) {
        // The reader is null if start never ran or stop already ran; otherwise this screen is
        // removed from its listeners before stop discards it.
        if (this.dataBufferReaderWorker != null) {
            this.dataBufferReaderWorker.removeDataBufferReaderWorkerListener(this);
        }
        stop();
    }

    /**
     * Start hmi update worker and data buffer reader worker.
     */
    public void start() {
        LOG.info("LiveDisplayScreen start");
        AuthorLogUtil.createAuthorLogInfo(this.hmiApplication.getBundleApplication(),
                "LiveDisplayScreen start.");
        // Workers are created and registered only when null. Calling start twice without stop
        // therefore registers no second listener, but calls start again on the same workers.
        if (this.hmiUpdateWorker == null) {
            this.hmiUpdateWorker = new HmiUpdateWorker();
            this.hmiUpdateWorker.addHmiUpdateWorkerListener(this);
        }
        if (this.dataBufferReaderWorker == null) {
            this.dataBufferReaderWorker = new DataBufferReaderWorker(this.stream);
            this.dataBufferReaderWorker.addDataBufferReaderWorkerListener(this);
        }
        // The update worker is started before the reader that feeds processCommsSample.
        this.hmiUpdateWorker.start();
        this.dataBufferReaderWorker.start();
    }

    /**
     * Stop hmi update worker and data buffer reader worker.
     */
    public void stop() {
        // The reader is resumed and then stopped. Unlike widgetDisposed, this path does not remove
        // this screen from the reader's listeners before the field is cleared.
        if (this.dataBufferReaderWorker != null) {
            this.dataBufferReaderWorker.resume();
            this.dataBufferReaderWorker.stop();
        }

        this.dataBufferReaderWorker = null;
        if (this.hmiUpdateWorker != null) {
            this.hmiUpdateWorker.stop();
        }
        this.hmiUpdateWorker = null;
    }

    /**
     * Stop HMI Update Worker.
     */
    public void stopHmiUpdateWorker() {
        // Only the update worker is stopped. The reader keeps delivering samples to
        // processCommsSample, and a later start builds a new update worker but calls start again
        // on the running reader.
        if (this.hmiUpdateWorker != null) {
            this.hmiUpdateWorker.stop();
        }

        this.hmiUpdateWorker = null;
    }

    /**
     * Create all HMI signals for the input module signal and their data bus signals.
     *
     * @param multiSignals
     *            Diagnostic module signals
     * @param converters
     *            Signal converters
     * @param configMap
     *            Mapping between signal and the corresponding live display configurations
     *
     * @return Created module HMI signals
     */
    private List<HmiSignal> createHmiSignals(final List<MultiSignal> multiSignals,
            final List<Converter<?>> converters, final Map<SignalId, SignalLiveDisplayConfiguration> configMap) {
        // A null multiSignals list gives an empty list. Entries whose MDL item yields no HMI
        // signal are dropped, and input order is kept; processCommsSample relies on that order
        // when it compares neighbouring MDL ids. No per-signal configuration map is passed on.
        HmiSignal hmiSignal = null;
        List<HmiSignal> hmiSignals = new ArrayList<HmiSignal>();

        if (multiSignals != null) {
            Application application = this.hmiApplication.getBundleApplication();

            for (MultiSignal multiSignal : multiSignals) {
                hmiSignal = createHmiSignal(multiSignal.getMDLItem(), null, converters, application, configMap);
                if (hmiSignal != null) {
                    hmiSignals.add(hmiSignal);
                }
            }
        }
        return hmiSignals;
    }

    /**
     * Create a HMI signal.
     *
     * @param mdlItem
     *            MDLItem to create a HMI signal for
     * @param signalLiveDisplayConfigurations
     *            Signals live display configuration
     * @param converters
     *            Signal converters
     * @param application
     *            The application bundle
     * @param configMapPS
     *            Mapping between signal and the corresponding live display configurations
     * @return The HMI signal
     */
    private HmiSignal createHmiSignal(final MDLItem mdlItem,
            final Map<SignalId, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations,
            final List<Converter<?>> converters, final Application application,
            final Map<SignalId, SignalLiveDisplayConfiguration> configMapPS) {
        // Create the correct HMI signal
        HmiSignal hmiSignal = getHmiSignalObject(mdlItem, application);

        // A converter is attached only when an HMI signal was created; a null result is returned
        // unchanged and filtered out by the caller.
        if (hmiSignal != null) {
            setHmiSignalConverter(mdlItem, converters, hmiSignal);

            // create signal id from hmi Signal.
            int nodeAddress = hmiSignal.getNodeAddress();
            new SignalId(nodeAddress, hmiSignal.getName(), hmiSignal.getSignalID(), hmiSignal.getLsb(),
                    hmiSignal.getMsb());
        }
        return hmiSignal;
    }

    /**
     * Get HMI signal object.
     *
     * @param mdlItem
     *            MDL item to create HMI signal for
     * @param application
     *            The application
     * @return The HMI signal
     */
    private static HmiSignal getHmiSignalObject(final MDLItem mdlItem, final Application application) {
        Object result = null;

        // Commands are tested first. Signals flagged isVcmm become VMMSignal, wrapped in a new
        // MMSignal unless they already are one, and other signals become plain HmiSignal. Any
        // other MDLItem leaves result null, so null is returned.
        if (mdlItem instanceof Command) {
            result = new HmiCommandSignal((Command) mdlItem, application);
        }
        else if (mdlItem instanceof Signal) {
            if (mdlItem.isVcmm()) {
                MMSignal mmSignal = (mdlItem instanceof MMSignal) ? (MMSignal) mdlItem : new MMSignal((Signal) mdlItem);
                result = new VMMSignal(mmSignal, application);
            }
            else {
                result = new HmiSignal((Signal) mdlItem, application);
            }
        }
        // The cast assumes every object created above is an HmiSignal.
        return (HmiSignal) result;
    }

    /**
     * Set converter for HMI signal.
     *
     * @param mdlItem
     *            MDLItem to create a HMI signal for
     * @param converters
     *            Signal converters
     * @param hmiSignal
     *            The HMI signal to set converter for
     */
    private void setHmiSignalConverter(final MDLItem mdlItem, final List<Converter<?>> converters,
            final HmiSignal hmiSignal) {
        // Get the correct converter
        Converter<?> myConverter = AppDataBufferProcessor.setConverterAppSignals(this.hmiApplication.getBundleApplication()
                , hmiSignal, converters);

        // When a converter is found, the signal gets it with a fresh empty state map of its own.
        // When none is found, the signal still goes into the list without a converter, and only a
        // warning is logged.
        if (myConverter != null) {
            TreeMap<Integer, ConverterState> stateMap = new TreeMap<Integer, ConverterState>();
            hmiSignal.setConverter(hmiSignal.getMyCommsSignal(), myConverter, stateMap);
        }
        else {
            LOG.warn("Converter not found for HMI signal " + hmiSignal.getAcronym());
        }
    }

    /**
     * Intentionally empty, like resetTriggerFlags and updateTableView: this screen shows only
     * plots, so only updatePlotView does work.
     */
    @Override
    public void updateDigitalView(final boolean forceUpdate) {

    }

    @Override
    public void updatePlotView() {
        // The container is checked for null and disposal first. The redraw holds the hmiSignals
        // lock so it never interleaves with processCommsSample updating signal values.
        if (this.xyplotContainer != null && !this.xyplotContainer.isDisposed()) {
            synchronized (this.hmiSignals) {
                this.xyplotContainer.updateWidgetsView();
            }
        }
    }

    @Override
    public void resetTriggerFlags() {

    }

    @Override
    public void updateTableView() {

    }

    @Override
    public void processCommsSample(final VehicleCommsSample vehicleCommsSample) {
        // For each data-acquisition signal in the sample, the whole hmiSignals list is walked.
        // Write-only, static and diagnostic-command entries are skipped. When updateSignal returns
        // true, the signal's widget and any associated application signals that are HmiSignals are
        // refreshed.
        synchronized (this.hmiSignals) {
            Iterator<? extends com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal> signalIterator = vehicleCommsSample
                    .getSignals().iterator();

            while (signalIterator.hasNext()) {
                com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal = signalIterator
                        .next();
                // index mirrors the position of the for-each element so that the current entry can
                // be compared with the next one in the list.
                int index = 0;

                for ( HmiSignal hmiSignal : this.hmiSignals) {
                    if (!hmiSignal.isWriteOnly() && !(hmiSignal instanceof HmiStaticSignal)
                            && !hmiSignal.isDiagnosticCommand()) {
                        if (hmiSignal.updateSignal(vehicleCommsSample, dataAqSignal)) {
                            updateWidgetData(hmiSignal);
                            // if there are content based widgets that associate with this signal,
                            // calling updateSignal slightly differs, because certain
                            // VMM signal is not in the MDL but in the signal list
                            Set<ApplicationSignal> associatedApplicationSignals = hmiSignal
                                    .getAssociatedApplicationSignals();
                            if (associatedApplicationSignals != null) {
                                Iterator<ApplicationSignal> iterator = associatedApplicationSignals
                                        .iterator();
                                while (iterator.hasNext()) {
                                    ApplicationSignal applicationSignal = iterator.next();
                                    if (applicationSignal instanceof HmiSignal) {
                                        updateWidgetData((HmiSignal) applicationSignal);
                                    }
                                }
                            }

                            // On the last entry, the walk for this data signal ends. Otherwise,
                            // when the next entry shares the MDL id, index advances and the loop
                            // continues. For example, with [A id 5, B id 5, C id 7], an update on
                            // A moves index from 0 to 1 and B is tested next; an update on C at
                            // index 2 breaks.
                            if (index == this.hmiSignals.size() - 1) {
                                break;
                            }
                            else if (this.hmiSignals.get(index).getMDLItem().getMdlId() == this.hmiSignals
                                    .get(index + 1).getMDLItem().getMdlId()) {
                                index++;
                                continue;
                            }
                        }
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Update widget data for the input HMI signal.
     *
     * @param hmiSignal
     *            The HMI signal to update widget for
     */
    private void updateWidgetData(final HmiSignal hmiSignal) {
        // Skipped when the container is missing or already disposed, so samples that arrive during
        // disposal do not touch dead widgets.
        if (this.xyplotContainer != null && !this.xyplotContainer.isDisposed()) {
            this.xyplotContainer.updateWidgetData(hmiSignal);
        }
    }

    /**
     * Set result based on peak Position
     *
     * @param result
     *            The test result
     * @param value
     *            Difference between peak CMD and POS
     * @param timeToDecrement
     *            Time taken to decrement to 8-12%
     * @param timeToReachPeak
     *            Time taken to reach 88-92%
     * @param peakPositionTimestamp
     *            Timestamp of the peak position
     */
    public void setResult(final String result, final double value, final long timeToDecrement,
            final long timeToReachPeak, final long peakPositionTimestamp) {
        // All widget changes run inside the runnable passed to DisplayUtils.asyncExec. The
        // parameters are final so the runnable can capture them.
        DisplayUtils.asyncExec(new Runnable() {

            @Override
            public void run() {
                // The result type property defaults to 2. Type 1 appends only the value
                // difference; type 2 appends the timings and then the value; any other number
                // leaves just the pass or fail message.
                int resultType = PropertyManager.getIntProperty("turbovane.result.type", 2);
                String passMessage = Translator.getMessage("turbovane.result.success.message");
                String failedMessage = Translator.getMessage("turbovane.result.failure.message");
                // A null or empty result leaves the label text unchanged, but the strip is still
                // shown below. Only the exact, case-sensitive string "Pass" selects the pass
                // message; any other non-empty text selects the failure message.
                if (result != null && !result.equals("")) {
                    String message;
                    if (result.equals("Pass")) {
                        message = passMessage;
                    }
                    else {
                        message = failedMessage;
                    }
                    if (resultType == 1) {
                        message = message + " \n Value difference between Peak CMD and POS did : " + value;
                    }
                    else if (resultType == 2) {
                        /* Adding peak and decrement timings */
                        if (peakPositionTimestamp > 0) {
                            // A positive peak timestamp reports the time to reach the peak band,
                            // -1 reports that it was not reached along with the time spent, and 0
                            // or any other negative value adds neither line. For example, "Pass"
                            // with timestamp 1200, timeToReachPeak 350, timeToDecrement 0 and
                            // value 1.5 gives the pass message, then a 350 ms line, then the
                            // difference of 1.5.
                            message = message + "\nTime taken to reach 88-92% " + " : " + timeToReachPeak + " ms";
                        }
                        else if (peakPositionTimestamp == -1) {
                            message = message + "\nCould not reach 88-92% " + ". Time spent " + " : " + timeToReachPeak
                                    + " ms";
                        }
                        // The decrement line is added only when the time is positive, so a 0 from
                        // the caller omits it.
                        if (timeToDecrement > 0) {
                            message = message + "\nTime taken to down decrement to 8-12% from 88-92%: " + timeToDecrement
                                    + " ms";
                        }
                        message = message + " \n Difference between Peak CMD and POS did : " + value;

                    }
                    resultLabel.setText(message);
                }
                // The strip is revealed and laid out again on every call, so the new text wraps
                // within the label's fixed 75-pixel height hint.
                resultComposite.setVisible(true);
                resultComposite.layout();
            }
        });
    }

}

/*
 * Receives callbacks from a recording loader and uses them to drive a playback screen through
 * loading one recording. loadingStarted stores the screen's plot and digital widget containers.
 * prepareHmi stops the screen, disposes the old parser and timestamps, and rebuilds the signals
 * and widgets on the display thread. Comms, measurement and simulated samples are then matched to
 * HmiSignal objects, their timestamps go into a shared UnifiedTimestamps, and each updated signal
 * is pushed to the plot, digital and table widgets. When loading completes, a trigger timestamp is
 * worked out and tagged onto the plot series. The lookup maps, timestamps object and parser are
 * reset by each prepareHmi, and the sample callbacks read the signal list it builds.
 */
package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.time.TimeConverter;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.xyplot.XyPlotSeries;
import com.melbevan.fdt.hmi.datalogger.SignalsInCommandedMode;
import com.melbevan.fdt.hmi.datalogger.livedisplay.DigitalWidgetsContainer;
import com.melbevan.fdt.hmi.datalogger.livedisplay.LiveDisplayHelper;
import com.melbevan.fdt.hmi.datalogger.livedisplay.PlotWidgetsContainer;
import com.melbevan.fdt.hmi.datalogger.livedisplay.TableViewScreen;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.MeasurementModuleDataParser;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.cache.MmDataFileCache;
import com.melbevan.fdt.hmi.datalogger.playback.unifiedtimestamps.InFileTimestampBuffer;
import com.melbevan.fdt.hmi.datalogger.playback.unifiedtimestamps.TimestampGroup;
import com.melbevan.fdt.hmi.datalogger.playback.unifiedtimestamps.UnifiedTimestamps;
import com.melbevan.fdt.hmi.datalogger.recording.Recording;
import com.melbevan.fdt.hmi.datalogger.recording.RecordingData;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MeasurementSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.MetaDataEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Widget work that must run on the display thread is wrapped in DisplayUtils.syncExec Runnables.
 * Container updates in updateWidgetData are made directly from the calling thread.
 */
public class PlaybackScreenRecordingLoaderWorkerListener implements RecordingLoaderWorkerListener {

    private static final Logger LOG = LoggerFactory.getLogger(PlaybackScreenRecordingLoaderWorkerListener.class);

    private DlPlaybackScreenImpl playbackScreen;
    private List<HmiSignal> hmiSignals;
    private List<VMMSignal> vmmSignals;
    /**
     * Keyed by the SignalId object and used by updateSimulatedHmiData. It is cleared and refilled
     * each time the signals are rebuilt.
     */
    private Map<SignalId, HmiSignal> signalIDToHmiSignalMap = new HashMap<>();

    /**
     * Keyed by the string from HmiSignal.getSignalID, which differs from the getSignalId object
     * key above. Meta data events look signals up here.
     */
    private Map<String, HmiSignal> signalIDStringToHmiSignalMap = new HashMap<>();

    /**
     * Both containers are null until loadingStarted runs, which is why every use checks for null
     * and disposal.
     */
    private PlotWidgetsContainer plotWidgetsContainer;
    private DigitalWidgetsContainer digitalWidgetsContainer;
    /**
     * Recreated on each prepareHmi and handed to the parser in updateMeasurementModuleDataParser,
     * so both write to the same timeline.
     */
    private UnifiedTimestamps unifiedTimestamps;
    /**
     * Holds the id of the first measurement signal that accepted a sample after the last
     * prepareHmi; it is not read anywhere in this class.
     */
    private SignalId unifiedTimestampsMeasurementSignal = null;
    private MeasurementModuleDataParser measurementModuleDataParser = null;
    /**
     * A copy built in prepareHmi; its post trigger duration is read again when the low-res trigger
     * is worked out.
     */
    private LiveDisplayConfiguration liveDisplayConfig;
    /**
     * Fetched from the screen during prepareHmi and may be null, so table updates check it first.
     */
    private TableViewScreen tableViewScreen;

    public PlaybackScreenRecordingLoaderWorkerListener(DlPlaybackScreenImpl playbackScreen) {
        this.playbackScreen = playbackScreen;
    }

    @Override
    public void loadingStarted(String recordingReference) {
        LOG.debug("Loading \"{}\"...", recordingReference);

        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // The containers are fetched inside syncExec so they are read on the display
                // thread before any sample updates use them.
                plotWidgetsContainer = playbackScreen.getPlotWidgetsContainer();
                digitalWidgetsContainer = playbackScreen.getDigitalWidgetsContainer();
                playbackScreen.loadingStarted();
            }
        });
    }

    /**
     * Returns the object from the last prepareHmi, or null before the first one; after disposal
     * the reference is still returned.
     */
    public UnifiedTimestamps getUnifiedTimestamps() {
        return unifiedTimestamps;
    }

    @Override
    public void prepareHmi(final Recording recording, LiveDisplayConfiguration liveDisplayConfiguration) {
        // Builds a new configuration object from the incoming one, so replacing its signal
        // configurations below leaves the caller's object unchanged.
        liveDisplayConfig = new LiveDisplayConfiguration(liveDisplayConfiguration.getDescription(),
                liveDisplayConfiguration.getSystemId(), liveDisplayConfiguration.getGroupId(),
                liveDisplayConfiguration.getEngineModel(), liveDisplayConfiguration.getType(),
                liveDisplayConfiguration.getPlaybackDuration(), liveDisplayConfiguration.getPreTriggerDuration(),
                liveDisplayConfiguration.getSignalLiveDisplayConfigurations());

        // Check the flag from HmiConfiguration if similar recording set then use the LiveDisplayConfiguration from LiveDisplay
        if(!HmiConfigurations.getUnSimilarRecordings() ) {
            LOG.info("Similar Recordings Found in Plotting XY plots in playback");
            // When the recordings are similar, the screen's current per-signal configurations
            // replace the recording's, so the existing plot setup carries over.
            liveDisplayConfig.setSignalLiveDisplayConfigurations(playbackScreen.getSignalLiveDisplayConfigurations());
        }

        /* Stop threads */
        LOG.debug("Stopping threads.");
        // The screen is stopped before the parser and timestamps are disposed and replaced below.
        playbackScreen.stop(true);

        /* dispose Measurement Module Data Parser - If one exists*/
        playbackScreen.disposeMeasurementModuleDataParser();
        // The screen's own parser reference is disposed by the call above; this clears the
        // separate reference held here.
        measurementModuleDataParser = null;

        /* (Re)create unified timestamps */
        LOG.debug("Unified timestamps are enabled.");
        if (unifiedTimestamps != null) {
            // The old timestamps are disposed before a new object replaces them at the reset
            // below.
            unifiedTimestamps.dispose();
        }

        /* Cleanup any unused timestamps cache (DAQ)*/
        InFileTimestampBuffer.cleanupOldTimestampBufferCacheFiles();

        /* Cleanup any unused measurement data cache */
        MmDataFileCache.deleteOldCacheFiles(PropertyManager.getIntProperty("mmdata.cache.retention.days", 7));

        // Reset so the next measurement sample caches a new signal id for this recording.
        unifiedTimestampsMeasurementSignal = null;
        unifiedTimestamps = new UnifiedTimestamps();

        // Resets all the commanded values to default values
        playbackScreen.clearsCommandSignalInformation();

        LOG.debug("Disposing of current controls....");
        /* Delete the previous Playback Bar and all plot and digital widgets */
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                playbackScreen.disposePlaybackBar();
                playbackScreen.disposeAllPlotAndDigitalWidgets();
                // The scroll composites are laid out again after disposal so they no longer
                // reserve space for the removed widgets.
                playbackScreen.layoutDigitalAndPlotScrollComposites();
            }
        });

        LOG.debug("Creating new controls....");
        // The steps here depend on order: signals are built before being given to the screen, zoom
        // ranges are set before widgets are created, the playback bar follows the widgets, and
        // layout runs once they all exist.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                /* Initialize Live Display variables based on live display configuration */
                playbackScreen.initialisePlaybackVariablesRealMode(recording, liveDisplayConfig);
                // Both containers receive the possibly replaced signal configurations chosen
                // above.
                playbackScreen.setSignalConfigurationOnDigitalAndPlotContainers(liveDisplayConfig.getSignalLiveDisplayConfigurations());

                // setup Hmi signals
                createHmiAndVmmSignalsFromConfiguration(recording, liveDisplayConfig);
                playbackScreen.setHmiAndVmmSignals(hmiSignals, vmmSignals);

                // re-setup command bar toggle buttons - if needed
                playbackScreen.getCommandBar().setToggleButtonStateOnSwitchRecording();

                /* Set zoom values of all plot widgets. */
                playbackScreen.initialiseZoomRanges();

                /* Creates Digital and Plot Widgets */
                playbackScreen.createDigitalAndPlotWidgets(liveDisplayConfig);

                /* Creates new Playback Bar */
                playbackScreen.createPlaybackBar();

                /* Perform layout of digital and plot scroll composites to correctly position widgets widgets */
                playbackScreen.layoutDigitalAndPlotScrollComposites();

                /* Set the comms timestamp converter for this recording */
                playbackScreen.setCommsTimestampConverter(recording);

                /* Initialise manual triggers */
                playbackScreen.setManualRecordingState(liveDisplayConfig);

                //Set the recording start timestamp
                playbackScreen.setRecordingStartTimestamp(liveDisplayConfig.getRecordingStartTime());

                //Obtain the TableView screen
                tableViewScreen = playbackScreen.getTableViewScreen();
            }
        });

    }

    /**
     * Re-keys the configuration map from Signal to SignalId, builds HmiSignals from the
     * recording's multi signals with those settings, derives the VMM signals from them, and
     * refills both lookup maps.
     */
    public void createHmiAndVmmSignalsFromConfiguration(Recording recording, LiveDisplayConfiguration liveDisplayConfig) {
        LOG.debug("Number of MultSignals is: " + recording.getMultiSignals().size());

        /* Create a new map with SignalID as the key - will be used to create the HMI signals */
        Map<SignalId, SignalLiveDisplayConfiguration> signalLiveDisplayConfigurations = new HashMap<>();
        Map<Signal, SignalLiveDisplayConfiguration> tempConfigs = liveDisplayConfig.getSignalLiveDisplayConfigurations();
        // Raw types are used, so each key and value is cast below.
        Set set = tempConfigs.entrySet();
        Iterator entries = set.iterator();

        while (entries.hasNext()) {
            Entry tempEntry = (Entry) entries.next();
            Signal tempSignal = (Signal) tempEntry.getKey();
            int nodeAddress = tempSignal.getNodeAddress();
            if (nodeAddress == MeasurementHelper.getProbeNodeAddress()) {
                // A signal on the probe node address is keyed under the address
                // makeProbeNodeAddress(1) returns instead.
                nodeAddress = MeasurementHelper.makeProbeNodeAddress(1);
            }
            SignalId tempID = new SignalId(nodeAddress, tempSignal.getName(), tempSignal.getSignalId(), tempSignal.getLsb(), tempSignal.getMsb());
            // Two signals giving equal SignalIds collapse into one entry; the one iterated later
            // wins.
            signalLiveDisplayConfigurations.put(tempID, (SignalLiveDisplayConfiguration) tempEntry.getValue());
        }

        // The boolean argument after the converters is true only when the screen's tool type is
        // CFR.
        hmiSignals = LiveDisplayHelper.createHmiSignals(recording.getMultiSignals(), recording.getConvertersListWrapper(), true,
                playbackScreen.getToolType() == ToolType.CFR, signalLiveDisplayConfigurations);

        vmmSignals = LiveDisplayHelper.getVmmSignalsFromHmiSignals(hmiSignals);

        LOG.debug("Number of HMI signals created is: " + hmiSignals.size());

        // Cleared before refilling so no signal from the previous recording can still be found.
        signalIDToHmiSignalMap.clear();
        signalIDStringToHmiSignalMap.clear();

        for (HmiSignal hmiSignal : hmiSignals) {
            signalIDToHmiSignalMap.put(hmiSignal.getSignalId(), hmiSignal);

            // If two HmiSignals share an id, the later one in the list replaces the earlier in
            // each map.
            signalIDStringToHmiSignalMap.put(hmiSignal.getSignalID(), hmiSignal);
        }
    }

    @Override
    public void updateSimulatedHmiData(long time, final SignalId signalId, ByteCollection rawValue) {
        // Samples whose SignalId matches no signal are ignored, as are samples the signal rejects.
        final HmiSignal hmiSignal = signalIDToHmiSignalMap.get(signalId);
        if (hmiSignal != null && hmiSignal.updateSignal(time, signalId, rawValue)) {
            // The signal's timestamp is recorded as it is, without the stream-to-device conversion
            // used for comms samples.
            unifiedTimestamps.addTimestamp(TimestampGroup.LOW_RES_LINK_STREAM_DATA, hmiSignal.getTimestampMicroSeconds());
            updateWidgetData(hmiSignal);

            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    if(tableViewScreen != null && !tableViewScreen.isDisposed()){
                        tableViewScreen.updateWidgetData(hmiSignal);
                    }
                }
            });
        }
    }

    @Override
    public void updateHmiData(VehicleCommsSample sample) {
        // Every sample signal is offered to the HmiSignals in list order; each signal that accepts
        // it is updated and pushed to the widgets and table.
        for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : sample.getSignals()) {
            // index follows the list position only while it keeps being advanced at the loop's
            // end; the continue below skips that advance.
            int index = 0;
            for (HmiSignal hmiSignal : hmiSignals) {
                if (hmiSignal.updateSignal(sample, dataAqSignal)) {
                    if (unifiedTimestamps != null) {
                        // The stream timestamp is converted to device time before being recorded,
                        // with the converter set for the recording in prepareHmi.
                        long timestampMicroSeconds = LiveDisplayHelper.getCommsTimestampConverter()
                                .streamToDeviceTimestamp(hmiSignal.getTimestampMicroSeconds());
                        unifiedTimestamps.addTimestamp(TimestampGroup.LOW_RES_LINK_STREAM_DATA, timestampMicroSeconds);
                    }
                    updateWidgetData(hmiSignal);
                    //To get the Captured Data on the TableView
                    DisplayUtils.syncExec(new Runnable() {
                        @Override
                        public void run() {
                            if(tableViewScreen != null && !tableViewScreen.isDisposed()){
                                tableViewScreen.updateWidgetData(hmiSignal);
                            }
                        }
                    });
                    // After a match, the scan ends once index has reached the last list position.
                    if (index == (hmiSignals.size() - 1)) {
                        break;
                    }
                    // When the signal at index and the next share an MDL id, the loop moves on
                    // without advancing index; otherwise index advances as usual.
                    if (hmiSignals.get(index).getMDLItem().getMdlId() == hmiSignals.get(index + 1).getMDLItem().getMdlId()) {
                        continue;
                    }
                }
                index++;
            }
        }
    }

    private void updateWidgetData(HmiSignal hmiSignal) {
        // Each container is skipped on its own when absent or disposed, so one closed view does
        // not stop updates to the other.
        if (plotWidgetsContainer != null && !plotWidgetsContainer.isDisposed()) {
            plotWidgetsContainer.updateWidgetData(hmiSignal);
        }
        if (digitalWidgetsContainer != null && !digitalWidgetsContainer.isDisposed()) {
            digitalWidgetsContainer.updateWidgetData(hmiSignal);
        }
    }

    @Override
    public void loadingComplete(final boolean success, final RecordingMetaVehicleFile recordingMetaFile, final Recording recording) {

        // The trigger is applied and the screen is completed in one syncExec, so both happen on
        // the display thread in that order.
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                // The trigger is applied to all series before playbackScreen.loadingComplete runs,
                // so the screen completes with series already tagged. A failed load has no
                // recording.
                if (recording != null) {
                    extractAndApplyLowResTriggerTimestamp(recording);
                }
                playbackScreen.loadingComplete(success, recordingMetaFile);
            }
        });
        // To check the SignalSpec file is present or not
        if (recording != null) {
            // Runs after the syncExec above, and only when a recording was produced.
            playbackScreen.checkSignalSpec(recording);
        }
    }

    /**
     * Prefers the DAQ record start time as the trigger; if any of the three DAQ times is zero, it
     * falls back to the last unified timestamp minus the post trigger duration. For example, if
     * the last timestamp is 12,000,000 and secondsToMicroSeconds turns 2 s into 2,000,000, the
     * trigger becomes 10,000,000.
     */
    private void extractAndApplyLowResTriggerTimestamp(Recording recording) {
        // The first timestamp is only logged; either value may be null when nothing was recorded.
        Double fistTimestamp = unifiedTimestamps.seekFirstTimestamp();
        Double lastTimestamp = unifiedTimestamps.seekLastTimeStamp();
        LOG.debug(String.format("fistTimestamp=%.3f, lastTimestamp=%.3f", fistTimestamp, lastTimestamp));

        // obtain timestamps from DAQ event
        RecordingData recordingData = recording.getRecordingData();
        long recordStartTimestampDaq = recordingData.getRecordStartTimeStamp();
        long recordEndTimestampDaq = recordingData.getRecordLastSampleTime();
        long recordFirstTimestampDaq = recordingData.getRecordFirstSampleTime();
        // All three DAQ times must be non-zero; if any is zero, none is converted and the fallback
        // below is used.
        boolean hasDaqEventTimestamp = recordStartTimestampDaq != 0 && recordEndTimestampDaq != 0 && recordFirstTimestampDaq != 0;
        if (hasDaqEventTimestamp) {
            LOG.debug("Adjusting DAQ event timestamps to obtain device timestamps...");
            // Converted from stream to device time so the trigger lies on the same base as the
            // comms timestamps recorded earlier.
            recordStartTimestampDaq = LiveDisplayHelper.getCommsTimestampConverter().streamToDeviceTimestamp(recordStartTimestampDaq);
            recordEndTimestampDaq = LiveDisplayHelper.getCommsTimestampConverter().streamToDeviceTimestamp(recordEndTimestampDaq);
            recordFirstTimestampDaq = LiveDisplayHelper.getCommsTimestampConverter().streamToDeviceTimestamp(recordFirstTimestampDaq);
        }
        LOG.debug(String.format("recordFirstTimestampDaq=%d, recordStartTimestampDaq=%d, recordEndTimestampDaq=%d", recordFirstTimestampDaq,
                recordStartTimestampDaq, recordEndTimestampDaq));

        // determine trigger timestamp to use
        Double triggerTimestamp = null;
        if (hasDaqEventTimestamp) {
            triggerTimestamp = (double) recordStartTimestampDaq;
            LOG.debug(String.format("Using DAQ event trigger timestamp: %.3f", triggerTimestamp));
        }
        else {
            LOG.info("No DAQ event trigger timestamp found, using post trigger duration to calculate approx trigger timestamp!");
            double postTriggerDurationMicroSeconds = TimeConverter.secondsToMicroSeconds(liveDisplayConfig.getPostTriggerDuration());
            // With no unified timestamps there is no last value, and the trigger stays null.
            if (lastTimestamp != null) {
                triggerTimestamp = lastTimestamp - postTriggerDurationMicroSeconds;
                LOG.info(String.format("Calculated trigger timestamp is %.3f", triggerTimestamp));
            }
        }

        if (triggerTimestamp == null) {
            LOG.warn("Could not determine the trigger timestamp!");
        }

        // The timestamps object receives the trigger even when null, while the plots are tagged
        // only for a non-null value.
        unifiedTimestamps.setTiggerTimestamp(triggerTimestamp);
        applytriggerTimestampsforallPlots(triggerTimestamp);
    }

    /**
     * Takes the trigger from the measurement module data parser. The first getter call only checks
     * that it can be made; its result is discarded, which is what the FindBugs suppression covers.
     */
    @SuppressFBWarnings("RV_RETURN_VALUE_IGNORED_NO_SIDE_EFFECT")
    public void extractAndApplyHighResTriggerTimestamp() {
        Double triggerTimestamp = null;

        /* Make sure we have a valid trigger timestamp */
        boolean checkMeasure = true;
        try
        {
            measurementModuleDataParser.getHighResTriggerTimestampMicroSeconds();
        }
        catch (NullPointerException ne)
        {
            // A NullPointerException, which includes the case of no parser being set, leaves the
            // trigger null.
            checkMeasure = false;
            LOG.error("Returned Null don't use", ne);
        }
        if (checkMeasure)
        {
            // The getter is called again for the null check and the value, so it is read up to
            // three times in all.
            if (measurementModuleDataParser != null && measurementModuleDataParser.getHighResTriggerTimestampMicroSeconds() != null) {
                triggerTimestamp = (double) measurementModuleDataParser.getHighResTriggerTimestampMicroSeconds();
                LOG.info(String.format("Using MM Data file trigger timestamp: %.3f", triggerTimestamp));
            }
        }
        if (triggerTimestamp == null) {
            LOG.warn("Could not determine the trigger timestamp!");
        }

        unifiedTimestamps.setTiggerTimestamp(triggerTimestamp);
        applytriggerTimestampsforallPlots(triggerTimestamp);
    }

    /**
     * Each of the three targets is tagged only when present and the trigger is non-null; the table
     * view is not checked for disposal here.
     */
    private void applytriggerTimestampsforallPlots(Double triggerTimestamp) {
        if (plotWidgetsContainer != null && triggerTimestamp != null) {
            applyTriggerTimestamp(plotWidgetsContainer.getXyPlotSeriesList(), triggerTimestamp);
        }
        if (digitalWidgetsContainer != null && triggerTimestamp != null) {
            applyTriggerTimestamp(digitalWidgetsContainer.getXyPlotSeriesList(), triggerTimestamp);
        }
        if(tableViewScreen != null && triggerTimestamp != null){
            applyTriggerTimestamp(tableViewScreen.getXyPlotSeriesList(), triggerTimestamp);
        }
    }

    /**
     * The Double is unboxed on entry, so callers must pass a non-null trigger, which the checks
     * above ensure.
     */
    private void applyTriggerTimestamp(List<XyPlotSeries> list, double triggerTimestampMicroSeconds) {
        // itterate through the list of series and tag them with trigger timestamp
        for (XyPlotSeries series : list) {
            series.setTriggerTimestamp(triggerTimestampMicroSeconds);
        }
    }

    @Override
    public void updateHmiData(MeasurementSample measurementSample) {

        /* Check if any of our signals match with this measurement sample */

        /* Update Live Display */
        for (com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal dataAqSignal : measurementSample.getSignals()) {
            // Only signals whose MDL item is VCMM are considered, and the first that accepts a
            // sample signal ends the inner loop, so at most one HmiSignal is updated per sample
            // signal.
            for (HmiSignal hmiSignal : hmiSignals) {

                /* Ensure this is a measurement signal */
                if (hmiSignal.getMDLItem().isVcmm()) {
                    /* Now pass the sample into the HMI signal */
                    if (hmiSignal.updateSignal(measurementSample, dataAqSignal)) {
                        /* Record the timestamp of the measurement event */
                        if (unifiedTimestamps != null) {
                            // Only the first accepting signal's id is cached; later matches leave
                            // it unchanged until prepareHmi resets it.
                            if (unifiedTimestampsMeasurementSignal == null) {
                                unifiedTimestampsMeasurementSignal = hmiSignal.getSignalId(); // cache signalId
                            }
                            long timestampMicroSeconds = LiveDisplayHelper.getCommsTimestampConverter()
                                    .streamToDeviceTimestamp(hmiSignal.getTimestampMicroSeconds());
                            // Measurement samples go to their own timestamp group, separate from
                            // the comms link group.
                            unifiedTimestamps.addTimestamp(TimestampGroup.LOW_RES_MEASUREMENT_STREAM_DATA, timestampMicroSeconds);
                        }

                        updateWidgetData(hmiSignal);
                        DisplayUtils.syncExec(new Runnable() {
                            @Override
                            public void run() {
                                if(tableViewScreen != null && !tableViewScreen.isDisposed()){
                                    tableViewScreen.updateWidgetData(hmiSignal);
                                }
                            }
                        });

                        /* We found a match so exit the for loop as will not be any more */
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shares the parser with the screen, gives it the VMM signals and the current unified
     * timestamps, then connects each VCMM signal's widgets to it. It reads the signal lists built
     * by prepareHmi.
     */
    @Override
    public void updateMeasurementModuleDataParser(MeasurementModuleDataParser measurementModuleDataParser) {
        // Update internally
        this.measurementModuleDataParser = measurementModuleDataParser;

        // Update reference in widgets
        playbackScreen.setMeasurementModuleDataParser(measurementModuleDataParser);
        // Set signals
        measurementModuleDataParser.setMeasurementSignals(vmmSignals);

        /* Also set the unified timestamps object */
        measurementModuleDataParser.setUnifiedTimestamps(unifiedTimestamps);

        // Complete widget updates
        for (HmiSignal hmiSignal : hmiSignals) {

            if (hmiSignal.getMDLItem().isVcmm()) {
                updateMeasurementModuleDataParser(measurementModuleDataParser, hmiSignal);
            }
        }
    }

    /**
     * Hands the parser to both containers for this signal, then registers the screen's parser
     * listener. The contains check keeps the listener registered once, even though this runs for
     * every VCMM signal.
     */
    public void updateMeasurementModuleDataParser(MeasurementModuleDataParser measurementModuleDataParser, HmiSignal hmiSignal) {
        if (plotWidgetsContainer != null && !plotWidgetsContainer.isDisposed()) {
            plotWidgetsContainer.updateMeasurementModuleDataParser(measurementModuleDataParser, hmiSignal);
        }
        if (digitalWidgetsContainer != null && !digitalWidgetsContainer.isDisposed()) {
            digitalWidgetsContainer.updateMeasurementModuleDataParser(measurementModuleDataParser, hmiSignal);
        }

        DlPlaybackScreenMmDataParserListenerImpl mmDataParserListener = playbackScreen.getDlPlaybackScreenMmDataParserListenerImpl();
        if (!measurementModuleDataParser.getMeasurementModuleDataParserListeners().contains(mmDataParserListener)) {
            measurementModuleDataParser.addMeasurementModuleDataParserListener(mmDataParserListener);
        }
    }

    @Override
    public void updateHmiMetaDataEvent(MetaDataEvent metaDataEvent) {
        // The screen turns the event into commanded-mode information whose string id selects the
        // signal; an id with no matching signal updates nothing.
        SignalsInCommandedMode signalsInCommandedMode = playbackScreen.processMetaDataEvent(metaDataEvent);
        HmiSignal hmiSignal = signalIDStringToHmiSignalMap.get(signalsInCommandedMode.getSignalId());

        if (hmiSignal != null) {
            if (plotWidgetsContainer != null && !plotWidgetsContainer.isDisposed()) {
                // Both containers receive the event's own timestamp along with the commanded-mode
                // information.
                plotWidgetsContainer.updateWidgetDataMetaDataEvent(hmiSignal, signalsInCommandedMode, metaDataEvent.getTimestamp());
            }
            if (digitalWidgetsContainer != null && !digitalWidgetsContainer.isDisposed()) {
                digitalWidgetsContainer.updateWidgetDataMetaDataEvent(hmiSignal, signalsInCommandedMode, metaDataEvent.getTimestamp());
            }
        }
    }

    @Override
    public void updateHmiTriggerInformation(Map<Integer, Map<String, Long>> triggerSignalMap) {
        // For each signal, the inner maps are searched in the order the outer map yields them, and
        // the first one holding the signal's id supplies its armed timestamp. A signal found in
        // none is set to 0, so for example an id present only in the second inner map with 5,000
        // gets 5,000, and an absent id gets 0.
        for (HmiSignal hmiSignal : hmiSignals) {
            long triggerTimeMicroSeconds = 0;
            String signalID = hmiSignal.getSignalID();
            Collection<Map<String, Long>> triggerSignalMapValues = triggerSignalMap.values();

            for (Map<String, Long> triggerSignalMapValue : triggerSignalMapValues) {
                Long triggerValue = triggerSignalMapValue.get(signalID);
                if (triggerValue != null) {
                    triggerTimeMicroSeconds = triggerValue;
                    break;
                }
            }
            hmiSignal.setTriggerArmedTimestamp(triggerTimeMicroSeconds);
        }

    }

    /**
     * Always returns true. The unified timestamps are disposed only when a parser existed, and the
     * timestamps reference is kept, so getUnifiedTimestamps still returns the disposed object.
     */
    public boolean disposeMeasurementModuleDataParser() {
        if (measurementModuleDataParser != null) {
            // dispose of the parser
            measurementModuleDataParser.dispose();
            measurementModuleDataParser = null;

            if (unifiedTimestamps != null) {
                unifiedTimestamps.dispose();
            }
        }
        return true;
    }

}

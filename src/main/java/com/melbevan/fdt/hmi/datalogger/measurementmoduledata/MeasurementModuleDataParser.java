/*
 * Decodes a recorded measurement data file into timestamped min/max samples and hands them to
 * registered listeners as events. Initialisation, run directly or queued on the worker thread
 * started by the constructor, first waits while the shared static upload marker names this file.
 * It then decodes channel headers to pick the fastest channel, fills and merges unified timestamps
 * when a collection is set, and can run one full parse to produce a text dump. parseDataSamples
 * reopens the decoder and walks each configured signal over all data blocks or only the visible x
 * range, then emits trigger samples per channel record. Abort and dispose flags end long loops by
 * throwing exceptions, which the public entry points catch.
 */
package com.melbevan.fdt.hmi.datalogger.measurementmoduledata;

import com.bosch.vcmm.measurement.vo.JMmApiConstants;
import com.bosch.vcmm.measurement.vo.MmChannelHeader;
import com.bosch.vcmm.measurement.vo.MmScopeHeader_2;
import com.melbevan.etis.runtime.services.measurement.core.utils.TimeUnits;
import com.melbevan.fdt.application.core.measurement.HighResMeasurementSample;
import com.melbevan.fdt.comms.measurement.MeasurementHelper;
import com.melbevan.fdt.hmi.core.application.HmiApplicationStopWatch;
import com.melbevan.fdt.hmi.core.time.TimeConverter;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.DataBufferSyncStatus.Status;
import com.melbevan.fdt.hmi.datalogger.measurementmoduledata.cache.MmDataFileCacheEntry;
import com.melbevan.fdt.hmi.datalogger.playback.unifiedtimestamps.TimestampGroup;
import com.melbevan.fdt.hmi.datalogger.playback.unifiedtimestamps.UnifiedTimestamps;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.channel.VcmmMinMaxType;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.MeasurementSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.MeasurementSignalImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.channel.ChannelConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.MeasurementSampleImpl;
import com.melbevan.otx.services.vehicle.model.MMSignal;
import com.melbevan.otx.services.vehicle.model.MinMaxType;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tec.units.ri.quantity.NumberQuantity;

/**
 * One instance serves one data file for its whole life. The header-derived fields below keep their
 * initial values until parseHeaderInformation has run, so sampling period, channel records and
 * timestamps are meaningful only after initialisation.
 */
public class MeasurementModuleDataParser {

    private static final Logger LOG = LoggerFactory.getLogger(MeasurementModuleDataParser.class);

    /**
     * Decoded through MeasurementBufferFileDecoder, and compared with the static upload marker to
     * decide whether initialisation must wait.
     */
    private File dataFile;

    /**
     * Holds a copy of the list last passed to setMeasurementSignals, replaced on each call.
     */
    private List<VMMSignal> vmmSignals = new ArrayList<>();
    /**
     * Built from vmmSignals, one entry per MMSignal only. The entries decide which channel records
     * are parsed, and trigger channels are matched back to them.
     */
    private List<MeasurementSignal> measurementSignals = new ArrayList<>();

    //
    // listeners for event notifications
    //
    private List<MeasurementModuleDataParserListener> listeners = new ArrayList<>();

    /**
     * Stays -1 until headers are parsed. After that it holds the smallest channel sampling period,
     * clamped to at least 1.
     */
    private long samplingPeriodPicoSeconds = -1;
    /**
     * The channel with the smallest sampling period. On equal periods the earliest record wins.
     * While this is null, populateUnifiedTimestamps does nothing.
     */
    private ChannelRecord fastestRateChannel = null;

    /**
     * Each buffer here is asked for its sync status by syncDataBuffersWithXVisibleRange. Nothing
     * in this class removes entries.
     */
    private List<PlaybackMeasurementModuleDataBuffer> playbackMeasurementModuleDataBuffers = new ArrayList<>();

    /**
     * Receives queued jobs for initialisation and visible-range syncing. It is started in the
     * constructor and stopped by dispose.
     */
    private MeasurementModuleDataParserWorker parserWorker;

    /**
     * Optional collection that populateUnifiedTimestamps fills with the fastest channel's block
     * times. mergeUnifiedTimestamps merges it, and the trigger timestamp falls back to it.
     */
    private UnifiedTimestamps unifiedTimestamps;
    /**
     * Time of the first high-res block, captured once per timestamp collection. It is cleared when
     * a new collection is set, and it is the starting point for a visible-range reparse.
     */
    private Double firstTimestampValueMicroSeconds = null;

    /**
     * Empty until headers are parsed. It becomes null if header parsing fails, and the two
     * timestamp getters read element 0.
     */
    private List<ChannelRecord> channelRecords = Collections.emptyList();
    /**
     * Created by parseHeaderInformation and reopened and closed by each parseDataSamples run. It
     * is set back to null when header parsing fails.
     */
    private MeasurementBufferFileDecoder buffer = null;

    /**
     * Guarded by the synchronized abort methods. It is cleared at the start of every
     * parseDataSamples run, so only a request made during a run stops it.
     */
    private boolean abortParse = false;
    private boolean parserInitialised = false;
    /**
     * Volatile because dispose may set it from another thread while loops on the worker read it.
     * The flag is never reset once set.
     */
    private volatile boolean disposing = false;

    /**
     * 1000 × 1000 = 1,000,000 picoseconds per microsecond, used for both conversion directions.
     */
    private static final long PICOSECONDSPERMICROSECOND = 1000L * 1000L;

    /**
     * Shared by every parser instance and read and written only through the class-level
     * synchronized accessors. It names the file still being uploaded, or is null.
     */
    private static File currentlyUploadingDataFileFromVcmm;

    /**
     * Timings are keyed by string: each addStartTime here is paired with a logStopWatchEntry using
     * the same key, which reads and removes the entry.
     */
    private HmiApplicationStopWatch stopWatch = HmiApplicationStopWatch.getInstance();

    /**
     * Starts the worker thread before the constructor returns, handing it this
     * not-yet-fully-constructed instance, so jobs can be queued right away.
     */
    public MeasurementModuleDataParser(File dataFile) {
        super();
        this.dataFile = dataFile;

        parserWorker = new MeasurementModuleDataParserWorker(this);
        parserWorker.start();
    }

    /**
     * Queues a job tagged INITIALISE_PARSER on the worker and returns without waiting. Callers
     * learn of progress through the initialisation stage events.
     */
    public void initialiseParserAsync() {
        parserWorker.add(new MeasurementModuleDataParserJob(
                new DataBufferSyncStatus(Status.INITIALISE_PARSER)));
    }

    /**
     * Runs the stages in a fixed order. The upload wait comes before header decoding. Header
     * decoding sets fastestRateChannel, which populating needs. Merging follows populating, and
     * the text dump reuses the decoder the header stage created. Each stage sends its own start
     * and completion events.
     */
    public void initialiseParser() {

        stopWatch.addStartTime("initialiseParser");

        try {
            MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserInitialsationStage(listeners,
                    new MeasurementModuleDataParserEvent(this),
                    ParserInitialisationStage.PARSER_INITIALSATION_STARTED);

            // Blocks while another component still marks this file as uploading. A dispose during
            // the wait ends initialisation here.
            checkForAndWaitForFileUploadFromVcmm();

            parseHeaderInformation();
            populateUnifiedTimestamps();
            mergeUnifiedTimestamps();
            generateTextDumpOfData();

            // Reached only when no stage threw because of disposal. The header stage's result is
            // not consulted.
            parserInitialised = true;

            MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserInitialsationStage(listeners,
                    new MeasurementModuleDataParserEvent(this),
                    ParserInitialisationStage.PARSER_INITIALSATION_COMPLETED);
        } catch (MmDataParserDisposedException e) {
            // Disposal skips the remaining stages and the completion event. parserInitialised
            // stays false.
            LOG.error("Parser has been disposed!", e);
        }

        // The total time is logged even when initialisation was cut short by disposal.
        logStopWatchEntry("initialiseParser");
    }

    /**
     * Reads and discards the elapsed seconds for the key. The key must have been started with
     * addStartTime beforehand.
     */
    private void logStopWatchEntry(String key) {
        double sec = stopWatch.getElapsedTimeAndRemove(key);
        LOG.info("MM Data Parser Operation \"{}\" took {} seconds.", key, sec);
    }

    public boolean isParserInitialised() {
        return parserInitialised;
    }

    public static synchronized File getCurrentlyUploadingDataFileFromVcmm() {
        return currentlyUploadingDataFileFromVcmm;
    }

    public static synchronized void setCurrentlyUploadingDataFileFromVcmm(File currentlyUploadingDataFileFromVcmm) {
        MeasurementModuleDataParser.currentlyUploadingDataFileFromVcmm = currentlyUploadingDataFileFromVcmm;
    }

    /**
     * Files.isSameFile treats two different path strings that lead to the same file as equal. An
     * IOException, such as when one of the files cannot be checked, is logged and counted as not
     * uploading.
     */
    public boolean isMyDataFileCurrentlyUploading() {
        boolean myDataFileIsUploading = false;
        File uploadingFile = getCurrentlyUploadingDataFileFromVcmm();
        if (uploadingFile != null) {
            try {
                myDataFileIsUploading = Files.isSameFile(this.dataFile.toPath(), uploadingFile.toPath());
            } catch (IOException e) {
                LOG.error("Failed to compare file paths!", e);
            }
        }
        return myDataFileIsUploading;
    }

    /**
     * Clearing the first timestamp makes the next populate run capture it again from the new
     * collection, instead of keeping a value from the old one.
     */
    public void setUnifiedTimestamps(UnifiedTimestamps unifiedTimestamps) {
        this.firstTimestampValueMicroSeconds = null;
        this.unifiedTimestamps = unifiedTimestamps;
    }

    /**
     * Polls every 250 ms until the upload marker no longer names this file. The wait sends
     * WAITING_FOR_UPLOAD and UPLOAD_COMPLETED events only when a wait actually happened.
     */
    private void checkForAndWaitForFileUploadFromVcmm() throws MmDataParserDisposedException {
        if (isMyDataFileCurrentlyUploading()) {
            stopWatch.addStartTime("checkForAndWaitForFileUploadFromVcmm");

            MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserInitialsationStage(listeners,
                    new MeasurementModuleDataParserEvent(this),
                    ParserInitialisationStage.WAITING_FOR_UPLOAD);

            while (isMyDataFileCurrentlyUploading()) {
                try {
                    // Checked on each pass, so a dispose during a long upload ends the wait by
                    // throwing out of the loop.
                    checkForParserDisposing();
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of swallowing it. The loop itself
                    // continues until the upload ends or the parser is disposed.
                    Thread.currentThread().interrupt();
                }
            }

            MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserInitialsationStage(listeners,
                    new MeasurementModuleDataParserEvent(this),
                    ParserInitialisationStage.UPLOAD_COMPLETED);

            logStopWatchEntry("checkForAndWaitForFileUploadFromVcmm");
        }
    }

    /**
     * Adds one timestamp per data block of the fastest channel: the header start time in
     * picoseconds plus a running offset. For example, a start of 1000 µs with a 500,000 ps period
     * gives 1,000,000,000 ps for block 0 and 1,000,500,000 ps for block 1. Nothing happens without
     * a collection or a fastest channel.
     */
    private void populateUnifiedTimestamps() throws MmDataParserDisposedException {
        if (this.unifiedTimestamps != null && this.fastestRateChannel != null) {
            stopWatch.addStartTime("populateUnifiedTimestamps");

            MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserInitialsationStage(listeners,
                    new MeasurementModuleDataParserEvent(this),
                    ParserInitialisationStage.POPULATING_HIGH_RES_TIMESTAMPS_STARTED);

            MmScopeHeader_2 scopeHeader = this.fastestRateChannel.getScopeHeader();
            // The block count is narrowed from long to int; counts above Integer.MAX_VALUE would
            // wrap.
            int totalReads = (int) scopeHeader.getNumberDataBlocks();
            long timeStampIncrementPicoSeconds = scopeHeader.getSamplingPeriod_pS().longValue();
            long timeStampOffsetPicoSeconds = 0;

            for (int i = 0; i < totalReads; i++) {
                // Checks for disposal only at i = 0, 1000, 2000 and so on, to keep the per-block
                // cost low.
                if ((i % 1000) == 0) {
                    checkForParserDisposing();
                }

                long timestampPicoSeconds = (scopeHeader.getTimestamp() * PICOSECONDSPERMICROSECOND) + timeStampOffsetPicoSeconds;

                // Set only when still null, so repeated populate runs keep the first value unless
                // setUnifiedTimestamps cleared it.
                if (firstTimestampValueMicroSeconds == null) {
                    firstTimestampValueMicroSeconds = TimeConverter.picoSecondsToMicroSeconds(timestampPicoSeconds);
                }

                double highResTimeStampMicroSeconds = TimeConverter.picoSecondsToMicroSeconds(timestampPicoSeconds);
                unifiedTimestamps.addTimestamp(TimestampGroup.HIGH_RES_MEASUREMENT_FILE_DATA,
                        highResTimeStampMicroSeconds);

                timeStampOffsetPicoSeconds += timeStampIncrementPicoSeconds;
            }

            MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserInitialsationStage(listeners,
                    new MeasurementModuleDataParserEvent(this),
                    ParserInitialisationStage.POPULATING_HIGH_RES_TIMESTAMPS_COMPLETED);

            logStopWatchEntry("populateUnifiedTimestamps");
        }
    }

    /**
     * Skipped when already disposing or when no collection is set. The checks on both sides of
     * mergeTimestamps let a dispose that arrives during the merge stop initialisation afterwards.
     */
    private void mergeUnifiedTimestamps() throws MmDataParserDisposedException {
        if (!disposing && unifiedTimestamps != null) {
            stopWatch.addStartTime("mergeUnifiedTimestamps");

            MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserInitialsationStage(listeners,
                    new MeasurementModuleDataParserEvent(this),
                    ParserInitialisationStage.MERGING_TIMESTAMPS_STARTED);

            checkForParserDisposing();
            unifiedTimestamps.mergeTimestamps();
            checkForParserDisposing();

            MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserInitialsationStage(listeners,
                    new MeasurementModuleDataParserEvent(this),
                    ParserInitialisationStage.MERGING_TIMESTAMPS_COMPLETED);

            logStopWatchEntry("mergeUnifiedTimestamps");
        }
    }

    /**
     * Runs a full reparse synchronously on the calling thread when either static CSV or ASCII
     * setting is on. The samples reach the listeners like any other parse.
     */
    private void generateTextDumpOfData() {
        if (PlaybackMeasurementModuleDataBuffer.isGenerateHighResolutionRecordingCsvFileEnabled() ||
                PlaybackMeasurementModuleDataBuffer.isUseASCIIConversion()) {

            stopWatch.addStartTime("generateTextDumpOfData");

            MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserInitialsationStage(listeners,
                    new MeasurementModuleDataParserEvent(this),
                    ParserInitialisationStage.TEXT_DUMP_OF_DATA_STARTED);

            parseDataSamples(new DataBufferSyncStatus(Status.FULL_REPARSE_REQUIRED));

            MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserInitialsationStage(listeners,
                    new MeasurementModuleDataParserEvent(this),
                    ParserInitialisationStage.TEXT_DUMP_OF_DATA_COMPLETED);

            logStopWatchEntry("generateTextDumpOfData");
        }
    }

    public File getDataFile() {
        return dataFile;
    }

    /**
     * Sets the flag before stopping the worker, so loops already running on the worker see it at
     * their next check and throw. The decoder is not closed here.
     */
    public void dispose() {
        disposing = true;

        if (parserWorker != null) {
            parserWorker.dispose();
        }
    }

    /**
     * The listener list is a plain ArrayList, so adding or removing while events are being sent
     * from the worker is not synchronized here.
     */
    public void addMeasurementModuleDataParserListener(MeasurementModuleDataParserListener listener) {
        this.listeners.add(listener);
    }

    public void removeMeasurementModuleDataParserListener(MeasurementModuleDataParserListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Returns the live list, not a copy; changes by callers affect who receives events.
     */
    public List<MeasurementModuleDataParserListener> getMeasurementModuleDataParserListeners() {
        return this.listeners;
    }

    /**
     * Registered buffers are what syncDataBuffersWithXVisibleRange queries, in the order they were
     * added.
     */
    public void addPlaybackMeasurementModuleDataBuffer(
            PlaybackMeasurementModuleDataBuffer playbackMeasurementModuleDataBuffer) {
        playbackMeasurementModuleDataBuffers.add(playbackMeasurementModuleDataBuffer);
    }

    /**
     * -1 means headers have not been parsed yet. After parsing, the value is at least 1.
     */
    public long getSamplingPeriodPicoSeconds() {
        return samplingPeriodPicoSeconds;
    }

    /**
     * Uses the trigger timestamp from the first channel record's header. A zero there falls back
     * to the unified timestamps' trigger value when a collection is set, and the result is null
     * when there are no channel records.
     */
    public Long getHighResTriggerTimestampMicroSeconds() {
        Long triggerTimestamp = null;

        if (!channelRecords.isEmpty()) {
            triggerTimestamp = channelRecords.get(0).getScopeHeader().getTriggerTimestamp();

            if (triggerTimestamp == 0 && unifiedTimestamps != null) {
                triggerTimestamp = unifiedTimestamps.getTriggerTimestamp().longValue();
            }
        }

        return triggerTimestamp;
    }

    /**
     * Header start time of the first channel record in microseconds, or null when there are no
     * records.
     */
    public Long getStartTimestampMicroSeconds() {
        Long startTimestamp = null;

        if (!channelRecords.isEmpty()) {
            startTimestamp = channelRecords.get(0).getScopeHeader().getTimestamp();
        }

        return startTimestamp;
    }

    /**
     * Replaces both signal lists. Each MMSignal becomes a MeasurementSignalImpl whose channel
     * configuration uses the default FPGA sample period in picoseconds, not the period recorded in
     * the file.
     */
    public void setMeasurementSignals(List<VMMSignal> vmmSignals) {
        this.vmmSignals.clear();
        this.vmmSignals.addAll(vmmSignals);

        // Cleared and rebuilt on every call, so signals from an earlier call are not parsed any
        // more.
        measurementSignals.clear();

        for (VMMSignal vmmSignal : vmmSignals) {
            Signal signal = vmmSignal.getDiagnosticSignal();

            // Diagnostic signals that are not MMSignal produce no measurement signal, so they are
            // never parsed or matched to triggers.
            if (signal instanceof MMSignal) {
                MMSignal mmSignal = (MMSignal) signal;

                ChannelConfigurationImpl channelConfig = new ChannelConfigurationImpl(mmSignal.getMeasurementType(),
                        NumberQuantity.of(MeasurementHelper.getDefaultFPGASamplePeriod(), TimeUnits.Time_ps),
                        MeasurementHelper.getChannelID(mmSignal));
                channelConfig.setMinMaxType(getMinMax(vmmSignal));
                MeasurementSignalImpl impl = new MeasurementSignalImpl(signal.getName(), channelConfig);

                measurementSignals.add(impl);
            }
        }
    }

    /**
     * Translates the signal's instrumentation min/max setting into the channel enum. MIN_ONLY and
     * MIN_MAX map directly, while MAX_ONLY and any other value become MAX_ONLY.
     */
    private VcmmMinMaxType getMinMax(VMMSignal vmmSignal) {
        MinMaxType vmmMinMaxType = vmmSignal.getInstrumentationSettings().getMinMaxType();
        VcmmMinMaxType vcmmMinMaxType;
        switch (vmmMinMaxType) {
            case MIN_ONLY:
                vcmmMinMaxType = VcmmMinMaxType.MIN_ONLY;
                break;
            case MIN_MAX:
                vcmmMinMaxType = VcmmMinMaxType.MIN_MAX;
                break;
            case MAX_ONLY:
            default:
                vcmmMinMaxType = VcmmMinMaxType.MAX_ONLY;
                break;
        }
        return vcmmMinMaxType;
    }

    /**
     * Opens the file, decodes headers and picks the fastest channel. For example, channel periods
     * of 1,000,000 ps and 250,000 ps choose the second channel and set samplingPeriodPicoSeconds
     * to 250,000. Returns false on any exception. The completion event is sent in both cases.
     */
    private boolean parseHeaderInformation() {

        stopWatch.addStartTime("parseHeaderInformation");

        MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserInitialsationStage(listeners,
                new MeasurementModuleDataParserEvent(this),
                ParserInitialisationStage.PARSING_HEADER_INFO_STARTED);

        buffer = new MeasurementBufferFileDecoder(dataFile);
        boolean success = false;

        try {
            buffer.openFile();

            buffer.parseHeaderInformation();

            channelRecords = buffer.getChannelRecords();

            ChannelRecord channelRecord;
            LOG.info("File contains following ChannelRecords...");
            long minSamplingPeriodPicoSeconds = -1;
            // Every record is logged. The loop keeps the record with the smallest period in
            // fastestRateChannel.
            for (Object element : channelRecords) {
                channelRecord = (ChannelRecord) element;
                LOG.info(channelRecord.toString());

                long channelSamplingPeriodPicSeconds = channelRecord.getScopeHeader().getSamplingPeriod_pS()
                        .longValue();

                // -1 marks that no record has been seen yet. The strict less-than keeps the
                // earlier of two equal periods.
                if ((minSamplingPeriodPicoSeconds == -1)
                        || (channelSamplingPeriodPicSeconds < minSamplingPeriodPicoSeconds)) {
                    fastestRateChannel = channelRecord;
                    minSamplingPeriodPicoSeconds = channelSamplingPeriodPicSeconds;
                }
            }

            // With no channel records the minimum stays -1 and is clamped to 1, which keeps this
            // from being a negative or zero divisor.
            samplingPeriodPicoSeconds = Math.max(1, minSamplingPeriodPicoSeconds);

            LOG.info(String.format("minSamplingPeriodPicoSeconds = %d, samplingPeriodPicoSeconds = %d",
                    minSamplingPeriodPicoSeconds, samplingPeriodPicoSeconds));

            success = true;
        } catch (IOException e) {
            LOG.error("Failed to read memmory mapped measurement file!", e);
        } catch (Exception e) {
            LOG.error("General failure!", e);
        } finally {
            // The file is closed whether or not decoding succeeded. On failure, the decoder and
            // records are cleared so no half-decoded state is kept.
            buffer.closeFile();
            if (!success) {
                buffer = null;
                channelRecords = null;
            }
        }

        MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserInitialsationStage(listeners,
                new MeasurementModuleDataParserEvent(this),
                ParserInitialisationStage.PARSING_HEADER_INFO_COMPLETED);

        logStopWatchEntry("parseHeaderInformation");

        return success;
    }

    /**
     * Only sets a flag. The running parse notices it at its next 1000-block check and unwinds
     * through MmDataParserAbortedException.
     */
    public synchronized void abortParse() {
        abortParse = true;
    }

    private synchronized void resetAbortParse() {
        abortParse = false;
    }

    /**
     * Throws instead of returning a flag, so that nested sample loops end without each caller
     * testing a result.
     */
    private synchronized void checkForParseAbort() throws MmDataParserAbortedException {
        if (abortParse) {
            throw new MmDataParserAbortedException();
        }
    }

    /**
     * Same pattern as the abort check, but driven by dispose. It is also used during
     * initialisation.
     */
    private synchronized void checkForParserDisposing() throws MmDataParserDisposedException {
        if (disposing) {
            throw new MmDataParserDisposedException();
        }
    }

    /**
     * Needs the decoder left by a successful header parse. It resets the abort flag, sends
     * Starting and Started, then reads signal samples followed by trigger samples. Every exception
     * is logged rather than rethrown, and the Completing and Completed events carry whether both
     * steps finished.
     */
    public void parseDataSamples(DataBufferSyncStatus syncStatus /* to support partial re-parsing */) {

        resetAbortParse();

        boolean success = false;

        try {
            MeasurementModuleDataParserEvent evt = new MeasurementModuleDataParserEvent(this, syncStatus);
            MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserStarting(listeners, evt);

            evt = new MeasurementModuleDataParserEvent(this, syncStatus);
            MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserStarted(listeners, evt);

            buffer.openFile();

            retrieveSamples(syncStatus, buffer);

            // Runs only after every signal's samples were read. An abort or failure during sample
            // reading skips the trigger samples.
            retrieveTriggerSamples(buffer);

            success = true;
        } catch (MmDataParserAbortedException e) {
            LOG.info("Parsing of data samples aborted!", e);
        } catch (MmDataParserDisposedException e) {
            LOG.info("Parser has been disposed!", e);
        } catch (IOException e) {
            LOG.error("Failed to read memmory mapped measurement file!", e);
        } catch (Exception e) {
            LOG.error("General failure!", e);
        } finally {
            buffer.closeFile();
        }

        MeasurementModuleDataParserEvent evt = new MeasurementModuleDataParserEvent(this, syncStatus);
        MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserCompleting(listeners, evt, success);

        evt = new MeasurementModuleDataParserEvent(this, syncStatus);
        MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserCompleted(listeners, evt, success);
    }

    /**
     * Lets each buffer that has a cache entry load its points from the cache instead of a reparse.
     * Statuses without an entry are skipped, and one CacheEntrySelected event follows even when
     * none matched.
     */
    public void selectCachedDataPoints(List<DataBufferSyncStatus> dataBufferSyncStatuses) {

        stopWatch.addStartTime("selectCachedDataPoints");

        for (DataBufferSyncStatus dataBufferSyncStatus : dataBufferSyncStatuses) {

            MmDataFileCacheEntry cacheEntry = dataBufferSyncStatus.getCacheEntry();

            if (cacheEntry != null) {
                dataBufferSyncStatus.getCacheableDataBuffer().selectCachedDataPoints(cacheEntry);
            }
        }

        MeasurementModuleDataParserEvent e = new MeasurementModuleDataParserEvent(this);
        MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserCacheEntrySelected(listeners, e);

        logStopWatchEntry("selectCachedDataPoints");
    }

    /**
     * Collects one sync status from each registered playback buffer and attaches the buffer to its
     * status so later steps can reach it. It then queues a single job with all statuses on the
     * worker and returns.
     */
    public void syncDataBuffersWithXVisibleRange() {

        List<DataBufferSyncStatus> syncStatuses = new ArrayList<>();

        for (Object element : playbackMeasurementModuleDataBuffers) {
            PlaybackMeasurementModuleDataBuffer playbackMeasurementModuleDataBuffer =
                    (PlaybackMeasurementModuleDataBuffer) element;
            DataBufferSyncStatus syncStatus = playbackMeasurementModuleDataBuffer.queryDataBufferSyncStatus();

            syncStatus.setCacheableDataBuffer(playbackMeasurementModuleDataBuffer);
            syncStatuses.add(syncStatus);
        }

        parserWorker.add(new MeasurementModuleDataParserJob(syncStatuses));

    }

    /**
     * Chooses per call between a full pass and a visible-range pass. A visible-range pass needs
     * both the PARTIAL_REPARSE_VISIBLE_RANGE_ONLY status and a defined range, otherwise every
     * block is read.
     */
    @SuppressWarnings("squid:S3776")
    private void retrieveSamples(DataBufferSyncStatus syncStatus, MeasurementBufferFileDecoder buffer)
            throws IOException, MmDataParserAbortedException, MmDataParserDisposedException {

        stopWatch.addStartTime("retrieveSamples");

        LOG.info("Retrieving samples from measurement buffer...");

        boolean doPartialVisibleReparse = syncStatus
                .getStatus() == Status.PARTIAL_REPARSE_VISIBLE_RANGE_ONLY
                && syncStatus.isXVisibleRangeDefined();

        if (doPartialVisibleReparse && LOG.isTraceEnabled()) {
            LOG.trace(String.format("Retrieving samples from measurement buffer for xVisibleMin=%f, xVisibleMax=%f",
                    syncStatus.getXVisibleMin(), syncStatus.getXVisibleMax()));
        }

        // Signals are handled one after another in list order, so listeners receive all samples of
        // one signal before the next begins.
        for (MeasurementSignal measurementSignal : measurementSignals) {

            LOG.info("Processing measurementSignal = {}", measurementSignal);

            if (doPartialVisibleReparse) {
                retrieveVisibleSamplesForMeasurementSignal(syncStatus, buffer, measurementSignal);
            } else {
                retrieveAllSamplesForMeasurementSignal(buffer, measurementSignal);
            }
        }

        LOG.info("Retrieving samples has completed.");

        logStopWatchEntry("retrieveSamples");
    }

    /**
     * Reads every data block of the signal's channel in order. The block offset grows by the
     * sampling period per block, and the abort and dispose checks run every 1000 blocks.
     */
    private void retrieveAllSamplesForMeasurementSignal(
            MeasurementBufferFileDecoder buffer,
            MeasurementSignal measurementSignal)
            throws IOException, MmDataParserAbortedException, MmDataParserDisposedException {

        ChannelRecord channelRecord = getChannelRecord(buffer, measurementSignal);
        MmScopeHeader_2 scopeHeader = channelRecord.getScopeHeader();
        int totalReads = (int) scopeHeader.getNumberDataBlocks();
        VcmmMinMaxType channelMinMaxMode =
                mapChannelDataFormatToVcmmMinMaxType(measurementSignal, channelRecord.getDataChannelHeader().getChannelDataFormat());
        // One array reused for all blocks. extractSamplePair clears both slots on each call, so
        // nothing from an earlier block is sent again.
        HighResMeasurementSample[] minMaxSamplesArray = new HighResMeasurementSample[2];
        long timeStampIncrementPicoSeconds = scopeHeader.getSamplingPeriod_pS().longValue();
        long timeStampOffsetPicoSeconds = 0;

        for (int i = 0; i < totalReads; i++) {
            if ((i % 1000) == 0) {
                checkForParseAbort();
                checkForParserDisposing();
            }

            extractSamplePair(buffer, measurementSignal, channelRecord, channelMinMaxMode, i, timeStampOffsetPicoSeconds, minMaxSamplesArray);
            notifyListenersOfExtractedSamplePair(minMaxSamplesArray);

            timeStampOffsetPicoSeconds += timeStampIncrementPicoSeconds;
        }
    }

    /**
     * Returns the min/max mode actually used to read a channel. A channel data format that forces
     * max-only takes precedence, and otherwise the mode set up in setMeasurementSignals applies.
     */
    private VcmmMinMaxType mapChannelDataFormatToVcmmMinMaxType(MeasurementSignal measurementSignal, long channelDataFormat) {
        VcmmMinMaxType channelMinMaxMode;
        // data formats 1 and 4 are always read as max values only
        if (channelDataFormat == 1
                || channelDataFormat == 4) {
            channelMinMaxMode = VcmmMinMaxType.MAX_ONLY;
        } else {
            channelMinMaxMode = measurementSignal.getChannelConfig().getMinMaxType();
        }
        return channelMinMaxMode;
    }

    /**
     * Sends the first and last samples of the recording unconditionally, and in between only
     * blocks from the visible window. The window bounds are offsets from the trigger timestamp.
     * The loop checks for abort every 1000 blocks but does not check for disposal.
     */
    private void retrieveVisibleSamplesForMeasurementSignal(DataBufferSyncStatus syncStatus, MeasurementBufferFileDecoder buffer,
            MeasurementSignal measurementSignal) throws IOException, MmDataParserAbortedException {

        double xVisibleMin = syncStatus.getXVisibleMin();
        double xVisibleMax = syncStatus.getXVisibleMax();
        // The window is trigger + min to trigger + max in microseconds. For example, trigger 5000,
        // xVisibleMin -200 and xVisibleMax 300 give 4800 to 5300.
        double triggerTs = getHighResTriggerTimestampMicroSeconds();
        double firstVisibleSampleRelToTs = triggerTs + xVisibleMin;
        double lastVisibleSampleRelToTs = triggerTs + xVisibleMax;

        ChannelRecord channelRecord = getChannelRecord(buffer, measurementSignal);
        MmScopeHeader_2 scopeHeader = channelRecord.getScopeHeader();
        long channelDataFormat = channelRecord.getDataChannelHeader().getChannelDataFormat();

        // Same format rule as mapChannelDataFormatToVcmmMinMaxType.
        VcmmMinMaxType channelMinMaxMode;
        if (channelDataFormat == 1
                || channelDataFormat == 4) {
            channelMinMaxMode = VcmmMinMaxType.MAX_ONLY;
        } else {
            channelMinMaxMode = measurementSignal.getChannelConfig().getMinMaxType();
        }

        HighResMeasurementSample[] minMaxSamplesArray = new HighResMeasurementSample[2];

        int totalReads = (int) scopeHeader.getNumberDataBlocks();

        // Both ends are read before the loop, so listeners see the recording's first sample before
        // the visible ones and its last sample after them.
        HighResMeasurementSample firstMeasurementSample = extractFirstSample(buffer, measurementSignal, channelRecord, channelMinMaxMode);
        HighResMeasurementSample lastMeasurementSample = extractLastSample(buffer, measurementSignal, channelRecord, channelMinMaxMode);

        notifyListenersOfExtractedSample(firstMeasurementSample);

        long timeStampIncrementPicoSeconds = scopeHeader.getSamplingPeriod_pS().longValue();

        long startTimeStampMicroSeconds = scopeHeader.getTimestamp();

        // Skips ahead to the block matching the first high-res timestamp. For example, a first
        // timestamp of 1250 µs and a start of 1000 µs give 250,000,000 ps. With a 500,000 ps
        // period that is block 500 at offset 250,000,000 ps. The fractional part of the first
        // timestamp is dropped.
        long visibleStartTimeStampOffsetPicoSeconds = ((long) firstTimestampValueMicroSeconds.doubleValue() - startTimeStampMicroSeconds) *
                PICOSECONDSPERMICROSECOND;
        int startDataBlockIndex = (int) (visibleStartTimeStampOffsetPicoSeconds / timeStampIncrementPicoSeconds);
        long timeStampOffsetPicoSeconds = startDataBlockIndex * timeStampIncrementPicoSeconds;

        //
        // NOTE: for the first valid mapped VisibleBoundsTimestamp we jump ahead by a number of datablocks to better
        // align
        // ourselves with the current value of the VisibleBoundsTimestamp otherwise we spend far to long iterating
        // through the timestamp comparison loop below!!!
        //
        for (int i = startDataBlockIndex; i < totalReads; i++) {
            if ((i % 1000) == 0) {
                checkForParseAbort();
            }

            extractSamplePair(buffer, measurementSignal, channelRecord, channelMinMaxMode, i, timeStampOffsetPicoSeconds, minMaxSamplesArray);

            // Compares the first slot's microsecond timestamp, which after extractSamplePair is
            // the earlier of a min/max pair.
            long currentTimestamp = minMaxSamplesArray[0].getMeasurementSample().getTimestamp();

            // Blocks before the window are read but not sent.
            if (currentTimestamp >= firstVisibleSampleRelToTs) {
                notifyListenersOfExtractedSamplePair(minMaxSamplesArray);
            }

            // The block that reaches the window end is still sent if it also passed the start
            // check, and then the loop stops.
            if (currentTimestamp >= lastVisibleSampleRelToTs) {
                break;
            }

            timeStampOffsetPicoSeconds += timeStampIncrementPicoSeconds;
        }

        notifyListenersOfExtractedSample(lastMeasurementSample);
    }

    /**
     * Looks up the file record for the signal's channel. The DLC channel ID is translated to file
     * channel number 0x10 first, and findMeasurementSignal reverses this. Returns the first match,
     * or null when no record has that number.
     */
    private ChannelRecord getChannelRecord(
            MeasurementBufferFileDecoder buffer,
            MeasurementSignal measurementSignal) {
        int targetChannelNumber = measurementSignal.getChannelConfig().getChannelID().getID();

        if (targetChannelNumber == JMmApiConstants.MM_API_CH_ID.MM_CH_DLC.getID()) {
            targetChannelNumber = 0x10;
        }

        LOG.info("Searching for targetChannelNumber = {}", targetChannelNumber);
        ChannelRecord foundChannelRecord = null;
        ChannelRecord channelRecord;

        for (Object element : buffer.getChannelRecords()) {
            channelRecord = (ChannelRecord) element;

            if (targetChannelNumber == channelRecord.getChannelNumber()) {
                foundChannelRecord = channelRecord;
                LOG.info("Found targetChannelNumber");
                break;
            }
        }

        return foundChannelRecord;
    }

    /**
     * Fills the two-slot array for one block. MIN_ONLY fills only slot 0, MIN_MAX fills both, and
     * any other mode puts the max in slot 0 and leaves slot 1 null.
     */
    private void extractSamplePair(MeasurementBufferFileDecoder buffer,
            MeasurementSignal measurementSignal,
            ChannelRecord channelRecord,
            VcmmMinMaxType channelMinMaxMode, int readIndx, long timeStampOffset,
            HighResMeasurementSample[] minMaxSamplesArray) throws IOException {

        int sampleIdx = 0;

        // Clearing both slots stops a slot left empty by this call from carrying the previous
        // block's sample.
        minMaxSamplesArray[0] = null;
        minMaxSamplesArray[1] = null;

        //
        // NOTE: we PRESERVE the order of the MIN, MAX samples as they
        // appear in the file!!!!
        //
        HighResMeasurementSample minSample = null;
        if ((channelMinMaxMode == VcmmMinMaxType.MIN_MAX) || (channelMinMaxMode == VcmmMinMaxType.MIN_ONLY)) {
            minSample = createMeasurementSample(buffer, measurementSignal, channelRecord, timeStampOffset, readIndx,
                    false);

            minMaxSamplesArray[sampleIdx++] = minSample;
        }

        HighResMeasurementSample maxSample = null;
        // Every mode except MIN_ONLY reads a max, which includes MAX_ONLY and MIN_MAX.
        if (channelMinMaxMode != VcmmMinMaxType.MIN_ONLY) {
            maxSample = createMeasurementSample(buffer, measurementSignal, channelRecord, timeStampOffset, readIndx,
                    true);

            minMaxSamplesArray[sampleIdx++] = maxSample;
        }

        // Only with both samples present, where sampleIdx is 2, the pair is swapped into time
        // order. For example, min at 1002 µs and max at 1001 µs yield [max, min].
        if (minSample != null && maxSample != null &&
                minSample.getMeasurementSample().getTimestamp() >
                        maxSample.getMeasurementSample().getTimestamp()) {
            minMaxSamplesArray[sampleIdx - 1] = minSample;
            minMaxSamplesArray[sampleIdx - 2] = maxSample;
        }
    }

    /**
     * Reads block 0 with zero offset and returns slot 0, the earlier sample of the pair. Returns
     * null when the channel has no blocks.
     */
    private HighResMeasurementSample extractFirstSample(MeasurementBufferFileDecoder buffer,
            MeasurementSignal measurementSignal,
            ChannelRecord channelRecord,
            VcmmMinMaxType channelMinMaxMode) throws IOException {

        MmScopeHeader_2 scopeHeader = channelRecord.getScopeHeader();
        int totalReads = (int) scopeHeader.getNumberDataBlocks();

        HighResMeasurementSample[] minMaxSamplesArray = new HighResMeasurementSample[2];

        if (totalReads > 0) {

            extractSamplePair(buffer, measurementSignal, channelRecord, channelMinMaxMode, 0, 0,
                    minMaxSamplesArray);
        }

        return minMaxSamplesArray[0];
    }

    /**
     * Reads the final block and returns the later sample of its pair: slot 1 when both exist,
     * otherwise slot 0. Returns null for an empty channel.
     */
    private HighResMeasurementSample extractLastSample(MeasurementBufferFileDecoder buffer,
            MeasurementSignal measurementSignal,
            ChannelRecord channelRecord,
            VcmmMinMaxType channelMinMaxMode) throws IOException {

        MmScopeHeader_2 scopeHeader = channelRecord.getScopeHeader();
        int totalReads = (int) scopeHeader.getNumberDataBlocks();

        HighResMeasurementSample[] minMaxSamplesArray = new HighResMeasurementSample[2];

        if (totalReads > 0) {

            int readIndex = totalReads - 1;
            long timeStampIncrement = scopeHeader
                    .getSamplingPeriod_pS()
                    .longValue();
            // Rebuilds the offset the loops would reach. For example, 4 blocks at 250,000 ps give
            // read index 3 and offset 750,000 ps.
            long timeStampOffset = timeStampIncrement * readIndex;

            extractSamplePair(buffer, measurementSignal, channelRecord, channelMinMaxMode, readIndex, timeStampOffset,
                    minMaxSamplesArray);
        }

        return minMaxSamplesArray[1] != null ? minMaxSamplesArray[1] : minMaxSamplesArray[0];
    }

    /**
     * Sends both slots in array order, which is time order. Empty slots are skipped by
     * notifyListenersOfExtractedSample.
     */
    private void notifyListenersOfExtractedSamplePair(HighResMeasurementSample[] minMaxSamplesArray) {

        for (int j = 0; j < minMaxSamplesArray.length; j++) {
            HighResMeasurementSample sample = minMaxSamplesArray[j];
            notifyListenersOfExtractedSample(sample);
        }
    }

    /**
     * Each sample gets its own new event object.
     */
    private void notifyListenersOfExtractedSample(HighResMeasurementSample sample) {

        if (sample != null) {
            MeasurementModuleDataParserEvent e = new MeasurementModuleDataParserEvent(this);
            MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserSample(listeners, e,
                    sample);
        }
    }

    /**
     * Builds one sample from the decoder. Any decoder exception is wrapped as an IOException.
     * While disposing, the value is left at 0 but the timestamp is still read. The !isMax argument
     * is true for min reads.
     */
    @SuppressWarnings("squid:S00112")
    private HighResMeasurementSample createMeasurementSample(
            MeasurementBufferFileDecoder buffer,
            MeasurementSignal measurementSignal,
            ChannelRecord channelRecord,
            long timeStampOffset,
            int readIndx,
            boolean isMax) throws IOException {

        int sampleValue = 0;

        if (!disposing) {
            try {
                sampleValue =
                        isMax
                                ? buffer.getSampleData(channelRecord, readIndx)
                                : buffer.getSampleDataMinValue(channelRecord, readIndx);
            } catch (Exception e) {
                throw new IOException("Error while reading the raw data buffer", e);
            }
        }

        long timeStamp = buffer.getSampleDataTimeStamp(channelRecord, readIndx, isMax);

        long timestampPicoSeconds;
        // A zero file timestamp is replaced by header start plus offset. For example, start 1000
        // µs and offset 750,000 ps give 1000 µs, because integer division drops the
        // sub-microsecond part, but the picosecond value of 1,000,750,000 ps keeps it.
        if (timeStamp == 0) {
            timeStamp = channelRecord.getScopeHeader().getTimestamp() + (timeStampOffset / PICOSECONDSPERMICROSECOND);
            timestampPicoSeconds =
                    (channelRecord.getScopeHeader().getTimestamp() * PICOSECONDSPERMICROSECOND) + timeStampOffset;
        } else {
            // A timestamp taken from the file has microsecond resolution only, so its picosecond
            // value is an exact multiple of 1,000,000.
            timestampPicoSeconds = timeStamp * PICOSECONDSPERMICROSECOND;
        }

        return new HighResMeasurementSample(new MeasurementSampleImpl((MeasurementSignalImpl) measurementSignal,
                timeStamp,
                sampleValue, !isMax),
                timestampPicoSeconds);
    }

    /**
     * Walks every channel record in the decoder, not only those with configured signals. A record
     * with trigger channel headers produces one TriggerSamples event, whose list may be empty. No
     * abort or dispose checks run here.
     */
    private void retrieveTriggerSamples(MeasurementBufferFileDecoder buffer) throws IOException {

        ChannelRecord channelRecord;

        for (Object element : buffer.getChannelRecords()) {
            channelRecord = (ChannelRecord) element;

            if (channelRecord.getTriggerChannelHeaders().isEmpty()) {
                LOG.debug("No trigger samples found for Channel number: {}",
                        channelRecord.getChannelNumber());
            } else {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("Trigger samples for channel record at file position: 0x%08X, Channel number: %d",
                            channelRecord.getFilePosition(),
                            channelRecord.getChannelNumber()));
                }

                List<HighResMeasurementSample> triggerSamples =
                        retrieveTriggerSamplesForChannel(buffer, channelRecord);

                MeasurementModuleDataParserEvent e = new MeasurementModuleDataParserEvent(this);
                MeasurementModuleDataParserEvent.notifyMeasurementModuleDataParserTriggerSamples(listeners, e,
                        triggerSamples);

                LOG.info("End of Trigger samples for this channel record!");
            }
        }
    }

    /**
     * Reads at most one trigger min/max pair for a record. The read index is the position of the
     * record's own trigger header within its trigger header list. The block counts are only
     * logged. If no configured signal matches, the result is empty after a warning.
     */
    private List<HighResMeasurementSample> retrieveTriggerSamplesForChannel(MeasurementBufferFileDecoder buffer,
            ChannelRecord channelRecord) throws IOException {

        List<HighResMeasurementSample> triggerSamples = new ArrayList<>();

        MmScopeHeader_2 scopeHeader = channelRecord.getScopeHeader();

        long triggerTimestamp = scopeHeader.getTriggerTimestamp();
        LOG.info("Trigger timestamp: {} micro seconds.", triggerTimestamp);

        long triggerNumberChannelBlocks = scopeHeader.getNumberChannelBlocks_Trigger();
        long triggerDataBlockLength = scopeHeader.getDataBlockLength_Trigger();
        long triggerNumberDataBlocks = scopeHeader.getNumberDataBlocks_Trigger();

        LOG.info("triggerNumberChannelBlocks={}, triggerDataBlockLength={}, triggerNumberDataBlocks={}",
                triggerNumberChannelBlocks, triggerDataBlockLength, triggerNumberDataBlocks);

        HighResMeasurementSample[] minMaxTriggerSamplesArray = new HighResMeasurementSample[2];

        MmChannelHeader myTriggerChannelHeader =
                channelRecord.getTriggerChannelHeaderForThisChannel();

        // indexOf gives -1 when the header is not in the list. That value is passed on as given.
        int triggerReadIndx =
                channelRecord.getTriggerChannelHeaders().indexOf(myTriggerChannelHeader);

        //
        // need to find the Signal object for the trigger channel
        //
        MeasurementSignal triggerMeasurementSignal =
                findMeasurementSignal(myTriggerChannelHeader);

        if (triggerMeasurementSignal != null) {

            // The trigger channel header's own data format decides the mode here, not the record's
            // data channel header.
            VcmmMinMaxType channelMinMaxMode =
                    mapChannelDataFormatToVcmmMinMaxType(triggerMeasurementSignal, myTriggerChannelHeader.getChannelDataFormat());

            extractTriggerSamplePair(buffer, triggerMeasurementSignal, channelRecord, channelMinMaxMode,
                    triggerReadIndx,
                    minMaxTriggerSamplesArray);

            // Both slots are added only when set, keeping the pair's time order from
            // extractTriggerSamplePair.
            if (minMaxTriggerSamplesArray[0] != null) {
                triggerSamples.add(minMaxTriggerSamplesArray[0]);
            }

            if (minMaxTriggerSamplesArray[1] != null) {
                triggerSamples.add(minMaxTriggerSamplesArray[1]);
            }
        } else {
            LOG.warn("Failed to find MeasurementSignal for the trigger channel header!");
        }

        return triggerSamples;
    }

    /**
     * Finds the configured signal for a trigger header by its channel A type. The value 0x10 is
     * translated back to the DLC channel ID, matching getChannelRecord. Returns the first signal
     * with that ID, or null.
     */
    private MeasurementSignal findMeasurementSignal(MmChannelHeader triggerChannelHeader) {
        int targetChannelNumber = (int) triggerChannelHeader.getChannelAType();

        if (targetChannelNumber == 0x10) {
            targetChannelNumber = JMmApiConstants.MM_API_CH_ID.MM_CH_DLC.getID();
        }

        for (Object element : measurementSignals) {
            MeasurementSignal measurementSignal = (MeasurementSignal) element;
            int measurementSignalChannelNumber = measurementSignal.getChannelConfig().getChannelID().getID();

            if (measurementSignalChannelNumber == targetChannelNumber) {
                return measurementSignal;
            }
        }

        return null;
    }

    /**
     * Same slot filling and time-order swap as extractSamplePair, but the values come from the
     * trigger data at the trigger index rather than from a data block.
     */
    private void extractTriggerSamplePair(MeasurementBufferFileDecoder buffer,
            MeasurementSignal measurementSignal,
            ChannelRecord channelRecord,
            VcmmMinMaxType channelMinMaxMode,
            int triggerReadIndx,
            HighResMeasurementSample[] minMaxSamplesArray) throws IOException {

        int sampleIdx = 0;

        minMaxSamplesArray[0] = null;
        minMaxSamplesArray[1] = null;

        //
        // NOTE: we PRESERVE the order of the MIN, MAX samples as they
        // appear in the file!!!!
        //
        HighResMeasurementSample minSample = null;
        if ((channelMinMaxMode == VcmmMinMaxType.MIN_MAX) || (channelMinMaxMode == VcmmMinMaxType.MIN_ONLY)) {
            minSample =
                    createTriggerMeasurementSample(buffer, measurementSignal, channelRecord, triggerReadIndx, false);

            minMaxSamplesArray[sampleIdx++] = minSample;
        }

        HighResMeasurementSample maxSample = null;
        if (channelMinMaxMode != VcmmMinMaxType.MIN_ONLY) {
            maxSample =
                    createTriggerMeasurementSample(buffer, measurementSignal, channelRecord, triggerReadIndx, true);

            minMaxSamplesArray[sampleIdx++] = maxSample;
        }

        if (minSample != null && maxSample != null &&
                minSample.getMeasurementSample().getTimestamp() >
                        maxSample.getMeasurementSample().getTimestamp()) {
            minMaxSamplesArray[sampleIdx - 1] = minSample;
            minMaxSamplesArray[sampleIdx - 2] = maxSample;
        }
    }

    /**
     * Unlike createMeasurementSample, this reads the value even while disposing. A zero file
     * timestamp falls back to the header trigger timestamp, and the picosecond value is
     * microseconds × 1,000,000.
     */
    private HighResMeasurementSample createTriggerMeasurementSample(
            MeasurementBufferFileDecoder buffer,
            MeasurementSignal measurementSignal,
            ChannelRecord channelRecord,
            int triggerReadIndx, boolean isMax) throws IOException {

        int sampleValue;

        try {
            sampleValue =
                    isMax
                            ? buffer.getTriggerValue(channelRecord, triggerReadIndx)
                            : buffer.getTriggerMinValue(channelRecord, triggerReadIndx);
        } catch (Exception e) {
            throw new IOException("Error while reading the raw data buffer", e);
        }

        long timeStamp = buffer.getTriggerTimeStamp(channelRecord, triggerReadIndx, isMax);

        if (timeStamp == 0) {
            timeStamp = channelRecord.getScopeHeader().getTriggerTimestamp();
        }

        long timestampPicoSeconds = timeStamp * PICOSECONDSPERMICROSECOND;

        return new HighResMeasurementSample(
                new MeasurementSampleImpl((MeasurementSignalImpl) measurementSignal, timeStamp,
                        sampleValue, !isMax),
                timestampPicoSeconds);
    }

}

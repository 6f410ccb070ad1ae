/*
 * Replays leak-test recordings one at a time and turns the pressure totals from each replay into
 * average pressures keyed by signal. Each replay goes through loadRecording, which fills in
 * missing metadata, selects the recording's vehicle when the current VIN differs, picks the
 * commanding signal from the test type and the recording's position, and runs a fresh
 * RecordingLoaderWorker on its own thread while the caller polls until it stops loading. After
 * each replay a check method reads the worker's totals and either stores value/count averages in
 * averagePressure or sets the helper's recording-failed flag, which ends the sequence. The worker
 * field is replaced on every load, so the checks and logs must run right after the load they
 * describe.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest.recording;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.TransmissionClutchLeakTestImpl;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;
import com.melbevan.fdt.hmi.transmissionclutch.common.recording.RecordingLoaderWorker;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;
import com.melbevan.otx.services.vehicle.command.SelectVehicle;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Separate recording loader for FTM CircuitLeakTest module
 */

public class TransmissionmClutchLeakTestRecordingLoader {
    private final static Logger LOG = LoggerFactory.getLogger(TransmissionmClutchLeakTestRecordingLoader.class);
    /**
     * Test type matched ignoring case; in getCommandingSignal it maps positions 1, 2 and 3 to the
     * SSA, SSB and SSC signals.
     */
    private static final String LINE_PRESSURE_A_C = "line_pressure_A_C";
    /**
     * Test type matched exactly; for it only position 1 is told apart (SSA), and any other index
     * commands SSC.
     */
    private static final String CDF_TEST = "CDF_TEST";
    private static final String TOTAL_PRERAMP_COUNT = "totalPrerampCount";
    private static final String TOTAL_PRERAMP_VALUE = "totalPreRampValue";
    private static final String TOTAL_APPLIED_COUNT = "totalAppliedCount";
    private static final String TOTAL_APPLIED_VALUE = "totalAppliedValue";
    private static final String PRE_RAMP = "preRamp";
    private static final String VALUE = "Value";
    private static final String APPLIED = "applied";
    private static final String END_LOAD_RECORD = "End load recording pressure value for";
    private static final String TOTAL_PRE_RAMP = "Total PreRamp ";
    private static final String TOTAL_APPLIED = "Total Applied ";
    private static final String VALUE_LABEL = "Value :";
    private static final String COUNT_LABEL = "Count :";
    private TransmissionClutchLeakTestImpl impl;
    /**
     * Worker of the most recent load. It is null before the first loadRecording call and after
     * clearObjects, so the getter returns null then.
     */
    private RecordingLoaderWorker recordingLoaderWorker;
    /**
     * Averages keyed as prefix + signal + "Value", e.g. "preRampAValue" or "appliedSSB_AMPValue".
     * Entries are never removed here, only overwritten when the same key is put again.
     */
    private Map<String, Double> averagePressure = new HashMap<>();

    public RecordingLoaderWorker getRecordingLoaderWorker() {
        return recordingLoaderWorker;
    }

    /**
     * Instantiates new {@link TransmissionmClutchLeakTestRecordingLoader} object
     */
    public TransmissionmClutchLeakTestRecordingLoader(TransmissionClutchLeakTestImpl impl) {
        this.impl = impl;
    }

    /**
     * load metadata files
     *
     * @param recordingMetaVehicleFile
     */
    public void loadRecording(List<RecordingMetaVehicleFile> recordingMetaVehicleFile) {
        // The list needs at least two entries; a shorter one throws IndexOutOfBoundsException
        // before any replay starts.
        RecordingMetaVehicleFile firstRecordingMetadata = recordingMetaVehicleFile.get(0);
        RecordingMetaVehicleFile secondRecordingMetadata = recordingMetaVehicleFile.get(1);

        // The first replay commands the SSA signal, and both its pre-ramp and applied averages are
        // stored under the label "A".
        loadRecording(firstRecordingMetadata, CDF_TEST, 1);
        checkPreRampAppliedValue("A");
        if (impl.getHelper().isRecordingDatafailed()) {
            return;
        }
        logInfo("SSA");

        // SSC amp
        loadRecording(secondRecordingMetadata, CDF_TEST, 2);
        // The second replay commands SSC and only its applied totals are checked, so this run's
        // pre-ramp totals are neither required nor stored.
        checkAppliedValue("C");
        if (impl.getHelper().isRecordingDatafailed()) {
            return;
        }
        // Puts the same key "appliedCValue" that checkAppliedValue just stored. The count is above
        // zero here, because the failure flag is false only if the check took its success branch.
        averagePressure.put(APPLIED + 'C' + VALUE, recordingLoaderWorker.getTotalAppliedValue() / recordingLoaderWorker.getTotalAppliedCount());
        String rec2info = END_LOAD_RECORD + " SSC_AMP " +
                TOTAL_APPLIED_VALUE + ": " + recordingLoaderWorker.getTotalAppliedValue()
                + "," + TOTAL_APPLIED_COUNT + ": " + recordingLoaderWorker.getTotalAppliedCount();
        LOG.info(rec2info);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), rec2info);
    }

    /**
     * load the signals
     *
     * @param signalType
     * @param testType
     * @param recordingMetaVehicleFile
     */
    public void loadRecordingSignals(List<String> signalType, String testType, List<RecordingMetaVehicleFile> recordingMetaVehicleFile) {
        // All three SSA/SSB/SSC names must be present to use them as labels; any other list,
        // including an empty one, falls back to the SSD/SSE/SSF labels. The commanding signals
        // themselves are chosen from testType, not from signalType.
        List<String> requiredSignals = Arrays.asList("SSA_AMP", "SSB_AMP", "SSC_AMP");
        if (signalType.containsAll(requiredSignals)) {
            setAveragePressure("SSA_AMP", "SSB_AMP", "SSC_AMP", testType, recordingMetaVehicleFile);
        } else {
            setAveragePressure("SSD_AMP", "SSE_AMP", "SSF_AMP", testType, recordingMetaVehicleFile);
        }
    }


    /**
     * Replays three recordings in order and uses each signal name as the key label for that
     * replay's averages; the list needs at least three entries. A failed check after any replay
     * ends the sequence, so later signals get no entries in averagePressure.
     */
    private void setAveragePressure(String signal1, String signal2, String signal3, String testType, List<RecordingMetaVehicleFile> recordingMetaVehicleFile) {
        RecordingMetaVehicleFile firstRecordingMetadata = recordingMetaVehicleFile.get(0);
        RecordingMetaVehicleFile secondRecordingMetadata = recordingMetaVehicleFile.get(1);
        RecordingMetaVehicleFile thirdRecordingMetadata = recordingMetaVehicleFile.get(2);
        /*
         * load and play back recordings
         */
        loadRecording(firstRecordingMetadata, testType, 1);
        checkPreRampAppliedValue(signal1);
        if (impl.getHelper().isRecordingDatafailed()) {
            return;
        }
        logInfo(signal1);

        loadRecording(secondRecordingMetadata, testType, 2);
        checkPreRampAppliedValue(signal2);
        if (impl.getHelper().isRecordingDatafailed()) {
            return;
        }
        logInfo(signal2);

        loadRecording(thirdRecordingMetadata, testType, 3);
        checkPreRampAppliedValue(signal3);
        if (impl.getHelper().isRecordingDatafailed()) {
            return;
        }
        logInfo(signal3);
    }

    /**
     * Stores both averages only when all four totals are positive; e.g. a pre-ramp total of 120.0
     * over 40 samples gives preRamp<signal>Value = 3.0. If any total is zero or negative, nothing
     * is stored, the four totals are logged and the helper's failure flag is set.
     */
    private void checkPreRampAppliedValue(final String signal) {
        if (recordingLoaderWorker.getTotalPreRampValue() > 0 &&
                recordingLoaderWorker.getTotalPreRampCount() > 0 &&
                recordingLoaderWorker.getTotalAppliedValue() > 0 &&
                recordingLoaderWorker.getTotalAppliedCount() > 0) {

            averagePressure.put(PRE_RAMP + signal + VALUE,
                    recordingLoaderWorker.getTotalPreRampValue() / recordingLoaderWorker.getTotalPreRampCount());
            averagePressure.put(APPLIED + signal + VALUE,
                    recordingLoaderWorker.getTotalAppliedValue() / recordingLoaderWorker.getTotalAppliedCount());
        } else {
            LOG.info(TOTAL_PRE_RAMP + signal + VALUE_LABEL + recordingLoaderWorker.getTotalPreRampValue());
            LOG.info(TOTAL_PRE_RAMP + signal + COUNT_LABEL + recordingLoaderWorker.getTotalPreRampCount());
            LOG.info(TOTAL_APPLIED + signal + VALUE_LABEL + recordingLoaderWorker.getTotalAppliedValue());
            LOG.info(TOTAL_APPLIED + signal + COUNT_LABEL + recordingLoaderWorker.getTotalAppliedCount());
            impl.getHelper().setRecordingDatafailed(true);
        }
    }

    /**
     * Applied-only variant of the check above, used where pre-ramp totals are not required.
     */
    private void checkAppliedValue(final String signal) {
        if (recordingLoaderWorker.getTotalAppliedValue() > 0 &&
                recordingLoaderWorker.getTotalAppliedCount() > 0) {

            averagePressure.put(APPLIED + signal + VALUE,
                    recordingLoaderWorker.getTotalAppliedValue() / recordingLoaderWorker.getTotalAppliedCount());
        } else {
            LOG.info(TOTAL_APPLIED + signal + VALUE_LABEL + recordingLoaderWorker.getTotalAppliedValue());
            LOG.info(TOTAL_APPLIED + signal + COUNT_LABEL + recordingLoaderWorker.getTotalAppliedCount());
            impl.getHelper().setRecordingDatafailed(true);
        }
    }

    /**
     * Writes the worker's four totals to both the log and the author log; callers run it only
     * after a successful check.
     */
    private void logInfo(final String signal) {
        String recinfo = END_LOAD_RECORD + " " + signal + " "
                + TOTAL_PRERAMP_VALUE + ": " + recordingLoaderWorker.getTotalPreRampValue()
                + "," + TOTAL_PRERAMP_COUNT + ": " + recordingLoaderWorker.getTotalPreRampCount()
                + "," + TOTAL_APPLIED_VALUE + ": " + recordingLoaderWorker.getTotalAppliedValue()
                + "," + TOTAL_APPLIED_COUNT + ": " + recordingLoaderWorker.getTotalAppliedCount();
        LOG.info(recinfo);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), recinfo);
    }


    /**
     * Loads recording based on metadata using recordingLoaderWorker
     *
     * @param metaVehicleFile
     * @param testType
     * @param index
     */
    private void loadRecording(RecordingMetaVehicleFile metaVehicleFile, String testType, int index) {

        // Read before the metadata step so that ensureVehicleSelected can compare it with the
        // recording's VIN.
        String vin = CommandUtil.invokeCommand(new GetCurrentVin());
        RecordingMetadata recordingMetadata = metaVehicleFile.getMetaData();
        // An entry listed without metadata gets it loaded from its vehicle file and stored back on
        // the entry, so a later load of the same entry skips this step.
        if (recordingMetadata == null) {
            LOG.info("Partial RecordingMetaVehicleFile found, loading complete metadata...");
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Partial RecordingMetaVehicleFile found, loading complete metadata...");
            recordingMetadata = RecordingMetadataHelper.loadMetadata(metaVehicleFile.getVehicleFile());
            metaVehicleFile.setMetaData(recordingMetadata);
            LOG.info("Metadata loaded.");
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Metadata loaded.");
        }

        ensureVehicleSelected(vin, metaVehicleFile.getMetaData());
        Signal commandingSignal = getCommandingSignal(testType, index);
        @SuppressWarnings("rawtypes")
        Converter converter = getCommandingConverter(commandingSignal);
        @SuppressWarnings("rawtypes")
        Converter vcmmConverter = impl.getConverter(impl.getSignalProvider().getPvtSignal().getSignalId());
        // A new worker is built for each load and replaces the previous one; its totals are what
        // the check methods read afterwards.
        recordingLoaderWorker = new RecordingLoaderWorker(metaVehicleFile, commandingSignal, converter, vcmmConverter);
        Thread recordingLoaderThread = new HmiThread(recordingLoaderWorker, "PlaybackScreen.recordingLoaderThread");
        recordingLoaderThread.start();
        // Blocks the calling thread until the worker stops loading, so the totals are read only
        // after playback has ended.
        waitForLoader();
    }

    /**
     * Ensures the vehicle is selected
     *
     * @param currentVin
     * @param metadata
     */
    private void ensureVehicleSelected(String currentVin, RecordingMetadata metadata) {
        String metaVin = metadata.getVin().getVin();
        // Switches vehicles only when there is no current VIN or it differs from the recording's
        // VIN; a matching VIN issues no command.
        if ((currentVin == null) || (!currentVin.equals(metaVin))) {
            CommandUtil.invokeCommand(new SelectVehicle(metaVin));
        }
    }

    /**
     * Gets the signal to command during playback
     *
     * @return
     */
    private Signal getCommandingSignal(String testType, int index) {
        SignalProvider signalProvider = impl.getSignalProvider();
        if (CDF_TEST.equals(testType)) {
            return index == 1 ? signalProvider.getSSAAmpSignal() : signalProvider.getSSCAmpSignal();
        } else if (LINE_PRESSURE_A_C.equalsIgnoreCase(testType)) {
            switch (index) {
                case 1:
                    return signalProvider.getSSAAmpSignal();
                case 2:
                    return signalProvider.getSSBAmpSignal();
                // Index 3, or any index other than 1 or 2, yields SSC.
                default:
                    return signalProvider.getSSCAmpSignal();
            }
        } else {
            switch (index) {
                case 1:
                    return signalProvider.getSSDAmpSignal();
                case 2:
                    return signalProvider.getSSEAmpSignal();
                default:
                    return signalProvider.getSSFAmpSignal();
            }
        }
    }

    /**
     * Gets the command converter to use during playback.
     *
     * @param commandingSignal
     * @return
     */
    @SuppressWarnings("rawtypes")
    private Converter getCommandingConverter(Signal commandingSignal) {
        return impl.getConverter(commandingSignal.getSignalId());
    }

    // wait for recording loader worker thread
    private void waitForLoader() {
        // Polls once a second. An interrupt is recorded and restored once loading ends, so it does
        // not end the wait early.
        boolean interrupted = false;
        // The loop ends only when the worker reports that it has stopped loading; there is no time
        // limit.
        while (recordingLoaderWorker.isLoading()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                interrupted = true;
                LOG.info("Thread interrupted", e);
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @return averagePressure
     */
    public Map<String, Double> getAveragePressureMap() {
        // Returns the map itself rather than a copy, so callers see later puts and can modify it.
        return averagePressure;
    }

    /**
     * Remove objects
     */
    public void clearObjects() {
        // averagePressure is not cleared, so the averages stay readable after this call.
        impl = null;
        recordingLoaderWorker = null;
    }

}

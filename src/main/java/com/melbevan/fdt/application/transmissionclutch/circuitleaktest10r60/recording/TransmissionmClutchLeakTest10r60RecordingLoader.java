/*
 * Computes average pre-ramp and applied pressure values from a series of stored test recordings
 * and keeps them in a map keyed by signal name. For each recording it completes the metadata if
 * needed, makes sure the recording's vehicle is selected, and picks the commanding amplifier
 * signal from the test type and the recording's position. It then runs a RecordingLoaderWorker on
 * its own thread and polls until loading ends. The public load methods handle recordings strictly
 * one after another and read the worker's totals straight after each load, because the next load
 * replaces the worker field.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.recording;

import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest10r60.TransmissionClutchTest10r60Impl;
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
 * The purpose of this class is to load clutch leak test recordings.
 * Loading these recordings occurs in a dedicated RecordingLoaderWorker thread.
 */
public class TransmissionmClutchLeakTest10r60RecordingLoader {

    private static final Logger LOG = LoggerFactory
            .getLogger(TransmissionmClutchLeakTest10r60RecordingLoader.class);

    /**
     * Test type compared case-insensitively in getCommandingSignal; it selects the SSA, SSB and
     * SSC signals for positions 1, 2 and 3.
     */
    private static final String LINE_PRESSURE_A_C = "line_pressure_A_C";
    /**
     * Test type compared case-sensitively; with it only positions 1 (SSA) and 2 (SSC) are
     * distinguished.
     */
    private static final String CDF_TEST = "CDF_TEST";
    /**
     * The four TOTAL_* names only label values in log text; they are not map keys.
     */
    private static final String TOTAL_PRERAMP_COUNT = "totalPrerampCount";
    private static final String TOTAL_PRERAMP_VALUE = "totalPreRampValue";
    private static final String TOTAL_APPLIED_COUNT = "totalAppliedCount";
    private static final String TOTAL_APPLIED_VALUE = "totalAppliedValue";
    /**
     * PRE_RAMP, signal name and VALUE are joined into map keys, e.g. "preRamp" + "SSA_AMP" +
     * "Value" gives "preRampSSA_AMPValue".
     */
    private static final String PRE_RAMP = "preRamp";
    private static final String VALUE = "Value";
    private static final String APPLIED = "applied";
    private static final String END_LOAD_RECORD = "End load recording pressure value for";

    /**
     * Never cleared, so keys written by earlier runs stay until they are overwritten by a later
     * run that uses the same key.
     */
    private Map<String, Double> averagePressure;

    /**
     * Replaced by every private loadRecording call, so it always refers to the most recently
     * loaded recording; null before the first load and after clearObjects.
     */
    private RecordingLoaderWorker recordingLoaderWorker;

    public RecordingLoaderWorker getRecordingLoaderWorker() {
        return recordingLoaderWorker;
    }

    private TransmissionClutchTest10r60Impl impl;

    public TransmissionmClutchLeakTest10r60RecordingLoader(TransmissionClutchTest10r60Impl impl) {

        averagePressure = new HashMap<>();
        this.impl = impl;

    }

    /**
     * Uses only the first two files, and List.get throws if fewer are given. The first is loaded
     * with the SSA signal, the second with SSC. Its keys ("preRampAValue", "appliedAValue",
     * "appliedCValue") differ from the ones setAveragePressure writes, so both sets can sit in the
     * map at once.
     */
    public void loadRecording(List<RecordingMetaVehicleFile> recordingMetaVehicleFile) {

        RecordingMetaVehicleFile firstRecordingMetadata = recordingMetaVehicleFile.get(0);
        RecordingMetaVehicleFile secondRecordingMetadata = recordingMetaVehicleFile.get(1);

        loadRecording(firstRecordingMetadata, CDF_TEST, 1);

        // Must run before the second load, since that replaces recordingLoaderWorker and these
        // totals would then belong to the SSC recording.
        averagePressure.put("preRampAValue",
                recordingLoaderWorker.getTotalPreRampValue() / recordingLoaderWorker.getTotalPreRampCount());
        averagePressure.put("appliedAValue",
                recordingLoaderWorker.getTotalAppliedValue() / recordingLoaderWorker.getTotalAppliedCount());

        // Produces text like "End load recording pressure value for SSA totalPreRampValue:
        // <v>,totalPrerampCount: <n>,..." and sends it to both the logger and the application's
        // author log.
        String rec1info = END_LOAD_RECORD + " "
                + "SSA" + " " + TOTAL_PRERAMP_VALUE + ":"
                + " " + recordingLoaderWorker.getTotalPreRampValue() + ","
                + TOTAL_PRERAMP_COUNT + ":" + " "
                + recordingLoaderWorker.getTotalPreRampCount() + "," + TOTAL_APPLIED_VALUE
                + ":" + " " + recordingLoaderWorker.getTotalAppliedValue()
                + "," + TOTAL_APPLIED_COUNT + ":" + " "
                + recordingLoaderWorker.getTotalAppliedCount();
        LOG.info(rec1info);
        AuthorLogUtil.createAuthorLogInfo(this.impl.getApplication(), rec1info);

        loadRecording(secondRecordingMetadata, CDF_TEST, 2);

        // Only the applied average is stored for the second recording; its pre-ramp totals appear
        // in neither the map nor the log.
        averagePressure.put("appliedCValue",
                recordingLoaderWorker.getTotalAppliedValue() / recordingLoaderWorker.getTotalAppliedCount());

        String rec2info = END_LOAD_RECORD + " " + "SSC"
                + " " + TOTAL_APPLIED_VALUE + ":" + " "
                + recordingLoaderWorker.getTotalAppliedValue() + "," + TOTAL_APPLIED_COUNT
                + ":" + " " + recordingLoaderWorker.getTotalAppliedCount();
        LOG.info(rec2info);
        AuthorLogUtil.createAuthorLogInfo(this.impl.getApplication(), rec2info);

    }

    /**
     * signalType only chooses the names used in the map keys and logs. Which signal actually
     * commands each load comes from testType in getCommandingSignal, so the two choices are
     * independent.
     */
    public void loadRecordingSignals(List<String> signalType, String testType,
            List<RecordingMetaVehicleFile> recordingMetaVehicleFile) {

        List<String> requiredSignals = Arrays.asList("SSA_AMP", "SSB_AMP", "SSC_AMP");

        // Any list lacking even one of SSA_AMP, SSB_AMP or SSC_AMP falls back to the SSD, SSE and
        // SSF names.
        if (signalType.containsAll(requiredSignals)) {
            setAveragePressure("SSA_AMP", "SSB_AMP", "SSC_AMP", testType, recordingMetaVehicleFile);
        } else {
            setAveragePressure("SSD_AMP", "SSE_AMP", "SSF_AMP", testType, recordingMetaVehicleFile);
        }

    }

    /**
     * Loads three recordings one after another and stores the average pre-ramp and applied pressure
     * for each of the given signals. This method blocks until all recordings are loaded.
     */
    private void setAveragePressure(String signal1, String signal2, String signal3, String testType,
            List<RecordingMetaVehicleFile> recordingMetaVehicleFile) {

        // Requires at least three files; any beyond the third are ignored.
        RecordingMetaVehicleFile firstRecordingMetadata = recordingMetaVehicleFile.get(0);
        RecordingMetaVehicleFile secondRecordingMetadata = recordingMetaVehicleFile.get(1);
        RecordingMetaVehicleFile thirdRecordingMetadata = recordingMetaVehicleFile.get(2);

        // Each load blocks until its worker finishes. The totals read right after it therefore
        // belong to this recording alone, and the same holds for the loads at positions 2 and 3.
        loadRecording(firstRecordingMetadata, testType, 1);

        averagePressure.put(PRE_RAMP + signal1 + VALUE,
                recordingLoaderWorker.getTotalPreRampValue() / recordingLoaderWorker.getTotalPreRampCount());
        averagePressure.put(APPLIED + signal1 + VALUE,
                recordingLoaderWorker.getTotalAppliedValue() / recordingLoaderWorker.getTotalAppliedCount());

        String rec1info = END_LOAD_RECORD + " " + (signal1) + " " + TOTAL_PRERAMP_VALUE
                + ":" + " " + recordingLoaderWorker.getTotalPreRampValue()
                + "," + TOTAL_PRERAMP_COUNT + ":" + " "
                + recordingLoaderWorker.getTotalPreRampCount() + "," + TOTAL_APPLIED_VALUE + ":"
                + " " + recordingLoaderWorker.getTotalAppliedValue() + "," + TOTAL_APPLIED_COUNT
                + ":" + " " + recordingLoaderWorker.getTotalAppliedCount();
        LOG.info(rec1info);
        AuthorLogUtil.createAuthorLogInfo(this.impl.getApplication(), rec1info);

        loadRecording(secondRecordingMetadata, testType, 2);

        averagePressure.put(PRE_RAMP + signal2 + VALUE,
                recordingLoaderWorker.getTotalPreRampValue() / recordingLoaderWorker.getTotalPreRampCount());
        averagePressure.put(APPLIED + signal2 + VALUE,
                recordingLoaderWorker.getTotalAppliedValue() / recordingLoaderWorker.getTotalAppliedCount());

        String rec2info = END_LOAD_RECORD + " " + (signal2) + " " + TOTAL_PRERAMP_VALUE
                + ":" + " " + recordingLoaderWorker.getTotalPreRampValue()
                + "," + TOTAL_PRERAMP_COUNT + ":" + " "
                + recordingLoaderWorker.getTotalPreRampCount() + "," + TOTAL_APPLIED_VALUE + ":"
                + " " + recordingLoaderWorker.getTotalAppliedValue() + "," + TOTAL_APPLIED_COUNT
                + ":" + " " + recordingLoaderWorker.getTotalAppliedCount();
        LOG.info(rec2info);
        AuthorLogUtil.createAuthorLogInfo(this.impl.getApplication(), rec2info);

        loadRecording(thirdRecordingMetadata, testType, 3);

        averagePressure.put(PRE_RAMP + signal3 + VALUE,
                recordingLoaderWorker.getTotalPreRampValue() / recordingLoaderWorker.getTotalPreRampCount());
        averagePressure.put(APPLIED + signal3 + VALUE,
                recordingLoaderWorker.getTotalAppliedValue() / recordingLoaderWorker.getTotalAppliedCount());

        String rec3info = END_LOAD_RECORD + " " + (signal3) + " " + TOTAL_PRERAMP_VALUE
                + ":" + " " + recordingLoaderWorker.getTotalPreRampValue()
                + "," + TOTAL_PRERAMP_COUNT + ":" + " "
                + recordingLoaderWorker.getTotalPreRampCount() + "," + TOTAL_APPLIED_VALUE + ":"
                + " " + recordingLoaderWorker.getTotalAppliedValue() + "," + TOTAL_APPLIED_COUNT
                + ":" + " " + recordingLoaderWorker.getTotalAppliedCount();
        LOG.info(rec3info);
        AuthorLogUtil.createAuthorLogInfo(this.impl.getApplication(), rec3info);
    }

    /**
     * Blocking single-recording load: it resolves the metadata, selects the vehicle, builds a new
     * worker, starts it on an HmiThread and waits for it. index is the 1-based position used to
     * pick the commanding signal.
     */
    private void loadRecording(RecordingMetaVehicleFile metaVehicleFile, String testType, int index) {

        // The VIN is read before any metadata loading, so the selection check compares against
        // whatever vehicle was current when this call began.
        String vin = CommandUtil.invokeCommand(new GetCurrentVin());
        RecordingMetadata recordingMetadata = metaVehicleFile.getMetaData();
        // A file without metadata is completed from its vehicle file, and the result is stored
        // back on the same object so later loads of it skip this step.
        if (recordingMetadata == null) {
            LOG.info("Partial RecordingMetaVehicleFile found, loading complete metadata...");
            AuthorLogUtil.createAuthorLogInfo(this.impl.getApplication(),
                    "Partial RecordingMetaVehicleFile found, loading complete metadata...");
            recordingMetadata = RecordingMetadataHelper.loadMetadata(metaVehicleFile.getVehicleFile());
            metaVehicleFile.setMetaData(recordingMetadata);
            LOG.info("Metadata loaded.");
            AuthorLogUtil.createAuthorLogInfo(this.impl.getApplication(), "Metadata loaded.");
        }

        // Reads the metadata back from the file rather than using the local variable; after the
        // branch above both hold the same value.
        ensureVehicleSelected(vin, metaVehicleFile.getMetaData());

        Signal commandingSignal = getCommandingSignal(testType, index);
        Converter<?> converter = getCommandingConverter(commandingSignal);
        // The second converter always comes from the provider's PVT signal, whichever commanding
        // signal was chosen.
        Converter<?> vcmmConverter = this.impl.getConverter(this.impl.getSignalProvider().getPvtSignal().getSignalId());

        recordingLoaderWorker = new RecordingLoaderWorker(metaVehicleFile, commandingSignal, (Converter) converter,
                (Converter) vcmmConverter);
        Thread recordingLoaderThread = new HmiThread(recordingLoaderWorker,
                "PlaybackScreen.recordingLoaderThread");

        // The worker runs on its own thread, but waitForLoader makes this method return only after
        // loading has ended.
        recordingLoaderThread.start();

        waitForLoader();
    }

    /**
     *
     * Ensures that the vehicle associated with the file to be loaded is selected.
     * @param currentVin VIN of the vehicle currently selected.
     */
    private void ensureVehicleSelected(String currentVin, RecordingMetadata metadata) {

        String metaVin = metadata.getVin().getVin();
        // A null current VIN also triggers selection, so the recording's vehicle is selected
        // whenever no matching vehicle is current.
        if ((currentVin == null) || (!currentVin.equals(metaVin))) {
            CommandUtil.invokeCommand(new SelectVehicle(metaVin));
        }
    }

    /**
     * @return The Signal corresponding to the currently loading recording.
     */
    private Signal getCommandingSignal(String testType, int i) {
        SignalProvider signalProvider = this.impl.getSignalProvider();

        // For CDF_TEST any index other than 1 gives SSC. For the other two branches any index
        // other than 1 or 2 falls through to the third signal, so an out-of-range index never
        // fails here.
        if (CDF_TEST.equals(testType)) {
            return (i == 1) ? signalProvider.getSSAAmpSignal() : signalProvider.getSSCAmpSignal();
        } else if (LINE_PRESSURE_A_C.equalsIgnoreCase(testType)) {
            switch (i) {
            case 1:
                return signalProvider.getSSAAmpSignal();
            case 2:
                return signalProvider.getSSBAmpSignal();
            default: {
                return signalProvider.getSSCAmpSignal();
            }
            }
        } else {
            // Any test type that is neither CDF_TEST nor line_pressure_A_C lands here and uses the
            // SSD, SSE and SSF signals.
            switch (i) {
            case 1:
                return signalProvider.getSSDAmpSignal();
            case 2:
                return signalProvider.getSSEAmpSignal();
            default: {
                return signalProvider.getSSFAmpSignal();
            }
            }
        }
    }

    /**
     * @param commandingSignal Signal to get the converter for.
     * @return The converter for the signal's id.
     */
    private Converter<?> getCommandingConverter(Signal commandingSignal) {
        return this.impl.getConverter(commandingSignal.getSignalId());
    }

    /**
     * This method will block until the loader has completed loading the recording.
     */
    private void waitForLoader() {
        // Block while loading recording
        boolean interrupted = false;
        // Polls isLoading about once per second, so a load can take up to a second longer to
        // return than the worker itself needs.
        while (recordingLoaderWorker.isLoading()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // This records the interrupt and keeps polling; the flag is restored once loading
                // ends. An interrupt does not end the wait early.
                interrupted = true;
                LOG.info("Thread interrupted", e);
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns the live map itself, not a copy: callers see later loads and can also change its
     * contents.
     */
    public Map<String, Double> getAveragePressureMap() {
        return averagePressure;
    }

    /**
     * After this, every load method fails with a NullPointerException, because loading
     * dereferences impl; getRecordingLoaderWorker also returns null.
     */
    public void clearObjects() {
        this.impl = null;
        this.recordingLoaderWorker = null;
    }

}

/*
 * Runs a fake data-acquisition session that fills a FakeStream with generated samples on a
 * background thread. The constructor clears the static adjustment registry, so adjustments from an
 * earlier session do not carry over. startSession seeds a tick per signal and then starts a
 * thread. On each pass the thread adds one FakeSample per signal and pauses 8 ms, until
 * stopSession or deallocate clears the volatile running flag. The recording, trigger and
 * configuration members return null, false or 0, or do nothing.
 */
package com.melbevan.fdt.comms.fake.connection.helpers;

import com.melbevan.etis.runtime.services.vehicle.comms.core.Time;
import com.melbevan.fdt.comms.fake.connection.FakeStream;
import com.melbevan.fdt.runtime.dataAcquisition.core.Session;
import com.melbevan.fdt.runtime.dataAcquisition.core.SessionRecordingResult;
import com.melbevan.fdt.runtime.dataAcquisition.core.config.Configuration;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Signal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.LiveRecording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.recording.Recording;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.RangeCondition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class FakeSession implements Session {
    /**
     * Shared by all sessions and used only to pick starting ticks from 0 to 359.
     */
    private static final Random RANDOM = new Random();

    private final FakeStream streamBuffer;
    /**
     * Volatile so the generator thread sees the false written by stopSession or deallocate.
     */
    private volatile boolean running;


    public FakeSession(List<Signal> signals) {
        this.streamBuffer = new FakeStream(signals);

        // The registry is static and shared with FakeDidController and FakeSample, so clearing it
        // affects every user.
        FakeShortTermAdjustments.clearAllAdjustments();
    }


    @Override
    public void startSession() {
        // Built before the thread starts and then only read by it; AtomicInteger lets a tick
        // advance in place without another put.
        final Map<Signal, AtomicInteger> ticks = new HashMap<>();
        for (Signal s : streamBuffer.getSignals()) {
            // seed each signal with random value for its angle in the virtual signal
            if (FakeHelper.isTurboVaneApp()) {
                ticks.put(s, new AtomicInteger(0));
            } else {
                // A random start keeps the signals out of phase with each other.
                ticks.put(s, new AtomicInteger(RANDOM.nextInt(360)));
            }
        }
        // Each call starts another generator thread on the same flag and stream, and clearing the
        // flag stops all of them.
        running = true;
        new Thread("FakeSample generator") {
            @Override
            public void run() {
                while (running) {
                    for (Signal signal : streamBuffer.getSignals()) {
                        // use signal angle (theta) to generate a point on a sine wave
                        AtomicInteger tick = ticks.get(signal);
                        double thetaInDegrees;
                        if (FakeHelper.isTurboVaneApp()) {
                            // The tick is never incremented here, so 0 is passed on each time.
                            // FakeShortTermAdjustments then keeps returning the first stored value
                            // for the DID until a shortTermAdjustment replaces it.
                            thetaInDegrees = tick.doubleValue();
                        } else {
                            // The value is the scaled sine, not an angle, e.g. tick 30 gives
                            // 100*sin(30°) = 50.0 and tick 90 gives 100. One full cycle takes 360
                            // passes, at least about 2.9 s at 8 ms per pass.
                            thetaInDegrees = 100.0 * Math.sin(Math.PI / 180.0 * tick.getAndIncrement());
                        }
                        // When isTurboVaneApp is false, FakeSample substitutes the last seen value
                        // for frozen DIDs.
                        streamBuffer.add(new FakeSample(signal, thetaInDegrees));
                    }
                    delayMessageCreationToMimicRealSource();
                }
            }
        }.start();
    }

    /**
     * The 8 ms pause is per pass over all signals, not per signal. An interrupt only cuts one
     * pause short, and the loop keeps running while running is true.
     */
    public void delayMessageCreationToMimicRealSource() {
        try {
            // sleep to represent the time it takes the hardware to put the
            // signal and its timestamp on the wire for our listener
            Thread.sleep(8);
        } catch (InterruptedException e) {
            // intentionally ignored
        }
    }

    @Override
    public boolean isLive() {
        // Reports false even while samples are being generated.
        return false;
    }


    /**
     * The thread exits only after it finishes its current pass and pause.
     */
    public void deallocate() {
        // in the fake this only stops the generator thread
        running = false;
    }

    @Override
    public Stream createStream() {
        // Each call returns the same stream instance, so all callers share one buffer.
        return streamBuffer;
    }

    @Override
    public Configuration getConfiguration() {
        return null;
    }

    @Override
    public LiveRecording getLiveRecording(String recordingName) {
        return null;
    }

    @Override
    public Map<String, LiveRecording> getLiveRecordings() {
        return null;
    }

    @Override
    public List<Recording> getRecordings() throws IOException {
        return null;
    }

    @Override
    public List<Recording> getRecordingsFromCurrentSession() throws IOException {
        return null;
    }

    @Override
    public LiveRecording record(String recordingName, Long maxRecordingSize) throws IOException, IllegalArgumentException {
        return null;
    }

    @Override
    public LiveRecording record(String recordingName, Long maxRecordingSize, Time timeout) throws IOException,
        IllegalArgumentException {
        return null;
    }

    @Override
    public void resetPretriggerBuffer(Time timeToReset) {

    }

    @Override
    public void setTriggerEnabled(boolean enable) {

    }

    @Override
    public boolean isTriggerEnabled() {
        return false;
    }

    @Override
    public void clearPretriggerBuffer() throws IOException {

    }

    @Override
    public SessionRecordingResult stopSession() throws IOException {
        // Stops generation like deallocate and returns null instead of a recording result.
        running = false;
        return null;
    }

    @Override
    public void removeLiveTrigger(Trigger trigger) throws IOException {
    }

    @Override
    public Trigger createTrigger(Condition condition, boolean enabled) {
        return null;
    }

    @Override
    public int getMessageHaltIntervalMillisec() {
        return 0;
    }

    @Override
    public void setMessageHaltIntervalMillisec(int messageHaltIntervalMillisec) {

    }

    @Override
    public void resetTriggersToInitialArmedState() {

    }

    @Override
    public void manualMeasurementCapture() throws IOException {

    }

    @Override
    public void setMeasurementTrigger(RangeCondition condition) throws IOException {

    }

    @Override
    public void writeMetaDataEvent(long timeStamp, String dataPath, byte[] data) {

    }

    @Override
    public String getVCMMRecordingName() {
        return null;
    }

    @Override
    public void setVCMMRecordingName(String recordingName) {

    }

    @Override
    public boolean getAutoRecordOnTriger() {
        return false;
    }

    @Override
    public void setAutoRecordOnTrigger(boolean autoRecordOnTrigger) {

    }

    @Override
    public void uploadVcmmCapture(String filePath) {

    }

    @Override
    public boolean isStopping() {
        return false;
    }

    @Override
    public void clearMetaDataEvents() {

    }

}

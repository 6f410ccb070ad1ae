/*
 * Builds data acquisition sessions over an active configuration that writes to a temporary
 * recording directory, and drives them by publishing periodic RPM samples on each session's source
 * queue. Start and stop announcements are caught by sinks added to the non-source queue, and the
 * written files are checked in the directory. The tests cover a trigger added to a running
 * session, measurement captures during and after a recording, closing a recording that still runs,
 * and restarting a stopped session whose sources come from a factory.
 */
package com.melbevan.fdt.runtime.dataAcquisition.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.mdx.Did;
import com.melbevan.etis.runtime.services.vehicle.comms.iso14229.data.response.PeriodicDataResponse;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.CommsSignal;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RecordingEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg.ActiveConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.TriggerManagerTest;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.event.VehicleCommsSampleImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.data.source.BaseDaqSource;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Condition;
import com.melbevan.fdt.runtime.dataAcquisition.core.trigger.Trigger;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * A trigger a tool adds to the live session's configuration starts a recording, as the data
 * logger's auto record does, and the session tells its stream when the recording starts and stops.
 */
public class SessionRecordingTest {

    /**
     * getNumber returns 0xF40C and every other method null; the sample map below is keyed by the
     * same number so the sample resolves to the rpm signal.
     */
    private final Did rpmDid = (Did) Proxy.newProxyInstance(Did.class.getClassLoader(), new Class<?>[] {Did.class},
        (proxy, method, args) -> method.getName().equals("getNumber") ? 0xF40C : null);
    private final CommsSignal rpm = TriggerManagerTest.signalOf(rpmDid);

    private DaqEvent sample(final int rpmValue, final long timestamp) {
        // The value is the sample's single raw byte, so 120 fits but anything above 127 reads
        // negative as a signed byte.
        PeriodicDataResponse response = new PeriodicDataResponse(rpmDid, ByteCollection.createWrap(new byte[] {(byte) rpmValue}), timestamp);
        // Samples come from module 0x7E0, and the map sends DID number 0xF40C to the rpm signal.
        return VehicleCommsSampleImpl.createFromPeriodicResponse(0x7E0, response, Collections.singletonMap(0xF40C, Arrays.asList(rpm)));
    }

    @Test
    public void triggerAddedToTheLiveConfigurationRecordsAndTheRecordingIsAnnounced() throws Exception {
        ActiveConfigurationImpl configuration = new ActiveConfigurationImpl(null);
        File directory = Files.createTempDirectory("recordings").toFile();
        configuration.setRecordingDirectory(directory);
        configuration.setRecordingExtension(".drec");
        SessionImpl session = new SessionImpl(configuration, null);
        // Links the configuration back to the session it was given to, so the trigger created from
        // it later acts on this live session.
        configuration.setSession(session);
        List<RecordingEvent> announced = new ArrayList<>();
        // The sink is in place before the session starts, so neither announcement can be missed.
        session.getNonSourceQueue().addSink(event -> {
            if (event instanceof RecordingEvent) {
                announced.add((RecordingEvent) event);
            }
        });
        session.startSession();

        // Fires on a sample whose first raw byte, read unsigned through & 0xFF, exceeds 100; any
        // other event is ignored.
        Trigger trigger = configuration.createTrigger(event -> event instanceof VehicleCommsSample
            ? ((((VehicleCommsSample) event).getRawValue(rpm).getByte(0) & 0xFF) > 100 ? Condition.Result.FIRE : Condition.Result.NO_FIRE)
            : Condition.Result.IGNORED, true);
        trigger.addAction((s, fired, cause) -> {
            try {
                s.record("trigger1", null);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // 50 is not above 100 and starts nothing; 120 fires the trigger and starts the recording
        // named trigger1.
        session.getSourceQueue().publish(sample(50, 1));
        session.getSourceQueue().publish(sample(120, 2));
        // Stopping gives the second announcement, so exactly two are expected, started then
        // stopped, and the file must have content.
        session.getLiveRecording("trigger1").stop();

        assertEquals(2, announced.size());
        assertEquals("trigger1", announced.get(0).getName());
        assertTrue(announced.get(0).isStarted());
        assertEquals("trigger1", announced.get(1).getName());
        assertTrue(announced.get(1).isStopped());
        assertTrue(new File(directory, "trigger1.drec").length() > 0);
    }

    /** A tool's VCM M capture taken while its recording runs stays in that recording (10R60 leak test). */
    @Test
    public void measurementCaptureDuringARecordingStartsNoOtherRecording() throws Exception {
        ActiveConfigurationImpl configuration = new ActiveConfigurationImpl(null);
        configuration.setRecordingDirectory(Files.createTempDirectory("recordings").toFile());
        configuration.setRecordingExtension(".trec");
        SessionImpl session = new SessionImpl(configuration, null);
        List<String> started = new ArrayList<>();
        session.getNonSourceQueue().addSink(event -> {
            if (event instanceof RecordingEvent && ((RecordingEvent) event).isStarted()) {
                started.add(((RecordingEvent) event).getName());
            }
        });
        // A recording already runs under VIN_REC1 when the capture is taken, so only that one
        // start may be announced.
        session.record("VIN_REC1", null);
        session.manualMeasurementCapture();

        assertEquals(Arrays.asList("VIN_REC1"), started);
    }

    /** A second VCM M capture under the data logger's capture name records again and keeps the first. */
    @Test
    public void aSecondMeasurementCaptureRecordsAgainAndKeepsTheFirst() throws Exception {
        ActiveConfigurationImpl configuration = new ActiveConfigurationImpl(null);
        File directory = Files.createTempDirectory("recordings").toFile();
        configuration.setRecordingDirectory(directory);
        configuration.setRecordingExtension(".drec");
        SessionImpl session = new SessionImpl(configuration, null);
        // Gives manualMeasurementCapture its recording name, so the first capture records under
        // VIN_REC1.
        session.setVCMMRecordingName("VIN_REC1");
        session.manualMeasurementCapture();
        session.getSourceQueue().publish(sample(120, 1));
        session.getLiveRecording("VIN_REC1").stop();

        // The second capture uses the same name after the first was stopped; two recordings and
        // two files must remain, so the first file was not overwritten.
        session.manualMeasurementCapture();

        assertEquals(2, session.getRecordingsFromCurrentSession().size());
        assertEquals(2, directory.listFiles().length);
    }

    /** A tool closing its session's recordings (data logger after saving) while one still records writes its samples out. */
    @Test
    public void closingARecordingThatStillRecordsWritesItsSamples() throws Exception {
        ActiveConfigurationImpl configuration = new ActiveConfigurationImpl(null);
        File directory = Files.createTempDirectory("recordings").toFile();
        configuration.setRecordingDirectory(directory);
        configuration.setRecordingExtension(".drec");
        SessionImpl session = new SessionImpl(configuration, null);
        session.record("VIN_REC1", null);
        session.getSourceQueue().publish(sample(120, 1));

        // Closed without calling stop; the sample published before must still reach the file.
        session.getRecordingsFromCurrentSession().get(0).close();

        assertTrue(new File(directory, "VIN_REC1.drec").length() > 0);
    }

    /** A tool's paused session started again runs its new sources only, not the stopped ones too. */
    @Test
    public void aRestartedSessionRunsOnlyItsNewSources() throws Exception {
        List<BaseDaqSource> running = new ArrayList<>();
        // Each call of the factory builds a new source; start and stop add it to and remove it
        // from the running list, and doNextRequest does nothing, so no requests go out.
        SessionImpl session = new SessionImpl(new ActiveConfigurationImpl(null), s -> Collections.singletonList(
            new BaseDaqSource(null, s.getSourceQueue(), null, 0x7E0) {
                @Override
                protected void doNextRequest() {
                }

                @Override
                public void start() {
                    running.add(this);
                }

                @Override
                public void stop() {
                    running.remove(this);
                }
            }));
        session.startSession();
        session.stopSession();

        session.startSession();

        // After a stop and a second start only one source may be running, so the first one was not
        // started again beside the new one.
        assertEquals(1, running.size());
    }
}

/*
 * Exercises the recording helpers against a real default vehicle service reached through the
 * command invoker. Each test selects a vehicle whose files go to a fresh temporary folder, saves
 * recording metadata, and reads it back through the listing, deletion, latest-recording and
 * description paths. The invoker set in setup is static state held by the command helper, so it is
 * cleared after each test. The date test only parses a file name, and the archive test sorts map
 * entries built in memory without touching any files.
 */
package com.melbevan.fdt.hmi.tools.common.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.user.ArchiveRecordingInfo;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.command.SetVehicleFileDescription;
import com.melbevan.otx.services.vehicle.dflt.DefaultVehicleService;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.file.VehicleFile;
import com.melbevan.otx.services.vehicle.file.VehicleFileId;
import com.melbevan.otx.services.vehicle.file.VehicleFileType;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

import java.io.File;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A data logger recording is saved for the selected vehicle; the playback file manager lists it
 * and opens its metadata again.
 */
public class RecordingUtilsTest {

    /**
     * Every saved name, archive entry and vehicle selection uses this one VIN, so the listings
     * look under the vehicle selected in setup.
     */
    private static final String VIN = "1FTEW1EP0FFA00232";

    @Before
    public void selectVehicle() throws Exception {
        // A new temporary folder per test keeps recordings saved by an earlier test out of this
        // test's listings, which expect exactly one or none.
        System.setProperty("fdt.vehicle.files", Files.createTempDirectory("vehicles").toString());
        final DefaultVehicleService vehicleService = new DefaultVehicleService();
        // Only the vehicle service is registered, and the helper is given this invoker so the
        // recording helpers and the description command in the last test reach the same service
        // instance.
        final DefaultCommandInvoker invoker = new DefaultCommandInvoker(null);
        invoker.registerReceiver(VehicleService.class, vehicleService);
        CommandHelper.initialize(invoker);
        // The vehicle is selected last, after the service is reachable through the invoker, so the
        // saved metadata belongs to a selected vehicle.
        vehicleService.selectVehicle(VIN);
    }

    @After
    public void clearInvoker() {
        // Resets the shared static invoker so later tests do not keep this test's vehicle service.
        CommandHelper.initialize(null);
    }

    @Test
    public void aSavedRecordingIsListedAndReopened() {
        // One stem, VIN plus date plus a label, is used for the .djson metadata name and the .dsav
        // configuration name below.
        final String name = VIN + "_20240102_REC1";
        RecordingMetadataHelper.saveMetadata(name + ".djson", new RecordingMetadata(new Date(), null, new Vin(VIN),
                name + ".dsav", Collections.emptyList(), name + ".djson"), Collections.emptyMap());

        final Set<RecordingMetaVehicleFile> listed = RecordingUtils.getAvailableRecordingData(ToolType.DL, false);
        assertEquals(1, listed.size());
        // Loading through the listed vehicle file checks that the listing points at the file just
        // written, not only that it counts one entry.
        final RecordingMetadata reopened = RecordingMetadataHelper.loadMetadata(listed.iterator().next().getVehicleFile());
        assertEquals(name + ".dsav", reopened.getCommsConfigurationFileName());
        assertEquals(VIN, reopened.getVin().getVin());
    }

    @Test
    public void aDeletedRecordingIsNoLongerListed() {
        final String name = VIN + "_20240102_REC1";
        RecordingMetadataHelper.saveMetadata(name + ".djson", new RecordingMetadata(new Date(), null, new Vin(VIN),
                name + ".dsav", Collections.emptyList(), name + ".djson"), Collections.emptyMap());

        // Deletion of the whole listing must report success, and a fresh listing must then be
        // empty, so the files are gone from the folder and not only from the returned set.
        assertTrue(PlaybackFileManagerUtils.deletePlaybackFiles(RecordingUtils.getAvailableRecordingData(ToolType.DL, false)));
        assertTrue(RecordingUtils.getAvailableRecordingData(ToolType.DL, false).isEmpty());
    }

    @Test
    public void aRecordingMadeAtNoonKeepsItsHour() {
        final Calendar recorded = Calendar.getInstance();
        // The name carries date 20240102 and time 123000; HOUR_OF_DAY is the 24-hour field, so
        // noon must come back as 12 and the minute as 30.
        recorded.setTime(RecordingUtils.getRecordingDate(VIN + "_20240102_123000.dsav"));
        assertEquals(12, recorded.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, recorded.get(Calendar.MINUTE));
    }

    @Test
    public void theLatestRecordingIsFoundPastOneWithoutAVehicleFile() {
        final String name = VIN + "_20240102_REC1";
        final RecordingMetadata metadata = new RecordingMetadata(new Date(), null, new Vin(VIN), name + ".dsav",
                Collections.emptyList(), name + ".djson");
        final RecordingMetaVehicleFile latest = new RecordingMetaVehicleFile(
                new VehicleFile(new VehicleFileId(VIN, new Date(), VehicleFileType.REC_META, ToolType.DL)), metadata);
        // Insertion order puts the entry without a vehicle file first, so the lookup has to step
        // past it.
        final Set<RecordingMetaVehicleFile> recordings = new LinkedHashSet<>();
        // Both entries share the same metadata; only the null vehicle file tells them apart.
        recordings.add(new RecordingMetaVehicleFile(null, metadata));
        recordings.add(latest);

        // assertSame demands the very instance added, not an equal one.
        assertSame(latest, RecordingUtils.getLastAvailableRecording(recordings));
    }

    @Test
    public void archivesSortByToolTypePastAnArchiveWithoutRecordings() {
        // Archives named A, B and C: one with a .djson recording, one with none, one with a .cjson
        // recording; sorting must put the .cjson archive before the .djson one.
        final Map.Entry<File, ArchiveRecordingInfo> dl = archive("A_1_1.arc", VIN + "_20240102_101010_REC1.djson");
        final Map.Entry<File, ArchiveRecordingInfo> empty = archive("B_1_1.arc", null);
        final Map.Entry<File, ArchiveRecordingInfo> cfr = archive("C_1_1.arc", VIN + "_20240102_101010_REC1.cjson");
        final List<Map.Entry<File, ArchiveRecordingInfo>> archives = new ArrayList<>(Arrays.asList(dl, empty, cfr));

        archives.sort(new ArchivesToolTypeComparator());

        // Only the order of the two archives with recordings is checked; where the empty one lands
        // is left open, it only must not stop the sort.
        assertTrue(archives.indexOf(cfr) < archives.indexOf(dl));
    }

    /** The playback file manager writes a description beside the recording; it is not a recording of its own. */
    @Test
    public void aDescribedRecordingIsNoLongerListedOnceDeleted() throws Exception {
        final String name = VIN + "_20240102_REC1";
        RecordingMetadataHelper.saveMetadata(name + ".djson", new RecordingMetadata(new Date(), null, new Vin(VIN),
                name + ".dsav", Collections.emptyList(), name + ".djson"), Collections.emptyMap());
        final VehicleFile saved = RecordingUtils.getAvailableRecordingData(ToolType.DL, false).iterator().next()
                .getVehicleFile();
        // The description goes through the shared invoker on a new vehicle file with the saved id,
        // so it is stored beside the recording before the next listing.
        CommandHelper.getCommandInvoker().invoke(new SetVehicleFileDescription(
                new VehicleFile(saved.getVehicleFileId(), "idle check")));

        // The listing after describing must still hold only the recording, so deleting it leaves
        // nothing; a description listed as a recording of its own would remain.
        assertTrue(PlaybackFileManagerUtils.deletePlaybackFiles(RecordingUtils.getAvailableRecordingData(ToolType.DL, false)));
        assertTrue(RecordingUtils.getAvailableRecordingData(ToolType.DL, false).isEmpty());
    }

    private static Map.Entry<File, ArchiveRecordingInfo> archive(String arcName, String recordingName) {
        // A null recording name gives an archive with an empty recording list, the case the sort
        // has to pass.
        final List<File> recordings = recordingName == null ? new ArrayList<>()
                : new ArrayList<>(Collections.singletonList(new File(recordingName)));
        return new AbstractMap.SimpleEntry<>(new File(arcName), new ArchiveRecordingInfo(VIN, "", recordings));
    }
}

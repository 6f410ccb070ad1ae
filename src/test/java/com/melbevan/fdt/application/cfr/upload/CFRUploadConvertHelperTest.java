/*
 * Checks the CFR upload conversion against files laid out as the setup and the recorder leave
 * them. Each test writes a .csav comms configuration for one PCM signal, saves recording metadata
 * naming it, and supplies a .dat built by datFile. CFRUploadConvertHelper.run turns the .dat into
 * a .crec, which is read back through the configuration loaded from the .csav; a .cdtc file and
 * new metadata are also expected. Setup starts an embedded Felix framework, points the VCI,
 * vehicle and installation folders at temporary directories, and selects the VIN through a vehicle
 * service on CommandHelper's invoker; teardown undoes this in reverse.
 */
package com.melbevan.fdt.application.cfr.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.ClassPathFrameworkUtilHelper;
import com.melbevan.fdt.application.cfr.tools.comms.DeviceComms;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.DaqEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.VehicleCommsSample;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.cfg.RecordedConfigurationImpl;
import com.melbevan.fdt.runtime.dataAcquisition.core.impl.serializer.ConfigurationSerializerImpl;
import com.melbevan.fdt.services.vcmii.ClientInfoItem;
import com.melbevan.fdt.services.vcmii.dflt.VcmiiDeviceManager;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.command.CreateCfr;
import com.melbevan.otx.services.vehicle.command.SaveCfrRecordingMetadata;
import com.melbevan.otx.services.vehicle.dflt.DefaultVehicleService;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Constants;

/**
 * A recorded .dat file downloaded from the recorder on the VCI (the VCM II stand-in of
 * stubs/native, on java.library.path, whose storage is a folder of this test) becomes a
 * data-logger recording: its engine speed samples are read back from the converted .crec by the
 * configuration the setup saved, its DTC file is written beside it and its metadata is listed
 * for the vehicle.
 */
public class CFRUploadConvertHelperTest {

    /**
     * CONFIG is the base name of the setup's files: the .csav and .cjson names are built from it,
     * and the REC1 recording shares its date and time part.
     */
    private static final String VIN = "1FTEW1EP0FFA00232";
    private static final String CONFIG = VIN + "_20240102_120000_REC0";
    /**
     * The DID of the only signal in both the .csav and the metadata; the .csav JSON embeds it as
     * the decimal text of this constant.
     */
    private static final int RPM_DID = 0xF40C;

    /**
     * The working folder of the upload: each test writes the .csav and the .dat here, and the
     * helper's .crec and .cdtc are expected beside them.
     */
    private File directory;

    private Path vci;

    private Felix framework;

    private VcmiiDeviceManager deviceManager;

    @Before
    public void selectVehicle() throws Exception {
        // Each test gets a Felix framework with its own fresh temporary storage folder.
        Map<String, Object> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("cfr-felix").toString());
        framework = new Felix(config);
        framework.start();
        // as Main hands it on once the framework has started
        ClassPathFrameworkUtilHelper.setSystemBundle(framework);
        // The VCI, vehicle and installation folders are all set before the vehicle service is
        // created, so the files of a run go to temporary directories.
        vci = Files.createTempDirectory("vci");
        System.setProperty("fdt.vci.files", vci.toString());
        System.setProperty("fdt.vehicle.files", Files.createTempDirectory("vehicles").toString());
        System.setProperty(SystemPropertyType.INSTALLATION_DIRECTORY.getKey(), Files.createTempDirectory("fdt").toString());
        final DefaultVehicleService vehicleService = new DefaultVehicleService();
        final DefaultCommandInvoker invoker = new DefaultCommandInvoker(null);
        // The vehicle service is registered on the invoker given to CommandHelper before the VIN
        // is selected, so the vehicle is chosen before any metadata command is sent.
        invoker.registerReceiver(VehicleService.class, vehicleService);
        CommandHelper.initialize(invoker);
        vehicleService.selectVehicle(VIN);
        directory = Files.createTempDirectory("cfr").toFile();
    }

    @After
    public void clearInvoker() throws Exception {
        // CommandHelper.initialize is static, so it is reset to null so this test's invoker does
        // not carry into later tests. The device manager is non-null only if the first test got as
        // far as creating it.
        CommandHelper.initialize(null);
        if (deviceManager != null) {
            deviceManager.stopDeviceManager();
        }
        // The system bundle is cleared before the framework it came from is stopped.
        ClassPathFrameworkUtilHelper.setSystemBundle(null);
        framework.stop();
    }

    @Test
    public void aDatFileFetchedFromTheVciBecomesARecording() throws Exception {
        // What the setup left: the comms configuration beside the recordings, and the metadata.
        Files.write(new File(directory, CONFIG + ".csav").toPath(),
                ("{\"signals\":[{\"node\":2016,\"did\":" + RPM_DID + ",\"lsb\":0,\"msb\":15}]}")
                        .getBytes(StandardCharsets.UTF_8));
        // The metadata's signal repeats the .csav entry: node 2016, the RPM DID, bits 0 to 15.
        final Signal rpm = new Signal(1, RPM_DID, "RPM", 0, 15, "GGDS", new Module(2016, "PCM"), null, "Engine speed", null);
        final LiveDisplayConfiguration display = new LiveDisplayConfiguration("CFR_1", "groupId", "systemId", "", "CFR", 30,
                10, Collections.singletonMap(rpm, new SignalLiveDisplayConfiguration()));
        // CreateCfr's result is passed straight to SaveCfrRecordingMetadata; the metadata names
        // CONFIG.csav as its comms configuration and CONFIG.cjson as its file.
        CommandUtil.invokeCommand(new SaveCfrRecordingMetadata(CommandUtil.invokeCommand(new CreateCfr(), true), new RecordingMetadata(new Date(),
                display, new Vin(VIN), CONFIG + ".csav", Collections.emptyList(), CONFIG + ".cjson")), true);

        // What the recorder left on the VCI, fetched as the upload fetches each listed file.
        Files.write(vci.resolve("CFRRecording1.dat"),
                datFile("PCM", "RPM", new int[] {1, 2, 3}, new short[] {0x1F40, 0x2000, 0x2EE0}));
        // The device property is set before the manager starts, and the first listed device is
        // connected before its client info list is read.
        System.setProperty("selected.device.start", "VCMII");
        deviceManager = new VcmiiDeviceManager(new DefaultCommandInvoker(null));
        deviceManager.startDeviceManager();
        final DeviceComms deviceObject = new DeviceComms();
        deviceObject.setVciDevice(deviceManager.listDevices().get(0));
        deviceObject.getVcmiiDevice().connect();
        final ClientInfoItem[] items = deviceObject.getVcmiiDevice().getClientInfoList();
        // Exactly one item is expected: the CFRRecording1.dat written above.
        assertEquals(1, items.length);
        // The download lands in directory under the item's client info id, which is the name the
        // rename below starts from.
        deviceObject.getClientInfoFile(items[0].getClientInfoId(), items[0].getClientInfoLocation(), directory.getPath());
        // named, as the upload names it, by the setup's configuration and the recording's time
        final String recording = VIN + "_20240102_120000_REC1";
        final File dat = new File(directory, recording + ".dat");
        // renameTo reports failure by returning false rather than throwing, so the assertion is
        // what catches a missing download.
        assertTrue(new File(directory, items[0].getClientInfoId()).renameTo(dat));

        // The helper takes the .dat, the folder, the .csav name and the configuration base name;
        // its results are read straight after run returns.
        final CFRUploadConvertHelper helper = new CFRUploadConvertHelper(dat, directory.getPath(), CONFIG + ".csav",
                CONFIG, new CFRUploadImpl());
        helper.run();

        final File crec = new File(directory, recording + ".crec");
        // The .csav is parsed by ConfigurationSerializerImpl and wrapped in a
        // RecordedConfigurationImpl, and the .crec is decoded through that configuration.
        final RecordedConfigurationImpl configuration = new RecordedConfigurationImpl(new ConfigurationSerializerImpl()
                .load(new ByteArrayInputStream(Files.readAllBytes(new File(directory, CONFIG + ".csav").toPath()))));
        final Stream<DaqEvent> stream = configuration.load(crec).createStreamView();
        final List<VehicleCommsSample> samples = new ArrayList<>();
        // Events are drained while the stream reports any available; each one is cast to
        // VehicleCommsSample, so an event of any other type fails the test.
        while (stream.getAvailable() > 0) {
            samples.add((VehicleCommsSample) stream.read());
        }
        assertEquals(3, samples.size());
        // Worked example: the second sample was written with time 2 and value 0x2000. It comes
        // back with timestamp 2000, the recorder time times 1000, from address 2016. Its raw bytes
        // are 0x20 0x00, high byte first, although datFile wrote the value little-endian.
        assertEquals(2000L, samples.get(1).getTimestamp());
        assertEquals(2016L, samples.get(1).getAddress());
        assertArrayEquals(new byte[] {0x20, 0x00},
                samples.get(1).getRawValue(samples.get(1).getSignals().get(0)).toByteArray());
        // The .cdtc file is expected beside the .crec, under the same recording name.
        assertTrue(new File(directory, recording + ".cdtc").isFile());
        // its metadata lists it for playback
        final Set<RecordingMetadata> metadata = new HashSet<>();
        RecordingMetadataHelper.loadMetadataWithVin(ToolType.CFR, metadata, VIN, null);
        // The new metadata is found by its recording file name, which is the recording's base name
        // with .cjson.
        assertTrue(metadata.stream().anyMatch(m -> (recording + ".cjson").equals(m.getRecordingFileName())));
    }

    @Test
    public void theSampleEndingTheFileKeepsItsValue() throws Exception {
        Files.write(new File(directory, CONFIG + ".csav").toPath(),
                ("{\"signals\":[{\"node\":2016,\"did\":" + RPM_DID + ",\"lsb\":0,\"msb\":15}]}")
                        .getBytes(StandardCharsets.UTF_8));
        final Signal rpm = new Signal(1, RPM_DID, "RPM", 0, 15, "GGDS", new Module(2016, "PCM"), null, "Engine speed", null);
        CommandUtil.invokeCommand(new SaveCfrRecordingMetadata(CommandUtil.invokeCommand(new CreateCfr(), true), new RecordingMetadata(new Date(),
                new LiveDisplayConfiguration("CFR_1", "groupId", "systemId", "", "CFR", 30, 10,
                        Collections.singletonMap(rpm, new SignalLiveDisplayConfiguration())),
                new Vin(VIN), CONFIG + ".csav", Collections.emptyList(), CONFIG + ".cjson")), true);
        final String recording = VIN + "_20240102_120000_REC1";
        // These are the same three samples as the first test, but here the .dat goes straight into
        // the working folder without passing through the VCI.
        final byte[] dat = datFile("PCM", "RPM", new int[] {1, 2, 3}, new short[] {0x1F40, 0x2000, 0x2EE0});
        // the recorder's file ends with the last sample
        Files.write(new File(directory, recording + ".dat").toPath(), java.util.Arrays.copyOf(dat, dat.length - 4));

        // Dropping 4 bytes removes the int 0 that datFile puts after the samples, so the file ends
        // right after the last value, 0x2EE0.
        new CFRUploadConvertHelper(new File(directory, recording + ".dat"), directory.getPath(), CONFIG + ".csav",
                CONFIG, new CFRUploadImpl()).run();

        final Stream<DaqEvent> stream = new RecordedConfigurationImpl(new ConfigurationSerializerImpl()
                .load(new ByteArrayInputStream(Files.readAllBytes(new File(directory, CONFIG + ".csav").toPath()))))
                .load(new File(directory, recording + ".crec")).createStreamView();
        // The first two samples are skipped; the third must still carry both bytes, 0x2E 0xE0, of
        // the last value written.
        stream.read();
        stream.read();
        final VehicleCommsSample last = (VehicleCommsSample) stream.read();
        assertArrayEquals(new byte[] {0x2E, (byte) 0xE0}, last.getRawValue(last.getSignals().get(0)).toByteArray());
    }

    /** A recording of one module with one two-byte parameter, as the recorder lays it out. */
    private static byte[] datFile(final String module, final String parameter, final int[] times, final short[] values) {
        // Worked size: the header takes 128 bytes, the module block 58, the parameter block 56 and
        // the terminator 4, for 246 fixed bytes, plus 6 per sample. The three samples here make
        // 264 bytes, and up to 129 samples fit in 1024 before put overflows.
        final ByteBuffer dat = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        dat.put((byte) 1).put(text("01/02/2024", 10)).put(text("12:00:00", 8)).put(text(module, 50))
                .put(text(parameter, 50)).put((byte) 0).putInt(0).putInt(2);
        // A module block with its name and four shorts follows, then a parameter block whose last
        // int is the sample count, times.length.
        dat.put(text(module, 50)).putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        dat.put(text(parameter, 50)).putShort((short) 2).putInt(times.length);
        // values must be at least as long as times, or values[i] throws; extra values are ignored.
        for (int i = 0; i < times.length; i++) {
            dat.putInt(times[i]).putShort(values[i]);
        }
        // The trailing int 0 ends the file; the second test cuts off exactly these 4 bytes.
        dat.putInt(0);
        // position() is the count of bytes written, and flip rewinds to 0 so that get copies just
        // those bytes.
        final byte[] bytes = new byte[dat.position()];
        dat.flip();
        dat.get(bytes);
        return bytes;
    }

    /**
     * Pads to size with spaces rather than zeros; value must be no longer than size, since
     * arraycopy copies value.length() bytes and throws IndexOutOfBoundsException when that exceeds
     * the field.
     */
    private static byte[] text(final String value, final int size) {
        final byte[] field = new byte[size];
        java.util.Arrays.fill(field, (byte) ' ');
        System.arraycopy(value.getBytes(StandardCharsets.US_ASCII), 0, field, 0, value.length());
        return field;
    }
}

/*
 * Covers programmable parameters in two independent tests. The first builds a throwaway
 * installation that holds the shipped stylesheet and example file. It points the
 * installation-directory property at that installation and registers system information on a fresh
 * invoker before it filters and then loads the file, so those steps come in that order. The second
 * test needs no installation: it registers one device connection as both connection and VCI
 * receiver and edits one parameter held in a byte field. It then writes and reads identifiers
 * through a service processor built on that invoker.
 */
package com.melbevan.fdt.application.programparam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.WriteMultiplePIDsInput;
import com.melbevan.etis.runtime.apps.otx.utils.types.common.ByteFieldLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.common.ByteFieldVariable;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUDetail;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUDetailsDisplay;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ECUInfo;
import com.melbevan.fdt.hmi.complextools.program.param.parser.ShowVSCS;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.command.invoker.DefaultCommandInvoker;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;
import com.melbevan.otx.services.deviceconnection.dflt.DefaultDeviceConnectionService;
import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.system.DefaultSystemInformation;
import com.melbevan.otx.services.system.SystemInformation;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vci.VCIService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Programmable parameters: the shipped VSCS example through the shipped stylesheet, the
 * customer-preference filter and JAXB; one parameter edited, written to the simulated PCM and read
 * back.
 */
public class ProgramParamTest {

    /**
     * Each test gets a fresh root folder that is removed after the test, so files copied in one
     * run cannot affect another.
     */
    @Rule
    public TemporaryFolder installation = new TemporaryFolder();

    @Test
    public void vscsIsFormattedFilteredAndLoaded() throws Exception {
        // The files go under data/programmable_param below the installation root, and mkdirs is
        // needed because the temporary root starts empty.
        File directory = new File(installation.getRoot(), "data/programmable_param");
        directory.mkdirs();
        for (String name : new String[] { "VSCS_XSLT.xslt", "EXAMPLE_VSCS.xml" }) {
            // The source path is relative to the working directory, so the test has to run from
            // the module root; REPLACE_EXISTING keeps the copy from failing if the file is already
            // there.
            Files.copy(new File("src/main/resources/data/programmable_param", name).toPath(),
                    new File(directory, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // As a system property this stays set for any later test in the same JVM, not just this
        // one.
        System.setProperty(SystemPropertyType.INSTALLATION_DIRECTORY.getKey(), installation.getRoot().getPath());
        DefaultCommandInvoker invoker = new DefaultCommandInvoker(null);
        invoker.registerReceiver(SystemInformation.class, new DefaultSystemInformation());
        // CommandHelper is initialised only after the system-information receiver is registered,
        // so that receiver is present on the invoker it holds.
        CommandHelper.initialize(invoker);

        // The filter has to report success before the same name is loaded, or the load below would
        // not reflect the CustomerPreference filtering.
        assertTrue(ProgramParamXMLParser.filterXML("ECUDetail", "CustomerPreference", new ProgramParamImpl(),
                "EXAMPLE_VSCS"));
        // Only the first ECU of the loaded configuration is checked, and it is reached through the
        // data area and ECU config chain.
        ECUInfo ecu = ShowVSCS.loadVscsXml("EXAMPLE_VSCS").getDataArea().getEcuConfig().getEcuInfoList().get(0);
        assertEquals("0x7E0", ecu.getConfigData().getEcuHeader().getModuleAdress());
        List<ECUDetail> offered = ecu.getConfigData().getEcuDetailList();
        // Two offered entries remain after filtering, and the idle-stop item comes first.
        assertEquals(2, offered.size());
        assertEquals("Idle stop enabled", offered.get(0).getConfigItem());
    }

    @Test
    public void editedParameterIsWrittenAndReadBackAndARefusalIsListed() throws Exception {
        // The vehicle data path is set before the connection service and processor are created.
        System.setProperty("fdt.vehicle.data", "src/test/resources/vehicle/complex-tools-vehicle.json");
        DefaultCommandInvoker invoker = new DefaultCommandInvoker(null);
        // One connection object serves both receiver roles, so connection and VCI commands reach
        // the same instance.
        DefaultDeviceConnectionService connection = new DefaultDeviceConnectionService(invoker, new DefaultNotifier());
        invoker.registerReceiver(DeviceConnectionService.class, connection);
        invoker.registerReceiver(VCIService.class, connection);
        // The processor is built on this invoker only after both receivers are registered.
        ServiceProcessorImpl pcm = new ServiceProcessorImpl(invoker);

        ECUDetailsDisplay idleStop = new ECUDetailsDisplay();
        // The read-back below expects 01 03, which follows from this position: setting bit 0 of
        // the second byte turns 0x0102 into 0x0103.
        idleStop.setModuleByte("2");
        idleStop.setModuleBit("0");
        ByteFieldVariable value = new ByteFieldVariable();
        value.setValue(new ByteFieldLiteral("0102"));
        // The edit is made in place on value, and the write below sends the bytes of that same
        // variable.
        new ProgramParamImpl().useModuleBitsAndBytes(idleStop, "1", value);

        WriteMultiplePIDsInput write = new WriteMultiplePIDsInput();
        // The cast assumes the edited value is a ByteCollection; any other type fails the test
        // with ClassCastException.
        write.addWritePIDInputData(VehicleNetwork.HS, null, 0x7E0, 0xDD01, (ByteCollection) value.getValue());
        // A second identifier in the same request lets one refusal be seen next to one accepted
        // write.
        write.addWritePIDInputData(VehicleNetwork.HS, null, 0x7E0, 0xDD02, ByteCollection.parse("01"));
        pcm.writePidByIdentifier(write);
        // Only 0xDD02 is listed as failed, which shows that 0xDD01 was accepted and that the
        // refusal did not stop the rest of the request.
        assertEquals(List.of(0xDD02), pcm.getErrorPIDData());

        ReadMultiplePIDsInput read = new ReadMultiplePIDsInput(false);
        read.addReadPIDInputData(VehicleNetwork.HS, null, 0x7E0, 0xDD01);
        pcm.readPIDByIdentifier(read);
        // The read-back returns the edited bytes, not the 01 02 that was set before the edit.
        assertArrayEquals(new byte[] { 0x01, 0x03 }, pcm.getReadPIDData().get(0).getRawByte());
    }
}

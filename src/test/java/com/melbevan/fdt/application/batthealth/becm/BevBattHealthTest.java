/*
 * Each test gets a new BatteryBench, with its own server, and a BevMainProcedureImpl over a fresh
 * BattHealthImpl, and drives the procedure's private fields and steps through the bench's
 * reflective helpers. The read tests register a DefaultVehicleService, select the bench VIN and
 * derive the vehicle line and configuration. They then copy the layout, thermistor map and tier
 * into the procedure before calling a read step. The file tests build AllArrays by hand and
 * round-trip them through ReadWriteTxtOutputFile, and the last tests check the checksum, mask and
 * state-of-charge rules on fixed numbers.
 */
package com.melbevan.fdt.application.batthealth.becm;

import static com.melbevan.fdt.application.batthealth.BatteryBench.call;
import static com.melbevan.fdt.application.batthealth.BatteryBench.get;
import static com.melbevan.fdt.application.batthealth.BatteryBench.set;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.fdt.application.batthealth.BattHealthImpl;
import com.melbevan.fdt.application.batthealth.BatteryBench;
import com.melbevan.fdt.application.batthealth.templates.HmiInteraction;
import com.melbevan.fdt.application.batthealth.templates.NewCommsInteraction;
import com.melbevan.fdt.hmi.complextools.healthbatt.AllArrays;
import com.melbevan.fdt.hmi.complextools.healthbatt.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.healthbatt.ModuleData;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.dflt.DefaultVehicleService;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The BEV battery health tool against the stand-ins: the layout of its vehicle line (named by the BECM's
 * parameters on the server) from that line's file, its BECM routines and cell rules, its results
 * file kept as auxiliary data on the server, its checksum code and the excluded-array mask it writes
 * after security access.
 */
public class BevBattHealthTest {

    private BatteryBench bench;

    private BevMainProcedureImpl procedure;

    @Before
    public void setUp() throws Exception {
        bench = new BatteryBench();
        procedure = new BevMainProcedureImpl(new BattHealthImpl());
    }

    @After
    public void tearDown() {
        bench.stop();
    }

    @Test
    public void cellsReadThroughTheBecmRoutinesAreJudgedAgainstTheirModule() throws Exception {
        // A DefaultVehicleService with the VIN selected is registered under VehicleService after
        // the bench's proxy, so the configuration below is looked up for a selected vehicle.
        DefaultVehicleService vehicles = new DefaultVehicleService();
        bench.invoker.registerReceiver(VehicleService.class, vehicles);
        vehicles.selectVehicle(BatteryBench.VIN);
        BattHealthImpl impl = new BattHealthImpl();
        String vehicleLine = new ConfigureBevSettingsMML(impl.getModule(), impl).determineProgram();
        ConfigureBevSettingsParameters config = new ConfigureBevSettingsParameters(BatteryBench.VIN, procedure,
                "normal", vehicleLine, impl);
        set(procedure, "moduleAndNumCells", config.retrieveOrganization());
        set(procedure, "thermistor", config.retrieveThermistorOrganization());
        set(procedure, "tier", config.retrieveTierLevel());
        set(procedure, "maxVoltage", config.getMaxCell());
        set(procedure, "minVoltage", config.getMinCell());

        // The arguments are matched by count only; the module and cell totals come from the same
        // configuration whose layout was just set on the procedure.
        call(procedure, "readSetData", 2, 3, config.totalNumOfModules(), config.returnTotalNumOfCells());

        @SuppressWarnings("unchecked")
        List<ModuleData> modules = (List<ModuleData>) get(procedure, "listArrayData");
        // The first module read holds cells numbered 4, 5 and 6, as the simulated data gives them.
        List<IndvModuleCellData> cells = modules.get(0).getModuleCell();
        assertEquals(Arrays.asList(4, 5, 6), Arrays.asList(cells.get(0).getCellNumber(), cells.get(1).getCellNumber(),
                cells.get(2).getCellNumber()));
        assertEquals(3.550, cells.get(2).getVoltage(), 1e-9);
        assertEquals(60.0, cells.get(1).getStateOfCharge(), 1e-9);
        assertEquals(60.0, cells.get(0).getCapacity(), 1e-9);
        // A read of the simulated data sets writeToErrorReport, which the test expects.
        assertTrue((Boolean) get(procedure, "writeToErrorReport"));
        assertEquals(3, modules.get(0).getThermistorData().get(1).getThermNum());

        // The constructor alone marks the cells, setting the below-average and exceeds-average
        // flags the asserts read; the object itself is not kept.
        new ValidateCellStateOfCharge(modules);
        assertTrue(cells.get(1).isStateOfChargeBelowModuleAverage());
        assertFalse(cells.get(0).isStateOfChargeBelowModuleAverage());
        assertTrue(cells.get(2).isVoltageExceedsModuleAverage());
    }

    @Test
    public void aRuntimeErrorWhileReadingTheArraysStopsPhase3() throws Exception {
        DefaultVehicleService vehicles = new DefaultVehicleService();
        bench.invoker.registerReceiver(VehicleService.class, vehicles);
        vehicles.selectVehicle(BatteryBench.VIN);
        // Uses the procedure's own impl, so the overriding comms object below works on the same
        // state as the procedure.
        BattHealthImpl impl = (BattHealthImpl) get(procedure, "impl");
        ConfigureBevSettingsParameters config = new ConfigureBevSettingsParameters(BatteryBench.VIN, procedure,
                "normal", new ConfigureBevSettingsMML(impl.getModule(), impl).determineProgram(), impl);
        Map<Integer, Integer> layout = config.retrieveOrganization();
        set(procedure, "moduleAndNumCells", layout);
        set(procedure, "thermistor", config.retrieveThermistorOrganization());
        set(procedure, "tier", config.retrieveTierLevel());
        // the comms fail unchecked at the fourth cell
        set(procedure, "newComms", new NewCommsInteraction(impl, (HmiInteraction) get(procedure, "hmi"), VehicleNetwork.HS) {
            @Override
            public List<VehicleMessage> routineThirtyOne(int node, int routine, List<Integer> input, boolean sec, boolean results) {
                // Only routine 0x4038 with a first input of 4 fails, and with an unchecked
                // exception; every other call goes to the real comms.
                if (routine == 0x4038 && input.get(0) == 4) {
                    throw new IllegalStateException("link lost");
                }
                return super.routineThirtyOne(node, routine, input, sec, results);
            }
        });

        try {
            // If checkSoftwarePresent caught the exception and went on, the call would return
            // normally and fail would run.
            call(procedure, "checkSoftwarePresent", config, layout.keySet());
            fail("the reads ended as if complete");
        } catch (InvocationTargetException e) {
            // Reflection wraps the thrown exception, so the original message is read from the
            // cause.
            assertEquals("link lost", e.getCause().getMessage());
        }
    }

    @Test
    public void resultsFileIsSavedAndKeptAsAuxiliaryDataOnTheServer() throws Exception {
        // One module with one cell is enough to produce a file to round-trip.
        ModuleData module = new ModuleData();
        module.setArrayNumber(1);
        module.setModuleCell(Arrays.asList(new IndvModuleCellData(1, 3.65, 60.0, 80.0, false, false)));
        module.setThermistorData(new ArrayList<>());
        AllArrays results = new AllArrays();
        results.setPreviousDate("2026-12-17");
        results.setChecksum("0E42AE");
        results.setCombinedTests(Arrays.asList(module));
        ReadWriteTxtOutputFile output = new ReadWriteTxtOutputFile();
        output.setAllArrays(results);
        output.writeTxtLocaleFile();
        File file = output.getFullFilePath();
        byte[] saved = Files.readAllBytes(file.toPath());

        // After the upload the local file is deleted, so only the download can restore it; the
        // check compares it byte for byte with what was first written.
        output.uploadToFDSP();
        assertTrue(file.delete());
        // The test expects the download to report true.
        assertTrue(output.downloadFromFDSP(new BattHealthImpl(), false));
        assertArrayEquals(saved, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void checksumCodeIsTheMedianCellVoltageAndItsCheckByte() {
        // Median 3650 mV = 0x0E42; the VIN ends in 01: 0xFF - (1 + 0x0E + 0x42) = 0xAE.
        String code = new ChecksumLogic(new BattHealthImpl()).calculateCheckSumSetup(Arrays.asList(3648, 3650, 3652));
        assertEquals("0E42AE", code);
    }

    @Test
    public void excludedArrayMaskIsWrittenAfterSecurityAccess() throws Exception {
        // Array n maps to bit n-1: arrays 1, 3 and 10 give bits 0, 2 and 9, and 0x001 + 0x004 +
        // 0x200 = 0x205, padded to eight hex digits.
        String mask = (String) call(procedure, "excludedArraysCalculation", "1,3,10");
        assertEquals("00000205", mask);

        // The test expects the write to pass security access first, which the securityChecked flag
        // records.
        call(procedure, "writePidData", bench.processor, mask, new BaseModule(0x7E4, VehicleNetwork.HS),
                SpecificationCategory.GDS, VehicleNetwork.HS);

        assertTrue((Boolean) get(procedure, "securityChecked"));
        ReadMultiplePIDsInput read = new ReadMultiplePIDsInput(false);
        read.addReadPIDInputData(VehicleNetwork.HS, SpecificationCategory.GDS, 0x7E4, 0x4916);
        bench.processor.readPIDByIdentifier(read);
        // Reading PID 0x4916 from node 0x7E4 on HS returns the mask as four bytes, two hex digits
        // each: 00 00 02 05.
        assertArrayEquals(new byte[] {0, 0, 2, 5}, bench.processor.getReadPIDData().get(0).getRawByte());
    }

    @Test
    public void savedCellVoltagesGivePhase3TheMillivoltsThatWereRead() throws Exception {
        // A 4004 mV reading is saved as 4.004 V; 1000 * 4.004 is 4003.9999999999995.
        ModuleData module = new ModuleData();
        module.setArrayNumber(1);
        module.setModuleCell(Arrays.asList(new IndvModuleCellData(1, 4004 / 1000.0, 60.0, 80.0, false, false)));
        module.setThermistorData(new ArrayList<>());
        AllArrays results = new AllArrays();
        results.setPreviousDate("2026-12-17");
        results.setCombinedTests(Arrays.asList(module));
        ReadWriteTxtOutputFile output = procedure.getReadWriteOutput();
        output.setAllArrays(results);
        output.writeTxtLocaleFile();
        // readContentScan loads the file just written, so the phase 3 step reads its voltages from
        // the saved text, not from the module object.
        output.readContentScan(output.getFullFilePath());

        call(procedure, "getListOfAllCellVoltagePhase3");

        // The map is keyed by array number 1; expecting 4004 rather than 4003 means the saved
        // volts must be rounded, not truncated, when they are turned back into millivolts.
        assertEquals(Arrays.asList(4004), ((Map<?, ?>) get(procedure, "allCellVoltagesPhase3")).get(1));
    }

    @Test
    public void deeplyDischargedPackIsReportedBelowTenPercent() {
        ModuleData module = new ModuleData();
        module.setArrayNumber(1);
        module.setModuleCell(Arrays.asList(new IndvModuleCellData(1, 3.2, 60.0, 3.0, false, false),
                new IndvModuleCellData(2, 3.2, 60.0, 3.0, false, false)));
        module.setThermistorData(new ArrayList<>());

        // Both cells carry 3.0 as their fourth value, so their module average is 3.0, and the test
        // expects that to count as below 10.
        assertTrue(new ValidateCellStateOfCharge(Arrays.asList(module)).isModulesAvgStateOfChargeBelow10());
    }
}

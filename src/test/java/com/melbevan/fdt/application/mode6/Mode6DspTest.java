/*
 * Runs the Mode 6 configure and processing steps against the simulated vehicle session, which is
 * connected before each test. Mode6Impl is subclassed so its application is fixed, and the
 * combined results meant for the HMI are captured in a field instead of being shown.
 * findSupportedMode6MonitorIDs, getSupportedMonitorId and organizeData are called in that order
 * before the captured monitors are checked. A monitor with a test outside its limits is marked by
 * a leading asterisk on its OBDMID.
 */
package com.melbevan.fdt.application.mode6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.application.SimulatedVehicleSession;
import com.melbevan.fdt.application.mode6.configure.ConfigureMode6DSP;
import com.melbevan.fdt.application.mode6.configure.ProcessData;
import com.melbevan.fdt.hmi.mode6.CombinedMode6TestData;
import com.melbevan.fdt.hmi.mode6.Mode6OBDMID;
import com.melbevan.fdt.hmi.mode6.Mode6TestData;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ApplicationBuilder;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Mode 6 over the DSP domain against the simulated vehicle (stubs/vehicle-data/example-vehicle.json):
 * OBDMID 21 has its test 80 above the maximum, OBDMID A2 has two tests within their limits.
 */
public class Mode6DspTest {

    /**
     * Set only by passResultstoHMI, so it is still null if processing never reached the HMI.
     */
    private CombinedMode6TestData shown;

    @Before
    public void setUp() throws Exception {
        SimulatedVehicleSession.connect();
    }

    @Test
    public void decodesMonitorResultsAndMarksTheMonitorOutOfLimits() throws Exception {
        final Application application = new ApplicationBuilder("G1886073").buildComplexToolApplication();
        Mode6Impl mode6 = new Mode6Impl() {
            @Override
            public Application getApplication() {
                return application;
            }

            @Override
            public void passResultstoHMI(CombinedMode6TestData combinedAll) {
                // Captures the results instead of showing them.
                shown = combinedAll;
            }
        };
        mode6.setTest(true);
        ConfigureMode6DSP configure = new ConfigureMode6DSP(mode6);
        ProcessData processData = new ProcessData(mode6);
        configure.findSupportedMode6MonitorIDs();
        configure.getSupportedMonitorId(processData);
        processData.organizeData();

        List<Mode6TestData> monitors = shown.getCombinedTests();
        assertEquals(2, monitors.size());
        // The first monitor is marked because its test 80 reads 288, above its maximum of 256.
        assertTrue(monitors.get(0).getOBDMID().startsWith("*"));
        Mode6OBDMID catalyst = monitors.get(0).getMode6OBDMID().get(0);
        assertEquals("80", catalyst.getTestID());
        assertEquals(288.0, catalyst.getValue(), 0.0);
        assertEquals(256.0, catalyst.getMax(), 0.0);
        // The second monitor is unmarked and holds two tests, the first of them reading 5.
        assertFalse(monitors.get(1).getOBDMID().startsWith("*"));
        assertEquals(2, monitors.get(1).getMode6OBDMID().size());
        assertEquals(5.0, monitors.get(1).getMode6OBDMID().get(0).getValue(), 0.0);
    }
}

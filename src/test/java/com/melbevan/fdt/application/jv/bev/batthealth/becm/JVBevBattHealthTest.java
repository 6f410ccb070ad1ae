package com.melbevan.fdt.application.jv.bev.batthealth.becm;

import static org.junit.Assert.assertEquals;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.fdt.application.batthealth.BatteryBench;
import com.melbevan.fdt.application.jv.bev.batthealth.JVBevBattHealthImpl;
import com.melbevan.fdt.application.jv.bev.batthealth.template.NewCommsInteraction;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;

/**
 * The JV BEV tool reads its pack layout from the vehicle line's JSON file, choosing the 12-module
 * layout when the BECM answers the thermistor DID, and reads each cell by the DID JV_DIDS.json maps
 * it to.
 */
public class JVBevBattHealthTest {

    private static final int BECMA = 0x17FC007B;

    @Test
    public void extendedPackLayoutAndCellsAreReadByDid() throws Exception {
        BatteryBench bench = new BatteryBench();
        try {
            JVBevBattHealthImpl impl = new JVBevBattHealthImpl();
            NewCommsInteraction comms = new NewCommsInteraction(impl, new BevVehicleHistory(impl), VehicleNetwork.HS, null);
            ConfigureBevSettingsParameters config = new ConfigureBevSettingsParameters(new JVBevMainProcedureImpl(impl),
                    impl, "740", comms);

            LinkedHashMap<Integer, Integer> layout = config.retrieveOrganization();
            assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(layout.keySet().toArray()));
            assertEquals(9, config.returnTotalNumOfCells());
            assertEquals(1, config.retrieveNumOfRows());
            assertEquals(3, config.retrieveModulesPerRow());

            int cellSix = new ConfigureBevSettingsDids().getCellVoltageDidMap().get(6);
            assertEquals(3.550, comms.readDidValue(BECMA, cellSix) / 1000.0, 1e-9);
        } finally {
            bench.stop();
        }
    }
}

package com.melbevan.otx.services.vehicle.dflt;

import static org.junit.Assert.assertEquals;

import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.application.model.ModuleApplication;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/**
 * The data logger's live display configuration, saved at its first use, reads back at the next:
 * also when the signal's module names the tools that work on it (as the server's PCM does).
 */
public class LiveDisplayConfigurationsTest {

    @Test
    public void aSavedConfigurationOfAModuleWithToolsReadsBack() throws Exception {
        System.setProperty("fdt.vehicle.files", Files.createTempDirectory("vehicles").toString());
        DefaultVehicleService vehicles = new DefaultVehicleService();
        Module pcm = new Module(0x7E0, "PCM");
        pcm.setOTXs(Collections.singletonList(new ModuleApplication(new ApplicationBuilder("G2124959", "G2124959", "G2124959"))));
        Signal coolant = new Signal(0, 0xF405, "ECT", 0, 7, "GGDS", pcm, null, "ECT", null);
        vehicles.saveLiveDisplayConfiguration(new LiveDisplayConfiguration("DataLogger Recording Default Config", "systemId",
                "groupId", "2.0L Gas", "DL", 15, 9, Map.of(coolant, new SignalLiveDisplayConfiguration())), Map.of());

        assertEquals(1, vehicles.retrieveLiveDisplayConfigurations(Map.of()).size());
    }
}

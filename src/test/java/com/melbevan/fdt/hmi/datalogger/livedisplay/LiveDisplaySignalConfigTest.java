/*
 * The first test saves a live display configuration for one signal whose module carries one
 * application, clears the in-memory configurations, and reads the configuration back by its
 * description, so the result must come from what was saved. Before that it makes sure a popup
 * manager exists, points the fdt.vehicle.files system property at a new temporary folder and
 * registers DefaultVehicleService on the command invoker. The second test adds a timed and an
 * untimed configuration to a TreeSet ordered by LiveDisplayConfigurationComaparator and expects
 * both to be kept.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.application.model.ModuleApplication;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.dflt.DefaultVehicleService;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.RangeLimitsType;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.WidgetType;

import java.nio.file.Files;
import java.util.Collections;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The data logger's live display configuration (needs a display, Xvfb), saved on a first use for
 * a module that has applications, is read back on the next use from the user's folder.
 */
public class LiveDisplaySignalConfigTest {

    @Test
    public void aSavedConfigurationIsReadBackOnTheNextUse() throws Exception {
        if (BasePopup.getPopupManager() == null) {
            Shell host = new Shell(CorePlatform.startDisplay());
            BasePopup.setPopupManager(new PopupManager(host, host, null));
        }
        // A system property is JVM-wide, so this folder stays in effect for later tests in the
        // same JVM.
        System.setProperty("fdt.vehicle.files", Files.createTempDirectory("vehicles").toString());
        CommandHelper.getCommandInvoker().registerReceiver(VehicleService.class, new DefaultVehicleService());
        Module pcm = new Module(0x7E0, "PCM");
        pcm.setOTXs(Collections.singletonList(new ModuleApplication(new ApplicationBuilder("G2124959", "G2124959", "G2124959"))));
        Signal ect = new Signal(0, 0xF405, "ECT", 0, 7, "GGDS", pcm, null, "ECT", null);
        // Clearing before saving drops configurations that other tests left in memory.
        LiveDisplaySignalConfig.clearAllConfigs();
        LiveDisplaySignalConfig.saveConfigurations("DataLogger Recording Default Config", Collections.singletonMap(ect,
                new SignalLiveDisplayConfiguration(WidgetType.DIGITAL, 0, 1, 0, 255, false,
                        RangeLimitsType.NONE, 0, 255, false, -1, false, null, null, null)), 15, 9);

        // Clearing again between save and read drops the in-memory copy, so getConfigByDescription
        // has to load the configuration from where it was saved.
        LiveDisplaySignalConfig.clearAllConfigs();
        LiveDisplayConfiguration read = LiveDisplaySignalConfig.getConfigByDescription("DataLogger Recording Default Config");
        // Only the first signal key is inspected, since exactly one signal was saved.
        Signal signal = read.getSignalLiveDisplayConfigurations().keySet().iterator().next();
        assertEquals("PCM", signal.getModule().getAcronym());
        assertEquals("ECT", signal.getSignalId());
    }

    @Test
    public void aConfigurationWithoutATimeIsKeptBesideATimedOne() {
        LiveDisplayConfiguration timed = new LiveDisplayConfiguration();
        timed.setTime();
        TreeSet<LiveDisplayConfiguration> sorted = new TreeSet<>(new LiveDisplayConfigurationComaparator());
        sorted.add(timed);
        sorted.add(new LiveDisplayConfiguration());
        // A TreeSet drops an element that its comparator finds equal to one already held, so a
        // size of 2 shows that the comparator tells the untimed configuration apart from the timed
        // one.
        assertEquals(2, sorted.size());
    }
}

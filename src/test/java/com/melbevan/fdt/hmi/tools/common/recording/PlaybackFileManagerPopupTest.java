/*
 * Opens PlaybackFileManagerPopup over a host shell with a real vehicle service and a temporary
 * vehicle files directory. It reads the popup's private table, buttons and tabs by reflection.
 * Each test first writes default.properties, where file.manager.show.archive decides whether the
 * archive is shown. The last two tests clear PropertyManager's static defaultProps before and
 * after, so the file just written is the one read, and they reset the static
 * PlaybackFileManagerUtils and popup state they change.
 */
package com.melbevan.fdt.hmi.tools.common.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.dflt.DefaultVehicleService;
import com.melbevan.otx.services.vehicle.file.ToolType;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

/**
 * The playback file manager opened from the menu (needs a display, Xvfb), with the archive shown,
 * over a data logger and a CFR recording of the selected vehicle.
 */
public class PlaybackFileManagerPopupTest {

    private static final String VIN = "1FMXU2LA0PKA00001";

    @Test
    public void archivingOneToolsRecordingKeepsTheOtherToolsListed() throws Exception {
        CorePlatform.start();
        // Written before the display and popup exist, so the popup reads the archive setting with
        // the archive shown.
        Files.write(new File(Installation.getConfigurationDirectory(), "default.properties").toPath(),
                "file.manager.show.archive=1\n".getBytes(StandardCharsets.UTF_8));
        Display display = CorePlatform.startDisplay();
        Shell host = new Shell(display);
        host.setSize(1280, 800);
        host.open();
        // BasePopup keeps the manager in a static, and the popup opened below is placed through
        // it.
        BasePopup.setPopupManager(new PopupManager(host, host, null));
        // Vehicle files go to a new temporary directory for each test, so only the recordings
        // saved here are listed.
        System.setProperty("fdt.vehicle.files", Files.createTempDirectory("vehicles").toString());
        DefaultVehicleService vehicles = new DefaultVehicleService();
        CommandHelper.getCommandInvoker().registerReceiver(VehicleService.class, vehicles);
        vehicles.selectVehicle(VIN);
        save(VIN + "_20240102_101010_REC1", ".djson", ".dsav", "DL");
        save(VIN + "_20240102_111111_REC2", ".cjson", ".csav", "CFR");
        // the popup telling that the recordings moved to the archive is answered
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                for (Control child : host.getChildren()) {
                    if (child instanceof SimplePopup && child.isVisible()) {
                        child.dispose();
                    }
                }
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, answer);

        PlaybackFileManagerPopup popup = new PlaybackFileManagerPopup(ToolType.NONE, false, true, false, false, null);
        popup.doModeless();
        try {
            Table table = (Table) field(popup, "table");
            // Both saved recordings, one DL and one CFR, are expected before archiving.
            assertEquals(2, table.getItemCount());
            for (TableItem item : table.getItems()) {
                RecordingMetaVehicleFile recording = (RecordingMetaVehicleFile) item.getData();
                // Checks the row only when it is the DL recording, leaving the CFR recording
                // unchecked.
                popup.setCheckedState(recording, recording.getMetaData().getLiveDisplayConfiguration().getType().equals("DL"));
            }
            ((Control) field(popup, "archiveButton")).notifyListeners(SWT.MouseDown, new Event());

            assertEquals(1, table.getItemCount());
            assertEquals("CFR", ((RecordingMetaVehicleFile) table.getItem(0).getData()).getMetaData()
                    .getLiveDisplayConfiguration().getType());
        } finally {
            // A negative delay cancels the pending timerExec for answer, so the repeating runnable
            // stops.
            display.timerExec(-1, answer);
            host.dispose();
        }
    }

    @Test
    public void aRefreshAfterAnArchiveImportWithTheArchiveHiddenKeepsTheCurrentTab() throws Exception {
        CorePlatform.start();
        Files.write(new File(Installation.getConfigurationDirectory(), "default.properties").toPath(),
                "file.manager.show.archive=0\n".getBytes(StandardCharsets.UTF_8));
        Field properties = PropertyManager.class.getDeclaredField("defaultProps");
        properties.setAccessible(true);
        // Clearing the static cache makes the properties be read again from the file written
        // above, and not reused from an earlier test.
        properties.set(null, null);
        Display display = CorePlatform.startDisplay();
        Shell host = new Shell(display);
        host.setSize(1280, 800);
        host.open();
        BasePopup.setPopupManager(new PopupManager(host, host, null));
        System.setProperty("fdt.vehicle.files", Files.createTempDirectory("vehicles").toString());
        DefaultVehicleService vehicles = new DefaultVehicleService();
        CommandHelper.getCommandInvoker().registerReceiver(VehicleService.class, vehicles);
        vehicles.selectVehicle(VIN);

        PlaybackFileManagerPopup popup = new PlaybackFileManagerPopup(ToolType.NONE, false, true, false, false, null);
        popup.doModeless();
        try {
            // a zip that only the archive import takes sets the flag, and the import then refreshes
            Field archiveTabFlag = PlaybackFileManagerUtils.class.getDeclaredField("archiveTabFlag");
            archiveTabFlag.setAccessible(true);
            // Sets the flag directly and calls the private refresh, which is the state an archive
            // import leaves before it refreshes.
            archiveTabFlag.set(null, true);
            Method refresh = PlaybackFileManagerPopup.class.getDeclaredMethod("refreshTableContent");
            refresh.setAccessible(true);
            refresh.invoke(popup);

            TabBar tabBar = (TabBar) field(popup, "tabBar");
            assertTrue(tabBar.findTab((Composite) field(popup, "currentTabView")).isSelected());
            // The refresh is expected to clear the flag as well as keep the current tab selected.
            assertFalse(PlaybackFileManagerUtils.getArchiveTabFlag());
        } finally {
            // Cleared again so the next test does not reuse these properties.
            properties.set(null, null);
            host.dispose();
        }
    }

    @Test
    public void thePlaybackFileManagerAfterEveryRecordingWasDeletedWithTheArchiveHiddenShowsTheCurrentTab()
            throws Exception {
        CorePlatform.start();
        Files.write(new File(Installation.getConfigurationDirectory(), "default.properties").toPath(),
                "file.manager.show.archive=0\n".getBytes(StandardCharsets.UTF_8));
        Field properties = PropertyManager.class.getDeclaredField("defaultProps");
        properties.setAccessible(true);
        properties.set(null, null);
        Display display = CorePlatform.startDisplay();
        Shell host = new Shell(display);
        host.setSize(1280, 800);
        host.open();
        BasePopup.setPopupManager(new PopupManager(host, host, null));
        System.setProperty("fdt.vehicle.files", Files.createTempDirectory("vehicles").toString());
        DefaultVehicleService vehicles = new DefaultVehicleService();
        CommandHelper.getCommandInvoker().registerReceiver(VehicleService.class, vehicles);
        vehicles.selectVehicle(VIN);
        // every current recording deleted leaves Power Balance's playback screen in archive mode,
        // so it asks the file manager it opens next for the current archive tab
        PlaybackFileManagerUtils.setSelectionToCurrentArc(true);
        try {
            PlaybackFileManagerPopup popup = new PlaybackFileManagerPopup(ToolType.PB, false, false, false, false, null);
            popup.doModeless();

            TabBar tabBar = (TabBar) field(popup, "tabBar");
            assertTrue(tabBar.findTab((Composite) field(popup, "currentTabView")).isSelected());
        } finally {
            PlaybackFileManagerUtils.setSelectionToCurrentArc(false);
            // Clears the static recording data set, which would otherwise carry over to the next
            // popup.
            PlaybackFileManagerPopup.setAvailableRecordingDataSet(null);
            properties.set(null, null);
            host.dispose();
        }
    }

    /**
     * Saves only a metadata file, with the given extension, for the selected VIN. It names a
     * configuration file with the other extension, and the type string is the one the tests later
     * use to tell the recordings apart.
     */
    private static void save(String name, String metadataExtension, String configurationExtension, String type) {
        RecordingMetadataHelper.saveMetadata(name + metadataExtension, new RecordingMetadata(new Date(),
                new LiveDisplayConfiguration("Recording", "", "", "", type, 15, 0, null), new Vin(VIN),
                name + configurationExtension, Collections.emptyList(), name + metadataExtension),
                Collections.emptyMap());
    }

    /**
     * Reads a private field of the popup by name. A renamed field fails with NoSuchFieldException,
     * not with a wrong value.
     */
    private static Object field(PlaybackFileManagerPopup popup, String name) throws Exception {
        Field field = PlaybackFileManagerPopup.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(popup);
    }
}

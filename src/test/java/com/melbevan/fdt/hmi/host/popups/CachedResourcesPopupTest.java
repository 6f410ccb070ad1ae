/*
 * Checks that a right-click on the ID cell of a row other than the selected one switches that cell
 * to the theme's large bold font. The test hosts the popup in a 1280x800 shell and gives it a
 * default vehicle service whose vehicle files point at a fresh temporary directory. It creates
 * empty master module and DID list files under the installation's data directory, so the base
 * resource table should hold exactly two rows. It reads that private table by reflection, waits
 * for layout, then sends a synthetic mouse-down.
 */
package com.melbevan.fdt.hmi.host.popups;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.dflt.DefaultVehicleService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/**
 * The cached resources popup (needs a display, Xvfb), with no vehicle selected, lists the master
 * module and DID lists of the installation as base resources.
 */
public class CachedResourcesPopupTest {

    @Test
    public void rightClickOnAnotherRowsIdEnlargesThatRowsCell() throws Exception {
        Display display = CorePlatform.startDisplay();
        Shell host = new Shell(display);
        host.setSize(1280, 800);
        host.open();
        BasePopup.setPopupManager(new PopupManager(host, host, null));
        // A new temporary directory starts with no vehicle files.
        System.setProperty("fdt.vehicle.files", Files.createTempDirectory("vehicles").toString());
        CommandHelper.getCommandInvoker().registerReceiver(VehicleService.class, new DefaultVehicleService());
        File rnd = new File(Installation.getDataDirectory(), "rnd");
        new File(rnd, "MASTER_MODULE_LIST").mkdirs();
        new File(rnd, "MASTER_MODULE_LIST/MASTER_MODULE_LIST.mml").createNewFile();
        new File(rnd, "MASTER_DID_LIST2").mkdirs();
        new File(rnd, "MASTER_DID_LIST2/MASTER_DID_LIST2.mdl2").createNewFile();
        CachedResourcesPopup popup = new CachedResourcesPopup();
        popup.doModeless();
        try {
            // The table is private, so reflection is the only way to reach it.
            Field field = CachedResourcesPopup.class.getDeclaredField("baseResourceTable");
            field.setAccessible(true);
            Table table = (Table) field.get(popup);
            assertEquals(2, table.getItemCount());
            // Selecting row 0 makes the later click land on a non-selected row.
            table.setSelection(0);
            // Blocks until row 1's column-2 cell lies below row 0's, meaning rows have real
            // bounds; otherwise the click coordinates could miss the cell.
            CorePlatform.runUntil(display, () -> table.getItem(1).getBounds(2).y > table.getItem(0).getBounds(2).y);

            // a right-click on the ID cell of the second row, while the first is selected
            Rectangle cell = table.getItem(1).getBounds(2);
            Event event = new Event();
            // Button 3 is SWT's right mouse button.
            event.button = 3;
            // The offset of one pixel puts the point inside the cell rather than on its edge.
            event.x = cell.x + 1;
            event.y = cell.y + 1;
            table.notifyListeners(SWT.MouseDown, event);

            assertEquals(ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_BOLD), table.getItem(1).getFont(2));
        } finally {
            // Runs even when an assertion fails.
            host.dispose();
        }
    }
}

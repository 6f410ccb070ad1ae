/*
 * Simulates a restart: each call of start registers a new default vehicle service on the shared
 * command invoker over the same temporary vehicle files folder, with a backend server from stub
 * data behind it. Two vehicles are selected through the first service, and the previous vehicles
 * table of the vehicle identification page is read after the second, in a new browser loading the
 * page from the local web server. A delete followed by another start checks that the removal is
 * kept across a restart too.
 */
package com.melbevan.fdt.hmi.vehicleid;

import static org.junit.Assert.assertEquals;

import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServer;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServerFactory;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.VehicleService;
import com.melbevan.otx.services.vehicle.command.DeleteVehicles;
import com.melbevan.otx.services.vehicle.command.SelectVehicle;
import com.melbevan.otx.services.vehicle.dflt.DefaultVehicleService;
import com.melbevan.otx.services.vehicle.dflt.VehicleModelClient;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import simulation.server.BackendServer;

/**
 * The vehicle identification page's list of vehicles selected before, after a restart of the
 * program: a new vehicle service over the same vehicle files folder. Needs a display (xvfb-run).
 */
public class PreviousVehiclesPageTest {

    private BackendServer backend;

    private FDTWebServer server;

    private Display display;

    private Shell shell;

    @Before
    public void setUp() throws Exception {
        // A fresh folder per run makes the two selections the only stored vehicles.
        System.setProperty("fdt.vehicle.files", Files.createTempDirectory("vehicles").toString());
        // Port 0 leaves the port choice to the backend; its actual location is published through
        // the system property set next.
        backend = new BackendServer(new File("stubs/server-data/example-backend.json"), 0);
        backend.start();
        System.setProperty(SystemPropertyType.FORD_FDSP_LOCATION.getKey(), backend.getLocation());
        display = CorePlatform.startDisplay();
        server = FDTWebServerFactory.getWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // Removes the last registered vehicle service so the shared invoker holds none for later
        // tests.
        CommandHelper.getCommandInvoker().deregisterReceiver(VehicleService.class);
        shell.dispose();
        server.stop();
        backend.stop();
    }

    /**
     * Each call registers a new service instance, so what it knows of earlier selections has to
     * come from the folder, not from the previous instance's memory.
     */
    private static CommandInvoker start() {
        CommandInvoker invoker = CommandHelper.getCommandInvoker();
        invoker.registerReceiver(VehicleService.class, new DefaultVehicleService(new VehicleModelClient()));
        return invoker;
    }

    /** The rows of the page's table: VIN and model year. */
    private String rows() {
        // Each read disposes the previous shell and opens a new browser, so the table comes from a
        // fresh page load.
        if (shell != null) {
            shell.dispose();
        }
        shell = new Shell(display);
        Browser browser = new Browser(shell, SWT.NONE);
        // Attaches to this browser the function the page uses for the previous VINs, before the
        // page is loaded.
        new GetPreviousVinsFunction(browser);
        browser.setUrl("http://localhost:" + System.getProperty(SystemPropertyType.HMI_WEBAPPS_PORT.getKey())
                + "/apps/vehicle-id/select-vehicle-id.html");
        // A one-element array lets the polling lambda hand the text back out.
        String[] rows = new String[1];
        CorePlatform.runUntil(display, () -> {
            try {
                // Returns null until the document is complete, which keeps runUntil polling; then
                // it refreshes the table and joins each row as the first cell plus the first word
                // of the second, e.g. "1FMXU2LA0PKA00001 2023".
                rows[0] = (String) browser.evaluate("if (document.readyState != 'complete') return null; refreshTable();"
                        + " return Array.from(document.querySelectorAll('#previous tr'))"
                        + ".map(r => r.cells[0].textContent + ' ' + r.cells[1].textContent.split(' ')[0]).join(', ');");
            } catch (SWTException e) {
                rows[0] = null;
            }
            return rows[0] != null;
        });
        return rows[0];
    }

    @Test
    public void vehiclesSelectedBeforeAreListedMostRecentFirstAfterARestart() throws Exception {
        CommandInvoker before = start();
        before.invoke(new SelectVehicle("1FMXU2LA0PKA00001"));
        // The pause gives the two selections different times, so the most recent first order is
        // decided.
        Thread.sleep(10);
        before.invoke(new SelectVehicle("3FMTK3SU0MMA00001"));

        CommandInvoker after = start();
        assertEquals("3FMTK3SU0MMA00001 2025, 1FMXU2LA0PKA00001 2023", rows());

        // The delete goes through the service registered after the restart, and another start
        // checks it was kept in the folder.
        after.invoke(new DeleteVehicles(List.of("3FMTK3SU0MMA00001")));
        start();
        assertEquals("1FMXU2LA0PKA00001 2023", rows());
    }
}

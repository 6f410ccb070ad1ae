/*
 * Drives the EVAP application's VBV check screen in a real SWT shell whose embedded browser is
 * served by the platform's web server, then checks what the page shows and what its script
 * functions send back. The display, a UnitService receiver and the server are set up once for the
 * class. Each test builds a new shell, popup manager and application view, and feeds the screen
 * three guarded bidirectional arguments: a filled pressure buffer, the FTP signal settings and
 * empty results. It then waits until the page renders the "ftp" element. Tests that expect a
 * command register their own VbvToolCommandReceiver and call one of the page's global functions.
 * close deregisters that receiver and removes the view's singleton before the shell is disposed.
 */
package com.melbevan.fdt.hmi.complextools.evap;

import static org.junit.Assert.assertEquals;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.hmi.complextools.evap.commands.VbvToolCommandReceiver;
import com.melbevan.fdt.hmi.complextools.evap.common.EvapTbResults;
import com.melbevan.fdt.hmi.complextools.evap.common.FTPDataBuffer;
import com.melbevan.fdt.hmi.complextools.evap.common.FuelTankPressureData;
import com.melbevan.fdt.hmi.complextools.evap.common.VbvScreenData;
import com.melbevan.fdt.hmi.complextools.evap.common.VbvScreenSignals;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServer;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServerFactory;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.unit.UnitService;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * EVAP toolbox: the VBV check page, in a window of the size the program's start gives (1394x846),
 * shows the fuel tank pressure the check buffers in the user's pressure unit, and its Stop reaches
 * the running check though the window does not hold the region the stop captures for the vehicle
 * history. Needs a display (xvfb-run).
 */
public class EvapVbvCheckPageTest {

    /**
     * The display and server are static because they live for the whole class; the shell and the
     * page belong to one test.
     */
    private static Display display;
    private static FDTWebServer server;
    private Shell shell;
    private Browser page;

    @BeforeClass
    public static void startPlatform() throws Exception {
        // startDisplay also starts the OSGi platform, so the command invoker used on the next line
        // already exists.
        display = CorePlatform.startDisplay();
        // the user's units, as the program's UI plugin serves them
        CommandHelper.getCommandInvoker().registerReceiver(UnitService.class, new UnitService());
        // Started only after the units receiver is registered, so the page can reach it from its
        // first request.
        server = FDTWebServerFactory.getWebServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Only the server is stopped; the display is left running for any later test class in the
        // run.
        server.stop();
    }

    @Before
    public void showTheCheckPage() throws Exception {
        shell = new Shell(display);
        shell.setSize(1394, 846);
        HmiApplicationManager manager = new HmiApplicationManager(getClass().getClassLoader());
        // The popup manager is set statically on BasePopup, so it is replaced for each test to
        // point at that test's new shell.
        BasePopup.setPopupManager(new PopupManager(shell, shell, manager));
        EvapHmiApplication application = new EvapHmiApplication();
        application.setBundleApplication(new ApplicationBuilder("G2123875").buildComplexToolApplication());
        application.setHmiApplicationManager(manager);
        // The view is built on the shell and handed back to the application before the screen is
        // displayed into it.
        application.setHmiApplicationView(application.createView(shell));
        // the check's buffer holds 0.3 s of frames: -38.84 Pa (FTP 2.6 V), then the latest,
        // -2361.61 Pa (1.28 V)
        FTPDataBuffer buffer = new FTPDataBuffer();
        // The loop adds frames from 5000 to 5280 ms in 10 ms steps, 29 frames in all; the frame at
        // 5290 makes 30 frames, or 0.3 s.
        for (int ms = 5000; ms < 5290; ms += 10) {
            buffer.add(new FuelTankPressureData(ms, -38.84f));
        }
        buffer.add(new FuelTankPressureData(5290, -2361.61f));
        VbvScreenSignals ftp = new VbvScreenSignals();
        ftp.setVbvScreenData(new VbvScreenData(new Signal(0, 0x0390, "FTP_V", 0, 15, "GGDS",
                new Module(0x7E0, "PCM"), null, "", null), "", -4000, 1000, 10, -2300, 2160, "DIGITAL", "OUTSIDE"));
        // Each argument is looked up by its key, and its value is wrapped in a GuardedValue as the
        // screen expects.
        EvapApplicationView.displayEvapVbvCheckScreen(new Screen(EvapApplicationView.EVAP_VBV_CHECK_SCREEN),
                new Argument[] {new BidiArgument("EVAP_FTP_VBV_DATA_BUFFER", new GuardedValue<>(buffer)),
                    new BidiArgument("EVAP_FTP_SIGNAL_RESULT", new GuardedValue<>(ftp)),
                    new BidiArgument("EVAP_VBV_RESULTS_DATA", new GuardedValue<>(new EvapTbResults()))});
        // runUntil pumps SWT events until the browser view exists and throws AssertionError after
        // 15 s.
        CorePlatform.runUntil(display, () -> CorePlatform.findBrowserView(shell) != null);
        page = CorePlatform.findBrowserView(shell).getBrowser();
        // Waiting for text in "ftp" ensures the tests read the first rendered value and not an
        // empty page.
        CorePlatform.runUntil(display, () -> !text("ftp").isEmpty());
    }

    @After
    public void close() {
        // The command invoker is shared by the whole run, so a receiver left by one test would
        // take the commands of the next.
        CommandHelper.getCommandInvoker().deregisterReceiver(VbvToolCommandReceiver.class);
        EvapApplicationView.removeSingleton();
        shell.dispose();
    }

    /**
     * The latest pressure shows at the page's first look; the user chose no pressure unit, so in
     * pascals, as the check measured it.
     */
    @Test
    public void theLatestFuelTankPressureShowsInTheUsersPressureUnit() {
        // The expected value is the last buffered frame, not one of the 29 earlier ones, and it is
        // shown unconverted because the new UnitService holds no chosen unit.
        assertEquals("-2361.61", text("ftp"));
    }

    @Test
    public void stopReachesTheRunningCheckThoughTheWindowIsSmallerThanTheCaptureRegion() {
        List<String> stopped = new ArrayList<>();
        // Only stop calls are recorded; the other two commands are ignored so that a stray start
        // cannot satisfy the wait.
        CommandHelper.getCommandInvoker().registerReceiver(VbvToolCommandReceiver.class, new VbvToolCommandReceiver() {
            @Override
            public void startVbvTool(String selectedTool) {
                // not asked for here
            }

            @Override
            public void stopVbvTool(String selectedTool) {
                stopped.add(selectedTool);
            }

            @Override
            public void retestVbvTool(String selectedTool) {
                // not asked for here
            }
        });
        // The page's global function sends the tool name through the invoker to the receiver
        // above; the test passes once the name has been recorded.
        page.execute("__fdtStopEvapSimulation('VBV Check');");
        CorePlatform.runUntil(display, () -> !stopped.isEmpty());
    }

    @Test
    public void runTestFromThePageStartsTheChosenCheck() {
        List<String> started = new ArrayList<>();
        CommandHelper.getCommandInvoker().registerReceiver(VbvToolCommandReceiver.class, new VbvToolCommandReceiver() {
            @Override
            public void startVbvTool(String selectedTool) {
                started.add(selectedTool);
            }

            @Override
            public void stopVbvTool(String selectedTool) {
                // not asked for here
            }

            @Override
            public void retestVbvTool(String selectedTool) {
                // not asked for here
            }
        });
        // As with stop, the test waits until the receiver has recorded a start for the tool name.
        page.execute("__fdtRunComplextoolsTest('VBV Check');");
        CorePlatform.runUntil(display, () -> !started.isEmpty());
    }

    /**
     * Returns the element's textContent, or an empty string when the element is missing, the
     * script returns null, or SWT throws while the page is still loading; this lets runUntil keep
     * polling.
     */
    private String text(String id) {
        try {
            Object text = page.evaluate("var e = document.getElementById('" + id + "'); return e ? e.textContent : '';");
            return text == null ? "" : (String) text;
        } catch (SWTException e) {
            return "";
        }
    }
}

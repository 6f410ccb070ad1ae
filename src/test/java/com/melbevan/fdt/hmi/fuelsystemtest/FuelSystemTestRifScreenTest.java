package com.melbevan.fdt.hmi.fuelsystemtest;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServer;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServerFactory;
import com.melbevan.fdt.hmi.fuelsystemtest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.fuelsystemtest.common.LeakdownResultDataBuffer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * Fuel system test: the RIF results screen shown again, as on a RIF retest, loads its page into the
 * existing tab, so the display call returns. Needs a display (xvfb-run).
 */
public class FuelSystemTestRifScreenTest {

    private Display display;
    private Shell shell;
    private FDTWebServer server;

    @After
    public void close() throws Exception {
        FuelSystemTestApplicationView.removeSingleton();
        shell.dispose();
        server.stop();
    }

    @Test
    public void theRifScreenShownAgainLoadsItsPage() throws Exception {
        display = CorePlatform.startDisplay();
        server = FDTWebServerFactory.getWebServer();
        server.start();
        shell = new Shell(display);
        FuelSystemTestHmiApplication application = new FuelSystemTestHmiApplication();
        application.setHmiApplicationView(application.createView(shell));

        for (int run = 0; run < 2; run++) {
            // The display call waits for the page, so it runs off the UI thread.
            Thread caller = new Thread(() -> FuelSystemTestApplicationView.displayFTRIFScreen(
                    new Screen("FuelSystemTestRIF"), new Argument[0]));
            caller.setDaemon(true);
            caller.start();
            CorePlatform.runUntil(display, () -> !caller.isAlive());
        }
    }

    /** The KOER screen shown again while its tab is still there loads its page, so the call returns. */
    @Test
    public void theKoerScreenShownAgainLoadsItsPage() throws Exception {
        display = CorePlatform.startDisplay();
        server = FDTWebServerFactory.getWebServer();
        server.start();
        shell = new Shell(display);
        FuelSystemTestHmiApplication application = new FuelSystemTestHmiApplication();
        application.setHmiApplicationView(application.createView(shell));
        Argument[] args = {
                new BidiArgument<>("FT_FRP_LEAKDOWN_RESULT", new GuardedValue<>(new FuelPressureLeakdownResult())),
                new BidiArgument<>("FT_FRP_DATA_BUFFER", new GuardedValue<>(new LeakdownResultDataBuffer()))};

        for (int run = 0; run < 2; run++) {
            Thread caller = new Thread(() -> FuelSystemTestApplicationView.displayFTKOERScreen(
                    new Screen("FuelSystemTestKOER"), args));
            caller.setDaemon(true);
            caller.start();
            CorePlatform.runUntil(display, () -> !caller.isAlive());
        }
    }
}

package com.melbevan.fdt.hmi.turbovane.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServer;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServerFactory;
import com.melbevan.fdt.hmi.turbovane.charger.commands.PerformTurboChargerCommandReceiver;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SuccessType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.TurboVaneChargerTestResultType;

import java.util.concurrent.CountDownLatch;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Turbocharger variable vane: the instruction page's Continue starts the vane test in the tool,
 * and the vane's rise time (to 88-92 %, within the threshold of 0.3 s) and fall time (back to 8-12
 * %, within 1 s) decide PASS or FAIL. Needs a display (xvfb-run).
 */
public class TurboVaneInstructionAndTimingTest {

    private Display display;
    private Shell shell;
    private TurboVaneChargerMeasurementApplicationView view;

    @Before
    public void openView() throws Exception {
        display = CorePlatform.startDisplay();
        shell = new Shell(display);
        TurboVaneChargerMeasurementHmiApplication application = new TurboVaneChargerMeasurementHmiApplication();
        application.setHmiApplicationView(application.createView(shell));
        view = TurboVaneChargerMeasurementApplicationView.getSingleton();
    }

    @After
    public void closeView() {
        TurboVaneChargerMeasurementApplicationView.removeSingleton();
        shell.dispose();
    }

    @Test
    public void continueOnTheInstructionPageStartsTheVaneTest() throws Exception {
        FDTWebServer server = FDTWebServerFactory.getWebServer();
        server.start();
        CountDownLatch started = new CountDownLatch(1);
        CommandHelper.getCommandInvoker().registerReceiver(PerformTurboChargerCommandReceiver.class,
                new PerformTurboChargerCommandReceiver() {
                    @Override
                    public void performTurboVane() {
                        started.countDown();
                    }

                    @Override
                    public void performRetest() {
                        // not asked for here
                    }
                });
        try {
            assertTrue(TurboVaneChargerMeasurementApplicationView.displayScreen(
                    new Screen(TurboVaneChargerMeasurementApplicationView.TURBO_CHARGER_VARIABLE_TEST_INSTRUCTION),
                    new Argument[0]));
            WebBrowserView tab = CorePlatform.findBrowserView(shell);
            Browser browser = tab.getBrowser();
            CorePlatform.runUntil(display, () -> visible(browser, "instruction"));

            browser.execute("document.getElementById('continue').click();");
            CorePlatform.runUntil(display, () -> started.getCount() == 0);
        } finally {
            CommandHelper.getCommandInvoker().deregisterReceiver(PerformTurboChargerCommandReceiver.class);
            server.stop();
        }
    }

    @Test
    public void riseAndFallTimesDecidePassOrFail() {
        // rise 250 ms, fall 900 ms
        assertEquals(SuccessType.PASS, result(0, 10_250, 10_000, 12_900, 12_000));
        // rise 400 ms: slower than the threshold
        assertEquals(SuccessType.FAIL, result(0, 10_400, 10_000, 12_900, 12_000));
        // fall 1200 ms
        assertEquals(SuccessType.FAIL, result(0, 10_250, 10_000, 13_200, 12_000));
        // the vane never reached 88 %
        assertEquals(SuccessType.FAIL, result(11_500, -1, 10_000, 0, 0));
    }

    @Test
    public void theResultRecordKeepsTheIoControlStartTime() {
        assertEquals(10_000, record(0, 10_250, 10_000, 12_900, 12_000).getIOControlStartTime());
    }

    @Test
    public void aFailedFallRecordsNoRiseTimeFromAnEarlierRun() {
        // fall 1200 ms fails before the rise is looked at
        long firstRun = record(0, 10_250, 10_000, 13_200, 12_000).getPeakPositionTimestamp();
        // a passing run with a rise of 250 ms
        record(0, 20_250, 20_000, 22_900, 22_000);
        assertEquals(firstRun, record(0, 30_250, 30_000, 33_200, 32_000).getPeakPositionTimestamp());
    }

    private SuccessType result(long failure, long peak, long upStart, long decrement, long downStart) {
        return record(failure, peak, upStart, decrement, downStart).getResult();
    }

    private TurboVaneChargerTestResultType record(long failure, long peak, long upStart, long decrement,
            long downStart) {
        view.calculateTimeStampDifference(failure, peak, upStart, decrement, downStart);
        TurboVaneChargerTestResultType result = new TurboVaneChargerTestResultType();
        view.updateTimeStampVH(result);
        return result;
    }

    private static boolean visible(Browser browser, String id) {
        try {
            return Boolean.TRUE.equals(browser.evaluate(
                    "var e = document.getElementById('" + id + "'); return e != null && e.style.display == 'block';"));
        } catch (SWTException e) {
            return false;
        }
    }
}

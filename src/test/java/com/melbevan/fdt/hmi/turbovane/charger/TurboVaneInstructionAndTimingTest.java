/*
 * Opens the turbocharger vane measurement view in a shell before each test, and afterwards removes
 * its static singleton and disposes the shell, since the view is reached through that singleton.
 * One test shows the instruction page from the local web server, clicks Continue inside the
 * browser and waits until a receiver registered on the command invoker is asked to perform the
 * vane test. The timing tests feed timestamps into the view's time difference calculation and read
 * the result record it fills. The last test drives the IO control with proxies whose calls return
 * null or the DID controller, and a tool whose tester present start throws.
 */
package com.melbevan.fdt.hmi.turbovane.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.iocontrol.SuperSignal;
import com.melbevan.fdt.application.turbovane.charger.TurboChargerDataBufferProcessor;
import com.melbevan.fdt.application.turbovane.charger.TurboChargerVariableVaneTestImpl;
import com.melbevan.fdt.application.turbovane.charger.iocontrol.TurboVaneChargerIOControl;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserView;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServer;
import com.melbevan.fdt.hmi.core.webserver.FDTWebServerFactory;
import com.melbevan.fdt.hmi.turbovane.charger.commands.PerformTurboChargerCommandReceiver;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.SuccessType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.TurboVaneChargerTestResultType;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
    /**
     * Taken from the singleton after the view is created and set, so it is the instance the static
     * displayScreen call works on.
     */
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
        // The singleton is removed so the next test's setup builds a new view instead of reusing
        // this one.
        TurboVaneChargerMeasurementApplicationView.removeSingleton();
        shell.dispose();
    }

    @Test
    public void continueOnTheInstructionPageStartsTheVaneTest() throws Exception {
        FDTWebServer server = FDTWebServerFactory.getWebServer();
        // The page is loaded over HTTP from this server, so it starts before the screen is shown;
        // the finally block stops it even if a wait fails.
        server.start();
        // Counted down by the receiver once the page's Continue reaches the tool; the last wait
        // ends when the count is zero.
        CountDownLatch started = new CountDownLatch(1);
        // Registered before the page opens so the click finds it, and deregistered in the finally
        // block so it does not outlive the test.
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
            // Loading is asynchronous, so the element with id instruction is polled until its
            // inline display is block before the button is clicked.
            CorePlatform.runUntil(display, () -> visible(browser, "instruction"));

            // The click runs through the page's own script, so the page's handler, not the test,
            // sends the command.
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
        // The up start of 10_000 must come back unchanged as the IO control start time.
        assertEquals(10_000, record(0, 10_250, 10_000, 12_900, 12_000).getIOControlStartTime());
    }

    @Test
    public void aFailedFallRecordsNoRiseTimeFromAnEarlierRun() {
        // fall 1200 ms fails before the rise is looked at
        long firstRun = record(0, 10_250, 10_000, 13_200, 12_000).getPeakPositionTimestamp();
        // a passing run with a rise of 250 ms
        record(0, 20_250, 20_000, 22_900, 22_000);
        // The third run fails its fall too, 33_200 - 32_000 = 1200 ms; the same view serves all
        // three runs, so its peak timestamp must equal the first failed run's and not carry the
        // passing run's value.
        assertEquals(firstRun, record(0, 30_250, 30_000, 33_200, 32_000).getPeakPositionTimestamp());
    }

    @Test
    public void aFailedTesterPresentFailsTheVanesIoControl() {
        // The same signal is the tool's only selected signal and the one wrapped in the command
        // sent below.
        Signal vgtdcCmd = new Signal(0, 0x0532, "VGTDC_CMD", 0, 7, "GGDS", new Module(0x7E0, "PCM"), null, "", null);
        // Every DID controller call returns null and every module controller call returns that DID
        // controller, so controller lookups succeed without a vehicle.
        DidController did = (DidController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DidController.class}, (p, m, a) -> null);
        ModuleController pcm = (ModuleController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ModuleController.class}, (p, m, a) -> did);
        // The overrides keep the tool off real comms: a fixed signal list, the proxied module
        // controller for any node address, and a tester present start that always throws.
        TurboChargerVariableVaneTestImpl tool = new TurboChargerVariableVaneTestImpl() {
            @Override
            public Collection<Signal> getSelectedSignals() {
                return Collections.singletonList(vgtdcCmd);
            }

            @Override
            public ModuleController getModuleController(int nodeAddress) {
                return pcm;
            }

            @Override
            public void startTesterPresent() throws FdtCommsException {
                throw new FdtCommsException("no tester present");
            }
        };
        TurboVaneChargerIOControl ioControl = new TurboVaneChargerIOControl(tool, null,
                new TurboChargerDataBufferProcessor(new StreamVariable(null), new ArrayList<>(), tool));
        SuperSignal command = new SuperSignal(vgtdcCmd);
        command.setValue(new ByteCollection(1));
        // The tester present failure must come back as the returned 100 instead of escaping the
        // call.
        assertEquals(100, ioControl.sendEnterCommand(command, new ArrayList<>()));
    }

    private SuccessType result(long failure, long peak, long upStart, long decrement, long downStart) {
        return record(failure, peak, upStart, decrement, downStart).getResult();
    }

    /**
     * The view keeps the computed values between the two calls, so the calculation has to run
     * before the record is filled.
     */
    private TurboVaneChargerTestResultType record(long failure, long peak, long upStart, long decrement,
            long downStart) {
        view.calculateTimeStampDifference(failure, peak, upStart, decrement, downStart);
        TurboVaneChargerTestResultType result = new TurboVaneChargerTestResultType();
        view.updateTimeStampVH(result);
        return result;
    }

    /**
     * Reads the element's inline display style; a script error while the page still loads counts
     * as not visible, so the wait keeps polling.
     */
    private static boolean visible(Browser browser, String id) {
        try {
            return Boolean.TRUE.equals(browser.evaluate(
                    "var e = document.getElementById('" + id + "'); return e != null && e.style.display == 'block';"));
        } catch (SWTException e) {
            return false;
        }
    }
}

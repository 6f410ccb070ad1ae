/*
 * Drives the 10R80 hookup popup screen end to end on a real SWT display. The test connects the
 * simulated vehicle session, gives the tool's application the baton and connects the installed VCI
 * whose name contains VCMM. It stubs the application so every USER_ACTION argument is answered
 * with CONTINUE. The hookup screen then runs on its own thread while the test thread pumps the
 * display, and a repeating timer disposes each SimplePopup until the user thread ends; the
 * thread's result must then be false.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest.template;

import static org.junit.Assert.assertFalse;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.SimulatedVehicleSession;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.TransmissionClutchLeakTest;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.TransmissionClutchLeakTestImpl;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.host.popups.BasePopup;
import com.melbevan.fdt.hmi.host.popups.PopupManager;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.ApplicationService;
import com.melbevan.otx.services.application.DefaultApplicationService;
import com.melbevan.otx.services.application.model.ApplicationBuilder;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.deviceconnection.command.ConnectToVci;
import com.melbevan.otx.services.vci.command.GetInstalledVCIDevices;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * 10R80 clutch circuit leak test: the user continues from a hookup screen with the VCM M plugged in
 * as the VCI but its measurement module not answering, and closes the error shown; the tool does
 * not go on. Needs a display (xvfb-run).
 */
public class HookupPopupScreenTest {

    @Test
    @SuppressWarnings("unchecked")
    public void continuingWithoutAMeasurementConnectionStopsTheTool() throws Exception {
        Display display = CorePlatform.startDisplay();
        Shell host = new Shell(display);
        // Popups are parented to the host shell, which is the shell the timer below searches for
        // SimplePopup children to dispose.
        BasePopup.setPopupManager(new PopupManager(host, host, null));
        CommandInvoker invoker = SimulatedVehicleSession.connect();
        ApplicationService applications = new DefaultApplicationService(Client.GFDRS);
        invoker.registerReceiver(ApplicationService.class, applications);
        applications.acquireApplicationBaton(new ApplicationBuilder("G2471112").buildComplexToolApplication(), false, null);
        // Takes the first installed device whose name contains VCMM; Optional.get throws
        // NoSuchElementException if the simulated session lists none.
        invoker.invoke(new ConnectToVci(invoker.invoke(new GetInstalledVCIDevices()).stream()
                .filter(device -> device.getName().contains("VCMM")).findFirst().get(), false));
        TransmissionClutchLeakTestImpl tool = new TransmissionClutchLeakTestImpl();
        // Each USER_ACTION argument is set to CONTINUE, and the returned screen is already marked
        // closed, so the hookup flow reads its answer without a real screen being shown.
        tool.setComplexToolApplication(new TransmissionClutchLeakTest() {
            @Override
            public Screen openScreen(String name, Argument... arguments) {
                for (Argument<?> argument : arguments) {
                    if ("USER_ACTION".equals(argument.getCategory())) {
                        ((GuardedValue<String>) argument.getValue()).setValue("CONTINUE");
                    }
                }
                Screen screen = new Screen(name);
                screen.setOpen(false);
                return screen;
            }
        });
        // the measurement module does not answer
        System.clearProperty("fdt.vehicle.data");

        // A one-element array, so the lambda can write to it; it starts true, so the assertion
        // also fails if the thread throws before assigning a result.
        boolean[] continued = {true};
        // The hookup screen call blocks, so it runs off the UI thread while this thread keeps
        // dispatching display events.
        Thread user = new Thread(() -> continued[0] = new HookupPopupScreen(tool).showGeneralHookupScreen("G2513431"));
        user.start();
        // the user closes each error shown
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Control control : host.getChildren()) {
                    if (control instanceof SimplePopup) {
                        control.dispose();
                    }
                }
                // Re-arms itself every 100 ms only while the user thread is alive, so no timer
                // keeps firing after the run.
                if (user.isAlive()) {
                    display.timerExec(100, this);
                }
            }
        });
        // Dispatches display events until the user thread has finished; SWT timers only fire while
        // events are being dispatched.
        CorePlatform.runUntil(display, () -> !user.isAlive());
        assertFalse(continued[0]);
    }
}

/*
 * Checks that Exit on the relative compression results screen ends a run that is blocked in
 * passResultstoHMI. The platform is started, and a complex tool application takes the baton
 * through the global invoker. The tool is replaced by an anonymous subclass that returns bare
 * screens and counts stop calls. The run goes on its own thread, and the main thread polls until
 * the results screen is current. It then invokes the exit command and expects the run to finish
 * within five seconds after exactly one stop.
 */
package com.melbevan.fdt.application.relativecompression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.hmi.core.CorePlatform;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.relativecompression.commands.ExitCommand;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.AcquireApplicationBaton;
import com.melbevan.otx.services.application.model.ApplicationBuilder;

import org.junit.Test;

/**
 * Relative compression's results screen: its Exit reaches the tool through the command invoker,
 * stops the tool and ends the results screen its run waits on.
 */
public class RelativeCompressionImplTest {

    @Test
    public void exitOnTheResultsStopsTheToolAndEndsItsRun() throws Exception {
        CorePlatform.start();
        CommandInvoker invoker = CommandHelper.getCommandInvoker();
        invoker.invoke(new AcquireApplicationBaton(new ApplicationBuilder("G1823200").buildComplexToolApplication(), false, null));
        // A one-element array lets the anonymous class count calls, since a captured local has to
        // be effectively final.
        final int[] stops = new int[1];
        final RelativeCompressionImpl rc = new RelativeCompressionImpl();
        rc.setTest(true);
        rc.setComplexToolApplication(new RelativeCompression() {
            @Override
            public Screen openScreen(String screenName, Argument... arguments) {
                return new Screen(screenName);
            }

            @Override
            public void stopApplication() {
                stops[0]++;
            }
        });
        Thread run = new Thread(rc::passResultstoHMI, "rc-run");
        run.start();
        // Polling every 10 ms until a current screen exists keeps the exit from being sent before
        // the run has opened the results screen.
        while (rc.getResultsScreen() == null || rc.getResultsScreen().getCurrentScreen() == null) {
            Thread.sleep(10);
        }

        invoker.invoke(new ExitCommand());

        // The timeout makes a run that never ends fail the assertion below instead of hanging the
        // build.
        run.join(5000);
        assertFalse(run.isAlive());
        assertEquals(1, stops[0]);
    }
}

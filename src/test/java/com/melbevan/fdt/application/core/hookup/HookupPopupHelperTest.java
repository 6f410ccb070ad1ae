package com.melbevan.fdt.application.core.hookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.tools.common.hookup.arguments.GeneralHookupArguments;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.application.model.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A tool shows its hookup screen before it runs and goes on only when the user continues.
 */
public class HookupPopupHelperTest {

    /** The running tool's application; the user answers each screen it opens with one action. */
    private static final class ToolApplication extends HmiComplexToolApplication<Void> {
        private final String answer;
        private final List<String> openedScreens = new ArrayList<>();
        private final List<Object> tags = new ArrayList<>();
        /** What each screen shows, as the HMI's hookup manager reads it from the arguments. */
        private final List<GeneralHookupArguments> shown = new ArrayList<>();
        private boolean stopped;

        ToolApplication(final String answer) {
            this.answer = answer;
        }

        @Override
        protected void runApplication() {
            // the test drives the tool itself
        }

        @Override
        @SuppressWarnings("unchecked")
        public Screen openScreen(final String name, final Argument... arguments) {
            openedScreens.add(name);
            shown.add(new GeneralHookupArguments(arguments));
            for (final Argument<?> argument : arguments) {
                if ("__APPLICATION_TAG__".equals(argument.getCategory())) {
                    tags.add(argument.getValue().getValue());
                }
                if ("USER_ACTION".equals(argument.getCategory())) {
                    ((GuardedValue<String>) argument.getValue()).setValue(answer);
                }
            }
            final Screen screen = new Screen(name);
            screen.setOpen(false);
            return screen;
        }

        @Override
        public void stopApplication() {
            stopped = true;
        }

        @Override
        public Application getApplication() throws ComplexToolException {
            throw new ComplexToolException("No application baton in this test");
        }
    }

    private static boolean runHookup(final ToolApplication application) {
        return runHookup(application, "ToolHookup");
    }

    private static boolean runHookup(final ToolApplication application, final String tag) {
        final CommsServicesReadPCM tool = new CommsServicesReadPCM();
        tool.setComplexToolApplication(application);
        return new HookupPopupHelper(tool, "ToolHookup")
                .showHookupOrPopupScreen(Arrays.asList("G1908567", "KOEO~"), false, tag);
    }

    @Test
    public void theToolGoesOnWhenTheUserContinues() {
        final ToolApplication application = new ToolApplication("CONTINUE");
        assertTrue(runHookup(application));
        assertEquals(Arrays.asList("GeneralHookupScreen@G1908567"), application.openedScreens);
        // the network test's hookup shows its own title and instructions from the hookup data
        assertEquals(Arrays.asList("Network Test", "Switch the ignition on with the engine off."),
                Arrays.asList(application.shown.get(0).getTitle(), application.shown.get(0).getFreeFormText().get(1).getText()));
    }

    /**
     * The screen carries the tool's tag as the tool gives it, whether bare or already prefixed with
     * the tool's id: the HMI's hookup manager looks it up as it is, then with the baton owner's id.
     */
    @Test
    public void theScreenCarriesTheToolsTagAsGiven() {
        final ToolApplication application = new ToolApplication("CONTINUE");
        runHookup(application, "G2534232-TurboWasteGateInstructionScreen");
        runHookup(application, "ResetInstruction");
        assertEquals(Arrays.asList("G2534232-TurboWasteGateInstructionScreen", "ResetInstruction"), application.tags);
    }

    @Test
    public void aCancelledHookupIsReportedAsNotMet() {
        final ToolApplication application = new ToolApplication("CANCEL");
        assertFalse(runHookup(application));
        assertFalse(application.stopped);
    }

    @Test
    public void anAbortedHookupStopsTheTool() {
        final ToolApplication application = new ToolApplication("APPLICATION_ABORT");
        assertFalse(runHookup(application));
        assertTrue(application.stopped);
    }
}

/*
 * Runs the self-test system selection screen on a worker thread. The worker reads all systems and
 * modules, under a busy screen unless results are to be shown directly. It then opens the screen
 * with those lists and three outbound variables whose listeners push the chosen groups, the
 * modules and tests, and the start request into SelfTestImpl. After the screen opens it may show a
 * one-time offline popup, clears screenNotYetOpened and waits in runLatchParallelExecutor. Callers
 * start it with showScreen and can block on the worker with waitForThread.
 */
package com.melbevan.fdt.application.selftest.selection;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanReference;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.OutboundArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemSelect extends Common implements Runnable {

    private static final String SELF_TEST_SYSTEM_SELECT = "SelfTestSystemSelect";
    private static final String NO_HMI_SCREEN_MESSAGE = "Requested HMI screen not available, request was for --> ";
    private static final Logger LOG = LoggerFactory.getLogger(SystemSelect.class);
    private Thread thread = null;
    /**
     * Both lists stay null when no modules-and-systems data is available, and are then passed to
     * the screen as null.
     */
    private ListVariable<com.melbevan.otx.services.vehicle.model.System> systemsListVariable;
    private ListVariable<Module> modulesListVariable;
    private final SelfTestImpl selftest;
    private SelftestHelper selfTestHelper;
    /**
     * True until the screen has been opened; stays true if openScreen throws.
     */
    private boolean screenNotYetOpened = true;
    private final boolean showResultScreenDirectly;

    public SystemSelect(SelfTestImpl selftestImpl, boolean showResultScreenDirectly) {
        this.selftest = selftestImpl;
        this.showResultScreenDirectly = showResultScreenDirectly;
    }

    public void showScreen() {
        LOG.info("Starting System Select Screen...");
        AuthorLogUtil.createAuthorLogInfo(selftest.getApplication(), "Starting System Select Screen...");

        // The worker is created only once, and this method returns at once without waiting for the
        // screen to open.
        if (thread == null) {
            LOG.debug("Creating System Select thread...");
            thread = new Thread(this);
            thread.setName("ST-SystemSelect-ShowScreen");
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }

    protected void getModulesSystems() {

        LOG.debug("Self Test application:getModulesSystems doing system selection.");

        // Set up the input and output data for the HMI screen
        LOG.debug("Reading all systems.");
        // Without a modules-and-systems object the lists keep their previous values, which are
        // null on the first run.
        if (selftest.getModulesAndSystems() != null) {
            systemsListVariable = selftest.getModulesAndSystems().getAllSystems();
            LOG.debug("Reading all modules.");
            modulesListVariable = selftest.getModulesAndSystems().getAllModules();
        }
    }

    public void waitForThread() {
        if (thread != null) {
            try {
                // Blocks until run has returned; an interrupt ends the wait early and is only
                // logged.
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted", e);
            }
        }
    }

    @Override
    public void run() {
        try {
            doSystemSelection();
        } catch (FordEtisRuntimeException | InterruptedException e) {
            // Errors raised while the application is stopping are dropped; otherwise they are
            // logged, written to the author log and stored as a high-severity screen error.
            if (!selftest.isAppStopping()) {
                LOG.error("doSystemSelection failed", e);

                AuthorLogUtil.createAuthorErrorLogSnapshot(selftest.getApplication(), "SelfTest: Unable to display module select screen", e);
                AuthorLogUtil.storeApplicationError(selftest.getApplication(), e, ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.SCREEN);
            }
        }
    }

    protected void doSystemSelection() throws FordEtisRuntimeException, InterruptedException {

        LOG.debug("SelfTest application doing system selection.");

        // Set up the input and output data for the HMI screen
        this.selfTestHelper = selftest.getSelftestHelper();
        // The offline popup flag is static, so it is shared by every instance and reset at the
        // start of each selection.
        SelftestHelper.setOfflinePopupShown(false);
        BusyScreen busyScreen = null;
        try {
            if (!showResultScreenDirectly) {
                busyScreen = new BusyScreen(selftest.getComplexToolApplication());
                busyScreen.showBusyScreen(Translator.getMessage("selftest.title"), Translator.getMessage("datalogger.busy.readallmodsys"));
            }
            getModulesSystems();
            selftest.checkVirtualNetworkInstance();
        } finally {
            if (busyScreen != null) {
                busyScreen.closeBusyScreen();
            }
        }

        // Listeners are attached before the screen opens, so every value the screen writes reaches
        // SelfTestImpl.
        ListVariable<Group> selectedSystemGroupsVariable = new ListVariable<>(Group.class);
        ModulesAndTestsValueChangeListener moduleTestsValueChangeListener = new ModulesAndTestsValueChangeListener(selftest);
        SystemGroupsValueChangeListener systemGroupsValueChangeListener = new SystemGroupsValueChangeListener(selftest);
        selectedSystemGroupsVariable.addValueChangeListener(systemGroupsValueChangeListener);

        ListVariable<Module> selectedModulesVariable = new ListVariable<>(Module.class);
        selectedModulesVariable.addValueChangeListener(moduleTestsValueChangeListener);

        BooleanReference goButtonSelect = new BooleanReference(false);
        // When the screen sets this to true, StartSelftestListener calls executeSelfTest.
        goButtonSelect.addValueChangeListener(new StartSelftestListener(selftest));

        ScreenReference screenSystemSelect = new ScreenReference();

        try {

            LOG.info("Show the System Select screen");
            Screen screen = selftest.getComplexToolApplication().openScreen(
                    new StringLiteral(SELF_TEST_SYSTEM_SELECT).getValue(),
                    new Argument[]{
                        new StaticArgument(new StringLiteral("SYSTEMS").getValue(), systemsListVariable),
                        new OutboundArgument(new StringLiteral("SELECTED_SYSTEM_GROUPS").getValue(), selectedSystemGroupsVariable),
                        new StaticArgument(new StringLiteral("MODULES").getValue(), modulesListVariable),
                        new OutboundArgument(new StringLiteral("SELECTED_MODULES").getValue(), selectedModulesVariable),
                        new OutboundArgument(new StringLiteral("START_PARAMETER_SELECT").getValue(), goButtonSelect)

                    });

            screenSystemSelect.setValue(screen);

        } catch (ScreenNotAvailableException snae) {
            LOG.error("Unable to Show the System Select screen");
            // A missing screen becomes a FordEtisRuntimeException whose message ends with the
            // screen name, so run logs and stores it.
            throw new FordEtisRuntimeException(NO_HMI_SCREEN_MESSAGE + new StringLiteral(SELF_TEST_SYSTEM_SELECT).getValue(), snae);
        }

        // Checking for offline mode.
        if (Common.checkOfflineMode() && !SelftestHelper.isOfflinePopupShown() && showResultScreenDirectly) {
            SelftestHelper.setOfflinePopupShown(true);
            final String[] messages = {"selftest.tsb.information.cannot.be.displayed"};
            SimplePopupRunnable.showPopup("fdt.warn", messages, "fdt.ok");
        }

        // Cleared just before the wait, so isSystemSelect turns false once the screen is up.
        screenNotYetOpened = false;
        // Wait for the user to exit the screen, either via the configured select push button or a menu
        // select and close
        runLatchParallelExecutor(1, screenSystemSelect);
        LOG.debug("Tools Frame work: Read Listeners");
    }

    public boolean isSystemSelect() {
        // Returns true while the screen is still being prepared, or when it failed to open.
        return screenNotYetOpened;
    }
}

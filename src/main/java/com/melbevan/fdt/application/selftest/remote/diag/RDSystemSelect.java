/*
 * Shows the remote diag self-test system select screen on a worker thread and reports the user's
 * choices through screen variables. showScreen starts the worker at most once per instance, and
 * the worker runs doRDSystemSelection. That method first refreshes the systems and modules lists
 * from the self-test implementation. It then opens the screen with those lists as static inputs
 * and three outbound variables, and passes the screen to runLatchParallelExecutor. A listener on
 * the go-button flag starts the self test; waitForThread lets a caller join the worker.
 */
package com.melbevan.fdt.application.selftest.remote.diag;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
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
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.selftest.selection.StartRDSelftestListener;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RDSystemSelect extends Common implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(RDSystemSelect.class);

    /**
     * Stays null until the first showScreen call and is never reset, so later calls reuse the
     * first worker, and getThread and waitForThread refer to it.
     */
    private Thread thread = null;

    private static final String SELF_TEST_SYSTEM_SELECT = "SelfTestSystemSelect";
    private static final String NO_HMI_SCREEN_MESSAGE = "Requested HMI screen not available, request was for --> ";

    // variables pertaining to system and module selection
    private ListVariable<com.melbevan.otx.services.vehicle.model.System> systemsListVariable = new ListVariable<>(
            com.melbevan.otx.services.vehicle.model.System.class);
    /**
     * Both lists start empty; getModulesSystems replaces them only when the self-test
     * implementation has a modules-and-systems source, otherwise the screen receives these empty
     * lists.
     */
    private ListVariable<Module> modulesListVariable = new ListVariable<>(Module.class);
    private SelfTestRDImpl selfTestRDImpl;

    /**
     * Parameterized Constructor.
     *
     * @param selfTestRDImpl the remote diag self test implementation
     */
    public RDSystemSelect(SelfTestRDImpl selfTestRDImpl) {
        this.selfTestRDImpl = selfTestRDImpl;
    }

    @Override
    public void run() {
        try {
            doRDSystemSelection();
        } catch (FordEtisRuntimeException | InterruptedException e) {
            LOG.error("doSystemSelection failed", e);
            // Failures are recorded twice: as an author error snapshot with a readable message,
            // and as a high-severity application error tagged as a screen problem.
            AuthorLogUtil.createAuthorErrorLogSnapshot(selfTestRDImpl.getApplication(),
                    "SelfTest: Unable to display module select screen", e);
            AuthorLogUtil.storeApplicationError(selfTestRDImpl.getApplication(), e, ApplicationState.APP_ERROR,
                    Severity.HIGH, ApplicationStateSubtype.SCREEN);
            // Sets the interrupt flag on the worker for both exception types, not only for
            // InterruptedException; run returns right after, so the worker then ends.
            Thread.currentThread().interrupt();
        }
    }

    /*
     * Display the System select screen and handle systems selected
     */

    protected void doRDSystemSelection() throws FordEtisRuntimeException, InterruptedException {

        LOG.debug("SelfTest application doing Remote Diag system selection.");
        // Must run before the screen arguments are built, because the SYSTEMS and MODULES static
        // arguments take whatever list objects these fields hold at that moment.
        getModulesSystems();

        /*
         * variables used for storing the systems and modules selected
         */
        ListVariable<Group> selectedSystemGroupsVariable = new ListVariable<>(Group.class);
        ListVariable<Module> selectedModulesVariable = new ListVariable<>(Module.class);
        // The go flag starts false, and the listener is attached before the screen opens so that a
        // change the screen makes to this flag reaches StartRDSelftestListener.
        BooleanReference goButtonSelect = new BooleanReference(false);

        // starts the remote diag self test when the go button is pressed
        goButtonSelect.addValueChangeListener(new StartRDSelftestListener(selfTestRDImpl));
        ScreenReference screenSystemSelect = new ScreenReference();

        try {
            /*
             * create and open SystemSelect screen:
             *
             * @In - systemsListVariable containing available systems for selection
             *
             * @In - modulesListVariable containing all modules
             *
             * @Out - selectedSystemGroupsVariable containing the selected systems
             *
             * @Out - selectedModulesVariable containing the selected modules on the system
             *
             * @Out - goButtonSelect to let the application know the user hit the go button
             *
             */
            Screen screen = selfTestRDImpl.getComplexToolApplication().openScreen(
                    new StringLiteral(SELF_TEST_SYSTEM_SELECT).getValue(),
                    new Argument[] {
                            new StaticArgument(new StringLiteral("SYSTEMS").getValue(),
                                    systemsListVariable),
                            new OutboundArgument(new StringLiteral("SELECTED_SYSTEM_GROUPS").getValue(),
                                    selectedSystemGroupsVariable),
                            new StaticArgument(new StringLiteral("MODULES").getValue(),
                                    modulesListVariable),
                            new OutboundArgument(new StringLiteral("SELECTED_MODULES").getValue(),
                                    selectedModulesVariable),
                            new OutboundArgument(new StringLiteral("START_PARAMETER_SELECT").getValue(),
                                    goButtonSelect)
                    });

            screenSystemSelect.setValue(screen);
        } catch (ScreenNotAvailableException snae) {
            // Turns the missing-screen case into the checked runtime exception declared by this
            // method, so run logs and records it like any other failure; the screen name is
            // appended to the message.
            throw new FordEtisRuntimeException(NO_HMI_SCREEN_MESSAGE
                    + new StringLiteral(SELF_TEST_SYSTEM_SELECT).getValue(), snae);
        }

        // Hands the opened screen to the helper inherited from Common with a count of 1 and no
        // guarded values; the debug line below runs only once that call returns.
        runLatchParallelExecutor(1, screenSystemSelect, new GuardedValue[0]);
        LOG.debug("Tools Frame work: Read Listeners");

    }

    /**
     * Starts the System Select screen and thread.
     */
    public void showScreen() {
        LOG.info("Starting Remote Diag System Select Screen...");
        AuthorLogUtil.createAuthorLogInfo(selfTestRDImpl.getApplication(),
                "Starting Remote Diag System Select Screen...");
        // Guards against starting a second worker; a thread that has already finished is not
        // restarted either, because the field is never cleared.
        if (thread == null) {
            LOG.debug("Creating System Select thread...");
            thread = new Thread(this);
            thread.setName("ST-SystemSelect-ShowScreen");
            thread.start();
        }
    }

    /**
     * Blocks the current thread until the system select screen's thread has finished.
     */
    public void waitForThread() {
        if (thread != null) {
            try {
                // Waits for run to finish on the worker; if showScreen was never called the field
                // is null and this method returns at once.
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted", e);
                // The InterruptedException clears the caller's interrupt flag, so it is set again
                // here and the method returns without waiting any longer.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Gets the thread for the System Select screen.
     *
     * @return Thread System Select screen thread
     */
    public Thread getThread() {
        return thread;
    }

    protected void getModulesSystems() {
        LOG.debug("Self Test application:getModulesSystems doing system selection.");
        LOG.debug("Reading all systems.");
        // getModulesAndSystems is called again for each list; when it returns null both fields
        // keep their current lists.
        if(selfTestRDImpl.getModulesAndSystems() != null) {
            systemsListVariable = selfTestRDImpl.getModulesAndSystems().getAllSystems();
            LOG.debug("Reading all modules.");
            modulesListVariable = selfTestRDImpl.getModulesAndSystems().getAllModules();
        }
    }

}

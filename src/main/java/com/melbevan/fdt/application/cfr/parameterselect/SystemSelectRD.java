/*
 * Runs the CFR RD system select flow on a worker thread. It reads all systems and modules from
 * cfr, drops one module from the module list, and shows a busy screen during the read. It then
 * opens the CfrRDSystemSelect HMI screen. The two lists go to the screen as static arguments.
 * Empty group, module, signal-config and flag variables go as outbound arguments, and their change
 * listeners pass the user's choices back into cfr. showScreen starts the thread, and waitForThread
 * lets a caller block until the flow has finished, including the wait on the screen unless cfr's
 * test flag is set.
 */
package com.melbevan.fdt.application.cfr.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanReference;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.OutboundArgument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.StaticArgument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.fdt.application.cfr.CFRRdImpl;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.tools.framework.ModuleGroupsValueChangeListener;
import com.melbevan.fdt.application.core.tools.framework.ModulesValueChangeListener;
import com.melbevan.fdt.application.core.tools.framework.SystemGroupsValueChangeListener;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.Group;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the CFR RD system select screen on its own thread and waits on it
 * with the parallel executor.
 * Counterpart of SystemSelect for the RD screens.
 */
public class SystemSelectRD extends Common implements Runnable
{

    /**
     * Screen name passed to openScreen, and also added to the error message when that screen
     * cannot be opened.
     */
    private static final String CFR_RD_SYSTEM_SELECT = "CfrRDSystemSelect";
    private static final String NO_HMI_SCREEN_MESSAGE = "Requested HMI screen not available, request was for --> ";
    private static final Logger LOG = LoggerFactory.getLogger(SystemSelect.class);
    /**
     * Stays null until showScreen runs; while it is null, waitForThread does nothing.
     */
    private Thread thread = null;
    /**
     * Filled by getModulesSystems and handed to the screen as the SYSTEMS argument.
     */
    private ListVariable<com.melbevan.otx.services.vehicle.model.System> systemsListVariable;
    /**
     * Filled by getModulesSystems after one module is filtered out, then handed to the screen as
     * the MODULES argument.
     */
    private ListVariable<Module> modulesListVariable;
    private final CFRRdImpl cfr;

    public SystemSelectRD(CFRRdImpl cfrImpl)
    {
        cfr = cfrImpl;
    }

    /**
     * Launch the system select screen to let user select what system should be used for
     * this parameter select session.
     */
    public void showScreen()
    {
        LOG.info("Starting System Select Screen...");
        // A second call finds the thread already set and returns without starting another one,
        // even if the first thread has finished.
        if(null == thread)
        { // Only one thread is created; it is started right away.
            LOG.info("Creating System Select thread...");
            thread = new Thread(this);
            thread.start();
        } // end if
    }

    public Thread getThread()
    {
        return thread;
    }

    public void closeScreen()
    {

    }

    protected void getModulesSystems()
    {
        LOG.info("CFR application:getModulesSystems doing system selection.");

        //Read systems
        LOG.info("Reading all systems.");
        systemsListVariable = cfr.getModulesAndSystems().getAllSystems();

        //Read modules
        LOG.info("Reading all modules.");
        modulesListVariable = cfr.getModulesAndSystems().getAllModules();

        /*
         Remove the PY module (node address 0x1234) from the module list
         */
        LOG.info("BEFORE PY filter in the systemlist num modules: " + modulesListVariable.getValue().size());

        // At most one module is removed: the first whose node address matches. Breaking right
        // after the remove stops the index from walking the shifted list.
        for(int i=0; i<modulesListVariable.getValue().size(); i++)
        {
            Module mod = modulesListVariable.getValue().get(i);
            if(mod.getNodeAddress() == 0x1234 )
            {
                modulesListVariable.getValue().remove(i);
                break;
            }
        }
        LOG.info("AFTER PY filter in the systemlist num modules: " + modulesListVariable.getValue().size());


    }

    public void waitForThread()
    {
        if(thread != null)
        {
            try
            {
                // Blocks the caller until run has returned.
                thread.join();
            }
            catch(InterruptedException e)
            {
                // On interruption the method only logs and returns, so the caller may go on while
                // the selection thread is still running.
                LOG.error("waitForThread was interrupted");
            }
        } // end if

    }

    @Override
    public void run()
    {
        try
        {
            // The checked failures of the flow are logged here rather than thrown, so the thread
            // ends without passing them to callers of waitForThread.
            doSystemSelection();
        }
        catch(FordEtisRuntimeException | InterruptedException e)
        {
            LOG.error("doSystemSelection failed", e);
        } // end try catch
    }

    protected void doSystemSelection() throws FordEtisRuntimeException, InterruptedException
    {
        LOG.info("CFR application doing system selection.");

        AuthorLogUtil.createAuthorLogInfo(cfr.getApplication(), "CFR application doing system selection.");

        // System select
        BusyScreen busyScreen = new BusyScreen(cfr.getComplexToolApplication());
        // The busy screen covers only the module and system read, and it is closed before the
        // selection screen opens.
        busyScreen.showBusyScreen(Translator.getMessage("cfr.title"), Translator.getMessage("datalogger.busy.readallmodsys"));
        getModulesSystems();
        busyScreen.closeBusyScreen();

        //Create empty list of selected system groups
        ListVariable<Group> selectedSystemGroupsVariable = new ListVariable<>(Group.class);
        ListVariable<ModuleGroup> selectedModuleGroupsVariable = new ListVariable<>(ModuleGroup.class);

        // Listen to changes and update data model
        ModulesValueChangeListener modulesValueChangeListener = new ModulesValueChangeListener(cfr);
        SystemGroupsValueChangeListener systemGroupsValueChangeListener = new SystemGroupsValueChangeListener(cfr);
        ModuleGroupsValueChangeListener moduleGroupsValueChangeListener = new ModuleGroupsValueChangeListener(cfr);
        // These listeners are registered before openScreen so that values the screen writes into
        // these variables are forwarded to cfr.
        selectedSystemGroupsVariable.addValueChangeListener(systemGroupsValueChangeListener);
        selectedModuleGroupsVariable.addValueChangeListener(moduleGroupsValueChangeListener);

        MapVariable<SignalId, SignalLiveDisplayConfiguration> retrievedModuleSelectConfigVariable = new MapVariable<>();
        // The signal config map that the screen fills is handed to cfr through this listener.
        retrievedModuleSelectConfigVariable.addValueChangeListener(new RetrievedModuleSelectConfigListenerRd(cfr));

        ListVariable<Module> selectedModulesVariable = new ListVariable<>(Module.class);
        selectedModulesVariable.addValueChangeListener(modulesValueChangeListener);

        //Reference that indicates if user has pressed next button to continue with Param Select work flow
        BooleanReference startParameterSelect = new BooleanReference(false);
        // Always true in this flow; it reaches the screen as IS_CFR_MODE.
        BooleanReference isCfrMode = new BooleanReference(true);

        // The listener reacts when the screen changes this reference from its starting value of
        // false.
        startParameterSelect.addValueChangeListener(new StartParameterSelectListenerRd(cfr));

        // Show the system select screen to let user select systems to work with.
        ScreenReference screenSystemSelect = new ScreenReference();
        // The remote state is read once, at the moment the screen is opened.
        BooleanReference isCfrRemote = new BooleanReference(cfr.getCfrRdImplHelper2().isCfrRemote());
        try
        {
            // Static arguments carry the input lists; outbound arguments carry the variables the
            // screen writes back.
            Screen screen = cfr.getComplexToolApplication().openScreen(
                    CFR_RD_SYSTEM_SELECT, new Argument[] { new StaticArgument("SYSTEMS", systemsListVariable),
                            new OutboundArgument("SELECTED_SYSTEM_GROUPS", selectedSystemGroupsVariable),
                            new OutboundArgument("SELECTED_MODULE_GROUPS", selectedModuleGroupsVariable),
                            new StaticArgument("MODULES", modulesListVariable),
                            new OutboundArgument("SELECTED_MODULES", selectedModulesVariable),
                            new OutboundArgument("START_PARAMETER_SELECT", startParameterSelect),
                            new OutboundArgument("RETRIEVED_MODULE_SELECT_SIGNAL_CONFIG_MAP", retrievedModuleSelectConfigVariable),
                            new OutboundArgument("IS_CFR_MODE", isCfrMode),
                            new OutboundArgument("IS_CFR_REMOTE", isCfrRemote) });
            // Kept so the wait below can track this screen.
            screenSystemSelect.setValue(screen);
        }
        catch (ScreenNotAvailableException snae)
        {
            // A missing screen is reported as a FordEtisRuntimeException, which run then logs.
            throw new FordEtisRuntimeException(NO_HMI_SCREEN_MESSAGE + CFR_RD_SYSTEM_SELECT, snae);
        } // end try catch

        // Wait for the system selection screen to close.
        if (!cfr.getTestFlag())
        {
            // With the test flag set this wait is skipped and the method returns as soon as the
            // screen is open. Otherwise the thread waits on the screen through the inherited
            // executor with a count of 1.
            runLatchParallelExecutor(1, screenSystemSelect);
        }

        LOG.trace("Datalogger : Tools Frame work: Read Listeners");
    }

}

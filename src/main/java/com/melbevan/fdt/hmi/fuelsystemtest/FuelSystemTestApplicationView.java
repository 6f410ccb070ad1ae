/*
 * Shows fuel system test results in up to three embedded web tabs (KOEO, KOER and RIF), held in
 * one static view instance. Static display, close, update and stop entry points are called from
 * non-UI threads and hand their work to the SWT display thread through asyncExec or syncExec. The
 * display methods then spin until the tab's page reports it is ready. The browser pages call back
 * into the stop, retest and continue methods, which send commands through the CommandInvoker.
 * Result objects are kept in fields and converted in place to the user's units each time the
 * public getters read them. Construction registers hookup executors, command receivers and a unit
 * change listener, and widget disposal removes them again.
 */
package com.melbevan.fdt.hmi.fuelsystemtest;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.UnitsConverter;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiApplication;
import com.melbevan.fdt.hmi.core.application.Installation;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.application.web.WebApplicationTabPaneView;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewEvent;
import com.melbevan.fdt.hmi.core.application.web.WebBrowserViewListener;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.units.command.DeregisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.RegisterUnitChangeListener;
import com.melbevan.fdt.hmi.core.units.command.UnitChangeListener;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.ContinueKOERTestCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.ContinueRIFTestCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.FTKOEOCommandReceiver;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.FTKoerCommandReceiver;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.FTRifCommandReceiver;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.HmiFTRifCommandReceiver;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.HmiFtKoeoCommandReceiver;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.HmiFtKoerCommandReceiver;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.RetestKOEOTestCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.RetestKOERTestCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.RetestRIFTestCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.StopKOEOTestCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.StopKOERTestCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.TAdapterRemovalCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.fuelsystemtest.common.InjectorData;
import com.melbevan.fdt.hmi.fuelsystemtest.common.KOEOTestResult;
import com.melbevan.fdt.hmi.fuelsystemtest.common.LeakdownResultDataBuffer;
import com.melbevan.fdt.hmi.fuelsystemtest.common.MeasurePressure;
import com.melbevan.fdt.hmi.fuelsystemtest.common.RIFTestResults;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.tools.common.hookup.web.EmbeddedWebHookupBrowserFunctions;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.command.invoker.RequestOriginator;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.ui.command.CloseScreen;
import com.melbevan.otx.services.vehicle.model.Signal;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URI;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Suppresses the FindBugs warning that anonymous inner classes could be static; the anonymous
 * Runnables and listeners below read instance fields such as koeoTabView and rifTabView through
 * the enclosing object.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class FuelSystemTestApplicationView extends TabbedSwtApplicationView implements
        UnitChangeListener {
    /** Logger */
    private static final transient Logger LOG = LoggerFactory.getLogger(FuelSystemTestApplicationView.class);
    /**
     * The one view that the static entry points act on. It is set by createSingleton and cleared
     * by removeSingleton. The display, close and update methods read it without locking and do
     * nothing when it is null.
     */
    private static FuelSystemTestApplicationView instance = null;

    /** Open fuel system test screens */
    private final ArrayList<Screen> screens = new ArrayList<Screen>();

    /** koeo tab view */
    private WebApplicationTabPaneView koeoTabView;
    /** koer tab view */
    private WebApplicationTabPaneView koerTabView;
    /** rif tab view */
    private WebApplicationTabPaneView rifTabView;
    /** previous tab view to check the previous display **/
    private WebApplicationTabPaneView previousTabView;

    /** Hookup HMI executors */
    private final DefaultSwtTabbedHookupExecutor koeoIntroHookupHmiExecutor;
    /**
     * Like the KOEO intro executor, these are created in the constructor under the KOEO status
     * title, registered with HookupHmiManager, and removed from it when the widget is disposed.
     */
    private final DefaultSwtTabbedHookupExecutor tAdapterIntroHookupHmiExecutor;
    private final DefaultSwtTabbedHookupExecutor pvtIntroHookupHmiExecutor;
    private final DefaultSwtTabbedHookupExecutor pvtZeroingIntroHookupHmiExecutor;

    private DefaultSwtTabbedHookupExecutor koerIntroHookupHmiExecutor;
    private DefaultSwtTabbedHookupExecutor rifIntroHookupHmiExecutor;

    /** Extended browser functions */
    private KoeoBrowserFunctions koeoBrowserFunctions;
    private HmiFtKoeoCommandReceiver koeoCommandReceiver;

    /**
     * Created lazily on the first KOER display and reused after that. Its data buffer is replaced
     * on every KOER update and cleared when the KOER tab is removed.
     */
    private FTKoerBrowserFunctions ftkoerBrowserFunctions;

	/**
	 * Latest RIF results. updateFTRIFScreen replaces them through setRIFTestResults, and
	 * getRIFTestResults returns them.
	 */
	private RIFTestResults rifTestData;
    /**
     * Set from outside through setInjectorData and reset to null when the RIF tab is removed.
     */
    private InjectorData injectorData;

    /**
     * Created on the first RIF display and registered again on every RIF page reload.
     */
    private FTRifBrowserFunctions ftBrowserFunctions;
    /**
     * Besides serving the self-test popup, its application id is the prefix of the names used to
     * find the RIF instruction executors in shutdownJsHmiExecutors.
     */
    private final DefaultSwtPopUpHookupExecutor popupHookupHmiExecutor;
    /**
     * Overwritten each time a KOEO, KOER or RIF tab is created. Each tab's dispose listener
     * therefore captures its own instance in a final local, so it deregisters the object that was
     * registered with it and not a later one.
     */
    private EmbeddedWebHookupBrowserFunctions embeddedWebHookupBrowserFunctions;


    /** used for backing up the pressure values before conversion
     * for re-doing conversions  */
    private GuardedValue<FuelPressureLeakdownResult> lpftKOEOInitialData;
    /**
     * The KOEO result object taken from lpftKOEOInitialData. convertKOEOData rewrites its
     * displayed fields in user units, while its original* fields keep the source values so the
     * conversion can be redone after a unit change.
     */
    private FuelPressureLeakdownResult lpftKOEOCurrentData;
    /**
     * The KOER FRP result stored on each KOER show or update. convertKOERData converts it in
     * place, and getKoerCurrentResults returns it for signal type FRP.
     */
    private FuelPressureLeakdownResult lpfrpKOERCurrentData;

    /**
     * Static, so it can be set before the singleton exists. tAdapterRemoval does nothing unless
     * this is true.
     */
    private static boolean supportPVT = false;
    /** Set when a unit change notification arrives while this tool does not own the baton */
    private boolean unitChangeEnabled = false;
    /**
     * Each ready flag is set to true by its tab's browserContentReady listener on the UI thread
     * and polled by the matching display method on the caller's thread. volatile makes that write
     * visible to the polling loop.
     */
    private volatile boolean koeoBrowserReady = false;
    private volatile boolean rifBrowserReady = false;
    private volatile boolean koerBrowserReady = false;

    /** hmi tool application instance made exclusive by makeExclusive() */
    private HmiApplication hmiApp = null;
    /** True while only the RIF tab is enabled **/
    private boolean isExclusiveTab = false;
    /** True while the KOEO test stages run; tab exclusivity is not applied then **/
    private boolean inKoeoTab = false;
    /**
     * Set by notifyBrowserToStartHMIBuffer and cleared by stopKOER.
     */
    private boolean isKOERTestStarted = false;

    // Hookup HMI executor names
    private static final String FST_RIF_INSTRUCTIONS = "FuelSystemTestRIFIntroScreen";
    /**
     * These five names, each prefixed with applicationId and a hyphen, are the executors that
     * shutdownJsHmiExecutors looks up and removes on dispose.
     */
    private static final String FST_SETUP1_INSTRUCTIONS = "RIF_Setup_1";
    private static final String FST_SETUP2_INSTRUCTIONS = "RIF_Setup_2";
    private static final String FST_SETUP3_INSTRUCTIONS = "RIF_Setup_3";
    private static final String FST_SETUP4_INSTRUCTIONS = "RIF_Setup_4";

    /**
     * Set in the constructor from the popup executor. It must be set before shutdownJsHmiExecutors
     * builds its lookup names.
     */
    private String applicationId;


    /**
     * Synchronized, so two concurrent first calls still create only one view. Later calls ignore
     * their parent argument and return the existing view.
     */
    public static synchronized FuelSystemTestApplicationView createSingleton(Composite parent)
    {
        if (instance == null)
        {
            LOG.info("Creating Fuel System Test application view singleton...");
            instance = new FuelSystemTestApplicationView(parent);
        }
        return instance;
    }

    /**
     * Returns null before createSingleton has run and after removeSingleton.
     */
    public static synchronized FuelSystemTestApplicationView getSingleton() {
        return instance;
    }

    /**
     * Only drops the static reference and leaves the widget alone. After this, the static display
     * and update methods return false and the close methods do nothing.
     */
    public static synchronized void removeSingleton()
    {
        if (instance != null)
        {
            instance = null;
        }
    }

    public static boolean isSupportPVT() {
        return supportPVT;
    }

    /**
     * Static, so it is shared by every view. tAdapterRemoval reads it on each call.
     */
    public static void setSupportPVT(boolean supportPVT) {
        FuelSystemTestApplicationView.supportPVT = supportPVT;
    }

    /**
     * Private, so it is reached only through createSingleton. The popup executor must exist before
     * applicationId is read from it, and registerCommandReceiver runs last, after all five
     * executors are registered.
     */
    private FuelSystemTestApplicationView(Composite parent)
    {
        super(parent, null);

        // Respond to tab activation/deactivation
        tabBar.addTabSelectionListener(this);

        // Respond to widget disposal
        addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                // Delegates to the private widgetDisposed, which removes the executors, receivers
                // and unit change listener that this constructor set up.
                FuelSystemTestApplicationView.this.widgetDisposed(e);
            }
        });

        // Hookup HMI executors
        koeoIntroHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this,
                "LowPressureFuelTestKOEOIntro", Translator.getMessage("application.status.koeo"));
        // Each executor registered with the global HookupHmiManager here has a matching
        // removeHookupHmiExecutor call in widgetDisposed.
        HookupHmiManager.getInstance().addHookupHmiExecutor(koeoIntroHookupHmiExecutor);

        tAdapterIntroHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this,
                "T-Adapter", Translator.getMessage("application.status.koeo"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(tAdapterIntroHookupHmiExecutor);

        pvtIntroHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this,
                "PVT", Translator.getMessage("application.status.koeo"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(pvtIntroHookupHmiExecutor);

        pvtZeroingIntroHookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this,
                "PVT_Zeroing", Translator.getMessage("application.status.koeo"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(pvtZeroingIntroHookupHmiExecutor);

        // Unlike the four tabbed executors, the popup executor is given no parent view, only a
        // name and a translated title.
        popupHookupHmiExecutor = new DefaultSwtPopUpHookupExecutor("SelfTestPopUp", Translator.getMessage("keystateManager.popup"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(popupHookupHmiExecutor);
        // Read right after the popup executor is created; shutdownJsHmiExecutors uses it as the
        // prefix of executor names.
        applicationId = popupHookupHmiExecutor.getApplicationId();
        // Register the command receivers
        registerCommandReceiver();
    }

    /**
     * Notification that this widget's Composite has been disposed
     * @param e SWT dispose event
     */
    private void widgetDisposed( DisposeEvent e)
    {
        // Removes the named instruction executors first, then the five executors created in the
        // constructor, and finally the command receivers and the unit change listener.
        shutdownJsHmiExecutors();
        HookupHmiManager.getInstance().removeHookupHmiExecutor(koeoIntroHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(tAdapterIntroHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(pvtIntroHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(pvtZeroingIntroHookupHmiExecutor);
        HookupHmiManager.getInstance().removeHookupHmiExecutor(popupHookupHmiExecutor);

        // UnRegister FT command receiver.
        unregisterCommandReceiver();
    }

    private void shutdownJsHmiExecutors() {
        // Builds the five lookup names. Executors that were never registered under a name come
        // back as null and are skipped.
        List<String> hmiExecutors = new ArrayList<String>();
        hmiExecutors.add(FST_RIF_INSTRUCTIONS);
        hmiExecutors.add(FST_SETUP1_INSTRUCTIONS);
        hmiExecutors.add(FST_SETUP2_INSTRUCTIONS);
        hmiExecutors.add(FST_SETUP3_INSTRUCTIONS);
        hmiExecutors.add(FST_SETUP4_INSTRUCTIONS);

        for (String executorName : hmiExecutors) {

            // The lookup key is applicationId, a hyphen, then the executor name; for example, an
            // applicationId of app and RIF_Setup_1 give app-RIF_Setup_1.
            HookupHmiExecutor hookupExecutor = HookupHmiManager.getInstance()
                    .getHookupHmiExecutor(applicationId + "-" + executorName);

            if (hookupExecutor != null) {
                HookupHmiManager.getInstance().removeHookupHmiExecutor(hookupExecutor);
            }

        }
    }

    /**
     * Register the commandreceivers
     */
    private void registerCommandReceiver() {
        // Receivers are registered keyed by their receiver interface class, so
        // unregisterCommandReceiver can remove them by class alone. If no invoker is available, no
        // receiver is registered, but the unit change listener below is still registered.
        LOG.info("Register FTKOEOCommandReceiver. and FTRifCommandReceiver..");

        // Create command receivers
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            // The KOEO receiver is kept in a field because showFTKOEOScreen later gives it the
            // KOEO tab view through setTabView. The KOER and RIF receivers need no later access
            // and stay local.
            koeoCommandReceiver = new HmiFtKoeoCommandReceiver(this);
            HmiFTRifCommandReceiver rifCommandReceiver = new HmiFTRifCommandReceiver(this);
            HmiFtKoerCommandReceiver koerCommandReceiver = new HmiFtKoerCommandReceiver(this);
            commandInvoker.registerReceiver(FTKOEOCommandReceiver.class,
                    koeoCommandReceiver);
            commandInvoker.registerReceiver(FTRifCommandReceiver.class,
                    rifCommandReceiver);
            commandInvoker.registerReceiver(FTKoerCommandReceiver.class,
                    koerCommandReceiver);
        } else {
            LOG.error("Failed to create command invoker.");
        }

        // Runs whether or not the invoker was found, because it sends its command through
        // CommandUtil and not through the invoker fetched above.
        registerUnitChangeListener();
    }

    /**
     * UnRegister the commandreceivers
     */
    private void unregisterCommandReceiver() {
        LOG.info("UnRegister FTKOEOCommandReceiver "
                + " and FTRifCommandReceiver...");

        // Unregister commandreceivers
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(FTKOEOCommandReceiver.class);
            commandInvoker.deregisterReceiver(FTRifCommandReceiver.class);
            commandInvoker.deregisterReceiver(FTKoerCommandReceiver.class);
        }

        // Mirrors registerCommandReceiver: the unit change listener is deregistered even when no
        // invoker is available.
        deregisterUnitChangeListener();
    }

    /**
     * Display KOEO test results
     * @param screen Screen
     * @param args Argument[]
     * @return boolean
     */
    public static boolean displayFTKOEOScreen(final Screen screen, final Argument[] args)
    {
        // Called on a non-UI thread. Returns false only when no singleton exists; otherwise it
        // returns true after the KOEO page has signalled that it is ready.
        boolean ret = false;

        if (instance != null)
        {
            // The KOEO data is initialized on the calling thread before the UI work is queued, so
            // lpftKOEOInitialData and lpftKOEOCurrentData are set before showFTKOEOScreen runs.
            instance.initializeKOEOData(args);
            // Cleared before queuing, so the wait below ends only on a ready signal from this page
            // load and not on one left over from an earlier load.
            instance.koeoBrowserReady = false;

            Display display = Display.getDefault();
            if (display != null)
            {
                // Invoke screen displaying code on UI thread
                display.asyncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Reads the static instance again on the UI thread, because
                        // removeSingleton may have run after this Runnable was queued.
                        FuelSystemTestApplicationView view = FuelSystemTestApplicationView.instance;
                        if (view != null)
                        {
                            view.showFTKOEOScreen(screen, args);
                        }
                    }
                });
            }

            // Ensure initialization is complete
            while (!instance.koeoBrowserReady)
            {
                // Yields until the KOEO tab's browserContentReady listener sets the flag. The
                // caller must not be the UI thread, since the queued asyncExec work that loads the
                // page runs on that thread.
                Thread.yield();
            }

            ret = true;
        }

        return ret;
    }

    /**
     * Remove the FT RIF tab
     * @param screen
     *            Screen to close
     */
    public static void closeFTRIFScreen(final Screen screen) {
        // Removal happens later on the UI thread, so the RIF tab may still be present when this
        // returns.
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                // Invoke screen closing code on UI thread
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, because the singleton may be removed
                        // between queuing and running.
                        if (instance != null) {
                            instance.removeRifTab();
                        }
                    }
                });
            }
        }
    }

    /**
     * Remove the RIF tab and clear the injector data
     */
    public void removeRifTab() {
        // Both tabs must be found. The KOEO tab is passed to removeTab as the second argument
        // along with the RIF tab. If either lookup returns null, nothing changes.
        TabItem rifTab = getTab(rifTabView);
        TabItem koeoTab = getTab(koeoTabView);

        if (rifTab != null && koeoTab != null) {
            TabBar tabBar = getTabBar();
            tabBar.removeTab(rifTab, koeoTab);
            injectorData=null;
            // Clearing the view field makes the next showFTRIFScreen build a new RIF tab with
            // fresh listeners.
            rifTabView=null;
        }
    }

    /**
     * Display FT KOER screen
     * @param screen
     *            Screen
     * @param args
     *            Argument[]
     */
    public static boolean displayFTKOERScreen(final Screen screen,
            final Argument[] args) {
        // Works like displayFTKOEOScreen, except that no data is read on the calling thread;
        // showFTKOERScreen reads its arguments later on the UI thread.
        boolean ret = false;
        if (instance != null) {
            // Reset before queuing so that only this display's page load ends the wait below.
            instance.koerBrowserReady = false;

            Display display = Display.getDefault();
            if (display != null) {
                // Invoke screen displaying code on UI thread
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        FuelSystemTestApplicationView view = FuelSystemTestApplicationView.instance;
                        if (view != null) {
                            view.showFTKOERScreen(screen, args);
                        }
                    }
                });

            }

            // Ensure initialization is complete
            while (!instance.koerBrowserReady)
            {
                // Ends when the KOER page's browserContentReady fires, or, for a KOER tab that
                // already exists under a fake connection, when showFTKOERScreen sets the flag
                // itself.
                Thread.yield();
            }

            ret = true;
        }
        return ret;
    }

    /**
     * Remove the FT KOER tab
     * @param screen
     *            Screen to close
     */
    public static void closeFTKOERScreen(final Screen screen) {
        // The KOER tab is removed later on the UI thread; the screen argument does not change
        // which tab is removed.
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {
                // Invoke screen closing code on UI thread
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (instance != null) {
                            instance.removeKoerTab();
                        }
                    }
                });
            }
        }
    }

    /**
     * Remove the KOER tab and clear its data buffer
     */
    public void removeKoerTab() {
        // Same rule as removeRifTab. The browser functions object survives the tab, so its data
        // buffer is cleared here, and the next KOER display starts from an empty buffer.
        TabItem koerTab = getTab(koerTabView);
        TabItem koeoTab = getTab(koeoTabView);

        if (koerTab != null && koeoTab != null) {
            TabBar tabBar = getTabBar();
            tabBar.removeTab(koerTab, koeoTab);
            clearKOERBuffer();
            koerTabView = null;
        }
    }

    /** Clear the KOER Buffer */
    public void clearKOERBuffer() {
        // Does nothing before the first KOER display, when the browser functions object or its
        // buffer has not been set yet.
        if (ftkoerBrowserFunctions != null
                && ftkoerBrowserFunctions.getFrpDataBuffer() != null) {
            ftkoerBrowserFunctions.getFrpDataBuffer().clear();
        }
    }

    /** Update FT KOER screen */
    public static boolean updateDisplayFTKOERScreen(
            final GuardedValue<FuelPressureLeakdownResult> frpResult,
            final GuardedValue<LeakdownResultDataBuffer> frpDataBuffer) {
        // Uses syncExec, so unlike the display methods it blocks until the UI thread has run the
        // update, and it does not wait for the page to finish loading. Returns true whenever a
        // singleton exists, even when there is no KOER tab and the update does nothing.
        boolean ret = false;
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {

                // Invoke screen displaying code on UI thread
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        instance.updateFTKOERScreen(frpResult, frpDataBuffer);
                    }
                });
            }
            ret = true;
        }
        return ret;
    }
    /**
     * Display RIF test results
     * @param screen Screen
     * @param args Argument[]
     * @return boolean
     */
    public static boolean displayFTRIFScreen(final Screen screen, final Argument[] args)
    {
        // Same pattern as the KOER display. The ready listener is added only when the RIF tab is
        // first created, so later calls rely on that same listener firing when the page reloads.
        boolean ret = false;
        if (instance != null)
        {
            instance.rifBrowserReady = false;

            Display display = Display.getDefault();
            if (display != null)
            {
                // Invoke screen displaying code on UI thread
                display.asyncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        FuelSystemTestApplicationView view = FuelSystemTestApplicationView.instance;
                        if (view != null)
                        {
                            view.showFTRIFScreen(screen, args);
                        }
                    }
                });
            }

            // Ensure initialization is complete
            while (!instance.rifBrowserReady)
            {
                Thread.yield();
            }

            ret = true;
        }

        return ret;
    }

    /**
     * Update FT RIF screen
     * @return a boolean flag
     */
    public static boolean updateDisplayFTRIFScreen(final RIFTestResults rifTestData) {
        // Blocks on syncExec until updateFTRIFScreen has stored the results and reloaded the page,
        // if a RIF tab exists. Returns true whenever a singleton exists.
        boolean ret = false;
        if (instance != null) {
            Display display = Display.getDefault();
            if (display != null) {

                // Invoke screen displaying code on UI thread
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        instance.updateFTRIFScreen(rifTestData);
                    }
                });
            }
            ret = true;
        }
        return ret;
    }
    /**
     * Closes all the open screens
     */
    public void closeScreens()
    {
        // Walks a copy of the list, because closeScreen removes each screen from the screens list
        // while the loop runs.
        List<Screen> openScreens = new ArrayList<Screen>(screens);
        for(Screen openScreen : openScreens) {
          closeScreen(openScreen);
        }
    }

    /**
     * Releases app exclusivity first, then asks the UI service to close the screen. A null invoker
     * or a failing CloseScreen command both end in the catch, which only logs, and the screen is
     * removed from the list either way.
     */
    public void closeScreen(final Screen targetScreen)
    {
        LOG.info("Closing the fuel test screen");
        // Release exclusivity before closing the screen
		HmiApplication hmiApplication = getHmiApplication();
        hmiApplication.getHmiApplicationManager().removeAppExclusive();
        try {
            CommandHelper.getCommandInvoker().invoke( new CloseScreen(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.",e);
        }
        screens.remove(targetScreen);
    }

    /**
     * Stops the script of the previous tab and continues the test
     * when moving between the KOEO, KOER and RIF tabs.
     * @param e tab selection event
     */
    @Override
    public void tabSelected(final TabSelectionEvent e) {

    	// Stops the script in the page being left and updates previousTabView. Each branch fires
    	// only for a move between two of the three tabs that matches previousTabView. Forward
    	// moves (KOEO to KOER, KOER to RIF, KOEO to RIF, RIF to KOER) also send a continue
    	// command, while moves back to KOEO only stop the page.
    	String jsCode = "__fdtStop()";

     // if unable to run the JavaScript function, display an error
    Display display = Display.getDefault();
    if (display != null) {
        // Invoke JavaScript execution on UI thread
        display.asyncExec(new Runnable() {
            public void run() {

                LOG.info("Executing: \"" + jsCode + "\"");
                Browser browser = null;
                // The selected tab is read from the event when the Runnable runs on the UI thread.
                final TabItem tabItem = e.getTabItem();
                final Composite view = tabItem.getView();

                if (view != null) {
                    // The exists checks also require previousTabView to be set and not disposed.
                    // previousTabView is first set when the KOEO tab is created, so before that no
                    // branch matches and no script runs.
                    if (isKoerNKoeoTabsExist() && view.equals(koerTabView)
                            && previousTabView.equals(koeoTabView)) {
                        // Example: with all three tabs open and previousTabView on KOEO, selecting
                        // KOER runs __fdtStop in the KOEO page, moves previousTabView to KOER and
                        // sends ContinueKOERTestCommand. Selecting RIF next stops the KOER page
                        // and sends ContinueRIFTestCommand.
                        LOG.info("Calling tab selection for KOEO to KOER");
                        browser = koeoTabView.getBrowser();
                        previousTabView = koerTabView;
                        continueKOER();

                    } else if (isKoerNRifTabsExist() && view.equals(rifTabView)
                            && previousTabView.equals(koerTabView)) {
                        LOG.info("Calling tab selection for KOER to RIF");
                        browser = koerTabView.getBrowser();
                        previousTabView = rifTabView;
                        continueRIF();
                    }

                    else if (isKoerNKoeoTabsExist() && view.equals(koeoTabView)
                            && previousTabView.equals(koerTabView)) {
                        // Going back to KOEO stops the KOER page but sends no command.
                        LOG.info("Calling tab selection for KOER to KOEO");
                        browser = koerTabView.getBrowser();
                        previousTabView = koeoTabView;

                    }

                    else if (isKoerNRifTabsExist() && view.equals(koerTabView)
                            && previousTabView.equals(rifTabView)) {
                        LOG.info("Calling tab selection for RIF to KOER");
                        browser = rifTabView.getBrowser();
                        previousTabView = koerTabView;
                        continueKOER();
                    }else if (isRifNKoeoTabsExist() && view.equals(koeoTabView)
                            && previousTabView.equals(rifTabView)) {
                        LOG.info("Calling tab selection for RIF to KOEO");
                        browser = rifTabView.getBrowser();
                        previousTabView = koeoTabView;
                    }
                    else if (isRifNKoeoTabsExist() && view.equals(rifTabView)
                            && previousTabView.equals(koeoTabView)) {
                        LOG.info("Calling tab selection for KOEO to RIF");
                        browser = koeoTabView.getBrowser();
                        previousTabView = rifTabView;
                        continueRIF();
                    }
                }

                // browser stays null when no branch matched, so a tab change that is not one of
                // these transitions runs no script.
                if ((browser != null) && !browser.execute(jsCode))
                {
                    LOG.error("*** CALL FAILED ***");
                }
            }
        });
    	}
    }

    @Override
    public void tabChanged(final TabItem tabItem) {

        // Unlike tabSelected, this ignores previousTabView and sends no continue commands. It
        // picks the page to stop only from the newly shown view: arriving at KOER or RIF stops the
        // KOEO page, and arriving at KOEO stops the KOER page when one exists.
        String jsCode = "__fdtStop()";
        // if unable to run the JavaScript function, display an error
        Display display = Display.getDefault();
        if (display != null) {
            // Invoke JavaScript execution on UI thread
            display.asyncExec(new Runnable() {
                @Override
                public void run() {

                    LOG.info("Executing: \"" + jsCode + "\"");
                    Browser browser = null;
                    final Composite view = tabItem.getView();
                    if (view != null) {
                        if (view.equals(koerTabView)) {
                            browser = koeoTabView.getBrowser();
                        } else if (view.equals(koeoTabView) && koerTabView != null) {
                            browser = koerTabView.getBrowser();
                        } else if (view.equals(rifTabView)) {
                            browser = koeoTabView.getBrowser();
                        }
                    }

                    if ((browser != null) && !browser.execute(jsCode)) {
                        LOG.error("*** CALL FAILED ***");
                    }
                }
            });
        }
    }

    /**
     * Method to check KOER and KOEO tab exist.
     * @return true or false.
     */
    public boolean isKoerNKoeoTabsExist()
    {

        // All three views must be non-null and not disposed. previousTabView is checked too,
        // because tabSelected calls equals on it right after this check.
        return koerTabView != null && !koerTabView.isDisposed() && koeoTabView != null
                && !koeoTabView.isDisposed() && previousTabView != null && !previousTabView.isDisposed();

    }

    /**
     * Method to check KOER and RIF tab exist.
     * @return true or false.
     */
    public boolean isKoerNRifTabsExist()
    {
        // Same rule as isKoerNKoeoTabsExist, with the RIF view in place of the KOEO view.
        return koerTabView != null && !koerTabView.isDisposed() && rifTabView != null
                && !rifTabView.isDisposed() && previousTabView != null && !previousTabView.isDisposed();

    }

    /**
     * RIF and KOEO tabs exist check
     **/
    public boolean isRifNKoeoTabsExist()
    {
        // Same rule again, pairing the RIF and KOEO views with previousTabView.
        return rifTabView != null && !rifTabView.isDisposed() && koeoTabView != null
                && !koeoTabView.isDisposed() && previousTabView != null && !previousTabView.isDisposed();

    }

	/**
     * Initialize data for the KOEO monitor.
     * @param arguments Argument[]
     */
    private void initializeKOEOData(Argument[] arguments)
    {
        // Takes the last argument whose category is FT_LEAKDOWN_RESULT. The guarded value is kept
        // because convertToUserUnits reads the measure signal from it on every conversion.
        lpftKOEOInitialData = getArgument("FT_LEAKDOWN_RESULT", arguments).getValue();
        // convertKOEOData later rewrites this object's displayed fields in place and recomputes
        // them from its original* fields.
        lpftKOEOCurrentData = lpftKOEOInitialData.getValue();
    }

    /**
     * Show KOEO test results
     * @param screen Screen
     * @param arguments Argument[]
     */
    public void showFTKOEOScreen(Screen screen, Argument[] arguments)
    {
        // Runs on the UI thread, queued by displayFTKOEOScreen. The first call builds the tab,
        // registers browser functions, adds the dispose and ready listeners, and loads the page.
        // Later calls only swap the data buffer, register the KOEO functions again and reload the
        // page, which fires the ready listener added the first time.
        LOG.info("Showing KOEO screen.");
        AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(), "Showing KOEO screen");

        // Store screen
        screens.add(screen);

        // Get data buffer variable from arguments and store it locally
        GuardedValue<LeakdownResultDataBuffer> dataBufferVariable =
                getArgument("FT_DATA_BUFFER", arguments).getValue();

        // Create JavaScript browser functions
        if (koeoBrowserFunctions == null)
        {
            // Created once; on every call the buffer is then replaced through setDataBuffer.
            koeoBrowserFunctions = new KoeoBrowserFunctions(this, dataBufferVariable);
        }

        // Create JavaScript HMI controllers
        if (koeoTabView == null)
        {
            // The KOEO tab is created with the last argument true, while the KOER and RIF tabs
            // pass false.
            koeoTabView = addWebApplicationTabPaneView("FT_KOEO_TAB",
                Translator.getMessage("application.status.koeo"), null, true);
            koeoTabView.registerCustomBrowserFunctions(koeoBrowserFunctions);
            embeddedWebHookupBrowserFunctions =  new EmbeddedWebHookupBrowserFunctions();
            koeoTabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);
            // Captured in a final local because the field is overwritten when the KOER or RIF tab
            // is created, and this dispose listener must deregister the KOEO tab's own instance.
            final EmbeddedWebHookupBrowserFunctions koeoEmbeddedFunctions = embeddedWebHookupBrowserFunctions;
            // Specify data buffer
            koeoBrowserFunctions.setDataBuffer(dataBufferVariable);

            // Add dispose listener to unregister browser functions
            koeoTabView.addDisposeListener(new DisposeListener()
            {
                @Override
                public void widgetDisposed(DisposeEvent e)
                {
                    koeoTabView.deregisterCustomBrowserFunction(koeoBrowserFunctions);
                    koeoTabView.deregisterCustomBrowserFunction(koeoEmbeddedFunctions);
                }
            });

            // Give the command receiver the tab view
            koeoCommandReceiver.setTabView(koeoTabView);

            // Add browser listener. We need to wait for that browser to be ready
            koeoTabView.addWebBrowserViewListener(new WebBrowserViewListener()
            {
                @Override
                public void browserContentReady(WebBrowserViewEvent e)
                {
                    // This volatile write ends the yield loop in displayFTKOEOScreen.
                    koeoBrowserReady = true;
                }
            });

            // Navigate to the KOEO page
            String appUri = "apps/fuelsystemtest/ft-koeo.html";
            URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
            koeoTabView.setUri(tabUri);
            koeoTabView.layout(true);
            // Set only when the KOEO tab is created; it is the starting point for the transitions
            // that tabSelected tracks.
            previousTabView = koeoTabView;
        }
        else
        {
            // The dispose and ready listeners from the first creation stay attached, so only the
            // data buffer, the function registration and the page are refreshed here.
            koeoBrowserFunctions.setDataBuffer(dataBufferVariable);
            koeoTabView.registerCustomBrowserFunctions(koeoBrowserFunctions);
            // Navigate to the KOEO page
            String appUri = "apps/fuelsystemtest/ft-koeo.html";
            URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
            koeoTabView.setUri(tabUri);
            koeoTabView.layout(true);
        }
    }

    /**
     * Show KOER test results
     * @param screen Screen
     * @param arguments Argument[]
     */
    public void showFTKOERScreen(Screen screen, Argument[] arguments) {
        // Unlike the KOEO flow, the KOER result is read from the arguments here on the UI thread
        // and not before the work was queued.
        LOG.info("Showing KOER screen.");

        AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(), "Showing KOER screen");
        // Store screen
        screens.add(screen);

        // Get data buffer variable from arguments and store it locally
        GuardedValue<FuelPressureLeakdownResult> frpKoerInitialData = getArgument(
                "FT_FRP_LEAKDOWN_RESULT",
                arguments).getValue();

        GuardedValue<LeakdownResultDataBuffer> frpDataBufferVariable =
                getArgument("FT_FRP_DATA_BUFFER", arguments)
                    .getValue();

        if (ftkoerBrowserFunctions == null) {
            ftkoerBrowserFunctions = new FTKoerBrowserFunctions(this,
                    frpDataBufferVariable);
        }

        // Stored before the tab check so the new-tab path has the result. On the existing-tab
        // path, updateFTKOERScreen stores the same value again.
        lpfrpKOERCurrentData = frpKoerInitialData.getValue();

        if (koerTabView == null) {
            koerTabView = addWebApplicationTabPaneView(
                    "FT_KOER_TAB",
                    Translator.getMessage("application.status.koer"), null,
                    false);
            koerTabView.registerCustomBrowserFunctions(ftkoerBrowserFunctions);
            embeddedWebHookupBrowserFunctions =  new EmbeddedWebHookupBrowserFunctions();
            koerTabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);
            // Captured in a final local so the KOER dispose listener deregisters its own instance
            // even after a later tab overwrites the field.
            final EmbeddedWebHookupBrowserFunctions koerEmbeddedFunctions = embeddedWebHookupBrowserFunctions;
            // Specify data buffer
            ftkoerBrowserFunctions.setFrpDataBuffer(frpDataBufferVariable);

            // Add dispose listener to unregister browser functions
            koerTabView.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    koerTabView
                            .deregisterCustomBrowserFunction(ftkoerBrowserFunctions);
                    koerTabView
                    .deregisterCustomBrowserFunction(koerEmbeddedFunctions);
                }
            });

            // Add browser listener. We need to wait for that browser to be ready
            koerTabView.addWebBrowserViewListener(new WebBrowserViewListener()
            {
                @Override
                public void browserContentReady(WebBrowserViewEvent e)
                {
                    // This volatile write ends the yield loop in displayFTKOERScreen.
                    koerBrowserReady = true;
                }
            });

            // Navigate to the KOER page
            String appUri = "apps/fuelsystemtest/ft-koer.html";
            URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
            koerTabView.setUri(tabUri);
            koerTabView.layout(true);
        }
        else
        {
            // When the tab already exists, it gets the new data buffer and reloads the page, whose
            // ready signal ends the wait in displayFTKOERScreen. Under a fake connection the ready
            // flag is also set directly.
            updateFTKOERScreen(frpKoerInitialData, frpDataBufferVariable);
            if( Common.checkFakeConnection() )
            {
                instance.koerBrowserReady = true;
            }
        }
    }

    /**
     * Update KOER screen
     * @param frpResult GuardedValue<FuelPressureLeakdownResult>
     * @param frpDataBuffer GuardedValue<LeakdownResultDataBuffer>
     */
	public void updateFTKOERScreen(
			final GuardedValue<FuelPressureLeakdownResult> frpResult,
			final GuardedValue<LeakdownResultDataBuffer> frpDataBuffer) {
		// Does nothing until the KOER tab has been created, so before then neither the buffer nor
		// lpfrpKOERCurrentData changes. Otherwise it swaps the buffer, stores the new result,
		// registers the KOER functions again and reloads the page.
		if (koerTabView != null) 
		{
			ftkoerBrowserFunctions.setFrpDataBuffer(frpDataBuffer);

			// Transfer results datapool info locally
			lpfrpKOERCurrentData = frpResult.getValue();

			// Re-register browser functions
			koerTabView.registerCustomBrowserFunctions(ftkoerBrowserFunctions);

			// Navigate to the KOER page
			String appUri = "apps/fuelsystemtest/ft-koer.html";

			URI tabUri = Installation.getLocalServerWebAppsUri(appUri);
			koerTabView.setUri(tabUri);
			koerTabView.layout(true);
		}
	}

    /**
     * Show RIF results
     * @param screen Screen
     * @param arguments Argument[]
     */
    public void showFTRIFScreen(Screen screen, Argument[] arguments)
    {
        // Unlike KOEO and KOER, the RIF screen takes no data from its arguments; the results
        // arrive later through updateFTRIFScreen.
        LOG.info("Showing RIF results screen.");

        // Store screen
        screens.add(screen);

        String appUri = "apps/fuelsystemtest/ft-rif-results.html";
		URI tabUri = Installation.getLocalServerWebAppsUri(appUri);

        // Create JavaScript browser functions
        if (ftBrowserFunctions == null)
        {
            ftBrowserFunctions = new FTRifBrowserFunctions(this);
        }

        // Create JavaScript HMI controllers
        if (rifTabView == null)
        {
            rifTabView = addWebApplicationTabPaneView("FT_RIF_TAB",
                Translator.getMessage("fuelsystemtest.rif"), null, false);
            rifTabView.registerCustomBrowserFunctions(ftBrowserFunctions);
            embeddedWebHookupBrowserFunctions =  new EmbeddedWebHookupBrowserFunctions();
            rifTabView.registerCustomBrowserFunctions(embeddedWebHookupBrowserFunctions);
            // Captured in a final local so the RIF dispose listener deregisters this tab's own
            // instance.
            final EmbeddedWebHookupBrowserFunctions rifEmbeddedFunctions = embeddedWebHookupBrowserFunctions;
            // Add dispose listener to unregister browser functions
            rifTabView.addDisposeListener(new DisposeListener()
            {
                @Override
                public void widgetDisposed(DisposeEvent e)
                {
                    rifTabView.deregisterCustomBrowserFunction(ftBrowserFunctions);
                    rifTabView.deregisterCustomBrowserFunction(rifEmbeddedFunctions);
                }
            });

            // Add browser listener. We need to wait for that browser to be ready
            rifTabView.addWebBrowserViewListener(new WebBrowserViewListener()
            {
                @Override
                public void browserContentReady(WebBrowserViewEvent e)
                {
                    // This volatile write ends the yield loop in displayFTRIFScreen.
                    rifBrowserReady = true;
                }
            });

            // Navigate to the RIF results page
            appUri = "apps/fuelsystemtest/ft-rif-results.html";

			tabUri = Installation.getLocalServerWebAppsUri(appUri);
        }

        // Runs for both new and existing tabs, so every call reloads the results page and fires
        // the ready listener.
        rifTabView.setUri(tabUri);
        rifTabView.layout(true);
    }
    /**
     * Update RIF results
     */
	public void updateFTRIFScreen(RIFTestResults rifTestData) {
		// Needs an existing RIF tab; without one nothing happens, and the results are not stored
		// either. Null results are logged, and the page is reloaded with the rifTestData stored
		// earlier.
		LOG.info("Showing RIF results screen.");

		String appUri = null;
		URI tabUri = null;

		if (rifTabView != null) {
			rifTabView.registerCustomBrowserFunctions(ftBrowserFunctions);

			// Navigate to the RIF results page
			appUri = "apps/fuelsystemtest/ft-rif-results.html";

			tabUri = Installation.getLocalServerWebAppsUri(appUri);
			if (rifTestData != null) {
				if (rifTestData.getInjectorData() != null) {

					LOG.info("FT_RIF_RESULT Contains "
							+ rifTestData.getInjectorData().size()
							+ " cylinder entries.");
				}
				setRIFTestResults(rifTestData);
			} else {
				LOG.error("Argument FT_RIF_RESULT has not been supplied to the screen!");
			}
			rifTabView.setUri(tabUri);
			rifTabView.layout(true);

		}
	}


    /**
     * Get argument by category name
     * @param name category of the argument
     * @param arguments array of arguments to parse
     * @return the last argument found, or null if none found
     */
    private Argument getArgument(String name, Argument[] arguments)
    {
        // Scans the whole array and overwrites foundArg on each match, so with duplicate
        // categories the last match wins; for example, categories [A, B, A] and name A return the
        // third element.
        Argument foundArg = null;
        for(Argument arg : arguments){
           if(arg.getCategory().equals(name)) {
            foundArg = arg;
          }
        }
        return foundArg;
    }

    /**
     * Stop the koeo test
     */
    public void stopKOEO()
    {
        // Synchronous invoke; a CommandInvokerException is logged and not rethrown. Unlike
        // stopKOER, it changes no state in this view.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null)
        {
            try
            {
                commandInvoker.invoke(new StopKOEOTestCommand());
            }
            catch (CommandInvokerException e) {
                LOG.error( "stopKOEO failed", e );
            }
        }
    }

    /**
     * Stop the koer test
     */
    public void stopKOER()
    {
        // Cleared before the command is sent, so isKOERTestStarted reads false even if the stop
        // command fails.
        isKOERTestStarted = false;
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null)
        {
            try
            {
                commandInvoker.invoke(new StopKOERTestCommand());
            }
            catch (CommandInvokerException e) {
                LOG.error( "stopKOER failed", e );
            }
        }
    }
    /**
     * Tell the KOEO page script that the test failed and must stop.
     */
    public static void stopKOEOTest()
    {
        // Static, with the script call queued on the UI thread; it tells the KOEO page through
        // __fdtFailurestopkoeo to stop. The KOEO tab must have been shown before the Runnable
        // runs, because koeoTabView is dereferenced directly.
        LOG.info("stopkoeo");

	String jsCode = "__fdtFailurestopkoeo()";

			 // if unable to run the JavaScript function, display an error
			Display display = Display.getDefault();
			if (display != null) {
				// Invoke JavaScript execution on UI thread
				display.asyncExec(new Runnable() {
					public void run() {
                        if (instance != null) {
                            LOG.info("Executing: \"" + jsCode + "\"");
					        if ((instance.koeoTabView.getBrowser() != null) &&
                                !instance.koeoTabView.getBrowser().execute(jsCode)) {
        						LOG.error("*** CALL FAILED ***");
    						}
						}
					}
				});
			}

    }

    /**
     * Tell the KOER page script that the test failed and must stop.
     */
    public static void stopKOERTest()
    {
        // Same as stopKOEOTest, aimed at the KOER page. The KOER tab must exist when the Runnable
        // runs.
        LOG.info("stopkoer");

	String jsCode = "__fdtFailurestopkoer()";

			 // if unable to run the JavaScript function, display an error
			Display display = Display.getDefault();
			if (display != null) {
				// Invoke JavaScript execution on UI thread
				display.asyncExec(new Runnable() {
					public void run() {
                        if (instance != null) {
                            LOG.info("Executing: \"" + jsCode + "\"");
					        if ((instance.koerTabView.getBrowser() != null) &&
                                !instance.koerTabView.getBrowser().execute(jsCode)) {
        						LOG.error("*** CALL FAILED ***");
    						}
						}
					}
				});
			}

    }
    /**
     * Restart the koeo test
     */
    public void retestKOEO()
    {
        // The KOER and RIF tabs are disabled on the UI thread before the retest is sent. They stay
        // disabled until updateKoeoDisplayParams reaches stage start60sec, which enables them
        // again.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        RetestKOEOTestCommand command = new RetestKOEOTestCommand();
        changeTabStatus(false);
        if (commandInvoker != null)
        {
            try
            {
                // invokeAsync reports execution errors to onCommandExecutionError, and submission
                // errors land in the catch below; both only log. Success needs no action.
                commandInvoker.invokeAsync(command, new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(Void result){
                    }

                    @Override
                    public void onCommandExecutionError(Exception e) {
                        LOG.error( "RetestCommand failed", e );
                      }
                    });
            }
            catch (CommandInvokerException e) {
                LOG.error( "RetestCommand failed", e );
            }
        }
    }

    /**
     * Restart the koer test
     */
    public void retestKOER()
    {
        // Unlike retestKOEO, this leaves the tab states as they are.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        RetestKOERTestCommand command = new RetestKOERTestCommand();
        if (commandInvoker != null)
        {
            try
            {
                commandInvoker.invokeAsync(command, new RequestOriginator<Void>() {
                    @Override
                    public void onCommandExecutionSuccess(Void result){
                    }

                    @Override
                    public void onCommandExecutionError(Exception e) {
                        LOG.error( "RetestCommand failed", e );
                      }
                    });
            }
            catch (CommandInvokerException e) {
                LOG.error( "RetestCommand failed", e );
            }
        }
    }

    /**
     * Restart the RIF test
     */
    public void retestRIF()
    {
        // Same asynchronous pattern as the other retests: errors are logged and success needs no
        // action.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        RetestRIFTestCommand command = new RetestRIFTestCommand();
        if (commandInvoker != null)
        {
            try
            {
                commandInvoker.invokeAsync(command, new RequestOriginator<Void>() {
                @Override
                public void onCommandExecutionSuccess(Void result){
                    }

                @Override
                public void onCommandExecutionError(Exception e) {
                    LOG.error( "RetestCommand failed", e );
                  }
                });
            }
            catch (CommandInvokerException e) {
                LOG.error( "RetestCommand failed", e );
            }
        }
    }

    /**
     * Send the T-Adapter removal command on a separate thread when PVT is supported.
     */
    public void tAdapterRemoval() {
        // Does nothing unless the static PVT flag was set through setSupportPVT. The command is
        // sent from tAdapterRemovalThreadProc on the new thread, not on the calling one, and the
        // thread is then handed to DisplayUtils.runModalLoop.
        if (isSupportPVT()) {
            Thread t = new HmiThread(new Runnable() {
                @Override
                public void run() {
                    tAdapterRemovalThreadProc();
                }
            });

            t.start();
            DisplayUtils.runModalLoop(t);
        }

    }

    /**
     * Invoke the T-Adapter removal command.
     */
    private void tAdapterRemovalThreadProc() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        TAdapterRemovalCommand command = new TAdapterRemovalCommand();
        if (commandInvoker != null) {
            try {
                // Synchronous invoke, so the worker thread blocks until the command finishes or
                // fails; failures are only logged.
                commandInvoker.invoke(command);
            } catch (CommandInvokerException e) {
                LOG.error( "tAdapterRemoval failed", e );
            }
        }

    }

    /**
     * Set the RIF test results
     * @param rifTestResults RIFTestResuts
     */
    public void setRIFTestResults( RIFTestResults rifTestResults )
    {
        rifTestData = rifTestResults;
    }

    /**
     * Retrieve the RIF test results
     * @return RIFTestResults
     */
    public RIFTestResults getRIFTestResults()
    {
        return rifTestData;
    }

    /**
     * Retrieve the injectior data
     * @return InjectorData
     */
    public InjectorData getInjectorData() {
        return injectorData;
    }
    /**
     * Set the injector data
     * @param injectorData InjectorData
     */
    public void setInjectorData(InjectorData injectorData) {
        // Cleared back to null only by removeRifTab.
        this.injectorData = injectorData;
    }
    /**
     * Hide the FT results panel  until real data comes in
     */
    public void hideFTResults()
    {
        // Uses syncExec, so the caller blocks until the script call has run on the UI thread.
        LOG.info("User has chosen to exit. Hide the FT results panel  until real data comes in");

        String jsCode = "__fdtHideFTResults()";

        // if unable to run the JavaScript function, display an error
        Display display = Display.getDefault();
        if (display != null)
        {
            // Invoke JavaScript execution on UI thread
            display.syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    LOG.info("Executing: \"" + jsCode + "\"");
                    // The null and dispose checks run before getBrowser, so a missing or closed
                    // RIF tab is skipped without an error.
                    if ( (rifTabView != null) && (!rifTabView.isDisposed()) &&
                         !rifTabView.getBrowser().execute(jsCode))
                    {
                        LOG.error("*** CALL FAILED ***");
                    }
                }
            });
        }
    }

    /**
     * Hide the results
     */
    public static void hideResults()
    {
        if (instance != null)
        {
            Display display = Display.getDefault();
            if (display != null)
            {
                // Invoke screen displaying code on UI thread
                display.syncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Already on the UI thread here. SWT runs a syncExec issued from the UI
                        // thread immediately, so the nested syncExec in hideFTResults does not
                        // wait on itself.
                        instance.hideFTResults();
                    }
                });
            }
        }
    }

    /**
     * Convert the KOEO values from their original units to the user's units.
     */
    private void convertKOEOData() {
        // Always converts from the original* fields, so repeated calls give the same result
        // instead of converting twice; for example, if the user unit scales by 0.1, an original
        // maximum of 100 becomes 10 on every call and never 1.
        if (lpftKOEOCurrentData != null) {
            // Clears a helper cache in Common before user units are read; only the KOEO conversion
            // does this.
            Common.clearMdxHelperCache();
            MeasurePressure mp = lpftKOEOCurrentData.getMeasurePressure();
            HmiSignal hmiSig = new HmiSignal(mp.getSignal(), getHmiApplication().getBundleApplication());
            String units = hmiSig.getUserUnits();
            mp.setUnit(units);
            // Scale and trigger values are cast to long after the rounded conversion, which
            // truncates them; for example, 10.96 becomes 10.
            mp.setMinScaleValue((long) convertToUserUnits(mp.getOriginalMinScaleValue()));
            mp.setMaxScaleValue((long) convertToUserUnits(mp.getOriginalMaxScaleValue()));
            mp.setLowerTriggerValue((long) convertToUserUnits(mp.getOriginalLowerTriggerValue()));
            mp.setUpperTriggerValue((long) convertToUserUnits(mp.getOriginalUpperTriggerValue()));
            List<KOEOTestResult> koeoTestResults = lpftKOEOCurrentData.getKoeoTestResult();
            if (koeoTestResults != null) {
                for (int i = 0; i < koeoTestResults.size(); i++) {
                    // Each KOEO result's spec limits and measured pressure are converted as floats
                    // from their original values and keep their decimal places.
                    koeoTestResults.get(i).setMaxPressureSpec((float) convertToUserUnits(koeoTestResults.get(i).getOriginalMaxPressureSpec()));
                    koeoTestResults.get(i).setMinPressureSpec((float) convertToUserUnits(koeoTestResults.get(i).getOriginalMinPressureSpec()));
                    koeoTestResults.get(i).setMeasuredPressure((float) convertToUserUnits(koeoTestResults.get(i).getOriginalMeasuredPressure()));
                }
            }
            lpftKOEOCurrentData.setPressureDrop((float) convertToUserUnits(lpftKOEOCurrentData.getOriginalPressureDrop()));
            lpftKOEOCurrentData.setKoeoFRPFinalPressureReading((float) convertToUserUnits(lpftKOEOCurrentData.getKoeoFRPOriginalFinalPressureReading()));
        }
    }
     /**
     * Convert the KOER values from their original units to the user's units.
     * @param currentData KOER results to convert
     */
    private void convertKOERData(FuelPressureLeakdownResult currentData) {
        // Same conversion as for KOEO, but without clearing the helper cache. A missing original
        // final reading leaves the converted reading null instead of being passed to the
        // converter.
        if (currentData != null) {
            MeasurePressure mp = currentData.getMeasurePressure();
            HmiSignal hmiSig = new HmiSignal(mp.getSignal(), getHmiApplication().getBundleApplication());
            String units = hmiSig.getUserUnits();
            mp.setUnit(units);
            mp.setMinScaleValue((long) convertToUserUnits(mp.getOriginalMinScaleValue()));
            mp.setMaxScaleValue((long) convertToUserUnits(mp.getOriginalMaxScaleValue()));
            mp.setLowerTriggerValue((long) convertToUserUnits(mp.getOriginalLowerTriggerValue()));
            mp.setUpperTriggerValue((long) convertToUserUnits(mp.getOriginalUpperTriggerValue()));
            if (currentData.getKoerFRPOriginalFinalPressureReading() != null) {
                currentData.setKoerFRPFinalPressureReading((float) convertToUserUnits(currentData.getKoerFRPOriginalFinalPressureReading()));
            } else {
                currentData.setKoerFRPFinalPressureReading(null);
            }
        }
    }

    /**
     * Refreshes the KOEO and KOER pages when this tool owns the baton,
     * otherwise only records that a unit change happened.
     */
    @Override
    public void unitChangeNotification() {
        // Asks the invoker which application holds the baton. When the holder's proc uid equals
        // the fixed id and the HMI application is a FuelSystemTestHmiApplication, the KOEO and
        // KOER pages get __fdtRefresh on the UI thread; otherwise unitChangeEnabled is set.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());
        if (batonOwner != null && batonOwner.getApplication() != null && batonOwner.getApplication().getProcUid().equals("G1840660")) {
            LOG.info("Unit change notification received.");
            HmiApplication hmiApplication = getHmiApplication();
            if (hmiApplication instanceof FuelSystemTestHmiApplication) {
				// JavaScript function to call
				String jsCode = "__fdtRefresh()";
				// if unable to run the JavaScript function, display an error
				Display display = Display.getDefault();
				if (display != null) {
					// Invoke JavaScript execution on UI thread
					display.asyncExec(new Runnable() {
						public void run() {
							LOG.info("Executing: \"" + jsCode + "\"");
							// Each page is refreshed on its own, so a missing KOER tab does not
							// stop the KOEO refresh.
							if (koeoTabView != null && !koeoTabView.getBrowser().execute(jsCode)) {
								LOG.error("*** CALL FAILED ***");
							}

							if (koerTabView != null && !koerTabView.getBrowser().execute(jsCode)) {
								LOG.error("*** CALL FAILED ***");
							}

						}
					});
				}
            }
        } else {
            unitChangeEnabled = true;
        }
    }

    public boolean isUnitChangeEnabled()
    {
        return unitChangeEnabled;
    }

    /**
    * Command to enable unit change listening
    */
    private void registerUnitChangeListener() {
        // Registers through CommandUtil; unitChangeNotification then receives unit changes until
        // deregisterUnitChangeListener runs on dispose.
        CommandUtil.invokeCommand(new RegisterUnitChangeListener(this));
    }

    /**
    * Command to disable unit change listening
    */
    private void deregisterUnitChangeListener() {
        CommandUtil.invokeCommand(new DeregisterUnitChangeListener(this));
    }

    /**
     * Convert value to user unit.
     * @param initialValue (the value will be converted)
     */
    public double convertToUserUnits(double initialValue) {
        // Converts with the KOEO measure signal, then rounds by formatting to the signal's display
        // precision and parsing the text back; for example, 12.346 with precision 2 becomes 12.35.
        // Both String.format and NumberFormat.getInstance use the default format locale, so a
        // German 12,35 also parses back. On a ParseException, the unrounded converted value is
        // returned.
        Signal signal = lpftKOEOInitialData.getValue().getMeasurePressure().getSignal();
        NumberFormat nf = NumberFormat.getInstance();
        double convertedDoubleVal = 0;
        convertedDoubleVal = convertValueMdxToUserUnits(signal, initialValue);
        int precisionValue = getDisplayPrecision(signal);
        // Precision 1 gives the pattern %.1f, and precision 3 gives %.3f.
        String formatSpec = "%." + precisionValue + "f";
        try {
            convertedDoubleVal = nf.parse(String.format(formatSpec, convertedDoubleVal)).doubleValue();
        } catch (ParseException ex) {
            LOG.error("convertToUserUnits failed", ex);
        }
        return convertedDoubleVal;
    }

    /**
     * Convert a value from MDX units to the user's units for the given signal.
     **/
    private double convertValueMdxToUserUnits(Signal signal, double value) {
        // Builds a new UnitsConverter for every value, bound to the given signal and the bundle
        // application.
        UnitsConverter unitsConverter = new UnitsConverter(signal, getHmiApplication().getBundleApplication());
        return unitsConverter.convertValueMdxToUserUnits(value, true);
    }

     /**
     * Get display-precision according to signal, 1 if not set
     * @param signal the signal
     */
    private int getDisplayPrecision(Signal signal) {
        // An empty DATALOGGER_DISPLAY_PRECISION falls back to one decimal place.
        int defVal = 1;
        String param = CommonParamUtils.getSignalParameter(signal, "DATALOGGER_DISPLAY_PRECISION");
        return param.isEmpty() ? defVal : Integer.parseInt(param);
    }

    /**
     * Converts in place before returning, so every read reflects the user units in effect at that
     * moment.
     */
    public FuelPressureLeakdownResult getKoeoCurrentResults() {
        convertKOEOData();
        return lpftKOEOCurrentData;
    }

    /**
     * Only FRP, in any letter case, returns data; any other signal type returns null, which
     * convertKOERData ignores.
     */
    public FuelPressureLeakdownResult getKoerCurrentResults(final String signalType) {
        FuelPressureLeakdownResult results = null;
        if ("FRP".equalsIgnoreCase(signalType)) {
            results = lpfrpKOERCurrentData;
        }
        convertKOERData(results);
        return results;
    }

    /**
     * When KOEO test is going on, update the graph display params according to different stages.
     * @param testStage current KOEO test stage
     */
    public void updateKoeoDisplayParams(String testStage) {
        // Marks the KOEO stages as running, makes the application exclusive and locks the baton
        // before adjusting the graph. The stage name picks a KOEO result by index: pumpOn 0,
        // pumpOff 1, start10sec 2, and any other name 3.
        AuthorLogUtil.createAuthorLogInfo(getHmiApplication().getBundleApplication(), "Update KOEO Display Params");
        inKoeoTab = true;
        KOEOTestResult result = null;
        HmiApplication hmiApplication = getHmiApplication();
        hmiApplication.getHmiApplicationManager().makeAppExclusive(hmiApplication);

        ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener
                .getInstance(hmiApplication.getBundleApplication().getProcUid());
        if (applicationBatonListener != null) {
            LOG.info("Setting lock to baton");
            // The baton lock is held from the first stage update until stage start60sec releases
            // it below.
            applicationBatonListener.setLockFreeStatus(false);
        }

        MeasurePressure measurePressure = lpftKOEOCurrentData.getMeasurePressure();
        // The two pump stages show a BAR display with OUTSIDE limits.
        if ("pumpOn".equalsIgnoreCase(testStage)) {
            result = lpftKOEOCurrentData.getKoeoTestResult().get(0);
            measurePressure.setDisplayType("BAR");
            measurePressure.setLimitType("OUTSIDE");
        } else if ("pumpOff".equalsIgnoreCase(testStage)) {
            result = lpftKOEOCurrentData.getKoeoTestResult().get(1);
            measurePressure.setDisplayType("BAR");
            measurePressure.setLimitType("OUTSIDE");
        } else if ("start10sec".equalsIgnoreCase(testStage)) {
            // Both timed stages show a HISTO display with LOWER limits.
            result = lpftKOEOCurrentData.getKoeoTestResult().get(2);
            measurePressure.setDisplayType("HISTO");
            measurePressure.setLimitType("LOWER");
        } else {
            // Any unmatched stage, start60sec included, uses the fourth result, so the list must
            // hold at least four entries.
            result = lpftKOEOCurrentData.getKoeoTestResult().get(3);
            measurePressure.setDisplayType("HISTO");
            measurePressure.setLimitType("LOWER");
        }

        // Triggers are taken from the chosen result's original specs; convertKOEOData converts
        // them to user units on the next getKoeoCurrentResults.
        measurePressure.setOriginalLowerTriggerValue(result.getOriginalMinPressureSpec());
        measurePressure.setOriginalUpperTriggerValue(result.getOriginalMaxPressureSpec());

        // start60sec is the only stage that ends the exclusive phase: it frees the baton lock,
        // enables the KOER and RIF tabs (which also removes app exclusivity on the UI thread), and
        // clears inKoeoTab so makeTabExclusive takes effect again.
        if ("start60sec".equalsIgnoreCase(testStage)) {
            LOG.info("RemovingAppExculsive ::: at " + testStage);
            if (applicationBatonListener != null) {
                LOG.info("Releasing  lock to baton");
                applicationBatonListener.setLockFreeStatus(true);
            }
            changeTabStatus(true);
            inKoeoTab = false;
        }

        LOG.info(testStage + ": " + measurePressure.getDisplayType() + " " + measurePressure.getLimitType() + " " +
                measurePressure.getOriginalLowerTriggerValue() + " " + measurePressure.getOriginalUpperTriggerValue());
    }

    /**
     * FRP, in any letter case, goes to the KOER result and is skipped when none is stored yet. Any
     * other signal id writes the KOEO result, which must already be initialized. Only the original
     * reading is set here; the converted one is recomputed on the next read.
     */
    public void setFinalPressureValue(float value, String signalID) {
        if ("FRP".equalsIgnoreCase(signalID)) {
            if (lpfrpKOERCurrentData != null) {
                lpfrpKOERCurrentData.setKoerFRPOriginalFinalPressureReading(value);
            }
        } else {
            lpftKOEOCurrentData.setKoeoFRPOriginalFinalPressureReading(value);
        }
    }




    /**
     * Get the tab for the given composite view
     * @param view Composite view displayed in the tab
     * @return the tab corresponding to the given view, or null if not found.
     */
    private TabItem getTab(Composite view)
    {
        // Returns null when there is no tab bar or the view has no tab; removeRifTab,
        // removeKoerTab and changeTabStatus treat null as a missing tab.
        TabItem tabItem = null;
        TabBar tabBar = getTabBar();
        if (tabBar != null)
        {
            tabItem = tabBar.findTab(view);
        }
        return tabItem;
    }
	public WebApplicationTabPaneView getRifTabView() {
		return rifTabView;
	}
	/**
     * Method to switch view from Fuel Pressure Graph to RIF Result.
     */
    public void switchView() {
        LOG.info("Switch from koeo to rif view");
        TabBar bar = getTabBar();
        bar.setSelection(getTab(rifTabView));
    }

    /**
     * Method to initiate Continue RIF command.
     */
    public void continueRIF() {
        // Sent asynchronously when tabSelected moves into the RIF tab from KOER or KOEO. Only
        // errors are acted on, by logging.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        ContinueRIFTestCommand command = new ContinueRIFTestCommand();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(command,
                        new RequestOriginator<Void>() {
                            @Override
                            public void onCommandExecutionSuccess(Void result) {
                            }

                            @Override
                            public void onCommandExecutionError(Exception e) {
                                LOG.error("Continue RIF Command failed", e);
                            }
                        });
            } catch (CommandInvokerException e) {
                LOG.error("Continue RIF Command failed", e);
            }
        }
    }

    /**
     * Method to switch view from Fuel Pressure Graph to Koer Result.
     */
    public void switchKOERView() {
        LOG.info("Switch from rif to KOER view");
        TabBar bar = getTabBar();
        bar.setSelection(getTab(koerTabView));
    }

    /**
     * Method to initiate Continue KOER command.
     */
    public void continueKOER() {
        // Sent asynchronously when tabSelected moves into the KOER tab from KOEO or RIF. Errors
        // are logged.
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        ContinueKOERTestCommand command = new ContinueKOERTestCommand();
        if (commandInvoker != null) {
            try {
                commandInvoker.invokeAsync(command,
                        new RequestOriginator<Void>() {
                            @Override
                            public void onCommandExecutionSuccess(Void result) {
                            }

                            @Override
                            public void onCommandExecutionError(Exception e) {
                                LOG.error("Continue KOER Command failed", e);
                            }
                        });
            } catch (CommandInvokerException e) {
                LOG.error("Continue KOER Command failed", e);
            }
        }
    }

	/** Make the Fuel system test application exclusive */
    public void makeExclusive()
    {
		// Stores the application so removeExclusive releases the same one. removeExclusive needs
		// this to have run first, because hmiApp starts as null.
		hmiApp = getHmiApplication();
        hmiApp.getHmiApplicationManager().makeAppExclusive(hmiApp);
    }

	/** Remove the fuel system test application from  exclusive */
    public void removeExclusive()
    {
        hmiApp.getHmiApplicationManager().removeAppExclusive();
    }

	/** Enable only the RIF tab, unless the KOEO test stages are running */
    public void makeTabExclusive(){
         // Ignored while the KOEO stages run. Otherwise, on the UI thread, every tab except the
         // RIF one is disabled; tabs are matched by reference to rifTabView.
         if(!inKoeoTab)
         {
             isExclusiveTab = true;
             DisplayUtils.asyncExec(new Runnable()
             {
                 @Override
                 public void run()
                 {
                     TabBar tabBar = FuelSystemTestApplicationView.this.getTabBar();
                     for (TabItem tabItem : tabBar.getTabItems())
                     {
                         boolean rifTabViewFlag = (tabItem.getView() == rifTabView);
                         tabItem.setEnabled(rifTabViewFlag);
                     }
                 }
             });
         }
     }

	/** Enable all tabs again */
    public void removeTabExclusive(){
         // Each tab's state is taken from isExclusiveTab when the Runnable runs on the UI thread;
         // disposed tabs and a missing tab bar are skipped.
         isExclusiveTab = false;
         DisplayUtils.asyncExec(new Runnable()
         {
             @Override
             public void run()
             {
                 TabBar tabBar = FuelSystemTestApplicationView.this.getTabBar();
                 if(tabBar != null)
                 {
                     for (TabItem tabItem : tabBar.getTabItems())
                     {
                         if (!tabItem.isDisposed())
                         {
                             tabItem.setEnabled(!isExclusiveTab);
                         }
                     }
                 }
             }
         });
     }





	/** Enable or disable the KOER and RIF tabs; enabling also removes app exclusivity */
    public void changeTabStatus(final boolean status)
    {
    	// Changes only the KOER and RIF tabs; the KOEO tab keeps its state. true enables them and
    	// removes app exclusivity, while false disables them and leaves exclusivity as it is.
    	// Missing or disposed tabs are skipped.
    	DisplayUtils.asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				HmiApplication hmiApplication = getHmiApplication(); 
				if( status )
				{
					hmiApplication.getHmiApplicationManager().removeAppExclusive();
				}
				TabItem koerTabItem = getTab(koerTabView);
				if(koerTabItem!=null && !koerTabItem.isDisposed()){
				   koerTabItem.setEnabled( status );
				}
				
				TabItem rifTabItem = getTab(rifTabView);
				if(rifTabItem!=null && !rifTabItem.isDisposed()){
				   rifTabItem.setEnabled( status );
				}
				
			}
		});
    	
    }

	/** Mark the KOER test as started */
    public void notifyBrowserToStartHMIBuffer(){
		LOG.info("notify HMI to start reading frames");
		// Only sets the flag that isKOERTestStarted returns; stopKOER clears it.
		isKOERTestStarted = true;
	}
	
	/**is KOER test started Getter */
	public boolean isKOERTestStarted()
	{
		return isKOERTestStarted;
	}

 }

/*
 * Drives the tabbed SWT view of the turbo wastegate tool: one shared instance hosts a live display
 * tab and a testing tab and swaps between them. Static methods and the public tab methods move
 * their work onto the SWT display with syncExec, so callers block until the UI change is done.
 * displayScreen opens the live display page, which reads signals, config, converters and a data
 * buffer from the screen arguments and builds a LiveDisplayScreen in its tab. showTestScreen and
 * updateResult switch between the testing and results tabs, and liveDisplayTabView and testTabview
 * are set to null when their tab is removed so the next open creates a fresh one.
 */
package com.melbevan.fdt.hmi.turboelectronic.wastegate;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.MapWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabBar;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabItem;
import com.melbevan.fdt.hmi.tools.common.MultiSignal;
import com.melbevan.fdt.hmi.tools.common.RecordingApplicationView;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtTabbedHookupExecutor;
import com.melbevan.fdt.hmi.turboelectronic.wastegate.commands.PerformTurboWasteGateTestCommand;
import com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay.LiveDisplayScreen;
import com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay.ResultsRow;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.Converter;
import com.melbevan.otx.services.ui.command.ScreenClosed;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.model.SignalLiveDisplayConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SWT UI representation of the TurboWasteGate Application View.
 *
 * This class is responsible for the GUI of the TurboWasteGate Application.
 */

public class TurboElectronicWasteGateApplicationView extends RecordingApplicationView {

    /**
     * Screen name passed with the translated instruction title to the hookup executor built in the
     * constructor.
     */
    public static final String TURBO_WASTEGATE_TEST_INSTRUCTION = "TurboWasteGateInstructionScreen";
    /**
     * Only a screen with exactly this name, compared case-sensitively, makes displayScreen open
     * the live display page.
     */
    public static final String TURBO_WASTEGATE_TEST_LIVE_DISPLAY = "TurboWastegateTrackingLiveDisplay";
    private static final Logger LOG = LoggerFactory.getLogger(TurboElectronicWasteGateApplicationView.class);
    /**
     * Shared by the static methods, which all synchronize on the class. It is null before
     * createSingleton and after removeSingleton.
     */
    private static TurboElectronicWasteGateApplicationView instance = null;
    /**
     * Holds the screen passed in when the live display tab is first created, and closeScreens
     * sends a ScreenClosed command for each entry; nothing in this class removes entries.
     */
    private final ArrayList<Screen> screens = new ArrayList<Screen>();
    private final DefaultSwtTabbedHookupExecutor hookupHmiExecutor;
    /**
     * Replaced by a new LiveDisplayScreen each time the live display page is opened, even when the
     * existing tab is reused.
     */
    private LiveDisplayScreen liveDisplayScreen;
    /**
     * Testing tab created by showTestScreen; it is null while that tab is not shown.
     */
    private Composite testTabview;

    /**
     * Private so that views are created only through createSingleton; each construction registers
     * its hookup executor with the global HookupHmiManager.
     */
    private TurboElectronicWasteGateApplicationView(Composite parent) {
        super(parent);
        hookupHmiExecutor = new DefaultSwtTabbedHookupExecutor(this, TURBO_WASTEGATE_TEST_INSTRUCTION,
                Translator.getMessage("application.status.instruction"));
        HookupHmiManager.getInstance().addHookupHmiExecutor(hookupHmiExecutor);
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
            }

        });
    }

    /**
     * Returns the singleton instance of the view for this application.
     *
     * @return the singleton view
     */
    public synchronized static TurboElectronicWasteGateApplicationView createSingleton(Composite parent) {

        // The parent is used only on the first call. Later calls return the existing view even
        // when given a different parent.
        if (instance == null) {
            LOG.info("Creating TurboWasteGate application view singleton...");
            instance = new TurboElectronicWasteGateApplicationView(parent);
        }

        return instance;
    }

    /**
     * Drops the reference without disposing the widget, so the next createSingleton builds a new
     * view.
     */
    protected synchronized static void removeSingleton() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * @return the singleton view
     */
    public synchronized static TurboElectronicWasteGateApplicationView getSingleton() {
        return instance;
    }

    /**
     * Returns true whenever an undisposed view exists, even when no display is available or the
     * screen name does not match, so the result does not mean a page was opened. The class lock
     * stays held while syncExec waits for the UI thread.
     */
    public synchronized static boolean displayScreen(final Screen screen,
            final Argument[] arguments) {
        boolean ret = false;
        final String screenName = screen.getName();

        if ((instance != null) && !instance.isDisposed()) {
            final Display display = Display.getDefault();

            if ((display != null) && !display.isDisposed()) {
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        // The view is checked again inside the UI task because it may be disposed
                        // before the UI thread runs this.
                        if (screenName.equals(TURBO_WASTEGATE_TEST_LIVE_DISPLAY) &&
                                (instance != null) && (!instance.isDisposed())) {
                            instance.startLiveDisplayPage(screen, arguments);
                        }
                    }
                });
            }
            ret = true;
        }
        return ret;
    }

    public DefaultSwtTabbedHookupExecutor getHookupHmiExecutor() {
        return hookupHmiExecutor;
    }

    public LiveDisplayScreen getLiveDisplayScreen() {
        return liveDisplayScreen;
    }

    /**
     * Opens the live display page in its own tab.
     */
    private void startLiveDisplayPage(final Screen screen, final Argument[] arguments) {
        // The tab and the screen record are created only on the first open, and later opens reuse
        // the tab. Every call still needs SIGNALS, CONFIGMAP, CONVERTERS and DATA_BUFFER
        // arguments, since a missing one makes getArgument return null and the chained getValue
        // throw NullPointerException.
        if (liveDisplayTabView == null) {
            screens.add(screen);
            LOG.info("Showing live display screen.");
            liveDisplayTabView = addTabView("TURBO_WASTEGATE_LIVE_DISPLAY", Translator.getMessage("application.status.results"), null, false);
            // One column with zero margins and spacing lets the single child screen fill the whole
            // tab.
            final GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            gridLayout.marginHeight = 0;
            gridLayout.marginWidth = 0;
            gridLayout.horizontalSpacing = 0;
            gridLayout.verticalSpacing = 0;
            liveDisplayTabView.setLayout(gridLayout);
            // Makes the tab grab and fill whatever space its own parent layout gives it.
            final GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.grabExcessVerticalSpace = true;
            gd.horizontalAlignment = SWT.FILL;
            gd.verticalAlignment = SWT.FILL;
            liveDisplayTabView.setLayoutData(gd);
        }

        final GuardedValue<?> signalsListWrapper = getArgument("SIGNALS", arguments).getValue();
        final GuardedValue<?> configMapVariable = getArgument("CONFIGMAP", arguments).getValue();

        MapWrapper<SignalId, SignalLiveDisplayConfiguration> configMapWrapper = null;

        // This has three outcomes. A supplied non-empty map is kept, and a null or empty one is
        // replaced by a new empty MapWrapper. A missing CONFIGMAP value leaves the map null when
        // it is passed to the screen.
        if (configMapVariable != null) {
            configMapWrapper = (MapWrapper<SignalId, SignalLiveDisplayConfiguration>)configMapVariable.getValue();
            if ((configMapWrapper != null) && (!configMapWrapper.isEmpty())) {
                LOG.error("TurboWasteGate : Config from Parameter Select is supplied!");
            } else {
                configMapWrapper = new MapWrapper<>();
            }
        } else {
            LOG.error("TurboWasteGate : No config map variable has been specified!");
        }

        // Unchecked cast. A null or empty converter list is only logged, and the screen is still
        // built with it.
        final ListWrapper<Converter<?>> convertersListWrapper = (ListWrapper<Converter<?>>)getArgument("CONVERTERS",
                arguments).getValue().getValue();

        if ((convertersListWrapper == null) || (convertersListWrapper.isEmpty())) {
            LOG.error("TurboWasteGate : No converters have been supplied to the live display screen!");
        }

        // Unchecked cast of the SIGNALS value; the element types are not checked here.
        final List<MultiSignal> moduleSignals = (List<MultiSignal >) signalsListWrapper.getValue();

        final GuardedValue<StreamWrapper> streamWrapper = getArgument("DATA_BUFFER", arguments).getValue();

        createLivedisplayScreen(moduleSignals, configMapWrapper, convertersListWrapper, streamWrapper);

    }

    /**
     * Must run on the UI thread with liveDisplayTabView already set, as startLiveDisplayPage
     * ensures. The sixth constructor argument is passed as null.
     */
    private void createLivedisplayScreen(final List<MultiSignal> moduleSignals, final MapWrapper<SignalId,
            SignalLiveDisplayConfiguration> configMapWrapper,
            final ListWrapper<Converter<?>> convertersListWrapper,
            final GuardedValue<StreamWrapper> streamWrapper) {
        //Create Live Data Window on SWT UI
        liveDisplayScreen = new LiveDisplayScreen(getHmiApplication(), liveDisplayTabView,
                moduleSignals, configMapWrapper, convertersListWrapper, null, streamWrapper,
                this);

        //layout live data screen
        final GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.grabExcessVerticalSpace = true;
        gd1.horizontalAlignment = SWT.FILL;
        gd1.verticalAlignment = SWT.FILL;
        liveDisplayScreen.setLayoutData(gd1);

        // layout(true) discards cached sizes so the newly added screen is measured and placed
        // before start is called.
        liveDisplayTabView.layout(true);
        liveDisplayScreen.start();
    }

    /**
     * The caller blocks only until the UI thread has handed PerformTurboWasteGateTestCommand to
     * invokeCommandAsync.
     */
    public void performTurboWastegateRetest() {
        DisplayUtils.syncExec(new Runnable() {
            @Override
            public void run() {
                CommandUtil.invokeCommandAsync(new PerformTurboWasteGateTestCommand());
            }
        });
    }

    /**
     * Scans every argument and keeps the last match, so with two SIGNALS entries the second one is
     * returned. Returns null when none matches, and an argument with a null category throws
     * NullPointerException.
     */
    private Argument getArgument(String name, Argument[] arguments) {
        Argument foundArg = null;
        for (Argument arg : arguments) {
            if (arg.getCategory().equals(name)) {
                foundArg = arg;
            }
        }

        return foundArg;
    }

    /**
     * Failures are logged rather than thrown, so one failing screen does not stop closeScreens
     * from closing the rest.
     */
    private void closeScreen(Screen targetScreen) {
        try {
            CommandHelper.getCommandInvoker().invoke(new ScreenClosed(targetScreen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }

    /**
     * The two tabs are handled independently, so either may be absent. The fields are cleared
     * after the tabs are removed.
     */
    public void closeAllScreens() {
        // Runs synchronously on the UI thread. Each field is cleared even if its tab item is no
        // longer found, so the next open creates a new tab; with no tab bar, both fields are left
        // unchanged.
        final Display display = Display.getDefault();
        if ((display != null) && !display.isDisposed()) {
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                    TabBar tabBar = getTabBar();
                    if (tabBar != null && liveDisplayTabView != null) {
                        TabItem webApplicationTabItem = tabBar.findTab(liveDisplayTabView);
                        if (webApplicationTabItem != null) {
                            tabBar.removeTab(webApplicationTabItem);
                        }
                        liveDisplayTabView = null;
                    }

                    if (tabBar != null && testTabview != null) {
                        TabItem webApplicationTabItem = tabBar.findTab(testTabview);
                        if (webApplicationTabItem != null) {
                            tabBar.removeTab(webApplicationTabItem);
                        }
                        testTabview = null;
                    }
                }
            });
        }
    }

    protected void closeScreens() {
        // Iterates over a copy so that changes to screens made while closing do not disturb the
        // loop.
        List<Screen> openScreens = new ArrayList<Screen>(screens);

        for (Screen openScreen : openScreens) {
            closeScreen(openScreen);
        }
    }

    /**
     * On the UI thread, selects the results tab, removes the testing tab if present, and passes
     * the results to the live display screen. Requires liveDisplayTabView and liveDisplayScreen to
     * be set, as startLiveDisplayPage leaves them.
     */
    public void updateResult(Map<String, ResultsRow> results, String testResult) {

        final String result = results.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(", "));

        final Display display = Display.getDefault();
        if ((display != null) && !display.isDisposed()) {
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                    tabBar.setSelection(getTab(liveDisplayTabView));
                    if ((testTabview != null) && !testTabview.isDisposed()) {
                        tabBar.removeTab(getTab(testTabview));
                        testTabview = null;
                    }
                    getTab(liveDisplayTabView).layout();
                    tabBar.setFocus();
                    liveDisplayScreen.setResult(results, testResult);
                }
            });
        }
    }

    /**
     * Removes the live display tab and clears its field, then creates the testing tab on first use
     * or focuses the existing one. liveDisplayScreen still refers to the old screen until the live
     * page is opened again, which also recreates the tab.
     */
    public void showTestScreen() {
        final Display display = Display.getDefault();
        if ((display != null) && !display.isDisposed()) {
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                    if ((liveDisplayTabView != null) && (!liveDisplayTabView.isDisposed())) {
                        tabBar.removeTab(getTab(liveDisplayTabView));
                        liveDisplayTabView = null;
                    }

                    if (null == testTabview){
                        testTabview = addTabView("TURBO_WASTEGATE_TESTING", Translator.getMessage("network.diag.testing"), null, true);
                    } else {
                        testTabview.setFocus();
                    }
                }
            });
        }

    }

    /**
     * Unlike closeAllScreens, this leaves a tab whose composite is already disposed in place and
     * does not clear its field.
     */
    public void closeLiveDisplayScreen() {
        final Display display = Display.getDefault();
        if ((display != null) && !display.isDisposed()) {
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                    if ((liveDisplayTabView != null) && (!liveDisplayTabView.isDisposed())) {
                        tabBar.removeTab(getTab(liveDisplayTabView));
                        liveDisplayTabView = null;
                    }
                }
            });
        }
    }

}

/*
 * Hosts a single playback tab inside a tabbed SWT view that exists at most once per class loader.
 * createSingleton builds the shared instance, displayScreen queues showPlaybackScreen on the UI
 * thread, and that call creates the tab composite on first use. loadRecording then runs a play
 * command chosen by the static tool type, handing it that composite and the HMI application, so
 * the tab must already exist. removeSingleton runs the stop command and clears the shared
 * reference, after which createSingleton builds a fresh view.
 */
package com.melbevan.fdt.hmi.tools.common.playback;

import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.hmi.core.application.swt.TabbedSwtApplicationView;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionEvent;
import com.melbevan.fdt.hmi.core.widgets.tabbedview.TabSelectionListener;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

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
 * DataLogger View created for standalone application, it creates a DL tab only.
 *
 */
@SuppressFBWarnings("RI_REDUNDANT_INTERFACES")
public class StandalonePlaybackView extends TabbedSwtApplicationView implements TabSelectionListener {

    private static final Logger LOG = LoggerFactory.getLogger(StandalonePlaybackView.class);
    /**
     * Shared by the static methods and by runnables queued on the UI thread; guarded by the class
     * lock only in the synchronized methods.
     */
    private static StandalonePlaybackView instance = null;
    private ThemeEngine themeEngine = null;

    private boolean toolboxReady = false;

    /**
     * Stays null until showPlaybackScreen first runs; after that it is reused and never replaced.
     */
    private Composite playbackTabView;

    /**
     * Creates a new instance of the StandalonePlaybackView.
     *
     * @param parent The parent composite to attach to.
     */
    private StandalonePlaybackView(Composite parent) {
        // No second argument is passed up to the tabbed base view.
        super(parent, null);

        themeEngine = ThemeEngine.getInstance();
        // Registering with the tab bar makes tabSelected and tabClosed callbacks arrive here.
        tabBar.addTabSelectionListener(this);
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                // Delegates to the private method of the same name so disposal detaches this view
                // from the theme engine.
                StandalonePlaybackView.this.widgetDisposed();
            }
        });
    }

    /**
     * Retrieve the singleton
     *
     * @param parent The parent to attach this view to
     * @return The StandalonePlaybackView
     */
    public synchronized static StandalonePlaybackView createSingleton(Composite parent) {
        // Later calls return the existing view and ignore their parent argument.
        if (instance == null) {
            instance = new StandalonePlaybackView(parent);
        }
        return instance;
    }

    /**
     * Dispose of the singleton
     *
     * @throws Exception
     */
    public synchronized static void removeSingleton() throws Exception {
        if (instance != null) {
            // The stop command runs before the reference is cleared; if it throws, the instance
            // stays set.
            closeDlAppView();
            instance = null;
        }
    }

    private void widgetDisposed() {
        themeEngine.removeThemeEngineListener(this);
    }

    /**
     * @param screen the screen to show
     * @param arguments not used at this time
     * @return true if the screen found
     */
    public synchronized static boolean showScreen(Screen screen, Argument[] arguments) {
        // The arguments are ignored; only the screen is passed on.
        return displayScreen(screen);
    }

    /**
     * @param screen the screen to show
     * @return true if the screen found
     */
    public static boolean displayScreen(final Screen screen) {
        boolean ret = false;

        if (instance != null) {
            // Display.getDefault returns the UI display, so the work below runs on the UI thread
            // even when this is called from another thread.
            Display display = Display.getDefault();
            if (display != null) {
                // asyncExec only queues the work and returns at once; the tab appears later.
                display.asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        LOG.info("show standalone playback Screen(): " + instance + " "
                                + screen);
                        // Checked again because removeSingleton may clear the instance before the
                        // queued runnable runs.
                        if (instance != null) {
                            instance.showPlaybackScreen();
                        }
                    }
                });
            }
            // True means a view exists and the request was queued, not that the tab is already
            // showing; the screen is only logged.
            ret = true;
        }
        return ret;
    }

    /**
     * Creates the playback tab on first use and selects the first tab.
     */
    public void showPlaybackScreen() {
        LOG.info("Showing playback tab.");

        // Guards against adding a second playback tab when the screen is requested repeatedly.
        if (playbackTabView == null) {
            playbackTabView = addTabView("DL_PLAYBACK_TAB", Translator.getMessage("datalogger.playback"), null, false);

            // Zero margins and spacing with one column let the tab content fill the composite edge
            // to edge.
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            gridLayout.marginHeight = 0;
            gridLayout.marginWidth = 0;
            gridLayout.horizontalSpacing = 0;
            gridLayout.verticalSpacing = 0;
            
            playbackTabView.setLayout(gridLayout);

            // FILL alignment plus grabbing excess space in both directions makes the tab take all
            // space the parent's grid gives it.
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.grabExcessVerticalSpace = true;
            gd.horizontalAlignment = SWT.FILL;
            gd.verticalAlignment = SWT.FILL;
            playbackTabView.setLayoutData(gd);
            playbackTabView.layout(true);

            // Selection happens only when the tab is first created; later calls leave the current
            // selection unchanged.
            getTabBar().setSelection(getTabBar().getTabItems().get(0));
        }
    }

    /**
     * Close the DataLogger App
     *
     * @throws Exception
     */
    public static void closeDlAppView() throws Exception {
        // The stop command is routed through CommandUtil, which hands it to a
        // StandalonePlayCommandReceiver.
        CommandUtil.invokeCommand(new StandaloneStopCommand());
    }

    @Override
    public void tabSelected(TabSelectionEvent e) {
        // No implementation
    }

    @Override
    public void tabClosed(TabSelectionEvent e) {
        // No implementation
    }

    /**
     * Requires showPlaybackScreen to have run first, otherwise the commands receive a null tab
     * composite.
     */
    public void loadRecording(PlaybackFileManagerEvent fileManagerEvent) {
        // The tool type is read statically, not from the passed event: "p" picks the PB command,
        // "m" the MM command, and any other value the general play command.
        if (PlaybackFileManagerEvent.getToolType().equals("p")) {
            CommandUtil.invokeCommand(new StandalonePlayCommandForPB(fileManagerEvent, playbackTabView,
                    getHmiApplication()));
        } else if (PlaybackFileManagerEvent.getToolType().equals("m")) {
            CommandUtil.invokeCommand(new StandalonePlayCommandForMM(fileManagerEvent, playbackTabView,
                    getHmiApplication()));

        } else {
            CommandUtil.invokeCommand(new StandalonePlayCommand(fileManagerEvent, playbackTabView,
                    getHmiApplication()));

        }
    }

    /**
     * Reports the visibility of the tab created by showPlaybackScreen.
     */
    public boolean isScreenReady() {
        return playbackTabView.isVisible();
    }
}

/*
 * Builds the support dialog and wires its buttons. The constructor has the base popup build the
 * data model and the report, fix and network sections. It then loads user preferences, creates the
 * button bar and registers a Display-wide key filter. Refresh status runs a worker thread that may
 * wait on the base popup's lock object. Continue validates on a worker thread and decides on the
 * UI thread: close, show the vehicle popup, or show concern feedback. A hidden file output button,
 * revealed by Ctrl+Alt+W, lists the static MDX references. Close disposes the child widgets first,
 * then the popup.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.theme.ThemeEngine;
import com.melbevan.fdt.hmi.core.theme.ThemeFonts;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DefaultStrategy;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.ApplicationHostHeader;
import com.melbevan.otx.services.application.command.CheckRunningApplications;
import com.melbevan.otx.services.system.command.RequestNetworkConnectivityStatus;
import com.melbevan.otx.services.user.UserServiceException;
import com.melbevan.otx.services.user.command.GetUserPreferences;
import com.melbevan.otx.services.vehicle.command.GetCurrentVin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportAProblemPopup extends DialogPopup {

    /** Logger. */
    static final Logger LOG = LoggerFactory.getLogger(ReportAProblemPopup.class);

    /** The base dialog. */
    private ReportProblemBasePopup basePopup = null;

    /** The done button. */
    private ButtonWidget doneButton;

    /** The close button. */
    private Button closeButton;

    /** The refresh status button. */
    private ButtonWidget refreshStatusButton;

    /** The button which triggers file output of the running MDX. */
    private ButtonWidget mdxFileOutputButton;

    /** Flag that keeps the refresh status loop running. */
    private volatile boolean running = false;

    /** Boolean value used to check which radio option has been selected. */
    private boolean fixAProblem;

    /**
     * Display-wide KeyDown filter created in the constructor. It stays on the Display after the
     * popup closes and unregisters itself at the first key press it sees once the popup is
     * disposed.
     */
    private Listener displayListener = null;

    /**
     * Static, so the map set through setMdxFilesReferences is shared by every instance and
     * outlives any one popup. The reference passed in is stored directly. The file output button
     * treats an empty map as nothing to show.
     */
    private static Map<String, String> mdxFilesReferences = new HashMap<String, String>();

    /** Report a problem select vehicle message. */
    private static final String SELECT_VEHICLE_MSG_ONE = "no.vehicles";
    /** Report a problem select vehicle message. */
    private static final String SELECT_VEHICLE_MSG_TWO = "only.available.when.VIN.IDd";
    /** Report a problem select vehicle message. */
    private static final String SELECT_VEHICLE_MSG_HEADER = "vehicleid.selectvehicle";

    /** Button that invokes the cached resources popup. */
    private ButtonWidget viewCacheResources;

    /**
     * Used only to open the concern feedback popup when the continue action resolves to the
     * Concert_Report selection.
     */
    private ApplicationHostHeader appHostHeader;

    /** The fap vehicle selection popup */
    private FixAProblemPopup fapPopup;

    /**
     * Order matters here. The base popup needs the buttons area and contents area before it builds
     * its sections. The buttons must exist before pack, and pack and reposition run last so the
     * final size includes every section and button.
     */
    public ReportAProblemPopup(ApplicationHostHeader appHostHeader) {
        super(new ReportProblemBasePopupOptions());
        this.appHostHeader = appHostHeader;
        // Kept in the inherited field because addCommandButtons builds no buttons and no close
        // handler at all when this is null.
        buttonsArea = getDialogClientArea().getButtonsArea();
        basePopup = new ReportProblemBasePopup(this, getDisplay(), fieldLabelFont, theme, buttonsArea);
        Font fontBold = ThemeEngine.getInstance().getFont(ThemeFonts.LARGE_HEADER_BOLD);

        basePopup.generateDataModel();

        basePopup.setContentsArea(getDialogClientArea().getContentsArea());

        LOG.debug("Building contents area");
        GridLayout contentLayout = new GridLayout();
        contentLayout.numColumns = 1;
        // Each margin and gap is 12 units scaled separately for vertical and horizontal DPI, so
        // the spacing keeps its physical size on scaled displays.
        contentLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        contentLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        contentLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        contentLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
        basePopup.getContentsArea().setLayout(contentLayout);
        LOG.debug("show select device");

        // Sections are stacked in one column in this order: report, fix, network status. Each gets
        // the large bold header font and null as the second argument.
        basePopup.addReportProblemButtonsAndLabels(fontBold, null);
        basePopup.addFixProblemButtonsAndLabels(fontBold, null);
        basePopup.addNetworkStatusButtonsAndLabels(fontBold, null);

        // Runs before any button exists. If it throws, the UserServiceException leaves the
        // constructor, so no button bar is built and no key filter is registered.
        retrieveUserPreferences();

        addCommandButtons();

        pack();
        moveAbove(getPopupManager().getRootComposite());
        reposition();

        // Ctrl + Alt + W shows the file output button
        displayListener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Once the popup is gone, the filter removes itself from the Display that
                // delivered the event and ignores the key.
                if (ReportAProblemPopup.this.isDisposed()) {
                    event.display.removeFilter(SWT.KeyDown, this);
                    return;
                }
                // Alt and Ctrl must both be set in the state mask; other modifiers may also be
                // held. The key code must equal 'w'. The disposed check covers the case where
                // disposeWidgets already ran while the popup itself is still alive.
                if ((event.stateMask & SWT.ALT) == SWT.ALT && (event.stateMask & SWT.CTRL) == SWT.CTRL
                        && (event.keyCode == 'w') && !mdxFileOutputButton.isDisposed()) {
                    mdxFileOutputButton.setVisible(true);
                }
            }
        };

        // Added to the Display rather than to one widget, so the shortcut works whichever control
        // has focus.
        this.getDisplay().addFilter(SWT.KeyDown, displayListener);
    }

    private void addCommandButtons() {
        if (buttonsArea != null) {
            // Must run first, since it creates every button that the listener methods below
            // dereference, including viewCacheResources handed to the base popup.
            createCompositeLayout();
            continueButtonListener();
            refreshButtonListener();
            mdxFileOutputButtonListener();
            basePopup.cachedResourceListener(viewCacheResources);
            closeButton = getHeader().getCloseButton();
            closeButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent e) {
                    // The child widgets, then the base popup's widgets, are disposed before the
                    // popup itself.
                    disposeWidgets();
                    dispose();
                }
            });
            closeButton.setToolTipText(Translator.getMessage("fdt.cancel"));
        }
    }

    /**
     * This method disposes all widgets used by Report A problem dialog.
     * 
     */
    void disposeWidgets() {
        if (doneButton != null) {
            doneButton.dispose();
        }
        if (mdxFileOutputButton != null) {
            mdxFileOutputButton.dispose();
        }
        if (closeButton != null) {
            closeButton.dispose();
        }
        if (refreshStatusButton != null) {
            refreshStatusButton.dispose();
        }
        basePopup.disposeWidgets();
    }

    /**
     * Adds the mouse listener of the refresh status button, which refreshes the service status in a background
     * thread and re-enables the popup once the status has been refreshed.
     * 
     */
    private void refreshButtonListener() {
        refreshStatusButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                // The popup and the refresh button are disabled before the worker starts. They are
                // re-enabled only if the base popup reports the refresh as finished, so a refresh
                // that never reports done leaves the dialog disabled.
                setEnabled(false);
                refreshStatusButton.setEnabled(false);
                basePopup.statusRefreshingButtonClick();
                basePopup.resetFlag();

                // The loop body runs at most once per click. running is set to true just before
                // start, every branch of the body sets it to false, and the next check then
                // breaks.
                Thread thread = new HmiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            for (;;) {
                                if (running) {
                                    // Holding the base popup's lock object is required to call
                                    // wait() on it. If refreshServiceStatus has not finished, the
                                    // worker sleeps until that object is notified, then ends the
                                    // loop.
                                    synchronized (basePopup.getObject()) {
                                        basePopup.refreshServiceStatus();
                                        if (!basePopup.getRefreshServiceStatus()) {
                                            basePopup.getObject().wait();
                                            running = false;
                                        } else {
                                            running = false;
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                        } catch (InterruptedException e) {
                            // An interrupt only cuts the wait short. The code after the catch
                            // still runs, so the re-enable check below happens either way.
                            LOG.info("Refresh status wait was interrupted");
                        }

                        // syncExec hands the widget updates to the UI thread and blocks this
                        // worker until they have run.
                        DisplayUtils.syncExec(new Runnable() {
                            @Override
                            public void run() {
                                // Skipped when the popup was closed in the meantime, because its
                                // widgets are then disposed.
                                if (basePopup.getRefreshServiceStatus() && !ReportAProblemPopup.this.isDisposed()) {
                                    setEnabled(true);
                                    refreshStatusButton.setEnabled(true);
                                }
                            }

                        });
                    }
                });
                // Set before start so the worker sees true at its first check.
                running = true;
                thread.start();
            }
        });

    }

    /**
     * Adds the mouse listener of the file output button, which shows the MDX reference files when no application
     * is running and references are available.
     * 
     */
    private void mdxFileOutputButtonListener() {
        // Checks run in this order: running applications first, then an empty reference map. The
        // references popup opens only when neither applies.
        mdxFileOutputButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Warn if applications are still running
                if (CommandHelper.getCommandInvoker().invoke(new CheckRunningApplications())) {

                    DisplayUtils.syncExec(new Runnable() {
                        @Override
                        public void run() {
                            String[] strings = new String[1];
                            strings[0] = "close.running.applications";
                            new SimplePopup("fdt.warn", strings, "fdt.ok").doModal();
                        }
                    });
                } else if (mdxFilesReferences.isEmpty()) {
                    DisplayUtils.syncExec(new Runnable() {
                        @Override
                        public void run() {
                            String[] strings = new String[1];
                            strings[0] = "datalogger.not.ran";
                            new SimplePopup("fdt.warn", strings, "fdt.ok").doModal();
                        }
                    });
                } else {
                    showSupportDataPopup();
                }
            }
        });
    }

    /**
     * This method is responsible for showing a popup containing MDX reference file names
     * 
     */
    private void showSupportDataPopup() {
        // The references popup gets its own options instance, so it shows the same title, header
        // and close button as this dialog, and it is given this popup as its parent.
        MdxReferencesPopup mdxRefs = new MdxReferencesPopup(new ReportProblemBasePopupOptions(), mdxFilesReferences);
        mdxRefs.setParentBasePopup(this);
        mdxRefs.doModal();
    }

    /**
     * Sets the action of the "continue" button: the data is validated and, depending on the network status and the
     * user's selection, the popup is closed, the vehicle popup or the concern feedback popup is shown.
     * 
     */
    private void continueButtonListener() {

        // Validation runs on a new thread. The decision runs on the UI thread through syncExec,
        // because it reads and disposes widgets.
        doneButton.setDefaultStrategy(new DefaultStrategy() {
            @Override
            public void doDefaultStrategy() {

                Thread thread = new HmiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Locking on the popup lets only one continue action run at a time. A
                        // second click waits, then skips everything if the first one disposed the
                        // popup.
                        synchronized (ReportAProblemPopup.this) {
                            if (!isDisposed()) {
                                basePopup.validateData();
                                DisplayUtils.syncExec(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Unless the settings apply and the base popup's flag is
                                        // set, nothing further happens and the popup stays open.
                                        if (basePopup.applyNewSettings() && getFlagValue()) {
                                            final boolean networkStatus = CommandHelper.getCommandInvoker()
                                                    .invoke(new RequestNetworkConnectivityStatus());
                                            String userSelection = getUserSelection();
                                            final String vin = CommandHelper.getCommandInvoker()
                                                    .invoke(new GetCurrentVin());

                                            // Without network, a warning is shown and the popup
                                            // closes whatever the selection. With network,
                                            // Refresh_Vehicle or Refresh_Fdrs (case-insensitive)
                                            // closes it. If the current VIN is null or empty, the
                                            // vehicle popup also opens. Concert_Report keeps the
                                            // popup open and shows concern feedback. Any other
                                            // selection does nothing.
                                            if (networkStatus) {

                                                if (userSelection.equalsIgnoreCase("Refresh_Vehicle")
                                                        || userSelection.equalsIgnoreCase("Refresh_Fdrs")) {

                                                    if (vin != null && !vin.equals("")) {
                                                        dispose();
                                                    } else {
                                                        // Disposed first, so only the modal vehicle popup
                                                        // remains on screen. The fapPopup field stays
                                                        // readable through the getters afterwards.
                                                        dispose();
                                                        showFapVehiclePopup();
                                                    }
                                                } else if (userSelection.equalsIgnoreCase("Concert_Report")) {
                                                    appHostHeader.showConcernFeedbackPopup();
                                                }
                                            } else {
                                                String[] oText = new String[2];

                                                oText[0] = "network.required";
                                                oText[1] = "check.network";
                                                new SimplePopup("fdt.network", oText, "fdt.ok").doModal();

                                                dispose();
                                            }

                                        }
                                    }
                                });

                                // Runs after syncExec returns, so the busy screen closes only once
                                // the decision above has finished. It is skipped when the popup
                                // was already disposed before validation.
                                basePopup.closeBusyScreen();
                            }
                        }
                    }
                });
                thread.start();
            }
        });
    }

    /**
     * Creates the composite layout for the refresh, file output, cached resources and continue buttons.
     * 
     */
    private void createCompositeLayout() {

        // The outer grid has two columns. The left composite holds refresh, file output and cached
        // resources across three columns; the right one holds only continue.
        GridLayout mainLayout = new GridLayout();
        mainLayout.numColumns = 2;
        mainLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        mainLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        mainLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        mainLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);

        buttonsArea.setLayout(mainLayout);

        // Casts the existing layout data of the buttons area, so that data must already be a
        // GridData. It is changed in place so the area fills all available space.
        GridData vGridData = (GridData) buttonsArea.getLayoutData();
        vGridData.grabExcessHorizontalSpace = true;
        vGridData.horizontalAlignment = SWT.FILL;
        vGridData.grabExcessVerticalSpace = true;
        vGridData.verticalAlignment = SWT.FILL;

        buttonsArea.setLayoutData(vGridData);

        final Composite leftButtons = new Composite(buttonsArea, SWT.NONE);
        final Composite rightButtons = new Composite(buttonsArea, SWT.NONE);

        GridLayout gridAreaLayout = new GridLayout();
        gridAreaLayout.numColumns = 3;
        gridAreaLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridAreaLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridAreaLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        gridAreaLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);

        leftButtons.setLayout(gridAreaLayout);

        GridLayout gridContLayout = new GridLayout();
        gridContLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
        gridContLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
        gridContLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
        gridContLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);

        rightButtons.setLayout(gridContLayout);

        // Both composites take extra space; the left group aligns left and continue aligns right.
        final GridData leftGridData = new GridData(SWT.LEFT, SWT.FILL, true, true);
        final GridData rightGridData = new GridData(SWT.RIGHT, SWT.FILL, true, true);

        leftButtons.setLayoutData(leftGridData);
        rightButtons.setLayoutData(rightGridData);

        // Adding buttons to the composite.
        refreshStatusButton(leftButtons);
        // These calls, together with the refresh button above, set the left-to-right order of the
        // buttons.
        mdxFileOutputButton(leftButtons);
        cachedResourcesButton(leftButtons);
        continueButton(rightButtons);
    }

    /**
     * Continue button.
     * 
     * @param composite
     */
    private void continueButton(Composite composite) {
        doneButton = new ButtonWidget(composite, SWT.NONE);
        doneButton.setText(Translator.getMessage("fdt.continue"));
        doneButton.setVisible(true);
        // Continue starts disabled. enableContinue and disableContinue toggle it from outside.
        doneButton.setEnabled(false);

        final GridData data = new GridData();
        data.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
        doneButton.setLayoutData(data);
    }

    /**
     * Enables the "continue" button
     * 
     */
    public void enableContinue() {
        // Precondition: the button bar was built. When buttonsArea was null, doneButton is null
        // and both methods throw a NullPointerException.
        if (!doneButton.isEnabled()) {
            doneButton.setEnabled(true);
        }
    }

    /**
     * Disables the "continue" button
     * 
     */
    public void disableContinue() {
        if (doneButton.isEnabled()) {
            doneButton.setEnabled(false);
        }
    }

    /**
     * Creates the refresh status button.
     * 
     * @param composite
     */
    private void refreshStatusButton(Composite composite) {
        refreshStatusButton = new ButtonWidget(composite, SWT.NONE);
        // The label is two translated strings joined with a hyphen.
        refreshStatusButton.setText(Translator.getMessage("fdt.refresh") + "-" + Translator.getMessage("fdt.status"));
        refreshStatusButton.setVisible(true);
        refreshStatusButton.setEnabled(true);

        final GridData data = new GridData();
        data.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
        refreshStatusButton.setLayoutData(data);
    }

    /**
     * Hitting the Ctrl + Alt + W keys will allow this button to be user accessible
     * 
     * @param composite
     */
    private void mdxFileOutputButton(Composite composite) {
        mdxFileOutputButton = new ButtonWidget(composite, SWT.RIGHT);
        mdxFileOutputButton.setText(Translator.getMessage("file.output"));
        // Created hidden but enabled. Only the Ctrl+Alt+W filter makes it visible, and nothing
        // here hides it again.
        mdxFileOutputButton.setVisible(false);
        mdxFileOutputButton.setEnabled(true);

        final GridData data = new GridData();
        data.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
        mdxFileOutputButton.setLayoutData(data);
    }

    /**
     * Add the cached resources button.
     * 
     * @param composite
     */
    private void cachedResourcesButton(Composite composite) {
        viewCacheResources = new ButtonWidget(composite, SWT.RIGHT);
        viewCacheResources.setText(Translator.getMessage("fap.cached.resources"));
        viewCacheResources.setVisible(true);
        viewCacheResources.setEnabled(true);

        final GridData data = new GridData();
        data.widthHint = DisplayScaling.scaleToDpiX(BUTTON_WIDTH);
        viewCacheResources.setLayoutData(data);
    }

    /**
     * User selections.
     * 
     * @return a String object value depending on which button the user selects.
     */
    public String getUserSelection() {
        return basePopup.getUserSelection();
    }

    /**
     * Flag value.
     * 
     * @return the boolean flag value depending on user selection.
     */
    public boolean getFlagValue() {
        return basePopup.getFlagValue();
    }

    /**
     * Gets the user preferences (persistent)
     * 
     */
    private void retrieveUserPreferences() {
        try {
            // The returned preferences are discarded; only failure matters. On failure the error
            // is logged and a new UserServiceException without the original cause is thrown.
            CommandHelper.getCommandInvoker().invoke(new GetUserPreferences());
        } catch (final UserServiceException ex) {
            LOG.error("Could not get user preferences.", ex);
            throw new UserServiceException();
        }
    }

    public static void setMdxFilesReferences(Map<String, String> mdxRefs) {
        // Replaces the shared map for every existing and future instance.
        mdxFilesReferences = mdxRefs;
    }

    /**
     * This method shows the Fix A Problem vehicle popup.
     */
    public void showFapVehiclePopup() {
        fapPopup = new FixAProblemPopup();
        fapPopup.doModal();
    }

    /**
     * This method validate if the user has selected the vehicle on the Fap Vehicle popup.
     * @return true or false
     */
    public boolean isVehicleSelectedByUser() {
        // Until showFapVehiclePopup has run, the two getters return false and null. After that
        // they report on the most recent vehicle popup.
        if (fapPopup != null) {
            return fapPopup.isVehicleSelectedByUser();
        }
        return false;
    }

    /**
     * This method returns the Vin selected by the user on the Fap Vehicle popup.
     * @return vin
     */
    public String getFAPPopupSelectedVin() {
        if (fapPopup != null) {
            return fapPopup.getFAPPopupSelectedVin();
        }
        return null;
    }

    /**
     * Private options class for the Report a Problem base popup
     * 
     */
    static private class ReportProblemBasePopupOptions extends DialogPopupOptions {
        public ReportProblemBasePopupOptions() {
            // Used both for this dialog and for the references popup it opens.
            setTitle(Translator.getMessage("fdrs.support"));
            setHeaderVisible(true);
            setCloseVisible(true);
        }
    }

}

/*
 * Shows either a general hookup screen or a popup hookup, each named by a tilde-separated
 * reference string, and blocks until the user leaves it. getScreenNameAndParameters splits the
 * reference into a screen name and an upper-cased parameter string, and a screen runs only when
 * both are present. The shared runner resets the continue and exit flags, registers a listener,
 * shows the screen unless in test mode, and waits on the hookup's thread before returning whether
 * the user continued. Continue triggers a VCMM check that can show a device-error popup and the
 * device selection dialog. If that does not end with a connected VCMM and a valid measurement
 * connection, the test application is told to stop.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest.template;

import com.melbevan.fdt.application.core.hookup.GeneralHookup;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.hookup.KeyStateManagerPopupHookup;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.TransmissionClutchLeakTestImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.host.popups.SelectVcmiiDevicePopup;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreenListener;
import com.melbevan.fdt.services.deviceselection.vcmm.VcmmManager;
import com.melbevan.otx.services.deviceconnection.command.GetConnectedVci;
import com.melbevan.otx.services.vci.VCIDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HookupPopupScreen {
    private final static transient Logger LOG = LoggerFactory.getLogger(HookupPopupScreen.class);
    private static final String TRANSMISSION_LEAK_TEST_HOOKUP = "TransmissionclutchCircuitleakTestHookup";
    private static final String FDRS_POPUP = "SelfTestPopUp";
    /**
     * Set only by the listener and returned once the hookup thread has ended.
     */
    private boolean hookupContinue = false;
    private boolean hookupExit = false;
    /**
     * When true, the screen is not shown and the runner only waits on the hookup thread.
     */
    private boolean isTest = false;
    private TransmissionClutchLeakTestImpl transmissionClutchLeakTestimpl;
    /**
     * Close result of the device selection dialog; it is reset to false before each dialog opens.
     */
    private boolean bDivMgrPopupRetry = false;
    private boolean bDevicePopupCancelled = false;
    /**
     * Recomputed by verifyVCMMConnected, which clears it first and sets it only for a connected
     * device whose name contains VCMM.
     */
    private boolean bVCMMDeviceConnected = false;
    /**
     * Starts true and changes only when a VcmmManager instance exists, so without one the previous
     * result is kept.
     */
    private boolean connectionStatus = true;

    public HookupPopupScreen(TransmissionClutchLeakTestImpl transmissionClutchLeakTestimpl) {
        this.transmissionClutchLeakTestimpl = transmissionClutchLeakTestimpl;
    }


    /**
     * Launch General Hookup screen if needed
     *
     * @param hookupMmlRef
     * @return
     */
    public boolean showGeneralHookupScreen(String hookupMmlRef) {
        // A screen name is kept only alongside the parameter string, so an empty reference or a
        // blank or NULL name leaves fewer than two entries and is treated as missing.
        List<String> screen = getScreenNameAndParameters(hookupMmlRef);
        if (screen.size() > 1) {
            final String applicationTag = TRANSMISSION_LEAK_TEST_HOOKUP;
            return showHookupOrPopupScreen(applicationTag, screen, false);
        } else {
            LOG.error("Hookup parameter for : {} not found in MML.", hookupMmlRef);
        }
        // Missing parameters are only logged, and true is returned, so the caller goes on as if
        // the user had continued.
        return true;
    }

    /**
     * Launch Custom Popup screen based on attached name in MML
     *
     * @param hookupMmlRef
     * @return
     */
    public boolean showPopupHookupScreen(String hookupMmlRef) {
        List<String> screenNameAndParameter = getScreenNameAndParameters(hookupMmlRef);
        if (screenNameAndParameter.size() > 1) {
            final String hookupName = FDRS_POPUP;
            return showHookupOrPopupScreen(FDRS_POPUP, screenNameAndParameter, true);
        } else {
            LOG.error("Missing or incomplete parameter value for popup : {} in MML.", hookupMmlRef);
        }
        return true;
    }

    /**
     * Retrieve popup/hookup name and parameters from MML
     *
     * @param hookupMmlRef
     * @return
     */
    public List<String> getScreenNameAndParameters(String hookupMmlRef) {
        ArrayList<String> screenNameAndParameter = new ArrayList<>();
        final String parameterValue = hookupMmlRef;
        LOG.info("Popup name from MML: " + parameterValue);
        // An empty reference gives an empty list; a null one throws NullPointerException at this
        // call.
        if (!parameterValue.isEmpty()) {
            // Example: "PopName ~ key1 ~ key2" gives the name "PopName" and the parameters
            // "KEY1~KEY2~". With only a name, the parameter string is empty but is still added, so
            // the list has two entries.
            List<String> screenList = Arrays.asList(parameterValue.split("\\s*~\\s*"));
            String screen = screenList.get(0);
            // An empty name, or one containing NULL anywhere, is dropped; the parameter string is
            // still added, so the list ends up with one entry.
            if (!screen.isEmpty() && !screen.contains("NULL")) {
                screenNameAndParameter.add(screen);
            }
            StringBuilder screenParams = new StringBuilder();
            for (int i = 1; i < screenList.size(); i++) {
                screenParams.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
            }
            screenNameAndParameter.add(screenParams.toString());
        }
        return screenNameAndParameter;
    }

    /**
     * Shared executor for popup/hookup
     *
     * @param applicationTag
     * @param screenNameAndParameter
     * @param isPopup
     * @return
     */
    private boolean showHookupOrPopupScreen(final String applicationTag, List<String> screenNameAndParameter, boolean isPopup) {
        // Reset on each call so that a previous screen's answer never carries over.
        this.hookupContinue = false;
        this.hookupExit = false;
        Hookup hookup = null;
        if (isPopup) {
            // The popup gets the parameter string as a builder, while the general hookup gets only
            // the screen name.
            hookup = new KeyStateManagerPopupHookup(this.transmissionClutchLeakTestimpl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0), new StringBuilder(screenNameAndParameter.get(1)));
        } else {
            hookup = new GeneralHookup(this.transmissionClutchLeakTestimpl.getComplexToolApplication(), applicationTag, screenNameAndParameter.get(0), true);
        }
        hookup.addHookupListener(new HookupListener() {

            public void onHookupContinue(HookupEvent e) {
                // Continue is accepted only with a VCMM connected and its measurement connection
                // valid. Otherwise the application is flagged to stop and this screen returns false.
                checkVCMMConnection();
                if (bVCMMDeviceConnected && connectionStatus) {
                    hookupContinue = true;
                } else {
                    transmissionClutchLeakTestimpl.setbStopApp(true);
                }

            }

            // Cancel clears the continue flag in case it was set earlier; abort sets only the exit
            // flag and leaves the continue flag as it is.
            public void onHookupCancel(HookupEvent e) {
                hookupContinue = false;
                hookupExit = true;
            }

            public void onHookupApplicationAbort(HookupEvent e) {
                hookupExit = true;
            }
        });
        if (!isTest) {
            hookup.showScreen();
        }
        LOG.info("!!Doing Popup/Hookup screen!!!");
        AuthorLogUtil.createAuthorLogInfo(this.transmissionClutchLeakTestimpl.getApplication(), "Starting Transmission Clutch Circuit Leak Test Screen...");
        // Blocks on the hookup's thread; hookupContinue is read only after this wait returns.
        hookup.waitForThread();
        return hookupContinue;
    }

    /**
     * Check if VCMM is still connected
     */
    private void checkVCMMConnection() {
        // With a fake connection no check runs, and the device counts as connected.
        if (Common.checkFakeConnection()) {
            bVCMMDeviceConnected = true;
        } else {
            verifyVCMMConnected();
            if (!bVCMMDeviceConnected) {
                // The popup loop may connect a device. If it still has not, the check ends here
                // without validating the measurement connection, so connectionStatus keeps its
                // previous value.
                showDeviceErrorMessage();
                if (!bVCMMDeviceConnected) {
                    bDevicePopupCancelled = true;
                    return;
                } else if (bDevicePopupCancelled) {
                    bDevicePopupCancelled = false;
                }
            }
            // Reached only with a connected VCMM.
            validateVCMMConnection();
        }
    }

    /**
     * Show popup to notify device disconnection
     */
    private void showDeviceErrorMessage() {
        boolean bRetry = false;

        String title = "settings.choosedevice.VCMM";
        String[] messages = new String[]{"vcmm.not.connected"};
        // Repeats while the user chooses to open the device manager, the dialog closes with a
        // positive result and no VCMM is found; Cancel or a negative dialog result returns at
        // once.
        do {
            bRetry = SimplePopupRunnable.showPopup(title, messages, "fdt.cancel", "fdt.open.device.mgr");
            if (bRetry) {
                displaySelectDevicePopup();
                if (bDivMgrPopupRetry) {
                    LOG.info("Retry for connection");
                    verifyVCMMConnected();
                } else {
                    return;
                }
            } else {
                return;
            }
        } while (!bVCMMDeviceConnected && bRetry);
    }

    /**
     * Display Select Vcmii Device Popup
     */
    private void displaySelectDevicePopup() {
        bDivMgrPopupRetry = false;
        // syncExec runs the modal dialog on the SWT UI thread and blocks this thread until the
        // dialog returns.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                SelectVcmiiDevicePopup selectDevicePopup = new SelectVcmiiDevicePopup();
                selectDevicePopup.setListener(new SelectDeviceScreenListener() {

                    @Override
                    public void onClose(boolean result, String deviceName, String deviceInstanceName) {
                        bDivMgrPopupRetry = result;
                    }
                });
                selectDevicePopup.doModal();
            }
        });
    }

    /**
     * Verifies if VCMM device is still in connected state
     */
    void verifyVCMMConnected() {
        // Cleared first so that a failed lookup or a non-VCMM device reports disconnected.
        bVCMMDeviceConnected = false;
        final VCIDevice vciDevice = CommandHelper.getCommandInvoker().invoke(new GetConnectedVci());
        if (vciDevice != null && vciDevice.getName().contains("VCMM")) {
            bVCMMDeviceConnected = true;
        }
    }

    private void validateVCMMConnection() {
        final VcmmManager vcmmManager = VcmmManager.getInstance();
        if (vcmmManager != null) {
            connectionStatus = vcmmManager.validateMeasurementConection();
        } else {
            LOG.error("VcmmManager is null !!");
        }
    }

    /**
     * Clear Object
     */
    public void clearObjects() {
        // Only the implementation reference is dropped; the connection and hookup flags keep their
        // values.
        this.transmissionClutchLeakTestimpl = null;
    }
}

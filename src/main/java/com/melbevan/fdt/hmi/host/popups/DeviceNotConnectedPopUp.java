package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vci.VciSettings;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreen;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreenListener;
import com.melbevan.otx.services.vci.VCIDevice;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridLayout;

/**
 * Instances of this class are designed for informing user that None of the devices are currently
 * connected.
 */
public class DeviceNotConnectedPopUp extends ErrorPopup {

    private final VciSettings deviceSettings = new VciSettings();
    private UserActionListener listener;

    /**
     * Describes possible results of this popup, depending on which button was pushed.
     */
    public enum Result {
        /** If the CANCEL button is pressed. */
        CANCEL,
        /** If the RETRY button is pressed. */
        RETRY,
        /** If the OPEN DEVICE EXPLORER button is pressed. */
        OPEN_DEVICE_EXPLORER,
        /**
         * If the STOPDEVICE button is pressed.
         * <p>
         * Deprecated.
         */
        @Deprecated
        STOPDEVICE,
        /**
         * If the VERIFY button is pressed.
         * <p>
         * Deprecated.
         */
        @Deprecated
        VERIFY;
    }

    /**
     * Callback listener for popup button selections made by the user.
     */
    public interface UserActionListener {
        /**
         *
         * @param result result of the button pushed by the user or other events.
         */
        public void onResult(Result result);
    }

    /**
     * Construct the popUp dialog and all the buttons.
     * 
     * @param showRetry whether the retry button is shown
     */
    public DeviceNotConnectedPopUp(final boolean showRetry) {
        // The flag only decides whether a Retry button appears between the device-manager and
        // Cancel buttons.
        super("device.status.notconnected",
                getPopupManager().getRootComposite(),
                false);
        
        String dialogMessage = Translator.getMessage("device.inspect.cables");
        createContent(dialogMessage);

        // Add buttons
        createButtonArea(showRetry);

        finalisePopup(null);
    }

    /**
     * Always shows Retry. errorType is compared ignoring case and must not be null.
     */
    public DeviceNotConnectedPopUp(final String errorType) {
                super("fdt.comms.error.device.title",
                                getPopupManager().getRootComposite(),
                                false);
                String dialogMessage;
            final ToolApplicationBatonListener bl = ToolApplicationBatonListener.getInstance("G1823198");
	    dialogMessage = Translator.getMessage("fdt.comms.error.device.info.disconnect") + "\r\n"
                    + Translator.getMessage("fdt.comms.error.device.info.connect");
		// The timeout text takes priority. The baton is only requested when the error is not a
		// timeout, and its text is added only when the request fails.
		if (errorType.equalsIgnoreCase("ErrorTimeout")) {
			dialogMessage += "\r\n" + Translator.getMessage("fdt.comms.error.device.info.timeout");
		} else if (bl != null && !bl.acquireApplicationBaton()) {
			dialogMessage += "\r\n" + Translator.getMessage("selftest.network.down.error.info.cancel");
		}

                createContent(dialogMessage);

                // Add buttons
                createButtonArea(true);

        finalisePopup(null);
    }

    /**
     * Set listener for button results.
     * 
     * @param listener listener for button results
     */
    public void setListener(UserActionListener listener) {
        this.listener = listener;
        
    }
    
    private void createButtonArea(final boolean showRetry) {
        buttonsArea = getDialogClientArea().getButtonsArea();
        if (buttonsArea != null) {
            GridLayout gridlayout = new GridLayout();
            // Three columns hold up to three buttons in order: open device manager, optional
            // retry, cancel.
            gridlayout.numColumns = 3;
            gridlayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            gridlayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            gridlayout.marginRight = DisplayScaling.scaleToDpiX(12);
            gridlayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            gridlayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);
            buttonsArea.setLayout(gridlayout);


            ButtonWidget openDeviceManager = createButton(0, "fdt.open.device.mgr");

            openDeviceManager.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent event) {
                    // This popup is disposed before the device selection popup opens modally. The
                    // listener still gets RETRY when the device changed, and CANCEL otherwise.
                    DeviceNotConnectedPopUp.this.dispose();
                    SelectVcmiiDevicePopup selDevicePopup = new SelectVcmiiDevicePopup();
                    ((SelectDeviceScreen) selDevicePopup).setListener(new SelectDeviceScreenListener() {
                        @Override
                        public void onClose(boolean deviceChanged, String oldDevice, String newDevice) {
                            Result result;
                            if (deviceChanged) {
                                result = Result.RETRY;
                            } else {
                                result = Result.CANCEL;
                            }
                            listener.onResult(result);
                        }
                    });
                    selDevicePopup.doModal();
                }
            });

            VCIDevice preferredVci = deviceSettings.getPreferredVCIDevice();
            // The device-manager button is disabled only when a preferred device is set, is marked
            // preferred, and fails the isDeviceFord check.
            if (preferredVci != null && preferredVci.isPreferred() && !deviceSettings.isDeviceFord(preferredVci)) {
                openDeviceManager.setEnabled(false);
            }

            if (showRetry) {
                // If showRetry is true, a retry button is added before the cancel button

                ButtonWidget retryButton = createButton(0, "fdt.retry");
                retryButton.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseDown(MouseEvent event) {
                        // The listener is notified before dispose, both here and for Cancel.
                        listener.onResult(Result.RETRY);
                        DeviceNotConnectedPopUp.this.dispose();

                    }
                });

            
            }
           
            ButtonWidget cancelButton = createButton(0, "fdt.cancel");
            cancelButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent event) {
                	listener.onResult(Result.CANCEL);
                    DeviceNotConnectedPopUp.this.dispose();
                }
            });

        }
    }

}

package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vci.VciSettings;
import com.melbevan.fdt.hmi.core.widgets.ButtonWidget;
import com.melbevan.fdt.hmi.core.widgets.DisplayScaling;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreen;
import com.melbevan.fdt.hmi.host.screens.SelectDeviceScreenListener;
import com.melbevan.otx.services.vci.VCIDevice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridLayout;

/**
 * @file DLCNotConnectedPopUp
 * @ingroup Abstract Layer
 * @brief This class is implementation of Error PopUp class, which shows error message based on returned error code.
 **/
public class DLCNotConnectedPopUp extends ErrorPopup {

    /**
     * Must be set through setListener before any button is pressed, because every handler calls it
     * directly.
     */
    private UserActionListener listener;
    /**
     * Read while the buttons are built to decide whether the device manager button is enabled.
     */
    private final VciSettings deviceSettings = new VciSettings();

    /**
     * @file UserActionListener
     * @ingroup Abstract Layer
     * @brief This is an interface to notify the action end  by onResult method. it is implements in subscriber class.
     **/
    public interface UserActionListener {
        /**
         * Called when action has been completed
         *
         * @param result the selected user action result
         */
        void onResult(Result result);
    }

    /**
     * @file Result
     * @ingroup Abstract Layer
     * @brief This is an enumeration to enumerated possible results of actions of this class.
     **/
    public enum Result {
        /** Cancel selection */
        CANCEL,
        /** Retry action */
        RETRY,
        /** Open Device explorer */
        OPEN_DEVICE_EXPLORER,
        /**
         * No button in this popup reports these values.
         */
        @Deprecated STOPDEVICE,
        @Deprecated VERIFY
    }

    /**
     * Instantiates a new DLC not connected popup.
     */
    public DLCNotConnectedPopUp() {
        super("device.status.notconnected", getPopupManager().getRootComposite(), false);
        String message = Translator.getMessage("fdt.comms.error.check.vehicle.cable.message");
        createContent(message);
        createButtonArea();
        // finalisePopup gets null here, while super gets the root composite.
        finalisePopup(null);
    }

    /**
     * Instantiates a new error popup.
     *
     * @param errorCode
     *            the error code to select which message to display
     */
    public DLCNotConnectedPopUp(String errorCode) {
        super("fdt.comms.error.check.vehicle.cable", getPopupManager().getRootComposite(), false);
        String message = Translator.getMessage("fdt.comms.error.device.info.disconnect");
        // Lines are joined with CRLF: the disconnect text, then the connect text, then the timeout
        // text for "ErrorTimeout".
        message = message + "\r\n";

        message = message + Translator.getMessage("fdt.comms.error.device.info.connect");

        // errorCode must not be null. It is matched ignoring case.
        if (errorCode.equalsIgnoreCase("ErrorTimeout")) {
            message = message + "\r\n";

            message = message + Translator.getMessage("fdt.comms.error.device.info.timeout");
        }
        createContent(message);
        createButtonArea();
        finalisePopup(null);
    }

    private void createButtonArea() {
        // buttonsArea is inherited. If the dialog has no buttons area, no buttons are made and the
        // listener is never called.
        buttonsArea = getDialogClientArea().getButtonsArea();
        if (buttonsArea != null) {
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 3;
            gridLayout.marginHeight = DisplayScaling.scaleToDpiY(12);
            gridLayout.marginWidth = DisplayScaling.scaleToDpiX(12);
            gridLayout.marginRight = DisplayScaling.scaleToDpiX(12);
            gridLayout.verticalSpacing = DisplayScaling.scaleToDpiY(12);
            gridLayout.horizontalSpacing = DisplayScaling.scaleToDpiX(12);        
            buttonsArea.setLayout(gridLayout);

            ButtonWidget btnBackwards = createButton(SWT.NONE, "fdt.open.device.mgr");
            btnBackwards.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent event) {
                    // This popup closes first, then device selection opens modally. The listener
                    // gets RETRY if that screen closes with status true, otherwise CANCEL. It is
                    // called only when that screen closes, not on the press.
                    DLCNotConnectedPopUp.this.dispose();
                    SelectVcmiiDevicePopup selectVcmiiDevicePopup = new SelectVcmiiDevicePopup();
                    ((SelectDeviceScreen) selectVcmiiDevicePopup).setListener(new SelectDeviceScreenListener() {
                        @Override
                        public void onClose(boolean status, String selectedConfig, String selectedDevice) {
                            if (status) {
                                listener.onResult(Result.RETRY);
                            } else {
                                listener.onResult(Result.CANCEL);
                            }
                        }
                    });
                    selectVcmiiDevicePopup.doModal();
                }
            });

            final VCIDevice preferredVCIDevice = this.deviceSettings.getPreferredVCIDevice();

            // Disabled only when a preferred device exists, is flagged preferred and fails the
            // deviceSettings device check. If there is no preferred device, the button stays
            // enabled.
            if (preferredVCIDevice != null &&
                    preferredVCIDevice.isPreferred() &&
                    !deviceSettings.isDeviceFord(preferredVCIDevice)) {
                btnBackwards.setEnabled(false);
            }

            ButtonWidget btnForwards = createButton(SWT.NONE, "fdt.retry");
            btnForwards.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent event) {
                    // The listener is notified before dispose here, but after dispose for the
                    // device manager button.
                    listener.onResult(Result.RETRY);
                    DLCNotConnectedPopUp.this.dispose();
                }
            });

            ButtonWidget btnCancel = createButton(SWT.NONE, "fdt.cancel");
            btnCancel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDown(MouseEvent event) {
                    listener.onResult(Result.CANCEL);
                    DLCNotConnectedPopUp.this.dispose();
                }
            });
        }
    }

    /**
     * Sets the listener.
     *
     * @param listener
     *            the new listener
     */
    public void setListener(UserActionListener listener) {
        this.listener = listener;
    }

}

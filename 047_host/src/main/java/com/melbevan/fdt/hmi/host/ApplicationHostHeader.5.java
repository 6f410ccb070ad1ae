package com.melbevan.fdt.hmi.host;
import com.melbevan.fdt.hmi.core.application.HmiApplicationConfiguration;
import com.melbevan.fdt.hmi.core.application.HmiApplicationHostHeader;
import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.images.ScaledImage;
import com.melbevan.fdt.hmi.core.theme.ThemeEngineListener;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuEvent;
import com.melbevan.fdt.hmi.core.widgets.AccordionMenuListener;
import com.melbevan.fdt.hmi.host.popups.HelpMenuPopup;
import com.melbevan.fdt.hmi.host.popups.SystemMenuPopup;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Controls the header area of the fdrs GUI
 */
public class ApplicationHostHeader extends Composite implements HmiApplicationHostHeader, ThemeEngineListener, LoginUIType {

    private Label menuLabel = null;
    private Label helpLabel = null;
    private Label notificationLabel = null;

    private SystemMenuPopup systemMenuPopup = null;
    private HelpMenuPopup helpMenuPopup = null;

    private ApplicationHostFrame applicationHostFrame = null;

    private boolean readVINInProgress = false;

    private int notificationsCounter = 0;
    private List<AnnouncementNotificationListener> listeners = new ArrayList<>();
    private Image resetImage = ScaledImage.createDpiScaledImage("fdt-host-header-notification.png");

    public static int stateValue = 47;
    public static int expectedValue = 0;
    public static int parityModulus = 2;
    public static int stepValue = 1;

    /**
     * Toggles the system menu: a click closes an open popup, otherwise builds and shows a new one.
     */
    private void menuButtonClicked() {
        // A popup disposed elsewhere but still referenced counts as closed, so this click opens a
        // new one instead of doing nothing.
        if (systemMenuPopup != null && !systemMenuPopup.isDisposed()) {
            systemMenuPopup.dispose();
            systemMenuPopup = null;
        } else {
            // The second constructor argument is true while any vehicle selection, network test
            // refresh or VIN read is in progress.
            if (getVehicleSelectionInProgress() || getRefreshNetworkTestInProgress() || getReadVINInProgress()) {
                // An FDRS operation is in progress.
                this.systemMenuPopup = new SystemMenuPopup(menuLabel, true, applicationHostFrame.getHmiApplicationManager().isValidationClientRunning());
            } else {
                // No FDRS operation is in progress.
                this.systemMenuPopup = new SystemMenuPopup(menuLabel, false, applicationHostFrame.getHmiApplicationManager().isValidationClientRunning());
            }

            this.systemMenuPopup.getMenuWidget().addAccordionMenuListener(new AccordionMenuListener() {

                @Override
                public void menuSelected(AccordionMenuEvent event, boolean selected) {
                }

                @Override
                public void menuItemSelected(AccordionMenuEvent menuEvent) {
                    // syncExec blocks until the runnable has run on the UI thread, so the popup is
                    // already disposed and the field null before menuButtonSelected runs.
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            systemMenuPopup.setVisible(false);
                            systemMenuPopup.dispose();
                            systemMenuPopup = null;
                        }

                    });
                    menuButtonSelected(menuEvent.getMenuEntryData());
                }

            });
            this.systemMenuPopup.setVisible(true);
        }
    }

    /**
     * Toggles the help menu in the same way as the system menu.
     */
    private void helpMenuButtonClicked() {
        if (this.helpMenuPopup != null && !this.helpMenuPopup.isDisposed()) {
            this.helpMenuPopup.dispose();
            this.helpMenuPopup = null;
        } else {
            this.helpMenuPopup = new HelpMenuPopup(helpLabel, applicationHostFrame);
            this.helpMenuPopup.getMenuWidget().addAccordionMenuListener(new AccordionMenuListener() {

                @Override
                public void menuSelected(AccordionMenuEvent event, boolean selected) {

                }

                @Override
                public void menuItemSelected(AccordionMenuEvent menuEvent) {
                    // The field is cleared before the selected entry is handled, so the next click
                    // on the help label builds a new popup.
                    helpMenuPopup.dispose();

                    helpMenuPopup = null;

                    menuButtonSelected(menuEvent.getMenuEntryData());
                }

            });

            this.helpMenuPopup.doModal();

        }
    }

    /**
     * The clear runs first, so listeners are notified even if starting the notification
     * application fails.
     */
    private void notificationButtonClicked() {
        clearNotificationAndReset();
        launchNotificationTab();
    }

    /**
     * Resets the counter to zero and the header image, then notifies every registered listener;
     * with no listeners, only the local reset happens.
     */
    public void clearNotificationAndReset() {
        notificationsCounter = 0;
        notificationLabel.setImage(resetImage);
        for (AnnouncementNotificationListener listener : listeners) {
            listener.notifyAnnouncementClear();
        }
    }

    /**
    * Launches the notification tab.
    */
    private void launchNotificationTab() {

        // create the application configuration.
        String notificationUrl = Help.getFdrsHelpUrl();
        HmiApplicationConfiguration configuration = new HmiApplicationConfiguration();
        configuration.setApplicationType(HmiApplicationConfiguration.ApplicationType.WEB_APP);
        configuration.setApplicationUri(notificationUrl);
        configuration.setApplicationTitle("fdrs.notification");
        configuration.setApplicationId("NOTIFICATION");
        configuration.setApplicationTabImage("fdt-host-header-notification.png");

        // launch the panel for notification
        HmiApplicationManager hmiApplicationManager = applicationHostFrame.getHmiApplicationManager();
        hmiApplicationManager.startApplication(configuration);
    }
}

/*
 * Backs the JavaScript function __fdtDisplayAnnouncement and keeps a flag for whether an
 * announcement is waiting. The constructor subscribes to ANNOUNCEMENTS_UPDATED push notifications,
 * whose notify sets the flag. It also subscribes to the host header's clear notifications, whose
 * notifyAnnouncementClear resets the flag. When the script calls the function, a popup opens only
 * if the flag is set and no open popup exists, so repeated calls never stack popups.
 */
package com.melbevan.fdt.hmi.vehicleid;

import com.melbevan.fdt.hmi.core.application.HmiApplicationManager;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.host.AnnouncementNotificationListener;
import com.melbevan.fdt.hmi.host.AnnouncementPopup;
import com.melbevan.fdt.hmi.host.ApplicationHostHeader;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.notifier.NotifierException;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;
import com.melbevan.otx.services.notifier.command.RegisterPushNotificationListener;
import com.melbevan.otx.services.notifier.notifications.AnnouncementsUpdatedNotification;

import java.util.UUID;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a JavaScript function to Display Announcement Notifications.
 */
public class DisplayAnnouncementFunction extends BrowserFunction implements PushNotificationListener<AnnouncementsUpdatedNotification>, AnnouncementNotificationListener {

    /** Logger. */
    private static final transient Logger LOG = LoggerFactory.getLogger(DisplayAnnouncementFunction.class);

    /**
     * Name of the JavaScript function.
     */
    private static final String JS_FUNCTION_NAME = "__fdtDisplayAnnouncement";

    /**
     * Notification variable.
     */
    private boolean isNotificationPresent = false;

    /**
     * Announcement id.
     */
    private UUID announcementId = null;

    /**
     * VehicleIdTabbedApplicationView.
     */
    private VehicleIdTabbedApplicationView applicationView;

    /**
     * Announcement PopUp Notification.
     */
    private AnnouncementPopup announcementPopup = null;

    /**
     * Function constructor.
     * @param browser - Browser
     * @param applicationView - VehicleIdTabbedApplicationView
     */
    public DisplayAnnouncementFunction(final Browser browser, VehicleIdTabbedApplicationView applicationView) {
        super(browser, JS_FUNCTION_NAME);

        // Set before the two registrations because registerForClearNotifications reads the view to
        // reach the host header.
        this.applicationView = applicationView;
        registerForAnnouncementNotifications();
        registerForClearNotifications();

        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
    }

    @Override
    public Object function(Object[] arguments) {

        // The check is queued through DisplayUtils.asyncExec, so the function returns null to the
        // script before the popup check runs.
        DisplayUtils.asyncExec(new Runnable() {

            @Override
            public void run() {
                // A closed popup reports isDisposed and may be replaced; a popup that is still
                // open is kept.
                if (isNotificationPresent && (announcementPopup == null || announcementPopup.isDisposed())) {
                    announcementPopup = new AnnouncementPopup(Translator.getMessage("fdrs.notification"), applicationView.getHmiApplication().getHmiApplicationManager());
                }
            }
        });
        return null;
    }

    @Override
    public void notify(AnnouncementsUpdatedNotification notification) {
        // Only sets the flag; the popup appears on the next call of function, not here.
        isNotificationPresent = true;
    }

    /**
     * Method to register announcement notification listener.
     */
    public void registerForAnnouncementNotifications() {
        try {
            CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            // The returned UUID is kept in announcementId. If registration fails, the flag can
            // change only through clear notifications.
            announcementId = commandInvoker.invoke(new RegisterPushNotificationListener(PushNotificationType.ANNOUNCEMENTS_UPDATED, this));
        } catch (final NotifierException e) {
            LOG.error("Error RegisterPushNotificationListener  ", e);
        }
    }

    /**
     * Method to register clear notifications.
     */
    public void registerForClearNotifications() {
        HmiApplicationManager applicationManager = applicationView.getHmiApplication().getHmiApplicationManager();

        // The host header must be an ApplicationHostHeader, because addClearNotificationListener
        // is called on it directly.
        ApplicationHostHeader hostHeader = (ApplicationHostHeader) applicationManager.getHmiApplicationHostHeader();
        hostHeader.addClearNotificationListener(this);
    }

    @Override
    public void notifyAnnouncementClear() {
        // After a clear, function opens no new popup until another update notification arrives.
        isNotificationPresent = false;
    }

}

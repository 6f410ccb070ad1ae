package com.melbevan.otx.services.notifier.notifications;

/**
 * Pushed when the announcements from the back end have changed.
 */
public class AnnouncementsUpdatedNotification {
}

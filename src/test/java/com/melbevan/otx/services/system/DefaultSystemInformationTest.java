/*
 * Checks that DefaultSystemInformation sends an ANNOUNCEMENTS_UPDATED push through a real
 * DefaultNotifier only when a successful announcement load brings content that differs from what
 * it last held. Each push a listener receives is counted in an AtomicInteger.
 */
package com.melbevan.otx.services.system;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.melbevan.otx.services.notifier.DefaultNotifier;
import com.melbevan.otx.services.notifier.Notifier;
import com.melbevan.otx.services.notifier.PushNotificationType;

/**
 * The announcements pages report their content; the header and vehicle ID are told only when it
 * has changed since it last loaded.
 */
public class DefaultSystemInformationTest {

    @Test
    public void changedAnnouncementsAreNotifiedOnce() throws Exception {
        Notifier notifier = new DefaultNotifier();
        // An AtomicInteger lets the listener lambda raise the count, because a local captured by a
        // lambda must be effectively final.
        AtomicInteger updates = new AtomicInteger();
        notifier.registerPushNotificationListener(PushNotificationType.ANNOUNCEMENTS_UPDATED,
                notification -> updates.incrementAndGet());
        DefaultSystemInformation systemInformation = new DefaultSystemInformation(notifier);

        // The first 200 load, its identical repeat and the 404 all leave the count at 0. So
        // neither the first content seen nor a failed fetch is reported as a change.
        systemInformation.announcementStatusChanged(200, "<p>Server maintenance on Monday</p>");
        systemInformation.announcementStatusChanged(200, "<p>Server maintenance on Monday</p>");
        systemInformation.announcementStatusChanged(404, "Not found");
        assertEquals(0, updates.get());

        // A 200 whose body differs from the earlier one gives exactly one push.
        systemInformation.announcementStatusChanged(200, "<p>New tool: power balance</p>");
        assertEquals(1, updates.get());
    }
}

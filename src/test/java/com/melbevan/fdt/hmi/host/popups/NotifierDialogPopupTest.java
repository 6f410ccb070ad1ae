package com.melbevan.fdt.hmi.host.popups;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbevan.fdt.hmi.core.CorePlatform;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * A persistent notification (the clutch leak tests' pressure notifier) stays until it is faded out
 * on request, and then goes, also on a display without a compositing window manager (Xvfb).
 */
public class NotifierDialogPopupTest {

    @Test
    public void persistentNotificationGoesWhenFadedOut() throws Exception {
        Display display = CorePlatform.startDisplay();
        NotifierDialogPopup.notifyMain("otx.measurement.pressure", "transmission.pressure.m1 : 1200.0", true, 410, 150);
        spin(display, 2000);
        assertTrue(NotifierDialogPopup.isNotificationPresent());

        NotifierDialogPopup.fadeOutDataloggerPidsSelect();
        spin(display, 5000);
        assertFalse(NotifierDialogPopup.isNotificationPresent());
    }

    private static void spin(Display display, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }
}

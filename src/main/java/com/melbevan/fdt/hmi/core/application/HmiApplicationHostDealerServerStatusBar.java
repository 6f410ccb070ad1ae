/*
 * Contract for a status bar that loads its images and registers for notifications.
 */
package com.melbevan.fdt.hmi.core.application;

import java.util.Vector;

import org.eclipse.swt.graphics.Image;

public interface HmiApplicationHostDealerServerStatusBar {
    void registerForNotifications();

    void loadDealerServerImages(Vector<Image> iList);
}

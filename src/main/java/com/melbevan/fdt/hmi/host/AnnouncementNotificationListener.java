/*
 * Callback contract for being told that an announcement was cleared.
 */
package com.melbevan.fdt.hmi.host;

public interface AnnouncementNotificationListener
{
    public void notifyAnnouncementClear();

}

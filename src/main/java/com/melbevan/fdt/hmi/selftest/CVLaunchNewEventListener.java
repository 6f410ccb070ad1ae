/*
 * Callbacks fired when a CV event launch starts and when it completes.
 */
package com.melbevan.fdt.hmi.selftest;

public interface CVLaunchNewEventListener 
{
   void launchStarted(CVLaunchNewEvent event);
   void launchCompleted(CVLaunchNewEvent event);
}

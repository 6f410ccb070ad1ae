/*
 * Callback for a navigation change, with the fixed set of tab and module system go targets that a
 * NavigationChangedCommand can carry.
 */
package com.melbevan.fdt.hmi.tools.commands;

public interface NavigationChangedCommandReceiver {

    public enum NavigationId
    {
        MODULE_SYSTEM_TAB,
        PARAMETER_SELECT_TAB,
        LIVE_DISPLAY_TAB,
        PLAYBACK_TAB,
        MODULE_SYSTEM_GO
    };

    public void selectedNavigation(NavigationChangedCommandReceiver.NavigationId selectedNavigation);
}

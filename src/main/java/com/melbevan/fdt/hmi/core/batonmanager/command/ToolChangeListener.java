package com.melbevan.fdt.hmi.core.batonmanager.command;

/**
 * Listener to handle
 *  active tool changes and their notifications
 *  resource (baton) changes and their notifications
 */
public interface ToolChangeListener {
    /**
     * Handle active tool change notification.
     */
    void toolChangeNotification(final String toolActive);
    /**
     * Handle resource change (baton release) notification.
     */
    void toolReleaseResourceNotification(final String activeBaton);
}

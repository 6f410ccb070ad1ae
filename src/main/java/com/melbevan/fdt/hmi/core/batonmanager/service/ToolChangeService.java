/*
 * Declares listener registration and removal plus the two broadcasts, tool change and baton
 * release, that the baton manager commands invoke.
 */
package com.melbevan.fdt.hmi.core.batonmanager.service;

import com.melbevan.fdt.hmi.core.batonmanager.command.ToolChangeListener;

public interface ToolChangeService {
    void registerToolChangeListener(final ToolChangeListener listener);
    void deregisterToolChangeListener(final ToolChangeListener listener);
    void broadcastToListeners(final String tool);
    void broadcastReleaseResourceToListeners(final String strActiveTool);
}

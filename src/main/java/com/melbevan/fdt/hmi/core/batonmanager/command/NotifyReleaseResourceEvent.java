/*
 * Carries the name of the released baton to a ToolChangeService, which calls every registered
 * listener's release callback with it; execute does nothing else and returns null.
 */
package com.melbevan.fdt.hmi.core.batonmanager.command;

import com.melbevan.fdt.hmi.core.batonmanager.service.ToolChangeService;
import com.melbevan.otx.command.AbstractCommand;

/**
 *
 * Provides notification of the resource (active baton) release
 */
public class NotifyReleaseResourceEvent
        extends AbstractCommand<ToolChangeService, Void, RuntimeException> {
    private String strActiveTool = "";

    /**
     * Constructor.
     */
    public NotifyReleaseResourceEvent(String strActiveTool) {
        this.strActiveTool = strActiveTool;
    }

    /**
     * @return null
     * @see Command#execute(Object)
     */
    @Override
    public Void execute(final ToolChangeService receiver) {
        // DefaultToolChangeService calls each listener here while still holding its listener lock.
        receiver.broadcastReleaseResourceToListeners(strActiveTool);
        return null;
    }
}

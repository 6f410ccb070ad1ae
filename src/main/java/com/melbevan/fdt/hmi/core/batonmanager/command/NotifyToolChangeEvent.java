/*
 * Carries the newly active tool's name to a ToolChangeService, which passes it to every registered
 * listener's toolChangeNotification; the command returns null.
 */
package com.melbevan.fdt.hmi.core.batonmanager.command;

import com.melbevan.fdt.hmi.core.batonmanager.service.ToolChangeService;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Provides notification of an active tool change.
 */
public class NotifyToolChangeEvent
        extends AbstractCommand<ToolChangeService, Void, RuntimeException> {
    /**
     * The empty default is always overwritten in the constructor, so a null argument reaches the
     * listeners as null.
     */
    private String strActiveTool = "";

    /**
     * Constructor.
     */
    public NotifyToolChangeEvent(String strActiveTool) {
        super();
        this.strActiveTool = strActiveTool;
    }

    /**
     * @return null
     * @see com.melbevan.otx.command.Command#execute(Object)
     */
    @Override
    public Void execute(final ToolChangeService receiver) {
        receiver.broadcastToListeners(strActiveTool);
        return null;
    }
}

package com.melbevan.fdt.hmi.core.batonmanager.command;

import com.melbevan.fdt.hmi.core.batonmanager.service.ToolChangeService;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Command to de-register to receive active tool change notifications
 */
public class DeregisterToolChangeListener
        extends AbstractCommand<ToolChangeService, Void, RuntimeException> {

    private final ToolChangeListener toolChangeListener;

    /**
     * Constructor
     *
     * @param toolChangeListener this listener will listen for changes till it is removed
     */
    public DeregisterToolChangeListener(final ToolChangeListener toolChangeListener) {
        super();
        this.toolChangeListener = toolChangeListener;
    }

    @Override
    public Void execute(final ToolChangeService receiver) {
        // The service removes by equals from its list, so pass the same listener instance that was
        // given to RegisterToolChangeListener.
        receiver.deregisterToolChangeListener(toolChangeListener);
        return null;
    }
}

/*
 * Adds a listener to a ToolChangeService so it receives tool change and baton release broadcasts
 * until a DeregisterToolChangeListener with that listener is executed.
 */
package com.melbevan.fdt.hmi.core.batonmanager.command;

import com.melbevan.fdt.hmi.core.batonmanager.service.ToolChangeService;
import com.melbevan.otx.command.AbstractCommand;

/**
 * @see DeregisterToolChangeListener
 */
public class RegisterToolChangeListener
        extends AbstractCommand<ToolChangeService, Void, RuntimeException> {

    private final ToolChangeListener toolChangeListener;

    public RegisterToolChangeListener(final ToolChangeListener toolChangeListener) {
        super();
        this.toolChangeListener = toolChangeListener;
    }

    @Override
    public Void execute(final ToolChangeService receiver) {
        // DefaultToolChangeService appends without a duplicate check, so registering twice gives
        // two calls per broadcast.
        receiver.registerToolChangeListener(toolChangeListener);
        return null;
    }
}

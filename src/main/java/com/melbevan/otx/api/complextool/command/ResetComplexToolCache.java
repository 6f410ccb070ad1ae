/*
 * Wraps the receiver's cache reset as an argument-free command with only unchecked failures.
 */
package com.melbevan.otx.api.complextool.command;

import com.melbevan.otx.api.complextool.ComplexToolService;
import com.melbevan.otx.command.AbstractCommand;

/**
 * Drops the module data kept for complex tools.
 */
public class ResetComplexToolCache extends AbstractCommand<ComplexToolService, Void, RuntimeException> {

    @Override
    public Void execute(ComplexToolService receiver) throws RuntimeException {
        receiver.resetComplexToolCache();
        // Void has no instance, so null is the only value to return.
        return null;
    }
}

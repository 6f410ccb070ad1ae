/*
 * Command that has its receiver refresh the displayed result value; it holds no state, so one
 * instance can run against any receiver.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * ResultDataUpdateCommand Command implementation for ResultDataUpdateCommandReceiver
 *
 */
public class ResultDataUpdateCommand extends
        AbstractCommand<ResultDataUpdateCommandReceiver, Void, RuntimeException> {

    @Override
    public Void execute(ResultDataUpdateCommandReceiver receiver)
            throws RuntimeException {
        receiver.updateResultValue();
        return null;
    }

}

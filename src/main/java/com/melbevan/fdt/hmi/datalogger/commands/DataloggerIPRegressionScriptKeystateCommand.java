/*
 * Asks the receiver to check the primary and secondary keystate and returns its result; it holds
 * no state, so any instance can be reused.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command for DL mode
 */
public class DataloggerIPRegressionScriptKeystateCommand extends AbstractCommand<DataLoggerIPRegressionScriptCommandReceiver, Boolean, RuntimeException>
{

    @Override
    public Boolean execute(DataLoggerIPRegressionScriptCommandReceiver commandReceiver)
    {
        // The receiver's primitive boolean is boxed to Boolean here, so the result is never null.
        return commandReceiver.checkKeystateStatus();
    }
}

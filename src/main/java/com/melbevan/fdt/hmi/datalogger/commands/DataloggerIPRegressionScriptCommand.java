package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.otx.command.AbstractCommand;

import java.util.List;

/**
 * Command for regression test
 */
public abstract class DataloggerIPRegressionScriptCommand extends AbstractCommand<DataLoggerIPRegressionScriptCommandReceiver, List, RuntimeException>
{
}

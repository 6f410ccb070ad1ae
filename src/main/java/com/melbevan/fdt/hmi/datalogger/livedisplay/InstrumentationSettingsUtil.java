/*
 * Pushes a signal's stored instrumentation settings to the command invoker. Signals without a
 * diagnostic signal are skipped, a missing settings object only writes an info log entry, and an
 * invoker failure is logged rather than rethrown, so callers never get an exception from this
 * call.
 */
package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.datalogger.commands.InstrumentationSettingsConfigureCommand;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.otx.command.invoker.CommandInvokerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentationSettingsUtil {
    private static final transient Logger LOG = LoggerFactory.getLogger(InstrumentationSettingsUtil.class);

    public static void configureInstrumentationSettings(VMMSignal vmmSignal) {
        if (vmmSignal.getDiagnosticSignal() != null) {
            InstrumentationSettings instrSettings = vmmSignal.getInstrumentationSettings();
            // Returning here means no configure command is built or invoked for this signal.
            if (instrSettings == null) {
                // Instrumentation Settings not found
                LOG.info("Cannot find Instrumentation Settings for the signal : " + vmmSignal.getAcronym());
                return;
            }
            // set the instrumentation settings of the signal
            InstrumentationSettingsConfigureCommand instrumentationSettingsConfigureCommand = new InstrumentationSettingsConfigureCommand(
                vmmSignal, instrSettings);
            try {
                // Any value returned by the invoker is ignored; only a CommandInvokerException is
                // handled.
                CommandHelper.getCommandInvoker().invoke(instrumentationSettingsConfigureCommand);
            } catch (CommandInvokerException e) {
                LOG.error("InstrumentationSettingsConfigureCommand failed", e);
            }
        }
    }
}

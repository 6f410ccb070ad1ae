package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.otx.command.AbstractCommand;

/**
 * The Instrumentation Settings configure command is used to configure the the signal with the display settings
 */
public class InstrumentationSettingsConfigureCommand extends AbstractCommand<InstrumentationSettingsCommandReceiver, Void, RuntimeException>
{
    /**
     * Both references are stored as given, so the receiver configures the caller's own signal
     * object rather than a copy; null for either is not checked here.
     */
    private VMMSignal runtimeSignal = null;
    private InstrumentationSettings instrumentationSettings;

    /**
     * Requires runtime signal and instrumentationSettings
     *
     * @param vmmSignal hmi signals to configure
     * @param instrumentationSettings settings to use for display
     */
    public InstrumentationSettingsConfigureCommand(VMMSignal vmmSignal, InstrumentationSettings instrumentationSettings)
    {
        this.runtimeSignal = vmmSignal;
        this.instrumentationSettings = instrumentationSettings;
    }

    @Override
    public Void execute(InstrumentationSettingsCommandReceiver instrumentationSettingsCommandReceiver)
    {
        // Returns null; no success or failure is reported back.
        instrumentationSettingsCommandReceiver.configureInstrumentationSettings(runtimeSignal, instrumentationSettings);
        return null;
    }
}

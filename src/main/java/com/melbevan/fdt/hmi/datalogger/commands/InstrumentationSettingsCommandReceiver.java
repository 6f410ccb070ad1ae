package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;

/**
 * A command that is used to configure the instrumentation
 */
public interface InstrumentationSettingsCommandReceiver
{
    /**
     * Configure the Instrumentation Settings for the runtime signal
     *
     * @param runtimeSignal - hmi signals to be configured with settings
     * @param instrumentationSettings - settings for all the signals for display for the module
     */
    void configureInstrumentationSettings(VMMSignal runtimeSignal, InstrumentationSettings instrumentationSettings);
}

/*
 * Wraps one ignition state value, read from the argument array under IGNITION_STATE by the integer
 * lookup and kept as a boxed Long.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IgnitionStateArguments extends HmiScreenArguments
{
    private static final transient Logger LOG = LoggerFactory.getLogger(IgnitionStateArguments.class);

    @JsonProperty("IGNITION_STATE")
    private Long ignitionState = null;

    public Long getIgnitionState()
    {
        return ignitionState;
    }

    /**
     * Passes false for etis and leaves ignitionState null, so callers must null-check
     * getIgnitionState before unboxing it.
     */
    public IgnitionStateArguments()
    {
        super(false);
    }

    public IgnitionStateArguments(boolean etis, Argument... args)
    {
        super(etis);
        this.ignitionState = getIntegerArgument("IGNITION_STATE", args);
    }
}

/*
 * Extends the generic multi-PID arguments with a list of OSC entries. super(etis, args) runs first
 * on the same array, then OSC_PARAMETERS is read from it and a final getter returns it as stored.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

public class GfdrsOutputStateControlArguments extends GFdrsGenericMultiPidArguments
{
    // OSC struct list
    @JsonProperty("OSC_PARAMETERS")
    private List<OSCData> oscParameters;

    public final List<OSCData> getOscParameters()
    {
        return oscParameters;
    }

    public GfdrsOutputStateControlArguments(boolean etis, Argument... args)
    {
        super(etis, args);

        this.oscParameters = getOscParameterArgument("OSC_PARAMETERS", args);
    }
}

/*
 * Carries the read-PID screen arguments of the parent class plus one title list. The constructor
 * reads that list from the argument array under READ_PID_TITLE, which is also the name Jackson
 * writes it under.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

public class GFdrsReadPIDArguments extends ReadPIDArguments
{
    // read pid title
    @JsonProperty("READ_PID_TITLE")
    private List<TextItem> readPidTitle;

    public final List<TextItem> getReadPidTitle()
    {
        return readPidTitle;
    }

    public GFdrsReadPIDArguments(boolean etis, Argument... args)
    {
        super(etis, args);
        this.readPidTitle = getTextItemListArgument("READ_PID_TITLE", args);
    }
}

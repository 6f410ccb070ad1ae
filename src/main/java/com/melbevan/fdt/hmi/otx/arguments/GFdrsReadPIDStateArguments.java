/*
 * Holds the data for a PID state screen. The parent constructor fills the base PID arguments from
 * the same array first, then this class looks up a title list and two strings by key. Each field
 * starts null and is written once in the constructor. The getters are final, so subclasses cannot
 * change what they return.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

public class GFdrsReadPIDStateArguments extends BasePIDArguments
{
    // read pid title
    @JsonProperty("READ_PID_TITLE")
    private List<TextItem> readPidTitle = null;

    @JsonProperty("PID_STATE_TITLE")
    private String pidStateTitle = null;

    @JsonProperty("PID_STATE")
    private String pidState = null;

    public final List<TextItem> getReadPidTitle()
    {
        return readPidTitle;
    }

    public final String getPidStateTitle()
    {
        return pidStateTitle;
    }

    public final String getPidState()
    {
        return pidState;
    }

    public GFdrsReadPIDStateArguments(boolean etis, Argument... args)
    {
        super(etis, args);
        this.readPidTitle = getTextItemListArgument("READ_PID_TITLE", args);
        this.pidStateTitle = getStringArgument("PID_STATE_TITLE", args);
        this.pidState = getStringArgument("PID_STATE", args);
    }

}

/*
 * Adds a title item list to the parent text arguments. The parent constructor runs on the same
 * array first, then the title is looked up under TEXT_TITLE.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

public class GFdrsTextArguments extends TextArguments
{
    // text title
    @JsonProperty("TEXT_TITLE")
    private List<TextItem> textTitle = null;

    /**
     * Returns the list stored under TEXT_TITLE.
     */
    public final List<TextItem> getReadPidTitle()
    {
        return textTitle;
    }

    public GFdrsTextArguments(boolean etis, Argument... args)
    {
        super(etis, args);
        this.textTitle = getTextItemListArgument("TEXT_TITLE", args);
    }
}

/*
 * Adds a state title and a state string to the base PID arguments. The title is accepted either as
 * a plain string or as a text-item list.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

public class ReadPIDStateArguments extends BasePIDArguments {

    @JsonProperty("PID_STATE_TITLE")
    private String pidStateTitle = "";

    @JsonProperty("PID_STATE")
    private String pidState = null;

    public final String getPidStateTitle() {
        return pidStateTitle;
    }

    public final String getPidState() {
        return pidState;
    }

    public ReadPIDStateArguments(boolean etis, Argument... args) {
        super(etis, args);

        pidStateTitle = getStringArgument("PID_STATE_TITLE", args);
        // Fall back to the title given as a text item list
        if (pidStateTitle == null || pidStateTitle.trim().isEmpty()) {
            List<TextItem> pidStateTitleList = getTextItemListArgument("PID_STATE_TITLE", args);
            // Only the first item's text is used. A null list, an empty list or a null first item
            // leaves the blank or null string in place; for example, "  " with a list of [null,
            // "Idle"] stays "  ".
            if (pidStateTitleList != null && !pidStateTitleList.isEmpty() && pidStateTitleList.get(0) != null) {
                TextItem textItem = pidStateTitleList.get(0);
                pidStateTitle = textItem.getText();
            }
        }
        pidState = getStringArgument("PID_STATE", args);
    }

}

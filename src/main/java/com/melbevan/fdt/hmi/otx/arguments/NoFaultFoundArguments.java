/*
 * Holds free-form text and an override flag for a no-fault-found screen. Both are read from
 * Argument values by key and written by Jackson under the same names.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoFaultFoundArguments extends HmiScreenArguments {

    @SuppressWarnings("unused")
    private static final transient Logger LOG = LoggerFactory.getLogger(NoFaultFoundArguments.class);

    @JsonProperty("FREE_FORM_TEXT")
    private List<TextItem> freeFormText = null;

    @JsonProperty("OVERRIDE_NO_FAULT")
    private Boolean overrideNoFault = null;

    /**
     * Passes false as the etis flag and leaves both fields null.
     */
    public NoFaultFoundArguments() {
        super(false);
    }

    public List<TextItem> getFreeFormText() {
        return freeFormText;
    }

    public Boolean getOverrideNoFault() {
        return overrideNoFault;
    }

    public NoFaultFoundArguments(boolean etis, Argument... args) {
        // Only etis goes to the parent; both values come from args in this constructor.
        super(etis);
        freeFormText = getTextItemListArgument("FREE_FORM_TEXT", args);
        overrideNoFault = getBooleanArgument("OVERRIDE_NO_FAULT", args);
    }

}

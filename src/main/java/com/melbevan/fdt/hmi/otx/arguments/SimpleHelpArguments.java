/*
 * Holds three text-item lists for a DTC help screen: description, conditions and resolution. They
 * are read by key from an Argument array and written by Jackson under the same keys.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleHelpArguments extends HmiScreenArguments {

    @SuppressWarnings("unused")
    private static final transient Logger LOG = LoggerFactory.getLogger(SimpleHelpArguments.class);

    @JsonProperty("DTC_DESCRIPTION")
    private List<TextItem> dtcDescription = null;

    @JsonProperty("DTC_CONDITIONS")
    private List<TextItem> dtcConditions = null;

    @JsonProperty("DTC_RESOLUTION")
    private List<TextItem> dtcResolution = null;

    public List<TextItem> getDtcDescription() {
        return dtcDescription;
    }

    public List<TextItem> getDtcConditions() {
        return dtcConditions;
    }

    public List<TextItem> getDtcResolution() {
        return dtcResolution;
    }

    /**
     * Sets etis to false and leaves all three lists null. Jackson can instantiate the class
     * through this constructor and then fill the annotated fields.
     */
    public SimpleHelpArguments() {
        super(false);
    }

    public SimpleHelpArguments(boolean etis, Argument... args) {
        // Only etis goes to the parent; the three lists are read from args here.
        super(etis);

        dtcDescription = getTextItemListArgument("DTC_DESCRIPTION", args);
        dtcConditions = getTextItemListArgument("DTC_CONDITIONS", args);
        dtcResolution = getTextItemListArgument("DTC_RESOLUTION", args);
    }

}

/*
 * Adds the values a write screen needs on top of BasePIDArguments: display parameters, a value, a
 * min/max flag, a control flag with its controlled value, an increment, and a third free-form
 * text. The only constructor first lets the base class read its own keys from the Argument array,
 * then reads these from the same array by key. Every getter is final, so subclasses can't change
 * what these fields return.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.DisplayParameterValues;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

public class WritePIDArguments extends BasePIDArguments
{
    @JsonProperty("DISPLAY_PARAMETERS")
    private DisplayParameterValues displayParameters = null;
    @JsonProperty("VALUE")
    private Float value = null;
    @JsonProperty("SHOW_MIN_MAX")
    private Boolean showMinMax = null;
    @JsonProperty("CONTROL")
    private Boolean control = null;
    @JsonProperty("CONTROLLED_VALUE")
    private Float controlledValue = null;
    @JsonProperty("INCREMENT")
    private Float increment = null;
    @JsonProperty("FREE_FORM_TEXT_3")
    private List<TextItem> freeFormText3 = null;

    /**
     * Overrides the base getter so callers get the value read under DISPLAY_PARAMETERS in this
     * class's constructor.
     */
    @Override
    public final DisplayParameterValues getDisplayParameters()
    {
        return displayParameters;
    }

    public final Float getValue()
    {
        return value;
    }

    public final Boolean getShowMinMax()
    {
        return showMinMax;
    }

    public final Boolean getControl()
    {
        return control;
    }

    public final Float getControlledValue()
    {
        return controlledValue;
    }

    public final Float getIncrement()
    {
        return increment;
    }

    public final List<TextItem> getFreeFormText3()
    {
        return freeFormText3;
    }

    public WritePIDArguments(boolean etis, Argument... args)
    {
        // The base class reads its keys first, from the same args array passed on unchanged.
        super(etis, args);
        // Calls the two-argument helper, not the overridden no-argument getter above.
        displayParameters = getDisplayParameters("DISPLAY_PARAMETERS", args);
        value = getFloatArgument("VALUE", args);
        showMinMax = getBooleanArgument("SHOW_MIN_MAX", args);
        control = getBooleanArgument("CONTROL", args);
        controlledValue = getFloatArgument("CONTROLLED_VALUE", args);
        // The value, controlled value and increment all go through the same float helper.
        increment = getFloatArgument("INCREMENT", args);
        freeFormText3 = getTextItemListArgument("FREE_FORM_TEXT_3", args);
    }
}

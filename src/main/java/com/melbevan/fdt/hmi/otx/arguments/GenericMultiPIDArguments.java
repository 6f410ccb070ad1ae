/*
 * Gathers the arguments for a screen that shows several PID values. After the parent constructor
 * consumes the array, five more entries are looked up by key: display parameters, float values,
 * titles and two flags. Each JSON property name equals its lookup key, so a field serializes under
 * the name it was read from.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.DisplayParameterValues;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

public class GenericMultiPIDArguments extends BasePIDArguments
{
    // display parameter
    @JsonProperty("DISPLAY_PARAMETERS")
    private List<DisplayParameterValues> displayParameters = null;

    // values
    @JsonProperty("VALUES")
    private List<Float> values = null;

    // titles
    @JsonProperty("TITLES")
    private List<String> titles = null;

    // sameXYGraphs
    @JsonProperty("SAME_XY_GRAPH")
    private Boolean sameXYGraph = null;

    // enableContinue
    @JsonProperty("ENABLE_CONTINUE")
    private Boolean enableContinue = null;

    public final List<DisplayParameterValues> getDisplayParameterList()
    {
        return displayParameters;
    }

    public final List<Float> getValues()
    {
        return values;
    }

    public final List<String> getTitles()
    {
        return titles;
    }

    /**
     * This is a boxed Boolean that starts null and stays null if the lookup gives null. Unboxing
     * it into a boolean would then throw, so callers need a null check, and the same holds for
     * getEnableContinue.
     */
    public final Boolean getSameXYGraph()
    {
        return sameXYGraph;
    }

    public final Boolean getEnableContinue()
    {
        return enableContinue;
    }

    public GenericMultiPIDArguments(boolean etis, Argument... args)
    {
        super(etis, args);

        this.displayParameters = getDisplayParameterListArgument("DISPLAY_PARAMETERS", args);
        this.values = getFloatListArgument("VALUES", args);
        this.titles = getStringListArgument("TITLES", args);
        this.sameXYGraph = getBooleanArgument("SAME_XY_GRAPH", args);
        this.enableContinue = getBooleanArgument("ENABLE_CONTINUE", args);
    }
}

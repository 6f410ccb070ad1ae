/*
 * Extends the base PID arguments with graph and value data. It holds display parameters, a list of
 * values with an integer-to-text mapping and titles, and flags for a shared XY graph and min/max
 * display. It also holds two single values, each with its own display parameters and title, plus a
 * third free-form text list. BasePIDArguments reads its keys from the same Argument array first,
 * then this constructor reads its own. Jackson writes every field under the key it was read from.
 * Getters are final, so subclasses cannot change what they return.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.DisplayParameterValues;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;
import java.util.Map;

public class ReadPIDArguments extends BasePIDArguments {

    @JsonProperty("DISPLAY_PARAMETERS")
    private DisplayParameterValues displayParameters = null;

    @JsonProperty("VALUES")
    private List<Float> values = null;

    @JsonProperty("VALUE_MAPPING")
    private Map<Integer, String> valueMapping = null;

    @JsonProperty("TITLES")
    private List<String> titles = null;

    @JsonProperty("SAME_XY_GRAPH")
    private Boolean sameXYGraph = null;

    @JsonProperty("SHOW_MIN_MAX")
    private Boolean showMinMax = null;

    @JsonProperty("DISPLAY_PARAMETERS_1")
    private DisplayParameterValues displayParameters1 = null;

    @JsonProperty("DISPLAY_PARAMETERS_2")
    private DisplayParameterValues displayParameters2 = null;

    @JsonProperty("VALUE_1")
    private Float value1 = null;

    @JsonProperty("VALUE_2")
    private Float value2 = null;

    @JsonProperty("TITLE_1")
    private String title1 = null;

    @JsonProperty("TITLE_2")
    private String title2 = null;

    @JsonProperty("FREE_FORM_TEXT_3")
    private List<TextItem> freeFormText3 = null;

    /**
     * Overrides a base-class method, so code holding a BasePIDArguments reference gets this field
     * through dynamic dispatch. The constructor uses a different, key-taking overload of the same
     * name.
     */
    @Override
    public final DisplayParameterValues getDisplayParameters() {
        return displayParameters;
    }

    public final List<Float> getValues() {
        return values;
    }

    public final Map<Integer, String> getValueMapping() {
        return valueMapping;
    }

    public final List<String> getTitles() {
        return titles;
    }

    public final Boolean getSameXYGraph() {
        return sameXYGraph;
    }

    public final Boolean getShowMinMax() {
        return showMinMax;
    }

    public final DisplayParameterValues getDisplayParameters1() {
        return displayParameters1;
    }

    public final DisplayParameterValues getDisplayParameters2() {
        return displayParameters2;
    }

    public final Float getValue1() {
        return value1;
    }

    public final Float getValue2() {
        return value2;
    }

    public final String getTitle1() {
        return title1;
    }

    public final String getTitle2() {
        return title2;
    }

    public final List<TextItem> getFreeFormText3() {
        return freeFormText3;
    }

    public ReadPIDArguments(boolean etis, Argument... args) {
        // The args are also handed to BasePIDArguments, so its fields are filled before any line
        // below runs.
        super(etis, args);

        displayParameters = getDisplayParameters("DISPLAY_PARAMETERS", args);
        values = getFloatListArgument("VALUES", args);
        // Uses a dedicated helper that yields a map keyed by Integer with String values, rather
        // than a list.
        valueMapping = getIntegerStringMapArgument("VALUE_MAPPING", args);
        titles = getStringListArgument("TITLES", args);
        sameXYGraph = getBooleanArgument("SAME_XY_GRAPH", args);
        showMinMax = getBooleanArgument("SHOW_MIN_MAX", args);
        displayParameters1 = getDisplayParameters("DISPLAY_PARAMETERS_1", args);
        displayParameters2 = getDisplayParameters("DISPLAY_PARAMETERS_2", args);
        // VALUE_1 and VALUE_2 are single Float values, kept apart from the VALUES list read above.
        value1 = getFloatArgument("VALUE_1", args);
        value2 = getFloatArgument("VALUE_2", args);
        title1 = getStringArgument("TITLE_1", args);
        title2 = getStringArgument("TITLE_2", args);
        freeFormText3 = getTextItemListArgument("FREE_FORM_TEXT_3", args);
    }

}

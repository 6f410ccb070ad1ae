/*
 * Collects what an input screen needs: two free-form text blocks, a graphic with its caption,
 * output values, input titles and the rules for the entry. Those rules are a mandatory flag, a
 * character length, an exact-length flag, a restriction string and an error message. The argument
 * constructor fills each field from the array by key, in the order the fields are declared, and
 * passes only the etis flag to the parent. Each lookup key matches the field's JSON property name.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputArguments extends HmiScreenArguments
{
    private static final transient Logger LOG = LoggerFactory.getLogger(InputArguments.class);

    @JsonProperty("FREE_FORM_TEXT_1")
    private List<TextItem> freeFormText1 = null;

    @JsonProperty("GRAPHIC")
    private String graphic = null;

    @JsonProperty("GRAPHIC_TEXT")
    private List<TextItem> graphicText = null;

    @JsonProperty("FREE_FORM_TEXT_2")
    private List<TextItem> freeFormText2 = null;

    @JsonProperty("OUTPUT_VALUES")
    private List<String> outputvalues = null;

    @JsonProperty("MANDATORY")
    private Boolean mandatory = null;

    /**
     * This boxed Long comes from the integer lookup and is null whenever that lookup gives null,
     * so check it before unboxing. characterLengthExact is a separate Boolean that may also be
     * null.
     */
    @JsonProperty("CHAR_LENGTH")
    private Long characterLength = null;

    @JsonProperty("CHAR_LENGTH_EXACT")
    private Boolean characterLengthExact = null;

    @JsonProperty("INPUT_TITLES")
    private List<String> inputTitles = null;

    @JsonProperty("RESTRICTION")
    private String restriction = null;

    @JsonProperty("ERROR_MESSAGE")
    private String errorMessage = null;

    /**
     * @return the freeFormText
     */
    public List<TextItem> getFreeFormText1()
    {
        return freeFormText1;
    }

    /**
     * @return the Graphic
     */
    public String getGraphic()
    {
        return graphic;
    }

    /**
     * @return the GraphicText
     */
    public List<TextItem> getGraphicText()
    {
        return graphicText;
    }

    /**
     * @return the freeFormText
     */
    public List<TextItem> getFreeFormText2()
    {
        return freeFormText2;
    }

    /**
     * @return the outputvalues
     */
    public List<String> getOutputvalues()
    {
        return outputvalues;
    }

    /**
     * @return the Mandatory
     */
    public Boolean getMandatory()
    {
        return mandatory;
    }

    /**
     * @return the characterLength
     */
    public Long getCharacterLength()
    {
        return characterLength;
    }

    /**
     * @return the characterLengthExact
     */
    public Boolean getCharacterLengthExact()
    {
        return characterLengthExact;
    }

    /**
     * @return the inputTitles
     */
    public List<String> getInputTitles()
    {
        return inputTitles;
    }

    /**
     * The no-argument form passes false for etis and leaves every field null.
     */
    public InputArguments()
    {
        super(false);
    }

    public InputArguments(boolean etis, Argument... args)
    {
        super(etis);
        this.freeFormText1 = getTextItemListArgument("FREE_FORM_TEXT_1", args);
        // The graphic goes through the graphics lookup rather than the string one, though both
        // results are stored as Strings.
        this.graphic = getGraphicsArgument("GRAPHIC", args);
        this.graphicText = getTextItemListArgument("GRAPHIC_TEXT", args);
        this.freeFormText2 = getTextItemListArgument("FREE_FORM_TEXT_2", args);
        this.outputvalues = getStringListArgument("OUTPUT_VALUES", args);
        this.mandatory = getBooleanArgument("MANDATORY", args);
        this.characterLength = getIntegerArgument("CHAR_LENGTH", args);
        this.characterLengthExact = getBooleanArgument("CHAR_LENGTH_EXACT", args);
        this.inputTitles = getStringListArgument("INPUT_TITLES", args);
        this.restriction = getStringArgument("RESTRICTION", args);
        this.errorMessage = getStringArgument("ERROR_MESSAGE", args);
    }
}

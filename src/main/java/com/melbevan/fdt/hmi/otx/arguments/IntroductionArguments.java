/*
 * Holds the content of an introduction screen: two free-form text blocks, a graphic with its
 * caption text, an exit-button flag and a user action string. The argument constructor fills each
 * field from the array by key, with the graphic going through the graphics-specific lookup. It
 * hands the parent only the etis flag. JSON property names equal the lookup keys.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntroductionArguments extends HmiScreenArguments
{
    private static final transient Logger LOG = LoggerFactory.getLogger(IntroductionArguments.class);

    @JsonProperty("FREE_FORM_TEXT_1")
    private List<TextItem> freeFormText1 = null;

    @JsonProperty("GRAPHIC")
    private String graphic = null;

    @JsonProperty("GRAPHIC_TEXT")
    private List<TextItem> graphicText = null;

    @JsonProperty("FREE_FORM_TEXT_2")
    private List<TextItem> freeFormText2 = null;

    /**
     * This is a boxed Boolean. It is null when built by the no-argument constructor or when the
     * lookup returns null, so avoid unboxing it directly.
     */
    @JsonProperty("HAS_EXIT_BUTTON")
    private Boolean hasExitButton = null;

    @JsonProperty("USER_ACTION")
    private String userAction = null;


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
     * @return the Has Exit Button
     */
    public Boolean getHasExitButton()
    {
        return hasExitButton;
    }

    /**
     * @return the User Action
     */
    public String getUserAction()
    {
        return userAction;
    }

    /**
     * Passes false for etis and leaves all six fields null, which is the state Jackson starts from
     * when it uses a no-argument constructor.
     */
    public IntroductionArguments()
    {
        super(false);
    }

    public IntroductionArguments(boolean etis, Argument... args)
    {
        super(etis);
        this.freeFormText1 = getTextItemListArgument("FREE_FORM_TEXT_1", args);
        this.graphic = getGraphicsArgument("GRAPHIC", args);
        this.graphicText = getTextItemListArgument("GRAPHIC_TEXT", args);
        this.freeFormText2 = getTextItemListArgument("FREE_FORM_TEXT_2", args);
        this.hasExitButton = getBooleanArgument("HAS_EXIT_BUTTON", args);
        this.userAction = getStringArgument("USER_ACTION", args);
    }

}

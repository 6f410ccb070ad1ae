/*
 * Collects the inputs of a multimedia screen: a title, a graphic, graphic text, free-form text, a
 * question, a user action and a goto selection. The constructor pulls each value out of the
 * supplied Argument array by key. Each key matches the field's @JsonProperty name, so the key a
 * value is read from is also the key Jackson writes it under.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultimediaArguments extends HmiScreenArguments {

    @SuppressWarnings("unused")
    private static final transient Logger LOG = LoggerFactory.getLogger(IntroductionArguments.class);

    @JsonProperty("MULTIMEDIA_TITLE")
    private List<TextItem> multimediaTitle = null;

    @JsonProperty("MULTIMEDIA_GRAPHIC")
    private String graphic = null;

    @JsonProperty("GRAPHIC_TEXT")
    private List<TextItem> graphicText;

    @JsonProperty("FREE_FORM_TEXT")
    private List<TextItem> freeFormText;

    @JsonProperty("QUESTION")
    private List<TextItem> question;

    @JsonProperty("USER_ACTION")
    private String userAction = null;

    @JsonProperty("MULTI_GOTO_SELECTION")
    private Long multiGoto = null;

    public List<TextItem> getMultimediaTitle() {
        return multimediaTitle;
    }

    public String getGraphic() {
        return graphic;
    }

    public List<TextItem> getGraphicText() {
        return graphicText;
    }

    public List<TextItem> getFreeFormTest() {
        return freeFormText;
    }

    public List<TextItem> getQuestion() {
        return question;
    }

    public String getUserAction() {
        return userAction;
    }

    public Long getMultiGoto() {
        return multiGoto;
    }

    public MultimediaArguments(boolean etis, Argument... args) {
        // Only the etis flag goes to HmiScreenArguments, so every value below is read here rather
        // than by the parent.
        super(etis);

        multimediaTitle = getTextItemListArgument("MULTIMEDIA_TITLE", args);
        // The graphic is fetched with the graphics helper instead of the plain string reader,
        // though it is stored as a String.
        graphic = getGraphicsArgument("MULTIMEDIA_GRAPHIC", args);
        graphicText = getTextItemListArgument("GRAPHIC_TEXT", args);
        freeFormText = getTextItemListArgument("FREE_FORM_TEXT", args);
        question = getTextItemListArgument("QUESTION", args);
        userAction = getStringArgument("USER_ACTION", args);
        multiGoto = getIntegerArgument("MULTI_GOTO_SELECTION", args);
    }

}

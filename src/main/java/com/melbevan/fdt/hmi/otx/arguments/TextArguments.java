/*
 * Carries the arguments of a plain text screen: free-form text, a question, a user action and a
 * multi-goto selection. The varargs constructor reads each one from the Argument array by key, and
 * the no-argument constructor leaves them all null.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

public class TextArguments extends HmiScreenArguments
{
    @JsonProperty("FREE_FORM_TEXT")
    private List<TextItem> freeFormText;
    /**
     * Written to JSON as MULTI_GOTO_SELECTION even though the field and its getter use the shorter
     * name multiGoto.
     */
    @JsonProperty("MULTI_GOTO_SELECTION")
    private Long multiGoto = null;
    @JsonProperty("USER_ACTION")
    private String userAction = null;
    @JsonProperty("QUESTION")
    private List<TextItem> question;

    public List<TextItem> getFreeFormText()
    {
        return freeFormText;
    }

    public Long getMultiGoto()
    {
        return multiGoto;
    }

    public String getUserAction()
    {
        return userAction;
    }

    public List<TextItem> getQuestion()
    {
        return question;
    }

    public TextArguments()
    {
        super(false);
    }

    /**
     * Reads the keys in the same way as SimpleTSBArguments, but without the TSB fields.
     */
    public TextArguments(boolean etis, Argument... args)
    {
        super(etis);
        freeFormText = getTextItemListArgument("FREE_FORM_TEXT", args);
        multiGoto = getIntegerArgument("MULTI_GOTO_SELECTION", args);
        userAction = getStringArgument("USER_ACTION", args);
        question = getTextItemListArgument("QUESTION", args);
    }
}

/*
 * Carries the arguments of a screen that shows free-form text, a TSB declaration with its URL, a
 * question, a user action and a multi-goto selection. The varargs constructor pulls each value out
 * of the Argument array by key through inherited helpers, and every key matches the field's
 * JsonProperty name, so the keyed path and Jackson fill the same fields. The no-argument
 * constructor leaves every field null.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TSBDeclaration;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleTSBArguments extends HmiScreenArguments
{
    private static final transient Logger LOG = LoggerFactory.getLogger(SimpleTSBArguments.class);

    @JsonProperty("FREE_FORM_TEXT")
    private List<TextItem> freeFormText = null;
    @JsonProperty("TSB_VALUE")
    private TSBDeclaration tsbValue = null;
    @JsonProperty("TSB_URL")
    private String tsbUrl = null;
    @JsonProperty("QUESTION")
    private List<TextItem> question;
    @JsonProperty("USER_ACTION")
    private String userAction = null;
    /**
     * Read through getIntegerArgument, whose result must be assignable to Long for this field.
     */
    @JsonProperty("MULTI_GOTO_SELECTION")
    private Long multiGotoSelection = null;

    public List<TextItem> getFreeFormText()
    {
        return freeFormText;
    }

    public TSBDeclaration getTsbValue()
    {
        return tsbValue;
    }

    public String getTsbUrl()
    {
        return tsbUrl;
    }

    public List<TextItem> getQuestion()
    {
        return question;
    }

    public String getUserAction()
    {
        return userAction;
    }

    public Long getMultiGotoSelection()
    {
        return multiGotoSelection;
    }

    public SimpleTSBArguments()
    {
        // The no-argument path always passes false as the etis flag to the base class.
        super(false);
    }

    public SimpleTSBArguments(boolean etis, Argument... args)
    {
        super(etis);
        freeFormText = getTextItemListArgument("FREE_FORM_TEXT", args);
        tsbValue = getTSBDeclarationArgument("TSB_VALUE", args);
        tsbUrl = getStringArgument("TSB_URL", args);
        question = getTextItemListArgument("QUESTION", args);
        userAction = getStringArgument("USER_ACTION", args);
        // The key is MULTI_GOTO_SELECTION, the same name the field carries in JSON, even though
        // the field is typed Long and read through the integer helper.
        multiGotoSelection = getIntegerArgument("MULTI_GOTO_SELECTION", args);
    }
}

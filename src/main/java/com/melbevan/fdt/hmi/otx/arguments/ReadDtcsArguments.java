/*
 * Carries the inputs of a DTC-reading screen: instructions, module name, flags for showing codes
 * and for a pressed read, a status string, a question, a user action and a goto selection. The
 * full constructor takes each value from the Argument array by key, and Jackson writes each field
 * under that same key. The no-argument constructor sets etis to false and leaves every field null.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadDtcsArguments extends HmiScreenArguments {

    @SuppressWarnings("unused")
    private static final transient Logger LOG = LoggerFactory.getLogger(ReadDtcsArguments.class);

    @JsonProperty("INSTRUCTIONS")
    private List<TextItem> instructions = null;

    @JsonProperty("MODULE_NAME")
    private String moduleName = null;

    @JsonProperty("SHOW_DTCS")
    private Boolean showDTCs = null;

    @JsonProperty("READ_PRESSED")
    private Boolean readPressed = null;

    @JsonProperty("STATUS")
    private String status = null;

    @JsonProperty("QUESTION")
    private List<TextItem> question = null;

    @JsonProperty("USER_ACTION")
    private String userAction = null;

    @JsonProperty("MULTI_GOTO_SELECTION")
    private Long multiGotoSelection = null;

    public List<TextItem> getInstructions() {
        return instructions;
    }

    public String getModuleName() {
        return moduleName;
    }

    public Boolean getShowDTCs() {
        return showDTCs;
    }

    public Boolean getReadPressed() {
        return readPressed;
    }

    public String getStatus() {
        return status;
    }

    public List<TextItem> getQuestion() {
        return question;
    }

    public String getUserAction() {
        return userAction;
    }

    public Long getMultiGotoSelection() {
        return multiGotoSelection;
    }

    /**
     * Every field stays null. Jackson can create an instance through this constructor and then set
     * the annotated private fields directly.
     */
    public ReadDtcsArguments() {
        super(false);
    }

    public ReadDtcsArguments(boolean etis, Argument... args) {
        // The parent receives only the etis flag; all eight values below are read from args in
        // this constructor.
        super(etis);

        instructions = getTextItemListArgument("INSTRUCTIONS", args);
        moduleName = getStringArgument("MODULE_NAME", args);
        showDTCs = getBooleanArgument("SHOW_DTCS", args);
        readPressed = getBooleanArgument("READ_PRESSED", args);
        status = getStringArgument("STATUS", args);
        question = getTextItemListArgument("QUESTION", args);
        userAction = getStringArgument("USER_ACTION", args);
        multiGotoSelection = getIntegerArgument("MULTI_GOTO_SELECTION", args);
    }

}

/*
 * Carries the same eight DTC-screen inputs, under the same keys, as the read-DTCs arguments class.
 * The constructor fills them from an Argument array, and Jackson writes them under matching names.
 * The class also exposes its static logger through a public accessor.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadDtcsV2Arguments extends HmiScreenArguments {

    /**
     * LOG is a static final set when the class initializes, so every call returns the same logger
     * instance.
     */
    public static Logger getLog() {
		return LOG;
	}

	@SuppressWarnings("unused")
    private static final transient Logger LOG = LoggerFactory.getLogger(ReadDtcsV2Arguments.class);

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

    public Boolean getReadPressed() {
        return readPressed;
    }

    public String getStatus() {
        return status;
    }

    public String getUserAction() {
        return userAction;
    }

    public String getModuleName() {
        return moduleName;
    }

    public Boolean getShowDTCs() {
        return showDTCs;
    }

    public List<TextItem> getQuestion() {
        return question;
    }

    /**
     * Every field stays null. Jackson can build an instance through this constructor and then fill
     * the annotated private fields.
     */
    public ReadDtcsV2Arguments() {
        super(false);
    }

    /**
     * Only etis is passed up; all eight values are read from args below.
     */
    public ReadDtcsV2Arguments(boolean etis, Argument... args) {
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

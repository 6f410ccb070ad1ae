/*
 * Carries the inputs of a self-test screen: instructions, a DTC list, module name and routine
 * time. It also holds flags for showing codes, a pressed read, test completion and retry, plus a
 * status string, a question, a user action and a goto selection. The constructor reads each value
 * from the Argument array by key, and Jackson writes each field under the same key.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.apps.otx.utils.types.runtime.TextItem;
import com.melbevan.etis.runtime.apps.otx.utils.types.vehicleid.DtcWrapper;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunSelfTestArguments extends HmiScreenArguments {

    @SuppressWarnings("unused")
    private static final transient Logger LOG = LoggerFactory.getLogger(RunSelfTestArguments.class);

    @JsonProperty("INSTRUCTIONS")
    private List<TextItem> instructions = null;

    /**
     * Holds DtcWrapper objects read with the DTC-list helper, not text items.
     */
    @JsonProperty("DTC_LIST")
    private List<DtcWrapper> dtcList = null;

    @JsonProperty("MODULE_NAME")
    private String moduleName = null;

    /**
     * A Float read with getFloatArgument, so a fractional routine time is kept.
     */
    @JsonProperty("ROUTINE_TIME")
    private Float routineTime = null;

    @JsonProperty("SHOW_DTCS")
    private Boolean showDTCs = null;

    @JsonProperty("READ_PRESSED")
    private Boolean readPressed = null;

    @JsonProperty("TEST_COMPLETE")
    private Boolean testComplete = null;

    @JsonProperty("STATUS")
    private String status = null;

    @JsonProperty("QUESTION")
    private List<TextItem> question = null;

    @JsonProperty("USER_ACTION")
    private String userAction = null;

    @JsonProperty("ALLOW_RETRY")
    private Boolean allowRetry = null;

    @JsonProperty("MULTI_GOTO_SELECTION")
    private Long multiGotoSelection = null;

    public List<TextItem> getInstructions() {
        return instructions;
    }

    public List<DtcWrapper> getDtcList() {
        return dtcList;
    }

    public String getModuleName() {
        return moduleName;
    }

    public Boolean getShowDTCs() {
        return showDTCs;
    }

    public Boolean getAllowRetry() {
        return allowRetry;
    }

    public Boolean getReadPressed() {
        return readPressed;
    }

    public Boolean getTestComplete() {
        return testComplete;
    }

    public String getStatus() {
        return status;
    }

    public Float getRoutineTime() {
        return routineTime;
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
     * Sets etis to false and leaves all twelve fields null. Jackson can create an instance through
     * this constructor before setting the annotated fields.
     */
    public RunSelfTestArguments() {
        super(false);
    }

    public RunSelfTestArguments(boolean etis, Argument... args) {
        // The parent receives only the etis flag; all twelve values below are read from args here.
        super(etis);

        instructions = getTextItemListArgument("INSTRUCTIONS", args);
        dtcList = getDtcListArgument("DTC_LIST", args);
        testComplete = getBooleanArgument("TEST_COMPLETE", args);
        moduleName = getStringArgument("MODULE_NAME", args);
        routineTime = getFloatArgument("ROUTINE_TIME", args);
        showDTCs = getBooleanArgument("SHOW_DTCS", args);
        allowRetry = getBooleanArgument("ALLOW_RETRY", args);
        readPressed = getBooleanArgument("READ_PRESSED", args);
        status = getStringArgument("STATUS", args);
        question = getTextItemListArgument("QUESTION", args);
        userAction = getStringArgument("USER_ACTION", args);
        multiGotoSelection = getIntegerArgument("MULTI_GOTO_SELECTION", args);
    }

}

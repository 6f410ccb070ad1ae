/*
 * Carries progress-screen inputs: title, message, task, remaining time, a numeric progress value,
 * and flags for cancel and confirm-on-complete. The full constructor reads each value by key from
 * the Argument array, and Jackson writes each field under the same key. The no-argument
 * constructor sets etis to false and leaves every field null.
 */
package com.melbevan.fdt.hmi.otx.arguments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleProgressArguments extends HmiScreenArguments {

    @SuppressWarnings("unused")
    private static final transient Logger LOG = LoggerFactory.getLogger(SimpleProgressArguments.class);

    @JsonProperty("PROGRESS_TITLE")
    private String progressTitle = null;

    @JsonProperty("PROGRESS_MESSAGE")
    private String progressMessage = null;

    @JsonProperty("PROGRESS_TASK")
    private String progressTask = null;

    /**
     * Remaining time is kept as a String read with the plain string helper, so it is passed on as
     * given rather than as a number.
     */
    @JsonProperty("REMAINING_TIME")
    private String remainingTime = null;

    /**
     * A Long filled through getIntegerArgument, so it holds whole numbers only; no range is
     * enforced here.
     */
    @JsonProperty("PROGRESS_VALUE")
    private Long progressValue = null;

    @JsonProperty("PROGRESS_ALLOW_CANCEL")
    private Boolean progressAllowCancel = null;

    @JsonProperty("PROGRESS_CONFIRM_ON_COMPLETE")
    private Boolean progressConfirmOnComplete = null;

    public String getProgressTitle() {
        return progressTitle;
    }

    public String getProgressMessage() {
        return progressMessage;
    }

    public String getProgresTask() {
        return progressTask;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public Long getProgressValue() {
        return progressValue;
    }

    public Boolean getProgressAllowCancel() {
        return progressAllowCancel;
    }

    public Boolean getProgressConfirmOnComplete() {
        return progressConfirmOnComplete;
    }

    public SimpleProgressArguments() {
        super(false);
    }

    public SimpleProgressArguments(boolean etis, Argument... args) {
        // Only etis is passed to HmiScreenArguments; all seven values are read from args in this
        // constructor.
        super(etis);

        progressTitle = getStringArgument("PROGRESS_TITLE", args);
        progressMessage = getStringArgument("PROGRESS_MESSAGE", args);
        progressTask = getStringArgument("PROGRESS_TASK", args);
        progressValue = getIntegerArgument("PROGRESS_VALUE", args);
        progressAllowCancel = getBooleanArgument("PROGRESS_ALLOW_CANCEL", args);
        progressConfirmOnComplete = getBooleanArgument("PROGRESS_CONFIRM_ON_COMPLETE", args);
        remainingTime = getStringArgument("REMAINING_TIME", args);
    }

}

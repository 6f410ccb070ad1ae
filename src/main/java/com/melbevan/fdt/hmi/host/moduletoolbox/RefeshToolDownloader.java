/*
 * A ToolDownloader whose download step sends an UpdateApplication command for the tool's app.
 * Network-test-required and aborted exceptions go back to the caller, while invoker and runtime
 * failures go to the inherited handleInvokeFailure along with the attempt number. After success,
 * or after a handled failure, a tool-action event is logged if the tool has one specific procuid.
 * The result is true only when the command returned without throwing.
 */
package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.otx.command.exception.FdrsRuntimeException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.application.ApplicationDownloadAbortedException;
import com.melbevan.otx.services.application.NetworkTestRequiredException;
import com.melbevan.otx.services.application.command.UpdateApplication;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ToolDownloader class for re-fresh
 */
public class RefeshToolDownloader extends ToolDownloader {

    private static final transient Logger LOG = LoggerFactory.getLogger(RefeshToolDownloader.class);

    public RefeshToolDownloader(Tool tool) {
        super(tool);
    }

    @Override
    protected boolean invokeApplicationService(CommandInvoker invoker, int downloadAttempt) {

        boolean isSuccess = false;

        try {
            // The command's return value is ignored; success means only that no exception was
            // thrown.
            invoker.invoke(new UpdateApplication(tool.getApp()));
            isSuccess = true;

        } catch (NetworkTestRequiredException e) {
            LOG.info("RefreshToolDownloader : {}", e.getMessage());
            // Rethrowing here skips refreshTools, so no event is logged for these cases.
            throw e;

        } catch (ApplicationDownloadAbortedException e) {
            LOG.info("RefeshToolDownloader : " + e.getMessage());
            throw e;

        } catch (CommandInvokerException | FdrsRuntimeException e) {
            LOG.info("RefeshToolDownloader : " + e.getMessage());
            // If handleInvokeFailure returns normally, execution continues with isSuccess still
            // false.
            handleInvokeFailure(e, downloadAttempt);

        }
        // Runs after success and after a handled failure alike.
        refreshTools();
        return isSuccess;
    }

    /**
     * Log IDS event for tool action when the refreshed tool is the self test.
     */
    private void refreshTools() {
        // Requires an exact procuid match; any other tool logs nothing.
        if (tool.getApp().getProcUid().equals("G1823198")) {
            logToolActionEvent("Self Test Refresh", "");
        }
    }

    /**
     * Log IDS event for tool action
     * @param action   String
     * @param errorMsg String
     */
    private void logToolActionEvent(String action, String errorMsg) {
        // The event carries the given action and the fixed tool name "ToolBox"; the only caller
        // passes an empty error message.
        ToolActionType toolActionType = new ToolActionType();
        toolActionType.setActionType(action);
        toolActionType.setToolName("ToolBox");
        ToolActionEventLogger.generateEventForToolAction(toolActionType, errorMsg);
    }

}

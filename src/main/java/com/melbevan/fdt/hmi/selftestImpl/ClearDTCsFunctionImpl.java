/*
 * Handles a request to clear DTCs. When the application's current view is a self-test view, it
 * logs a tool action event, parses the JSON test selections in the first argument, and maps the
 * numeric second argument to a clear type. It then hands both to the view. The event is built from
 * the application's session results and self-test results, not from the parsed argument. For any
 * other view nothing happens and null is returned.
 */
package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.application.core.dtc.DTCClearType;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.fdt.hmi.core.variables.SelfTestSelection;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolItemType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolItemsType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is implementation of Clear DTCs function.
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class ClearDTCsFunctionImpl {
    private static final Logger LOG = LoggerFactory.getLogger(ClearDTCsFunctionImpl.class);

    /**
     * Supplies the view, the session results and the module results that both methods read.
     */
    private SelfTestHmiApplication selfTestHmiApplication;

    public ClearDTCsFunctionImpl(SelfTestHmiApplication selfTestHmiApplication) {
        this.selfTestHmiApplication = selfTestHmiApplication;
    }

    /**
     * Expects arguments[0] to be a JSON string of test selections and arguments[1] a Double clear
     * code; always returns null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public Object function(Object[] arguments) {
        HmiApplicationView view = selfTestHmiApplication.getHmiApplicationView();
        // Only a self-test view can receive the clear notification, so for other views even the
        // event logging is skipped.
        if (view instanceof SelfTestApplicationView) {
            // Generate Tool Action Event when clear button pressed
            generateToolActionEvent();
            // Stays an empty list if parsing fails, so the view is still notified, just with no
            // tests.
            List<SelfTestSelection> testsToBeClearedAndRerun = new ArrayList<SelfTestSelection>();
            try {
                testsToBeClearedAndRerun = new ObjectMapper().readValue((String) arguments[0], new TypeReference<List<SelfTestSelection>>() {
                });
            } catch (IOException e) {
                LOG.error("Failed to read a TypeReference", e);
            }
            LOG.info("Clear DTCS data from the Javascript.....{}", arguments[0]);
            // A second argument that is not a Double throws ClassCastException here, after the
            // event has already been logged.
            Double type = (Double) arguments[1];

            DTCClearType cleartype;
            // intValue truncates, so 1.7 selects case 1 (clear and rerun CMDTCs); any code outside
            // 0 to 2, such as 5 or -1, falls back to a plain clear.
            switch (type.intValue()) {
                case 0:
                    cleartype = DTCClearType.ClearDTCs;
                    break;
                case 1:
                    cleartype = DTCClearType.ClearAndRerunCMDTCs;
                    break;
                case 2:
                    cleartype = DTCClearType.ClearAndRerunAll;
                    break;
                default:
                    cleartype = DTCClearType.ClearDTCs;
                    break;
            }

            ((SelfTestApplicationView) view).notifyClearDTC(testsToBeClearedAndRerun, cleartype);
        }
        return null;

    }


    // This function generates tool action event for each selected test
    private void generateToolActionEvent() {
        ToolActionType toolAction = new ToolActionType();
        toolAction.setToolName("Selftest");
        toolAction.setActionType("Clear And Retest");

        ToolItemsType toolItems = new ToolItemsType();

        // When all CMDTCs are flagged, a single item with module ALL is recorded, and its test
        // type depends on the toolbox's view-CMDTCs setting; otherwise there is one item per
        // module result, carrying that module's selected test id.
        if (selfTestHmiApplication.getSelfTestSessionResults().isAllCMDTCs()) {
            ToolItemType toolItem = new ToolItemType();

            if (ToolboxManagerSingleton.getInstance().getViewCMDTCs()) {
                toolItem.setTestType("View CMDTCS");
            } else {
                toolItem.setTestType("Run ALL CMDTCS");
            }

            toolItem.setModule("ALL");
            toolItems.getToolItem().add(toolItem);
        } else {
            // An empty results list produces an event with no tool items.
            for (ModuleDTCInfo dtcInfo : selfTestHmiApplication.getSelfTestResults()) {
                ToolItemType toolItem = new ToolItemType();
                toolItem.setTestType(dtcInfo.getSelectedTestId());
                toolItem.setModule(dtcInfo.getModule());
                toolItems.getToolItem().add(toolItem);
            }
        }
        toolAction.setToolItems(toolItems);
        ToolActionEventLogger.generateEventForToolAction(toolAction, "G1823198");
    }
}

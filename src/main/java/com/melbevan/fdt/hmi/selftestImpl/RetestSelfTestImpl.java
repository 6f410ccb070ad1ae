/*
 * Starts a retest of selected modules from the front end. When the current view is a
 * SelfTestApplicationView, it may log a tool action event, reads the first argument as a JSON
 * array of strings and passes that list to the view's retestModule; the arguments array is
 * returned either way. The event holds either one all-modules CMDTC item or one item per module
 * result, depending on the session's CMDTC flag.
 */
package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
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
 * The Class Retest self test implementation.
 */
public class RetestSelfTestImpl {

	private static final transient Logger LOG = LoggerFactory.getLogger(GetTestResultsFunctionImpl.class);
	private SelfTestHmiApplication selfTestHmiApplication;

	public RetestSelfTestImpl(SelfTestHmiApplication selfTestHmiApplication) {
		this.selfTestHmiApplication = selfTestHmiApplication;

	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
	public Object function(Object[] arguments) {

		final HmiApplicationView hmiApplicationView = selfTestHmiApplication.getHmiApplicationView();
		if (hmiApplicationView instanceof SelfTestApplicationView) {
			// a true second argument skips the tool action event
			if (!((Boolean)arguments[1])) {
			generateToolActionEvent();
			}

			// Starting with an empty list means an unreadable first argument still reaches
			// retestModule, with no modules, after the error is logged.
			List<String> list = new ArrayList<String>();
			try {
				list = (new ObjectMapper()).readValue((String) arguments[0], new TypeReference<List<String>>() {
				});
			} catch (IOException e) {
				LOG.error("Failed to read a TypeReference", e);
			}

			((SelfTestApplicationView) hmiApplicationView).retestModule(list);

			LOG.info("This is the stuff coming back" + arguments[0]);

		}

		return arguments;

	}
	
    /**
     * The CMDTC flag read below is the one GetTestResultsFunctionImpl sets on the session results,
     * so the event follows the last results request.
     */
    private void generateToolActionEvent() {
        final ToolActionType toolActionType = new ToolActionType();
        toolActionType.setToolName("Selftest");
        toolActionType.setActionType("Retest");
        final ToolItemsType toolItemsType = new ToolItemsType();
        ToolItemType toolItemType;
        
        //generate only one event for CMDTCs
        if(selfTestHmiApplication.getSelfTestSessionResults().isAllCMDTCs()){
            toolItemType = new ToolItemType();
            // The toolbox setting decides whether the single item records viewing or running all
            // CMDTCs.
            if (ToolboxManagerSingleton.getInstance().getViewCMDTCs()) {
                toolItemType.setTestType("View CMDTCS");
            } else {
                toolItemType.setTestType("Run ALL CMDTCS");
            }
            toolItemType.setModule("ALL");
            toolItemsType.getToolItem().add(toolItemType);
        } else {
        
            // Adds one item per module result, with that module's selected test id as the test
            // type; an empty result list yields an event with no items.
            for (ModuleDTCInfo moduleDtcInfo : selfTestHmiApplication.getSelfTestResults()) {
                toolItemType = new ToolItemType();
                toolItemType.setTestType(moduleDtcInfo.getSelectedTestId());
                toolItemType.setModule(moduleDtcInfo.getModule());
                toolItemsType.getToolItem().add(toolItemType);
            }
        }        
        toolActionType.setToolItems(toolItemsType);
        ToolActionEventLogger.generateEventForToolAction(toolActionType, "G1823198");
    
    }

}

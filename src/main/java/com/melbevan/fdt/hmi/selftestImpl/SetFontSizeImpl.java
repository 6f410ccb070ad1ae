package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolItemType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolItemsType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler called when the font size is changed in the web view. The new font size and whether it was increased are
 * passed as arguments to this handler.
 * 
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class SetFontSizeImpl
{
    private static final Logger LOG = LoggerFactory.getLogger(SetFontSizeImpl.class);

    private SelfTestHmiApplication selfTestHmiApplication;

    /**
     * Constructor.
     * 
     * @param hmiApplication
     *            The HmiApplication for this self test web view.
     */
    public SetFontSizeImpl(SelfTestHmiApplication hmiApplication)
    {
        this.selfTestHmiApplication = hmiApplication;
    }

    /**
     * Sets the font size and logs the tool action.
     * 
     * @param arguments
     *            passed by the browser.
     * @return The arguments that were passed in.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public Object function(Object[] arguments)
    {
    	LOG.debug("SetFontSizeImpl..");
    	// The cast requires a Double. intValue truncates toward zero, so 14.7 becomes 14.
    	Double fontSize = (Double) arguments[0];
        selfTestHmiApplication.setFontSize(fontSize.intValue());
        
        ToolActionType toolActionType = new ToolActionType();
		toolActionType.setToolName("Selftest");
	
		// true logs an increase and false a decrease. A null value throws NullPointerException on
		// unboxing.
		if ((Boolean) arguments[1]){
			toolActionType.setActionType("Increase Font size");	
		}
		else {
			toolActionType.setActionType("Decrease Font size");
		}
		
		ToolItemsType toolItemsType = new ToolItemsType();
		
		// In all-CMDTCs mode one item with module "ALL" is logged instead of one item per module.
		if(selfTestHmiApplication.getSelfTestSessionResults().isAllCMDTCs()) 
		{
			ToolItemType toolItemType = new ToolItemType();
			// SelfTestContinueFunctionImpl clears this flag when the all-CMDTCs selection is
			// confirmed.
			if(ToolboxManagerSingleton.getInstance().getViewCMDTCs()) toolItemType.setTestType("View CMDTCS");
			else toolItemType.setTestType("Run ALL CMDTCS");
			toolItemType.setModule("ALL");
			toolItemsType.getToolItem().add(toolItemType);
		}
		else 
		{
			// One item per module result. With no results the action is logged with an empty item
			// list.
			for (ModuleDTCInfo moduleDtcInfo: selfTestHmiApplication.getSelfTestResults()) 
			{ 
				ToolItemType toolItemType = new ToolItemType();
				toolItemType.setTestType(moduleDtcInfo.getSelectedTestId());
				toolItemType.setModule(moduleDtcInfo.getModule());
				toolItemsType.getToolItem().add(toolItemType);
			}
		}
		
		// Items are attached before the event is generated so the logged action carries them.
		toolActionType.setToolItems(toolItemsType);
		ToolActionEventLogger.generateEventForToolAction(toolActionType, "G1823198");
        
        return arguments;
    }
}

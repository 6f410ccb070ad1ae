/*
 * Logs a tool-action event when the user opens the description tab of the freeze frame or snapshot
 * popup in the self-test view. The page sends module, SAE code, test type and failure type as its
 * first four arguments. In an all-CMDTCs session it logs one item for module "ALL", labelled by
 * the shared view-CMDTCs flag. Otherwise the test type is worked out from the matching result row
 * and logged against the module.
 */
package com.melbevan.fdt.hmi.selftest;

import com.melbevan.fdt.hmi.core.application.ToolActionEventLogger;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolActionType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolItemType;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.ToolItemsType;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DescriptionTabinFreezeFramepopupFunction extends BrowserFunction
{
    private static final transient Logger LOG = LoggerFactory.getLogger(DescriptionTabinFreezeFramepopupFunction.class);

    private static final String JS_FUNCTION_NAME = "__fdtDescriptionTabinFreezeFramepopup";

    private final SelfTestHmiApplication selfTestHmiApplication;

    public DescriptionTabinFreezeFramepopupFunction(Browser browser, SelfTestHmiApplication selfTestHmiApplication)
    {
        super(browser, JS_FUNCTION_NAME);

		this.selfTestHmiApplication = selfTestHmiApplication;
    }

    @Override
    public Object function(Object[] arguments)
    {
        ToolActionType toolActionType = new ToolActionType();
        toolActionType.setToolName("Selftest");
        toolActionType.setActionType("Description Tab of freeze frame/snapshot popup");
        ToolItemsType toolItemsType = new ToolItemsType();

        if(selfTestHmiApplication.getSelfTestSessionResults().isAllCMDTCs())
        {
            ToolItemType toolItemType = new ToolItemType();

            // The label embeds module and SAE code: module "M" and code "C" give "View CMDTCS-M-C"
            // when the flag is on and "Run ALL CMDTCS-M-C" otherwise.
            if(ToolboxManagerSingleton.getInstance().getViewCMDTCs())
            {
                toolItemType.setTestType("View CMDTCS" + "-" + arguments[0] + "-" + arguments[1]);
            }
            else
            {
                toolItemType.setTestType("Run ALL CMDTCS" + "-" + arguments[0] + "-" + arguments[1]);
            }

            toolItemType.setModule("ALL");
            toolItemsType.getToolItem().add(toolItemType);
        }
        else
        {
            ToolItemType toolItemType = new ToolItemType();
            setTestTypeforToolItem(toolItemType,arguments);
            toolItemType.setModule((String) arguments[0]);
            toolItemsType.getToolItem().add(toolItemType);
        }

        toolActionType.setToolItems(toolItemsType);
        // The event is sent with the same fixed identifier string that the snapshot link function
        // uses.
        ToolActionEventLogger.generateEventForToolAction(toolActionType, "G1823198");
        // Nothing is returned to the page.
        return null;
    }

    /**
     * Builds "<test type>-<SAE code>". A plain test type "T" with code "C" gives "T-C". When the
     * value starts with "0x" or equals "CONT", the type comes from the matching results row. If no
     * row matches, the type stays empty and the label is just "-C".
     */
    private void setTestTypeforToolItem(ToolItemType toolItemType,Object[] arguments)
    {
        String testType = "";

        if(arguments[2].toString().indexOf("0x") == 0 || arguments[2].toString().equals("CONT"))
        {
            SortModuleTestData selectedDtc = null;

            // The loop stops at the first row that matches on module, SAE code and failure type,
            // so any later row with the same three keys is never used.
            for(SortModuleTestData sortModuleData : selfTestHmiApplication.getResultsData().getSortModuleData())
            {
                if (sortModuleData.getModule().equals(arguments[0]) && sortModuleData.getSaeCode().equals(arguments[1]) && sortModuleData.getFailureType().equals(arguments[3])) {
                    selectedDtc = sortModuleData;
                    break;
                }
            }

            if(selectedDtc != null)
            {
                testType = addTestType(arguments,selectedDtc);
            }
        }
        else
        {
            // On this path the third argument must be a string, or the cast fails.
            testType = (String)arguments[2];
        }

        toolItemType.setTestType(testType + "-" + arguments[1]);
    }

    /**
     * The base is the row's selected test type only for an "0x" argument; a "CONT" argument starts
     * from an empty base. For example, base "X" on a row with CMDTC type "CONT", mode 2 type
     * "MODE2" and mode A type "MODEA" gives "X,CMDTC,MODE2,MODEA".
     */
    private String addTestType(Object[] arguments,SortModuleTestData selectedDtc)
    {
        String testType = "";

        if(arguments[2].toString().indexOf("0x") == 0)
        {
            testType = selectedDtc.getSelectedTestType();
        }

        // This step runs before the mode suffixes because a "CMDTC" result replaces the base; if
        // it ran later, it would drop the suffixes.
        testType = getTestTypeforCONTTest(selectedDtc,arguments,testType);

        // HISTORICAL and MODE2 are both checked against the same mode 2 value, so at most one of
        // them is appended.
        if(selectedDtc.getMode2TestType().equals("HISTORICAL"))
        {
            testType = testType + ",HISTORICAL";
        }

        if(selectedDtc.getMode2TestType().equals("MODE2"))
        {
            testType = testType + ",MODE2";
        }

        if(selectedDtc.getModeATestType().equals("MODEA"))
        {
            testType = testType + ",MODEA";
        }

        return testType;
    }

    private String getTestTypeforCONTTest(SortModuleTestData selectedDtc,Object[] arguments,String testType)
    {
        // "CMDTC" replaces the base only when both the row and the argument are "CONT". Otherwise
        // ",CMDTC" is appended only for a "CONT" row, so "X" becomes "X,CMDTC"; other rows keep the base.
        if(selectedDtc.getCmdtcTestType().equals("CONT") && arguments[2].toString().equals("CONT"))
        {
            return "CMDTC";
        }
        else if(selectedDtc.getCmdtcTestType().equals("CONT"))
        {
            return testType + ",CMDTC" ;
        }

        return testType;
    }
}

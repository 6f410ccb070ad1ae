/*
 * Lets page script rerun the self test through an SWT Browser function. Before delegating to
 * RetestSelfTestImpl, each call clears the toolbox manager's view-CMDTCs flag and records a start
 * time in the application stop watch under the key "before". It then returns whatever the delegate
 * returns.
 */
package com.melbevan.fdt.hmi.selftest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.core.application.HmiApplicationStopWatch;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxManagerSingleton;
import com.melbevan.fdt.hmi.selftestImpl.RetestSelfTestImpl;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This function gets executed by scripting variable(__fdtSelfTestRetest) and re-runs the self test
 * application.
 * 
 */
public class RetestSelfTest extends BrowserFunction
{

    private static final String JS_FUNCTION_NAME = "__fdtSelfTestRetest";
    private static final transient Logger LOG = LoggerFactory.getLogger(RetestSelfTest.class);
    private final RetestSelfTestImpl rerunSelfTestImpl;

    /**
     * Constructor
     * 
     * @param browser -
     * @param selfTestHmiApplication -
     */
    public RetestSelfTest(Browser browser, SelfTestHmiApplication selfTestHmiApplication)
    {
        // This will map the function to JS variable
        super(browser, JS_FUNCTION_NAME);
        LOG.debug("JS Function \"{}\" registered.", JS_FUNCTION_NAME);
        rerunSelfTestImpl = new RetestSelfTestImpl(selfTestHmiApplication);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Override
    public Object function(Object[] arguments)
    {
        // The flag lives in a singleton, so clearing it here affects every reader of the toolbox
        // manager, not just this browser.
        ToolboxManagerSingleton.getInstance().setViewCMDTCs(false);
        long start = System.nanoTime();
        // The start time is stored only when no "before" entry exists, so repeated retests keep
        // the first recorded time; for example, a first call at t=100 and a second at t=250 leave
        // "before" at 100.
        if (!HmiApplicationStopWatch.getInstance().containsKey("before"))
        {
            HmiApplicationStopWatch.getInstance().addStartTime(start, "before");
        }
        return rerunSelfTestImpl.function(arguments);
    }
}

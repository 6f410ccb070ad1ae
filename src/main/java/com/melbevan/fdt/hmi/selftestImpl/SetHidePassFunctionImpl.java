package com.melbevan.fdt.hmi.selftestImpl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class SetHidePassFunctionImpl
{
    private static final Logger LOG = LoggerFactory.getLogger(SetHidePassFunctionImpl.class);

    private SelfTestHmiApplication selfTestHmiApplication;

    /**
     * Construct this hide pass function implementation.
     * 
     * @param hmiApplication
     *            to get results from.
     */
    public SetHidePassFunctionImpl(SelfTestHmiApplication hmiApplication)
    {
        this.selfTestHmiApplication = hmiApplication;
    }

    /**
     * Called when the registered callback is invoked from the web view.
     * 
     * @param arguments
     *            The list of arguments sent by the browser.
     * @return The arguments that were passed in.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public Object function(Object[] arguments)
    {
        //arguments[0] is the hide pass flag.
        LOG.debug("SetHidePassFunctionImpl Getting test results.");
        // The cast requires a Boolean. The value is passed on without a null check.
        Boolean value = (Boolean) arguments[0];
        selfTestHmiApplication.setHidePassResults(value);
        // The arguments are returned unchanged so the browser callback gets back what it sent.
        return arguments;
    }
}

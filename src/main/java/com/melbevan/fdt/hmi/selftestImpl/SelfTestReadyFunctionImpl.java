package com.melbevan.fdt.hmi.selftestImpl;

import com.melbevan.fdt.hmi.selftest.SelfTestHmiApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelfTestReadyFunctionImpl
{
    private static final transient Logger LOG = LoggerFactory.getLogger(SelfTestReadyFunctionImpl.class);

    private SelfTestHmiApplication selfTestHmiApplication;

    /**
     * Construct this function implementation.
     * 
     * @param hmiApplication
     *            to get results from.
     */
    public SelfTestReadyFunctionImpl(SelfTestHmiApplication hmiApplication)
    {
        this.selfTestHmiApplication = hmiApplication;
    }

    /**
     * Called when the registered callback is invoked from the web view.
     * @param arguments
     *            The list of arguments sent by the browser.
     * @return Always true.
     */
    public Object function(Object[] arguments)
    {
    	// Defaults to false, so a null array, a missing or null value, or more than one argument
    	// marks the page not ready.
    	boolean pageReady = false;
    	
        //set ready value
    	if(arguments != null && arguments.length == 1 && arguments[0] != null)
    	{
    		// Throws ClassCastException if the browser sends anything but a Boolean.
    		pageReady = (Boolean) arguments[0];
    	}
    	
    	selfTestHmiApplication.setSelfTestWebBrowserReady(pageReady);
    	
        // Returns true whatever ready state was set.
        return true;
    }
    
    
}

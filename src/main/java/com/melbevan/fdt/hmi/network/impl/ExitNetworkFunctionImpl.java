/*
 * Handles the exit action for a browser-exposed function. It reads the current view from the
 * NetworkHmiWebApplication and calls exitNetwork on it only when that view is a
 * NetworkApplicationView.
 */
package com.melbevan.fdt.hmi.network.impl;

import com.melbevan.fdt.hmi.core.application.HmiApplicationView;
import com.melbevan.fdt.hmi.network.NetworkApplicationView;
import com.melbevan.fdt.hmi.network.NetworkHmiWebApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExitNetworkFunctionImpl 
{
    private static final transient Logger LOG = LoggerFactory.getLogger(ExitNetworkFunctionImpl.class);

    private NetworkHmiWebApplication networkHmiWebApplication;

    public ExitNetworkFunctionImpl(NetworkHmiWebApplication networkHmiWebApplication)
    {
    	this.networkHmiWebApplication=networkHmiWebApplication;
    }

    public  Object function(Object[] arguments)
    {
		HmiApplicationView hmiApplicationView = networkHmiWebApplication.getHmiApplicationView();
		
		// A view of any other type, or a null view, fails this test, so the call does nothing.
		if (hmiApplicationView instanceof NetworkApplicationView)
                {
			((NetworkApplicationView)hmiApplicationView).exitNetwork();
                }
		// The arguments come back unchanged, whether or not exit ran.
		return arguments;
    }
}
